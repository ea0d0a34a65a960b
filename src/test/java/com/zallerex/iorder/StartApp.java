package com.zallerex.iorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app here: the backend stand-in, then MainActivity as the launcher would, then the
 * table code (-Dtable=userId|tableId, by default the stand-in's first table) handed back as the
 * scanner's result. It prints the texts of the step shown and saves it to target/screenshot.png.
 * Run it with: mvn -q test -Dtest=StartApp [-Dtable='locale-1|tavolo-2']
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = AppDriver.startBackend();
        try {
            JSONObject first = backend.list("tavolo").get(0);
            // The "table" system property wins. Otherwise the code is the first table's IdUtente
            // and Id joined by '|'.
            String code = System.getProperty("table", first.getString("IdUtente") + "|" + first.getString("Id"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppDriver.scan(main, code);
            // Either outcome ends the wait: the covers step for a loaded table, or an enabled scan
            // button for a refused code.
            AppDriver.waitFor(() -> AppDriver.shown(main, R.id.crdCoperti) || main.findViewById(R.id.btnScanQRCode).isEnabled());

            View screen = main.getWindow().getDecorView();
            System.out.println("Table code " + code + ", the app shows:");
            print(screen);
            // The bitmap is sized from the laid-out decor view. At w360dp-h640dp and xhdpi (2 px
            // per dp), that is about 720×1280 pixels.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            // Stopped in finally so a failing step does not leave the server running.
            backend.stop();
        }
    }

    /**
     * Prints shown text views depth-first. A hidden view is skipped along with all its children,
     * and empty texts are left out.
     */
    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
