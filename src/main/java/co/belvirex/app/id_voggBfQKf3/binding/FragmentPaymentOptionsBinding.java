/*
 * Holds the payment options screen's list and its loader as final fields. A subclass locates both
 * views and passes them to the constructor, which forwards the binding component, root and field
 * count to ViewDataBinding.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base binding for the checkout's payment options list.
 */
public abstract class FragmentPaymentOptionsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View progressBar;

  protected FragmentPaymentOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
  }
}
