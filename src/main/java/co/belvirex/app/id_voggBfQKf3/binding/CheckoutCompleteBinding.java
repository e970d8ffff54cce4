/*
 * Abstract holder for a layout's recycler view and a plain overlay view. A subclass supplies both,
 * and they are kept in public final fields for callers.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CheckoutCompleteBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View transparentView;

  protected CheckoutCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View transparentView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.transparentView = transparentView;
  }
}
