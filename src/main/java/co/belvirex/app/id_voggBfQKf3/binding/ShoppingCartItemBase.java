/*
 * Holds typed references to the views of one cart or order row, handed in by a generated subclass
 * and kept in final public fields for the life of the binding. Binding code reads these fields to
 * fill the product image and its loading view, and the title, variant and option texts. It also
 * fills the quantity and its label, the regular, new and compare prices with their discount texts,
 * and the availability and subscription texts. A shipping block with a name and a value completes
 * the row. Nothing here reads or changes the views; this class only stores them.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Base binding for a cart or order item row; the subclass passes the views in this order.
 */
public abstract class ShoppingCartItemBase extends ViewDataBinding {
  @NonNull
  public final FlowLayout priceFlowLayout;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final DotProgressBar loadingView;

  @NonNull
  public final TextView availabilityText;

  @NonNull
  public final TextView discountLabelText;

  @NonNull
  public final RelativeLayout productContainer;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final LinearLayout sizeQuantityLayout;

  @NonNull
  public final RelativeLayout cartItemLayout;

  @NonNull
  public final TextView shippingNameText;

  @NonNull
  public final RelativeLayout shippingLayout;

  @NonNull
  public final TextView shippingValueText;

  @NonNull
  public final View borderView;

  @NonNull
  public final TextView variantText;

  @NonNull
  public final TextView optionsText;

  @NonNull
  public final TextView thirdOptionText;

  @NonNull
  public final TextView subscriptionText;

  @NonNull
  public final TextView discountPercentText;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView newPriceText;

  @NonNull
  public final TextView comparePriceText;

  @NonNull
  public final TextView quantityLabelText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final TextView titleText;

  /**
   * There are 26 views, 17 of them TextViews, and the parameter order is the only thing that keeps
   * each text in its own field. Swapping quantityText and priceText would still compile, but the
   * quantity would appear where the price belongs. Adding a view means changing this signature and
   * the subclass call together.
   */
  protected ShoppingCartItemBase(Object _bindingComponent, View _root, int _localFieldCount,
      FlowLayout priceFlowLayout, ImageView productImage, DotProgressBar loadingView, TextView availabilityText, TextView discountLabelText, RelativeLayout productContainer, LinearLayout priceLayout, LinearLayout sizeQuantityLayout, RelativeLayout cartItemLayout, TextView shippingNameText, RelativeLayout shippingLayout, TextView shippingValueText, View borderView, TextView variantText, TextView optionsText, TextView thirdOptionText, TextView subscriptionText, TextView discountPercentText, TextView quantityText, TextView priceText, TextView newPriceText, TextView comparePriceText, TextView quantityLabelText, TextView nameText, TextView numberText, TextView titleText) {
    // The superclass call must come first, as Java requires; it gives ViewDataBinding the root
    // view and the count of observable local fields before any view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.priceFlowLayout = priceFlowLayout;
    this.productImage = productImage;
    this.loadingView = loadingView;
    this.availabilityText = availabilityText;
    this.discountLabelText = discountLabelText;
    this.productContainer = productContainer;
    this.priceLayout = priceLayout;
    this.sizeQuantityLayout = sizeQuantityLayout;
    this.cartItemLayout = cartItemLayout;
    this.shippingNameText = shippingNameText;
    this.shippingLayout = shippingLayout;
    this.shippingValueText = shippingValueText;
    this.borderView = borderView;
    this.variantText = variantText;
    this.optionsText = optionsText;
    this.thirdOptionText = thirdOptionText;
    this.subscriptionText = subscriptionText;
    this.discountPercentText = discountPercentText;
    this.quantityText = quantityText;
    this.priceText = priceText;
    this.newPriceText = newPriceText;
    this.comparePriceText = comparePriceText;
    this.quantityLabelText = quantityLabelText;
    this.nameText = nameText;
    this.numberText = numberText;
    this.titleText = titleText;
  }
}
