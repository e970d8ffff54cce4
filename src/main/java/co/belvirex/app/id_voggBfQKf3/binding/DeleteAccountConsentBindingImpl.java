/*
 * Concrete binding for the consent layout. It pulls the root and five id'd views out of the
 * inflated tree and keeps a dirty mask for pending rebinds. Construction runs mapBindings, casts
 * each array slot into the superclass fields, tags the root with this binding and then
 * invalidates. The other methods only read or reset mDirtyFlags.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public class DeleteAccountConsentBindingImpl extends DeleteAccountConsentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleCnt, 1);
        sViewsWithIds.put(R.id.myaddresses_title_textView, 2);
        sViewsWithIds.put(R.id.divider, 3);
        sViewsWithIds.put(R.id.layout_add_to_cart, 4);
        sViewsWithIds.put(R.id.btn_confirm_delete, 5);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1L;

    public DeleteAccountConsentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array size of 6 covers the root in slot 0 plus the five ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DeleteAccountConsentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. The button from slot 5
        // comes first and the title layout from slot 1 last.
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (View) bindings[3]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[2]
            , (RelativeLayout) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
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
