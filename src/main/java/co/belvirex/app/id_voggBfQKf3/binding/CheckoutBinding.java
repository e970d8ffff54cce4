/*
 * Holds typed references to the views of a checkout layout so callers can use them directly
 * instead of looking them up by id. It declares 46 final view fields and one constructor. The
 * constructor first hands the binding component, root view and observed-field count to
 * ViewDataBinding, then copies each view argument into the field of the same name. A concrete
 * subclass finds the views in the inflated layout and calls this constructor. Here that subclass
 * is CheckoutBindingImpl, and the order of its arguments alone decides which view lands in which
 * field.
 */
package co.belvirex.app.id_voggBfQKf3.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import privaza.android.baselib.customView.FlowLayout;

/**
 * Declared abstract because it implements none of ViewDataBinding's rebind methods;
 * CheckoutBindingImpl supplies those as well as the view lookup.
 */
public abstract class CheckoutBinding extends ViewDataBinding {

    /**
     * CheckoutBindingImpl sets this from the view with id
     * address_shipping_selected_rate_progressBar. Like every field below, it is filled from
     * whatever slot the subclass passes, not looked up by its own name.
     */
    public final ProgressBar shippingRateProgress;
    public final Button placeOrderButton;
    public final View checkoutHeaderDivider;
    /**
     * Typed as TextView, so the view with id coppen_divider that CheckoutBindingImpl passes must
     * be a TextView in the layout, or construction fails with a ClassCastException.
     */
    public final TextView couponDivider;
    /**
     * Holds an ImageView; CheckoutBindingImpl fills it from the view with id img_coupon_select.
     */
    public final ImageView applyCouponLayout;
    public final ImageView giftCardSelectImage;

    public final LinearLayout billingAddressLayout;
    public final RelativeLayout couponCodeLayout;
    public final RelativeLayout giftCardLayout;
    public final RelativeLayout orderSummaryLayout;
    public final LinearLayout paymentMethodLayout;
    public final LinearLayout shippingAddressLayout;
    public final LinearLayout shippingMethodLayout;
    public final RelativeLayout line1Layout;
    public final ImageView moreListItemImage;
    public final LinearLayout moreListItemLayout;
    public final TextView offersDivider;
    /**
     * Filled from payment_options_gift_card_flow_layout; the layout must declare that view with
     * this FlowLayout class for the subclass cast to succeed.
     */
    public final FlowLayout giftCardsFlowLayout;
    /**
     * A RelativeLayout, filled from the view with id progressBar_main.
     */
    public final RelativeLayout progressLayout;
    /**
     * CheckoutBindingImpl fills these three coupon texts from
     * shopping_cart_applied_coupon_code_success_status_tv,
     * shopping_cart_applied_coupon_code_title_tv and shopping_cart_applied_coupon_code_tv, in that
     * order, so trace the mapping before assuming what a field shows.
     */
    public final TextView couponValueText;
    public final TextView removeCouponButton;
    public final TextView couponAppliedText;
    public final RelativeLayout couponAppliedLayout;
    public final TextView statusbarItemCountText;
    public final TextView statusbarTotalText;
    /**
     * Filled from single_page_checkout_statusbar_price_relativeLayout; the subclass casts that
     * view to ConstraintLayout, so in the layout it must be one or a subclass of it.
     */
    public final ConstraintLayout statusbarPriceLayout;
    public final RelativeLayout discountLayout;
    public final LinearLayout orderDetailsContainer;
    public final RelativeLayout orderDetailsLayout;
    public final RelativeLayout orderDetailsTitleLayout;
    public final TextView orderDetailsTitleText;
    public final RelativeLayout orderDetailsTotalLayout;
    public final TextView orderDetailsTotalText;
    public final TextView totalValueText;
    /**
     * A plain View filled from slot 1, the view with id toolbar_onepage.
     */
    public final View toolbarDivider;
    public final TextView topDivider;
    public final TextView billingAddressText;
    public final TextView billingAddressValueText;
    public final TextView paymentMethodText;
    public final TextView paymentMethodValueText;
    public final TextView shippingAddressText;
    public final TextView shippingAddressValueText;
    public final TextView shippingMethodText;
    public final TextView shippingRateValueText;
    public final TextView couponCodeText;
    public final TextView giftCardText;

    /**
     * Arguments are positional and many share a type, so swapping two TextView or RelativeLayout
     * arguments still compiles but puts views in the wrong fields; keep every caller's order in
     * step with this list.
     */
    protected CheckoutBinding(
        Object _bindingComponent,
        View _root,
        int _localFieldCount,
        ProgressBar shippingRateProgress,
        Button placeOrderButton,
        View checkoutHeaderDivider,
        TextView couponDivider,
        ImageView applyCouponLayout,
        ImageView giftCardSelectImage,
        LinearLayout billingAddressLayout,
        RelativeLayout couponCodeLayout,
        RelativeLayout giftCardLayout,
        RelativeLayout orderSummaryLayout,
        LinearLayout paymentMethodLayout,
        LinearLayout shippingAddressLayout,
        LinearLayout shippingMethodLayout,
        RelativeLayout line1Layout,
        ImageView moreListItemImage,
        LinearLayout moreListItemLayout,
        TextView offersDivider,
        FlowLayout giftCardsFlowLayout,
        RelativeLayout progressLayout,
        TextView couponValueText,
        TextView removeCouponButton,
        TextView couponAppliedText,
        RelativeLayout couponAppliedLayout,
        TextView statusbarItemCountText,
        TextView statusbarTotalText,
        ConstraintLayout statusbarPriceLayout,
        RelativeLayout discountLayout,
        LinearLayout orderDetailsContainer,
        RelativeLayout orderDetailsLayout,
        RelativeLayout orderDetailsTitleLayout,
        TextView orderDetailsTitleText,
        RelativeLayout orderDetailsTotalLayout,
        TextView orderDetailsTotalText,
        TextView totalValueText,
        View toolbarDivider,
        TextView topDivider,
        TextView billingAddressText,
        TextView billingAddressValueText,
        TextView paymentMethodText,
        TextView paymentMethodValueText,
        TextView shippingAddressText,
        TextView shippingAddressValueText,
        TextView shippingMethodText,
        TextView shippingRateValueText,
        TextView couponCodeText,
        TextView giftCardText
    ) {
        // The base part is built first. _localFieldCount tells ViewDataBinding how many observable
        // variables to track, and CheckoutBindingImpl passes 0 since the layout binds none.
        super(_bindingComponent, _root, _localFieldCount);
        // Plain reference copies with no null check, so a view missing from the inflated layout
        // reaches its field as null and fails only when a caller uses it.
        this.shippingRateProgress = shippingRateProgress;
        this.placeOrderButton = placeOrderButton;
        this.checkoutHeaderDivider = checkoutHeaderDivider;
        this.couponDivider = couponDivider;
        this.applyCouponLayout = applyCouponLayout;
        this.giftCardSelectImage = giftCardSelectImage;
        this.billingAddressLayout = billingAddressLayout;
        this.couponCodeLayout = couponCodeLayout;
        this.giftCardLayout = giftCardLayout;
        this.orderSummaryLayout = orderSummaryLayout;
        this.paymentMethodLayout = paymentMethodLayout;
        this.shippingAddressLayout = shippingAddressLayout;
        this.shippingMethodLayout = shippingMethodLayout;
        this.line1Layout = line1Layout;
        this.moreListItemImage = moreListItemImage;
        this.moreListItemLayout = moreListItemLayout;
        this.offersDivider = offersDivider;
        this.giftCardsFlowLayout = giftCardsFlowLayout;
        this.progressLayout = progressLayout;
        this.couponValueText = couponValueText;
        this.removeCouponButton = removeCouponButton;
        this.couponAppliedText = couponAppliedText;
        this.couponAppliedLayout = couponAppliedLayout;
        this.statusbarItemCountText = statusbarItemCountText;
        this.statusbarTotalText = statusbarTotalText;
        this.statusbarPriceLayout = statusbarPriceLayout;
        this.discountLayout = discountLayout;
        this.orderDetailsContainer = orderDetailsContainer;
        this.orderDetailsLayout = orderDetailsLayout;
        this.orderDetailsTitleLayout = orderDetailsTitleLayout;
        this.orderDetailsTitleText = orderDetailsTitleText;
        this.orderDetailsTotalLayout = orderDetailsTotalLayout;
        this.orderDetailsTotalText = orderDetailsTotalText;
        this.totalValueText = totalValueText;
        this.toolbarDivider = toolbarDivider;
        this.topDivider = topDivider;
        this.billingAddressText = billingAddressText;
        this.billingAddressValueText = billingAddressValueText;
        this.paymentMethodText = paymentMethodText;
        this.paymentMethodValueText = paymentMethodValueText;
        this.shippingAddressText = shippingAddressText;
        this.shippingAddressValueText = shippingAddressValueText;
        this.shippingMethodText = shippingMethodText;
        this.shippingRateValueText = shippingRateValueText;
        this.couponCodeText = couponCodeText;
        this.giftCardText = giftCardText;
    }

}
