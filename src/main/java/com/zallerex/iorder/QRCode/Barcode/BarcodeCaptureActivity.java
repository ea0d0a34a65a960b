/*
 * Runs a camera scanner that returns a detected QR code to whoever started it. onCreate checks the
 * camera permission and either builds the camera source at once or asks for it, building it in the
 * permission callback when granted. onResume hands that source to CameraSourcePreview, onPause
 * stops it and onDestroy releases it through the preview. Detection runs through a MultiProcessor
 * whose factory makes one tracker per barcode; each tracker calls back into onBarcodeDetected,
 * which puts the barcode in the result intent and finishes.
 */
package com.zallerex.iorder.QRCode.Barcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.zallerex.iorder.QRCode.Camera.CameraSourcePreview;
import com.zallerex.iorder.R;

import java.io.IOException;

public final class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeProcessor.Listener {

    /**
     * Owns the camera's start and stop timing, and is also what releases the camera source on
     * destroy.
     */
    private CameraSourcePreview preview;

    /**
     * Null until the permission is granted, and reset to null if the preview fails to start it;
     * startCameraSource does nothing while it is null.
     */
    private CameraSource cameraSource;

    @SuppressLint("InlinedApi")
    private void createCameraSource() {
        Context context = getApplicationContext();

        // detector restricted to QR codes
        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(context);
        detectorBuilder.setBarcodeFormats(Barcode.QR_CODE);
        Detector<Barcode> barcodeDetector = detectorBuilder.build();

        // The factory is given this activity, and each tracker it makes casts that context to
        // BarcodeProcessor.Listener, so the activity must keep implementing that interface.
        BarcodeProcessorFactory factory = new BarcodeProcessorFactory(this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder<Barcode>(factory).build());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector);
        builder.setFacing(CameraSource.CAMERA_FACING_BACK);
        // Asks for a preview the size of the display in pixels; the size actually used is read
        // back by CameraSourcePreview.onLayout through getPreviewSize.
        builder.setRequestedPreviewSize(metrics.widthPixels, metrics.heightPixels);
        builder.setRequestedFps(24.0f);
        builder.setAutoFocusEnabled(true);
        cameraSource = builder.build();
    }

    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // Asked for after an earlier denial too, so the camera source can still be built in
        // onRequestPermissionsResult. Request code 2 must match the check there.
        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        if (barcode != null) {
            Intent data = new Intent();
            // "Barcode" is the key the caller reads the Barcode parcelable from.
            data.putExtra("Barcode", barcode);
            // The barcode is returned with result code CommonStatusCodes.SUCCESS (0), which callers
            // must expect instead of RESULT_OK.
            setResult(CommonStatusCodes.SUCCESS, data);
            // Closes the scanner after the first non-null barcode delivered here.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_capture);

        preview = findViewById(R.id.preview);

        // Any value other than PERMISSION_GRANTED takes the request path, and no camera source
        // exists until the result arrives.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (preview != null) {
            // The preview holds the same CameraSource given to it in onResume, so releasing it
            // here frees the camera; this activity's own field is not cleared.
            preview.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (preview != null) {
            // Stops the camera but keeps the source, so onResume can start it again.
            preview.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request issued by requestCameraPermission is handled here.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array counts as a denial; on denial no source is built and the
        // scanner stays idle.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only builds the source; startCameraSource in onResume is what hands it to the
            // preview.
            createCameraSource();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate.
        startCameraSource();
    }

    private void startCameraSource() {

        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // Any code but SUCCESS means the platform services are not usable; a dialog is shown, but
        // starting is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            // 9001 is the request code passed to the error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }

        if (cameraSource != null) {
            try {
                // The preview starts the camera at once if its surface exists, otherwise when the
                // surface is created or on a later layout.
                preview.start(cameraSource);
            } catch (IOException e) {
                // On failure the source is released and dropped, so later resumes skip starting
                // until onCreate or a permission grant builds a new one.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }
}
