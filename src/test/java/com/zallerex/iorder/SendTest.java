/*
 * Takes orders through every step up to sending and checks the bill BackendServer records: its
 * covers, the order's dish and drink deliveries with their exits, and the IdConto kept for later
 * sends. restart() reopens the app on the stored table, so several sends can target one open bill,
 * whose covers follow the count shown each time. Two tests break the send, by stopping the backend
 * or by removing an ordered dish. They check the error toast, the retry, and that covers are not
 * counted twice. Two more read a sent order back into the summary, one of them after its stored
 * JSON has been altered.
 */
package com.zallerex.iorder;

import static com.zallerex.iorder.AppDriver.dialog;
import static com.zallerex.iorder.AppDriver.loadTable;
import static com.zallerex.iorder.AppDriver.pick;
import static com.zallerex.iorder.AppDriver.restart;
import static com.zallerex.iorder.AppDriver.save;
import static com.zallerex.iorder.AppDriver.send;
import static com.zallerex.iorder.AppDriver.summary;
import static com.zallerex.iorder.AppDriver.tap;
import static com.zallerex.iorder.AppDriver.text;
import static com.zallerex.iorder.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.flexbox.FlexboxLayout;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SendTest extends AppCase {

    @Before
    public void loadTheTable() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
    }

    private int coversOfTheOpenBill() throws Exception {
        // The open bill stores one entry per cover in its Coperti array.
        return backend.openBill("tavolo-1").getJSONArray("Coperti").length();
    }

    @Test
    public void aNewBillIsSentWithItsCoversAndOrderAndTheAppCloses() throws Exception {
        // Two + taps set two covers, which later show as two Coperti entries.
        tap(main, "+");
        tap(main, "+");
        tap(main, "Avanti");
        // Picks Spaghetti (group 1 child 1); its card's rdbUscita2 then puts it in exit 2, which
        // is sent as Uscita 2.
        pick(main, R.id.lstPortate, 1, 1);
        ((FlexboxLayout) main.findViewById(R.id.grdPortate)).getChildAt(0).findViewById(R.id.rdbUscita2).performClick();
        tap(main, "Avanti");
        // The first drink's quantity is raised to 2, which is sent as two ConsegneBevanda entries,
        // one per unit.
        pick(main, R.id.lstBevande, 0, 0);
        ((FlexboxLayout) main.findViewById(R.id.grdBevande)).getChildAt(0).findViewById(R.id.btnPlus).performClick();
        tap(main, "Avanti");
        send(main);

        assertEquals(main.getString(R.string.comandaInviata), ShadowToast.getTextOfLatestToast());
        JSONObject bill = backend.openBill("tavolo-1");
        // The bill's id is kept as IdConto, so later sends go to the same bill.
        assertEquals(bill.getString("Id"), PreferenceManager.getDefaultSharedPreferences(main).getString("IdConto", ""));
        assertEquals(2, bill.getJSONArray("Coperti").length());
        JSONObject order = bill.getJSONArray("Comande").getJSONObject(0);
        JSONArray dishes = order.getJSONArray("ConsegnePortata");
        assertEquals(1, dishes.length());
        assertEquals("p-3", dishes.getJSONObject(0).getString("IdPortata"));
        assertEquals(2, dishes.getJSONObject(0).getInt("Uscita"));
        assertEquals(2, order.getJSONArray("ConsegneBevanda").length());
    }

    @Test
    public void anOpenBillGetsTheCoversAddedOrRemoved() throws Exception {
        tap(main, "+");
        tap(main, "+");
        tap(main, "Avanti");
        tap(main, "Avanti");
        tap(main, "Avanti");
        send(main);

        // The reopened app shows the open bill's 2 covers; one more + and a send raise the bill to
        // 3.
        MainActivity second = restart();
        assertEquals("2", text(second.findViewById(R.id.txvCoperti)));
        tap(second, "+");
        tap(second, "Avanti");
        tap(second, "Avanti");
        tap(second, "Avanti");
        send(second);
        assertEquals(3, coversOfTheOpenBill());

        MainActivity third = restart();
        // Two − taps take 3 down to 1, and the send removes covers from the bill to match; the
        // three sends leave three orders on one bill.
        tap(third, "-");
        tap(third, "-");
        tap(third, "Avanti");
        tap(third, "Avanti");
        tap(third, "Avanti");
        send(third);
        assertEquals(1, coversOfTheOpenBill());
        assertEquals(3, backend.openBill("tavolo-1").getJSONArray("Comande").length());
    }

    @Test
    public void aFailedSendSaysSoAndLetsTheGuestTryAgain() throws Exception {
        tap(main, "+");
        tap(main, "Avanti");
        pick(main, R.id.lstPortate, 1, 1);
        tap(main, "Avanti");
        tap(main, "Avanti");
        // Stopping the backend makes the send fail.
        backend.stop();

        tap(main, "Invia l'ordine");
        waitFor(() -> main.getString(R.string.errore_riprova).equals(ShadowToast.getTextOfLatestToast()));

        // The send button is enabled again and the app stays open for a retry.
        assertTrue(main.findViewById(R.id.btnInviaOrdine).isEnabled());
        assertFalse(main.isFinishing());
        // A new backend started from the seed has no earlier bill; reassigning the field lets
        // @After stop this one.
        backend = AppDriver.startBackend();

        ((FlexboxLayout) main.findViewById(R.id.grdPortate)).getChildAt(0).findViewById(R.id.btnPlus).performClick();
        // The second Spaghetti is sent as two ConsegnePortata entries, together with the one cover
        // set before the failure.
        send(main);
        JSONObject bill = backend.openBill("tavolo-1");
        assertEquals(1, bill.getJSONArray("Coperti").length());
        assertEquals(2, bill.getJSONArray("Comande").getJSONObject(0).getJSONArray("ConsegnePortata").length());
    }

    @Test
    public void aRefusedOrderSaysSoAndItsRetryAddsNoCoverTwice() throws Exception {
        // The first send opens the bill with one cover.
        tap(main, "+");
        tap(main, "Avanti");
        tap(main, "Avanti");
        tap(main, "Avanti");
        send(main);

        MainActivity second = restart();
        tap(second, "+");
        tap(second, "Avanti");
        pick(second, R.id.lstPortate, 1, 1);
        tap(second, "Avanti");
        tap(second, "Avanti");
        JSONObject spaghetti = backend.find("portata", "p-3");
        // Removing the ordered dish from the backend makes it refuse the second send.
        backend.list("portata").remove(spaghetti);
        tap(second, "Invia l'ordine");
        waitFor(() -> second.getString(R.string.errore_riprova).equals(ShadowToast.getTextOfLatestToast()));
        // The bill is already at 2 covers after the refusal, so the cover change is applied even
        // though the order is not.
        assertEquals(2, coversOfTheOpenBill());

        backend.list("portata").add(spaghetti);
        send(second);
        // The retry keeps the covers at 2 instead of adding another, and the bill holds two
        // orders.
        assertEquals(2, coversOfTheOpenBill());
        assertEquals(2, backend.openBill("tavolo-1").getJSONArray("Comande").length());
    }

    @Test
    public void theOrderSentIsReadBackWithItsExitsNotesAndExtras() throws Exception {
        tap(main, "Avanti");
        pick(main, R.id.lstPortate, 1, 1);
        // Spaghetti was picked first, so it is card 0, and Bruschetta stays in exit 1.
        pick(main, R.id.lstPortate, 0, 0);
        View spaghetti = ((FlexboxLayout) main.findViewById(R.id.grdPortate)).getChildAt(0);
        spaghetti.findViewById(R.id.rdbUscita2).performClick();
        spaghetti.findViewById(R.id.ucPortataAdd).performClick();
        DialogFragment extras = dialog(main, "IngredientiDialogFragment");
        ListView ingredients = extras.getDialog().findViewById(R.id.lstIngredienti);
        // Row 1 of the extras list is Mozzarella, which reads back as "+ Mozzarella".
        ingredients.getAdapter().getView(1, null, ingredients).findViewById(R.id.chkSelezionato).performClick();
        save(extras);
        spaghetti.findViewById(R.id.ucPortataNotes).performClick();
        DialogFragment note = dialog(main, "NotePortataDialogFragment");
        ((EditText) note.getDialog().findViewById(R.id.edtNote)).setText("al dente");
        save(note);
        tap(main, "Avanti");
        pick(main, R.id.lstBevande, 0, 0);
        tap(main, "Avanti");
        send(main);

        MainActivity next = restart();
        // Three Avanti taps from the covers step reach the summary.
        tap(next, "Avanti");
        tap(next, "Avanti");
        tap(next, "Avanti");
        List<String> lines = summary(next);
        // Exit headings start with a newline and "->", and the line after each is that exit's
        // first dish, indented by two tabs.
        int exit1 = lines.indexOf("\n-> " + next.getString(R.string.uscita) + " 1");
        assertEquals("\t\tBruschetta|x1|4.5 €", lines.get(exit1 + 1));
        int exit2 = lines.indexOf("\n-> " + next.getString(R.string.uscita) + " 2");
        // The extra and the note join the label on new lines, and the price is 8.0 + 1.5 = 9.5.
        assertEquals("\t\tSpaghetti al pomodoro\n\t\t+ Mozzarella\n\t\t(al dente)|x1|9.5 €", lines.get(exit2 + 1));
        assertTrue(lines.contains("Acqua naturale|x1|1.5 €"));
        // The subtotal is 4.5 + 9.5 + 1.5 = 15.5.
        assertTrue(lines.contains("Totale parziale||15.5 €"));
    }

    @Test
    public void anOrderStoredWithoutItsDatesOrWithAnEmptyIngredientReadsBackWhole() throws Exception {
        tap(main, "Avanti");
        pick(main, R.id.lstPortate, 1, 1);
        View spaghetti = ((FlexboxLayout) main.findViewById(R.id.grdPortate)).getChildAt(0);
        spaghetti.findViewById(R.id.rdbUscita2).performClick();
        tap(main, "Avanti");
        tap(main, "Avanti");
        send(main);
        JSONObject order = backend.openBill("tavolo-1").getJSONArray("Comande").getJSONObject(0);
        // The stored order loses its Data, the dish loses its DataConsegna, and the dish gains an
        // ingredient that has only an Id.
        order.remove("Data");
        JSONObject dish = order.getJSONArray("ConsegnePortata").getJSONObject(0);
        dish.remove("DataConsegna");
        dish.getJSONArray("Ingredienti").put(new JSONObject().put("Id", UuidUtils.zeroUuid()));

        MainActivity next = restart();
        tap(next, "Avanti");
        tap(next, "Avanti");
        tap(next, "Avanti");
        List<String> lines = summary(next);
        int exit2 = lines.indexOf("\n-> " + next.getString(R.string.uscita) + " 2");
        // The dish still reads back in exit 2 at its plain price of 8.0, with no extra line for
        // the added ingredient.
        assertEquals("\t\tSpaghetti al pomodoro|x1|8.0 €", lines.get(exit2 + 1));
    }
}
