/*
 * Builds no views itself: each widget update readies Stats and starts WidgetUpdateService, which
 * draws every widget of this provider.
 */
package jedi.force.batterylightsaber;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget. WidgetUpdateService draws it and keeps it following the battery.
 */
public class BatteryWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget can be used without the app ever being opened, and the service logs through Stats.
        Stats.init(context);
        // Runs again on every update broadcast, so a service started this way has to cope with
        // repeated starts.
        context.startService(new Intent(context, WidgetUpdateService.class));
    }
}
