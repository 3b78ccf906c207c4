/*
 * Keeps one shared SabersManager holding three id-sorted sets of sabers: all nine, the ones
 * available to the user, and the stock (all minus available). Static methods act on that single
 * instance, and each change to the available set is followed by refreshStock so that stock stays
 * the difference. init loads available ids from preferences and save writes them back as id
 * strings. Lookups go by id, id string, sku or the stored current-saber id.
 */
package jedi.force.batterylightsaber;

import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SabersManager {

    public static final String PREF_BOUGHT_SABERS = "bought_sabers";

    private static final String TAG = "SabersManager";

    /**
     * Entry i holds the saber with id i, which saber(int) relies on. This array must stay declared
     * above instance: static fields are initialised in order, and the constructor already calls
     * saber().
     */
    static private Saber[] SABERS = new Saber[] {
            new Saber(0, R.string.saber_0_title, R.drawable.saber_0_vert_10_patch),
            new Saber(1, R.string.saber_1_title, R.drawable.saber_1_vert_10_patch),
            new Saber(2, R.string.saber_2_title, R.drawable.saber_2_vert_10_patch),
            new Saber(3, R.string.saber_3_title, R.drawable.saber_3_vert_10_patch),
            new Saber(4, R.string.saber_4_title, R.drawable.saber_4_vert_10_patch),
            new Saber(5, R.string.saber_5_title, R.drawable.saber_5_vert_10_patch),
            new Saber(6, R.string.saber_6_title, R.drawable.saber_6_vert_10_patch),
            new Saber(7, R.string.saber_7_title, R.drawable.saber_7_vert_10_patch),
            new Saber(8, R.string.saber_8_title, R.drawable.saber_8_vert_10_patch),
    };

    static final SabersManager instance = new SabersManager();

    /**
     * These are TreeSets ordered by Saber id, so all(), available() and stock() return arrays
     * sorted by id, and the shop's page order follows from that.
     */
    TreeSet<Saber> mAll = new TreeSet<Saber>();
    TreeSet<Saber> mAvailable = new TreeSet<Saber>();
    TreeSet<Saber> mStock = new TreeSet<Saber>();
    boolean mPack;

    public SabersManager() {
        mPack = false;

        mAll.add(saber(0));
        mAll.add(saber(1));
        mAll.add(saber(2));
        mAll.add(saber(3));
        mAll.add(saber(4));
        mAll.add(saber(5));
        mAll.add(saber(6));
        mAll.add(saber(7));
        mAll.add(saber(8));

        // Saber 0 starts available, so the initial stock is sabers 1 to 8.
        mAvailable.add(saber(0));

        refreshStock();
    }

    // stock = all sabers that are not yet available
    public void refreshStock () {
        TreeSet<Saber> stock = new TreeSet<Saber>();
        stock.addAll(mAll);
        stock.removeAll(mAvailable);
        // A new set is assigned rather than the old one being changed.
        mStock = stock;
    }

    private static Set<String> sabersToStrings (Set<Saber> values) {

        Set<String> ss = new TreeSet<String>();

        Iterator <Saber> iter = values.iterator();
        while (iter.hasNext()) {
            Saber val = iter.next();
            ss.add( val.getStringId() );
        }
        return ss;
    }

    private static Saber[] stringsToSabersArray(Set<String> values) {
        Saber[] result = new Saber[values.size()];
        int i = 0;
        for (String s : values) {
            result[i++] = saber(s);
        }
        return result;
    }
    private static TreeSet<Saber> stringsToSabers(Set<String> values) {
        // An empty set gets "0" added in place, so the caller's set is changed too.
        if (values.isEmpty()) {
            values.add("0");
        }
        TreeSet<Saber> result = new TreeSet<Saber>();
        for (String s : values) {
            result.add(saber(s));
        }
        return result;
    }

    public static void init(Preferences settings) {
        Set<String> saberIds = settings.getValue(PREF_BOUGHT_SABERS, new TreeSet<String>());
        // With nothing saved, saber 0 is made available, matching the constructor's default.
        if (saberIds.isEmpty()) {
            saberIds.add("0");
        }
        // The available set is replaced by a new one, and stock is rebuilt from it.
        instance.mAvailable = stringsToSabers(saberIds);
        instance.refreshStock();
        Log.e(TAG,"Available" + saberIds.toString());
    }
    public static void save(Preferences settings) {
        Log.e(TAG,"saving available: " + sabersToStrings(instance.mAvailable).toString());
        settings.setValue(PREF_BOUGHT_SABERS,sabersToStrings(instance.mAvailable));
    }

    public static Saber[] all() {
        return instance.mAll.toArray( new Saber[instance.mAll.size()] );
    }
    public static Saber[] available() {
        return instance.mAvailable.toArray( new Saber[instance.mAvailable.size()] );
    }
    /**
     * Returns a new array on each call; the set itself is not handed out.
     */
    public static Saber[] stock() {
        return instance.mStock.toArray( new Saber[instance.mStock.size()] );
    }

    public static void unlock(int saberId) {
        Log.e(TAG,"unlock " + saberId);
        // Adding an id that is already available changes nothing, since the set drops duplicates
        // by id.
        Saber sb = saber(saberId);
        instance.mAvailable.add(sb);
        instance.refreshStock();
    }


    public static Saber saber(int saberId) {
        // Ids outside 0..8 throw ArrayIndexOutOfBoundsException; the String overload also throws
        // NumberFormatException for non-numeric text.
        return SABERS[saberId];
    }

    public static Saber saber(String saberId) {
        return saber(Integer.parseInt(saberId));
    }

    public static Saber saberBySku(String sku) {
        // Searches all sabers in order for a matching sku. Returns null when none matches, which
        // includes the pack sku.
        Iterator<Saber> iterator = instance.mAll.iterator();

        Saber target = null;

        while (iterator.hasNext()) {
            Saber v = iterator.next();
            if (v.getSku().equals(sku)) {
                target = v;
                break;
            }
        }
        return target;
    }

    public static Saber currentSaber(Preferences settings) {
        // The stored id is used directly as an array index, so a value outside 0..8 throws.
        int saberId = settings.getValue("saber_id_key", 0);
        return saber(saberId);
    }

    public static int quote(int level) {
        return Saber.getQuote(level);
    }

    public static SabersManager getInstance() {
        return instance;
    }
}
