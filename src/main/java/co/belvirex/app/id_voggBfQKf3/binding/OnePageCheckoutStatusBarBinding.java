/*
 * Connects a one-page-checkout layout with a status bar to the fields of its superclass. A static
 * table maps 24 view ids to slots 1 through 24. mapBindings fills a 25-slot array from the root
 * view, and the private constructor passes slots 1 through 24 to the superclass in its own
 * parameter order, keeping slot 0 as a private root field. The layout declares no variables, so a
 * rebind only clears the dirty flag.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import co.belvirex.app.store.R;

public class OnePageCheckoutStatusBarBinding extends OnePageCheckoutBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Values run 1 through 24 in the order the ids are registered. Slot 0 is left for the root,
     * which gives an array length of 24 + 1 = 25.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.toolbar_onepage, 1);
        viewsWithIds.put(R.id.checkout_header_divider, 2);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_price_relativeLayout, 3);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_item_count_textview, 4);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_total_textview, 5);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_relativeLayout, 6);
        // Each of the three status steps registers its views as a group. Steps 1 and 2 each take
        // six slots (7–12 and 13–18). Step 3 runs from 19 to 23 and includes the image in slot 22
        // instead of a progress layout.
        viewsWithIds.put(R.id.one_page_checkout_statusbar_1_textView, 7);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_1_completed_relativeLayout, 8);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_1_completed_checkbox, 9);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_1_name_textView, 10);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_1_progress_relativeLayout, 11);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_1_progress, 12);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_2_textView, 13);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_2_completed_relativeLayout, 14);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_2_completed_checkbox, 15);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_2_name_textView, 16);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_2_progress_relativeLayout, 17);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_2_progress, 18);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_3_textView, 19);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_3_completed_relativeLayout, 20);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_3_completed_checkbox, 21);
        viewsWithIds.put(R.id.one_page_checkout__iv_payment_failed, 22);
        viewsWithIds.put(R.id.one_page_checkout_statusbar_3_name_textView, 23);
        viewsWithIds.put(R.id.one_page_checkout_container, 24);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;

    public OnePageCheckoutStatusBarBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root) {
        // 25 array slots: the root plus the 24 table entries. Any slot added to the table must
        // stay below this length.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, includes, viewsWithIds));
    }
    private OnePageCheckoutStatusBarBinding(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // 0 observed fields. Slots 2 and 1 are cast to plain View, so those two ids may belong to
        // any view class. Slot 2 goes first and slot 1 goes last.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.ImageView) bindings[22]
            , (cn.refactor.library.SmoothCheckBox) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (cn.refactor.library.SmoothCheckBox) bindings[15]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[13]
            , (cn.refactor.library.SmoothCheckBox) bindings[21]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[1]
            );
        // Slot 0 stays in this class as a RelativeLayout rather than going to the superclass. If
        // the layout root were another type, this cast would throw a ClassCastException.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag once mapping is done. setRootTag then attaches this binding to the
        // root view, and invalidateAll marks it dirty.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Only bit 0 is used. The lock keeps the 64-bit write atomic with respect to the other
        // synchronized readers and writers.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any flag bit is set: from construction until executeBindings first
        // runs, and again after each invalidateAll.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole of the work, because there are no expressions to apply
        // to the views.
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
