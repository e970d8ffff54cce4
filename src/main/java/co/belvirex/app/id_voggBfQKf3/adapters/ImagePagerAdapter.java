/*
 * Pages through a list of image URLs in a ViewPager, with each page holding a zoomable image. The
 * constructor reads the display size into static width and height fields, and every page's load
 * request uses them. When a page's image loads successfully, the view is zoomed to the level
 * passed to the constructor. instantiateItem adds each page view to the container and also returns
 * that view as the page's key object; destroyItem removes the same view.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import co.belvirex.app.store.R;

import com.otaliastudios.zoom.ZoomImageView;

import java.util.List;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * These are static, so they are shared by all instances; each constructor call overwrites them
     * with the current display size, and 1000 is used only before any instance exists.
     */
    protected static int screenWidth = 1000;
    protected static int screenHeight = 1000;
    /**
     * Given full-width, wrapped-height params centred within a RelativeLayout parent.
     */
    protected DotProgressBar progressBar;
    Float zoomLevel;
    List<String> images;

    public ImagePagerAdapter(Context context, List<String> images, Float zoomLevel) {
        this.context = context;
        this.images = images;
        this.zoomLevel = zoomLevel;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;


        progressBar = new DotProgressBar(context);


        final RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        final RelativeLayout.LayoutParams progressparams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        progressparams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        progressBar.setLayoutParams(progressparams2);

    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, so an identity check is enough; the cast
        // requires the page layout's root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View itemView = inflater.inflate(R.layout.item_product_fullimg, container, false);
        final ZoomImageView zoomImageView = itemView.findViewById(R.id.img);
        // Sets the maximum zoom level allowed.
        zoomImageView.setMaxZoom(3f);
        // Sets the minimum zoom level allowed.
        zoomImageView.setMinZoom(1f);


        String imgUrl = images.get(position);


        // The load is sized to the screen dimensions read in the constructor. Zooming happens in
        // the success callback, so it runs only once an image has been set on the view.
        ImageLoader.with(context).load(imgUrl).resize(screenWidth, screenHeight).onlyScaleDown().centerCrop().into(zoomImageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

                // The first zoom animates. The same level is applied again without animation 7 ms
                // later, which sets the final zoom directly.
                zoomImageView.zoomTo(zoomLevel, true);

                zoomImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                        zoomImageView.zoomTo(zoomLevel, false);
            }
        },7);
            }

            @Override
            public void onError() {

            }
        });

        // The page must be added to the container before it is returned, or the pager would have
        // nothing to show.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((LinearLayout) object);
    }
}
