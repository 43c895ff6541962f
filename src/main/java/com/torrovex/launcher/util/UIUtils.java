/*
 * Shows the locked-desktop notice as an alert dialog. It keeps Launcher.isAlreadyOpenLockDialog
 * true while the dialog is open, and the dismiss listener clears it.
 */
package com.torrovex.launcher.util;

import android.app.AlertDialog;

import com.launcher.oreo.R;
import com.torrovex.launcher.Launcher;

public final class UIUtils {
    /**
     * Tells the user that the desktop is locked, unless such a dialog is already open.
     */
    public static void showDesktopLockDialog(final Launcher launcher, boolean alreadyOpen) {
        if (alreadyOpen) {
            return;
        }
        // The flag is set before show, so a second call that passes it in returns early instead of
        // stacking a second dialog.
        launcher.isAlreadyOpenLockDialog = true;
        new AlertDialog.Builder(launcher)
                .setMessage(R.string.desktop_locked)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> launcher.isAlreadyOpenLockDialog = false)
                .show();
    }
}
