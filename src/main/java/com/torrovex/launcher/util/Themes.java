/*
 * Resolves the colour mode colour from the dark_mode_color resource through ContextCompat, which
 * works on platform levels with or without Context.getColor.
 */
package com.torrovex.launcher.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.launcher.oreo.R;

public final class Themes {
    /**
     * The colour that colour mode gives the launcher's views. The level is the caller's; every
     * level gets the same colour.
     */
    public static int getDarkModeColor(Context context, int level) {
        return ContextCompat.getColor(context, R.color.dark_mode_color);
    }
}
