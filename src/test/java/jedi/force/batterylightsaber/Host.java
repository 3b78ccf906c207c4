/*
 * Test harness that drives the app through Robolectric the way a device would. launch builds
 * MainActivity from a launcher intent, addWidget creates a BatteryWidget instance, and battery
 * sends a sticky ACTION_BATTERY_CHANGED. Both addWidget and battery end with runServices, which
 * drains the main looper and hands every queued WidgetUpdateService start to one shared
 * controller, so service state carries across broadcasts. widget and widgetText read the views
 * last pushed for widgetId, so addWidget must come first.
 */
package jedi.force.batterylightsaber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part that Robolectric leaves out, for the start and the tests: it plays the raw
 * sounds, runs the services that the app starts, opens the main screen and adds the widget as a
 * launcher does, and sends the battery broadcast as the device does.
 */
public class Host {

    /** Robolectric shadows updateAppWidget(int...) only: the form by provider goes to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetManagerShadow extends ShadowAppWidgetManager {
        /**
         * Sends the same views to every id that getAppWidgetIds returns for the provider, through
         * the per-id form that the shadow records.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first start; later starts reuse it, and tests read the service's fields
     * through get().
     */
    ServiceController<WidgetUpdateService> service;
    /**
     * Rises with each start so every startCommand gets a new startId.
     */
    private int startId;
    private int widgetId;

    Host() {
        // Every MediaPlayer source is a 600 ms clip with no preparation delay; WidgetTest depends
        // on this when it idles one second and expects playback to have completed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    /** Opens the main screen as the launcher does. */
    MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // setup() takes the activity through create, start, resume and visible, so onCreate has
        // already filled the list.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    void addWidget() {
        // createWidget inflates battery_widget under a new id and calls the provider's onUpdate,
        // which queues the service start that runServices then runs to draw the widget.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget.class, R.layout.battery_widget);
        runServices();
    }

    View widget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
    }

    String widgetText(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    void battery(int level, int plugged) {
        // Sticky, so a receiver registered later still gets this state. Status follows plugged:
        // discharging for 0, charging otherwise. The other extras are fixed values that WidgetTest
        // expects to see saved.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // Delivers the broadcast, then runs any service start it causes.
        runServices();
    }

    /** Runs what is queued on the main thread and each start of WidgetUpdateService, in one instance as the device does. */
    void runServices() {
        // The first idle delivers pending broadcasts and posted work, which may queue service
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only the first queued intent creates the service, so onCreate runs once per Host.
            if (service == null) {
                service = Robolectric.buildService(WidgetUpdateService.class, intent).create();
            }
            // onStartCommand receives this start's intent, flags 0 and a fresh startId.
            service.withIntent(intent).startCommand(0, ++startId);
            // Idles again so work posted by the start runs; any start it queues is picked up by
            // the next loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
