/*
 * Holds one drink and moves it between three forms: a database row, a JSON object and
 * ContentValues for writing. fromCursor reads a row and attaches its DrinkType from a map keyed by
 * type id, fromJson reads JSON whose keys match the column names, and toJson and toContentValues
 * write both forms back. All of the drink's own setters are private, so those fields are filled
 * only through the two static factories.
 */
package com.zallerex.iorder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.DbWritable;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Drink extends BaseEntity implements DbWritable, JsonConvertible
{
    /**
     * Lists all thirteen column names; a cursor built from only some of them would not give
     * fromCursor every column it reads. The array can name constants declared below because they
     * are compile-time String constants.
     */
    public static final String[] COLUMNS = {
        Drink.COL_ID, Drink.COL_USER_ID, Drink.COL_LAST_MODIFIED, Drink.COL_TYPE_ID,
        Drink.COL_NAME, Drink.COL_DESCRIPTION, Drink.COL_PHOTO, Drink.COL_COST, Drink.COL_MANAGES_STOCK,
        Drink.COL_STOCK_QUANTITY, Drink.COL_STOCK_ALERT_THRESHOLD, Drink.COL_VISIBLE_TO_CUSTOMER,
        Drink.COL_ACTIVE};

    public static final String COL_ID = "Id";
    public static final String COL_USER_ID = "IdUtente";
    public static final String COL_LAST_MODIFIED = "DataUltimaModifica";
    public static final String COL_TYPE_ID = "IdTipoBevanda";
    public static final String COL_NAME = "Nome";
    public static final String COL_DESCRIPTION = "Descrizione";
    public static final String COL_PHOTO = "Foto";
    public static final String COL_COST = "Costo";
    public static final String COL_MANAGES_STOCK = "GestisciInMagazzino";
    public static final String COL_STOCK_QUANTITY = "GiacenzaMagazzino";
    public static final String COL_STOCK_ALERT_THRESHOLD = "SogliaAlertMagazzino";
    public static final String COL_ACTIVE = "Attivo";
    public static final String COL_VISIBLE_TO_CUSTOMER = "VisibileACliente";

    /**
     * Resolved type object; the row stores only typeId, and fromCursor fills this from the map
     * passed to it.
     */
    private DrinkType type;

    private String userId;
    private String typeId;
    private String name;
    private String description;
    /**
     * Raw image bytes, stored as a blob in the row and as Base64 text in JSON.
     */
    private byte[] photo;
    private double cost;
    private boolean managesStock;
    private int stockQuantity;
    private int stockAlertThreshold;
    private boolean active;
    private boolean visibleToCustomer;

    /**
     * Builds a Drink from the cursor's current row. When the row's type id has no entry in types,
     * null is returned, so callers must load the types first and handle null. Flags are stored as
     * integers, and any value above zero reads as true.
     */
    public static Drink fromCursor(Cursor c, HashMap<String, DrinkType> types)
    {
        String typeId = c.getString(c.getColumnIndex(Drink.COL_TYPE_ID));
        if (!types.containsKey(typeId)) return null;

        Drink drink = new Drink();
        DrinkType type = types.get(typeId);

        drink.setId(c.getString(c.getColumnIndex(Drink.COL_ID)));
        drink.setUserId(c.getString(c.getColumnIndex(Drink.COL_USER_ID)));
        drink.setLastModified(DateUtils.parse(c.getString(c.getColumnIndex(Drink.COL_LAST_MODIFIED))));
        drink.setTypeId(c.getString(c.getColumnIndex(Drink.COL_TYPE_ID)));
        drink.setName(c.getString(c.getColumnIndex(Drink.COL_NAME)));
        drink.setDescription(c.getString(c.getColumnIndex(Drink.COL_DESCRIPTION)));
        drink.setPhoto(c.getBlob(c.getColumnIndex(Drink.COL_PHOTO)));
        drink.setCost(c.getDouble(c.getColumnIndex(Drink.COL_COST)));
        drink.setManagesStock(c.getInt(c.getColumnIndex(Drink.COL_MANAGES_STOCK)) > 0);
        drink.setStockQuantity(c.getInt(c.getColumnIndex(Drink.COL_STOCK_QUANTITY)));
        drink.setStockAlertThreshold(c.getInt(c.getColumnIndex(Drink.COL_STOCK_ALERT_THRESHOLD)));
        drink.setActive(c.getInt(c.getColumnIndex(Drink.COL_ACTIVE)) > 0);
        drink.setVisibleToCustomer(c.getInt(c.getColumnIndex(Drink.COL_VISIBLE_TO_CUSTOMER)) > 0);
        drink.setType(type);

        return drink;
    }

    public static Drink fromJson(JSONObject jObj)
    {
        Drink drink = new Drink();
        try
        {
            // An Id equal to UuidUtils.zeroUuid() means no drink, so null is returned before any
            // field is set.
            if (jObj.getString("Id").equals(UuidUtils.zeroUuid())) return null;

            // Required keys are read with getString, getDouble, getBoolean and getInt, which throw
            // when a key is missing; the catch below then returns the drink with only the fields
            // read so far.
            drink.setId(jObj.getString("Id"));
            drink.setLastModified(DateUtils.parse(jObj.getString("DataUltimaModifica")));
            drink.setUserId(jObj.getString("IdUtente"));
            drink.setName(jObj.getString("Nome"));
            // Descrizione may be absent or null, which leaves description null.
            if (!jObj.isNull("Descrizione"))
                drink.setDescription(jObj.getString("Descrizione"));
            // A missing or null photo leaves the photo null.
            if (!jObj.isNull("Foto"))
                drink.setPhoto(Base64.decode(jObj.getString("Foto"), Base64.DEFAULT));
            drink.setCost(jObj.getDouble("Costo"));
            drink.setActive(jObj.getBoolean("Attivo"));
            drink.setVisibleToCustomer(jObj.getBoolean("VisibileACliente"));
            drink.setManagesStock(jObj.getBoolean("GestisciInMagazzino"));
            drink.setStockQuantity(jObj.getInt("GiacenzaMagazzino"));
            drink.setStockAlertThreshold(jObj.getInt("SogliaAlertMagazzino"));
            drink.setTypeId(jObj.getString("IdTipoBevanda"));

            // The nested type is optional; without it type stays null while typeId is still set.
            if (!jObj.isNull("TipoBevanda"))
                drink.setType(DrinkType.fromJson(jObj.getJSONObject("TipoBevanda")));
        }
        catch (JSONException e)
        {
        }

        return drink;
    }

    @Override
    public String getKey()
    {
        return "bevanda/";
    }

    @Override
    public String getTableName()
    {
        return "bevanda";
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject jObj = new JSONObject();

        try
        {
            jObj.put("Id", getId());

            // Each space in the formatted date becomes T, so date and time are written with T
            // between them; toContentValues keeps the unreplaced form.
            if (getLastModified() != null)
                jObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));

            jObj.put("IdUtente", getUserId());
            jObj.put("Nome", getName());
            // JSONObject.put with a null value removes the key, so a null description or user id
            // is left out rather than written as null, and fromJson's isNull checks treat a
            // missing key the same as a null one.
            jObj.put("Descrizione", getDescription());

            if (getPhoto() != null)
                jObj.put("Foto", Base64.encodeToString(getPhoto(), Base64.DEFAULT));

            jObj.put("Costo", getCost());
            jObj.put("Attivo", isActive());
            jObj.put("VisibileACliente", isVisibleToCustomer());
            jObj.put("GestisciInMagazzino", isManagesStock());
            jObj.put("GiacenzaMagazzino", getStockQuantity());
            jObj.put("SogliaAlertMagazzino", getStockAlertThreshold());
            jObj.put("IdTipoBevanda", getTypeId());

            // getType() returns the same type field, so this check guards the type.toJson() call.
            if (getType() != null) jObj.put("TipoBevanda", type.toJson());
        }
        catch (JSONException e)
        {
        }

        return jObj;
    }

    @Override
    public ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put(Drink.COL_ID, getId());
        cv.put(Drink.COL_USER_ID, getUserId());
        cv.put(Drink.COL_LAST_MODIFIED, DateUtils.format(getLastModified()));
        cv.put(Drink.COL_TYPE_ID, getTypeId());
        cv.put(Drink.COL_NAME, getName());
        cv.put(Drink.COL_DESCRIPTION, getDescription());
        // A null photo is put as a null value, so the column is written as NULL.
        cv.put(Drink.COL_PHOTO, getPhoto());
        cv.put(Drink.COL_COST, getCost());
        // Booleans go in as Boolean values; fromCursor reads these columns back as integers
        // greater than zero.
        cv.put(Drink.COL_MANAGES_STOCK, isManagesStock());
        cv.put(Drink.COL_STOCK_QUANTITY, getStockQuantity());
        cv.put(Drink.COL_STOCK_ALERT_THRESHOLD, getStockAlertThreshold());
        cv.put(Drink.COL_ACTIVE, isActive());
        cv.put(Drink.COL_VISIBLE_TO_CUSTOMER, isVisibleToCustomer());
        return cv;
    }

    /**
     * Accessors from here to the public block are private; only cost, description, photo, typeId,
     * name and type can be read from outside.
     */
    private int getStockQuantity()
    {
        return stockQuantity;
    }
    private void setStockQuantity(int newVal)
    {
        stockQuantity = newVal;
    }
    private String getUserId()
    {
        return userId;
    }
    private void setUserId(String newVal)
    {
        userId = newVal;
    }
    private int getStockAlertThreshold()
    {
        return stockAlertThreshold;
    }
    private void setStockAlertThreshold(int newVal)
    {
        stockAlertThreshold = newVal;
    }
    private boolean isActive()
    {
        return active;
    }
    private boolean isManagesStock()
    {
        return managesStock;
    }
    private boolean isVisibleToCustomer()
    {
        return visibleToCustomer;
    }
    private void setActive(boolean newVal)
    {
        active = newVal;
    }
    private void setCost(double newVal)
    {
        cost = newVal;
    }
    private void setDescription(String newVal)
    {
        description = newVal;
    }
    private void setPhoto(byte[] newVal)
    {
        photo = newVal;
    }
    private void setType(DrinkType newVal)
    {
        type = newVal;
    }
    private void setManagesStock(boolean newVal)
    {
        managesStock = newVal;
    }
    private void setTypeId(String newVal)
    {
        typeId = newVal;
    }
    private void setName(String newVal)
    {
        name = newVal;
    }
    private void setVisibleToCustomer(boolean newVal)
    {
        visibleToCustomer = newVal;
    }

    public double getCost()
    {
        return cost;
    }
    public String getDescription()
    {
        return description;
    }
    public byte[] getPhoto()
    {
        return photo;
    }
    public String getTypeId()
    {
        return typeId;
    }
    public String getName()
    {
        return name;
    }
    public DrinkType getType()
    {
        return type;
    }
}
