/*
 * Shows a horizontally scrollable row of tabs, one per page of a ViewPager whose adapter must be a
 * FeaturePagerAdapter, inside a single TabStrip child that draws the indicator, badges and
 * dividers. setViewPager rebuilds the tabs and installs a PageChangeForwarder. That forwarder
 * moves the strip's indicator, scrolls the row to keep the current tab in view, notifies the
 * hosting context and then the optional listener. Each tab carries its feature key as a tag, which
 * TabStrip reads on every draw to choose badge counts and tint colours.
 */
package co.belvirex.app.store.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.FeaturePagerAdapter;
import co.belvirex.app.id_voggBfQKf3.features.PositionListener;

import com.squareup.picasso.NetworkPolicy;

import org.json.JSONArray;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.network.ConnectivityChecker;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private JSONArray menuItems;

    /**
     * Receives every page selection. It is taken from the constructor's Context, so a Context that
     * does not implement PositionListener fails with ClassCastException at construction.
     */
    private PositionListener callbacks;
    private Context context;
    /**
     * Optional listener that PageChangeForwarder calls after its own handling; when null, nothing
     * is forwarded.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final TabStrip tabStrip;
    /**
     * When non-zero, populateTabStrip inflates this layout as the starting tab view. This class
     * never assigns it, so it stays 0 and tabs are built in code.
     */
    private int tabViewLayoutId;
    private final int scrollOffset;
    private ViewPager viewPager;




    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Margin kept to the left of the target tab when scrolling: 24dp in pixels, for example 48
        // px at density 2.0.
        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        this.callbacks = (PositionListener)context;
        tabStrip = new TabStrip(context);
        // The strip is the one child a HorizontalScrollView allows. With fill-viewport set above,
        // it stretches to at least this view's width.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * These setters delegate to TabStrip, where plain colours discard any custom colorizer set
     * earlier.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public TabStrip getTabStripView() {
        return this.tabStrip;
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    public void setMenuItems(JSONArray menu_items) {
        this.menuItems = menu_items;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Old tabs are removed first, so repeated calls don't duplicate them, and a null pager leaves
     * the strip empty. Installing the forwarder replaces any listener already on the pager, so
     * other code should register through setOnPageChangeListener instead.
     */
    public void setViewPager(ViewPager viewPager) {
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new PageChangeForwarder());
            populateTabStrip();
        }
    }

    /**
     * All-caps is applied only on API 14 and above; on older devices the text is left unchanged.
     */
    public void setAllCaps(TextView t){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            t.setAllCaps(true);
        }
    }

    /**
     * Builds one tab per adapter page in page order, so a tab's child index equals its page index,
     * which click handling and indicator drawing both rely on. Cart, favourites and key "31" tabs,
     * plus the profile tab when logged in and the adapter reports a visible feature, use the badge
     * layout from createCartTabView. All other tabs are plain ImageViews. AppConfig.menus is
     * emptied before building.
     */
    private void populateTabStrip() {
        final FeaturePagerAdapter adapter = (FeaturePagerAdapter) viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        AppConfig.menus.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon;
            View tabView = null;
            if (tabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip,
                        false);
            }

            String itemKey = adapter.getFeatureId(i);
            if (itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_cart))||itemKey.equals("31")||itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_fav))) {
                // A "31" tab whose layout id is the inbox layout gets ":::" plus that id appended
                // to its key. TabStrip splits on ":::" to show the unread inbox count instead of
                // the cart count.
                if (itemKey.equals("31")) {
                    String layoutId = adapter.getLayoutId(i);
                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals(context.getString(R.string.layout_id_notification_app_inbox))) {
                        itemKey = itemKey + ":::" + layoutId;
                    }
                }
                tabView = (View) createCartTabView(getContext());
                // The icon is the layout's inner cart_img image, so the remote image loads into it
                // rather than into the layout.
                icon = (ImageView) tabView.findViewById(R.id.cart_img);

            } else if (AppConfig.isLoggedIn && itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile))) {
                if (adapter.containsVisibleFeature(i)) {
                    tabView = (View) createCartTabView(getContext());
                    icon = (ImageView) tabView.findViewById(R.id.cart_img);
                } else {
                    if (tabView == null) {
                        tabView =  createIconTabView(getContext());
                    }
                    icon =  null;
                    // Only a tab that is itself an ImageView gets an icon; any other view leaves
                    // icon null.
                    if ((ImageView.class.isInstance(tabView))) {
                        icon =  (ImageView) tabView;
                    }
                }

            } else {
                if (tabView == null) {
                    tabView =  createIconTabView(getContext());
                }
                icon =  null;
                if ((ImageView.class.isInstance(tabView))) {
                    icon =  (ImageView) tabView;
                }
            }
            // Each tab gets an equal share of the full display width, not of this view's width.
            // With 1080 px and 4 pages, each tab is 270 px. The cast needs the LinearLayout params
            // set by the create methods.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            params.width = width / adapter.getCount();
            String menuType = adapter.getAppFeatureId(i);
            // The "more" tab whose app feature id is "-1" shows the bundled three-dot drawable
            // instead of a remote image.
            if (itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_more))&&(!TextUtils.isEmpty(menuType)&&menuType.equalsIgnoreCase("-1"))) {
                ((ImageView) icon).setImageResource(com.mikelau.croperino.R.drawable.menu_dot);
            } else {
                // Otherwise the adapter's item key is loaded as an image URL. When offline, the
                // request is limited to the cache through NetworkPolicy.OFFLINE, so an image that
                // was never cached is not shown.
                String logoUrl = adapter.getItemKey(i);
                if (!TextUtils.isEmpty(logoUrl)) {
                    if(ConnectivityChecker.getInstance(context).isOnline()) {
                        ImageLoader.with(context).load(logoUrl).into(((ImageView) icon));
                    }else
                        ImageLoader.with(context).load(logoUrl).networkPolicy(NetworkPolicy.OFFLINE).into(((ImageView) icon));

                }
            }

            // Add click listener to the tab View
            tabView.setOnClickListener(tabClickListener);
            // TabStrip.onDraw reads this String tag from every child to pick badges and colours,
            // so every tab needs one.
            tabView.setTag(itemKey);
            tabStrip.addView(tabView);
        }
    }

    /**
     * Inflates the badge tab layout without a parent, then gives it weight-1 LinearLayout params
     * so populateTabStrip can cast them and set the width. The transparent background lets the
     * strip's own drawing show through.
     */
    private View createCartTabView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.shopping_cart_tab_header,null);
        LinearLayout.LayoutParams mainlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mainlayoutParams.weight = 1.0f;
        layout.setLayoutParams(mainlayoutParams);
        layout.setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageView image = (ImageView) layout.findViewById(R.id.cart_img);
        image.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final int buttonImgMarginH = (int) context.getResources().getDimension(R.dimen.top_margin_10);
        layoutParams.setMargins(0,buttonImgMarginH,0,buttonImgMarginH);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return layout;
    }

    /**
     * Builds a square ImageView of top_bar_icon_size with weight 1 and vertical margins. The
     * margins are set on the params object already attached, so they still apply at the next
     * layout.
     */
    private ImageView  createIconTabView(Context context) {
        ImageView iconImageView = null;
        iconImageView = new ImageView(context);
        iconImageView.setVisibility(View.VISIBLE);
        int defaultSize = (int) context.getResources().getDimension(R.dimen.top_bar_icon_size);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(defaultSize, defaultSize);
        layoutParams.weight = 1.0f;
        iconImageView.setLayoutParams(layoutParams);
        final int buttonImgMarginH = (int) context.getResources().getDimension(R.dimen.top_margin_10);
        layoutParams.setMargins(0,buttonImgMarginH,0,buttonImgMarginH);
        iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return iconImageView;
    }

    /**
     * Scrolls to the pager's current page once attached, so a strip shown for a page other than
     * the first starts with that tab in view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab( viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab's left edge, shifted right by positionOffset pixels, sits scrollOffset
     * pixels from this view's left edge; out-of-range indexes are ignored. Example: tab 2 at left
     * 540, offset 0 and scrollOffset 48 give scrollTo(492). Only the first tab at rest scrolls to
     * its exact left edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        CharSequence title = viewPager.getAdapter().getPageTitle(tabIndex);
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Bridges pager events to the strip, the hosting context and the optional listener.
     * scrollState holds the latest drag state so onPageSelected can tell a settled pager from a
     * moving one.
     */
    private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setIndicatorPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Converts the page fraction into pixels of the current tab. A 270 px tab at offset
            // 0.5 adds 135 px, so the row scrolls smoothly between tabs.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The hosting context is told first, on every selection, whatever the scroll state.
            callbacks.onPositionSelected(position);
            // While dragging or settling, onPageScrolled already moves the indicator. Only when
            // idle is it snapped here to the new tab with zero offset.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }


    }

    /**
     * Finds the clicked view's index among the strip's children by identity and switches the pager
     * to that page. This relies on tabs being added in page order.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
