/*
 * Connects the views of a cart-summary layout to the fields of its superclass. A static table maps
 * 34 view ids to slots 1 through 34, and mapBindings fills a 35-slot array from the root view. The
 * private constructor casts slots 1 through 34 into the superclass constructor and keeps slot 0,
 * the root RelativeLayout, in a field of its own. No variables are bound, so the dirty-flag
 * methods only mark a pending rebind, and executeBindings clears the flag without touching any
 * view.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import co.belvirex.app.store.R;

public class CartSummaryBinding extends ContentBinding {

    /**
     * Null: the layout includes no other layouts, so no nested bindings are created during
     * mapping.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Id-to-slot table. The values run 1 through 34 without gaps, and slot 0 is reserved for the
     * root, which is why the array below has 35 slots.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.summary_discount_relativeLayout, 1);
        viewsWithIds.put(R.id.summary_discount_title_textview, 2);
        viewsWithIds.put(R.id.layout_coupon_code, 3);
        viewsWithIds.put(R.id.img_coupancode, 4);
        viewsWithIds.put(R.id.txtview_couponcode, 5);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 6);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 7);
        viewsWithIds.put(R.id.img_coupon_select, 8);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 9);
        viewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 10);
        viewsWithIds.put(R.id.offers_divider, 11);
        viewsWithIds.put(R.id.layout_gift_card, 12);
        viewsWithIds.put(R.id.img_giftcard, 13);
        viewsWithIds.put(R.id.txtview_giftcard, 14);
        viewsWithIds.put(R.id.img_giftcard_select, 15);
        viewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 16);
        // From here, the ids cover the line-item list, the selected address and the order-details
        // block through to the confirm button in slot 34. The slot numbers follow this order of
        // registration.
        viewsWithIds.put(R.id.summary_line_item_relativeLayout, 17);
        viewsWithIds.put(R.id.asummary_line_item_title_relative, 18);
        viewsWithIds.put(R.id.summary_line_item_title_textview, 19);
        viewsWithIds.put(R.id.summary_line_item_recyclerview, 20);
        viewsWithIds.put(R.id.summary_selected_address_relativeLayout, 21);
        viewsWithIds.put(R.id.summary_selected_address_title_relative, 22);
        viewsWithIds.put(R.id.summary_selected_address_title_textview, 23);
        viewsWithIds.put(R.id.summary_selected_address_textview_name, 24);
        viewsWithIds.put(R.id.summary_selected_address_textview, 25);
        viewsWithIds.put(R.id.summary_order_details_relativeLayout, 26);
        viewsWithIds.put(R.id.summary_order_details_title_relative, 27);
        viewsWithIds.put(R.id.summary_order_details_title_textview, 28);
        viewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 29);
        viewsWithIds.put(R.id.line_1, 30);
        viewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 31);
        viewsWithIds.put(R.id.summary_order_details_total_TextView, 32);
        viewsWithIds.put(R.id.summary_order_details_total_value_TextView, 33);
        viewsWithIds.put(R.id.summary_checkout_confirm_button, 34);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;

    public CartSummaryBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 35 equals 34 table entries plus the root slot. If an id is added, this count must grow
        // with it, or the new slot falls outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, includes, viewsWithIds));
    }
    private CartSummaryBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The first 0 is the observed-field count. After it, arguments follow the superclass
        // parameter order, not slot order: slot 18 goes first and slot 14 goes last. Every slot
        // from 1 to 34 is passed exactly once.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[11]
            , (privaza.android.baselib.customView.FlowLayout) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.Button) bindings[34]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            );
        // Slot 0 is the only slot not handed to the superclass. It is cast to RelativeLayout and
        // kept here, so the layout's root must be a RelativeLayout or this cast throws.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag after mapping. setRootTag then attaches this binding to the root
        // view, and invalidateAll queues the first rebind.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Bit 0 is the only flag used. The synchronized block keeps the long write atomic for
        // threads reading it in hasPendingBindings.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than running it now. Several invalidations before the
        // rebind therefore lead to a single execution.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero value counts as pending. The all-ones initial value and the 0x1 set by
        // invalidateAll both make this return true.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, executing the bindings only resets the flags. Until the
        // next invalidateAll, hasPendingBindings returns false.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
