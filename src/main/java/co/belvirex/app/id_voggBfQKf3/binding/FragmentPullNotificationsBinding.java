/*
 * Concrete binding for the pull notifications layout. The public constructor has mapBindings fill
 * an eight-slot array, with slot 0 for the root and slots 1 to 7 from the id table. The private
 * constructor casts each slot and passes it in PullNotificationsBinding's parameter order. Because
 * the layout has no variables, invalidateAll and executeBindings only set and clear one dirty bit.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

import privaza.android.baselib.customView.DotProgressBar;

public class FragmentPullNotificationsBinding extends PullNotificationsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Slot 1 is the list and slot 7 the continue-shopping button. Their casts must agree with
    // these numbers, or construction fails with a ClassCastException.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.pull_notifications_recylerview, 1);
    sViewsWithIds.put(R.id.pull_notifications_main_progressBar, 2);
    sViewsWithIds.put(R.id.pull_notifications_error_screen_main_layout, 3);
    sViewsWithIds.put(R.id.pull_notifications_error_screen_imageView, 4);
    sViewsWithIds.put(R.id.pull_notifications_error_screen_main_textView, 5);
    sViewsWithIds.put(R.id.pull_notifications_error_screen_sub_textView, 6);
    sViewsWithIds.put(R.id.pull_notifications_error_screen_continue_shopping, 7);
  }

  public FragmentPullNotificationsBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentPullNotificationsBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The order follows the base parameters: the root first, then the button from slot 7, and the
    // list from slot 1 last. The root ConstraintLayout in slot 0 goes up as rootLayout.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.Button) bindings[7]
        , (android.widget.ImageView) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (DotProgressBar) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    // rootLayout is the base class's public field, already set by super above. This class declares
    // no root field of its own.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind schedules executeBindings, which here only resets the flag.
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
