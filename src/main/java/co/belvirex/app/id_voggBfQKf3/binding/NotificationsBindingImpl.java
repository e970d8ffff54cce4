/*
 * Concrete binding for the notifications layout that also owns an included error screen binding
 * and keeps it in step. mapBindings fills five slots, including the nested binding at slot 1. The
 * constructor registers that child, and invalidate, the pending check and execute each pass
 * through to it after handling this binding's own mask.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.ui.errorscreen.ErrorScreenBinding;

public class NotificationsBindingImpl extends NotificationsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // Declares that the root (slot 0) holds the include tagged error_screen. Its binding goes
        // into slot 1 and is inflated from the error_screen layout, so the view ids take slots 2
        // to 4.
        sIncludes.setIncludes(0, 
            new String[] {"error_screen"},
            new int[] {1},
            new int[] {co.belvirex.app.store.R.layout.error_screen});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerview_itemnotifications, 2);
        sViewsWithIds.put(R.id.category_progressBar, 3);
        sViewsWithIds.put(R.id.nomsgfound, 4);
    }
    private long mDirtyFlags = -1L;

    public NotificationsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private NotificationsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 here, not 0, and the included binding is passed from slot 1.
        super(bindingComponent, root, 1
            , (RelativeLayout) bindings[0]
            , (DotProgressBar) bindings[3]
            , (ErrorScreenBinding) bindings[1]
            , (ImageView) bindings[4]
            , (RecyclerView) bindings[2]
            );
        this.rootLayout.setTag(null);
        // Makes this binding the parent of errorScreen, so the child is rebound as part of this
        // one.
        setContainedBinding(errorScreen);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 4L;
        }
        // Also invalidates the child; otherwise the included layout would keep stale bindings
        // after a full invalidate.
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
        // Reports pending work if either this mask or the child has any.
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
