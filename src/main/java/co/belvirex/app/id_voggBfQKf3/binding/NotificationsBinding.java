/*
 * Abstract holder for a notifications screen: the root layout, a dot progress bar, an included
 * error screen binding, an empty-state image and a recycler view. A subclass supplies them, and
 * they are stored once in public final fields.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.ui.errorscreen.ErrorScreenBinding;

public abstract class NotificationsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final DotProgressBar progressBar;

  /**
   * A nested binding for an included layout rather than a plain view, so the subclass must
   * register it and forward rebinds to it.
   */
  @NonNull
  public final ErrorScreenBinding errorScreen;

  @NonNull
  public final ImageView noMessageFound;

  @NonNull
  public final RecyclerView recyclerView;

  protected NotificationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, DotProgressBar progressBar, ErrorScreenBinding errorScreen,
      ImageView noMessageFound, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.errorScreen = errorScreen;
    this.noMessageFound = noMessageFound;
    this.recyclerView = recyclerView;
  }
}
