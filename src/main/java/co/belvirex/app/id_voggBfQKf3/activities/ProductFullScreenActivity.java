/*
 * Shows a product's images full screen in a swipeable pager. It starts at the index and image list
 * passed in the launching intent and enlarges each image by a factor derived from an intent
 * percentage. onCreate looks up the views, wires a close button and left/right arrows, and
 * registers a page-change listener that points both arrows at the newly selected page and hides
 * whichever arrow would leave the list. Only after that does it read the intent extras and call
 * setupPager, which builds the adapter. Any exception raised during this setup is handed to
 * CrashReportTask rather than propagated.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.ImagePagerAdapter;

import java.util.ArrayList;

import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;

public class ProductFullScreenActivity extends Activity {

    /**
     * Index of the image to open first, read from the "position" extra with a default of 0.
     */
    private int position;
    private ArrayList<String> imageUrls;
    private ViewPager viewPager;
    /**
     * Percentage read from the "scalePer" extra; getScaleFactor turns it into the zoom factor
     * given to the adapter.
     */
    private int scalePercent;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_full_screen);

        try {

            imageUrls = new ArrayList<>();

            viewPager = (ViewPager) findViewById(R.id.product_fullscreen_pager);

            leftArrow = findViewById(R.id.product_fullscreen_pager_left_arrow);

            rightArrow = findViewById(R.id.product_fullscreen_pager_right_arrow);

            closeButton = (ImageView) findViewById(R.id.product_fullscreen_pager_close);
            closeButton.setColorFilter(Color.parseColor(getString(R.color.product_title_color)));
            closeButton.bringToFront();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            leftArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
            rightArrow.setColorFilter(Color.parseColor("#80FFFFFF"));

            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until a page change has rebound it, the right arrow jumps to index 1.
                    viewPager.setCurrentItem(1,true);
                }
            });

            // Arrow state is recomputed on every selection: both arrows are shown, their listeners
            // capture the selected page, and then the ends are hidden. For example, with three
            // images and page 2 selected, left goes to page 1 and the right arrow is hidden.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int page) {

                    leftArrow.bringToFront();
                    rightArrow.bringToFront();

                    leftArrow.setVisibility(View.VISIBLE);


                    leftArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem((page-1), true);
                        }
                    });

                    rightArrow.setVisibility(View.VISIBLE);


                    rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem((page+1), true);
                        }
                    });

                    if(page == 0){
                        leftArrow.setVisibility(View.GONE);
                    }

                    if(page == imageUrls.size()-1){
                        rightArrow.setVisibility(View.GONE);
                    }


                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            Intent intent = getIntent();
            position = intent.getIntExtra("position", 0);
            imageUrls = intent.getStringArrayListExtra("imageUrls");
            scalePercent = intent.getIntExtra("scalePer", 0);

            // With exactly one image there is no next page, so the right arrow is hidden here.
            if(imageUrls.size() - 1 == 0){
                rightArrow.setVisibility(View.GONE);
            }

            // show the image
            setupPager();

            /**
             * Code to set status bar color
             */

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

        }catch (Exception e){

            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());

        }

    }


    /**
     * This method will calculate the scale factor and return
     *
     * @param scalePercent  value for calculating scale factor
     * @return  scale factor
     */
    float getScaleFactor(int scalePercent){

        // Values below 10 leave images unscaled; from 10 up, each percent adds 0.02, so 10 gives
        // 1.2 and 25 gives 1.5.
        float scaleFactor = 1f;
        if(scalePercent >= 10){
            scaleFactor = 1 + (0.02f * scalePercent);
        }

        return scaleFactor;
    }


    /**
     * Method to load image adapter to viewpager so that each image shown in a seperate screen
     */
    private void setupPager() {

        // Without a non-empty list, no adapter is set and the pager stays empty.
        if (imageUrls != null && imageUrls.size() > 0) {

            // set scale percent to the adapter
            float scalefactor = getScaleFactor(scalePercent);

            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, imageUrls, scalefactor);
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to three pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(position);

        }
    }


}
