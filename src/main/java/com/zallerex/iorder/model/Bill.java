package com.zallerex.iorder.model;

import android.content.Context;

import com.zallerex.iorder.dao.CourseDao;
import com.zallerex.iorder.dao.CourseTypeDao;
import com.zallerex.iorder.dao.DrinkDao;
import com.zallerex.iorder.dao.DrinkTypeDao;
import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe modello di conto
 *
 */
public class Bill extends BaseEntity implements JsonConvertible {
    private String userId; // Id utente
    private String tableId; // Id del tavolo del conto
	private Table table;

	private TakeawayOrder takeaway;
    private Double discount; // Sconto

    private final ArrayList<Order> orders = new ArrayList<>();  // Lista di comande
    private final ArrayList<Cover> covers = new ArrayList<>();  // Lista di coperti

    /**
     * Costruttore di default
     */
    public Bill() {
    }

	/**
	 * Deserializza un oggetto JSON in un conto
	 *
	 * @param json oggetto JSON rappresentante il conto
	 * @param context contesto usato per caricare portate e bevande delle comande
	 * @return oggetto conto o null se l'Id è quello nullo
	 */
    public static Bill fromJson(JSONObject json, Context context) {
		// Any JSONException is swallowed and the partly filled bill is returned.
		Bill bill = new Bill();
		try {
			if (json.getString("Id").equals(UuidUtils.zeroUuid())) {
				return null;
			}

			bill.setId(json.getString("Id"));
			bill.setLastModified(DateUtils.parse(json.getString("DataUltimaModifica")));
			bill.setUserId(json.getString("IdUtente"));
			bill.setTableId(json.getString("IdTavolo"));

			if (!json.isNull("Sconto")) {
				bill.setDiscount(json.getDouble("Sconto"));
			}

			if (!json.isNull("Tavolo")) {
				bill.setTable(Table.fromJson(json.getJSONObject("Tavolo")));
			}

			if (!json.isNull("Asporto")) {
				bill.setTakeaway(TakeawayOrder.fromJson(json.getJSONObject("Asporto"), context));
			}

			// Orders are only read when a context is given, since it is needed to load the dish
			// and drink maps; with null context the bill has no orders.
			if (!json.isNull("Comande") && context != null) {
				JSONArray orders = json.getJSONArray("Comande");

				// The maps are loaded once per bill and shared by all of its orders.
				HashMap<String, Dish> dishes = CourseDao.loadAsMap(context, CourseTypeDao.loadAsMap(context));
				HashMap<String, Drink> drinks = DrinkDao.loadAsMap(context, DrinkTypeDao.loadAsMap(context));

				for (int i = 0; i < orders.length(); i++) {
					// Order.fromJson returns null for a zero-UUID order, which is skipped.
					Order order = Order.fromJson(orders.getJSONObject(i), dishes, drinks);
					if (order != null)
						bill.getOrders().add(order);
				}
			}
			if (!json.isNull("Coperti")) {
				JSONArray covers = json.getJSONArray("Coperti");
				for (int i = 0; i < covers.length(); i++) {
					// Zero-UUID covers come back as null and are skipped.
					Cover cover = Cover.fromJson(covers.getJSONObject(i));
					if (cover != null)
						bill.getCovers().add(cover);
				}
			}
		} catch (JSONException e) {}
		return bill;
	}

	/****************************************
     * Getter/Setter con accesso ristretto 	*
     ****************************************/

    private String getTableId() { return tableId; }

	private String getUserId() {
		return userId;
	}

	private void setTakeaway(TakeawayOrder takeaway) {
		this.takeaway = takeaway;
	}

	private void setDiscount(Double discount) {
		this.discount = discount;
	}

	private void setTable(Table table) {
		this.table = table;
	}

	/*****************
	 * Serializzatori *
	 *****************/

	/**
     * Serializza il conto in un oggetto JSON
     *
     * @return oggetto JSON rappresentante il conto
     */
    @Override
    public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Id", getId());
			if (getLastModified() != null)
				jsonObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
			jsonObj.put("IdUtente", getUserId());
			jsonObj.put("IdTavolo", getTableId());
			// A null discount makes put drop the key, so the bill round-trips with discount still
			// null.
			jsonObj.put("Sconto", getDiscount());

			if (table != null) {
				jsonObj.put("Tavolo", table.toJson());
			}

			if (takeaway != null) {
				jsonObj.put("Asporto", takeaway.toJson());
			}

			JSONArray jsonOrders = new JSONArray();
			JSONArray jsonCovers = new JSONArray();
			for (Order e : orders) {
				jsonOrders.put(e.toJson());
			}
			jsonObj.put("Comande", jsonOrders);

			for (Cover e: covers) {
				jsonCovers.put(e.toJson());
			}
			jsonObj.put("Coperti", jsonCovers);
		} catch (JSONException e) {

		}
		return jsonObj;
    }

	/********************************************
     * Implementazione interfaccia JsonConvertible 	*
     ********************************************/

	@Override
	public String getKey() {
		// Node key prefix for bills; the element Id is appended elsewhere.
		return "conto/";
	}

	/*********************
     * Getter/Setter avanzati*
     *********************/

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public ArrayList<Cover> getCovers() {
        return covers;
    }

    public Double getDiscount() {
        return discount;
    }

	/*********************
	 * Getter/Setter base *
	 *********************/

	public void setTableId(String id) {
		this.tableId = id;
	}

	public void setUserId(String id) {
		this.userId = id;
	}

}
