/*
 * Builds the payment options binding from an inflated tree. The id table puts the list in slot 1
 * and the loader in slot 2, mapBindings fills a three-slot array, and the private constructor
 * casts both views into FragmentPaymentOptionsBinding. dirtyFlags marks a pending rebind, and the
 * rebind pass only clears it because nothing is bound.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

/**
 * Binding for fragment_payment_options_checkout; it maps the list and its loader, found by ids of
 * the fields' names, into FragmentPaymentOptionsBinding.
 */
public class FragmentPaymentOptionsCheckoutBinding extends FragmentPaymentOptionsBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.recyclerView, 1);
        viewsWithIds.put(R.id.progressBar, 2);
    }

    public FragmentPaymentOptionsCheckoutBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots cover indices 0 to 2, and slot 0 is never read.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private FragmentPaymentOptionsCheckoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] is cast to View, so any view class under R.id.progressBar fits. bindings[1]
        // must be a RecyclerView, or the cast throws ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.view.View) bindings[2]
            );
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0x0L;
        }
    }

    private long dirtyFlags = 0xffffffffffffffffL;
}
