/*
 * Resolves the checkout-complete layout's root and two id'd views, then hands them to the
 * superclass. mapBindings fills a three-slot array, and the private constructor casts the slots
 * into the inherited fields, tags the root and marks the binding dirty. mDirtyFlags is the only
 * state, read and reset under a lock by the three overridden methods.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

public class CheckoutCompleteBindingImpl extends CheckoutCompleteBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The transparent view takes slot 1 and the recycler view slot 2, the reverse of the
        // superclass parameter order.
        sViewsWithIds.put(R.id.checkout_complete_transparent_view, 1);
        sViewsWithIds.put(R.id.checkout_complete_recyclerview, 2);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public CheckoutCompleteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CheckoutCompleteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Because the superclass expects the recycler view first, slot 2 is passed before slot 1.
        // Swapping them would fail at the casts.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[2]
            , (View) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag on the root layout; setRootTag then records this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Any nonzero value marks the binding dirty; requestRebind then schedules
            // executeBindings.
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }
}
