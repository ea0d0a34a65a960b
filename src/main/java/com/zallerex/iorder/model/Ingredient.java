package com.zallerex.iorder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.DbWritable;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe modello dell'ingrediente
 *
 */
public class Ingredient extends BaseEntity implements DbWritable, JsonConvertible {
    private String userId; // Id dell'utente
    private String description; // Descrizione dell'ingrediente
    private double cost; // Costo dell'ingrediente
    private boolean active; // Ingrediente attivo
    private boolean visibleToCustomer; // Ingrediente visibile ai clienti
	private byte[] photo; // Foto dell'ingrediente

	/**
	 * Costruttore di default
	 */
	public Ingredient() {
	}

    /*****************************************
     * Colonne per le query sul database */
    public static final String[] COLUMNS = {
            "Id",
            "IdUtente",
            "DataUltimaModifica",
            "Descrizione",
            "Foto",
            "Costo",
            "VisibileACliente",
            "Attivo"
    };
    /******************************************/

	/**
	 * Converte il cursore restituito dal database in un oggetto ingrediente
	 *
	 * @param row cursore del database che contiene l'ingrediente
	 * @return oggetto ingrediente
	 */
	public static Ingredient fromCursor(Cursor row) {
		Ingredient ingredient = new Ingredient();
		// getColumnIndex returns -1 for a missing column, making the get calls fail; the cursor
		// must include all COLUMNS.
		ingredient.setId(row.getString(row.getColumnIndex("Id")));
		ingredient.setUserId(row.getString(row.getColumnIndex("IdUtente")));
		ingredient.setLastModified(DateUtils.parse(row.getString(row.getColumnIndex("DataUltimaModifica"))));
		ingredient.setDescription(row.getString(row.getColumnIndex("Descrizione")));
		ingredient.setPhoto(row.getBlob(row.getColumnIndex("Foto")));
		ingredient.setCost(row.getDouble(row.getColumnIndex("Costo")));
		// SQLite stores booleans as integers; any positive value counts as true.
		ingredient.setActive(row.getInt(row.getColumnIndex("Attivo")) > 0);
		ingredient.setVisibleToCustomer(row.getInt(row.getColumnIndex("VisibileACliente")) > 0);
		return ingredient;
	}

	/**
	 * Deserializza un oggetto JSON in un ingrediente
	 *
	 * @param json oggetto JSON rappresentante l'ingrediente
	 * @return oggetto ingrediente o null se l'Id è quello nullo
	 */
	public static Ingredient fromJson(JSONObject json) {
		Ingredient ingredient = new Ingredient();
		try {
			if (json.getString("Id").equals(UuidUtils.zeroUuid())) {
				return null;
			}
			ingredient.setId(json.getString("Id"));
			ingredient.setLastModified(DateUtils.parse(json.getString("DataUltimaModifica")));
			ingredient.setUserId(json.getString("IdUtente"));
			ingredient.setDescription(json.getString("Descrizione"));
			// A missing or null photo leaves the photo null.
			if (!json.isNull("Foto"))
				ingredient.setPhoto(Base64.decode(json.getString("Foto"), 0));
			ingredient.setCost(json.getDouble("Costo"));
			ingredient.setActive(json.getBoolean("Attivo"));

			ingredient.setVisibleToCustomer(json.getBoolean("VisibileACliente"));
		} catch (JSONException ignored) {
		}
		return ingredient;
	}

	/****************************************
     * Getter/Setter con accesso ristretto 	*
     ****************************************/

    private String getUserId() {
        return userId;
    }

    private boolean isActive() {
        return active;
    }

	private boolean isVisibleToCustomer() {
		return visibleToCustomer;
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

	private void setUserId(String userId) {
        this.userId = userId;
    }

	private void setVisibleToCustomer(boolean visible) {
		this.visibleToCustomer = visible;
	}

	/*****************
     * Serializzatori *
     *****************/

	/**
     * Serializza l'oggetto ingrediente in un oggetto JSON
     *
     * @return oggetto JSON rappresentante l'ingrediente
     */
    @Override
    public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Id", getId());
			if (getLastModified() != null)
				jsonObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
			jsonObj.put("IdUtente", getUserId());
			jsonObj.put("Descrizione", getDescription());
			// Photo is omitted when null; fromJson then leaves it null.
			if (getPhoto() != null)
				jsonObj.put("Foto", Base64.encodeToString(getPhoto(), 0));
			jsonObj.put("Costo", getCost());
			jsonObj.put("Attivo", isActive());
			jsonObj.put("VisibileACliente", isVisibleToCustomer());
		} catch (JSONException e) {

		}
		return jsonObj;
    }

	/**
	 * Serializza l'ingrediente in un oggetto ContentValues (Android)
	 *
	 * @return oggetto ContentValues che rappresenta l'ingrediente
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("Id", getId());
		values.put("IdUtente", getUserId());
		// Unlike toJson, the date is stored without the 'T' separator and is not null-guarded.
		values.put("DataUltimaModifica", DateUtils.format(getLastModified()));
		values.put("Descrizione", getDescription());
		values.put("Foto", getPhoto());
		values.put("Costo", getCost());
		values.put("Attivo", isActive());
		values.put("VisibileACliente", isVisibleToCustomer());
		return values;
	}

	/********************************************
     * Implementazione interfaccia DbWritable 	*
     ********************************************/

	/**
	 * Ritorna il nome della tabella corrispondente alla classe
	 *
	 * @return nome della tabella
	 */
	@Override
	public String getTableName() {
		return "ingrediente";
	}

	/********************************************
     * Implementazione interfaccia JsonConvertible 	*
     ********************************************/

	/**
	 * Ritorna la chiave del nodo (manca l'Id dell'elemento)
	 *
	 * @return chiave del nodo
	 */
	@Override
	public String getKey() {
		return "ingrediente/";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Ingredient)) {
			return false;
		}
		Ingredient inputIngredient = (Ingredient) obj;

		// Identity is the Id alone, so DishOrder compares ingredient lists by Id. Throws if this
		// Id is null. hashCode is not overridden.
		return getId().equals(inputIngredient.getId());
	}

	/*********************
     * Getter/Setter base *
     *********************/

    public double getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
