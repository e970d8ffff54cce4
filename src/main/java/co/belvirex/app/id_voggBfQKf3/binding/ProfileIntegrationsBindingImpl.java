/*
 * Concrete binding for the profile integrations layout, whose root is a ScrollView kept in a
 * private field. mapBindings collects the root and four id'd views into five slots, and the
 * private constructor casts them into the inherited fields, tags the root and marks the binding
 * dirty. The three overridden methods share only mDirtyFlags, under a lock.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public class ProfileIntegrationsBindingImpl extends ProfileIntegrationsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Divider in slot 1, top section in slot 2, account layout in slot 3 and bottom section in
        // slot 4.
        sViewsWithIds.put(R.id.checkout_header_divider, 1);
        sViewsWithIds.put(R.id.profile_top_integrations, 2);
        sViewsWithIds.put(R.id.account_layout, 3);
        sViewsWithIds.put(R.id.profile_bottom_integrations, 4);
    }
    // views
    @NonNull
    private final ScrollView scrollView;
    private long mDirtyFlags = -1L;

    public ProfileIntegrationsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ProfileIntegrationsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass wants the account layout first, so slot 3 leads and slot 2 comes last.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (View) bindings[1]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[2]
            );
        // The root is held here rather than in the superclass. Its tag is cleared before
        // setRootTag records this binding on root.
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
