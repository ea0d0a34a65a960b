/*
 * Covers the table step: loading a scanned table with its number and the cover and service prices,
 * the covers counter, cancelling back to the scan, and the venue's online menu. It also covers a
 * table that already has an open bill, either from another device or stored as this device's own.
 * The openBill helper acts as the other device by sending a bill through HttpClient, and some
 * tests add records straight to the backend's stored bill. The last test reads cover settings with
 * ItemConfig alone.
 */
package com.zallerex.iorder;

import static com.zallerex.iorder.AppDriver.loadTable;
import static com.zallerex.iorder.AppDriver.shown;
import static com.zallerex.iorder.AppDriver.summary;
import static com.zallerex.iorder.AppDriver.tap;
import static com.zallerex.iorder.AppDriver.text;
import static com.zallerex.iorder.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.zallerex.iorder.model.Bill;
import com.zallerex.iorder.model.Cover;
import com.zallerex.iorder.model.ItemConfig;
import com.zallerex.iorder.remote.http.HttpClient;
import com.zallerex.iorder.util.UuidUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class TableTest extends AppCase {

    /** Sends an open bill with the given covers for table 1, as another device would. */
    private Bill openBill(int covers) {
        // Each cover carries the bill's id and is added to the bill before the single update that
        // sends them all.
        Bill bill = new Bill();
        bill.setId("conto-altro");
        bill.setTableId("tavolo-1");
        bill.setUserId("locale-1");
        bill.setLastModified(new Date());
        for (int i = 0; i < covers; i++) {
            Cover cover = new Cover();
            cover.setId("coperto-" + i);
            cover.setBillId(bill.getId());
            cover.setUserId("locale-1");
            cover.setLastModified(new Date());
            bill.getCovers().add(cover);
        }
        // The update must report success, or the tests below would run without the open bill they
        // rely on.
        assertTrue(HttpClient.update(bill));
        return bill;
    }

    @Test
    public void theTableLoadsWithItsCoverAndServicePrices() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
        assertEquals(main.getString(R.string.n_tavolo, 7), text(main.findViewById(R.id.txvNumeroTavolo)));

        tap(main, "+");
        tap(main, "Avanti");
        tap(main, "Avanti");
        tap(main, "Avanti");

        // With one cover, the seeded prices give a service line of 0.0 and a cover line of 2.5.
        assertTrue(summary(main).contains("Servizio||0.0 €"));
        assertTrue(summary(main).contains("Coperti|x1|2.5 €"));
    }

    @Test
    public void coversGoUpAndDownButNeverBelowZero() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);

        tap(main, "+");
        tap(main, "+");
        assertEquals("2", text(main.findViewById(R.id.txvCoperti)));
        tap(main, "-");
        tap(main, "-");
        tap(main, "-");
        // Two plus taps give 2; three minus taps go 2, 1, 0 and then stay at 0.
        assertEquals("0", text(main.findViewById(R.id.txvCoperti)));
    }

    @Test
    public void cancelForgetsTheTableAndItsCovers() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
        tap(main, "+");
        tap(main, "+");

        tap(main, main.getString(R.string.annulla));

        assertTrue(shown(main, R.id.crdQRCode));
        assertTrue(main.findViewById(R.id.btnScanQRCode).isEnabled());
        // The default x tells a missing key apart from the empty value that cancel leaves.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("IdTavolo", "x"));
        loadTable(main, "locale-1|tavolo-2");
        tap(main, "Avanti");
        tap(main, "Avanti");
        tap(main, "Avanti");
        // The two covers added before cancel don't carry over to tavolo-2, whose summary shows
        // table 12 and 0 covers.
        assertEquals(main.getString(R.string.n_tavolo, 12) + main.getString(R.string.riepilogo_coperti) + 0, summary(main).get(0));
    }

    @Test
    public void onlineMenuOpensTheVenuesPage() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);

        tap(main, "Menù online");

        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page address ends with the venue's user id taken from the table code.
        assertEquals("https://www.menu-portal.example/menu/locale-1", browser.getDataString());
    }

    @Test
    public void anotherDevicesBillSendsTheGuestBackToTheScan() throws Exception {
        openBill(2);

        AppDriver.scan(main, AppDriver.TABLE_CODE);
        // Scanning a table whose open bill isn't this device's shows the conto_gia_presente toast;
        // the test waits until that toast is the latest one.
        waitFor(() -> main.getString(R.string.conto_gia_presente).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(shown(main, R.id.crdQRCode));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("IdTavolo", "x"));
    }

    @Test
    public void thisDevicesOpenBillIsTakenOverWithItsCovers() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
        Bill bill = openBill(3);
        // Storing IdConto with the bill's id makes the restarted activity treat the bill as its
        // own: it takes over the three covers and hides the cancel button.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IdUtente", "locale-1").putString("IdTavolo", "tavolo-1").putString("IdConto", bill.getId()).apply();

        MainActivity restarted = AppDriver.restart();

        assertEquals("3", text(restarted.findViewById(R.id.txvCoperti)));
        assertEquals(View.GONE, restarted.findViewById(R.id.btnAnnulla).getVisibility());
    }

    @Test
    public void emptyRecordsOfTheOpenBillAreSkippedAndItCanBeSentTo() throws Exception {
        loadTable(main, AppDriver.TABLE_CODE);
        Bill bill = openBill(2);
        JSONObject stored = backend.openBill("tavolo-1");
        // Records whose id is UuidUtils.zeroUuid() are appended directly to the stored bill's
        // covers and orders; after the restart the count is still 2 and the order still sends.
        stored.getJSONArray("Coperti").put(new JSONObject().put("Id", UuidUtils.zeroUuid()));
        stored.getJSONArray("Comande").put(new JSONObject().put("Id", UuidUtils.zeroUuid()));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IdUtente", "locale-1").putString("IdTavolo", "tavolo-1").putString("IdConto", bill.getId()).apply();

        MainActivity restarted = AppDriver.restart();
        assertEquals("2", text(restarted.findViewById(R.id.txvCoperti)));
        tap(restarted, "Avanti");
        tap(restarted, "Avanti");
        tap(restarted, "Avanti");
        AppDriver.send(restarted);

        assertEquals(restarted.getString(R.string.comandaInviata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCoverSettingReadsFourFieldsWithADecimalComma() {
        // The fields are enabled, shared, price with a decimal comma, and quantity, so 3,50 reads
        // as 3.5.
        ItemConfig config = new ItemConfig("true|false|3,50|2");
        assertTrue(config.isEnabled());
        assertFalse(config.isShared());
        assertEquals(3.5, config.getPrice(), 0);
        assertEquals(2, config.getQuantity());

        // A value with only three fields reads as disabled with price 0, even though its first
        // field is true.
        ItemConfig partial = new ItemConfig("true|true|2,50");
        assertFalse(partial.isEnabled());
        assertEquals(0, partial.getPrice(), 0);
    }
}
