/*
 * Abstract holder for a layout's confirm button and recycler view. A subclass looks the views up
 * and passes them to the constructor, which stores them in final fields so callers reach them
 * directly.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AddressShippingBinding extends ViewDataBinding {
  @NonNull
  public final Button confirmButton;

  @NonNull
  public final RecyclerView recyclerView;

  protected AddressShippingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button confirmButton, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.recyclerView = recyclerView;
  }
}
