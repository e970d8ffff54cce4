/*
 * Connects the views of a shopping-cart item to the fields of its superclass. A static table maps
 * 25 view ids to slots 1 through 25. mapBindings fills a 26-slot array from the root view, and the
 * private constructor casts every slot, including slot 0, into the superclass constructor, so this
 * class keeps no view fields of its own. The layout declares no variables, so the dirty-flag
 * methods only record whether a rebind is pending.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import co.belvirex.app.store.R;

public class ShoppingCartItemBinding extends ShoppingCartItemBase {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Values run 1 through 25 without gaps. Slot 0 is the root, so the array needs 25 + 1 = 26
     * slots.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.layout_user_image, 1);
        viewsWithIds.put(R.id.imgView_product_image, 2);
        viewsWithIds.put(R.id.txt_qty, 3);
        viewsWithIds.put(R.id.imgView_product_image_pb, 4);
        viewsWithIds.put(R.id.txtview_product_name, 5);
        viewsWithIds.put(R.id.linear_size_qty, 6);
        viewsWithIds.put(R.id.txtview_name, 7);
        viewsWithIds.put(R.id.txtview_no, 8);
        // The ids register the name, price, variant, quantity, shipping and availability views in
        // sequence. Each slot number here must match the index that the constructor casts below.
        viewsWithIds.put(R.id.txt_price_discounted_new, 9);
        viewsWithIds.put(R.id.shopping_cart_item_variant_option_1, 10);
        viewsWithIds.put(R.id.shopping_cart_item_variant_option_2, 11);
        viewsWithIds.put(R.id.shopping_cart_item_variant_option_3, 12);
        viewsWithIds.put(R.id.txt_item_qty_value, 13);
        viewsWithIds.put(R.id.linear_layout_price, 14);
        viewsWithIds.put(R.id.flow_layout_price, 15);
        viewsWithIds.put(R.id.txt_price_discounted, 16);
        viewsWithIds.put(R.id.txt_price_mrp, 17);
        viewsWithIds.put(R.id.txt_discount_percent, 18);
        viewsWithIds.put(R.id.tvSubscriptionString, 19);
        viewsWithIds.put(R.id.shipping_charges_shopping_cart_relative_layout, 20);
        viewsWithIds.put(R.id.shipping_charges_shopping_cart_name_textview, 21);
        viewsWithIds.put(R.id.shipping_charges_shopping_cart_value_textview, 22);
        viewsWithIds.put(R.id.item_availability_textview, 23);
        viewsWithIds.put(R.id.item_discount_lable_textview, 24);
        viewsWithIds.put(R.id.shopping_cart_border_view, 25);
    }

    public ShoppingCartItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 26 is the array length. Adding an id to the table means raising this count to match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, includes, viewsWithIds));
    }
    private ShoppingCartItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 0 observed fields. Unlike the other bindings in this package, slot 0 is passed to the
        // superclass, as the ninth argument, and is cast to RelativeLayout. Slot 15 goes first and
        // slot 5 goes last.
        super(bindingComponent, root, 0
            , (privaza.android.baselib.customView.FlowLayout) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[4]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[22]
            , (android.view.View) bindings[25]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // The superclass field cartItemLayout has its tag cleared after mapping. setRootTag then
        // attaches this binding to the root view, and invalidateAll queues the first rebind.
        this.cartItemLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets only bit 0, under the lock that guards every access to dirtyFlags in this class.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // Requests a rebind rather than binding immediately, so executeBindings runs later.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true for any nonzero flag value. The all-ones initial value and the 0x1 from
        // invalidateAll both count as pending.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // No expressions exist, so executing the bindings just clears the flags. Views keep
        // whatever state other code gave them.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
