package com.torrovex.launcher.qsb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.launcher.oreo.R;
import com.torrovex.launcher.Utilities;
import com.torrovex.launcher.setting.QuickAction;

/**
 * The search bar's long-press menu: Edit picks the bar style, Remove takes the bar away.
 */
class QsbContainerView$QsbFragment$3 implements QuickAction.OnActionItemClickListener {
    private final QsbContainerView$QsbFragment mFragment;
    private final View mView;

    QsbContainerView$QsbFragment$3(QsbContainerView$QsbFragment fragment, View view) {
        mFragment = fragment;
        mView = view;
    }

    @Override
    public void onItemClick(int actionId) {
        final Context context = mView.getContext();
        switch (actionId) {
            case 105:
                // The picked item's position is the shape; the broadcast restyles the bar.
                new AlertDialog.Builder(context)
                        .setItems(R.array.search_bar_styles, (dialog, shape) -> {
                            Utilities.getPrefs(context).edit()
                                    .putInt("ui_desktop_search_bar_background", shape).apply();
                            context.sendBroadcast(new Intent("search_style_action"));
                        })
                        .show();
                break;
            case 102:
                Utilities.getPrefs(context).edit()
                        .putBoolean("ui_desktop_persistent_search_bar", false).apply();
                mFragment.mWrapper.removeAllViews();
                break;
        }
    }
}
