package com.zallerex.iorder.util;

import android.content.Context;

import com.zallerex.iorder.R;
import com.zallerex.iorder.model.DishOrder;
import com.zallerex.iorder.model.DrinkOrder;
import com.zallerex.iorder.model.Ingredient;
import com.zallerex.iorder.model.Modifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SummaryBuilder {
    /**
     * Merges drink orders into summary rows: plain drinks are grouped by drink id, noted drinks by
     * equals.
     */
    static ArrayList<Modifier> summarizeDrinks(ArrayList<DrinkOrder> drinks) {
        ArrayList<Modifier> result = new ArrayList<>();

        if (drinks == null) {
            return result;
        }

        ArrayList<DrinkOrder> normalDrinks = new ArrayList<>();
        ArrayList<DrinkOrder> drinksWithNotes = new ArrayList<>();

        // prima separo le bevande con le note dalle altre
        for (DrinkOrder currentDrink : drinks) {
            // An empty note counts the same as no note.
            if (currentDrink.getNotes() == null || currentDrink.getNotes().isEmpty()) {
                normalDrinks.add(currentDrink);
            } else {
                drinksWithNotes.add(currentDrink);
            }
        }

        // ora memorizzo le bevande normali
        for (DrinkOrder currentDrink : normalDrinks) {
            // controllo se la bevanda si trova già nella lista result
            Modifier currentDrinkModifier = Modifier.findByKey(result, currentDrink.getDrinkId());

            if (currentDrinkModifier != null) {
                // The quantities add up, and the price adds cost times the quantity.
                currentDrinkModifier.setQuantity(currentDrinkModifier.getQuantity() + currentDrink.getQuantity());
                currentDrinkModifier.setPrice(currentDrinkModifier.getPrice() + (currentDrink.getDrink().getCost() * currentDrink.getQuantity()));
            } else { // se no creo un nuovo modificatore da aggiungere alla lista
                Modifier modifier = new Modifier();
                modifier.setKey(currentDrink.getDrinkId());
                modifier.setQuantity(currentDrink.getQuantity());
                modifier.setLabel(currentDrink.getDrink().getName());
                modifier.setPrice(currentDrink.getDrink().getCost() * currentDrink.getQuantity());

                result.add(modifier);
            }
        }

        // infine memorizzo le bevande con note
        ArrayList<DrinkOrder> uniqueDrinksWithNotes = new ArrayList<>();

        // produco una lista delle bevande uniche con note
        for (DrinkOrder currentDrink : drinksWithNotes) {
            // controllo se la bevanda (con tutte le caratteristiche) è contenuta in uniqueDrinksWithNotes
            boolean found = false;
            for (DrinkOrder d : uniqueDrinksWithNotes) {
                // Deduplication relies on DrinkOrder.equals, so two entries with different notes
                // stay separate.
                if (d.equals(currentDrink)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                uniqueDrinksWithNotes.add(currentDrink);
            }
        }

        // ora per ogni bevanda con note determino il numero
        for (DrinkOrder d : uniqueDrinksWithNotes) {
            // prima genero l'etichetta contenente la descrizione della bevanda corrente
            StringBuilder drinkLabel = new StringBuilder();

            // poi creo l'etichetta descrittiva del modificatore per la bevanda corrente
            if (d.getNotes() != null && !d.getNotes().isEmpty()) {
                // The note goes on an indented second line under the name.
                drinkLabel
                    .append("\n\t\t(")
                    .append(d.getNotes())
                    .append(")");
            }

            // Rows for noted drinks get no key, so findByKey never merges into them.
            Modifier currentDrinkModifier = new Modifier();
            currentDrinkModifier.setLabel(d.getDrink().getName().concat(drinkLabel.toString()));

            // determino il numero di bevande simili alla bevanda corrente
            int drinkCount = 0;

            // conto le bevande simili alla bevanda corrente
            ArrayList<DrinkOrder> duplicates = new ArrayList<>(drinksWithNotes);
            List<DrinkOrder> tmpList = Collections.singletonList(d);
            // retainAll with a one-element list keeps every entry equal to d, so the quantities of
            // all equal orders are summed.
            duplicates.retainAll(tmpList);
            for (DrinkOrder dd : duplicates) {
                drinkCount += dd.getQuantity();
            }

            currentDrinkModifier.setQuantity(drinkCount);
            currentDrinkModifier.setPrice(d.getDrink().getCost() * drinkCount);

            result.add(currentDrinkModifier);
        }

        return result;
    }

    /**
     * Same grouping as for drinks, but added or removed ingredients also make a dish count as
     * "with notes". Returns an empty list if the context or the list is null.
     */
    static ArrayList<Modifier> summarizeDishes(Context context, ArrayList<DishOrder> dishes, boolean discountIngredients) {
        ArrayList<Modifier> result = new ArrayList<>();

        if (context == null || dishes == null) {
            return result;
        }

        ArrayList<DishOrder> normalDishes = new ArrayList<>();
        ArrayList<DishOrder> dishesWithNotes = new ArrayList<>();

        // prima separo le portate con le note dalle altre
        for (DishOrder currentDish: dishes) {
            if ((currentDish.getNotes() == null || currentDish.getNotes().isEmpty())
                    && currentDish.getIngredients().size() == 0
                    && currentDish.getRemovedIngredients().size() == 0) {
                normalDishes.add(currentDish);
            } else {
                dishesWithNotes.add(currentDish);
            }
        }

        // ora memorizzo le portate normali
        for (DishOrder currentDish : normalDishes) {
            // controllo se la portata si trova già nella lista result
            Modifier currentDishModifier = Modifier.findByKey(result, currentDish.getDishId());

            if (currentDishModifier != null) {
                currentDishModifier.setQuantity(currentDishModifier.getQuantity() + currentDish.getQuantity());
                // The price per unit comes from calculatePrice, so the discount flag is applied
                // before multiplying by quantity.
                currentDishModifier.setPrice(currentDishModifier.getPrice() + (currentDish.calculatePrice(discountIngredients) * currentDish.getQuantity()));
            } else { // se no creo un nuovo modificatore da aggiungere alla lista
                Modifier modifier = new Modifier();
                modifier.setKey(currentDish.getDishId());
                modifier.setQuantity(currentDish.getQuantity());
                modifier.setLabel(currentDish.getDish().getName());
                modifier.setPrice(currentDish.calculatePrice(discountIngredients) * currentDish.getQuantity());

                result.add(modifier);
            }
        }

        // infine memorizzo le portate con note
        ArrayList<DishOrder> uniqueDishesWithNotes = new ArrayList<>();

        // produco una lista delle portate uniche con note
        for (DishOrder currentDish : dishesWithNotes) {
            // controllo se la portata (con tutte le caratteristiche) è contenuta in uniqueDishesWithNotes
            boolean found = false;
            for (DishOrder d : uniqueDishesWithNotes) {
                if (d.equals(currentDish)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                uniqueDishesWithNotes.add(currentDish);
            }
        }

        // ora per ogni portata con note determino il numero
        for (DishOrder d : uniqueDishesWithNotes) {
            // prima genero l'etichetta descrittiva degli ingredienti
            StringBuilder dishLabel = new StringBuilder();

            for (Ingredient i : d.getIngredients()) {
                dishLabel
                    .append(context.getString(R.string.separatore_ingredienti))
                    .append(i.getDescription());
            }

            // The removed-ingredients section goes on its own line, led by the "senza" text.
            if (d.getRemovedIngredients().size() > 0) {
                dishLabel.append("\n").append(context.getString(R.string.senza));
                for (Ingredient i : d.getRemovedIngredients()) {
                    dishLabel
                        .append(context.getString(R.string.separatore_ingredienti_rimossi))
                        .append(i.getDescription());
                }
            }

            // poi creo l'etichetta descrittiva del modificatore per la portata corrente
            if (d.getNotes() != null && !d.getNotes().isEmpty()) {
                dishLabel
                        .append("\n\t\t(")
                        .append(d.getNotes())
                        .append(")");
            }

            Modifier currentDishModifier = new Modifier();
            currentDishModifier.setLabel(d.getDish().getName().concat(dishLabel.toString()));

            // determino il numero di portate simili alla portata corrente
            int dishCount = 0;

            // conto le portate simili alla portata corrente
            ArrayList<DishOrder> duplicates = new ArrayList<>(dishesWithNotes);
            List<DishOrder> tmpList = Collections.singletonList(d);
            // Sums the quantity of every order equal to d; e.g. two equal orders with quantity 2 and
            // 1 give 3.
            duplicates.retainAll(tmpList);
            for (DishOrder dd : duplicates) {
                dishCount += dd.getQuantity();
            }

            currentDishModifier.setQuantity(dishCount);
            // The unit price is taken from the representative d; equal orders are assumed to cost
            // the same.
            currentDishModifier.setPrice(d.calculatePrice(discountIngredients) * dishCount);

            result.add(currentDishModifier);
        }

        return result;
    }
}
