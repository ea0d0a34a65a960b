/*
 * Holds one takeaway order with the recipient's name, time, phone, address and an optional nested
 * bill, and converts it to and from JSON. fromJson needs a Context only to pass to Bill.fromJson
 * for the nested Conto; toJson writes the same keys back, adding Conto only when a bill is
 * attached.
 */
package com.zallerex.iorder.model;

import android.content.Context;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeawayOrder extends BaseEntity implements JsonConvertible
{
    private Bill account;

    private String userId;
    private String customerName;
    /**
     * Time is kept as the raw Ora string and is not parsed as a date.
     */
    private String time;
    private String phone;
    private String address;
    private String accountId;

    public static TakeawayOrder fromJson(JSONObject jObj, Context context)
    {
        TakeawayOrder takeawayOrder = new TakeawayOrder();

        try
        {
            // An Id equal to UuidUtils.zeroUuid() returns null; a missing required key throws, and
            // the catch returns the object with the fields set before it.
            if (jObj.getString("Id").equals(UuidUtils.zeroUuid())) return null;

            takeawayOrder.setId(jObj.getString("Id"));
            takeawayOrder.setLastModified(DateUtils.parse(jObj.getString("DataUltimaModifica")));
            takeawayOrder.setUserId(jObj.getString("IdUtente"));
            takeawayOrder.setCustomerName(jObj.getString("NominativoDestinatario"));
            takeawayOrder.setTime(jObj.getString("Ora"));
            takeawayOrder.setPhone(jObj.getString("Telefono"));
            takeawayOrder.setAddress(jObj.getString("Indirizzo"));
            takeawayOrder.setAccountId(jObj.getString("IdConto"));

            // Only the nested bill is optional; without it account stays null while accountId is
            // still read.
            if (!jObj.isNull("Conto"))
                takeawayOrder.setAccount(Bill.fromJson(jObj.getJSONObject("Conto"), context));
        }
        catch (JSONException e)
        {
        }

        return takeawayOrder;
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject jObj = new JSONObject();

        try
        {
            jObj.put("Id", getId());

            // Each space in the formatted date becomes T, giving date and time a T between them.
            if (getLastModified() != null)
                jObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));

            // JSONObject.put removes a key given a null value, so unset strings are left out of
            // the output.
            jObj.put("IdUtente", getUserId());
            jObj.put("NominativoDestinatario", getCustomerName());
            jObj.put("Ora", getTime());
            jObj.put("Telefono", getPhone());
            jObj.put("Indirizzo", getAddress());
            jObj.put("IdConto", getAccountId());

            if (account != null) jObj.put("Conto", account.toJson());
        }
        catch (JSONException e)
        {
        }

        return jObj;
    }

    @Override
    public String getKey()
    {
        return "asporto/";
    }

    /**
     * All accessors here are private, so the takeaway fields can be set only through fromJson.
     */
    private String getAccountId()
    {
        return accountId;
    }

    private void setAccountId(String newVal)
    {
        accountId = newVal;
    }
    private String getUserId()
    {
        return userId;
    }
    private void setUserId(String newVal)
    {
        userId = newVal;
    }
    private String getCustomerName()
    {
        return customerName;
    }
    private void setCustomerName(String newVal)
    {
        customerName = newVal;
    }
    private String getTime()
    {
        return time;
    }
    private void setTime(String newVal)
    {
        time = newVal;
    }
    private String getPhone()
    {
        return phone;
    }
    private void setPhone(String newVal)
    {
        phone = newVal;
    }
    private String getAddress()
    {
        return address;
    }
    private void setAddress(String newVal)
    {
        address = newVal;
    }
    private void setAccount(Bill newAccount)
    {
        account = newAccount;
    }
}
