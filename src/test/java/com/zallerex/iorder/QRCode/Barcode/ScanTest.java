/*
 * Covers the QR scan that picks the table. The main screen's button launches
 * BarcodeCaptureActivity, a decoded code comes back as the activity result, and a valid code is
 * stored under IdTavolo before the covers step appears. The first test runs the scanner itself
 * with the camera permission granted and a back camera registered. The others check that the
 * scanner asks for the camera after a denial, and that malformed or unknown codes leave the scan
 * step in place with nothing stored.
 */
package com.zallerex.iorder.QRCode.Barcode;

import static com.zallerex.iorder.AppDriver.shown;
import static com.zallerex.iorder.AppDriver.text;
import static com.zallerex.iorder.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.vision.barcode.Barcode;
import com.zallerex.iorder.AppCase;
import com.zallerex.iorder.AppDriver;
import com.zallerex.iorder.MainActivity;
import com.zallerex.iorder.QRCode.Camera.CameraSourcePreview;
import com.zallerex.iorder.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppCase {

    @Test
    public void aScannedTableCodeIsStoredAndTheTableLoads() throws Exception {
        main.findViewById(R.id.btnScanQRCode).performClick();
        // The button is disabled as soon as the scanner is launched.
        assertFalse(main.findViewById(R.id.btnScanQRCode).isEnabled());
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeCaptureActivity.class.getName(), started.getComponent().getClassName());

        // The scanner needs the CAMERA permission and a back-facing camera, registered here as id
        // 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, started).setup().get();
        CameraSourcePreview preview = scanner.findViewById(R.id.preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so the preview's callbacks are invoked by hand, and
        // this is what makes it open camera 0.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        Barcode barcode = new Barcode();
        barcode.displayValue = AppDriver.TABLE_CODE;
        // A barcode fed to the processor that the factory builds for this scanner finishes the
        // scanner, with the code as its result.
        new BarcodeProcessorFactory(scanner).create(barcode).onNewItem(1, barcode);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed to the main activity by hand, the way
        // the system would deliver them.
        shadowOf(main).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> shown(main, R.id.crdCoperti));

        // The part after | in locale-1|tavolo-1 is stored as the table id.
        assertEquals("tavolo-1", PreferenceManager.getDefaultSharedPreferences(main).getString("IdTavolo", ""));
        // 7 is the table number the backend gives for tavolo-1, formatted through n_tavolo.
        assertEquals(main.getString(R.string.n_tavolo, 7), text(main.findViewById(R.id.txvNumeroTavolo)));
    }

    @Test
    public void theScannerAsksForTheCameraAgainAfterADenial() {
        // A pending rationale stands for an earlier denial, and the scanner must still request
        // CAMERA when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();

        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aMalformedOrUnknownTableCodeIsRefused() throws Exception {
        // A code with one part and one with three parts are both refused without waiting, so a
        // code needs exactly two |-separated parts. The button comes back enabled, the scan card
        // stays and nothing is stored.
        for (String code : new String[]{"locale-1", "locale-1|tavolo-1|extra"}) {
            AppDriver.scan(main, code);

            assertEquals(main.getString(R.string.qr_code_non_valido), ShadowToast.getTextOfLatestToast());
            assertTrue(main.findViewById(R.id.btnScanQRCode).isEnabled());
            assertTrue(shown(main, R.id.crdQRCode));
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("IdTavolo", ""));
        }

        // Well formed, but the venue has no such table: the scan step shows again.
        AppDriver.scan(main, "locale-1|tavolo-99");
        // The button re-enables once the app's table lookup has failed, so the wait marks that
        // moment.
        waitFor(() -> main.findViewById(R.id.btnScanQRCode).isEnabled());
        assertTrue(shown(main, R.id.crdQRCode));
        assertFalse(shown(main, R.id.crdCoperti));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString("IdTavolo", ""));
    }
}
