/*
 * Concrete binding for the payment options dialog layout. The static table gives four id-bearing
 * views their slots 1 to 4, with the root in slot 0. The public constructor has mapBindings fill a
 * five-slot array from the inflated root, and the private one hands the slots to
 * PaymentOptionsBinding. The layout has no variables, so rebinding only clears the dirty flag.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.belvirex.app.store.R;

public class FragmentPaymentOptionsDialogBinding extends PaymentOptionsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Each value is the slot that mapBindings fills with the view carrying that id. Slot 0 is kept
    // for the root.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.payment_options_relativeLayout, 1);
    sViewsWithIds.put(R.id.payment_options_title_relative, 2);
    sViewsWithIds.put(R.id.payment_options_title_textview, 3);
    sViewsWithIds.put(R.id.payment_options_item_recyclerview, 4);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout rootLayout;

  public FragmentPaymentOptionsDialogBinding(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private FragmentPaymentOptionsDialogBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed in the base constructor's order, not slot order, so slot 4, the
    // RecyclerView, comes first.
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.RelativeLayout) bindings[1]
        , (android.widget.RelativeLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    // Clears the tag left on the root view, and setRootTag then attaches this binding to root.
    this.rootLayout.setTag(null);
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
