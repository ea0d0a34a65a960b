package com.zallerex.iorder.QRCode.Barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * A factory that creates a {@link BarcodeProcessor} for each detected barcode; the processors
 * report to the context passed to this factory.
 */
class BarcodeProcessorFactory implements MultiProcessor.Factory<Barcode> {

    private final Context context;

    /**
     * The context is stored as is and later cast to BarcodeProcessor.Listener, so it must
     * implement that interface.
     */
    BarcodeProcessorFactory(Context context) {
        this.context = context;
    }

    /**
     * Constructs a new barcode processor instance.
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeProcessor(context);
    }
}
