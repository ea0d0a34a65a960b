package com.zallerex.iorder.QRCode.Barcode;

import android.content.Context;

import c.a.a.a.j.f;
import c.a.a.a.j.g.a_2;

/**
 * Forwards each detected barcode that has a value to the listener.
 */
class BarcodeProcessor extends f<a_2> {

    private final Listener listener;

    BarcodeProcessor(Context context) {
        // The context must implement Listener, or this cast throws ClassCastException.
        this.listener = (Listener)context;
    }

    @Override
    public void c(int i, a_2 barcode) {
        // Barcodes whose field d is null are dropped and never reported.
        if (barcode.d != null) {
            listener.onBarcodeDetected(barcode);
        }
    }

    /**
     * Notified when a barcode carrying a value is detected.
     */
    public interface Listener {
        void onBarcodeDetected(a_2 barcode);
    }
}
