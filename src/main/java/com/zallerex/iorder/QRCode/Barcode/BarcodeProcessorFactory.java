package com.zallerex.iorder.QRCode.Barcode;

import android.content.Context;

import c.a.a.a.j.e;
import c.a.a.a.j.f;
import c.a.a.a.j.g.a_2;

/**
 * A factory that creates a {@link BarcodeProcessor} for each detected barcode; the processors
 * report to the context passed to this factory.
 */
class BarcodeProcessorFactory implements e.b_2<a_2> {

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
    public f<a_2> a(a_2 barcode) {
        return new BarcodeProcessor(context);
    }
}
