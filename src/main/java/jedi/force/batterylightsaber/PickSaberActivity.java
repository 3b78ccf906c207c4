/*
 * Shows a swipeable shop where page 0 offers the sabers pack and each later page shows one saber
 * from SabersManager.stock(), in that array's order. Swiping updates the title and buy-button
 * text, plays a sound and logs the page's sku. Pressing buy returns the visible page's sku to the
 * starting activity as its result and closes. The page-to-item mapping (position minus one, with
 * -1 meaning the pack) appears in the listener, getCurrentSku and the adapter, so all three must
 * change together.
 */
package jedi.force.batterylightsaber;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

public class PickSaberActivity extends AppCompatActivity {

    private SabersAdapter mSabersAdapter;
    private ViewPager mViewPager;

    private static final String TAG = "PickSaber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_saber);
        setTitle(R.string.back_from_sabers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes
        // without a result.
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.pickSaberViewPager);
        mSabersAdapter = new SabersAdapter();
        mViewPager.setAdapter(mSabersAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String sku = "";

                // page 0 is the sabers pack, the rest are the sabers in stock
                int stockItem = position - 1;

                // Anything at or below -1 is the pack. A position past the end of stock leaves the
                // text as it was and logs the event with sku left empty. Example: with only saber
                // 0 available, stock holds sabers 1 to 8, so position 3 gives stockItem 2, saber 3
                // and sku "saber_3".
                if (stockItem <= -1) {
                    describePack();
                    sku = Saber.SKU_PREMIUM;
                } else if (stockItem < SabersManager.stock().length) {
                    Saber saber = SabersManager.stock()[stockItem];
                    describeSaber(saber);
                    sku = saber.getSku();
                }

                SoundUtils.playSound(PickSaberActivity.this);

                Stats.e("StockItemChanged", "sku", sku);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is not called for the page shown at start, so page 0 is described here by
        // hand.
        describePack();
    }
    protected  void describePack () {
        describeStockItem(R.string.pack_0_title, R.string.buy_pack_text);
    }
    protected  void describeSaber (Saber saber) {
        describeStockItem(saber.getNameRes(), R.string.buy_saber_text);
    }
    /**
     * Pack and saber pages share the same title view and buy button; only their string resources
     * differ.
     */
    protected void describeStockItem (int nameResId, int buttonTextRes) {
        TextView stockItemTitle = (TextView) findViewById(R.id.stockItemTitle);
        stockItemTitle.setText(nameResId);

        TextView buyButton = (TextView)findViewById(R.id.buyStockItemButton) ;
        buyButton.setText(buttonTextRes);
    }
    protected String getCurrentSku () {
        int item = mViewPager.getCurrentItem();
        int stockItem = item - 1;
        // The stock is read again at call time, so the index is taken against the current stock
        // list. Example: current item 0 gives -1 and the pack sku; item 1 gives stock[0].getSku().
        return (stockItem==-1)? Saber.SKU_PREMIUM : SabersManager.stock()[stockItem].getSku();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pick_saber, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        Log.e(TAG,"onOptionsItemSelected " + item.getItemId() );
        switch(item.getItemId()) {
            case android.R.id.home:
                Log.e(TAG,"finish");
                // Closing here sets no result, so the caller gets a cancelled result rather than
                // an sku.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void purchase(View v) {
        Log.e(TAG,"purchase clicked");

        String sku = getCurrentSku();

        Stats.e("PurchaseClicked", "sku", sku);

        Intent intent = new Intent();
        intent.putExtra( "sku", sku);
        // The sku goes back in the extra named "sku" with RESULT_OK; the activity that started
        // this one for a result decides what to do with it.
        setResult(RESULT_OK, intent);
        finish();
    }

    private class SabersAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One extra page for the pack, placed before the stock sabers.
            return SabersManager.stock().length + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so a view matches a
            // key only when they are the same object.
            return view == o;
        }

        // fits the full-size saber into the view, centres the current image and tilts it by 30 degrees
        private void updateMatrix (final ImageView imageView, final Saber sb) {
            if (imageView.getDrawable() == null) {
                Log.e(TAG,"updateMatrix: null drawable");
            } else {
                int vwidth = imageView.getWidth();
                int vheight = imageView.getHeight();
                int dwidth = sb.getMaxW(getResources());
                int dheight = sb.getMaxH(getResources());
                // The scale comes from the full-size saber dimensions, not from the bitmap, so
                // every saber page uses the same scale. Example: a 300x700 px view and a 105x700
                // px full size give min(2.857, 1.0) = 1.0.
                float scale = Math.min((float) vwidth / (float) dwidth,
                        (float) vheight / (float) dheight);
                int cdw = imageView.getDrawable().getIntrinsicWidth();
                int cdh = imageView.getDrawable().getIntrinsicHeight();
                // Centring uses the actual bitmap size, which may be shorter than the full size.
                // With the numbers above and a 105 px wide bitmap, tx = (300 - 105) / 2 = 97.5.
                float tx = (vwidth - cdw * scale) / 2.0f;
                float ty = (vheight - cdh * scale) / 2.0f;

                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(tx, ty);
                // preRotate applies the 30 degree turn first, about the bitmap's own centre. The
                // tilt therefore does not shift the centre that the scale and translation then
                // place in the middle of the view.
                matrix.preRotate(30.0f, cdw / 2.0f, cdh / 2.0f);
                imageView.setImageMatrix(matrix);
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int item) {
            final ImageView imageView = new ImageView(PickSaberActivity.this);
            int stockItem = item - 1;

            if (stockItem == -1) {
                imageView.setImageResource(R.drawable.sabers_pack);
            } else {
                // The MATRIX scale type makes the view use the matrix set in updateMatrix; the
                // pack image keeps the default scaling.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                final Saber sb = SabersManager.stock()[stockItem];
                // Level 100 maps to the top state, so the bitmap has the full blade height.
                Bitmap bmp = sb.getBitmapVertDynH(100, getResources());
                imageView.setImageBitmap( bmp );
                // the view size is only known once it is laid out
                imageView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener is removed on its first call, so the matrix is
                                // computed once per page. Returning false cancels this drawing
                                // pass, so the next pass already uses the new matrix.
                                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                updateMatrix(imageView, sb);
                                return false;
                            }
                        });
            }

            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageParams);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView that instantiateItem returned for this position.
            container.removeView((ImageView)object);
        }
    }
}
