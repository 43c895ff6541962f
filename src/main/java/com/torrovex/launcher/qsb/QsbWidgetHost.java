/*
 * An AppWidgetHost for the search bar, always created with the fixed host id 1026.
 */
package com.torrovex.launcher.qsb;

import android.appwidget.AppWidgetHost;
import android.content.Context;

public class QsbWidgetHost extends AppWidgetHost {
    private static final int QSB_WIDGET_HOST_ID = 1026;

    public QsbWidgetHost(Context context) {
        super(context, QSB_WIDGET_HOST_ID);
    }
}
