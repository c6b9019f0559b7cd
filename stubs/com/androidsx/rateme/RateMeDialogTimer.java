// Stand-in for RateMe's RateMeDialogTimer: a small working copy kept in SharedPreferences.
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

/** When the rate dialog may appear. Keys are public so tests can set an older first launch. */
public final class RateMeDialogTimer {
    public static final String PREFS_NAME = "rateme";
    public static final String KEY_LAUNCH_TIMES = "launch_times";
    public static final String KEY_FIRST_LAUNCH = "first_launch";
    public static final String KEY_OPT_OUT = "opt_out";

    /** Counts a launch; the first one also stores its System.currentTimeMillis(). */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        if (!prefs.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.apply();
    }

    /** Not opted out, at least launchTimes launches, first one at least installDays days ago. */
    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        return !prefs.getBoolean(KEY_OPT_OUT, false)
                && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= launchTimes
                && now - prefs.getLong(KEY_FIRST_LAUNCH, now) >= installDays * 86_400_000L;
    }

    public static void setOptOut(Context context, boolean optOut) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, optOut).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
