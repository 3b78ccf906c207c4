/*
 * Describes one saber by numeric id, title string and nine-patch drawable, and renders its blade
 * as a bitmap whose length follows a battery level from 0 to 100. Equality and ordering both use
 * only the id, which keeps TreeSets of sabers sorted and deduplicated by id. getState reduces a
 * level to a state from 0 to 9, which picks both the quote and how many getDH steps are cut from
 * the blade.
 */
package jedi.force.batterylightsaber;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;

class Saber implements Comparable<Saber>{

    public static final String SKU_SABER_PREFIX = "saber_";
    public static final String SKU_PREMIUM = "sabers_pack_0";

    /**
     * Indexed by getState, so the ten entries cover every state from 0 to 9.
     */
    private  static final int[] QUOTES = new int[] {
            R.string.quote_10,
            R.string.quote_20,
            R.string.quote_30,
            R.string.quote_40,
            R.string.quote_50,
            R.string.quote_60,
            R.string.quote_70,
            R.string.quote_80,
            R.string.quote_90,
            R.string.quote_100
    };

    public int id;
    public int titleRes;
    public int patchRes;

    public Saber(int id, int titleRes, int patchRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.patchRes = patchRes;
    }

    @Override
    public int compareTo(Saber another) {
        // Orders by ascending id; TreeSet uses this both to sort sabers and to drop duplicates.
        return this.id - another.id;
    }
    @Override
    public boolean equals(Object other) {
        boolean result;
        if (other != this) {
            if (!(other instanceof Saber)) {
                result = false;
            } else {
                Saber sb = (Saber) other;
                // Only the id counts; title and drawable are ignored.
                result = (this.id == sb.getId());
            }
        } else {
            result = true;
        }
        return result;
    }

    public int getId () {
        return id;
    }

    public int getNameRes () {
        return titleRes;
    }

    public String getStringId () {
        return String.valueOf(id);
    }
    public String getSku () {
        // Example: id 3 gives "saber_3".
        return SKU_SABER_PREFIX + id;
    }

    /**
     * Full blade size is 52.5 by 350 dp. getDH is one step of 21 dp, and nine steps (189 dp) is
     * the most that can be cut off.
     */
    public int getMaxW(Resources r) {
        return dpToPixels(52.5f, r);
    }
    public int getMaxH(Resources r) {
        return dpToPixels(350f, r);
    }
    public int getDH(Resources r) {
        return dpToPixels(21f, r);
    }

    private int dpToPixels (float dp, Resources r) {
        // Rounds to whole pixels; at density 2, 52.5 dp becomes 105 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics() ));
    }
    // full-height bitmap with the blade drawn from the top offset down to the bottom
    public Bitmap getBitmapVertConstH (int level, Resources r) {
        int W = getMaxW(r);
        int H = getMaxH(r);
        int DH = getDH(r);

        Bitmap bitmap = BitmapFactory.decodeResource(r, patchRes);
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable np_drawable = new NinePatchDrawable (r, bitmap, chunk, new Rect(), null);

        // Example: level 57 gives state 5, so dh = 4 steps = 84 dp; level 100 gives state 9 and dh
        // = 0.
        int dh = (9 - getState(level)) * DH;

        // The output stays W by H. The nine-patch is stretched only over the part from dh down,
        // which leaves the top dh rows transparent.
        np_drawable.setBounds(0, dh, W, H);
        Bitmap output_bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output_bitmap);
        np_drawable.draw(canvas);

        return output_bitmap;
    }
    // bitmap whose height shrinks with the charge level
    public Bitmap getBitmapVertDynH (int level, Resources r) {
        int W = getMaxW(r);
        int H = getMaxH(r);
        int DH = getDH(r);

        Bitmap bitmap = BitmapFactory.decodeResource(r, patchRes);
        byte[] chunk = bitmap.getNinePatchChunk();

        NinePatchDrawable np_drawable = new NinePatchDrawable (r, bitmap, chunk, new Rect(), null);

        int dh = (9 - getState( level)) * DH;

        // Here the bitmap itself is shortened instead. Example: level 0 gives state 0, dh = 189 dp
        // and a 161 dp tall bitmap.
        int h = H - dh;
        np_drawable.setBounds(0, 0, W, h);
        Bitmap output_bitmap = Bitmap.createBitmap(W, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output_bitmap);
        np_drawable.draw(canvas);

        return output_bitmap;
    }

    public static int getQuote(int level) {
        return QUOTES[getState(level)];
    }
    public static int getState(int level) {
        // Takes the tens digit of level and clamps it to 0..9. Example: 57 gives 5, 100 gives 10
        // which is clamped to 9, and a negative level gives 0.
        return Math.max(0, Math.min( (int) Math.floor(level/10.0f), 9 ));
    }
}
