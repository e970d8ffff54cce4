/*
 * Creates the single-page checkout binding for one inflated layout. A static table maps 77 view
 * ids to slots 1–77, and mapBindings walks the root's view tree into a 78-slot array. The private
 * constructor casts each of those slots and passes it positionally to BindingBase, keeping slot 0
 * for the root RelativeLayout. No data variables are bound, so rebinding tracks one dirty flag:
 * invalidateAll sets it and requests a pass, hasPendingBindings reports it, and executeBindings
 * clears it without changing any view. Only the public constructor runs the tree walk, so it is
 * the entry point.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

/**
 * Extends BindingBase rather than CheckoutBinding, so its view references are set by BindingBase's
 * constructor parameters and the CheckoutBinding field list does not apply.
 */
public class SinglePageCheckoutBindingImpl extends BindingBase  {

    /**
     * Null because no included layout gets a binding of its own from mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Uses the same id-to-slot scheme as CheckoutBindingImpl, but the slot for a shared id often
     * differs. For example, layout_order_summary is slot 37 here and 36 there, so indexes can't be
     * copied from one file to the other.
     */
    private static final SparseIntArray sViewsWithIds;
    // view ids and their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();

        // Slots 1–5 hold the same five ids, in the same order, as in CheckoutBindingImpl.
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        sViewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.btn_myprofile_login, 6);
        sViewsWithIds.put(R.id.textViewProfile_login, 7);
        sViewsWithIds.put(R.id.layout_shopping_cart_RelativeLayout, 8);
        sViewsWithIds.put(R.id.address_shipping_selected_address_relativeLayout, 9);
        sViewsWithIds.put(R.id.layout_address, 10);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_relative, 11);
        sViewsWithIds.put(R.id.place_imageView, 12);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_textview, 13);
        sViewsWithIds.put(R.id.address_shipping_selected_address_edit_imageView, 14);
        sViewsWithIds.put(R.id.address_shipping_selected_address_add_imageView, 15);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview_name, 16);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview, 17);
        sViewsWithIds.put(R.id.divder_payment, 18);
        sViewsWithIds.put(R.id.layout_payment_view, 19);
        sViewsWithIds.put(R.id.payment_title_relative, 20);
        sViewsWithIds.put(R.id.card_imageView, 21);
        sViewsWithIds.put(R.id.payment_title_textview, 22);
        sViewsWithIds.put(R.id.payment_card_edit_imageView, 23);
        sViewsWithIds.put(R.id.payment_add_imageView, 24);
        sViewsWithIds.put(R.id.payment_textview_name, 25);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_RelativeLayout, 26);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_TextView, 27);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_image, 28);
        sViewsWithIds.put(R.id.billing_address, 29);
        sViewsWithIds.put(R.id.address_billing_selected_address_title_relative, 30);
        sViewsWithIds.put(R.id.icon_address_selected, 31);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview_name, 32);
        sViewsWithIds.put(R.id.address_billing_selected_address_edit_imageView, 33);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview, 34);
        sViewsWithIds.put(R.id.free_order_rate_relativeLayout, 35);
        sViewsWithIds.put(R.id.free_order_rate_txtview, 36);
        sViewsWithIds.put(R.id.layout_order_summary, 37);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_relativeLayout, 38);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_relative, 39);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_textview, 40);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_edit_imageView, 41);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_textview, 42);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_value_textview, 43);
        // The constructor casts slot 44 to DotProgressBar, while CheckoutBindingImpl casts the
        // view with this id to ProgressBar, so each layout has to declare the class its own
        // binding expects.
        sViewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 44);
        sViewsWithIds.put(R.id.layout_shipping_rate, 45);
        // Cast to RecyclerView in the constructor, as is slot 66, summary_line_item_recyclerview.
        sViewsWithIds.put(R.id.shipping_rates_list_recylerView, 46);
        // Slot 47 is cast to LinearLayout and passed as the last constructor argument.
        sViewsWithIds.put(R.id.view_empty, 47);
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 48);
        sViewsWithIds.put(R.id.summary_discount_title_textview, 49);
        sViewsWithIds.put(R.id.layout_coupon_code, 50);
        sViewsWithIds.put(R.id.img_coupancode, 51);
        sViewsWithIds.put(R.id.txtview_couponcode, 52);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 53);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 54);
        sViewsWithIds.put(R.id.img_coupon_select, 55);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 56);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 57);
        sViewsWithIds.put(R.id.offers_divider, 58);
        sViewsWithIds.put(R.id.layout_gift_card, 59);
        sViewsWithIds.put(R.id.img_giftcard, 60);
        sViewsWithIds.put(R.id.txtview_giftcard, 61);
        sViewsWithIds.put(R.id.img_giftcard_select, 62);
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 63);
        sViewsWithIds.put(R.id.summary_line_item_relativeLayout, 64);
        sViewsWithIds.put(R.id.summary_line_item_title_textview, 65);
        sViewsWithIds.put(R.id.summary_line_item_recyclerview, 66);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 67);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 68);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 69);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 70);
        sViewsWithIds.put(R.id.line_1, 71);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 72);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 73);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 74);
        sViewsWithIds.put(R.id.checkout_confirm_button, 75);
        // Slot 76 is also cast to DotProgressBar and is passed right after the confirm button from
        // slot 75.
        sViewsWithIds.put(R.id.checkout_confirm_button_progrssBar, 76);
        // Highest slot, 77, which is why mapBindings is asked for 78 entries; a new id must take
        // slot 78 and raise that size by one.
        sViewsWithIds.put(R.id.progressBar_main, 77);
    }
    // views
    private final RelativeLayout rootLayout2;

    public SinglePageCheckoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 78 is the 77 mapped ids plus slot 0 for the root; an id missing from the tree leaves a
        // null slot, which reaches BindingBase as a null argument.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 78, sIncludes, sViewsWithIds));
    }
    private SinglePageCheckoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments must follow BindingBase's constructor parameter order, and each of slots 1–77
        // is used exactly once, from bindings[33]
        // (address_billing_selected_address_edit_imageView) to bindings[47] (view_empty).
        // Neighbouring arguments often share a type, so a swap still compiles but hands the wrong
        // view to the superclass. A cast that disagrees with the inflated view's class throws
        // ClassCastException before the superclass constructor runs.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[32]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[41]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[44]
            , (android.widget.RelativeLayout) bindings[38]
            , (android.widget.TextView) bindings[42]
            , (android.widget.RelativeLayout) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[43]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.Button) bindings[75]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[76]
            , (android.view.View) bindings[2]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[18]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[55]
            , (android.widget.ImageView) bindings[60]
            , (android.widget.ImageView) bindings[62]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[50]
            , (android.widget.RelativeLayout) bindings[59]
            , (android.widget.RelativeLayout) bindings[37]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[71]
            , (android.widget.TextView) bindings[58]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[23]
            , (privaza.android.baselib.customView.FlowLayout) bindings[63]
            , (android.widget.TextView) bindings[25]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[77]
            , (androidx.recyclerview.widget.RecyclerView) bindings[46]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[54]
            , (android.widget.RelativeLayout) bindings[53]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[48]
            , (android.widget.TextView) bindings[49]
            , (androidx.recyclerview.widget.RecyclerView) bindings[66]
            , (android.widget.RelativeLayout) bindings[64]
            , (android.widget.TextView) bindings[65]
            , (android.widget.LinearLayout) bindings[70]
            , (android.widget.RelativeLayout) bindings[67]
            , (android.widget.RelativeLayout) bindings[68]
            , (android.widget.TextView) bindings[69]
            , (android.widget.RelativeLayout) bindings[72]
            , (android.widget.TextView) bindings[73]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[61]
            , (android.widget.LinearLayout) bindings[47]
            );
        // Slot 0 is the root RelativeLayout; its plain tag is cleared once mapBindings has used
        // it.
        this.rootLayout2 = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout2.setTag(null);
        // Attaches this binding to the root view so code holding only the view can get it back,
        // for example through DataBindingUtil.getBinding.
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones; this call narrows it to
        // 0x1L and schedules the first pass, which updates no views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // All access to mDirtyFlags after construction goes through this object's lock, so a pass
        // on the UI thread and an invalidation from another thread cannot interleave on the flag.
        synchronized(this) {
                // A single bit is enough because there are no variables that need separate bits.
                mDirtyFlags = 0x1L;
        }
        // Left outside the lock; requestRebind only schedules executeBindings for later instead of
        // running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the initial all-ones state.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expression updates any view, so a pass only resets the flag to 0;
            // hasPendingBindings stays false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
