/*
 * Abstract holder for a profile screen's account layout, a divider and two LinearLayouts for its
 * top and bottom sections. A subclass passes them in, and they are kept in public final fields.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ProfileIntegrationsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final View checkoutHeaderDivider;

  @NonNull
  public final LinearLayout profileBottomIntegrations;

  @NonNull
  public final LinearLayout profileTopIntegrations;

  /**
   * Parameters are stored unchanged. Three share the LinearLayout type, so the subclass's argument
   * order decides which view lands in which field.
   */
  protected ProfileIntegrationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout accountLayout, View checkoutHeaderDivider,
      LinearLayout profileBottomIntegrations, LinearLayout profileTopIntegrations) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountLayout = accountLayout;
    this.checkoutHeaderDivider = checkoutHeaderDivider;
    this.profileBottomIntegrations = profileBottomIntegrations;
    this.profileTopIntegrations = profileTopIntegrations;
  }
}
