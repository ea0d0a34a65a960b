package com.zallerex.iorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import backend.BackendServer;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.zallerex.iorder.async.TaskRunner;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a guest would, against the backend stand-in in stubs/.
 */
public final class AppDriver {
    /**
     * Code handed to the app as the scanned QR value in the tests.
     */
    public static final String TABLE_CODE = "locale-1|tavolo-1";

    private AppDriver() {
    }

    /** Starts the backend stand-in on a free loopback port and points the app at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.start(new File("stubs/backend/seed.json"));
        // Set before any MainActivity is built in the test.
        System.setProperty("iorder.backend", backend.baseUrl());
        return backend;
    }

    /**
     * Lets the app's background tasks end and runs what they post to the main thread, until the
     * condition holds (about 20 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds with at least a 10 ms sleep each give the roughly 20 s limit.
        for (int i = 0; i < 2000; i++) {
            // Waiting first lets a task finish its background step and post its result before the
            // looper idles.
            while (tasksRunning())
                Thread.sleep(5);
            // Runs the main-thread work posted by finished tasks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("the app never reached the expected state");
    }

    /** Whether a TaskRunner thread (unnamed, so Thread-N) is starting or running its task. */
    private static boolean tasksRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A new thread with at most one frame may be a task that has not entered its code yet.
            if (thread.getKey().getName().startsWith("Thread-") && thread.getValue().length <= 1)
                return true;
            // Any frame from the async package marks a task as still running.
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().startsWith(TaskRunner.class.getPackage().getName()))
                    return true;
        }
        return false;
    }

    /** Starts the app again as the launcher would and waits for the stored table's covers step. */
    public static MainActivity restart() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The covers card becomes visible once the stored table has loaded.
        waitFor(() -> shown(main, R.id.crdCoperti));
        return main;
    }

    /** Sends the order from the summary step and waits until the app closes. */
    public static void send(MainActivity main) throws InterruptedException {
        tap(main, "Invia l'ordine");
        // Sending ends with the activity finishing, which is the signal waited for.
        waitFor(main::isFinishing);
    }

    /** Taps the scan button and hands the code back as the scanner's result. */
    public static void scan(MainActivity main, String code) {
        main.findViewById(R.id.btnScanQRCode).performClick();
        // Takes the scanner intent the button started, so it can be answered.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        Barcode barcode = new Barcode();
        barcode.displayValue = code;
        // The code travels as the displayValue of a Barcode under the Barcode extra, with a
        // SUCCESS result.
        shadowOf(main).receiveResult(scanner, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
    }

    /** Scans the given table and waits for its covers step. */
    public static void loadTable(MainActivity main, String code) throws InterruptedException {
        scan(main, code);
        waitFor(() -> shown(main, R.id.crdCoperti));
    }

    public static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the shown button that carries the given word. */
    public static void tap(Activity activity, String word) {
        Button button = find(activity.getWindow().getDecorView(), word);
        if (button == null)
            throw new AssertionError("no button " + word + " is shown");
        button.performClick();
    }

    private static Button find(View view, String word) {
        // Hidden buttons and partial text matches never count.
        if (view instanceof Button && view.isShown() && text(view).equals(word))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), word);
                if (button != null)
                    return button;
            }
        return null;
    }

    /** Taps an item of a menu list (lstPortate or lstBevande) as the list would. */
    public static void pick(Activity activity, int list, int group, int child) {
        ExpandableListView view = activity.findViewById(list);
        // A fresh row is built with no convertView and clicked, as a tap on it would be.
        view.getExpandableListAdapter().getChildView(group, child, false, null, view).performClick();
    }

    /** The dialog shown under the given tag. */
    public static DialogFragment dialog(AppCompatActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null)
            throw new AssertionError("no dialog " + tag + " is shown");
        return fragment;
    }

    /** Taps the dialog's positive button (Salva, OK). */
    public static void save(DialogFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's effects on the main thread run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The summary's lines: a heading's text, or a row's label, count and price joined by |. */
    public static List<String> summary(MainActivity main) {
        return lines(main.findViewById(R.id.lnrRiepilogo));
    }

    /** A summary layout's lines, as summary() gives them. */
    public static List<String> lines(ViewGroup layout) {
        List<String> lines = new ArrayList<>();
        collect(layout, lines);
        return lines;
    }

    private static void collect(ViewGroup group, List<String> lines) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Horizontal rows must have label, count and price as their first three children.
            if (child instanceof TextView)
                lines.add(text(child));
            else if (child instanceof LinearLayout && ((LinearLayout) child).getOrientation() == LinearLayout.HORIZONTAL)
                lines.add(text(((ViewGroup) child).getChildAt(0)) + "|" + text(((ViewGroup) child).getChildAt(1)) + "|" + text(((ViewGroup) child).getChildAt(2)));
            else if (child instanceof ViewGroup)
                collect((ViewGroup) child, lines);
        }
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
