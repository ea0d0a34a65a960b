// Stand-in for the rating-prompt library that MainActivity calls (not served here); see README.
package c.b.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the rating-prompt library that MainActivity.setupRatingPrompt calls, which no
 * registry here serves. It keeps, under the names its caller uses, only the members it calls:
 * j counts a start, g holds the criteria and texts, h takes them, p shows the prompt when due.
 */
public final class b_2 {

    private static final String PREFS = "rating_prompt";
    private static final String FIRST_START = "first_start";
    private static final String STARTS = "starts";
    private static final String DONE = "done";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static g config;

    private b_2() {
    }

    /**
     * The criteria (days since the first start, number of starts) and the string ids of the texts.
     */
    public static final class g {
        final int days;
        final int starts;
        int title;
        int message;
        int rateNow;
        int never;
        int later;

        public g(int days, int starts) {
            this.days = days;
            this.starts = starts;
        }

        public void m(int titleId) {
            title = titleId;
        }

        public void k(int messageId) {
            message = messageId;
        }

        public void n(int rateNowId) {
            rateNow = rateNowId;
        }

        public void l(int neverId) {
            never = neverId;
        }

        public void j(int laterId) {
            later = laterId;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts a start of the app and keeps the date of the first one. */
    public static void j(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(FIRST_START))
            editor.putLong(FIRST_START, System.currentTimeMillis());
        editor.putInt(STARTS, prefs.getInt(STARTS, 0) + 1).apply();
    }

    public static void h(g criteria) {
        config = criteria;
    }

    /** Shows the prompt once the app was started often enough, long enough ago. */
    public static void p(final Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        long elapsed = System.currentTimeMillis() - prefs.getLong(FIRST_START, System.currentTimeMillis());
        if (prefs.getBoolean(DONE, false) || prefs.getInt(STARTS, 0) < config.starts || elapsed < config.days * DAY)
            return;
        new AlertDialog.Builder(activity)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.rateNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONE, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(config.never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONE, true).apply();
                    }
                })
                .setNeutralButton(config.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(FIRST_START, System.currentTimeMillis()).putInt(STARTS, 0).apply();
                    }
                })
                .show();
    }
}
