/*
 * Runs as a started service that redraws the battery home-screen widget on each start, using
 * battery values kept in the "BATTERY_INFO_WIDGET" preferences. The same start path handles taps
 * on the widget's share icons, which start it with SABER_SHARE_ACTION and open a share chooser. It
 * registers a BatteryReceiver once and keeps it until onDestroy. It plays a charge sound when the
 * stored plug state changes from unplugged to plugged. The widget shows the level, a quote and the
 * current saber's bitmap on one of two view sets, chosen by saber id.
 */
package jedi.force.batterylightsaber;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetUpdateService extends Service {

    private static final String TAG = "WidgetUpdateService";
    private static final int RC_SHARE = 10001;

    private BatteryReceiver batteryReceiver = null;

    /**
     * These hold the last values read from preferences. plug starts at 0, so the first start after
     * the service is created treats the device as previously unplugged.
     */
    private int level = -1;
    private int status = 0;
    private int plug = 0;


    private MediaPlayer chargeSound;

    public WidgetUpdateService() {
    }

    @Override
    public void onCreate() {
        // One player is created for the service's lifetime, reused on each plug-in, and released
        // in onDestroy.
        chargeSound = MediaPlayer.create(getBaseContext(), R.raw.charge_sound_3);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The share action is checked before the widget update, so a share tap also refreshes the
        // widget.
        if (intent != null && "SABER_SHARE_ACTION".equals(intent.getAction())) {

            Stats.e("WidgetSharePressed");

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.sharing_text));
            sendIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(sendIntent, getResources().getText(R.string.sharing_title));
            // The new-task flag is needed to start an activity from a service context.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
        }

        // The null check means repeated starts register only one receiver; onDestroy unregisters
        // it and clears the field.
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, intentFilter);
        }

        Preferences batteryInfo = new Preferences("BATTERY_INFO_WIDGET", this);
        Preferences settings = new Preferences("BATTERY_SETTINGS", this);

        // Keeps the plug state from the previous start so that a change from 0 to plugged can be
        // detected below.
        int pplug =plug;

        level = batteryInfo.getValue(BatteryManager.EXTRA_LEVEL, 0);
        status = batteryInfo.getValue(BatteryManager.EXTRA_STATUS, 0);
        plug = batteryInfo.getValue(BatteryManager.EXTRA_PLUGGED, 0); //0 - unplugged, 1 - ac, 2 - usb

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews remoteViews = getWidgetRemoteView();
        // Every widget instance of BatteryWidget gets the same views.
        appWidgetManager.updateAppWidget(new ComponentName(this, BatteryWidget.class), remoteViews);

        // play the charge sound when the device has just been plugged in, unless sound is turned off
        if (plug != 0 && pplug ==0 && !chargeSound.isPlaying() && !settings.getValue("sound_checkbox", false)) {
            // Example: pplug 0 and plug 2 with the setting false plays the sound. A later start
            // with plug still 2 does not, since pplug is then 2.
            Log.e(TAG,"playing charging sound");
            chargeSound.start();
        }
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
        // The player is released after the receiver is unregistered and cannot be used after this.
        chargeSound.release();
    }

    private RemoteViews getWidgetRemoteView () {
        Preferences settings = new Preferences("BATTERY_SETTINGS", this);
        String colour = settings.getValue("colour_settings", "#FFFFFF");

        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
        }

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.battery_widget);
        remoteViews.setTextViewText(R.id.widget_text, level + "%");
        remoteViews.setTextViewText(R.id.widget_text_2, level + "%");


        // The quote follows the level's state; level 57 gives state 5 and the quote_60 string.
        remoteViews.setTextViewText(R.id.widget_tip, getString(SabersManager.quote(level)));
        remoteViews.setTextViewText(R.id.widget_tip_2, getString(SabersManager.quote(level)));

        // saber 4 uses the second set of widget views
        int cvis2 = View.INVISIBLE;

        Saber sb = SabersManager.currentSaber(settings);

        if (sb.getId() == 4) {
            cvis2 = View.VISIBLE;
        }


        // Exactly one of the two view sets is visible: saber 4 shows the _2 set, and every other
        // saber shows the first set.
        int cvis =(cvis2 == View.VISIBLE)? View.INVISIBLE : View.VISIBLE;

        remoteViews.setViewVisibility(R.id.widget_lightsaber_image, cvis);
        remoteViews.setViewVisibility(R.id.widget_text, cvis);
        remoteViews.setViewVisibility(R.id.widget_tip, cvis);
        remoteViews.setViewVisibility(R.id.widget_share_icon, cvis);

        remoteViews.setViewVisibility(R.id.widget_lightsaber_image_2, cvis2);
        remoteViews.setViewVisibility(R.id.widget_text_2, cvis2);
        remoteViews.setViewVisibility(R.id.widget_tip_2, cvis2);
        remoteViews.setViewVisibility(R.id.widget_share_icon_2, cvis2);

        // The constant-height bitmap keeps the image the same size at every level; only the blade
        // length changes.
        Bitmap bmp = sb.getBitmapVertConstH (level, getResources());

        // Only the visible image view gets the bitmap.
        if (cvis == View.VISIBLE )
            remoteViews.setImageViewBitmap(R.id.widget_lightsaber_image, bmp);
        else
            remoteViews.setImageViewBitmap(R.id.widget_lightsaber_image_2, bmp);

        // tapping the widget opens the app
        Intent openAppIntent = new Intent(this, MainActivity.class);
        PendingIntent openAppIntentPendingIntent = PendingIntent.getActivity(this, 0, openAppIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.battery_widget, openAppIntentPendingIntent);

        // tapping a share icon starts this service with the share action
        Intent shareIntent = new Intent(this, WidgetUpdateService.class);
        shareIntent.setAction("SABER_SHARE_ACTION");
        // Both share icons use this one pending intent, which arrives in onStartCommand with the
        // share action.
        PendingIntent sharePendingIntent = PendingIntent.getService(this, 0, shareIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_share_icon, sharePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_share_icon_2, sharePendingIntent);
        return remoteViews;
    }

}
