/*
 * Checks what MainActivity does at start: the scan step on a fresh start, a toast and finish
 * without network, a table stored in preferences loaded again without a scan, and when the rating
 * prompt appears. Each test uses the inherited activity or builds new ones with Robolectric, so
 * preferences and the count of starts carry from one build to the next within a test.
 */
package com.zallerex.iorder;

import static com.zallerex.iorder.AppDriver.shown;
import static com.zallerex.iorder.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppCase {

    @Test
    public void startShowsTheScanStep() {
        assertTrue(shown(main, R.id.crdQRCode));
        assertFalse(shown(main, R.id.crdCoperti));
        assertTrue(main.findViewById(R.id.btnScanQRCode).isEnabled());
    }

    @Test
    public void withoutNetworkItSaysSoAndCloses() {
        // Clearing the active network info before the build makes the activity see no connection
        // during setup, which is when the toast is shown and finish is called.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(offline.getString(R.string.connessione_internet_richiesta), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aStoredTableIsLoadedAgain() throws Exception {
        // These two keys are what a scanned table leaves behind; a restart with them set skips the
        // scan step, and tavolo-2 is expected to show as table 12.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IdUtente", "locale-1").putString("IdTavolo", "tavolo-2").apply();

        MainActivity restarted = AppDriver.restart();

        assertFalse(shown(restarted, R.id.crdQRCode));
        assertEquals(restarted.getString(R.string.n_tavolo, 12), text(restarted.findViewById(R.id.txvNumeroTavolo)));
    }

    @Test
    @Config(instrumentedPackages = "c.b.a")
    public void ratingPromptAsksAtTheFifthStartTwoDaysOnAndNotAgainAfterNo() {
        // The clock moves two days on first; with the inherited activity and these three builds,
        // the next build is the fifth start, and up to here no dialog may appear.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        for (int start = 2; start <= 4; start++)
            Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity fifth = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(fifth.getString(R.string.rate_titolo), shadowOf(prompt).getTitle().toString());
        // Pressing No and then idling the main looper lets the posted click work finish; reset
        // clears the recorded dialog so the null check below sees only the sixth start.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
