/*
 * Binds the error screen layout by mapping its view tree into seven slots and passing them, cast,
 * to the base constructor. Slot 0 is the root, and slots 1 to 6 come from the view ids listed in
 * sViewsWithIds. A dirty-flag field tracks whether a rebind is pending. executeBindings only
 * clears that flag, because no variables are bound to the views.
 */
package privaza.android.ui.errorscreen;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import privaza.android.ui.UiResources;

public class ErrorScreenBindingImpl extends ErrorScreenBinding {
    /**
     * The layout includes no other layouts, so mapBindings gets null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;

    static {
        // Each id gets its own slot from 1 to 6, and this decides which array index each view
        // lands in. For example, messageText is stored at index 5.
        sViewsWithIds.put(UiResources.UiViewIds.errorIcon, 1);
        sViewsWithIds.put(UiResources.UiViewIds.contentLayout, 2);
        sViewsWithIds.put(UiResources.UiViewIds.retryIcon, 3);
        sViewsWithIds.put(UiResources.UiViewIds.titleText, 4);
        sViewsWithIds.put(UiResources.UiViewIds.messageText, 5);
        sViewsWithIds.put(UiResources.UiViewIds.actionButton, 6);
    }

    public ErrorScreenBindingImpl(DataBindingComponent component, View view) {
        // A size of 7 covers the root in slot 0 plus the six id-mapped views.
        this(component , view , ViewDataBinding.mapBindings(component, view , 7 , sIncludes , sViewsWithIds));
        // Clears the root's "layout/error_screen_0" tag, which DataBinderMapperImpl checked before
        // creating this binding.
        this.footerLayout.setTag( null);
        setRootTag(view);
        invalidateAll();
    }

    private ErrorScreenBindingImpl(DataBindingComponent component, View view, Object [] objects) {
    super(component, view , 0 ,(TextView) objects[5],(ImageView) objects[1]
                  ,(RelativeLayout) objects[2],(ImageView) objects[3],(Button) objects[6],(TextView) objects[4]
                  ,(RelativeLayout) objects[0]);
    // -1 sets every bit, so the binding counts as dirty from construction until executeBindings
    // runs.
    this.mDirtyFlags = -1;
    }

    public void invalidateAll() {
        synchronized (this) {
            // requestRebind schedules executeBindings, which resets this flag to 0.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0 ;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
           // Clearing the flag makes hasPendingBindings return false; no view is updated here.
           this.mDirtyFlags=0;
        }
    }
}
