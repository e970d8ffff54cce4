/*
 * Abstract binding for a settings screen. It holds a header divider, a layout between top and
 * bottom integration containers, and a RecyclerView. A subclass supplies these views once through
 * the protected constructor.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SettingsBinding extends ViewDataBinding {

  /**
   * Held as a plain View, so only View methods are available on it.
   */
  @NonNull
  public final View checkoutHeaderDivider;

  @NonNull
  public final LinearLayout settingBottomIntegrations;

  @NonNull
  public final LinearLayout settingLayout;

  @NonNull
  public final RecyclerView settingRecyclerview;

  @NonNull
  public final LinearLayout settingTopIntegrations;

  /**
   * The parameters are positional, and three of them are LinearLayouts. Swapping any two still
   * compiles, so the subclass's slot order must match this list.
   */
  protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View checkoutHeaderDivider, LinearLayout settingBottomIntegrations,
      LinearLayout settingLayout, RecyclerView settingRecyclerview,
      LinearLayout settingTopIntegrations) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkoutHeaderDivider = checkoutHeaderDivider;
    this.settingBottomIntegrations = settingBottomIntegrations;
    this.settingLayout = settingLayout;
    this.settingRecyclerview = settingRecyclerview;
    this.settingTopIntegrations = settingTopIntegrations;
  }

}
