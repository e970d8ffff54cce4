/*
 * Renders the checkout summary screen: the shipping address, a list of line items, order-detail
 * rows with a computed total, and controls to apply or remove a coupon or a gift card. All data
 * comes from the checkout that `sdkUtility.getCheckoutNew()` returns, plus the bundle from
 * `getOrderDetailsFromCheckOut()`. Every apply or remove flow starts a background task. On success
 * it calls `showItems()` and `showOrderDetails()` again, so the screen is rebuilt from the
 * checkout's state at that moment. The `appliedCoupon` field links the coupon banner, the coupon
 * row click and the coupon dialog. The `dialog` field holds the latest bottom sheet, which task
 * callbacks dismiss. `setupToolbar()` loads page config that shows or hides the coupon and
 * gift-card rows. Navigation and header refreshes go through the host activity's
 * `AppActionListener`.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.binding.ContentBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitTask;
import ecommerce.privaza.shopify.cart3.CheckoutTask;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.plobalapps.shopify.cart3.ShippingChargeTask;
import ecommerce.privaza.shopify.cart3.TagCheckoutTask;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.LineItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * `activity`, `dataManager`, `sessionManager`, `prefs` and `showCustomToast` are not declared here
 * and come from `BaseUpdateFragment` or its supertypes. `checkForUpdate()` is public, so it can
 * re-render the screen after the fragment is created.
 */
public class CheckoutSummaryFragment extends BaseUpdateFragment {

    /**
     * Holds the coupon code shown in the banner, with the stored mobile discount tag removed. An
     * empty string means no coupon is applied. `showOrderDetails()` sets it, and a successful
     * removal clears it.
     */
    private String appliedCoupon;
    /**
     * Set by casting the host activity in `onCreateView`. Every task callback uses it to refresh
     * the host's header and to navigate.
     */
    private AppActionListener callback;

    private ContentBinding content;

    /**
     * Holds the shipping address of the current checkout, refreshed by `checkForUpdate()`. It can
     * be null when the checkout has no shipping address; `showAddress()` is then skipped.
     */
    private CheckoutModel.ShippingAddress checkoutNew;
    private SDKUtility sdkUtility;
    /**
     * Both the coupon sheet and the gift-card sheet are assigned to this one field. A callback
     * that dismisses it closes whichever sheet was opened last.
     */
    private BottomSheetDialog dialog;
    private AppHelper productLoader;

    /**
     * Prepended to each breadcrumb label with no separator. For example, `"displayOrderDetails"`
     * is logged as `"Chck-SumdisplayOrderDetails"`.
     */
    private String analyticsPrefix = "Chck-Sum";

    //List item options
    private boolean showPrice = true, showOriginalPrice = true,showPercentage = true;



    /**
     * Inflates the data-bound layout, wires the click handlers and renders the current checkout
     * once. It then starts the async config load that toggles the offer rows. `sdkUtility` must be
     * assigned before `checkForUpdate()` runs, because that method reads from it at once.
     */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          android.os.Bundle savedInstanceState) {

        content = DataBindingUtil.inflate(inflater, R.layout.fragment_summary_checkout, container, false);
        content.recyclerView.setLayoutManager(new PALinearLayoutManager(activity));
        content.recyclerView.setHasFixedSize(true);
        // The host activity must implement `AppActionListener`; otherwise this cast throws
        // `ClassCastException` and the view is never created.
        callback = (AppActionListener) activity;

        content.button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle args = new Bundle();
                // Passes an empty bundle to the payment options page, so no data is sent from this
                // screen.
                callback.onActionWithExtras("checkout_payment_option_page", args);
            }
        });

        sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());

        productLoader = AppHelper.getInstance();

        // Renders the address, items and order details synchronously, before any of the remaining
        // click listeners are attached.
        checkForUpdate();

        content.relativeLayout2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(analyticsPrefix+"layout_coupon_code-setOnClickListener");
                // The apply dialog opens only when no coupon is active. With a coupon applied,
                // tapping this row does nothing; the coupon is removed through `imageView2`.
                if (TextUtils.isEmpty(appliedCoupon)) {
                    showApplyCouponDialog();
                }
            }
        });

        content.relativeLayout3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(analyticsPrefix+"layout_gift_card-setOnClickListener");
                showGiftCardDialog();
            }
        });

        // Remove-coupon control; it works only when the network is available.
        content.imageView2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataManager.isNetworkAvailable()) {
                    String discountCode = appliedCoupon;
                    try {
                        // The tag holds the raw `cartDiscount.code` set in `showOrderDetails()`,
                        // which may still contain the mobile discount tag. It is preferred over
                        // `appliedCoupon`, whose tag was stripped, so the remove call gets the
                        // full code. With no tag set, the displayed code is used.
                        if (v.getTag() != null) {
                            discountCode = String.valueOf(v.getTag());
                        }
                    } catch (Exception ex) {

                    }
                    confirmRemoveCoupon(discountCode);
                } else {
                    showCustomToast(getString(R.string.check_internet));
                }
            }
        });

        setupToolbar();
        // Reports a screen view under the checkout analytics tag every time the view is created.
        sessionManager.trackScreen(getString(R.string.tag_analytics_checkout), getActivity());
        return content.getRoot();
    }

    /**
     * Despite its name, this method toggles the coupon and gift-card rows. It requests the
     * `checkout_summary_page` config on the io scheduler and handles the result on the main
     * thread. Only `onNext` acts; on an error the layout keeps its inflated visibility.
     */
    private void setupToolbar() {
        GetConfigHandler configHandler = new GetConfigHandler(activity.getApplicationContext(), "checkout_summary_page", new JSONObject());
        configHandler.sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object configObject) {
                handleConfig((ConfigModel) configObject);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // `object1` controls the coupon row (`relativeLayout2`) and `object2` controls the
            // gift-card row (`relativeLayout3`). Each flag defaults to true when absent. Only when
            // both are explicitly false are the section header `textView5` and `relativeLayout6`
            // hidden. Example: `object1 = false` and `object2 = null` hides the coupon row but
            // keeps the header, because the second flag stays true.
            private void handleConfig(ConfigModel configModel) {
                // Both defaults are true, so a config object missing either key never hides the
                // whole section.
                boolean showFreeShippingProgressBar = true;
                boolean showCouponInput = true;
                if (configModel.object1 != null) {
                    showCouponInput = (boolean) configModel.object1;
                    if (showCouponInput) {
                        content.relativeLayout2.setVisibility(View.VISIBLE);
                        // Tints the row icon only when the row is shown.
                        content.imageView1.setColorFilter(getResources().getColor(R.color.checkout_offers_section_icon_color));
                    } else {
                        content.relativeLayout2.setVisibility(View.GONE);
                        content.textView1.setVisibility(View.GONE);
                    }
                }
                if (configModel.object2 != null) {
                    showFreeShippingProgressBar = (boolean) configModel.object2;
                    if (showFreeShippingProgressBar) {
                        content.relativeLayout3.setVisibility(View.VISIBLE);
                        content.imageView3.setColorFilter(getResources().getColor(R.color.checkout_offers_section_icon_color));
                    } else {
                        content.relativeLayout3.setVisibility(View.GONE);
                        content.textView1.setVisibility(View.GONE);
                    }
                }
                if (!showFreeShippingProgressBar && !showCouponInput) {
                    content.textView5.setVisibility(View.GONE);
                    content.relativeLayout6.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a multi-line address string from the shipping address, skipping empty optional parts.
     * Example: company "Studio", address1 "1 Main St", no address2, city "Springfield", province
     * "IL", zip "62701", country "US", no phone. The result is "Studio\n1 Main St, Springfield, IL
     * - 62701, US".
     */
    private void showAddress() {
        String address;
        address = "";
        if (!TextUtils.isEmpty(checkoutNew.getCompany())) {
            address = address + checkoutNew.getCompany();
        }

        // The newline is added only when a company was written, so the street starts the first
        // line when there is no company.
        if (!TextUtils.isEmpty(address)) {
            address = address + "\n";
        }
        address = address + checkoutNew.getAddress1();

        if (!TextUtils.isEmpty(checkoutNew.getAddress2())) {
            address = address + ", " + checkoutNew.getAddress2();
        }
        // A comma always follows the street part, before the city.
        address = address + ", ";
        if (!TextUtils.isEmpty(checkoutNew.getProvince())) {
            address = address + checkoutNew.getCity() + ", " + checkoutNew.getProvince();
        } else {
            address = address + checkoutNew.getCity();
        }
        if (!TextUtils.isEmpty(checkoutNew.getZip())) {
            address = address + " - " + checkoutNew.getZip();
        }
        address = address + ", " + checkoutNew.getCountry();

        if (!TextUtils.isEmpty(checkoutNew.getPhone())) {
            address = address + "\n" + checkoutNew.getPhone();
        }

        content.textView10.setText(address);
        // Full name, with the first and last names joined by one space.
        content.textView11.setText(checkoutNew.getFirstName() + " " + checkoutNew.getLastName());
    }

    /**
     * Does nothing when there is no current checkout. When a checkout exists, items and order
     * details are always rendered, while the address is rendered only if the checkout has a
     * shipping address.
     */
    public void checkForUpdate() {
        if (sdkUtility.getCheckoutNew() != null) {

            this.checkoutNew = sdkUtility.getCheckoutNew().shippingAddress;
            if (this.checkoutNew != null) {
                showAddress();
            }
            //Display the other details
            showItems();
            showOrderDetails();
        }
    }


    /**
     * Sets the item count label, then fills the list. When titles must be fetched, the adapter is
     * set later, from `loadProductTitles`' callback. Otherwise the line items are bound at once
     * with the titles they already carry.
     */
    private void showItems() {
        List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;

        int order_count = lineItems.size();
        // Counts above one use the plural string. A count of 0 or 1 uses the singular one.
        if (order_count > 1) {
            content.textView6.setText(String.format(getString(R.string.msg_items_count_normal), lineItems.size()));
        } else {
            content.textView6.setText(String.format(getString(R.string.msg_item_count_normal), lineItems.size()));
        }

        if (sessionManager.shouldFetchProductTitles()) {
            ArrayList<ProductModel> productModelList = new ArrayList<>();
            for (int i = 0; i < lineItems.size(); i++) {
                String productId = lineItems.get(i).productId;
                // Strips the global-ID prefix so the ids match the plain ids returned by the title
                // fetch. `loadProductTitles` strips the same prefix when it matches results back.
                if (productId.contains("gid://shopify/Product/")) {
                    productId = productId.replace("gid://shopify/Product/", "");
                }
                ProductModel productModel = new ProductModel();
                productModel.setProduct_id(productId);
                productModelList.add(productModel);
            }
            // With no line items, no fetch starts and no new adapter is set, so the list keeps
            // whatever adapter it already had.
            if (productModelList.size() > 0)
                loadProductTitles(productModelList);
        } else {
            content.recyclerView.setAdapter(new SummaryAdapter(lineItems));
        }
    }

    /**
     * Rebuilds the order-detail rows, gift-card chips, coupon banner and total from the
     * order-details bundle. Nothing is changed when the parcelable list is null or empty. It is
     * called again after each successful apply or remove, and it clears both containers first so
     * rows are not appended twice.
     */
    private void showOrderDetails() {
        CrashReporter.logToCrashlytics(analyticsPrefix+"displayOrderDetails");
        Bundle bundle = sdkUtility.getOrderDetailsFromCheckOut();
        ArrayList<OrderDetailsItemModel> item = bundle.getParcelableArrayList(getResources().getString(R.string.key_order_details));
        List<CheckoutModel.DiscountAllocation> discountAllocations = sdkUtility.getCheckoutNew().discountAllocations;

        if (item != null) {
            if (item.size() != 0) {
                content.linearLayout.removeAllViews();
                content.flowLayout.removeAllViews();

                // Running signed sum: rows with `isAdd()` add their amount and all other rows
                // subtract it. Example: subtotal 100 (add), shipping 10 (add), discount 15 (not
                // add) gives 95. The sum is shown only when the bundle carries no `total_price`.
                float total = 0;
                boolean giftCardApplied = false;
                Gson gson = new Gson();
                // Declared outside the loop, so once a coupon row has been parsed, `cartDiscount`
                // stays set for every later row. After the loop, the banner is therefore visible
                // exactly when some row was a discount coupon.
                CartDiscount cartDiscount = null;
                for (int i = 0; i < item.size(); i++) {

                    String itemName = null;
                    CheckoutModel.CreditCard creditCard = null;
                    final OrderDetailsItemModel order_item = item.get(i);

                    View vi = getLayoutInflater().inflate(R.layout.order_details_item, null);

                    // Chooses each row's label from its id. A gift-card row's name is JSON for a
                    // `CreditCard`, labelled with its last characters. A coupon row's name is JSON
                    // for a `CartDiscount`, labelled "discount". A shipping-rate row, matched
                    // case-insensitively, uses its name. Any other non-null id leaves the heading
                    // empty, and a null id uses the row's own name.
                    if (order_item.getId() != null) {
                        if (order_item.getId().equals(getString(R.string.tag_gift_card))) {
                            // The gift-card row's name must be valid `CreditCard` JSON. The same
                            // string is later passed as-is to `confirmRemoveGiftCard`.
                            creditCard = gson.fromJson(order_item.getName(), CheckoutModel.CreditCard.class);
                            itemName = getString(R.string.msg_offer_title_gift) + " : ****" + creditCard.lastCharacters;
                        } else if (order_item.getId().equals(getString(R.string.tag_discount_coupon))) {
                            cartDiscount = gson.fromJson(order_item.getName(), CartDiscount.class);
                            itemName = getString(R.string.discount);
                        } else if (order_item.getId().equalsIgnoreCase(getString(R.string.tag_shipping_rate))) {
                            itemName = order_item.getName();
                        }
                    } else if (!TextUtils.isEmpty(itemName)) {
                        //hide
                    } else {
                        itemName = order_item.getName();
                    }


                    TextView headingTextView = (TextView) vi.findViewById(R.id.order_details_item_name_textview);
                    TextView valueTextView = (TextView) vi.findViewById(R.id.order_details_item_value_textview);
                    headingTextView.setTextColor(getResources().getColor(R.color.checkout_section_text_color));
                    valueTextView.setTextColor(getResources().getColor(R.color.checkout_section_text_color));

                    float orderDetailValue = order_item.getAmount();

                    headingTextView.setText(itemName);
                    // Only the shipping-rate row, matched here by exact id, shows "free" in green
                    // when its amount is exactly 0.
                    if (order_item.getId() != null && order_item.getId().equals(getString(R.string.tag_shipping_rate)) && orderDetailValue == 0) {
                        valueTextView.setText(getString(R.string.label_free));
                        valueTextView.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        // Subtracted rows get a leading "- " and green text. For example, a
                        // discount of 15 with `isAdd()` false shows as "- " followed by the
                        // formatted 15.
                        String price = sessionManager.formatPrice(String.valueOf(order_item.getAmount()), "display_price_type_shipping_rate");
                        if (!order_item.isAdd()) {
                            price = "- " + price;
                            valueTextView.setTextColor(ContextCompat.getColor(activity, R.color.green));
                        }

                        valueTextView.setText(price);
                    }

                    boolean isDiscount = false;
                    // When the checkout has discount allocations, the shipping row shows its
                    // amount minus the first allocation's amount. The allocation amount must parse
                    // as a float. Example: shipping 10 with an allocation of "10.00" gives 0,
                    // which shows as "free" and adds 0 to the total. `isDiscount` stops the full
                    // shipping amount from also being counted below.
                    if (discountAllocations != null && discountAllocations.size() > 0 && order_item.getId() != null && order_item.getId().equals(getString(R.string.tag_shipping_rate))) {
                        float discount = order_item.getAmount() - Float.parseFloat(discountAllocations.get(0).amount);
                        valueTextView.setText(sessionManager.formatAmount(String.valueOf(discount)));

                        if(discount <= 0){
                            valueTextView.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            valueTextView.setText(getString(R.string.label_free));
                        }

                        if (order_item.isAdd()) {
                            total = total + discount;
                        } else {
                            total = total - discount;
                        }
                        isDiscount = true;
                    }

                    // Rows not adjusted above contribute their full amount, with the sign taken
                    // from `isAdd()`.
                    if (!isDiscount) {
                        if (order_item.isAdd()) {
                            total = total + order_item.getAmount();
                        } else {
                            total = total - order_item.getAmount();
                        }
                    }

                    // Each gift card adds a chip with the card's last characters and a remove
                    // button. The chip passes the row's full JSON name to the removal flow, which
                    // requires the network.
                    if (creditCard != null) {
                        giftCardApplied = true;
                        content.flowLayout.setVisibility(View.VISIBLE);
                        View v = getLayoutInflater().inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                        TextView giftCardTextView = v.findViewById(R.id.payment_options_gift_name);
                        ImageView removeImageView = v.findViewById(R.id.payment_options_gift_remove_iv);
                        removeImageView.setColorFilter(ContextCompat.getColor(activity, R.color.green));
                        giftCardTextView.setText("****" + creditCard.lastCharacters);
                        RelativeLayout removeOption = v.findViewById(R.id.payment_options_gift_remove);
                        removeOption.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dataManager.isNetworkAvailable()) {
                                    confirmRemoveGiftCard(order_item.getName());
                                } else {
                                    showCustomToast(getString(R.string.check_internet));
                                }
                            }
                        });
                        // Chips size to their content, with a right margin taken from the
                        // `top_margin_10` dimension.
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        int margin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        layoutParams.rightMargin = margin;

                        v.setLayoutParams(layoutParams);
                        content.flowLayout.addView(v);
                    }

                    // Shows the applied-coupon banner and the remove icon, and hides `textView13`.
                    // The displayed code has every occurrence of the stored mobile discount tag
                    // removed. Example: code "SAVE10MOB" with tag "MOB" displays "SAVE10". An
                    // empty tag leaves the code unchanged.
                    if (cartDiscount != null) {
                        content.textView13.setVisibility(View.GONE);
                        content.relativeLayout5.setVisibility(View.VISIBLE);

                        content.imageView2.setVisibility(View.VISIBLE);

                        appliedCoupon = cartDiscount.code;
                        String discountTag = prefs.getString(getString(R.string.tag_mobile_discount), "");
                        if (!TextUtils.isEmpty(discountTag) && appliedCoupon.contains(discountTag)) {
                            appliedCoupon = appliedCoupon.replace(discountTag, "");
                        }
                        String discountApplied = "<font color=\"#0099cc\">" + appliedCoupon +
                                "</font> " + getString(R.string.msg_discount_applied) +
                                "</font>";

                        // The code is shown in a coloured span, followed by the "discount applied"
                        // text.
                        Spanned spannedDiscountApplied = Html.fromHtml(discountApplied);
                        content.textView4.setText(spannedDiscountApplied);

                        String discountAmount = cartDiscount.amount;
                        // The discount amount is shown as formatted by the session manager after
                        // the "coupon code applied" message.
                        discountAmount = sessionManager.formatAmount(discountAmount);
                        content.textView2.setText(getString(R.string.msg_coupon_code_applied_message) + " " + discountAmount);

                        // The tag keeps the unstripped code so that the remove handler sends
                        // exactly what the checkout holds.
                        content.imageView2.setTag(cartDiscount.code);

                    } else {
                        // Runs for every row processed before any coupon row, resetting the
                        // banner. It stays the final state only when no coupon row exists.
                        appliedCoupon = "";
                        content.textView13.setVisibility(View.VISIBLE);
                        content.relativeLayout5.setVisibility(View.GONE);
                        content.imageView2.setVisibility(View.GONE);
                    }
                    // Every row is added, including those whose heading was left empty.
                    content.linearLayout.addView(vi);
                }

                // With no gift cards the chip area is hidden. Otherwise an "add" chip is appended
                // after the card chips; it reopens the gift-card dialog so more cards can be
                // added.
                if (!giftCardApplied) {
                    content.flowLayout.setVisibility(View.GONE);
                } else {
                    View itemLayout = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
                    itemLayout.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGiftCardDialog();
                        }
                    });
                    // The add chip's height comes from the `top_margin_26` dimension, and its
                    // right margin is 1 pixel.
                    int height = (int) getResources().getDimension(R.dimen.top_margin_26);
                    FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, height);
                    layoutParams.rightMargin = 1;
                    itemLayout.setLayoutParams(layoutParams);

                    content.flowLayout.addView(itemLayout);
                }

                // The bundle's `total_price` wins over the locally computed sum, which is only a
                // fallback.
                if (bundle.containsKey(getString(R.string.total_price))) {
                    content.textView9.setText(sessionManager.formatAmount(bundle.getString(getString(R.string.total_price))));
                } else {
                    content.textView9.setText(sessionManager.formatAmount(String.valueOf(total)));
                }
            }
        }
    }


    /**
     * Opens a new bottom sheet that applies a coupon code and replaces `dialog`. Input is checked
     * for being empty and for network access before a `DiscountTask` starts. On success, a
     * checkout that needs shipping has its rate list fetched again. If the chosen rate is no
     * longer offered, an alert is shown; otherwise the screen is rebuilt. On failure, the task's
     * message appears on the input, and the controls are re-enabled.
     */
    private void showApplyCouponDialog() {

        CrashReporter.logToCrashlytics(analyticsPrefix+"showApplyCouponDialog");
        dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(
                R.style.bottom_dialog_animation);

        dialog.setContentView(R.layout.dialog_offers_new);

        final RelativeLayout progressBarView = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.progressbar);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        titleTextView.setText(getString(R.string.offer_title_coupon));

        final EditText editText = (EditText) dialog.findViewById(R.id.editTxt_offer);
        // Pre-fills the current code, with the cursor at the end. Opened from the coupon row this
        // never happens, because that row only opens the dialog when `appliedCoupon` is empty.
        if (!TextUtils.isEmpty(appliedCoupon)) {
            editText.setText(appliedCoupon);
            editText.setSelection(editText.getText().length());
        }
        editText.setTextColor(getResources().getColor(R.color.checkout_page_edit_text_field_color));
        final TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        textInputLayout.setHint(getString(R.string.offer_hint_coupon));

        final TextView button = (TextView) dialog.findViewById(R.id.btn_offer);
        button.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        button.setAllCaps(true);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics(analyticsPrefix+"showApplyCouponDialog-tv_proceed_button");
                    String code = editText.getText().toString().trim();
                    // Trimmed input is validated first, so a code of only spaces shows the
                    // empty-coupon error without any network call.
                    if (code.isEmpty()) {
                        textInputLayout.setErrorEnabled(true);

                        SpannableString coupon_Error = new SpannableString(getString(R.string.offer_empty_coupon));
                        coupon_Error.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, coupon_Error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(coupon_Error);
                        return;
                    } else if (!dataManager.isNetworkAvailable()) {
                        textInputLayout.setErrorEnabled(true);

                        SpannableString network_Error = new SpannableString(getString(R.string.internet_unavailble));
                        network_Error.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, network_Error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(network_Error);
                        return;
                    } else {
                        // Clears any earlier error before the request.
                        textInputLayout.setError("");
                        textInputLayout.setErrorEnabled(false);

                        // The button is hidden and the field disabled while the task runs, so the
                        // same code cannot be submitted twice. Only the failure path restores
                        // them; the success paths dismiss the sheet instead.
                        progressBar.setVisibility(View.VISIBLE);
                        button.setVisibility(View.INVISIBLE);
                        editText.setEnabled(false);
                        final Bundle bundle = new Bundle();
                        // The task reads its mode from the "TAG" entry, here the apply value, and
                        // the code from the `tag_code` key.
                        bundle.putSerializable("TAG", getString(R.string.tag_apply));
                        bundle.putString(getString(R.string.tag_code), code);
                        DiscountTask discountTask = new DiscountTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(final Object object) {
                                // Reads the checkout after the discount task completes. The
                                // currently chosen shipping line is captured before the rates are
                                // listed again, so it can be compared with the new list.
                                final CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
                                final CheckoutModel.ShippingLine shipping_line = checkoutModel.shippingLine;
                                if (checkoutModel.requiresShipping) {
                                    // Reuses the same bundle, still holding the apply mode and the
                                    // code, and asks the shipping task for the rate list.
                                    ShippingChargeTask shippingChargeTask = new ShippingChargeTask(-1, null, activity.getApplicationContext(), getString(R.string.list), bundle, new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object object) {
                                            // `isUpdated` becomes true only if a returned rate has
                                            // the same handle as the rate chosen before. Example:
                                            // chosen "standard", returned ["express", "standard"]
                                            // gives true. A null result, an empty list, or no
                                            // chosen rate leaves it false and triggers the alert.
                                            boolean isUpdated = false;
                                            if (object != null) {
                                                List<CheckoutModel.ShippingLine> shippingLines = (List<CheckoutModel.ShippingLine>) object;
                                                if (shippingLines.size() > 0) {
                                                    for (int index = 0; index < shippingLines.size(); index++) {
                                                        // shipping_line is null when the checkout has no
                                                        // chosen rate; then no returned rate matches.
                                                        if (shipping_line != null && shippingLines.get(index).handle.equals(shipping_line.handle)) {
                                                            isUpdated = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // The alert says the discount was applied but shipping
                                            // must be updated. Its OK button calls `openSearch()`
                                            // on the host, and the screen is not rebuilt on this
                                            // path.
                                            if (!isUpdated) {
                                                showAlert(getString(R.string.msg_discount_applied) + "\n" + getString(R.string.shipping_updated_error));
                                            } else {
                                                showItems();
                                                showOrderDetails();
                                            }
                                            // The host header is refreshed whether or not the rate
                                            // still matched.
                                            callback.setupToolbar();
                                            callback.loadLogo("address_shipping_page_update_shipping", "");
                                        }

                                        @Override
                                        public void onTaskFailed(Object errorMessage) {
                                            callback.loadLogo("address_shipping_page_update_shipping", "");
                                            // If the rate list fails while a rate was chosen, the
                                            // sheet closes and the same alert is shown without
                                            // rebuilding. With no chosen rate, the screen is
                                            // rebuilt instead.
                                            if (shipping_line != null && !TextUtils.isEmpty(shipping_line.handle)) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                callback.setupToolbar();
                                                showAlert(getString(R.string.msg_discount_applied) + "\n" + getString(R.string.shipping_updated_error));
                                            } else {
                                                showItems();
                                                showOrderDetails();
                                                callback.setupToolbar();
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
                                    });
                                    shippingChargeTask.start();
                                } else {
                                    showItems();
                                    showOrderDetails();
                                    callback.setupToolbar();
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object errorMessage) {
                                // A non-empty error message is shown on the input and the sheet
                                // stays open for another attempt. An empty or null message just
                                // closes the sheet. Either way the progress bar is hidden and the
                                // input is re-enabled.
                                callback.setupToolbar();
                                if (errorMessage != null && !TextUtils.isEmpty(errorMessage.toString())) {
                                    String updatedErrorMessage = errorMessage.toString();
                                    if (!TextUtils.isEmpty(updatedErrorMessage) && textInputLayout != null) {
                                        SpannableString error_message = new SpannableString(updatedErrorMessage);
                                        error_message.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, error_message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textInputLayout.setError(error_message);
                                        textInputLayout.setErrorEnabled(true);
                                    }
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                                progressBar.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                                editText.setEnabled(true);
                            }
                        });
                        discountTask.start();
                    }
                } catch (Exception ex) {

                }
            }
        });
        dialog.show();
    }

    /**
     * Opens a bottom sheet that applies a gift-card code through a `TagCheckoutTask`, with the
     * same validation and progress handling as the coupon sheet. A gift card triggers no
     * shipping-rate check, so success always rebuilds the screen and closes the sheet. The field
     * is not pre-filled.
     */
    private void showGiftCardDialog() {

        CrashReporter.logToCrashlytics(analyticsPrefix+"showGiftCouponDialog");
        dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(
                R.style.bottom_dialog_animation);

        dialog.setContentView(R.layout.dialog_offers_new);

        final DotProgressBar progressBar = (DotProgressBar) dialog.findViewById(R.id.progressbar);
        final RelativeLayout progressBarView = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        titleTextView.setText(getString(R.string.msg_offer_title_gift));

        final EditText editText = (EditText) dialog.findViewById(R.id.editTxt_offer);
        editText.setTextColor(getResources().getColor(R.color.checkout_page_edit_text_field_color));
        final TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        textInputLayout.setHint(getString(R.string.add_gift_card_code));

        final TextView button = (TextView) dialog.findViewById(R.id.btn_offer);
        button.setText(getString(R.string.offer_button_gift));
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(analyticsPrefix+"showGiftCouponDialog-tv_proceed_button");
                String code = editText.getText().toString().trim();
                if (code.isEmpty()) {
                    textInputLayout.setErrorEnabled(true);

                    SpannableString coupon_Error = new SpannableString(getString(R.string.offer_empty_gift));
                    coupon_Error.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, coupon_Error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textInputLayout.setError(coupon_Error);
                    return;
                } else if (!dataManager.isNetworkAvailable()) {
                    textInputLayout.setErrorEnabled(true);

                    SpannableString network_Error = new SpannableString(getString(R.string.internet_unavailble));
                    network_Error.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, network_Error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textInputLayout.setError(network_Error);
                    return;
                } else {
                    // Clears the earlier error before the request.
                    textInputLayout.setErrorEnabled(false);
                    textInputLayout.setError("");

                    progressBar.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    editText.setEnabled(false);
                    final Bundle bundle = new Bundle();
                    // Uses the same bundle keys as the coupon flow: the apply mode under "TAG" and
                    // the code under `tag_code`.
                    bundle.putSerializable("TAG", getString(R.string.tag_apply));
                    bundle.putString(getString(R.string.tag_code), code);
                    TagCheckoutTask tagCheckoutTask = new TagCheckoutTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object object) {
                            // The rebuild adds a chip for the new card, and `showOrderDetails()`
                            // appends the add chip after it.
                            showItems();
                            showOrderDetails();
                            callback.setupToolbar();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            callback.loadLogo("address_shipping_page_update_shipping", "");
                        }

                        @Override
                        public void onTaskFailed(Object errorMessage) {
                            // Failure handling matches the coupon sheet: a non-empty message is
                            // shown on the input, while an empty or null one closes the sheet. The
                            // controls are always re-enabled.
                            callback.setupToolbar();
                            if (errorMessage != null && !TextUtils.isEmpty(errorMessage.toString())) {
                                String updatedErrorMessage = errorMessage.toString();
                                if (!TextUtils.isEmpty(updatedErrorMessage) && textInputLayout != null) {
                                    SpannableString error_message = new SpannableString(updatedErrorMessage);
                                    error_message.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, error_message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    textInputLayout.setError(error_message);
                                    textInputLayout.setErrorEnabled(true);
                                }
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            button.setVisibility(View.VISIBLE);
                            editText.setEnabled(true);
                        }
                    });
                    tagCheckoutTask.start();
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation, then removes the coupon with a `CheckoutTask` in remove mode. In the
     * positive handler, `dialog` refers to the confirmation's `DialogInterface` parameter, not the
     * bottom-sheet field, so each dismiss inside targets the confirmation. Errors from the task
     * are shown as a toast rather than on an input field.
     */
    private void confirmRemoveCoupon(final String code) {
        try {
            CrashReporter.logToCrashlytics(analyticsPrefix+"showRemoveCouponWarningPopup");
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_coupon))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The `final` parameter shadows the `dialog` field and is captured by the
                        // nested callbacks below.
                        public void onClick(final DialogInterface dialog, int whichButton) {
                            try {
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("TAG", getString(R.string.remove));
                                // `code` is either the unstripped code from the remove icon's tag
                                // or the displayed `appliedCoupon`.
                                bundle.putString(getString(R.string.tag_code), code);
                                CheckoutTask checkoutTask = new CheckoutTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        // Clears the banner as soon as the removal succeeds,
                                        // before the shipping check, so the banner is cleared even
                                        // on the alert path.
                                        appliedCoupon = "";
                                        content.textView13.setVisibility(View.VISIBLE);
                                        content.relativeLayout5.setVisibility(View.GONE);
                                        content.imageView2.setVisibility(View.GONE);
                                        final CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
                                        // Captures the chosen rate so it can be compared with the
                                        // list fetched after the removal.
                                        final CheckoutModel.ShippingLine shipping_line = checkoutModel.shippingLine;
                                        if (checkoutModel.requiresShipping) {
                                            ShippingChargeTask shippingChargeTask = new ShippingChargeTask(-1, null, activity.getApplicationContext(), getString(R.string.list), bundle, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object object) {
                                                    // Same rate-matching rule as in the apply flow: only
                                                    // an identical handle in the new list counts as
                                                    // still valid.
                                                    boolean isUpdated = false;
                                                    if (object != null) {
                                                        List<CheckoutModel.ShippingLine> shippingLines = (List<CheckoutModel.ShippingLine>) object;
                                                        if (shippingLines.size() > 0) {
                                                            for (int index = 0; index < shippingLines.size(); index++) {
                                                                if (shipping_line != null && shippingLines.get(index).handle.equals(shipping_line.handle)) {
                                                                    isUpdated = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (dialog != null) {
                                                        dialog.dismiss();
                                                    }
                                                    if (!isUpdated) {
                                                        // Unlike the apply flow, this alert has no "discount
                                                        // applied" prefix. OK still calls `openSearch()`.
                                                        showAlert(getString(R.string.shipping_updated_error));
                                                    } else {
                                                        showItems();
                                                        showOrderDetails();
                                                    }
                                                    callback.setupToolbar();
                                                    callback.loadLogo("address_shipping_page_update_shipping", "");
                                                }

                                                @Override
                                                public void onTaskFailed(Object errorMessage) {
                                                    callback.loadLogo("address_shipping_page_update_shipping", "");
                                                    // Mirrors the apply flow. If a rate was chosen, an
                                                    // alert is shown without a rebuild; otherwise the
                                                    // screen is rebuilt.
                                                    if (shipping_line != null && !TextUtils.isEmpty(shipping_line.handle)) {
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                        callback.setupToolbar();
                                                        showAlert(getString(R.string.shipping_updated_error));
                                                    } else {
                                                        showItems();
                                                        showOrderDetails();
                                                        callback.setupToolbar();
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                }
                                            });
                                            shippingChargeTask.start();
                                        } else {
                                            showItems();
                                            showOrderDetails();
                                            callback.setupToolbar();
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        // A non-empty error message is shown as a toast. An empty
                                        // or null one just closes the confirmation.
                                        callback.setupToolbar();
                                        if (errorMessage != null && !TextUtils.isEmpty(errorMessage.toString())) {
                                            String updatedErrorMessage = errorMessage.toString();
                                            if (!TextUtils.isEmpty(updatedErrorMessage)) {
                                                showCustomToast(updatedErrorMessage);
                                            }
                                        } else {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                                checkoutTask.start();
                            } catch (Exception ex) {

                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        // "No" has no action of its own beyond the builder's default close.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } catch (Exception ex) {

        }
    }

    /**
     * Asks for confirmation, then removes a gift card by passing the card row's full JSON name
     * under `tag_model_json` to a `CheckoutSubmitTask` in remove mode. As in
     * `confirmRemoveCoupon`, `dialog` inside the handler is the confirmation's own
     * `DialogInterface`. There is no shipping check, so success always rebuilds the screen.
     */
    private void confirmRemoveGiftCard(final String code) {
        try {
            CrashReporter.logToCrashlytics(analyticsPrefix+"showRemoveGiftCardWarningPopup");
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int whichButton) {
                            try {
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("TAG", getString(R.string.remove));
                                bundle.putString(getString(R.string.tag_model_json), code);
                                CheckoutSubmitTask checkoutSubmitTask = new CheckoutSubmitTask(-1, null, activity.getApplicationContext(), bundle, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        // The rebuild removes the card's chip; the add chip
                                        // remains only if another card is still applied.
                                        showItems();
                                        showOrderDetails();
                                        callback.setupToolbar();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        callback.loadLogo("address_shipping_page_update_shipping", "");
                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        // Failure shows a non-empty message as a toast, and
                                        // otherwise just closes the confirmation.
                                        callback.setupToolbar();
                                        if (errorMessage != null && !TextUtils.isEmpty(errorMessage.toString())) {
                                            String updatedErrorMessage = errorMessage.toString();
                                            if (!TextUtils.isEmpty(updatedErrorMessage)) {
                                                showCustomToast(updatedErrorMessage);
                                            }
                                        } else {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                                checkoutSubmitTask.start();
                            } catch (Exception ex) {

                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } catch (Exception ex) {

        }
    }

    /**
     * Shows a modal alert that cannot be cancelled by back or an outside tap. Its only button
     * calls the host's `openSearch()`, so every shipping-update alert ends on that action.
     */
    private void showAlert(String message) {
        new android.app.AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        callback.openSearch();
                    }
                })
                .create()
                .show();
    }

    /**
     * Fetches product data for the given plain ids and copies each returned title onto the
     * matching line item. The items are then bound in a new adapter. Matching strips the global-ID
     * prefix from each line item's product id. For each returned product, the inner loop stops at
     * the first match, so when two line items share a product only the earlier one gets the title.
     * If the fetch fails, the items are bound with the titles they already had.
     */
    public void loadProductTitles(final ArrayList<ProductModel> productModelList) {

        // Captures the list read from the current checkout when the call is made; titles are
        // written onto those `LineItem` objects.
        final List<LineItem> lineItems  = sdkUtility.getCheckoutNew().lineItems;

        productLoader.fetchMetafields(activity.getApplicationContext(), productModelList, null, false, true, null, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object productsWithTitle) {

                ArrayList<ProductModel> arrayList = (ArrayList<ProductModel>) productsWithTitle;

                for (int i = 0; i < arrayList.size(); i++) {
                    for (int j = 0; j < lineItems.size(); j++) {
                        String productId = lineItems.get(j).productId;
                        if (productId.contains("gid://shopify/Product/")) {
                            productId = productId.replace("gid://shopify/Product/", "");
                        }
                        if (arrayList.get(i).getProduct_id().equals(productId)) {
                            lineItems.get(j).title = arrayList.get(i).getTitle();
                            break;
                        }
                    }
                }
                content.recyclerView.setAdapter(new SummaryAdapter(lineItems));
            }

            @Override
            public void onTaskFailed(Object errorMessage) {
                content.recyclerView.setAdapter(new SummaryAdapter(lineItems));
            }
        });
    }

    /**
     * Binds the line items into read-only rows of the shared cart item layout. Every position
     * reports view type 2, so `onCreateViewHolder` always takes the sizing branch and
     * `onBindViewHolder` binds every row. The constructor reads the listing display flags into the
     * fragment's fields.
     */
    private class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Always 0, so `getItemCount()` equals the list size. A null or empty list gives 0 rows.
         */
        private final int viewType = 0;
        private com.squareup.picasso.Picasso picasso;
        private List<LineItem> items;
        private AppSession imageHelper;
        private ImageConfigModel imageConfig;

        SummaryAdapter(List<LineItem> items) {
            this.picasso = ImageLoader.getInstance(activity);
            this.imageHelper = AppSession.getInstance(activity);
            this.items = items;
            // Left null when the client has no image config, which makes `onCreateViewHolder` keep
            // the -1 sentinel size.
            if (AppConfig.clientInfo.getImageConfigModel() != null) {
                imageConfig = AppConfig.clientInfo.getImageConfigModel();
            }

            // Each flag is written to the fragment's own fields, and only when its JSON object has
            // a non-null "show" value. Otherwise the previous value is kept, starting from true. A
            // "show" value that `getBoolean` cannot read leaves the flag unchanged.
            if(AppConfig.productListingConfig != null){
                if(AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")){
                    try {
                        showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    }catch (Exception e){

                    }
                }
                if(AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")){
                    try {
                        showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){

                    }
                }
                if(AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")){
                    try {
                        showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    }catch (Exception e){

                    }
                }

            }



        }

        @Override
        public int getItemCount() {
            return items != null && items.size() > 0 ? (items.size() + viewType) : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                case 2:
                    // -1 means "keep the layout's own size", and `ItemViewHolder` checks for it.
                    // "vertical" makes the height 1.5 times the list item width; for example, 100
                    // px wide gives 150 px tall. "square" makes the height equal to the width. Any
                    // other type keeps -1.
                    int width = -1, height = -1;
                    if (imageConfig != null) {
                        String vt = imageConfig.getImage_view_type();
                        switch (vt) {
                            case "vertical":
                                width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) ((float) width * ((float) 1.5));
                                break;
                            case "square":
                                width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;

                        }
                    }
                    android.view.View view;
                    // Inflated without a parent, so the layout's root layout params are not
                    // applied.
                    view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.shipping_cart_item, null);
                    RecyclerView.ViewHolder viewHolder = new ItemViewHolder(view, width, height);
                    return viewHolder;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only view type 2 is bound, which matches every position returned by
            // `getItemViewType`.
            if (holder.getItemViewType() == 2) {
                try {
                    ItemViewHolder viewHolder = (ItemViewHolder) holder;
                    LineItem lineItem = items.get(position);

                    String cartImage = lineItem.id;

                    ImageInfo imageInfo = lineItem.image;

                    // Loads the image resized to the list item dimensions with a resize transform
                    // and center crop. If that fails, it retries the same URL with only the resize
                    // transform. If the retry also fails, the gray background and the no-image
                    // drawable are shown.
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getSrc())) {
                        try {
                            String imageUrl;
                            int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                            int height = (int) getResources().getDimension(R.dimen.product_listitem_height);

                            imageUrl = imageInfo.getSrc();
                            final String src = imageUrl;
                            picasso.load(imageUrl).resize(width, (int) getResources().getDimension(R.dimen.product_listitem_height))
                                    .transform(new ResizeTransformation(activity, width, height)).centerCrop().into(viewHolder.productImage,
                                    new PicassoImageLoadedCallback(viewHolder.productImageProgress) {
                                        @Override
                                        public void onSuccess() {
                                            // Hides `progressBar` once the first load ends,
                                            // whether it succeeded or failed.
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            picasso.load(src).transform(new ResizeTransformation(activity, width, height)).into(viewHolder.productImage,
                                                    new PicassoImageLoadedCallback(viewHolder.productImageProgress) {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                            viewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    });
                        } catch (Exception ex) {
                        }
                    } else {
                        // Items without an image source get the placeholder straight away, and
                        // their spinner is hidden.
                        viewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                        viewHolder.productImageProgress.setVisibility(View.GONE);
                        viewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                    // The title is rendered as HTML, and an empty title clears any text left from
                    // a recycled row.
                    if (!TextUtils.isEmpty(lineItem.title)) {
                        viewHolder.productName.setText(Html.fromHtml(lineItem.title));
                    } else {
                        viewHolder.productName.setText("");
                    }

                    String variantTitle = lineItem.variantTitle;
                    String optionText = "";
                    // A variant title that contains the default title value is treated as "no
                    // variant" and left out of the option text.
                    if (!variantTitle.contains(getResources().getString(R.string.default_title_value))) {
                        optionText = optionText + variantTitle;
                    }


                    viewHolder.quantity.setText(String.format(getString(R.string.msg_quantity), String.valueOf(lineItem.quantity)));

                    // Prices are shown only for a positive unit price. With discount allocations,
                    // the first allocation's amount covers the whole line, so it is divided by the
                    // quantity to get a per-unit discount. Example: price 20, quantity 2 and
                    // allocation "10" give a unit discount of 5, a final price of 15 and a
                    // percentage of (20 - 15) * 100 / 20 = 25.
                    if (lineItem.price.floatValue() > 0) {
                        if(lineItem.discountAllocations != null && lineItem.discountAllocations.size() > 0) {
                            if (!lineItem.price.equals(lineItem.discountAllocations.get(0).amount)){
                                // showDiscount
                                if(showOriginalPrice) {
                                    viewHolder.mrpPrice.setVisibility(View.VISIBLE);
                                    viewHolder.mrpPrice.setText(sessionManager.formatPrice(String.valueOf(lineItem.price.floatValue()), "product.compare_at_price"));
                                }
                                viewHolder.discountedPrice.setVisibility(View.VISIBLE);

                                float unitDiscountPrice = Float.parseFloat(lineItem.discountAllocations.get(0).amount)/lineItem.quantity;
                                float fianlPrice = lineItem.price.floatValue() - unitDiscountPrice;
                                viewHolder.discountedPrice.setText(sessionManager.formatPrice(String.valueOf(fianlPrice),"product.price"));

                                float percentage = 0f;
                                if (unitDiscountPrice != 0)
                                    percentage = (lineItem.price.floatValue() - (fianlPrice))*100f/(lineItem.price.floatValue());
                                String off = sessionManager.formatPercentage(String.valueOf(percentage));
                                // The percentage text is filled in, but the view stays hidden, and
                                // it is hidden again after binding.
                                viewHolder.discountPercent.setVisibility(View.GONE);
                                viewHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), off));
                                viewHolder.mrpPrice.setPaintFlags(viewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                // The first discount application's title is shown as the offer
                                // message when it is present.
                                if (lineItem.discountAllocations.get(0).discountApplications != null && lineItem.discountAllocations.get(0).discountApplications.size() > 0 && lineItem.discountAllocations.get(0).discountApplications.get(0).title != null){
                                    viewHolder.offerMessage.setVisibility(View.VISIBLE);
                                    viewHolder.offerMessage.setText(lineItem.discountAllocations.get(0).discountApplications.get(0).title);
                                }
                            }
                        }else {
                            // Without allocations the row shows just the unit price and hides the
                            // original price, percent and offer views.
                            viewHolder.discountedPrice.setVisibility(View.VISIBLE);
                            viewHolder.discountedPrice.setText(sessionManager.formatPrice(String.valueOf(lineItem.price.floatValue()), "product.price"));
                            viewHolder.discountPercent.setVisibility(View.GONE);
                            viewHolder.mrpPrice.setVisibility(View.GONE);
                            viewHolder.offerMessage.setVisibility(View.GONE);

                        }
                    } else {
                        // A zero or negative price hides the price view.
                        viewHolder.discountedPrice.setVisibility(View.GONE);
                    }

                    // Builds one HTML line per custom attribute, in the form bold "key : "
                    // followed by the value. The keys `pa_linked_products`, `hide_from_display`,
                    // and any key listed in the `hide_from_display` JSON array are left out.
                    // Example: `{"Engraving":"AB", "_ref":"x", "hide_from_display":"[\"_ref\"]"}`
                    // yields only the Engraving line. The lines follow `HashMap` iteration order,
                    // which is not fixed.
                    if (lineItem.customAttributes != null && lineItem.customAttributes.size() > 0) {

                        final HashMap<String, String> dataSet = lineItem.customAttributes;

                        String optionTypeValue = "";
                        ArrayList<String> hideOpList = new ArrayList<>();

                        // Keys listed under "hide_from_display" are not shown
                        if(dataSet.containsKey("hide_from_display")){
                            String blackListProperties = dataSet.get("hide_from_display");
                            // The `hide_from_display` value must be a JSON array string; if it is
                            // not, the `JSONException` ends binding for this row in the outer
                            // catch.
                            JSONArray hideArray = new JSONArray(blackListProperties);
                            for (int index = 0; index < hideArray.length(); index++) {
                                hideOpList.add(hideArray.getString(index));
                            }
                        }

                        for(Map.Entry<String, String> entry : dataSet.entrySet()){

                            String _key = entry.getKey();
                            if(_key.equals("pa_linked_products")){
                                continue;
                            }
                            if(_key.equals("hide_from_display")){
                                continue;
                            }
                            //Skip the key if it is eligible of hide from ui, as per "hide_from_display" contract
                             if(hideOpList.contains(_key)){
                                 continue;
                             }

                            String _value = entry.getValue();
                            if(!TextUtils.isEmpty(optionTypeValue)){
                                optionTypeValue = optionTypeValue+"<br/>";
                            }
                            optionTypeValue = optionTypeValue+"<font color='#000000'><strong>"+_key+" : </strong></font>"+_value;
                        }

                        // Attribute lines follow the variant text, separated by a line break. When
                        // there is no variant text, they stand alone.
                        if (!TextUtils.isEmpty(optionTypeValue)){
                            if(TextUtils.isEmpty(optionText)){
                                optionText = optionTypeValue;
                            }else{
                                optionText = optionText +"<br/>"+optionTypeValue;
                            }
                        }

                    }

                    // The option view is hidden when neither variant text nor any displayable
                    // attribute remains.
                    if(TextUtils.isEmpty(optionText)){
                        viewHolder.variantOption1.setVisibility(View.GONE);
                    }else{
                        viewHolder.variantOption1.setVisibility(View.VISIBLE);
                        viewHolder.variantOption1.setText(Html.fromHtml(optionText));
                    }
                    // The shared cart item layout also holds edit, remove and shipping-charge
                    // controls; the summary row hides them.
                    viewHolder.removeIcon.setVisibility(View.GONE);
                    viewHolder.removeText.setVisibility(View.GONE);
                    viewHolder.discountPercent.setVisibility(View.GONE);
                    viewHolder.shippingChargesLayout.setVisibility(View.GONE);
                    viewHolder.editIcon.setVisibility(View.GONE);
                    viewHolder.editText.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row's position.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A constant type, so every row uses `ItemViewHolder`.
            return 2;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout userImageLayout, shippingChargesLayout;
            ImageView productImage;
            TextView productName;
            DotProgressBar productImageProgress;
            TextView quantity;
            ImageView removeIcon;
            ImageView editIcon;
            TextView availabilityText;
            TextView mrpPrice;
            TextView discountPercent;
            TextView variantOption1;
            TextView discountedPrice;
            TextView removeText;
            TextView editText;
            TextView shippingChargesValue;
            TextView variantOption3;
            TextView variantOption2;
            TextView offerMessage;

            /**
             * Looks up the views of the cart item layout and tints the remove and edit icons. A
             * `width` of -1 leaves the image size alone and gives it a white background. Any other
             * value sets both layout dimensions to the computed size.
             */
            public ItemViewHolder(android.view.View itemView, int width, int height) {
                super(itemView);
                userImageLayout = itemView.findViewById(R.id.layout_user_image);
                shippingChargesLayout = itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = itemView.findViewById(R.id.imgView_product_image);
                productName = itemView.findViewById(R.id.txtview_product_name);
                productImageProgress = itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                variantOption1 = itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantity = itemView.findViewById(R.id.txt_item_qty_value);
                discountedPrice = itemView.findViewById(R.id.txt_price_discounted);
                mrpPrice = itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = itemView.findViewById(R.id.txt_discount_percent);
                removeIcon = itemView.findViewById(R.id.img_remove_item);
                removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                removeText = itemView.findViewById(R.id.txt_remove_item);
                editIcon = itemView.findViewById(R.id.img_edit_item);
                editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                editText = itemView.findViewById(R.id.txt_edit_item);
                availabilityText = itemView.findViewById(R.id.item_availability_textview);
                offerMessage = itemView.findViewById(R.id.txt_offer_message);
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }
}
