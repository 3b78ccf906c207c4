/*
 * Checks what the widget shows and does, through Host: the level text, the quote and the saber
 * image cut to the level, the second set of views for saber 4, the battery details saved on each
 * broadcast, the charge sound on plugging in, the share and tap actions, and the history rows. The
 * @Before method adds a widget before every test, so each battery call redraws it. Settings
 * written before a broadcast are in place when that broadcast is handled.
 */
package jedi.force.batterylightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManagerShadow.class)
public class WidgetTest {

    private Host host;
    private Preferences settings;

    @Before
    public void addWidget() {
        host = new Host();
        settings = new Preferences("BATTERY_SETTINGS", host.app);
        host.addWidget();
    }

    /**
     * The bitmap held by the widget's ImageView, compared pixel by pixel with sameAs.
     */
    private Bitmap shown(int imageId) {
        return ((BitmapDrawable) ((ImageView) host.widget().findViewById(imageId)).getDrawable()).getBitmap();
    }

    private int visibility(int id) {
        return host.widget().findViewById(id).getVisibility();
    }

    @Test
    public void showsLevelQuoteAndSaberCutToTheLevel() {
        host.battery(45, 0);

        // As the buckets in SabersManagerTest give, 45 lies in the bucket from 40, which is
        // quote_50.
        assertEquals("45%", host.widgetText(R.id.widget_text));
        assertEquals(host.app.getString(R.string.quote_50), host.widgetText(R.id.widget_tip));
        assertTrue(shown(R.id.widget_lightsaber_image).sameAs(
                SabersManager.saber(0).getBitmapVertConstH(45, host.app.getResources())));
        assertEquals(View.VISIBLE, visibility(R.id.widget_text));
        assertEquals(View.INVISIBLE, visibility(R.id.widget_text_2));
    }

    @Test
    public void saberFourUsesTheSecondSetOfViews() {
        // Stored before the broadcast, so the redraw uses saber 4.
        settings.setValue("saber_id_key", 4);
        host.battery(100, 0);

        assertEquals(View.INVISIBLE, visibility(R.id.widget_lightsaber_image));
        assertEquals(View.VISIBLE, visibility(R.id.widget_lightsaber_image_2));
        assertEquals("100%", host.widgetText(R.id.widget_text_2));
        assertTrue(shown(R.id.widget_lightsaber_image_2).sameAs(
                SabersManager.saber(4).getBitmapVertConstH(100, host.app.getResources())));
    }

    @Test
    public void followsEachBatteryChange() {
        host.battery(45, 0);
        // plugged 2 makes Host send status 2, charging.
        host.battery(80, 2);

        assertEquals("80%", host.widgetText(R.id.widget_text));
        // The last broadcast's extras are kept in BATTERY_INFO_WIDGET, one key per extra.
        Preferences info = new Preferences("BATTERY_INFO_WIDGET", host.app);
        assertEquals(80, info.getValue("level", 0));
        assertEquals(100, info.getValue("scale", 0));
        assertEquals(2, info.getValue("plugged", 0));
        assertEquals(2, info.getValue("status", 0));
        assertEquals(3900, info.getValue("voltage", 0));
        assertEquals(312, info.getValue("temperature", 0));
        assertEquals("Li-ion", info.getValue("technology", ""));
        // 2 is BATTERY_HEALTH_GOOD.
        assertEquals(2, info.getValue("health", 0));
    }

    private ShadowMediaPlayer chargeSound() {
        // Reads the service's private chargeSound by reflection; host.service is null until the
        // first start.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(host.service.get(), "chargeSound"));
    }

    @Test
    public void chargeSoundPlaysOnPlugInOnly() {
        host.battery(50, 0);
        // Unplugged, the sound stays silent.
        assertFalse(chargeSound().isReallyPlaying());

        // Going from unplugged to plugged starts charge_sound_3.
        host.battery(51, 1);
        assertEquals(R.raw.charge_sound_3, chargeSound().getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, chargeSound().getState());

        // One second passes the 600 ms clip that Host set up. The next broadcast is still plugged,
        // so the sound is not started again and stays completed.
        shadowOf(host.app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.battery(52, 1);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, chargeSound().getState());
    }

    @Test
    public void chargeSoundStaysOffWhenTurnedOff() {
        // true means the sound is off.
        settings.setValue("sound_checkbox", true);
        host.battery(50, 0);
        host.battery(51, 1);

        assertFalse(chargeSound().isReallyPlaying());
    }

    @Test
    public void shareIconOpensAChooserWithTheSharingText() {
        Stats.init(host.app);
        host.battery(45, 0);
        host.widget().findViewById(R.id.widget_share_icon).performClick();
        // Runs whatever the click started before the chooser is checked.
        host.runServices();

        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(host.app.getString(R.string.sharing_text), send.getStringExtra(Intent.EXTRA_TEXT));
        // The share event is the first Answers line in this test.
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.startsWith("WidgetSharePressed"));
    }

    @Test
    public void tapOpensTheApp() {
        host.battery(45, 0);
        // A click on the widget's root opens MainActivity.
        host.widget().findViewById(R.id.battery_widget).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelChangesAreKeptInTheHistory() {
        // Two broadcasts at 50 leave one row, so only level changes are stored; status 3 is
        // discharging and 2 is charging.
        host.battery(50, 0);
        host.battery(50, 0);
        host.battery(49, 1);

        List<String> rows = new ArrayList<String>();
        // A new DB helper opens the same history.db that the service writes.
        try (Cursor c = new DB(host.app).getReadableDatabase()
                .rawQuery("SELECT level, status FROM entries ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + "/" + c.getInt(1));
            }
        }
        assertEquals("[50/3, 49/2]", rows.toString());
        BatteryReceiver receiver = ReflectionHelpers.getField(host.service.get(), "batteryReceiver");
        // The receiver also holds the same two entries in memory.
        assertEquals(2, receiver.entries.size());
    }
}
