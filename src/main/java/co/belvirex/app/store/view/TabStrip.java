/*
 * Draws the tab row's decorations and keeps each tab's icon tint and count badge in step with app
 * state. SlidingTabLayout adds the tabs, tags each with its feature key and calls
 * setIndicatorPosition as the pager moves. Each call invalidates, and onDraw then reads every
 * tab's tag, refreshes the cart, wishlist, inbox or cart-count badges, tints icons by selection,
 * and draws the indicator, bottom border and dividers. Colours come from a TabColorizer, either a
 * custom one or the built-in SimpleTabColorizer, and from PlobalFunctions keyed by the tab's
 * feature key.
 */
package co.belvirex.app.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.R;

import java.util.ArrayList;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

public class TabStrip extends LinearLayout {

    /**
     * Alpha byte applied to the theme foreground colour. It is positive, so it reaches Color.argb
     * unchanged.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;


    /**
     * Set once in the constructor when the client menu type is "9"; the underline indicator is
     * drawn only in that case.
     */
    private boolean shouldDrawIndicator = false;
    private Context context;
    private PlobalFunctions colorHelper;
    private AppSession dataStore;


    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(SlidingTabLayout.TabColorizer)}.
     */
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final int dividerColor;
    private final Paint dividerPaint;
    /**
     * Fraction of the strip height taken by each vertical divider; onDraw clamps it to the range 0
     * to 1.
     */
    private final float dividerHeightRatio;
    private final int dividerWidth;

    private final int indicatorHeight;
    private final Paint indicatorPaint;
    private final Paint bottomBorderPaint;

    /**
     * Current page index and the fraction toward the next page, from setIndicatorPosition. onDraw
     * interpolates the indicator between these two tabs.
     */
    private int selectedPosition;
    private float selectionOffset;

    /**
     * Fallback colours, used whenever customTabColorizer is null.
     */
    private final SimpleTabColorizer defaultColorizer;

    TabStrip(Context context) {
        this(context, null);
    }

    TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless this is cleared, so without it no indicator, border
        // or dividers would appear.
        setWillNotDraw(false);
        this.context=context;

        colorHelper =PlobalFunctions.getInstance(context.getApplicationContext());
        dataStore= AppSession.getInstance(context);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme's foreground colour so the default divider colour follows the theme.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        dividerColor=withAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(0xFF33b5e5);
        // The default divider colour is the theme foreground at alpha 0x20.
        defaultColorizer.setDividerColors2(withAlpha(themeForegroundColor,
                (byte) 0x20));

        dividerWidth = (int) (2 * density);

        bottomBorderPaint=new Paint();
        bottomBorderPaint.setColor(getResources().getColor(R.color.tab_background_color));


        // Sizes given in dp are converted to pixels and truncated; at density 3.0 the indicator is
        // 12 px high.
        indicatorHeight = (int) (density * 4);

        indicatorPaint = new Paint();
        // Read once here, so a later change of menu type does not affect a strip that already
        // exists.
        if("9".equals(AppConfig.clientInfo.getMenu_type())){
            shouldDrawIndicator = true;
        }

        dividerHeightRatio = 0.5f;

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));



    }


    /**
     * A custom colorizer overrides the defaults until setSelectedIndicatorColors or
     * setDividerColors clears it.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }



    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultColorizer.setDividerColors2(colors);
        invalidate();
    }

    /**
     * Called on every pager scroll step. The invalidate makes onDraw recompute badges and tints as
     * well as the indicator, so that work runs often.
     */
    void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }




    /**
     * Draws in this order: per-tab badge updates, icon tints and the indicator, then the bottom
     * border, then the dividers. Because of that order, the border is painted over the lowest part
     * of the indicator where they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int tabCount = getChildCount();
        // Example: ratio 0.5 and a height of 100 px give 50 px dividers, centred from y 25 to y
        // 75.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f)
                * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer
                : defaultColorizer;
        // Thick colored underline below the current selection
        if (tabCount > 0) {
            // selectedPosition must be a valid child index whenever tabs exist.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation happens only mid-swipe and never beyond the last tab. Example: offset
            // 0.25, current left 0 and next left 200 give left = 0.25*200 + 0.75*0 = 50.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            for (int i = 0; i < tabCount; i++) {
                View tabView = getChildAt(i);
                // Tags look like "key" or "key:::layoutId". Splitting restores the bare key for
                // colour lookups and keeps the layout id for the inbox check.
                String itemKey = (String) tabView.getTag();
                String layoutId = "";
                if(itemKey.contains(":::")){
                    String[] split = itemKey.split(":::");
                    itemKey = split[0];
                    layoutId = split[1];
                }

                // For the cart tab, tabView is swapped for its inner cart_img so the tint step
                // below colours the icon. The badge counts cart items whose product has no type
                // (from getShoppingCartData) and is removed at zero.
                if (itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_cart))) {
                    RelativeLayout cartLayout = (RelativeLayout) tabView;
                    tabView = cartLayout.findViewById(R.id.cart_img);
                    TextView cartCount = (TextView) cartLayout.findViewById(R.id.txt_cart_count);
                    ArrayList<ShoppingCartItem> shoppingCartItems = getShoppingCartData();
                    if (shoppingCartItems != null) {
                        if(shoppingCartItems.size()<10) {
                            cartCount.setText(String.valueOf(shoppingCartItems.size()));
                        }else
                            cartCount.setText(String.valueOf(shoppingCartItems.size()));
                        if(shoppingCartItems.size()==0){
                            cartCount.setVisibility(GONE);
                        }else
                            cartCount.setVisibility(VISIBLE);
                        // A fresh circle drawable is tinted with this key's badge colour using
                        // SRC_ATOP, which keeps the circle's shape and replaces its colour.
                        Drawable bck= context.getResources().getDrawable(R.drawable.circle_background);
                        bck.setColorFilter(colorHelper.getBadgeBgColor2(itemKey), PorterDuff.Mode.SRC_ATOP);
                        cartCount.setTextColor(colorHelper.getBadgeTextColor(itemKey));
                        cartCount.setBackground(bck);
                    } else{
                        cartCount.setVisibility(INVISIBLE);
                    }


                }
                else if (itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_fav))) {

                    try {
                        RelativeLayout cartLayout = (RelativeLayout) tabView;
                        tabView = cartLayout.findViewById(R.id.cart_img);
                        TextView cartCount = (TextView) cartLayout.findViewById(R.id.txt_cart_count);
                        ArrayList<WishListItem> shoppingCartItems = getFavData();
                        if (shoppingCartItems != null) {
                            if(shoppingCartItems.size()<10) {
                                cartCount.setText(String.valueOf(shoppingCartItems.size()));
                            }else
                                cartCount.setText(String.valueOf(shoppingCartItems.size()));
                            if(shoppingCartItems.size()==0){
                                cartCount.setVisibility(GONE);
                            }else
                                cartCount.setVisibility(VISIBLE);
                            Drawable bck= context.getResources().getDrawable(R.drawable.circle_background);
                            bck.setColorFilter(colorHelper.getBadgeBgColor2(itemKey), PorterDuff.Mode.SRC_ATOP);
                            cartCount.setTextColor(colorHelper.getBadgeTextColor(itemKey));
                            cartCount.setBackground(bck);
                        } else{
                            cartCount.setVisibility(INVISIBLE);
                        }
                    }catch (Exception e){

                    }


                }
                else if (itemKey.equalsIgnoreCase("31")) {
                    RelativeLayout cartLayout = (RelativeLayout) tabView;
                    tabView = cartLayout.findViewById(R.id.cart_img);
                    TextView cartCount = (TextView) cartLayout.findViewById(R.id.txt_cart_count);
                    if(!TextUtils.isEmpty(layoutId) && layoutId.equals(getResources().getString(R.string.layout_id_notification_app_inbox))){
                        int unseenMessageCount = AppSession.getCleverTap(context).getInboxMessageUnreadCount();
                        if(unseenMessageCount < 1){
                            cartCount.setVisibility(GONE);
                        }
                        else {
                            cartCount.setText(String.valueOf(unseenMessageCount));
                            cartCount.setVisibility(VISIBLE);
                        }
                    }

                else if(AppConfig.cartCount==0){
                    cartCount.setVisibility(GONE);
                }
                else{
                    cartCount.setText(String.valueOf(AppConfig.cartCount));
                    cartCount.setVisibility(VISIBLE);
                } Drawable bck= context.getResources().getDrawable(R.drawable.circle_background);
                bck.setColorFilter(colorHelper.getBadgeBgColor2(itemKey), PorterDuff.Mode.SRC_ATOP);
                cartCount.setTextColor(colorHelper.getBadgeTextColor(itemKey));
                cartCount.setBackground(bck);


                }

                else if (AppConfig.isLoggedIn && itemKey.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile))) {
                    if (!(ImageView.class.isInstance(tabView)))  {
                        RelativeLayout cartLayout = (RelativeLayout) tabView;
                        tabView = cartLayout.findViewById(R.id.cart_img);
                        TextView cartCount = (TextView) cartLayout.findViewById(R.id.txt_cart_count);
                        if(AppConfig.cartCount==0){
                            cartCount.setVisibility(GONE);
                        }
                        else{
                            cartCount.setText(String.valueOf(AppConfig.cartCount));
                            cartCount.setVisibility(VISIBLE);
                        }
                        Drawable bck= context.getResources().getDrawable(R.drawable.circle_background);
                        bck.setColorFilter(colorHelper.getBadgeBgColor2(itemKey), PorterDuff.Mode.SRC_ATOP);
                        cartCount.setTextColor(colorHelper.getBadgeTextColor(itemKey));
                        cartCount.setBackground(bck);
                    }


                }





                // Runs after any swap to cart_img, so badge tabs are tinted on their icon. Tinting
                // follows selectedPosition alone, so it switches at once rather than fading during
                // a swipe. Tabs with an empty key keep their existing filter.
                if(ImageView.class.isInstance(tabView)) {
                    ImageView icon=(ImageView)tabView;
                        if (selectedPosition == i) {
                            if (!TextUtils.isEmpty(itemKey)) {
                                icon.setColorFilter(colorHelper.getActiveColor2(itemKey));
                            }
                        } else {

                            if (!TextUtils.isEmpty(itemKey)) {
                                icon.setColorFilter(colorHelper.getInactiveColor2(itemKey));
                            }
                        }

                }



                // The underline spans the interpolated left and right computed above, so it slides
                // between tabs. Its colour is the active colour for the selected tab's key.
                if (shouldDrawIndicator && (selectedPosition == i)) {

                    indicatorPaint.setColor(colorHelper.getActiveColor2(itemKey));
                    // Indicator along the bottom edge of the selected tab
                    canvas.drawRect(left, height-indicatorHeight, right, height, indicatorPaint);
                }

            }
        }

        // Plain border below tab bar
        canvas.drawRect(0, height - getResources().getDimension(R.dimen.top_margin_1), getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // One divider at the right edge of every tab except the last, each coloured by index
        // through the colorizer.
        for (int i = 0; i < tabCount - 1; i++) {
            View child = getChildAt(i);

            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);

        }
    }

    /**
     * Returns a new list holding only the cart entries whose product has no product type, so typed
     * products are left out of the badge count.
     */
    public ArrayList<ShoppingCartItem> getShoppingCartData(){
        ArrayList<ShoppingCartItem> shoppingCartItems = dataStore.getShoppingCart();
        ArrayList<ShoppingCartItem> shoppingCartItems1 = new ArrayList<ShoppingCartItem>();
        for(int i=0; i< shoppingCartItems.size(); i++){
            if(shoppingCartItems.get(i).getProduct().getProduct_type()==null)
                shoppingCartItems1.add(shoppingCartItems.get(i));
        }


        return shoppingCartItems1;
    }
    /**
     * Returns the stored wishlist as it is; the badge code treats a null result as no badge.
     */
    public ArrayList<WishListItem> getFavData(){
        ArrayList<WishListItem> shoppingCartItems = dataStore.getWishList();


        return shoppingCartItems;
    }



    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Example: with a red channel of 255 in color1 and 0 in color2, a ratio of 0.25 gives
        // 63.75, truncated to 63. The result is always fully opaque because Color.rgb drops alpha.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through its colour arrays by position modulo length, so with 3 indicator colours,
     * position 4 uses index 1. Each array needs at least one colour, since an empty one makes the
     * modulo divide by zero and throw ArithmeticException. The setters keep the passed array
     * itself.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors2(int... colors) {
            dividerColors = colors;
        }
    }
}
