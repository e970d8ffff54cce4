/*
 * Exposes every view of the order confirmation layout as a final field and offers a static inflate
 * that builds the layout together with its binding. The concrete subclass
 * FragmentOrderConfirmationBinding2 locates the views in the inflated tree and passes them to the
 * protected constructor in a fixed order. The constructor forwards the binding component, root and
 * local field count to ViewDataBinding and keeps the view references. Callers get an instance
 * through inflate and then read or change the views through these fields; the class holds no other
 * state.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

/**
 * Base binding for the order confirmation page (fragment_order_confirmation); the subclass passes
 * the views in this order. Both order confirmation screens read it.
 */
public abstract class FragmentOrderConfirmationBinding extends ViewDataBinding {
  /**
   * In FragmentOrderConfirmationBinding2 this is slot 1 of the bindings array, and the five
   * buttons take slots 1 to 5 in declaration order.
   */
  @NonNull
  public final Button btnCheckOrder;

  @NonNull
  public final Button btnContactUs;

  @NonNull
  public final Button btnContinueShopping;

  @NonNull
  public final Button btnSecondaryAction;

  @NonNull
  public final Button btnViewOrder;

  /**
   * The two ImageViews take slots 6 and 7, and the seven layout fields after them take slots 8 to
   * 14.
   */
  @NonNull
  public final ImageView imgHistoryToggle;

  @NonNull
  public final ImageView imgOrderHistoryArrow;

  @NonNull
  public final LinearLayout layoutDiscount;

  @NonNull
  public final LinearLayout layoutGiftCards;

  @NonNull
  public final LinearLayout layoutOrderDetails;

  @NonNull
  public final LinearLayout layoutOrderHistory;

  @NonNull
  public final LinearLayout layoutPaymentMethod;

  @NonNull
  public final LinearLayout layoutShipping;

  @NonNull
  public final LinearLayout layoutTax;

  /**
   * The lbl TextViews take slots 15 to 17, between the layout group and the lnr group.
   */
  @NonNull
  public final TextView lblBillingAddress;

  @NonNull
  public final TextView lblPaymentAmount;

  @NonNull
  public final TextView lblShippingMethod;

  /**
   * The lnr LinearLayouts take slots 18 to 27 in declaration order, so lnrCustomerInfo is 18 and
   * lnrTax is 27.
   */
  @NonNull
  public final LinearLayout lnrCustomerInfo;

  @NonNull
  public final LinearLayout lnrCustomerName;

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

  /**
   * This is the only RecyclerView and takes slot 28; the id table in
   * FragmentOrderConfirmationBinding2 maps R.id.rvOrderItems to 28.
   */
  @NonNull
  public final RecyclerView rvOrderItems;

  /**
   * The txt fields run from slot 29 (this one) to slot 52 (txtTotalPrice), again in declaration
   * order.
   */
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
  public final TextView txtHistoryToggle;

  @NonNull
  public final TextView txtItemsPrice;

  @NonNull
  public final TextView txtOrderHistory;

  @NonNull
  public final TextView txtOrderNumber;

  @NonNull
  public final TextView txtOrderTotal;

  @NonNull
  public final TextView txtPaidAmount;

  @NonNull
  public final TextView txtPaymentAmount;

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
  public final TextView txtTotalPrice;

  /**
   * This is slot 53 and the last view argument. It is the only field typed as plain View, so any
   * view class in the layout fits, but callers get only View's methods without a cast.
   */
  @NonNull
  public final View viewPaymentDivider;

  protected FragmentOrderConfirmationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCheckOrder, Button btnContactUs, Button btnContinueShopping, Button btnSecondaryAction, Button btnViewOrder, ImageView imgHistoryToggle, ImageView imgOrderHistoryArrow, LinearLayout layoutDiscount, LinearLayout layoutGiftCards, LinearLayout layoutOrderDetails, LinearLayout layoutOrderHistory, LinearLayout layoutPaymentMethod, LinearLayout layoutShipping, LinearLayout layoutTax, TextView lblBillingAddress, TextView lblPaymentAmount, TextView lblShippingMethod, LinearLayout lnrCustomerInfo, LinearLayout lnrCustomerName, LinearLayout lnrDiscount, LinearLayout lnrFooter, LinearLayout lnrGiftCards, LinearLayout lnrOrderHistory, LinearLayout lnrOrderSummary, LinearLayout lnrRecommendation, LinearLayout lnrShipping, LinearLayout lnrTax, RecyclerView rvOrderItems, TextView txtBillingAddress, TextView txtBillingAddressLabel, TextView txtCardEnding, TextView txtCartTotal, TextView txtDiscount, TextView txtEmail, TextView txtHistoryToggle, TextView txtItemsPrice, TextView txtOrderHistory, TextView txtOrderNumber, TextView txtOrderTotal, TextView txtPaidAmount, TextView txtPaymentAmount, TextView txtPaymentLabel, TextView txtShippingAddress, TextView txtShippingAddressLabel, TextView txtShippingMethod, TextView txtShippingMethodLabel, TextView txtShippingPrice, TextView txtSubtotal, TextView txtTax, TextView txtThankYou, TextView txtTotal, TextView txtTotalPrice, View viewPaymentDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCheckOrder = btnCheckOrder;
    this.btnContactUs = btnContactUs;
    this.btnContinueShopping = btnContinueShopping;
    this.btnSecondaryAction = btnSecondaryAction;
    this.btnViewOrder = btnViewOrder;
    this.imgHistoryToggle = imgHistoryToggle;
    this.imgOrderHistoryArrow = imgOrderHistoryArrow;
    this.layoutDiscount = layoutDiscount;
    this.layoutGiftCards = layoutGiftCards;
    this.layoutOrderDetails = layoutOrderDetails;
    this.layoutOrderHistory = layoutOrderHistory;
    this.layoutPaymentMethod = layoutPaymentMethod;
    this.layoutShipping = layoutShipping;
    this.layoutTax = layoutTax;
    this.lblBillingAddress = lblBillingAddress;
    this.lblPaymentAmount = lblPaymentAmount;
    this.lblShippingMethod = lblShippingMethod;
    this.lnrCustomerInfo = lnrCustomerInfo;
    this.lnrCustomerName = lnrCustomerName;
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
    this.txtHistoryToggle = txtHistoryToggle;
    this.txtItemsPrice = txtItemsPrice;
    this.txtOrderHistory = txtOrderHistory;
    this.txtOrderNumber = txtOrderNumber;
    this.txtOrderTotal = txtOrderTotal;
    this.txtPaidAmount = txtPaidAmount;
    this.txtPaymentAmount = txtPaymentAmount;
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
    this.txtTotalPrice = txtTotalPrice;
    this.viewPaymentDivider = viewPaymentDivider;
  }

  /**
   * Inflates fragment_order_confirmation through DataBindingUtil, which also creates the binding
   * registered for that layout, and returns it as this type. root and attachToRoot follow
   * LayoutInflater: root supplies layout params for the inflated root view, and with attachToRoot
   * false the caller must add the view itself. With a null root nothing is attached.
   */
  @NonNull
  public static FragmentOrderConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_order_confirmation, root, attachToRoot);
  }
}
