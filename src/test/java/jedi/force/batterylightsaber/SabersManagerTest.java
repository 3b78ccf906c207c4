/*
 * Checks SabersManager's static state when it starts from empty BATTERY_SETTINGS: which sabers are
 * owned or in stock, lookups by id and SKU, the current saber and the quote for each battery
 * level. initFromEmptySettings runs init before each test, and the tests rely on it replacing
 * whatever earlier unlocks left behind.
 */
package jedi.force.batterylightsaber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SabersManagerTest {

    private Preferences settings;

    @Before
    public void initFromEmptySettings() {
        settings = new Preferences("BATTERY_SETTINGS", RuntimeEnvironment.getApplication());
        SabersManager.init(settings);
    }

    private static List<Integer> ids(Saber[] sabers) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Saber sb : sabers) {
            ids.add(sb.getId());
        }
        return ids;
    }

    @Test
    public void stockIsEverySaberNotAvailableInIdOrder() {
        assertEquals("[0]", ids(SabersManager.available()).toString());
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", ids(SabersManager.stock()).toString());

        SabersManager.unlock(5);
        // Unlocking 5 twice must list it only once.
        SabersManager.unlock(5);
        SabersManager.unlock(2);
        // Both lists are sorted by id, not by the order of unlocking.
        assertEquals("[0, 2, 5]", ids(SabersManager.available()).toString());
        assertEquals("[1, 3, 4, 6, 7, 8]", ids(SabersManager.stock()).toString());
    }

    @Test
    public void looksSabersUpByIdStringIdAndSku() {
        // The String form reads the id from its text.
        assertEquals(7, SabersManager.saber("7").getId());
        assertEquals(SabersManager.saber(3), SabersManager.saberBySku("saber_3"));
        // The pack SKU maps to no single saber, and MainActivity treats null as the pack.
        assertNull(SabersManager.saberBySku(Saber.SKU_PREMIUM));
        // Ids run from 0 to 8, so saber_9 is unknown.
        assertNull(SabersManager.saberBySku("saber_9"));

        // With no saber_id_key stored, saber 0 is current.
        assertEquals(0, SabersManager.currentSaber(settings).getId());
        settings.setValue("saber_id_key", 6);
        assertEquals(6, SabersManager.currentSaber(settings).getId());
    }

    @Test
    public void quotesFollowTheTenLevelBuckets() {
        // Buckets of ten: 9 gives quote_10, 10 gives quote_20, 90 gives quote_100, and -5 falls
        // into the lowest bucket.
        assertEquals(R.string.quote_10, SabersManager.quote(-5));
        assertEquals(R.string.quote_10, SabersManager.quote(9));
        assertEquals(R.string.quote_20, SabersManager.quote(10));
        assertEquals(R.string.quote_100, SabersManager.quote(90));
    }
}
