/*
 * Concrete binding for the order tracking layout with a ConstraintLayout root and an included
 * error screen binding. mapBindings fills four slots, with the nested binding at slot 1 and the
 * views at slots 2 and 3. The constructor registers the child. invalidateAll, hasPendingBindings
 * and executeBindings each handle this binding's mask first and then pass through to the child.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.ui.errorscreen.ErrorScreenBinding;

public class TrackOrderBindingImpl extends TrackOrderBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // Declares that the root (slot 0) holds the include tagged error_screen. Its binding goes
        // to slot 1 and is inflated from the error_screen layout.
        sIncludes.setIncludes(0, 
            new String[] {"error_screen"},
            new int[] {1},
            new int[] {co.belvirex.app.store.R.layout.error_screen});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerview_track_order, 2);
        sViewsWithIds.put(R.id.track_order_progressBar, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public TrackOrderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TrackOrderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 here, not 0, and the included binding from slot 1 is passed
        // first.
        super(bindingComponent, root, 1
            , (ErrorScreenBinding) bindings[1]
            , (RecyclerView) bindings[2]
            , (DotProgressBar) bindings[3]
            );
        // Registers this binding as the parent of errorScreen, which the super call has already
        // set, so the child is rebound with this one.
        setContainedBinding(errorScreen);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2L;
        }
        // Invalidates the child too, so a full invalidate also refreshes the included layout.
        errorScreen.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for this binding.
        if (errorScreen.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
        // Runs the child's pending bindings after clearing this mask.
        executeBindingsOn(errorScreen);
    }
}
