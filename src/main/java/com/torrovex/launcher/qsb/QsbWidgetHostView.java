/*
 * An AppWidgetHostView that remembers the orientation it was created in, plus a static inflater
 * for the search bar shown when no widget is bound.
 */
package com.torrovex.launcher.qsb;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.launcher.oreo.R;

public class QsbWidgetHostView extends AppWidgetHostView {
    private final int mOrientation;

    public QsbWidgetHostView(Context context) {
        super(context);
        // Captured once at construction; a later rotation leaves it unchanged, which is what
        // isReinflateRequired compares against.
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * A view made for another orientation than the current one is inflated again.
     */
    public boolean isReinflateRequired() {
        return mOrientation != getResources().getConfiguration().orientation;
    }

    /**
     * The search bar that is shown while no widget is bound.
     */
    public static View getDefaultView(ViewGroup parent) {
        // attachToRoot is false, so the caller must add the view; the parent only supplies the
        // context and layout params.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.qsb_default_view, parent,
                false);
    }
}
