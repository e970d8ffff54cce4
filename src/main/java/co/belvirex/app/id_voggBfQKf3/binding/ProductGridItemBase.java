/*
 * Holds typed references to every view of a product card, so binding code can reach them without
 * looking them up. A generated subclass inflates the layout, finds each view and hands them all to
 * the protected constructor. The constructor stores them in final public fields, so each reference
 * is fixed for the life of the binding. The views cover the image with its loading indicator and
 * play icon, the title and variant title, the price, compare-price and discount texts, the option
 * row, and the add-to-cart and out-of-stock layouts.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

/**
 * Base binding for the variant chooser's product card; the subclass passes the views in this
 * order.
 */
public abstract class ProductGridItemBase extends ViewDataBinding {
  @NonNull
  public final View optionLine;

  @NonNull
  public final Button addToCartButton;

  @NonNull
  public final FlowLayout priceFlowLayout;

  @NonNull
  public final LinearLayout optionsContainer;

  @NonNull
  public final ImageView videoPlayIcon;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final RelativeLayout addToCartLayout;

  @NonNull
  public final RelativeLayout outOfStockLayout;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final TextView outOfStockText;

  @NonNull
  public final DotProgressBar imageProgressBar;

  @NonNull
  public final LinearLayout productContainerLayout;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView comparePriceText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView viewDetails;

  @NonNull
  public final RelativeLayout productDetailsLayout;

  @NonNull
  public final TextView variantTitleText;

  protected ProductGridItemBase(Object _bindingComponent, View _root, int _localFieldCount,
      View optionLine, Button addToCartButton, FlowLayout priceFlowLayout, LinearLayout optionsContainer, ImageView videoPlayIcon, ImageView productImage, RelativeLayout addToCartLayout, RelativeLayout outOfStockLayout, LinearLayout priceLayout, TextView outOfStockText, DotProgressBar imageProgressBar, LinearLayout productContainerLayout, TextView discountText, TextView priceText, TextView comparePriceText, TextView titleText, TextView viewDetails, RelativeLayout productDetailsLayout, TextView variantTitleText) {
    // ViewDataBinding must be constructed first; it receives the binding component, the layout
    // root and the number of observable local fields it tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.optionLine = optionLine;
    this.addToCartButton = addToCartButton;
    this.priceFlowLayout = priceFlowLayout;
    this.optionsContainer = optionsContainer;
    this.videoPlayIcon = videoPlayIcon;
    this.productImage = productImage;
    this.addToCartLayout = addToCartLayout;
    this.outOfStockLayout = outOfStockLayout;
    this.priceLayout = priceLayout;
    this.outOfStockText = outOfStockText;
    this.imageProgressBar = imageProgressBar;
    this.productContainerLayout = productContainerLayout;
    this.discountText = discountText;
    this.priceText = priceText;
    this.comparePriceText = comparePriceText;
    this.titleText = titleText;
    this.viewDetails = viewDetails;
    this.productDetailsLayout = productDetailsLayout;
    this.variantTitleText = variantTitleText;
  }
}
