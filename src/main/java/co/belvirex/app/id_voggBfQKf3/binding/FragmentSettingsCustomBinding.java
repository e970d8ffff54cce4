/*
 * Concrete binding for a custom settings layout whose root is a ScrollView. mapBindings fills six
 * slots, and the private constructor casts slots 1 to 5 into SettingsBinding's parameter order.
 * The root stays in a private field, and rebinding only clears the single dirty flag because the
 * layout binds no variables.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public class FragmentSettingsCustomBinding extends SettingsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // checkout_header_divider is typed as a plain View in the cast below.
    sViewsWithIds.put(R.id.checkout_header_divider, 1);
    sViewsWithIds.put(R.id.setting_top_integrations, 2);
    sViewsWithIds.put(R.id.setting_layout, 3);
    sViewsWithIds.put(R.id.setting_bottom_integrations, 4);
    sViewsWithIds.put(R.id.setting_recyclerview, 5);
  }
  // views
  @NonNull
  private final android.widget.ScrollView rootScrollView;

  public FragmentSettingsCustomBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private FragmentSettingsCustomBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The order follows the base parameters: the divider from slot 1 first, then the bottom
    // integrations from slot 4, the layout from slot 3, the list from slot 5 and the top
    // integrations from slot 2.
    super(bindingComponent, root, 0
        , (android.view.View) bindings[1]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[3]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.LinearLayout) bindings[2]
        );
    this.rootScrollView = (android.widget.ScrollView) bindings[0];
    // Clears the root's layout tag before setRootTag attaches this binding.
    this.rootScrollView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
