/*
 * Supplies the pages of a looping banner carousel in one of two modes, chosen by the layout
 * model's type: plain image banners, or "banner_dynamic_shelf" pages that each hold rows of images
 * built from nested layout models. getCount reports Integer.MAX_VALUE once data exists, and each
 * position is folded back to a real item with position % getLimit(). bindPager attaches the
 * adapter to an AutoViewPager and starts near the middle of that range; refresh copies data from
 * the layout model, notifies the pager and restarts the timer. Images load through Picasso with
 * one retry, shelf gifs load through Glide, and taps go to OnBannerClickListener.
 */
package com.brimevia.autoscrollviewpager.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.brimevia.autoscrollviewpager.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public abstract class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Image-mode items, filled only by refresh, which appends to them.
     */
    private List<BannerModel> banners;
    private OnBannerClickListener clickListener;

    private Context context;
    public AutoViewPager pager;
    private LayoutModel layoutModel;
    /**
     * Shelf-mode pages, replaced by the layout model's list on each refresh.
     */
    private ArrayList<LayoutModel> dynamicLayouts;
    private Picasso imageLoader;
    /**
     * Half the screen width; bindShelf takes a quarter of it as the base row height, so a 1080 px
     * screen gives 540 and then 135.
     */
    private int itemWidth;

    /**
     * Starts with an empty banner list; data arrives only through refresh.
     */
    public BannerPagerAdapter(final Context context, final LayoutModel layout, final OnBannerClickListener clickListener) {
        banners = new ArrayList<BannerModel>();
        this.context = context;
        this.clickListener = clickListener;
        this.layoutModel = layout;
        imageLoader = ImageLoader.getInstance(context);
        itemWidth = PlobalFunctions.getInstance(this.context).getScreenWidth() / 2;
    }

    /**
     * 绑定pager
     *
     * @param pager
     * @param pa
     */
    public void bindPager(AutoViewPager pager, BannerPagerAdapter pa) {
        this.pager = pager;
        pager.setAdapter(this);
        this.pager.addOnPageChangeListener(this);
        // With no banners yet, as right after construction, the pager is not centred or started
        // here; refresh starts the timer once data arrives.
        if (banners == null || banners.size() == 0) {
            return;
        }
        // Starts near the middle of the huge range on a multiple of the limit, so the pager can
        // scroll far in either direction: 1073741823 % 5 is 3, giving position 1073741820, which
        // folds to banner 0.
        int i = (Integer.MAX_VALUE / 2) % getLimit();
        this.pager.setCurrentItem(Integer.MAX_VALUE / 2 - i);
        if (!this.pager.isRunning()) {
            this.pager.startAutoScroll();
            this.pager.onScrollStateChanged(getLimit());
        }
    }

    public void refresh() {
        // The same type check in getCount and instantiateItem chooses between shelf pages and
        // image banners.
        if(!TextUtils.isEmpty(layoutModel.getType()) && layoutModel.getType().equals("banner_dynamic_shelf")){
            dynamicLayouts = layoutModel.getLayoutModels();
        }else {
            ArrayList<BannerModel> data = layoutModel.getList();
            if (banners == null) {
                banners = new ArrayList<BannerModel>();
            }
            // Appends, so each refresh adds the layout model's list again to the banners already
            // held.
            banners.addAll(data);
        }
        this.notifyDataSetChanged();
        // startAutoScroll cancels any running timer first, so this restarts the interval from now.
        pager.startAutoScroll();
        pager.onScrollStateChanged(getLimit());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {if(!TextUtils.isEmpty(layoutModel.getType()) && layoutModel.getType().equals("banner_dynamic_shelf")){
        // Zero pages until this mode's list has data.
        if (dynamicLayouts == null || dynamicLayouts.size() == 0) {
            return 0;
        }
        // return Integer.MAX_VALUE so that we can get infinite scroll of our list.
        return Integer.MAX_VALUE;
    }else {
        if (banners == null || banners.size() == 0) {
            return 0;
        }

        // return Integer.MAX_VALUE so that we can get infinite scroll of our list.
        return Integer.MAX_VALUE;
    }


    }

    /**
     * The number of real items that positions wrap over, read from the layout model rather than
     * from the list size; the modulo lookups below assume it is positive and no larger than the
     * list they index.
     */
    public int getLimit() {
        if (banners == null) {
            return 0;
        }
        return layoutModel.getLimit();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key.
        return arg0 == arg1;
    }

    public abstract void bindImage(ImageView view, int position, BannerModel bannerModel);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        if(!TextUtils.isEmpty(layoutModel.getType()) && layoutModel.getType().equals("banner_dynamic_shelf")){
            View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.banner_shelf_page, container, false);
            try {
                LinearLayout llcontainer = view.findViewById(ResourceIds.Id.shelf_container);
                // This is the top-level call, with isSingle true; any exception is swallowed,
                // leaving an empty shelf page.
                bindShelf(llcontainer, dynamicLayouts.get(position % getLimit()), true, position % getLimit());
            } catch (Exception e) {
            }
            container.addView(view);
            return view;

        }else {
            View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.banner_item, container, false);
            final ImageView imageView = (ImageView) view.findViewById(ResourceIds.Id.banner_image);
            // The subclass sees the raw adapter position, not the folded index, before the Picasso
            // load below targets the same ImageView.
            bindImage(imageView, position, banners.get(position % getLimit()));
            final DotProgressBar progress = (DotProgressBar) view.findViewById(ResourceIds.Id.banner_progress);

            final BannerModel banner = banners.get(position % getLimit());
            // A null URL skips all loading and leaves the progress view as inflated; an empty one
            // shows the default drawable.
            if (null != banner.getBanner_url()) {
                if (!TextUtils.isEmpty(banner.getBanner_url())) {
                    final int width = (context.getResources().getDisplayMetrics().widthPixels);

                    // Sized to the screen width by the banner_height dimension and centre-cropped.
                    imageLoader.load(banner.getBanner_url())
                            .resize(width,(int)context.getResources().getDimension(ResourceIds.Dimen.banner_height))
                            .centerCrop()
                            .into((ImageView) imageView,
                            new Callback() {

                                @Override
                                public void onSuccess() {

                                    progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // retry the load with a resize transformation
                                    imageLoader.load(banner.getBanner_url())
                                            .transform(new ResizeTransformation(context, width,(int)context.getResources().getDimension(ResourceIds.Dimen.banner_height)))
                                            .into((ImageView) imageView, new Callback() {

                                                @Override
                                                public void onSuccess() {

                                                    progress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    // Both attempts failed, so the default drawable
                                                    // replaces the image.
                                                    progress.setVisibility(View.GONE);
                                                    imageView.setImageResource(ResourceIds.Drawable.default_banner);
                                                }
                                            });

                                }
                            });
                } else {
                    imageView.setImageResource(ResourceIds.Drawable.default_banner);
                    progress.setVisibility(View.GONE);
                }

            }
            container.addView(view);
            // The tag holds the folded banner index that the click handler reads back.
            view.setTag(Integer.valueOf(position % getLimit()));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Any tap stops auto-scrolling until startAutoScroll runs again, as it does in
                    // refresh.
                    pager.stopAutoScroll();
                    if (clickListener != null) {
                        int index = 0;
                        try {
                            // Falls back to index 0 if the tag cannot be parsed.
                            index = Integer.parseInt(arg0.getTag().toString());
                        } catch (Exception e) {
                        }

                        clickListener.onBannerClick(index, banners.get(index));
                    }
                }
            });

            return view;
        }

    }
    /**
     * To bind shelf view for each shelf
     *
     * @param llcol
     * @param layout
     */
    private void bindShelf(LinearLayout llcol, LayoutModel layout, boolean isSingle, int position) {
        // Recursive: a layout with child layout models binds each child with isSingle false, so
        // every leaf becomes one horizontal row added to llcol, while a top-level leaf adds its
        // items straight into llcol.
        llcol.setVisibility(View.VISIBLE);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        final int width = (context.getResources().getDisplayMetrics().widthPixels);
        final int single_item_width = itemWidth / 4;
        final Picasso mImageLoader = ImageLoader.getInstance(context);

        if (null != layout.getLayoutModels() && layout.getLayoutModels().size() > 0) {


            for (int i = 0; i < layout.getLayoutModels().size(); i++) {
                LayoutModel shelfModel = layout.getLayoutModels().get(i);

                bindShelf(llcol, shelfModel, false, position);

            }

        } else {
            int height = single_item_width;
            // A multiplier above zero scales the row height; for example, 135 px with a multiplier
            // of 2 becomes 270.
            if (layout.getShelf_multiplier() > 0) {
                height = single_item_width * layout.getShelf_multiplier();
            }

            LinearLayout rll = new LinearLayout(context);
            LinearLayout.LayoutParams lcp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            rll.setLayoutParams(lcp);
            rll.setOrientation(LinearLayout.HORIZONTAL);

            final ArrayList<BannerModel> sData = layout.getList();
            if (null != sData && sData.size() > 0) {
                // Each item has weight 1 against a sum equal to the item count, so each shown item
                // gets an equal share; items skipped below for an empty URL still count toward the
                // sum.
                rll.setWeightSum(sData.size());
                for (int j = 0; j < sData.size(); j++) {

                    final BannerModel bannerModel = sData.get(j);

                    final String image_url = bannerModel.getBanner_url();


                    if (!TextUtils.isEmpty(image_url)) {
                        // Inflated without a parent, so the weighted layout params are set
                        // explicitly next.
                        v = vi.inflate(ResourceIds.Layout.shelf_item, null);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        v.setLayoutParams(params);

                        ImageView iv = (ImageView) v.findViewById(ResourceIds.Id.shelf_image);


                        v.setTag(j);
                        iv.getLayoutParams().height = height;

                        // Gifs go through Glide with a 30-second timeout, the default drawable on
                        // error, and a target size of width by row height.
                        if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                            com.bumptech.glide.Glide.with(context).load(image_url).timeout(30 * 1000).error(ResourceIds.Drawable.default_banner).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).override(width, height).into(iv);

                        } else {
                            final ImageView finalIv = iv;
                            final int finalHeight = height;
                            // A width of 0 lets Picasso keep the aspect ratio while scaling to the
                            // row height.
                            mImageLoader.load(image_url).resize(0, finalHeight).into(iv, new Callback() {

                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    // retry the load with a resize transformation
                                    mImageLoader.load(image_url)
                                            .transform(new ResizeTransformation((context) , width, finalHeight))
                                            .into(finalIv, new Callback() {

                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {

                                                    // Both loads failed, so the default drawable is
                                                    // shown.
                                                    finalIv.setImageResource(ResourceIds.Drawable.default_banner);
                                                }
                                            });
                                }
                            });
                        }

                        /**
                         * Click listener for image view
                         */
                        final BannerModel clickedBanner = bannerModel;
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Integer.parseInt(v.getTag()
                                            .toString());
                                } catch (Exception e) {
                                }
                                if (clickListener != null) {
                                    // Reports the folded page position, not the item index j,
                                    // together with the tapped item's model.
                                    clickListener.onBannerClick(position, clickedBanner);
                                }
                            }
                        });

                        // Top-level items go directly into llcol; nested items fill this call's
                        // row.
                        if (isSingle) {
                            llcol.addView(v);
                        } else {
                            rll.addView(v);
                        }

                    }
                }

                // The row joins llcol only after all of its items are added.
                if (!isSingle)
                    llcol.addView(rll);
            } else {
                // Each call sets llcol visible at its start, so an empty leaf hides the container
                // only until a later sibling's call shows it again.
                llcol.setVisibility(View.GONE);
            }
        }
    }

    /**
     * position is the banner index in image mode but the folded page position in shelf mode.
     */
    public interface OnBannerClickListener {
        public void onBannerClick(int position, BannerModel bannerModel);
    }

}
