/*
 * Holds one order with its drink and dish deliveries and converts it to and from JSON. fromJson
 * reads the scalar fields, an optional nested bill and the two delivery arrays, resolving each
 * delivery against the dishes and drinks maps passed in; toJson writes the same keys back, always
 * including both arrays. The delivery lists are final and created empty, so they are filled
 * through getBeverageDeliveries and getDishDeliveries rather than replaced.
 */
package com.zallerex.iorder.model;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends BaseEntity implements JsonConvertible
{
    private final ArrayList<DrinkOrder> beverageDeliveries = new ArrayList<>();
    private final ArrayList<DishOrder> dishDeliveries = new ArrayList<>();
    /**
     * The Bill object is set only from nested JSON; accountId keeps the id even when this is null.
     */
    private Bill account;

    private String userId;
    private String waiter;
    private String accountId;
    private Date orderDate;
    /**
     * Printed flags for the drink and dish parts, sent as ComandeBevandeStampate and
     * ComandePortateStampate.
     */
    private boolean beveragesPrinted;
    private boolean dishesPrinted;

    public Order()
    {
    }

    /**
     * Setters for the account id, user id, waiter and date are public, so an order can be built in
     * code as well as from JSON.
     */
    public void setAccountId(String s)
    {
        accountId = s;
    }

    public void setUserId(String s)
    {
        userId = s;
    }

    public void setWaiter(String s)
    {
        waiter = s;
    }

    public void setOrderDate(Date d)
    {
        orderDate = d;
    }

    /**
     * Returns null when Id equals UuidUtils.zeroUuid(). Keys other than Conto, Data and the two
     * arrays are required: a missing one throws, and the catch returns the order with only the
     * fields and deliveries read up to then.
     */
    public static Order fromJson(JSONObject jObj, HashMap<String, Dish> dishes, HashMap<String, Drink> drinks)
    {
        Order order = new Order();
        try
        {
            if (jObj.getString("Id").equals(UuidUtils.zeroUuid())) return null;

            order.setId(jObj.getString("Id"));
            order.setLastModified(DateUtils.parse(jObj.getString("DataUltimaModifica")));
            order.setUserId(jObj.getString("IdUtente"));
            order.setAccountId(jObj.getString("IdConto"));

            // The nested bill is parsed with a null second argument.
            if (!jObj.isNull("Conto"))
                order.setAccount(Bill.fromJson(jObj.getJSONObject("Conto"), null));

            if (!jObj.isNull("Data"))
                order.setOrderDate(DateUtils.parse(jObj.getString("Data")));
            order.setWaiter(jObj.getString("Cameriere"));
            order.setBeveragesPrinted(jObj.getBoolean("ComandeBevandeStampate"));
            order.setDishesPrinted(jObj.getBoolean("ComandePortateStampate"));

            if (!jObj.isNull("ConsegneBevanda"))
            {
                JSONArray beverages = jObj.getJSONArray("ConsegneBevanda");
                // Zero-UUID entries come back as null and are skipped.
                for (int i = 0; i < beverages.length(); i++)
                {
                    DrinkOrder drinkOrder = DrinkOrder.fromJson(beverages.getJSONObject(i), drinks);
                    if (drinkOrder != null)
                        order.getBeverageDeliveries().add(drinkOrder);
                }
            }

            if (!jObj.isNull("ConsegnePortata"))
            {
                JSONArray dishesDeliveries = jObj.getJSONArray("ConsegnePortata");
                for (int i = 0; i < dishesDeliveries.length(); i++)
                {
                    // Each delivery is looked up against the dishes map; kept deliveries stay in
                    // array order.
                    DishOrder dishOrder = DishOrder.fromJson(dishesDeliveries.getJSONObject(i), dishes);
                    if (dishOrder != null)
                        order.getDishDeliveries().add(dishOrder);
                }
            }
        }
        catch (JSONException e)
        {
        }

        return order;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject jObj = new JSONObject();

        try
        {
            jObj.put("Id", getId());

            // Each space in the formatted date becomes T, so date and time are written with T
            // between them.
            if (getLastModified() != null)
                jObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));

            // Null ids or waiter are dropped from the object, since JSONObject.put removes a key
            // given null.
            jObj.put("IdUtente", getUserId());
            jObj.put("IdConto", getAccountId());

            if (account != null) jObj.put("Conto", account.toJson());

            if (getOrderDate() != null)
                jObj.put("Data", DateUtils.format(getOrderDate()).replace(" ", "T"));

            jObj.put("Cameriere", getWaiter());
            jObj.put("ComandeBevandeStampate", isBeveragesPrinted());
            jObj.put("ComandePortateStampate", isDishesPrinted());

            // Both arrays are always written, empty when the order has no deliveries, so a reader
            // never finds them missing.
            JSONArray beverages = new JSONArray();
            JSONArray dishes = new JSONArray();

            for (DrinkOrder drink : beverageDeliveries)
                beverages.put(drink.toJson());

            for (DishOrder dish : dishDeliveries)
                dishes.put(dish.toJson());

            jObj.put("ConsegneBevanda", beverages);
            jObj.put("ConsegnePortata", dishes);
        }
        catch (JSONException e)
        {
        }

        return jObj;
    }

    @Override
    public String getKey()
    {
        return "";
    }

    private String getAccountId()
    {
        return accountId;
    }
    private String getUserId()
    {
        return userId;
    }
    private boolean isBeveragesPrinted()
    {
        return beveragesPrinted;
    }
    private void setBeveragesPrinted(boolean newVal)
    {
        beveragesPrinted = newVal;
    }
    private boolean isDishesPrinted()
    {
        return dishesPrinted;
    }
    private void setDishesPrinted(boolean newVal)
    {
        dishesPrinted = newVal;
    }
    private void setAccount(Bill newAccount)
    {
        account = newAccount;
    }

    public String getWaiter()
    {
        return waiter;
    }
    /**
     * Returns the live list, not a copy; fromJson and callers add to it directly.
     */
    public ArrayList<DrinkOrder> getBeverageDeliveries()
    {
        return beverageDeliveries;
    }
    public ArrayList<DishOrder> getDishDeliveries()
    {
        return dishDeliveries;
    }
    public Date getOrderDate()
    {
        return orderDate;
    }
}
