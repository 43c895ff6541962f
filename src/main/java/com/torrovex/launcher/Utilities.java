/*
 * Two static helpers used by the search bar code: dp to pixel conversion, and access to the
 * default shared preferences where the launcher's settings live.
 */
package com.torrovex.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class Utilities {
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // applyDimension multiplies by the screen density, and the result is rounded to the
        // nearest pixel; for example 50dp at density 2.0 gives 100.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /**
     * The launcher's one preferences store, which the settings are read from and written to.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
