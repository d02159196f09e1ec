/*
 * Widget provider that, on every update, refreshes the audiobook widgets through its own
 * AppWidgetUpdater and then broadcasts an action asking for state to be reported for widgets.
 */
package com.soldavo.android.ui.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.soldavo.android.ui.appwidget.AppWidgetUpdater;

public final class AudiobookPlayerAppWidgetProvider extends AppWidgetProvider {

    public final AppWidgetUpdater appWidgetUpdater = new AppWidgetUpdater();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The manager and widget ids passed in go unused here.
        appWidgetUpdater.updateAudiobookWidgets(null, false);
        if (context != null) {
            // Skipped when context is null, so only the updater call runs.
            context.sendBroadcast(new Intent("AudioService:ACTION_REPORT_STATE_FOR_WIDGETS"));
        }
    }

}
