/*
 * Abstract holder for an order tracking screen: an included error screen binding, a recycler view
 * and a dot progress bar. A subclass passes them in, and they are stored in public final fields.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.ui.errorscreen.ErrorScreenBinding;

public abstract class TrackOrderBinding extends ViewDataBinding {
  @NonNull
  public final ErrorScreenBinding errorScreen;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Despite its name, this is a DotProgressBar; the subclass fills it from the
   * track_order_progressBar slot.
   */
  @NonNull
  public final DotProgressBar shimmerLayout;

  protected TrackOrderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ErrorScreenBinding errorScreen, RecyclerView recyclerView, DotProgressBar shimmerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.errorScreen = errorScreen;
    this.recyclerView = recyclerView;
    this.shimmerLayout = shimmerLayout;
  }
}
