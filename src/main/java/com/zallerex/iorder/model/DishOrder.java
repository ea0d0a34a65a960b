package com.zallerex.iorder.model;

import com.zallerex.iorder.model.base.BaseEntity;
import com.zallerex.iorder.model.base.JsonConvertible;
import com.zallerex.iorder.util.DateUtils;
import com.zallerex.iorder.util.UuidUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe modello di portata ordinata
 */
public class DishOrder extends BaseEntity implements JsonConvertible {
	public DishOrder() {

	}

	private int quantity; // Quantità
	private String userId; // Id utente
	private Date deliveryDate; // Data di consegna

	private String orderId; // Id ordine
	private Order order;

	private String dishId; // Id portata
	private Dish dish; // Portata
	private ArrayList<Ingredient> ingredients = new ArrayList<>();
	private ArrayList<Ingredient> removedIngredients = new ArrayList<>();

	private boolean paid; // Flag portata pagata
	private String notes; // Note
	private int exitStatus; // Uscita della portata

	/**
	 * Deserializza un oggetto JSON in una portata ordinata
	 *
	 * @param json oggetto JSON rappresentante la portata
	 * @param dishes dizionario delle portate, usato se il JSON non contiene la portata
	 * @return oggetto portata ordinata o null se l'Id è quello nullo
	 */
	public static DishOrder fromJson(JSONObject json, HashMap<String, Dish> dishes) {
		// Failures inside the try are swallowed; the object is returned with whatever fields were
		// read before the failing key.
		DishOrder dishOrder = new DishOrder();
		try {
			// The zero UUID marks an empty record and produces null.
			if (json.getString("Id").equals(UuidUtils.zeroUuid())) {
				return null;
			}

			// Quantity is always set to 1 here and is never serialized.
			dishOrder.setQuantity(1);
			dishOrder.setId(json.getString("Id"));
			dishOrder.setLastModified(DateUtils.parse(json.getString("DataUltimaModifica")));
			dishOrder.setUserId(json.getString("IdUtente"));

			dishOrder.setOrderId(json.getString("IdComanda"));
			if (!json.isNull("Comanda")) {
				dishOrder.setOrder(Order.fromJson(json.getJSONObject("Comanda"), null, null));
			}

			dishOrder.setDishId(json.getString("IdPortata"));
			if (!json.isNull("Portata")) {
				dishOrder.setDish(Dish.fromJson(json.getJSONObject("Portata")));
			} else if (dishes != null) {
				dishOrder.setDish(dishes.get(dishOrder.getDishId()));
			}

			if (!json.isNull("DataConsegna")) {
				dishOrder.setDeliveryDate(DateUtils.parse(json.getString("DataConsegna")));
			}

			if (!json.isNull("Note")) {
				dishOrder.setNotes(json.getString("Note"));
			}

			dishOrder.setPaid(json.getBoolean("Pagata"));
			// A missing "Uscita" throws and skips both ingredient lists below, since they are read
			// last.
			dishOrder.setExitStatus(json.getInt("Uscita"));

			if (!json.isNull("Ingredienti")) {
				JSONArray ingredients = json.getJSONArray("Ingredienti");
				for (int i = 0; i < ingredients.length(); i++) {
					// Ingredient.fromJson returns null for zero-UUID entries, which are skipped.
					Ingredient ingredient = Ingredient.fromJson(ingredients.getJSONObject(i));
					if (ingredient != null)
						dishOrder.getIngredients().add(ingredient);
				}
			}

			if (!json.isNull("IngredientiRimossi")) {
				JSONArray removedIngredients = json.getJSONArray("IngredientiRimossi");
				for (int i = 0; i < removedIngredients.length(); i++) {
					Ingredient ingredient = Ingredient.fromJson(removedIngredients.getJSONObject(i));
					if (ingredient != null)
						dishOrder.getRemovedIngredients().add(ingredient);
				}
			}
		} catch (JSONException e) {}
		return dishOrder;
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
	 * Serializza la portata in un oggetto JSON
	 *
	 * @return oggetto JSON rappresentante la portata
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Id", getId());
			if (getLastModified() != null)
				jsonObj.put("DataUltimaModifica", DateUtils.format(getLastModified()).replace(" ", "T"));
			jsonObj.put("IdUtente", getUserId());

			// Ingredient arrays are always written, empty when there are none, so fromJson reads
			// them back as empty lists.
			JSONArray jsonIngredients = new JSONArray();
			for (Ingredient e : ingredients) {
				jsonIngredients.put(e.toJson());
			}
			jsonObj.put("Ingredienti", jsonIngredients);

			JSONArray jsonRemovedIngredients = new JSONArray();
			for (Ingredient e : removedIngredients) {
				jsonRemovedIngredients.put(e.toJson());
			}
			jsonObj.put("IngredientiRimossi", jsonRemovedIngredients);

			jsonObj.put("IdComanda", getOrderId());
			if (order != null)
				jsonObj.put("Comanda", order.toJson());
			jsonObj.put("IdPortata", getDishId());
			if (dish != null)
				jsonObj.put("Portata", dish.toJson());

			if (getDeliveryDate() != null)
				jsonObj.put("DataConsegna", DateUtils.format(getDeliveryDate()).replace(" ", "T"));

			jsonObj.put("Note", getNotes());
			jsonObj.put("Pagata", isPaid());
			jsonObj.put("Uscita", getExitStatus());
		} catch (JSONException e) {

		}
		return jsonObj;
	}

	/********************************************
	 * Implementazione interfaccia JsonConvertible	*
	 ********************************************/

	/**
	 * Ritorna la chiave del nodo (vuota)
	 *
	 * @return chiave del nodo
	 */
	@Override
	public String getKey() {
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
		if (!(obj instanceof DishOrder)) {
			return false;
		}
		DishOrder inputDishOrder = (DishOrder) obj;

		// Ingredients are compared as sets via containsAll, so order and duplicates do not matter:
		// [A, A, B] equals [B, A]. Ingredient equality is by Id.
		return Objects.equals(getDishId(), inputDishOrder.getDishId()) &&
				(
						(getNotes() == null && inputDishOrder.getNotes() == null) ||
								(getNotes() != null &&
										inputDishOrder.getNotes() != null &&
										getNotes().equals(inputDishOrder.getNotes()))
				) &&
				((inputDishOrder.getIngredients().containsAll(ingredients)) && ingredients.containsAll(inputDishOrder.getIngredients())) &&
				((inputDishOrder.getRemovedIngredients().containsAll(removedIngredients)) && removedIngredients.containsAll(inputDishOrder.getRemovedIngredients()));
	}

	/**
	 * Calcola il prezzo della portata
	 *
	 * @param discountIngredients se true sottrae il costo degli ingredienti rimossi
	 * @return prezzo della portata
	 */
	public double calculatePrice(boolean discountIngredients) {
		// Worked example: dish 8.0, added ingredients 1.5 and 0.5, removed 1.0 with discount gives
		// 8.0 + 2.0 - 1.0 = 9.0; without discount 10.0. The result can go negative.
		double cost = 0.0;
		if (dish != null) {
			cost += dish.getCost();
		}
		// The setters accept null lists, hence the null checks.
		if (ingredients != null) {
			for (Ingredient e : ingredients) {
				cost += e.getCost();
			}
		}
		if (removedIngredients != null && discountIngredients) {
			for (Ingredient e : removedIngredients) {
				cost -= e.getCost();
			}
		}
		return cost;
	}

	/*********************
	 * Getter/Setter base *
	 *********************/

	public String getDishId() {
		return dishId;
	}

	public String getUserId() {
		return userId;
	}

	public ArrayList<Ingredient> getIngredients() {
		return ingredients;
	}

	public ArrayList<Ingredient> getRemovedIngredients() {
		return removedIngredients;
	}

	public String getNotes() {
		return notes;
	}

	public Dish getDish() {
		return dish;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getExitStatus() {
		return exitStatus;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setOrderId(String id) {
		this.orderId = id;
	}

	public void setDishId(String id) {
		this.dishId = id;
	}

	public void setUserId(String id) {
		this.userId = id;
	}

	public void setIngredients(ArrayList<Ingredient> ingredients) {
		this.ingredients = ingredients;
	}

	public void setRemovedIngredients(ArrayList<Ingredient> removedIngredients) {
		this.removedIngredients = removedIngredients;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setDish(Dish dish) {
		this.dish = dish;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setExitStatus(int exitStatus) {
		this.exitStatus = exitStatus;
	}
}
