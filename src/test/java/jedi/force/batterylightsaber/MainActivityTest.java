/*
 * Drives the main screen and the shop through Host: the saber list and its check mark, the sound
 * box, the shop's pages and result, and purchases against the Store stub. setUp gives each test a
 * fresh Host and a Preferences on the same BATTERY_SETTINGS file the activity uses, so the test
 * and the app see each other's writes. unpaid resets Store's static flag after every test, so a
 * paid answer cannot leak into the next one.
 */
package jedi.force.batterylightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import billing.Store;

/**
 * The shadow lets a widget refresh from the activity reach the widget that Host adds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManagerShadow.class)
public class MainActivityTest {

    private Host host;
    private Preferences settings;

    @Before
    public void setUp() {
        host = new Host();
        settings = new Preferences("BATTERY_SETTINGS", host.app);
    }

    @After
    public void unpaid() {
        Store.setPaid(false);
    }

    /**
     * One string per row, with the checked row prefixed by *, for example [*Blue Saber, Red
     * Saber].
     */
    private List<String> listed(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.sabersList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((list.isItemChecked(i) ? "*" : "") + list.getItemAtPosition(i));
        }
        return names;
    }

    /** Opens the shop from the main screen, as the button does. */
    private ActivityController<PickSaberActivity> openShop(MainActivity main) {
        main.findViewById(R.id.openShopButton).performClick();
        // The click only records the intent; building the shop from that same intent here makes it
        // run as it would on a device.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PickSaberActivity.class, intent).setup();
    }

    /** Shows the shop's page, taps buy and hands the closed shop's result back to the main screen. */
    private void buy(MainActivity main, int page) {
        ActivityController<PickSaberActivity> controller = openShop(main);
        PickSaberActivity shop = controller.get();
        ((ViewPager) shop.findViewById(R.id.pickSaberViewPager)).setCurrentItem(page);
        shop.findViewById(R.id.buyStockItemButton).performClick();
        // The shop is torn down before its result goes back to the main screen.
        controller.pause().stop().destroy();
        // receiveResult matches the earlier request by its intent and calls onActivityResult with
        // RC_PICK_SABER, the shop's result code and its SKU intent.
        shadowOf(main).receiveResult(new Intent(main, PickSaberActivity.class),
                shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
    }

    @Test
    public void listsOwnedSabersAndStoresTheChoices() {
        // With empty settings only saber 0, Blue Saber, is owned, and it is the current saber.
        assertEquals(Arrays.asList("*Blue Saber"), listed(host.launch()));

        // Owned ids are stored as strings; 0 and 2 are Blue and Red.
        settings.setValue(SabersManager.PREF_BOUGHT_SABERS, new HashSet<String>(Arrays.asList("0", "2")));
        // Adds a widget so that the service start from the later tap has a widget to redraw.
        host.addWidget();
        // A new launch runs SabersManager.init again, which picks up the set written above.
        MainActivity main = host.launch();
        assertEquals(Arrays.asList("*Blue Saber", "Red Saber"), listed(main));

        ListView list = (ListView) main.findViewById(R.id.sabersList);
        // Row 1 is Red Saber, id 2; the tap stores 2 and queues a service start, which runServices
        // then runs.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.runServices();
        assertEquals(2, settings.getValue("saber_id_key", 0));
        ImageView image = (ImageView) host.widget().findViewById(R.id.widget_lightsaber_image);
        // The comparison image uses level 0, and this test sends no battery broadcast.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(
                SabersManager.saber(2).getBitmapVertConstH(0, host.app.getResources())));

        // performClick toggles the box, and its listener stores true, which means the charge sound
        // is off.
        main.findViewById(R.id.soundCheckbox).performClick();
        assertTrue(settings.getValue("sound_checkbox", false));
    }

    @Test
    public void shopShowsThePackThenTheStockAndReturnsTheShownSku() {
        List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
        // Collects every MediaPlayer created from here on, so the page-change sound can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        MainActivity main = host.launch();
        PickSaberActivity shop = openShop(main).get();
        TextView title = (TextView) shop.findViewById(R.id.stockItemTitle);
        TextView buy = (TextView) shop.findViewById(R.id.buyStockItemButton);
        assertEquals("All Sabers Pack", title.getText().toString());
        assertEquals("Buy the pack", buy.getText().toString());

        ((ViewPager) shop.findViewById(R.id.pickSaberViewPager)).setCurrentItem(2);
        // Page 0 is the pack and page k shows stock()[k-1]: with stock 1 to 8, page 2 is saber 2
        // and page 3 is saber 3.
        assertEquals("Red Saber", title.getText().toString());
        assertEquals("Buy this saber", buy.getText().toString());
        // sounds.get(0) is the first player created since the listener was set.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        // Stats reaches the log through the Answers stub, which adds Debug=0 and lists attributes
        // in key order.
        assertEquals("StockItemChanged {Debug=0, sku=saber_2}",
                ShadowLog.getLogsForTag("Answers").get(0).msg);

        buy.performClick();
        // Buy only sets RESULT_OK and the shown page's SKU; MainActivity makes the purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("saber_2", shadowOf(shop).getResultIntent().getStringExtra("sku"));

        PickSaberActivity closed = openShop(main).get();
        // Up in the action bar closes the shop.
        shadowOf(closed).clickMenuItem(android.R.id.home);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void unpaidPurchaseUnlocksNothing() {
        MainActivity main = host.launch();
        // Page 3 is saber 3, Purple Saber.
        buy(main, 3);

        // The stub answers unpaid, so onActivityResult returns before unlocking anything and the
        // list is unchanged.
        assertEquals(Arrays.asList("*Blue Saber"), listed(main));
        // All 8 sabers other than Blue stay in stock.
        assertEquals(8, SabersManager.stock().length);
    }

    @Test
    public void paidPurchaseUnlocksTheSaberOrThePack() {
        // unpaid sets this back after the test.
        Store.setPaid(true);
        MainActivity main = host.launch();
        buy(main, 3);

        assertEquals(Arrays.asList("*Blue Saber", "Purple Saber"), listed(main));
        // The saved set holds the default 0 as well as the new 3.
        assertEquals(new HashSet<String>(Arrays.asList("0", "3")),
                settings.getValue(SabersManager.PREF_BOUGHT_SABERS, new HashSet<String>()));
        // Running init again from the saved settings shows the unlock was stored, not only held in
        // memory.
        SabersManager.init(settings);
        assertEquals(Arrays.asList(SabersManager.saber(0), SabersManager.saber(3)),
                Arrays.asList(SabersManager.available()));
        // Stock drops from 8 to 7.
        assertEquals(7, SabersManager.stock().length);

        // Page 0's SKU is the pack; it matches no saber, so every saber is unlocked.
        buy(main, 0);
        // Nine rows, every saber.
        assertEquals(9, listed(main).size());
        // Nothing is left to buy.
        assertEquals(0, SabersManager.stock().length);
    }
}
