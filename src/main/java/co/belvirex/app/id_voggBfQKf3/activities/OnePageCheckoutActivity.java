/*
 * Runs a multi-step checkout inside one activity, showing shipping, payment option, summary and
 * completion pages as fragments in one container under a step header. onCreate reads the intent
 * extras, fills the footer from the cart, then opens the completion page for web checkout or the
 * shipping page otherwise. showPage builds each page, fills its arguments, marks its header step
 * and pushes it onto pageStack. onBackPressed pops the top page and reverts its step. Pages report
 * back through onActionWithExtras, loadLogo and onValueChanged, which find sibling pages by the
 * layout-id tag that showPage gives them.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.binding.OnePageCheckoutBinding;
import co.belvirex.app.id_voggBfQKf3.cart.OrderConfirmationFragment;
import co.belvirex.app.id_voggBfQKf3.cart.PaymentOptionFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CheckoutCompleteFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.CheckoutSummaryFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ShippingAddressCheckoutFragment;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.LineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class OnePageCheckoutActivity extends BaseActivity implements AppActionListener, CartCallbacks {
    /**
     * Pages in the order they were shown, with the visible one on top. Each page's arguments hold
     * its layout id under "ID", which showPage and onBackPressed read to identify it.
     */
    public Stack<Fragment> pageStack = new Stack<Fragment>();
    /**
     * Assigned in showPage, which onCreate always calls, so the tag lookups in the callbacks and
     * onBackPressed depend on a page having been shown first.
     */
    protected FragmentManager fragmentManager;
    private OnePageCheckoutBinding binding;
    private boolean isFromBuyNow;
    private AppSession cartManager;
    /**
     * Starts from the intent's "payment_amount", is replaced by the cart sum in requestLogout and
     * by the checkout total in setupToolbar, and is copied into every page's arguments.
     */
    private float paymentAmount;
    /**
     * isWebCheckout is set only when the intent type is "checkout_type_webview".
     * fromNativeCheckout is read from the intent and handed to the version_1 completion page.
     */
    private boolean isWebCheckout, fromNativeCheckout;
    /**
     * Reaches the pages only when isGuestLogin is true and the email is not empty.
     */
    private String guestEmail = "";
    private boolean isGuestLogin = false;
    private AddressModel billingAddress = null;
    private String cardEnd;
    /**
     * Both maps come from the intent and are handed only to the shipping page, and only when they
     * are non-empty.
     */
    private HashMap<String, String> hooks, orderAttributes;
    private ArrayList<IntegrationsModel> integrations;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before anything below touches the step header or the footer
        // views.
        binding = DataBindingUtil.setContentView(this, R.layout.one_page_checkout);

        setStyledTitle(Html.fromHtml(getString(R.string.title_checkout)));
        Bundle bundle = new Bundle();
        Intent intent = getIntent();

        if (intent != null) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            paymentAmount = intent.getFloatExtra("payment_amount", 0F);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                isGuestLogin = extras.getBoolean(getString(R.string.is_guest_login), false);
                guestEmail = extras.getString(getString(R.string.guest_email), "");
            }

            if (intent.hasExtra("hooks")) {
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }

            if (intent.hasExtra("order_attributes")) {
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }

            if (intent.hasExtra(getString(R.string.integrations))) {
                integrations = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }
      
            if (intent.hasExtra("FromNativeCheckout")) {
                fromNativeCheckout = intent.getBooleanExtra("FromNativeCheckout", false);
            }

            // hasExtra returning true means the extras bundle exists, so extras is non-null here.
            // In web mode, the page arguments come from the intent's "EXTRA" bundle instead of a
            // new one.
            if (intent.hasExtra(getString(R.string.type)) && extras.getString(getString(R.string.type)).equals("checkout_type_webview")) {
                isWebCheckout = true;
                bundle = intent.getBundleExtra("EXTRA");
            }
      
            if (intent.hasExtra(getString(R.string.billing_address))) {
                billingAddress = intent.getParcelableExtra(getString(R.string.billing_address));
            }
      
            if (intent.hasExtra(getString(R.string.card_end))) {
                cardEnd = intent.getStringExtra(getString(R.string.card_end));
            }
        }
        // Must be set before requestLogout below, which reads the pending item or the cart through
        // it.
        cartManager = AppSession.getInstance(getApplicationContext());

        // Web checkout hides the step header and footer and goes straight to the completion page.
        // Otherwise the flow starts at the shipping page, which receives the integrations list.
        if (isWebCheckout) {
            binding.checkoutStepsLayout.setVisibility(View.GONE);
            binding.checkoutFooterLayout.setVisibility(View.GONE);
            binding.webCheckoutContainer.setVisibility(View.VISIBLE);
            showPage("checkout_complete_page", bundle);
        } else {
            Bundle extras = new Bundle();
            extras.putSerializable(getString(R.string.integrations), integrations);
            showPage("checkout_shipping_page", extras);
        }
        // Fills the footer's item count and total from the cart before the first page is used.
        requestLogout();
        AnalyticsTracker.trackScreen((getString(R.string.tag_analytics_checkout)), this);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
    }

    /**
     * Reacts to page events by layout id. Ids that match none of the four branches, and null or
     * empty ids, do nothing.
     */
    @Override
    public void loadLogo(final String layoutId, String resultCode) {

        if (!TextUtils.isEmpty(layoutId) && layoutId.equals("checkout_complete_page")) {

            // resultCode must be non-null for the completion page. The payment-fail action shows
            // the failure view, and any other code marks the completion step as done.
            if (resultCode.equals(getString(R.string.action_payment_fail))) {
                binding.completeStepSelected.setVisibility(View.VISIBLE);
                binding.completeStepUnselected.setVisibility(View.INVISIBLE);
                binding.paymentFailedView.setVisibility(View.VISIBLE);
                binding.completeStepCheckBox.setVisibility(View.GONE);
            } else {
                // Kept in a shared flag so that onStart hides the navigation icon and logo again
                // after the activity restarts.
                AppConfig.isUpdating = true;

                // Failures while styling the toolbar are swallowed so the step header is still
                // updated.
                try {
                    toolbar.setNavigationIcon(null);
                    logoView.setImageResource(2131230825);
                    logoView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }

                binding.completeStepSelected.setVisibility(View.VISIBLE);
                binding.completeStepCheckBox.setVisibility(View.VISIBLE);
                binding.paymentFailedView.setVisibility(View.GONE);
                binding.completeStepUnselected.setVisibility(View.INVISIBLE);
                binding.completeStepCheckBox.setClickable(false);
                binding.completeStepCheckBox.setChecked(true, true);
                binding.completeStepText.setTextColor(ContextCompat.getColor
                        (this, R.color.checkout_page_selected_text_color));

            }

        } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals("checkout_payment_failed")) {
            // A failed payment steps back one page through the normal back handling.
            onBackPressed();
        } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals("address_shipping_page_update_shipping")) {
            // Expects the shipping page to be present under its tag.
            ShippingAddressCheckoutFragment checkoutFragment = (ShippingAddressCheckoutFragment) fragmentManager.findFragmentByTag("checkout_shipping_page");
            checkoutFragment.setRefreshPending();

        } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals("checkout_summary_update_deatails")) {

            // The summary page may not have been shown yet, so it is looked up and checked first.
            CheckoutSummaryFragment fragment = (CheckoutSummaryFragment) fragmentManager.findFragmentByTag("checkout_summary_page");
            if (fragment != null) {
                fragment.checkForUpdate();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setStyledTitle(Html.fromHtml(getString(R.string.title_checkout)));
        // Re-applies the post-completion toolbar state set in loadLogo.
        if (AppConfig.isUpdating) {
            try {
                toolbar.setNavigationIcon(null);
                logoView.setImageResource(2131230825);
                logoView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    @Override
    public void onConfigAction(String type, String content, ConfigModel screenResources) {

    }

    @Override
    public void onActionWithExtras(String layoutId, Bundle extras) {
        showPage(layoutId, extras);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the search action on every checkout page, and returning true keeps the rest of the
        // menu shown.
        if (menu != null && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Builds the page for layoutId, adds shared arguments, and adds it over the current page. An
     * id that matches no case, including "checkout_shipping_page", gets the shipping fragment. Any
     * exception is logged, and the page is then not shown.
     */
    public void showPage(String layoutId, Bundle resources) {
        try {
            // A null bundle is replaced so the puts below always have a target.
            if (resources == null) {
                resources = new Bundle();
            }
            Fragment fragment = null;

            switch (layoutId) {
                // Java still takes default only when no case label matches, even though it is
                // listed first.
                default:
                    fragment = new ShippingAddressCheckoutFragment();
                    if ((hooks != null) && (hooks.size() > 0)) {
                        resources.putSerializable("hooks", hooks);
                    }

                    if ((orderAttributes != null) && (orderAttributes.size() > 0)) {
                        resources.putSerializable("order_attributes", orderAttributes);
                    }
                    break;

                case "checkout_payment_option_page":
                    // Fills the progress bar toward the payment step from 0 to 100 over 700 ms,
                    // then marks the payment step selected with its checkbox locked.
                    ObjectAnimator animation = ObjectAnimator.ofInt(binding.paymentProgressBar, "progress", 0, 100);
                    animation.setDuration(700);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                    fragment = new PaymentOptionFragment();
                    binding.paymentStepUnselected.setVisibility(View.INVISIBLE);
                    binding.paymentStepSelected.setVisibility(View.VISIBLE);
                    binding.paymentStepCheckBox.setClickable(false);
                    binding.paymentStepCheckBox.setChecked(true, true);
                    binding.paymentStepText.setTextColor(ContextCompat.getColor
                            (this, R.color.checkout_page_selected_text_color));

                    break;

                case "checkout_summary_page":
                    // Same marking for the summary step, using its own progress bar.
                    ObjectAnimator animationPay = ObjectAnimator.ofInt(binding.summaryProgressBar, "progress", 0, 100);
                    animationPay.setDuration(700);
                    animationPay.setInterpolator(new DecelerateInterpolator());
                    animationPay.start();
                    fragment = new CheckoutSummaryFragment();
                    binding.summaryStepUnselected.setVisibility(View.INVISIBLE);
                    binding.summaryStepSelected.setVisibility(View.VISIBLE);
                    binding.summaryStepCheckBox.setClickable(false);
                    binding.summaryStepCheckBox.setChecked(true, true);
                    binding.summaryStepText.setTextColor(ContextCompat.getColor
                            (this, R.color.checkout_page_selected_text_color));
                    break;

                case "checkout_complete_page":
                    // The stored layout preference picks the completion page. "version_1" hides
                    // the header and passes the billing address, card ending and checkout flags to
                    // OrderConfirmationFragment. Any other value, or a missing preference, gives
                    // CheckoutCompleteFragment2.
                    String payment_success_version = prefs.getString("payment_successlayout_id", "").trim();

                    if (payment_success_version.equals("version_1")) {
                        binding.checkoutHeaderLayout.setVisibility(View.GONE);
                        fragment = new OrderConfirmationFragment();
                        if (billingAddress != null)
                            resources.putParcelable(getString(R.string.billing_address), billingAddress);
                        if (cardEnd != null)
                            resources.putString(getString(R.string.card_end), cardEnd);
                        resources.putBoolean("isWebCheckout", isWebCheckout);
                        resources.putBoolean("fromNativeCheckout", fromNativeCheckout);

                    } else {
                        fragment = new CheckoutCompleteFragment2();
                    }
                    break;
            }
            // Shared arguments for every page. "ID" is how pageStack entries are later identified.
            resources.putInt("page_position", 0);
            resources.putFloat("payment_amount", paymentAmount);
            if (isGuestLogin && !TextUtils.isEmpty(guestEmail)) {
                resources.putString(getString(R.string.guest_email), guestEmail);
            }
            resources.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
            resources.putString("ID", layoutId);

            fragmentManager = getSupportFragmentManager();
            fragment.setArguments(resources);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Forward navigation animations, so the new page slides in from the right.
            ft.setCustomAnimations(R.anim.shopify_right_in, R.anim.shopify_left_out);

            if (pageStack.size() > 0) {

                // Drops any earlier copy of the same page so a layout id is not stacked twice. For
                // example, with [shipping, payment] and a new payment page, payment is removed,
                // shipping is hidden, and the new payment page is pushed, giving [shipping,
                // payment].
                for (int i = 0; i < pageStack.size(); i++) {
                    if (layoutId.equalsIgnoreCase(pageStack.get(i).getArguments().getString("ID"))) {
                        ft.remove(pageStack.get(i));
                        pageStack.remove(i);
                    }
                }
                // The page underneath is paused by hand before it is hidden, and onBackPressed
                // resumes it when it returns to the top.
                pageStack.lastElement().onPause();
                ft.hide(pageStack.lastElement());
            }
            // Added under its layout id as the tag, which is what the findFragmentByTag lookups
            // elsewhere use.
            ft.add(R.id.one_page_checkout_container, fragment, layoutId);
            pageStack.push(fragment);
            ft.commit();

        } catch (Exception ex) {
            Logger.debug("", ex.getLocalizedMessage());
        }
    }

    @Override
    public void onValueChanged(String event, Object value) {
      
        switch(event) {
          case "address_shipping_page_display_addresses":
            // Expects the shipping page to exist and asks it to refresh its address list.
            ShippingAddressCheckoutFragment shippingAddresCheckFragment = (ShippingAddressCheckoutFragment) fragmentManager.findFragmentByTag("checkout_shipping_page");
            shippingAddresCheckFragment.checkForUpdate();
          break;
          case "address_shipping_page_update_address":
            ShippingAddressCheckoutFragment addressFrag = (ShippingAddressCheckoutFragment) fragmentManager.findFragmentByTag("checkout_shipping_page");
            // value must be an AddressModel or null. Either is passed on, so null reaches the page
            // as no selection.
            if (value != null) {
              addressFrag.onAddressSelected((AddressModel) value);
            } else {
              addressFrag.onAddressSelected(null);
            }
          break;
          case "credit_card_page_update_billing_address":
            // The payment page may be absent, in which case the billing address update is dropped.
            PaymentOptionFragment paymentFrag = (PaymentOptionFragment) fragmentManager.findFragmentByTag("checkout_payment_option_page");
            if (paymentFrag != null) {
              if (value != null) {
                paymentFrag.setBillingAddress((AddressModel) value);
              } else {
                paymentFrag.setBillingAddress(null);
              }
            }
          break;
        }
    }

    @Override
    public void onBackPressed() {
        if (pageStack.size() < 1) {
            super.onBackPressed();

        } else {
            try {
                if (pageStack.size() == 1) {
                    boolean bool = true;
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.shopify_left_in, R.anim.shopify_right_out);
                    // The top page's id comes from its "ID" argument, and only the completion page
                    // matches, setting tmp to 0.
                    String layoutId = pageStack.get(pageStack.size() - 1).getArguments().getString("ID");
                    int tmp = -1;
                    switch (layoutId.hashCode()) {
                        case -576572772:
                            if (layoutId.equals("checkout_complete_page")) {
                                tmp = 0;
                            }
                            break;
                    }
                    switch (tmp) {
                        case 0:
                            Fragment completePage = fragmentManager.findFragmentByTag("checkout_complete_page");
                            if (completePage instanceof CheckoutCompleteFragment2) {
                                // A false result from the completion page keeps the user on it,
                                // leaving both the header and the activity unchanged. For any
                                // other completion page, bool stays true.
                                bool = ((CheckoutCompleteFragment2) completePage).checkForUpdate();
                            }
                            if (bool) {
                                binding.completeStepUnselected.setVisibility(View.VISIBLE);
                                binding.completeStepSelected.setVisibility(View.GONE);
                                binding.completeStepCheckBox.setChecked(false, false);
                                binding.completeStepText.setTextColor(ContextCompat.getColor
                                        (this, R.color.checkout_page_unselected_text_color));
                            }
                            break;
                    }
                    if (bool) {
                        super.onBackPressed();
                    }

                } else {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.shopify_left_in, R.anim.shopify_right_out);

                    String layoutId = pageStack.get(pageStack.size() - 1).getArguments().getString("ID");
                    boolean bool = true;
                    int tmp = -1;
                    // Maps the top page to a reset action: summary is 0, payment is 1 and
                    // completion is 2. Any other page keeps -1 and is simply popped.
                    switch (layoutId.hashCode()) {
                        case -576572772:
                            if (layoutId.equals("checkout_complete_page")) {
                                tmp = 2;
                            }
                            break;
                        case -472594713:
                            if (layoutId.equals("checkout_payment_option_page")) {
                                tmp = 1;
                            }
                            break;
                        case -139744799:
                            if (layoutId.equals("checkout_summary_page")) {
                                tmp = 0;
                            }
                            break;
                    }
                    switch (tmp) {
                        case 0:
                            // Runs the summary progress bar back from 100 to 0 over 500 ms and
                            // unmarks the summary step.
                            ObjectAnimator animation = ObjectAnimator.ofInt(binding.summaryProgressBar, "progress", 100, 0);
                            animation.setDuration(500);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.start();

                            binding.summaryStepUnselected.setVisibility(View.VISIBLE);
                            binding.summaryStepSelected.setVisibility(View.GONE);
                            binding.summaryStepCheckBox.setChecked(false, false);
                            binding.summaryStepText.setTextColor(ContextCompat.getColor
                                    (this, R.color.checkout_page_unselected_text_color));
                            break;
                        case 1:
                            binding.paymentStepUnselected.setVisibility(View.VISIBLE);
                            binding.paymentStepSelected.setVisibility(View.GONE);
                            binding.paymentStepCheckBox.setChecked(false, false);
                            binding.paymentStepText.setTextColor(ContextCompat.getColor
                                    (this, R.color.checkout_page_unselected_text_color));
                            ObjectAnimator animationPayment = ObjectAnimator.ofInt(binding.paymentProgressBar, "progress", 100, 0);
                            animationPayment.setDuration(500);
                            animationPayment.setInterpolator(new DecelerateInterpolator());
                            animationPayment.start();

                            // The summary page is the one revealed under the payment page, so it
                            // is refreshed before it shows again. It is expected to exist under
                            // its tag.
                            CheckoutSummaryFragment fragment = (CheckoutSummaryFragment) fragmentManager.findFragmentByTag("checkout_summary_page");
                            fragment.checkForUpdate();
                            break;

                        case 2:
                            Fragment completePage = fragmentManager.findFragmentByTag("checkout_complete_page");
                            if (completePage instanceof CheckoutCompleteFragment2) {
                                // As in the single-page case, the completion page can veto going
                                // back.
                                bool = ((CheckoutCompleteFragment2) completePage).checkForUpdate();
                            }
                            if (bool) {
                                binding.completeStepUnselected.setVisibility(View.VISIBLE);
                                binding.completeStepSelected.setVisibility(View.GONE);
                                binding.completeStepCheckBox.setChecked(false, false);
                                binding.completeStepText.setTextColor(ContextCompat.getColor
                                        (this, R.color.checkout_page_unselected_text_color));
                            } else {
                                pageStack.empty();
                            }
                            break;
                    }
                    // Pauses and removes the top page, then resumes and shows the page below. For
                    // example, [shipping, payment] becomes [shipping] with shipping visible.
                    if (bool) {
                        pageStack.lastElement().onPause();
                        ft.remove(pageStack.pop());
                        pageStack.lastElement().onResume();
                        ft.show(pageStack.lastElement());
                        ft.commit();
                    }
                }

            } catch (Exception e) {

            }

        }
    }

    @Override
    public void setupToolbar() {
        try {
            int noOfItems;
            SDKUtility utility = SDKUtility.getInstance(getApplicationContext());
            if (utility.getCheckoutNew() != null) {
                CheckoutModel model = utility.getCheckoutNew();

                if (isFromBuyNow) {
                    noOfItems = 1;
                } else {
                    noOfItems = model.lineItems.size();
                }
                this.paymentAmount = Float.parseFloat(model.total);
            } else {
                if (isFromBuyNow) {
                    cartManager.getPendingCartItem();
                    noOfItems = 1;
                } else {
                    ArrayList<ShoppingCartItem> cartItems = getSimpleCartItems();
                    noOfItems = cartItems.size();
                }
            }
            String items;
            // Only counts above 1 use the plural string. For example, 3 formats
            // msg_items_count_normal with "3", while 0 and 1 use the singular string.
            if (noOfItems > 1) {
                items = String.format(getString(R.string.msg_items_count_normal), String.valueOf(noOfItems));
            } else {
                items = String.format(getString(R.string.msg_item_count_normal), String.valueOf(noOfItems));
            }

            binding.itemCountText.setText(items);
            binding.totalAmountText.setText(AnalyticsTracker.formatPrice(String.valueOf(this.paymentAmount), "checkout.total"));
        } catch (Exception e) {

        }
    }

    /**
     * Computes the footer count and total. A non-empty static cart line list wins and is summed as
     * price times quantity, so lines of 10.00×2 and 5.50×1 give 25.5. Otherwise the buy-now
     * pending item or the session cart is summed with the discount rule below. Any exception stops
     * the work before the footer is set.
     */
    public void requestLogout() {
        try {
            int noOfItems;
            ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();

            if (SDKUtility.CartLineItemList != null && SDKUtility.CartLineItemList.size() > 0) {
                noOfItems = SDKUtility.CartLineItemList.size();
                this.paymentAmount = 0f;
                for (int i = 0; i < SDKUtility.CartLineItemList.size(); i++) {
                    LineItem lineItem = SDKUtility.CartLineItemList.get(i);
                    this.paymentAmount = this.paymentAmount + (lineItem.price.floatValue() * lineItem.quantity);
                }
            } else {

                // Buy-now checks out only the single pending item, not the whole cart.
                if (isFromBuyNow) {
                    ShoppingCartItem cartItem = cartManager.getPendingCartItem();
                    cartItems.add(cartItem);
                } else {
                    cartItems = cartManager.getShoppingCart();
                }
                // Reset so the loop sums from zero rather than adding to the intent amount.
                this.paymentAmount = 0;
                Utility utility = Utility.getInstance(getApplicationContext());
                noOfItems = cartItems.size();

                for (int i = 0; i < noOfItems; i++) {
                    ShoppingCartItem shoppingCartItem = cartItems.get(i);
                    cartItems.get(i).getProduct();
                    // discount of the current cart line only
                    float totalDiscountedAmount = 0;

                    // The per-unit price comes from the variant matching the item's variant id in
                    // its product's variant list.
                    Variant variant = utility.getVariantByVariantId(cartItems.get(i).getVariant_id(),
                            shoppingCartItem.getProduct().getVariantList());
                    float price = variant.getPrice();
                    float totalPriceTemp = (cartItems.get(i).getQuantity()) * (price);

                    float oPrice = variant.getOriginal_price();
                    float totalOPrice;
                    // The original price is used only when it is positive and above the current
                    // price, otherwise the current price stands in.
                    if (oPrice > 0 && oPrice > price) {
                        totalOPrice = oPrice * shoppingCartItem.getQuantity();
                    } else {
                        totalOPrice = (shoppingCartItem.getQuantity()) * (price);
                    }

                    LinkedHashMap<String, String> customAttributes = shoppingCartItem.getCustomAttributes();
                    if (customAttributes != null) {
                        try {
                            // The discount attribute is a per-unit amount, multiplied by the
                            // quantity. A missing, empty or unparsable value leaves the discount
                            // at 0.
                            if (customAttributes.containsKey("line_item_discounted_amount")) {
                                String discountedAmountString = customAttributes.get("line_item_discounted_amount");
                                if (!TextUtils.isEmpty(discountedAmountString)) {
                                    totalDiscountedAmount = Float.parseFloat(discountedAmountString) * shoppingCartItem.getQuantity();
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }
                    // With quantity 2, price 8, original price 10 and a discount of 3, the line
                    // adds 20 - 6 = 14. With no discount, it adds 2 × 8 = 16.
                    if (totalDiscountedAmount > 0) {
                        this.paymentAmount = (this.paymentAmount + totalOPrice) - totalDiscountedAmount;
                    } else {
                        this.paymentAmount = this.paymentAmount + totalPriceTemp;
                    }

                }
            }

            String items;
            if (noOfItems > 1) {
                items = String.format(getString(R.string.msg_items_count_normal), String.valueOf(noOfItems));
            } else {
                items = String.format(getString(R.string.msg_item_count_normal), String.valueOf(noOfItems));
            }

            binding.itemCountText.setText(items);
            // Unlike setupToolbar, which uses the "checkout.total" key, this total is formatted
            // with the "cart.total" key.
            binding.totalAmountText.setText(AnalyticsTracker.formatPrice(String.valueOf(this.paymentAmount), "cart.total"));
        } catch (Exception e) {

        }
    }

    @Override
    public void openSearch() {
        // The search action acts as a back step inside checkout.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the "payment_polling_broadcast" intent every time the activity is destroyed,
        // whatever the outcome of the checkout.
        sendBroadcast(new Intent("payment_polling_broadcast"));

    }

}
