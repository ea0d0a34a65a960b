/*
 * Drives the dishes and drinks steps through the UI against the seeded BackendServer, plus one
 * direct check of DishOrder pricing. Each UI test scans the shared table code and taps Avanti
 * through openDishes. It then works on the menu lists, which are grouped by course or drink type
 * and filtered by search fields, on the card grids that a tapped item fills, and on the dialogs a
 * card opens for details, extras, removals, notes and deletion. listed() and card() turn what the
 * lists and grids show into strings and views the assertions can compare. Tests that alter backend
 * data do so before openDishes, because loading the table is what copies the menu into the app.
 */
package com.zallerex.iorder;

import static com.zallerex.iorder.AppDriver.dialog;
import static com.zallerex.iorder.AppDriver.loadTable;
import static com.zallerex.iorder.AppDriver.pick;
import static com.zallerex.iorder.AppDriver.save;
import static com.zallerex.iorder.AppDriver.shown;
import static com.zallerex.iorder.AppDriver.tap;
import static com.zallerex.iorder.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.iorder.model.Dish;
import com.zallerex.iorder.model.DishOrder;
import com.zallerex.iorder.model.Ingredient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class DishesTest extends AppCase {

    /**
     * loadTable returns once the covers step is visible, and one Avanti from there leads to the
     * dishes step, whose list the tests read straight away.
     */
    private void openDishes() throws InterruptedException {
        loadTable(main, AppDriver.TABLE_CODE);
        tap(main, "Avanti");
    }

    /** The names shown under each group of a menu list, groups joined by ; and items by , */
    private static String listed(ExpandableListView list) {
        // Each group and child view is built fresh from the adapter with no recycled view, so the
        // string follows the current filter. The full menu reads as "Antipasti: Bruschetta 4.5 €;
        // Primi: ...", and a group that a search leaves empty still shows as its name and a colon,
        // such as "Antipasti:".
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.append(g > 0 ? "; " : "").append(text(adapter.getGroupView(g, true, null, list).findViewById(R.id.txvTipoPortata))).append(":");
            // Dish rows and drink rows keep their names in different TextViews, so the id is
            // chosen by which list is being read.
            int name = list.getId() == R.id.lstPortate ? R.id.txvNomePortata : R.id.txvNomeBevanda;
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                shown.append(c > 0 ? ", " : " ").append(text(adapter.getChildView(g, c, false, null, list).findViewById(name)));
        }
        return shown.toString();
    }

    private View card(int grid, int index) {
        // Cards are direct children of the FlexboxLayout grid in the order the items were picked,
        // so index 0 is the first pick.
        return ((FlexboxLayout) main.findViewById(grid)).getChildAt(index);
    }

    @Test
    public void dishesAreSearchedByCourseAndATapAddsACardWithQuantity() throws Exception {
        openDishes();
        ExpandableListView list = main.findViewById(R.id.lstPortate);
        // The seeded menu is listed in group order, each name followed by its price as a double
        // (8.0, not 8) and a euro sign.
        assertEquals("Antipasti: Bruschetta 4.5 €; Primi: Lasagna 9.5 €, Spaghetti al pomodoro 8.0 €; Secondi: Tagliata 15.0 €", listed(list));
        TextView bruschetta = list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.txvNomePortata);
        // Slot 0 of the compound drawables is the start one, where a row with a photo shows its
        // picture; the photo-removal test expects null in the same slot.
        assertNotNull(bruschetta.getCompoundDrawables()[0]);

        ((EditText) main.findViewById(R.id.edtCercaPortate)).setText("spag");
        // "spag" matches Spaghetti despite the capital S, so the search ignores case, while
        // Antipasti and Secondi keep their headers with no items.
        assertEquals("Antipasti:; Primi: Spaghetti al pomodoro 8.0 €; Secondi:", listed(list));
        // The indexes address the filtered list: group 1 (Primi) now holds only Spaghetti, at
        // child 0.
        pick(main, R.id.lstPortate, 1, 0);

        View card = card(R.id.grdPortate, 0);
        // A new card starts at quantity 1, so its label carries the unit price.
        assertEquals("Spaghetti al pomodoro 8.0 €", text(card.findViewById(R.id.txvUcNomePortata)));
        card.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", text(card.findViewById(R.id.txvQuantita)));
        // The label shows the line total, so 8.0 × 2 = 16.0.
        assertEquals("Spaghetti al pomodoro 16.0 €", text(card.findViewById(R.id.txvUcNomePortata)));
        card.findViewById(R.id.btnMinus).performClick();
        // Two minus taps starting from 2 end at 1, not 0, so a card's quantity does not drop below
        // 1.
        card.findViewById(R.id.btnMinus).performClick();
        assertEquals("1", text(card.findViewById(R.id.txvQuantita)));
    }

    @Test
    public void aCardShowsItsPhotoDetailsAndTheHelpShowsItsImage() throws Exception {
        openDishes();
        pick(main, R.id.lstPortate, 0, 0);

        // Tapping the card's picture opens the details dialog, which shows the dish's description.
        card(R.id.grdPortate, 0).findViewById(R.id.imgUcPortata).performClick();
        DialogFragment details = dialog(main, "DettagliDialogFragment");
        assertEquals("Pane tostato con pomodoro", text(details.getDialog().findViewById(R.id.txvDettagli)));
        details.dismiss();

        tap(main, "Aiuto");
        ImageView help = dialog(main, "HelpDialogFragment").getDialog().findViewById(R.id.imvHelp);
        // The help dialog opened from the dishes step uses the food drawable, and
        // getCreatedFromResId reports which resource built the image.
        assertEquals(R.drawable.food, shadowOf(help.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRowReusedForAnItemWithoutPhotoShowsNoPicture() throws Exception {
        // Foto is dropped from the three items checked below before the table loads, so the app
        // receives them with no photo.
        for (String[] item : new String[][]{{"portata", "p-6"}, {"bevanda", "b-3"}, {"ingrediente", "i-4"}})
            backend.find(item[0], item[1]).remove("Foto");
        openDishes();
        ExpandableListView dishes = main.findViewById(R.id.lstPortate);
        // A Bruschetta row, which has a photo, is built first and passed as convertView for
        // Tagliata. The null drawable shows that reusing a row clears the earlier item's picture
        // instead of keeping it.
        View row = dishes.getExpandableListAdapter().getChildView(0, 0, false, null, dishes);
        TextView tagliata = dishes.getExpandableListAdapter().getChildView(2, 0, false, row, dishes).findViewById(R.id.txvNomePortata);
        assertNull(tagliata.getCompoundDrawables()[0]);

        // In the unfiltered list, group 1 child 1 is Spaghetti al pomodoro, after Lasagna.
        pick(main, R.id.lstPortate, 1, 1);
        card(R.id.grdPortate, 0).findViewById(R.id.ucPortataAdd).performClick();
        ListView ingredients = dialog(main, "IngredientiDialogFragment").getDialog().findViewById(R.id.lstIngredienti);
        // The same reuse check runs in the ingredients dialog: the view built for row 0 is passed
        // back to draw row 3, Peperoncino.
        row = ingredients.getAdapter().getView(0, null, ingredients);
        TextView peperoncino = ingredients.getAdapter().getView(3, row, ingredients).findViewById(R.id.txvNomeIngrediente);
        assertNull(peperoncino.getCompoundDrawables()[0]);
        dialog(main, "IngredientiDialogFragment").dismiss();

        tap(main, "Avanti");
        ExpandableListView drinks = main.findViewById(R.id.lstBevande);
        row = drinks.getExpandableListAdapter().getChildView(0, 0, false, null, drinks);
        // Group 1 child 0 of the drinks list is Vino rosso, drawn into the view first built for
        // the first drink.
        TextView wine = drinks.getExpandableListAdapter().getChildView(1, 0, false, row, drinks).findViewById(R.id.txvNomeBevanda);
        assertNull(wine.getCompoundDrawables()[0]);
    }

    /**
     * The card's close button asks for confirmation through an AlertDialog before anything is
     * removed.
     */
    @Test
    public void aCardIsDeletedOnlyAfterConfirmation() throws Exception {
        openDishes();
        pick(main, R.id.lstPortate, 0, 0);
        FlexboxLayout grid = main.findViewById(R.id.grdPortate);

        // The negative button leaves the card in place; idle() runs whatever the click posts to
        // the main looper before the cards are counted.
        grid.getChildAt(0).findViewById(R.id.ucPortataExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());

        grid.getChildAt(0).findViewById(R.id.ucPortataExit).performClick();
        // Only the positive button removes the card, which leaves the grid empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void extrasAndRemovalsChangeTheLabelAndThePrice() throws Exception {
        openDishes();
        pick(main, R.id.lstPortate, 1, 1);
        View card = card(R.id.grdPortate, 0);

        // ucPortataAdd opens the ingredients dialog for extras, listing four ingredients: priced
        // ones carry their cost, and Peperoncino shows its bare name.
        card.findViewById(R.id.ucPortataAdd).performClick();
        DialogFragment extras = dialog(main, "IngredientiDialogFragment");
        ListView ingredients = extras.getDialog().findViewById(R.id.lstIngredienti);
        ListAdapter rows = ingredients.getAdapter();
        assertEquals(4, rows.getCount());
        assertEquals("Basilico 0.5 €", text(rows.getView(0, null, ingredients).findViewById(R.id.txvNomeIngrediente)));
        assertEquals("Peperoncino", text(rows.getView(3, null, ingredients).findViewById(R.id.txvNomeIngrediente)));
        ((EditText) extras.getDialog().findViewById(R.id.edtCercaIngredienti)).setText("mozz");
        // After the "mozz" search only one row remains, so row 0 is Mozzarella.
        rows = ingredients.getAdapter();
        assertEquals(1, rows.getCount());
        rows.getView(0, null, ingredients).findViewById(R.id.chkSelezionato).performClick();
        save(extras);
        // Mozzarella adds 1.5, so 8.0 + 1.5 = 9.5, and each extra is listed under the name with a
        // leading +.
        assertEquals("Spaghetti al pomodoro 9.5 €\n+ Mozzarella", text(card.findViewById(R.id.txvUcNomePortata)));

        // ucPortataRemove opens a dialog under the same tag for removals. Checking row 0 removes
        // Basilico, so 9.5 − 0.5 = 9.0, and a "Senza:" block lists Basilico with a leading -.
        card.findViewById(R.id.ucPortataRemove).performClick();
        DialogFragment removals = dialog(main, "IngredientiDialogFragment");
        ingredients = removals.getDialog().findViewById(R.id.lstIngredienti);
        ingredients.getAdapter().getView(0, null, ingredients).findViewById(R.id.chkSelezionato).performClick();
        save(removals);
        assertEquals("Spaghetti al pomodoro 9.0 €\n+ Mozzarella\nSenza:\n- Basilico", text(card.findViewById(R.id.txvUcNomePortata)));
    }

    @Test
    public void aDishsPriceAddsExtrasAndSubtractsRemovalsOnlyWhenAsked() throws Exception {
        // A single JSONObject is reused: each put changes Costo before the next fromJson, yet the
        // dish keeps 8.0, so fromJson reads the cost at the moment it is called.
        JSONObject json = new JSONObject().put("Id", "p").put("DataUltimaModifica", "2026-11-02T10:00:00").put("IdUtente", "u")
                .put("Nome", "Pizza").put("Descrizione", "").put("Foto", "").put("Costo", 8.0);
        DishOrder order = new DishOrder();
        order.setDish(Dish.fromJson(json));
        order.setIngredients(new ArrayList<>());
        order.getIngredients().add(Ingredient.fromJson(json.put("Costo", 1.5)));
        order.getIngredients().add(Ingredient.fromJson(json.put("Costo", 0.5)));
        order.getRemovedIngredients().add(Ingredient.fromJson(json.put("Costo", 1.0)));

        // With true, removals are subtracted: 8.0 + 1.5 + 0.5 − 1.0 = 9.0. With false they are
        // ignored: 8.0 + 1.5 + 0.5 = 10.0.
        assertEquals(9.0, order.calculatePrice(true), 0);
        assertEquals(10.0, order.calculatePrice(false), 0);
    }

    @Test
    public void notesOnADishOrADrinkShowOnTheirCards() throws Exception {
        openDishes();
        pick(main, R.id.lstPortate, 0, 0);
        // The notes button opens NotePortataDialogFragment, and saving puts the text in
        // parentheses on a new line under the name and price.
        card(R.id.grdPortate, 0).findViewById(R.id.ucPortataNotes).performClick();
        DialogFragment dishNote = dialog(main, "NotePortataDialogFragment");
        ((EditText) dishNote.getDialog().findViewById(R.id.edtNote)).setText("senza sale");
        save(dishNote);
        assertEquals("Bruschetta 4.5 €\n(senza sale)", text(card(R.id.grdPortate, 0).findViewById(R.id.txvUcNomePortata)));

        // Avanti moves on to the drinks step, whose cards open notes under their own dialog tag.
        tap(main, "Avanti");
        pick(main, R.id.lstBevande, 0, 0);
        card(R.id.grdBevande, 0).findViewById(R.id.ucBevandaNotes).performClick();
        DialogFragment drinkNote = dialog(main, "NoteBevandaDialogFragment");
        ((EditText) drinkNote.getDialog().findViewById(R.id.edtNote)).setText("fresca");
        save(drinkNote);
        assertEquals("Acqua naturale 1.5 €\n(fresca)", text(card(R.id.grdBevande, 0).findViewById(R.id.txvUcNomeBevanda)));
    }

    @Test
    public void drinksAreSearchedByTypeAndATapAddsACard() throws Exception {
        // openDishes goes from the covers step to dishes, and the next Avanti goes on to drinks.
        openDishes();
        tap(main, "Avanti");
        assertTrue(shown(main, R.id.crdBevande));
        ExpandableListView list = main.findViewById(R.id.lstBevande);
        assertEquals("Analcolici: Acqua naturale 1.5 €, Aranciata 3.0 €; Vini: Vino rosso 5.0 €", listed(list));

        ((EditText) main.findViewById(R.id.edtCercaBevande)).setText("vino");
        // "vino" matches "Vino rosso" regardless of case, and the Analcolici header stays with no
        // items.
        assertEquals("Analcolici:; Vini: Vino rosso 5.0 €", listed(list));
        pick(main, R.id.lstBevande, 1, 0);
        View card = card(R.id.grdBevande, 0);
        // One plus tap doubles the line, so 5.0 × 2 = 10.0.
        card.findViewById(R.id.btnPlus).performClick();
        assertEquals("Vino rosso 10.0 €", text(card.findViewById(R.id.txvUcNomeBevanda)));
    }

    @Test
    public void withoutDrinkTypesTheDrinksStepIsSkipped() throws Exception {
        // Both the drinks and their types are emptied before the table loads, so the app receives
        // no drink type.
        backend.list("bevanda").clear();
        backend.list("tipobevanda").clear();
        openDishes();

        // With no drink types, Avanti from the dishes step goes straight to the summary.
        tap(main, "Avanti");

        assertFalse(shown(main, R.id.crdBevande));
        assertTrue(shown(main, R.id.crdRiepilogo));
    }
}
