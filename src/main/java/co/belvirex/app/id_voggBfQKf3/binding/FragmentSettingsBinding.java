/*
 * Concrete binding for a notification settings row inside a ConstraintLayout root. mapBindings
 * fills six slots, with the root in slot 0 and the id table giving slots 1 to 5. The private
 * constructor passes them in ProfileNotificationBinding's order and keeps the root privately. With
 * no layout variables, a rebind only clears the dirty flag.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public class FragmentSettingsBinding extends ProfileNotificationBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // The view under profile_35_notification_relativeLayout is cast to ConstraintLayout below, so
    // its type comes from the cast rather than its name.
    sViewsWithIds.put(R.id.profile_35_notification_relativeLayout, 1);
    sViewsWithIds.put(R.id.profile_35_notification_imageView, 2);
    sViewsWithIds.put(R.id.profile_35_notification_title_textview, 3);
    sViewsWithIds.put(R.id.checkbox_notification, 4);
    sViewsWithIds.put(R.id.switch_notification, 5);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public FragmentSettingsBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private FragmentSettingsBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The order follows the base parameters: the checkbox from slot 4 first and the switch from
    // slot 5 last.
    super(bindingComponent, root, 0
        , (android.widget.CheckBox) bindings[4]
        , (android.widget.ImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.TextView) bindings[3]
        , (android.widget.Switch) bindings[5]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets bit 0 and asks for a rebind, so hasPendingBindings stays true until executeBindings
    // runs.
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
