/*
 * Creates the checkout binding for one inflated layout. A static table maps 46 view ids to slots
 * 1–46, and mapBindings walks the root's view tree to fill a 47-slot array. The private
 * constructor then casts chosen slots into the fields CheckoutBinding declares, keeping slot 0 for
 * the root RelativeLayout. No data variables are bound, so the rebind cycle tracks a single dirty
 * flag: invalidateAll sets it and schedules a pass, hasPendingBindings reports it, and
 * executeBindings only clears it without touching any view.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public class CheckoutBindingImpl extends CheckoutBinding {

    /**
     * Null because no included layout gets its own binding from mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Built once when the class loads; numbering starts at 1 because slot 0 of the bindings array
     * holds the root.
     */
    private static final SparseIntArray sViewsWithIds;
    // view ids and their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        sViewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.layout_shipping_address, 6);
        sViewsWithIds.put(R.id.txt_shipping_address, 7);
        sViewsWithIds.put(R.id.txt_shipping_address_value, 8);
        sViewsWithIds.put(R.id.more_list_item_image, 9);
        sViewsWithIds.put(R.id.layoutShppingRates, 10);
        sViewsWithIds.put(R.id.txt_shipping_method, 11);
        sViewsWithIds.put(R.id.txtShippingValue, 12);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 13);
        sViewsWithIds.put(R.id.layoutPaymentMode, 14);
        sViewsWithIds.put(R.id.more_list_item_RelativeLayout, 15);
        sViewsWithIds.put(R.id.txt_payment_method, 16);
        sViewsWithIds.put(R.id.txt_payment_method_value, 17);
        sViewsWithIds.put(R.id.layoutBiilingaddress, 18);
        sViewsWithIds.put(R.id.txt_billing_address, 19);
        sViewsWithIds.put(R.id.txt_billing_address_value, 20);
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 21);
        sViewsWithIds.put(R.id.layout_coupon_code, 22);
        sViewsWithIds.put(R.id.top_divider, 23);
        sViewsWithIds.put(R.id.txtview_couponcode, 24);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 25);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 26);
        sViewsWithIds.put(R.id.img_coupon_select, 27);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 28);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 29);
        sViewsWithIds.put(R.id.offers_divider, 30);
        sViewsWithIds.put(R.id.layout_gift_card, 31);
        sViewsWithIds.put(R.id.txtview_giftcard, 32);
        sViewsWithIds.put(R.id.img_giftcard_select, 33);
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 34);
        sViewsWithIds.put(R.id.coppen_divider, 35);
        sViewsWithIds.put(R.id.layout_order_summary, 36);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 37);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 38);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 39);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 40);
        sViewsWithIds.put(R.id.line_1, 41);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 42);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 43);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 44);
        sViewsWithIds.put(R.id.checkout_confirm_button, 45);
        // progressBar_main holds the highest slot, 46, so the array requested from mapBindings
        // needs 47 entries; a new id must take slot 47 and raise that size.
        sViewsWithIds.put(R.id.progressBar_main, 46);
    }
    // views
    private final RelativeLayout rootLayout;

    public CheckoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 47 is the 46 mapped ids plus slot 0 for the root; an id not found in the tree leaves its
        // slot null, and the matching field stays null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds));
    }
    private CheckoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument picks one slot in the order of CheckoutBinding's constructor parameters,
        // and each of slots 1–46 is used exactly once. For example, bindings[13]
        // (address_shipping_selected_rate_progressBar) becomes shippingRateProgress and
        // bindings[45] (checkout_confirm_button) becomes placeOrderButton. A cast that doesn't
        // match the inflated view's class throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[13]
            , (android.widget.Button) bindings[45]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[35]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[30]
            , (privaza.android.baselib.customView.FlowLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[46]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[26]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.RelativeLayout) bindings[37]
            , (android.widget.RelativeLayout) bindings[38]
            , (android.widget.TextView) bindings[39]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[44]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[32]
            );
        // Slot 0 is the root RelativeLayout; its plain tag is cleared once mapBindings has used
        // it.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view so it can later be fetched from that view, for
        // example with DataBindingUtil.getBinding.
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones; this call narrows it to
        // 0x1L and schedules the first pass, which updates no views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags after construction happens under this object's lock,
        // so a rebind pass on the UI thread and an invalidation from another thread do not
        // interleave on the flag.
        synchronized(this) {
                // One bit is enough because there are no variables that need bits of their own.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock; the base schedules executeBindings for later rather than
        // running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the initial all-ones, means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound to any view, so a pass only clears the flag; hasPendingBindings
            // then returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
