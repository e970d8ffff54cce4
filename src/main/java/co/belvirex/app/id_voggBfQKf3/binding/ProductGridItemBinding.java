/*
 * Connects the views of a product grid item to the fields of its superclass. mapBindings fills a
 * 20-slot array from the root view using a table of ids for slots 2 through 19. The private
 * constructor casts slots 1 through 19 into the superclass and keeps slot 0, the root, in a
 * private field. The layout has no variables, so the flag methods only mark whether a rebind is
 * pending, and executeBindings leaves the views unchanged.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import co.belvirex.app.store.R;

public class ProductGridItemBinding extends ProductGridItemBase {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * The table starts at slot 2. Slot 0 is the root, and slot 1 has no id entry, yet it is still
     * read below as a LinearLayout.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.variant_chooser_product_details_layout, 2);
        viewsWithIds.put(R.id.imgView_product_image, 3);
        viewsWithIds.put(R.id.product_grid_item_image_progressBar, 4);
        viewsWithIds.put(R.id.imageView_video_play, 5);
        viewsWithIds.put(R.id.layout_out_of_stock, 6);
        viewsWithIds.put(R.id.out_of_stock, 7);
        viewsWithIds.put(R.id.txtView_product_name, 8);
        viewsWithIds.put(R.id.txtView_product_view, 9);
        viewsWithIds.put(R.id.variant_chooser_variant_option_1, 10);
        viewsWithIds.put(R.id.linear_layout_price, 11);
        viewsWithIds.put(R.id.flow_layout_price, 12);
        viewsWithIds.put(R.id.txt_price_discounted, 13);
        viewsWithIds.put(R.id.txt_price_mrp, 14);
        viewsWithIds.put(R.id.txt_discount_percent, 15);
        viewsWithIds.put(R.id.action_product_details_option_1_line, 16);
        viewsWithIds.put(R.id.fragment_product_options_LinearLayout, 17);
        viewsWithIds.put(R.id.layout_add_to_cart, 18);
        viewsWithIds.put(R.id.btn_add_to_cart, 19);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;

    public ProductGridItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 20 slots: indexes 0 through 19, with the table covering 2 through 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, includes, viewsWithIds));
    }
    private ProductGridItemBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 0 observed fields. Slot 1 is passed as a LinearLayout twelfth; the other arguments
        // follow the superclass parameter order, starting with slot 16.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[16]
            , (android.widget.Button) bindings[19]
            , (privaza.android.baselib.customView.FlowLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (privaza.android.baselib.customView.DotProgressBar) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[10]
            );
        // Slot 0 is kept here as a RelativeLayout and is not passed to the superclass, so the
        // layout root must be of that type.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tag of the superclass field productContainerLayout as well as the root's,
        // then attaches this binding to the root view and marks it dirty.
        this.productContainerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0, the only flag in use, under the lock. requestRebind then schedules
                // executeBindings.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag value means a rebind is pending. The value is 0x1 after construction.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing to bind, this only resets the flags, and hasPendingBindings becomes false.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
