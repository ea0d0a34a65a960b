package com.zallerex.iorder.model;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe modello di bevanda ordinata
 */
public class DrinkOrder extends BaseEntity implements JsonConvertible{
	private int quantity; // Quantità
	private String userId; // Id utente
	private Date deliveryDate; // Data di consegna

	private String orderId; // Id ordine
	private Order order;

	private String drinkId; // Id bevanda
	private Drink drink;

	private boolean paid; // Flag bevanda pagata
	private String notes; // Note

	/**
     * Costruttore di default
     */
    public DrinkOrder() {
	}

	/**
	 * Deserializza un oggetto JSON in una bevanda ordinata
	 *
	 * @param json oggetto JSON rappresentante la bevanda
	 * @param drinks dizionario delle bevande, usato se il JSON non contiene la bevanda
	 * @return oggetto bevanda ordinata o null se l'Id è quello nullo
	 */
	public static DrinkOrder fromJson(JSONObject json, HashMap<String, Drink> drinks) {
		// A JSONException at any step is swallowed and the partly filled object is returned, so
		// fields after the failing key stay at their defaults.
		DrinkOrder drinkOrder = new DrinkOrder();
		try {
			// A record whose Id equals the zero UUID yields null instead of an object; callers
			// adding results to lists must expect null entries.
			if (json.getString("Id").equals(UuidUtils.zeroUuid())) {
				return null;
			}

			// Quantity is forced to 1 on every object read from JSON; the JSON carries no quantity
			// field and toJson never writes one.
			drinkOrder.setQuantity(1);
			drinkOrder.setId(json.getString("Id"));
			drinkOrder.setLastModified(DateUtils.parse(json.getString("DataUltimaModifica")));
			drinkOrder.setUserId(json.getString("IdUtente"));

			drinkOrder.setOrderId(json.getString("IdComanda"));
			if (!json.isNull("Comanda")) {
				// The nested order is built without dish or drink maps, so its own items rely only
				// on what the nested JSON contains.
				drinkOrder.setOrder(Order.fromJson(json.getJSONObject("Comanda"), null, null));
			}

			drinkOrder.setDrinkId(json.getString("IdBevanda"));
			// An embedded drink takes priority; the map lookup is only a fallback and may still
			// leave drink null when the id is absent from the map.
			if (!json.isNull("Bevanda")) {
				drinkOrder.setDrink(Drink.fromJson(json.getJSONObject("Bevanda")));
			} else if (drinks != null) {
				drinkOrder.setDrink(drinks.get(drinkOrder.getDrinkId()));
			}

			if (!json.isNull("DataConsegna")) {
				drinkOrder.setDeliveryDate(DateUtils.parse(json.getString("DataConsegna")));
			}

			if (!json.isNull("Note")) {
				drinkOrder.setNotes(json.getString("Note"));
			}

			drinkOrder.setPaid(json.getBoolean("Pagata"));
		} catch (JSONException e) {}
		// Only the zero-UUID case returns null; any parse failure still returns a non-null object.
		return drinkOrder;
	}

	/****************************************
	 * Getter/Setter con accesso ristretto	*
	 ****************************************/

	private Date getDeliveryDate() {
		return deliveryDate;
	}

	private String getOrderId() {
		return orderId;
	}

	private void setOrder(Order order) {
		this.order = order;
	}

	private void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	/*****************
	 * Serializzatori *
	 *****************/

	/**
	 * Serializza la bevanda in un oggetto JSON
	 *
	 * @return oggetto JSON rappresentante la bevanda
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Id", getId());
			if (getLastModified() != null)
				jsonObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
			jsonObj.put("IdUtente", getUserId());
			jsonObj.put("IdComanda", getOrderId());
			if (order != null)
				jsonObj.put("Comanda", order.toJson());
			jsonObj.put("IdBevanda", getDrinkId());
			if (drink != null)
				jsonObj.put("Bevanda", drink.toJson());

			if (getDeliveryDate() != null)
				jsonObj.put("DataConsegna", DateUtils.format(getDeliveryDate()).replace(" ", "T"));

			// Null notes are passed to put, which with org.json leaves the key out rather than
			// writing an explicit null.
			jsonObj.put("Note", getNotes());
			jsonObj.put("Pagata", isPaid());
		} catch (JSONException e) {

		}
		return jsonObj;
	}

	/********************************************
	 * Implementazione interfaccia JsonConvertible	*
	 ********************************************/

	@Override
	public String getKey() {
		// Empty key: drink orders have no node of their own and travel inside their order.
		return "";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DrinkOrder)) {
			return false;
		}
		DrinkOrder inputDrinkOrder = (DrinkOrder) obj;

		// Equality looks only at drink id and notes, so two orders of the same drink with the same
		// notes are equal even with different Ids. hashCode is not overridden to match.
		return Objects.equals(getDrinkId(), inputDrinkOrder.getDrinkId()) &&
				(
						(getNotes() == null && inputDrinkOrder.getNotes() == null) ||
								(getNotes() != null &&
										inputDrinkOrder.getNotes() != null &&
										getNotes().equals(inputDrinkOrder.getNotes()))
				);
	}

	/*********************
	 * Getter/Setter base *
	 *********************/

	public Drink getDrink() {
		return drink;
	}

	public String getDrinkId() {
		return drinkId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNotes() {
		return notes;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setDrink(Drink drink) {
		this.drink = drink;
	}

	public void setDrinkId(String id) {
		this.drinkId = id;
	}

	public void setOrderId(String id) {
		this.orderId = id;
	}

	public void setUserId(String id) {
		this.userId = id;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
