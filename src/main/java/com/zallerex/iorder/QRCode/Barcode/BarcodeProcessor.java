package com.zallerex.iorder.QRCode.Barcode;

import android.content.Context;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Forwards each detected barcode that has a value to the listener.
 */
class BarcodeProcessor extends Tracker<Barcode> {

    private final Listener listener;

    BarcodeProcessor(Context context) {
        // The context must implement Listener, or this cast throws ClassCastException.
        this.listener = (Listener)context;
    }

    @Override
    public void onNewItem(int i, Barcode barcode) {
        // Barcodes whose displayValue is null are dropped and never reported.
        if (barcode.displayValue != null) {
            listener.onBarcodeDetected(barcode);
        }
    }

    /**
     * Notified when a barcode carrying a value is detected.
     */
    public interface Listener {
        void onBarcodeDetected(Barcode barcode);
    }
}
