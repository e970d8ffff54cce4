package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.Cart;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.view.ErrorSpan;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Utility;
import privaza.android.baselib.listeners.CartCallbacks;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    private AppSession cartController;
    private ArrayList<ShoppingCartItem> cartItems = null;


    private int cartItemCount = 0;
    TextView messageView;
    private ItemClickListener clickListener = null;
    private DotProgressBar progressBar;
    private RelativeLayout loadingLayout;
    private LinearLayout integrationsContainer;
    private boolean isVisible;
    private HashMap<String, String> orderAttributes;
    private ArrayList<String> cartWarnings;
    private ArrayList<IntegrationsModel> integrationsList;
    private ArrayList<IntegrationsModel> cartIntegrations;
    private HashMap<String, Boolean> completionStatus;
    boolean fromPlaceOrder;
    private Button checkoutButton;
    private ClickHandler cartClickListener = null;
    private AppActionListener actionListener;
    private ImageConfigModel imageConfig;
    private String cartToken;
    private RelativeLayout appliedCouponLayout;
    private ImageView couponSelectIcon;
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private TextView couponAppliedText;
    private TextView couponInfoText;
    private Messenger messenger;
    SDKUtility sdkUtility;
    float x1;
    float x2;
    float y1;
    Utility utility;
    private boolean addedFromScript;
    BroadcastReceiver cartUpdateReceiver;
    View.OnClickListener viewClickListener;

    /**
     * On touching the cart item.
     */
    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The item row's tag holds its position in cartItems. Views with no tag or a negative
            // tag are ignored.
            Integer menuPosition = (Integer) view.getTag();
            if (menuPosition != null && menuPosition >= 0) {
                new CartItemDialog(CartFragment.this, menuPosition).show();
            }

        }
    }

    /**
     * Removing the item from shopping cart.
     */
    public void deleteCartItem(int position, TextView viewUseLimit) {

        try {
            ShoppingCartItem item = cartItems.get(position);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            Bundle args = new Bundle();
            args.putBoolean("send_order_details", true);
            args.putString("TAG", getString(R.string.delete));
            // A visible use-limit view marks the item as out of stock for the delete request.
            if (viewUseLimit.getVisibility() == View.VISIBLE)
                args.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            args.putParcelable(getString(R.string.cart_item), item);
            args.putString("source_screen", getString(R.string.cart));
            // Cart changes from user actions reset addedFromScript, which is later reported to
            // scripts as "is_webview".
            addedFromScript = false;
            openScreen(9, args);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Walks every integration view in container order and marks each required one that has an
     * empty value. The loop does not stop at the first failure, so every invalid field gets its
     * error shown. Each child view's tag must hold its IntegrationsModel.
     */
    private boolean validateIntegrations() {
        boolean isValid = true;
        for (int i = 0; i < integrationsContainer.getChildCount(); i++) {
            View childView = integrationsContainer.getChildAt(i);
            IntegrationsModel integrationsModel = (IntegrationsModel) childView.getTag();
            if (integrationsModel.isRequired() && TextUtils.isEmpty(integrationsModel.getValue())) {
                switch (integrationsModel.getType()) {

                    case "note": {
                        TextInputLayout input_layout = childView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        input_layout.setErrorEnabled(true);
                        // The error text is blank spaces, not empty, so the layout still draws its
                        // error state without showing a message.
                        input_layout.setError("  ");
                        isValid = false;
                    }
                    break;
                    case "local_delivery": {
                        CartLocalDeliveryModel model = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
                        if (TextUtils.isEmpty(model.getSelected_display_date())) {
                            EditText datePickerButton = (EditText) childView.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout input_layout_datepicker_btn = (TextInputLayout) childView.findViewById(R.id.ui_datepicker_textinput);
                            input_layout_datepicker_btn.setErrorEnabled(true);
                            input_layout_datepicker_btn.setError("  ");
                            datePickerButton.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(model.getSelected_time())) {
                            EditText datePickerButton = (EditText) childView.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timePickerTextInput = (TextInputLayout) childView.findViewById(R.id.ui_timePicker_textinput);
                            timePickerTextInput.setErrorEnabled(true);
                            timePickerTextInput.setError("  ");
                            datePickerButton.setTextColor(Color.RED);
                        }
                        // A required local delivery with an empty value fails even when both date
                        // and time are set; only the red marking depends on which one is missing.
                        isValid = false;
                    }
                    break;
                    case "checkbox": {
                        // A required checkbox that is unchecked always fails, and a message is
                        // shown only when one is configured.
                        isValid = false;
                        if (!TextUtils.isEmpty(integrationsModel.getError_message())) {
                            showErrorMessage(integrationsModel.getError_message());
                        }
                    }
                    break;


                }

            }
        }
        return isValid;
    }

    private void validateCartItem(ShoppingCartItem item) {
        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.validate));
        args.putBoolean("send_order_details", true);
        // The sync token is sent only when loadSyncValue found a non-empty stored value.
        if (!TextUtils.isEmpty(cartToken))
            args.putString("sync", cartToken);
        if (item != null)
            args.putParcelable("extra_details", item);
        openScreen(31, args);
    }

    /**
     * Update the selected quantity of cart item.
     */
    public void updateCartItem(int position, int qty, String optionName) {
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.tag_update));
        args.putInt("ID", qty);
        args.putString("FROM", optionName);
        args.putBoolean("send_order_details", true);
        args.putParcelable(getString(R.string.cart_item), item);
        args.putString("source_screen", getString(R.string.cart));
        addedFromScript = false;
        openScreen(9, args);
    }

    /**
     * delete all cart items
     */
    private void clearCart() {

        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.clear_list));
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        addedFromScript = false;
        openScreen(9, args);
    }

    /**
     * Called to load the sync value.
     *
     */
    private void loadSyncValue() {
        String sync = prefs.getString("sync", "");
        // An empty stored sync value leaves any earlier cartToken unchanged.
        if (!TextUtils.isEmpty(sync)) {

            cartToken = sync;
        }
    }

    private void updateDiscountView() {
        if (!isVisible())
            return;
        // AppConfig.appVersion holds the discount code in this screen. It is seeded from the
        // applied Cart code when it is empty.
        if (AppConfig.appVersion.isEmpty() && Cart.getInstance() != null && ((Cart.getInstance().isApplied))) {
            AppConfig.appVersion = Cart.getInstance().code;
        }
        if (!TextUtils.isEmpty(AppConfig.appVersion)) {
            // The coupon previously shown as applied is no longer applied and no local discount
            // exists, so the user is told it lapsed and the discount is reapplied without
            // confirmation.
            if (appliedCouponLayout.getVisibility() == View.VISIBLE && sdkUtility.getLocalDiscount() == null && Cart.getInstance() != null && !(Cart.getInstance().isApplied)) {
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponLayout.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
                showErrorMessage(getResources().getString(R.string.discount_no_longer_available));
                applyCartDiscount(false);
            } else if (Cart.getInstance() != null && ((Cart.getInstance().isApplied))) {
                couponCodeText.setVisibility(View.GONE);
                appliedCouponLayout.setVisibility(View.VISIBLE);
                couponSelectIcon.setVisibility(View.VISIBLE);
                String discountCode = AppConfig.appVersion;
                String mobileDiscount = prefs.getString(getString(R.string.tag_mobile_discount), "");
                // A stored mobile discount tag is removed from the code shown to the user, for
                // example "SAVE10" plus the tag displays as "SAVE10".
                if (!TextUtils.isEmpty(mobileDiscount) && discountCode.contains(mobileDiscount)) {
                    discountCode = discountCode.replace(mobileDiscount, "");
                }
                Spanned html = Html.fromHtml("<font color=\"#0099cc\">" + discountCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                appliedCouponCodeText.setText(html);
                String value = sessionManager.formatPrice(Cart.getInstance().amount);
                // The message resource takes a format argument only when it contains '%';
                // otherwise the price is appended after a space.
                if (activity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf('%'))) {
                    couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message, value));
                } else {
                    couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message) + " " + value);
                }
                couponAppliedText.setVisibility(View.VISIBLE);


                // The info text replaces the amount line when the Cart asks for it.
                if (Cart.getInstance().showInfo) {
                    couponInfoText.setVisibility(View.VISIBLE);
                    couponAppliedText.setVisibility(View.GONE);
                } else {
                    couponInfoText.setVisibility(View.GONE);
                }
            }
        } else {
            if ((Cart.getInstance() == null || Cart.getInstance().code.isEmpty())) {
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponLayout.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
            }
            // No code is held locally, but the SDK cart still reports its first discount as
            // applied, so it is reapplied to resync.
            if (sdkUtility.getCart() != null && sdkUtility.getCart().discounts.size() > 0 && sdkUtility.getCart().discounts.get(0).applied)
                applyCartDiscount(false);
        }
    }

    private void showApplyCouponDialog() {
        CrashReporter.logToCrashlytics("CarPg-showApplyCouponDialog");

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        RelativeLayout progressLayout = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar sheetProgressBar = dialog.findViewById(R.id.progressbar);
        TextView title = dialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.offer_title_coupon));

        final EditText couponInput = dialog.findViewById(R.id.editTxt_offer);
        if (!TextUtils.isEmpty(AppConfig.appVersion)) {
            couponInput.setText(AppConfig.appVersion);
            couponInput.setSelection(couponInput.getText().length());  // set cursor at final
        }
        final TextInputLayout couponInputLayout = dialog.findViewById(R.id.offer_TextInputLayout);
        couponInputLayout.setHint(getString(R.string.offer_hint_coupon));
        final TextView applyButton = dialog.findViewById(R.id.btn_offer);
        applyButton.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        applyButton.setAllCaps(true);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("CarPg-showApplyCouponDialog-tv_proceed_button");

                    // Validation order is empty code first, then network. Only when both pass are
                    // the input and button locked while applyCouponWithSheet runs, which is then
                    // responsible for unlocking them.
                    final String couponCode = couponInput.getText().toString();
                    if (couponCode.isEmpty()) {
                        couponInputLayout.setErrorEnabled(true);
                        Spannable span = new SpannableString(getString(R.string.offer_empty_coupon));
                        span.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponInputLayout.setError(span);
                    } else if (!dataManager.isNetworkAvailable()) {
                        couponInputLayout.setErrorEnabled(true);
                        Spannable span = new SpannableString(getString(R.string.internet_unavailble));
                        span.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponInputLayout.setError(span);
                    } else {
                        couponInputLayout.setError("");
                        couponInputLayout.setErrorEnabled(false);
                        sheetProgressBar.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.INVISIBLE);
                        couponInput.setEnabled(false);
                        applyCouponWithSheet(couponCode, dialog, couponInputLayout, sheetProgressBar, applyButton, couponInput);
                    }

                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        });
        dialog.show();

    }

    private void showRemoveCouponWarning(String warningMessage) {
        try {
            CrashReporter.logToCrashlytics("CarPg-showRemoveCouponWarningPopup");

            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(warningMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Confirming removal clears the searching flag before the discount
                                // is reapplied.
                                AppConfig.isSearching = false;
                                applyCartDiscount(true);
                            } catch (Exception e) {

                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
        } catch (Exception e) {

        }
    }

    private void dispatchEvent(String event) {
        runIntegrationEvent(event, null, null);
    }

    /**
     * Fires event on every observer of every integration whose "on" matches, so one event can run
     * several scripts. Only the "webview" type is handled. When a script is started, taskCallback
     * is completed from that script's result, so with several matches it may be called more than
     * once. When nothing matches, it is completed once with null at the end.
     */
    private void runIntegrationEvent(String event, Object data, TaskCallback taskCallback) {
        String eventName = event;
        boolean isEventFired = false;
        if (integrationsList.size() > 0) {
            for (int j = 0; j < integrationsList.size(); j++) {
                IntegrationsModel webViewModel = integrationsList.get(j);
                ArrayList<ObserverModel> windowModelArrayList = webViewModel.getObserverModelArrayList();
                for (int i = 0; i < windowModelArrayList.size(); i++) {
                    ObserverModel model = windowModelArrayList.get(i);

                    if (eventName.equals(model.on)) {
                        WebView mWebView = null;
                        isEventFired = true;
                        if (webViewModel.getDetailsObject() instanceof View) {
                            View privazaWebViewLayout = (View) webViewModel.getDetailsObject();
                            mWebView = privazaWebViewLayout.findViewById(R.id.webview_1_webview);
                        }
                        switch (webViewModel.getType()) {

                            case "webview":

                                try {
                                    /**
                                     * Handling enabling/disabling checkout button for showing errors from webview
                                     */
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(webViewModel.getIntegration_id()) && cartWarnings.contains(webViewModel.getIntegration_id())) {
                                        // If this integration is listed in cartWarnings, checkout
                                        // stays hidden and the integration is marked incomplete
                                        // until its script responds.
                                        checkoutButton.setVisibility(View.GONE);
                                        completionStatus.put(webViewModel.getIntegration_id(), false);
                                    }
                                    /**
                                     * if the eventName is equal to the specified event name add the JSON data to the method specified in the webViews javascript "action" object
                                     */
                                    AppHelper helper = AppHelper.getInstance();
                                    JSONObject json = new JSONObject();
                                    JSONObject jsonDataObject = helper.getCommonJson(activity.getApplicationContext(), null);
                                    jsonDataObject.put("screen", "cart");
                                    jsonDataObject.put("is_webview", addedFromScript);
                                    jsonDataObject.put("event", webViewModel.getEvent());
                                    // The cart payload is built from the controller's current
                                    // items, cart integrations and order attributes, so its
                                    // content depends on when the event fires.
                                    jsonDataObject.put("cart", helper.getCartJson(activity.getApplicationContext(), cartController.getCartItems(), cartIntegrations, orderAttributes));

                                    json.put("json_data", jsonDataObject);
                                    String dataString = json.toString();

                                    if (!TextUtils.isEmpty(dataString)) {
                                        String webviewModelAction = model.action;
                                        if (webviewModelAction.contains("jsonData")) {
                                            // The bridge call for a "jsonData" action shows the
                                            // transparent loading overlay. Only handleResult hides
                                            // it again, and only while the fragment is still
                                            // added.
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                            // The "jsonData" placeholder in the action text is
                                            // replaced with the whole serialized payload, and any
                                            // "javascript:" prefix is stripped because
                                            // evaluateJavascript takes bare script. A null
                                            // mWebView would throw here, and the catch below would
                                            // swallow it, so the callback would never run for this
                                            // integration.
                                            mWebView.evaluateJavascript(webviewModelAction.replace("jsonData", dataString).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                    // The result can come back after the fragment is
                                                    // detached. The early return skips both the view
                                                    // updates and the taskCallback, so a caller waiting
                                                    // on it gets no call in that case.
                                                    if (!isAdded())
                                                        return;
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingLayout.setVisibility(View.GONE);

                                                    // An integration named in cartWarnings is marked
                                                    // complete only once its script has answered.
                                                    // updateLoadingState then re-evaluates the state
                                                    // using completionStatus.
                                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(webViewModel.getIntegration_id()) && cartWarnings.contains(webViewModel.getIntegration_id())) {
                                                        completionStatus.put(webViewModel.getIntegration_id(), true);
                                                        updateLoadingState();
                                                    }
                                                    // set when the page asks to wait for the bridge; the callback then already got the result
                                                    boolean isAlreadyAdded = false;
                                                    if (!TextUtils.isEmpty(s)) {
                                                        JSONObject json1 = null;
                                                        try {
                                                            json1 = new JSONObject(s);
                                                            // A "wait_for_bridge" reply keeps the loading
                                                            // overlay up and passes the parsed reply to
                                                            // taskCallback at once. isAlreadyAdded then stops
                                                            // the later null completion, so the callback fires
                                                            // exactly once either way.
                                                            if (!json1.isNull("type") && json1.getString("type").equals("wait_for_bridge")) {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                loadingLayout.setVisibility(View.VISIBLE);
                                                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                                isAlreadyAdded = true;
                                                                if (taskCallback != null)
                                                                    taskCallback.onTaskCompleted(json1);
                                                            } else {
                                                                isAlreadyAdded = false;
                                                            }
                                                            if (isAlreadyAdded == false) {
                                                                // Any other JSON reply is treated as a cart from the
                                                                // page and replaces the current cart. A reply that
                                                                // is not valid JSON is dropped silently by the empty
                                                                // catch.
                                                                addItemsFromJson(json1);
                                                            }

                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                    // The null completion is reached when the reply is
                                                    // empty, is not a wait request, or failed to parse.
                                                    if (!isAlreadyAdded) {
                                                        if (taskCallback != null)
                                                            taskCallback.onTaskCompleted(null);
                                                    }
                                                }
                                            });
                                        } else if (webviewModelAction.contains("all_data")) {
                                            // The "all_data" variant shows no loading overlay and
                                            // ignores the script's return value. It only restores
                                            // the checkout button that was hidden for a warned
                                            // integration, then completes the callback with null.
                                            mWebView.evaluateJavascript(webviewModelAction.replace("all_data", dataString).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(webViewModel.getIntegration_id()) && cartWarnings.contains(webViewModel.getIntegration_id())) {
                                                        checkoutButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (taskCallback != null)
                                                        taskCallback.onTaskCompleted(null);
                                                }
                                            });
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }

            }
        }
        // This guarantees that a caller waiting on an event nobody observes still gets a single
        // null completion.
        if (!isEventFired && taskCallback != null)
            taskCallback.onTaskCompleted(null);
    }


    /**
     * Expects {"json_data":{"cart":{"items":[...]}}}. When "items" is present the cart is cleared
     * first, even if the array is empty or no entry parses, and only items that parse to non-null
     * are re-added in one "add all" request. A missing "cart" or "items" leaves the cart
     * untouched. Any exception, including one from clearCart or openScreen, is swallowed.
     */
    public void addItemsFromJson(JSONObject json) {
        try {
            ArrayList<ShoppingCartItem> itemsList = new ArrayList<>();
            if (json.has("json_data")) {
                JSONObject jsonData = json.getJSONObject("json_data");
                if (jsonData.has("cart")) {
                    JSONObject cartObject = jsonData.getJSONObject("cart");
                    if (cartObject.has("items")) {
                        JSONArray items = cartObject.getJSONArray("items");
                        // The clear request is sent before parsing, so a parse failure further on
                        // leaves the cart emptied.
                        clearCart();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject = items.getJSONObject(i);
                            ShoppingCartItem item = parseCartItem(jsonObject);
                            if (item != null)
                                itemsList.add(item);
                        }
                    }

                }
                if (itemsList.size() > 0) {
                    Bundle args = new Bundle();
                    args.putString("TAG", getString(R.string.add_all));
                    args.putString("source_screen", getString(R.string.cart));
                    args.putParcelableArrayList(getString(R.string.cart_item), itemsList);
                    addedFromScript = false;
                    openScreen(9, args);
                }
            }
        } catch (Exception e) {

        }
    }


}
