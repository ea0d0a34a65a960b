/*
 * Represents a dish with price, optional photo and description, stock settings and two flags,
 * linked to a course type by id. It converts between a cursor row, ContentValues for table
 * portata, and JSON. fromCursor needs a map of already loaded course types keyed by id and drops
 * any dish whose type is not in it, while fromJson takes the type from a nested TipoPortata object
 * when present. The photo is kept as raw bytes: a BLOB column in the database and Base64 text in
 * JSON.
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

public class Dish extends BaseEntity implements DbWritable, JsonConvertible {
    /**
     * Names of the thirteen columns that fromCursor reads and toContentValues writes.
     */
    public static final String[] COLUMNS = new String[]{"Id", "IdUtente", "DataUltimaModifica", "IdTipoPortata", "Nome", "Descrizione", "Foto", "Costo", "GestisciInMagazzino", "GiacenzaMagazzino", "SogliaAlertMagazzino", "VisibileACliente", "Attivo"};
    private String name;
    private double cost;
    private byte[] photo;
    private String description;
    /**
     * Id of the course type. It is kept even when courseType is null and is always written to both
     * JSON and ContentValues.
     */
    private String courseTypeId;
    private String userId;
    private boolean active;
    private boolean visibleToClient;
    /**
     * The resolved course type object. It comes from the map in fromCursor or from nested JSON in
     * fromJson, and it is null when the JSON had no TipoPortata or that object carried the zero
     * id.
     */
    private CourseType courseType;
    private boolean manageInStock;
    /**
     * The stock count and alert threshold are stored as given, with no check against each other or
     * against manageInStock.
     */
    private int stockQuantity;
    private int stockAlertThreshold;

    private void setVisibleToClient(boolean visibleToClient) {
        this.visibleToClient = visibleToClient;
    }

    private void setManageInStock(boolean manageInStock) {
        this.manageInStock = manageInStock;
    }

    private void setStockQuantity(int stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    private void setStockAlertThreshold(int stockAlertThreshold) {
        this.stockAlertThreshold = stockAlertThreshold;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    private void setCourseType(CourseType courseType) {
        this.courseType = courseType;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setCourseTypeId(String courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    /**
     * Returns null when the row's IdTipoPortata is not a key of courseTypes, so callers must build
     * the map first and skip null results. For example, a row with type id X and a map holding
     * only Y yields null before any other column is read.
     */
    public static Dish fromCursor(Cursor cursor, HashMap<String, CourseType> courseTypes) {
        String courseTypeId = cursor.getString(cursor.getColumnIndex("IdTipoPortata"));
        if(!courseTypes.containsKey(courseTypeId))
            return null;
        CourseType courseType = courseTypes.get(courseTypeId);
        Dish entity = new Dish();
        entity.setId(cursor.getString(cursor.getColumnIndex("Id")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("IdUtente")));
        entity.setLastModified(DateUtils.parse(cursor.getString(cursor.getColumnIndex("DataUltimaModifica"))));
        entity.setCourseTypeId(cursor.getString(cursor.getColumnIndex("IdTipoPortata")));
        entity.setName(cursor.getString(cursor.getColumnIndex("Nome")));
        entity.setDescription(cursor.getString(cursor.getColumnIndex("Descrizione")));
        entity.setPhoto(cursor.getBlob(cursor.getColumnIndex("Foto")));
        entity.setCost(cursor.getDouble(cursor.getColumnIndex("Costo")));
        // Booleans are stored as integers, and only a value above zero counts as true, so 0 gives
        // false and 1 or 2 gives true.
        entity.setManageInStock(cursor.getInt(cursor.getColumnIndex("GestisciInMagazzino")) > 0);
        entity.setStockQuantity(cursor.getInt(cursor.getColumnIndex("GiacenzaMagazzino")));
        entity.setStockAlertThreshold(cursor.getInt(cursor.getColumnIndex("SogliaAlertMagazzino")));
        entity.setActive(cursor.getInt(cursor.getColumnIndex("Attivo")) > 0);
        entity.setVisibleToClient(cursor.getInt(cursor.getColumnIndex("VisibileACliente")) > 0);

        entity.setCourseType(courseType);
        return entity;
    }

    public static Dish fromJson(JSONObject o) {
        Dish entity = new Dish();
        try {
            // An Id equal to UuidUtils.zeroUuid() gives null. A missing required key such as Costo
            // throws; the exception is caught and the dish is returned with only the fields set
            // before that key.
            if (o.getString("Id").equals(UuidUtils.zeroUuid()))
                return null;
            entity.setId(o.getString("Id"));
            entity.setLastModified(DateUtils.parse(o.getString("DataUltimaModifica")));
            entity.setUserId(o.getString("IdUtente"));
            entity.setName(o.getString("Nome"));
            // Descrizione may be missing or null, and then the description stays null.
            if (!o.isNull("Descrizione"))
                entity.setDescription(o.getString("Descrizione"));
            // Foto holds Base64 text; a dish without a photo has it missing or null.
            if (!o.isNull("Foto"))
                entity.setPhoto(Base64.decode(o.getString("Foto"), Base64.DEFAULT));
            entity.setCost(o.getDouble("Costo"));
            entity.setActive(o.getBoolean("Attivo"));
            entity.setVisibleToClient(o.getBoolean("VisibileACliente"));
            entity.setManageInStock(o.getBoolean("GestisciInMagazzino"));
            entity.setStockQuantity(o.getInt("GiacenzaMagazzino"));
            entity.setStockAlertThreshold(o.getInt("SogliaAlertMagazzino"));

            entity.setCourseTypeId(o.getString("IdTipoPortata"));
            // The nested type is optional, and CourseType.fromJson may itself return null. In that
            // case courseType stays null while courseTypeId is already set.
            if (!o.isNull("TipoPortata"))
                entity.setCourseType(CourseType.fromJson(o.getJSONObject("TipoPortata")));
        } catch (JSONException ignored) {
        }

        return entity;
    }

    private int getStockQuantity() {
        return stockQuantity;
    }

    private String getUserId() {
        return userId;
    }

    private int getStockAlertThreshold() {
        return stockAlertThreshold;
    }

    private boolean isActive() {
        return active;
    }

    private boolean isManageInStock() {
        return manageInStock;
    }

    private boolean isVisibleToClient() {
        return visibleToClient;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private void setCost(double cost) {
        this.cost = cost;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("Id", getId());
            if (getLastModified() != null)
                o.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
            o.put("IdUtente", getUserId());
            o.put("Nome", getName());
            o.put("Descrizione", getDescription());
            // The Foto key is left out when there is no photo; fromJson then leaves the photo null.
            if (getPhoto() != null)
                o.put("Foto", Base64.encodeToString(getPhoto(), Base64.DEFAULT));
            o.put("Costo", getCost());
            o.put("Attivo", isActive());
            o.put("VisibileACliente", isVisibleToClient());
            o.put("GestisciInMagazzino", isManageInStock());
            o.put("GiacenzaMagazzino", getStockQuantity());
            o.put("SogliaAlertMagazzino", getStockAlertThreshold());
            o.put("IdTipoPortata", getCourseTypeId());
            // The nested type is written only when it has been resolved, so a dish read through
            // fromJson without TipoPortata is written back without it.
            if (courseType != null)
                o.put("TipoPortata", courseType.toJson());
        } catch (JSONException ignored) {
        }

        return o;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Id", getId());
        values.put("IdUtente", getUserId());
        values.put("DataUltimaModifica", DateUtils.format(getLastModified()));
        values.put("IdTipoPortata", getCourseTypeId());
        values.put("Nome", getName());
        values.put("Descrizione", getDescription());
        // The photo goes into the BLOB column as raw bytes, not Base64. The booleans below are put
        // as Java booleans, which SQLite keeps as integers and fromCursor reads back with a
        // greater-than-zero test.
        values.put("Foto", getPhoto());
        values.put("Costo", getCost());
        values.put("GestisciInMagazzino", isManageInStock());
        values.put("GiacenzaMagazzino", getStockQuantity());
        values.put("SogliaAlertMagazzino", getStockAlertThreshold());
        values.put("Attivo", isActive());
        values.put("VisibileACliente", isVisibleToClient());

        return values;
    }

    @Override
    public String getTableName() {
        return "portata";
    }

    @Override
    public String getKey() {
        return "portata/";
    }

    public double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getCourseTypeId() {
        return courseTypeId;
    }

    public String getName() {
        return name;
    }

    public CourseType getCourseType() {
        return courseType;
    }
}
