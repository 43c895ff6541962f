/*
 * Reads launcher settings from the preferences that Utilities.getPrefs returns. An unset key gives
 * the caller's default, and getBoolean first loads that default from a bool resource.
 */
package com.torrovex.launcher.setting;

import android.content.Context;

import com.torrovex.launcher.Utilities;

public final class SettingsProvider {
    public static int getIntCustomDefault(Context context, String key, int def) {
        return Utilities.getPrefs(context).getInt(key, def);
    }

    public static boolean getBooleanCustomDefault(Context context, String key, boolean def) {
        return Utilities.getPrefs(context).getBoolean(key, def);
    }

    /**
     * The default comes from the bool resource defRes.
     */
    public static boolean getBoolean(Context context, String key, int defRes) {
        return getBooleanCustomDefault(context, key, context.getResources().getBoolean(defRes));
    }
}
