/*
 * Drives the loaded table through the covers, dishes, drinks and summary steps, sending orders to
 * the backend and restarting in between, and checks the summary's totals for older orders,
 * service, covers and discount. The last test calls ReceiptViewBuilder.addSummary on a bare layout
 * to check how order lines are grouped and merged. Asserted rows read name|quantity|amount, with
 * an empty middle where no quantity is shown.
 */
package com.zallerex.iorder;

import static com.zallerex.iorder.AppDriver.loadTable;
import static com.zallerex.iorder.AppDriver.pick;
import static com.zallerex.iorder.AppDriver.restart;
import static com.zallerex.iorder.AppDriver.send;
import static com.zallerex.iorder.AppDriver.summary;
import static com.zallerex.iorder.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.iorder.model.Dish;
import com.zallerex.iorder.model.DishOrder;
import com.zallerex.iorder.model.Drink;
import com.zallerex.iorder.model.DrinkOrder;
import com.zallerex.iorder.model.Ingredient;
import com.zallerex.iorder.util.ReceiptViewBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SummaryTest extends AppCase {

    @Before
    public void loadTheTable() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
    }

    /**
     * From the covers step, three taps on Avanti pass the dish and drink steps and reach the
     * summary.
     */
    private static void toSummary(MainActivity main) {
        tap(main, "Avanti");
        tap(main, "Avanti");
        tap(main, "Avanti");
    }

    @Test
    public void theSummaryAddsOlderOrdersServiceCoversAndDiscount() throws Exception {
        tap(main, "+");
        tap(main, "+");
        tap(main, "Avanti");
        tap(main, "Avanti");
        pick(main, R.id.lstBevande, 1, 0);
        ((FlexboxLayout) main.findViewById(R.id.grdBevande)).getChildAt(0).findViewById(R.id.btnPlus).performClick();
        pick(main, R.id.lstBevande, 0, 1);
        tap(main, "Avanti");
        send(main);
        JSONObject bill = backend.openBill("tavolo-1");
        // Marks the third drink delivery of the first order as paid directly in the stored bill,
        // before the second start reads it.
        bill.getJSONArray("Comande").getJSONObject(0).getJSONArray("ConsegneBevanda").getJSONObject(2).put("Pagata", true);

        // Each restart builds a new activity that reloads the stored table and its open bill, so
        // the next order is added to that same bill.
        MainActivity second = restart();
        tap(second, "Avanti");
        tap(second, "Avanti");
        pick(second, R.id.lstBevande, 1, 0);
        tap(second, "Avanti");
        send(second);
        // The discount is set on the stored bill only, and it shows up as the Sconto line of the
        // third start.
        bill.put("Sconto", 3.0);

        MainActivity third = restart();
        tap(third, "Avanti");
        pick(third, R.id.lstPortate, 1, 1);
        tap(third, "Avanti");
        pick(third, R.id.lstBevande, 0, 1);
        pick(third, R.id.lstBevande, 0, 0);
        tap(third, "Avanti");

        List<String> lines = summary(third);
        // Covers stay 2 although the later starts tap no plus, so they come from the bill opened
        // by the first start.
        assertEquals(third.getString(R.string.n_tavolo, 7) + "  Coperti 2", lines.get(0));
        assertTrue(lines.contains("Totale ordine||12.5 €"));
        assertTrue(lines.contains("Vino rosso|x2|10.0 €"));
        assertTrue(lines.contains("Totale parziale||15.0 €"));
        assertTrue(lines.contains("Servizio||2.75 €"));
        assertTrue(lines.contains("Coperti|x2|5.0 €"));
        assertTrue(lines.contains("Sconto||-3.0 €"));
        // The asserted rows add up to the last one: 12.5 + 15.0 + 2.75 + 5.0 - 3.0 = 32.25.
        assertEquals("Totale||32.25 €", lines.get(lines.size() - 1));
    }

    @Test
    public void withoutServiceAndCoverChargeADiscountBeyondTheTotalLeavesZero() throws Exception {
        tap(main, "+");
        toSummary(main);
        send(main);
        // Replaces the first stored setting with a four-field value whose first field is false,
        // and gives the bill a 50.0 discount, well above the 15.0 older order.
        backend.list("impostazione").get(0).put("Valore", "false|false|2,50|10");
        backend.openBill("tavolo-1").put("Sconto", 50.0);

        MainActivity next = restart();
        tap(next, "Avanti");
        pick(next, R.id.lstPortate, 2, 0);
        tap(next, "Avanti");
        tap(next, "Avanti");

        List<String> lines = summary(next);
        assertTrue(lines.contains("Totale ordine||15.0 €"));
        assertFalse(lines.contains("Servizio||1.5 €"));
        assertFalse(lines.contains("Coperti|x1|2.5 €"));
        // The discount is larger than everything ordered, yet the total shows 0.0 rather than a
        // negative amount.
        assertEquals("Totale||0.0 €", lines.get(lines.size() - 1));
    }

    /**
     * Builds an order of the same 8.0 Spaghetti dish each time, so orders differ only in quantity,
     * exit, notes and added ingredients.
     */
    private static DishOrder dish(int quantity, int exit, String notes, Ingredient... extras) throws Exception {
        DishOrder order = new DishOrder();
        order.setDish(Dish.fromJson(new JSONObject().put("Id", "p-3").put("DataUltimaModifica", "2026-11-02T10:00:00")
                .put("IdUtente", "u").put("Nome", "Spaghetti").put("Descrizione", "").put("Foto", "").put("Costo", 8.0)));
        order.setDishId("p-3");
        order.setQuantity(quantity);
        order.setExitStatus(exit);
        order.setNotes(notes);
        order.setIngredients(new ArrayList<>(Arrays.asList(extras)));
        return order;
    }

    /**
     * Builds one Acqua at 1.5 that differs only in its notes.
     */
    private static DrinkOrder drink(String notes) throws Exception {
        DrinkOrder order = new DrinkOrder();
        order.setDrink(Drink.fromJson(new JSONObject().put("Id", "b-1").put("DataUltimaModifica", "2026-11-02T10:00:00")
                .put("IdUtente", "u").put("Nome", "Acqua").put("Descrizione", "").put("Foto", "").put("Costo", 1.5)));
        order.setDrinkId("b-1");
        order.setQuantity(1);
        order.setNotes(notes);
        return order;
    }

    @Test
    public void theSummaryGroupsByExitAndMergesOnlyEqualNotesAndIngredients() throws Exception {
        // Mozzarella costs 1.5, so a Spaghetti carrying it is listed at 9.5.
        Ingredient mozzarella = Ingredient.fromJson(new JSONObject().put("Id", "i-1").put("DataUltimaModifica", "2026-11-02T10:00:00")
                .put("IdUtente", "u").put("Descrizione", "Mozzarella").put("Foto", "").put("Costo", 1.5));
        LinearLayout layout = new LinearLayout(main);
        ArrayList<DishOrder> dishes = new ArrayList<>(Arrays.asList(dish(1, 1, null), dish(2, 1, ""), dish(1, 2, "al dente"),
                dish(1, 2, "al dente"), dish(1, 2, null, mozzarella), dish(1, 2, "al dente", mozzarella)));
        ArrayList<DrinkOrder> drinks = new ArrayList<>(Arrays.asList(drink("fresca"), drink(null), drink("fresca")));

        // The 1.0 passed in becomes part of the returned total, as the sum asserted below shows.
        double total = ReceiptViewBuilder.addSummary(layout, dishes, drinks, main, 1.0, true);

        // Dishes are grouped by exit. Null and empty notes merge (1 + 2 = x3, 24.0), equal notes
        // merge (x2, 16.0), and a different ingredient or note keeps a line apart. The two fresca
        // drinks merge even though they are not next to each other.
        assertEquals(Arrays.asList("Portate", "\n-> Uscita 1", "\t\tSpaghetti|x3|24.0 €", "\n-> Uscita 2", "\t\tSpaghetti\n\t\t(al dente)|x2|16.0 €",
                "\t\tSpaghetti\n\t\t+ Mozzarella|x1|9.5 €", "\t\tSpaghetti\n\t\t+ Mozzarella\n\t\t(al dente)|x1|9.5 €",
                "\nBevande", "Acqua|x1|1.5 €", "Acqua\n\t\t(fresca)|x2|3.0 €"), AppDriver.lines(layout));
        // 1.0 + 56.0 for seven Spaghetti + 3.0 for two Mozzarella + 4.5 for three Acqua = 64.5,
        // one more than the listed amounts sum to.
        assertEquals(1.0 + 7 * 8.0 + 2 * 1.5 + 3 * 1.5, total, 0);
    }
}
