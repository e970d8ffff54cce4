package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base binding for the order confirmation page; the subclass passes the views in this order.
 */
public abstract class FragmentOrderConfirmationBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnContactUs;

  @NonNull
  public final TextView btnContinueShopping;

  @NonNull
  public final TextView btnViewOrder;

  @NonNull
  public final ImageView imgOrderHistoryArrow;

  @NonNull
  public final LinearLayout lnrCustomerInfo;

  @NonNull
  public final LinearLayout lnrDiscount;

  @NonNull
  public final LinearLayout lnrFooter;

  @NonNull
  public final LinearLayout lnrGiftCards;

  @NonNull
  public final LinearLayout lnrOrderHistory;

  @NonNull
  public final LinearLayout lnrOrderSummary;

  @NonNull
  public final LinearLayout lnrRecommendation;

  @NonNull
  public final LinearLayout lnrShipping;

  @NonNull
  public final LinearLayout lnrTax;

  @NonNull
  public final RecyclerView rvOrderItems;

  @NonNull
  public final TextView txtBillingAddress;

  @NonNull
  public final TextView txtBillingAddressLabel;

  @NonNull
  public final TextView txtCardEnding;

  @NonNull
  public final TextView txtCartTotal;

  @NonNull
  public final TextView txtDiscount;

  @NonNull
  public final TextView txtEmail;

  @NonNull
  public final TextView txtItemsPrice;

  @NonNull
  public final TextView txtOrderHistory;

  @NonNull
  public final TextView txtOrderNumber;

  @NonNull
  public final TextView txtPaidAmount;

  @NonNull
  public final TextView txtPaymentLabel;

  @NonNull
  public final TextView txtShippingAddress;

  @NonNull
  public final TextView txtShippingAddressLabel;

  @NonNull
  public final TextView txtShippingMethod;

  @NonNull
  public final TextView txtShippingMethodLabel;

  @NonNull
  public final TextView txtShippingPrice;

  @NonNull
  public final TextView txtSubtotal;

  @NonNull
  public final TextView txtTax;

  @NonNull
  public final TextView txtThankYou;

  @NonNull
  public final TextView txtTotal;

  @NonNull
  public final View viewPaymentDivider;

  protected FragmentOrderConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnContactUs, TextView btnContinueShopping, TextView btnViewOrder, ImageView imgOrderHistoryArrow, LinearLayout lnrCustomerInfo, LinearLayout lnrDiscount, LinearLayout lnrFooter, LinearLayout lnrGiftCards, LinearLayout lnrOrderHistory, LinearLayout lnrOrderSummary, LinearLayout lnrRecommendation, LinearLayout lnrShipping, LinearLayout lnrTax, RecyclerView rvOrderItems, TextView txtBillingAddress, TextView txtBillingAddressLabel, TextView txtCardEnding, TextView txtCartTotal, TextView txtDiscount, TextView txtEmail, TextView txtItemsPrice, TextView txtOrderHistory, TextView txtOrderNumber, TextView txtPaidAmount, TextView txtPaymentLabel, TextView txtShippingAddress, TextView txtShippingAddressLabel, TextView txtShippingMethod, TextView txtShippingMethodLabel, TextView txtShippingPrice, TextView txtSubtotal, TextView txtTax, TextView txtThankYou, TextView txtTotal, View viewPaymentDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContactUs = btnContactUs;
    this.btnContinueShopping = btnContinueShopping;
    this.btnViewOrder = btnViewOrder;
    this.imgOrderHistoryArrow = imgOrderHistoryArrow;
    this.lnrCustomerInfo = lnrCustomerInfo;
    this.lnrDiscount = lnrDiscount;
    this.lnrFooter = lnrFooter;
    this.lnrGiftCards = lnrGiftCards;
    this.lnrOrderHistory = lnrOrderHistory;
    this.lnrOrderSummary = lnrOrderSummary;
    this.lnrRecommendation = lnrRecommendation;
    this.lnrShipping = lnrShipping;
    this.lnrTax = lnrTax;
    this.rvOrderItems = rvOrderItems;
    this.txtBillingAddress = txtBillingAddress;
    this.txtBillingAddressLabel = txtBillingAddressLabel;
    this.txtCardEnding = txtCardEnding;
    this.txtCartTotal = txtCartTotal;
    this.txtDiscount = txtDiscount;
    this.txtEmail = txtEmail;
    this.txtItemsPrice = txtItemsPrice;
    this.txtOrderHistory = txtOrderHistory;
    this.txtOrderNumber = txtOrderNumber;
    this.txtPaidAmount = txtPaidAmount;
    this.txtPaymentLabel = txtPaymentLabel;
    this.txtShippingAddress = txtShippingAddress;
    this.txtShippingAddressLabel = txtShippingAddressLabel;
    this.txtShippingMethod = txtShippingMethod;
    this.txtShippingMethodLabel = txtShippingMethodLabel;
    this.txtShippingPrice = txtShippingPrice;
    this.txtSubtotal = txtSubtotal;
    this.txtTax = txtTax;
    this.txtThankYou = txtThankYou;
    this.txtTotal = txtTotal;
    this.viewPaymentDivider = viewPaymentDivider;
  }
}
