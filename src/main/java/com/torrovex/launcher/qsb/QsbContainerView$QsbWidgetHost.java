package com.torrovex.launcher.qsb;

import android.appwidget.AppWidgetHost;
import android.content.Context;

public class QsbContainerView$QsbWidgetHost extends AppWidgetHost {
    private static final int QSB_WIDGET_HOST_ID = 1026;

    public QsbContainerView$QsbWidgetHost(Context context) {
        super(context, QSB_WIDGET_HOST_ID);
    }
}
