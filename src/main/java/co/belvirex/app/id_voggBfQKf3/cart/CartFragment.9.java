package co.belvirex.app.id_voggBfQKf3.cart;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.helper.CartHelper;
import co.belvirex.app.id_voggBfQKf3.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.cart3.DiscountHandler;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.service.model.Cart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.listener.CartCallbacks;
import privaza.android.baselib.listener.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    private CartHelper cartHelper;

    PrefsStore loader;

    private Context attachedContext;

    private boolean hasSubscriptionItems;

    View.OnClickListener favoriteClickListener;

    private Button checkoutButton;

    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;
    BroadcastReceiver cartUpdateReceiver;

    float subtotal;
    float paymentAmount;

    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String, Boolean> completionStatus;
    private HashMap<String, String> orderAttributes;

    private HashMap<String, String> checkoutHooks;
    private boolean currencyChanged;

    private HashMap<String, String> errorMessages;

     SDKUtility sdkUtility;

    private ItemClickListener itemClickListener = null;
    private CartItemsAdapter cartItemsAdapter = null;
    private RecyclerView recyclerView = null;

    private Bundle savedBundle;

    private ImageConfigModel imageConfig;
    float touchSlop;
    boolean isRefreshing;
    TextView messageView;

    @Override
    public void onCartEvent(String event, Object obj) {

    }

    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The view tag holds the adapter position. Missing or negative positions are ignored.
            Integer pos = (Integer) view.getTag();
            if (pos == null || pos < 0) {
                return;
            }
            new CartItemDialog(CartFragment.this, pos).show();
        }
    }

    /**
     * Shows a URL in a dialog WebView with JavaScript and DOM storage turned on. The page can call
     * back into the app through the "AndroidBridge" object.
     */
    private void showWebView(String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView mWebView = dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);

        progressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new CartWebBridge(activity, dialog), "AndroidBridge");

        dialog.show();
    }

    /**
     * Hides the loading indicators. The checkout button is shown only when every tracked
     * completion flag is true. A single false hides it, and a null or empty status map leaves the
     * button visibility unchanged.
     */
    public void updateLoadingState() {
        if (completionStatus != null && completionStatus.size() > 0) {
            boolean isCompleted = true;
            for (Map.Entry<String, Boolean> entry : completionStatus.entrySet()) {
                if (!entry.getValue()) {
                    isCompleted = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (isCompleted) {
                checkoutButton.setVisibility(View.VISIBLE);
            } else {
                checkoutButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins all pending error messages with HTML line breaks and shows them in a popup. Returns
     * false when any non-empty message exists, and true otherwise, including when the map is
     * empty.
     */
    private boolean validateErrors() {
        if (errorMessages.size() > 0) {
            Iterator iterator = errorMessages.keySet().iterator();
            ArrayList<String> errorMSgs = new ArrayList<>();
            String errorMsg = "";
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (!TextUtils.isEmpty(errorMsg)) {
                    errorMsg += "<br/>";
                }
                errorMsg += errorMessages.get(key);
            }

            if (!TextUtils.isEmpty(errorMsg)) {

                showValidationPopup(errorMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the payment options dialog. Order attributes, hooks and integrations are put in the
     * bundle only when present, so the dialog has to treat those keys as optional.
     */
    public void openCheckout(String isUserLoggedIn) {

        PaymentOptionsDialog paymentOptionsDialog = new PaymentOptionsDialog();
        Bundle bundle = new Bundle();
        if (orderAttributes.size() != 0) {
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        // Hooks are passed only when the address checkout behaviour hook is set.
        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress"))
            bundle.putSerializable("hooks", checkoutHooks);
        if (integrations != null && integrations.size() > 0)
            bundle.putSerializable(getString(R.string.integrations), integrations);
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLoggedIn);
        paymentOptionsDialog.setArguments(bundle);

        paymentOptionsDialog.show(activity.getSupportFragmentManager(), paymentOptionsDialog.getTag());

    }

    /**
     * Re-applies the discount for the stored cart id with an empty code. When a removal is
     * requested, the guest flag is cleared first and the call waits 500 ms.
     */
    private void applyCartDiscount(Boolean needToRemoveDiscount) {

        int delay = 0;
        if (needToRemoveDiscount) {
            AppConfig.isGuestUser = false;
            delay = 500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires after a delay, so it checks isAdded before it touches the
                // activity or the attached context, which is null once the fragment is detached.
                if (isAdded()) {
                    String cartID = loader.getString(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources().getString(R.string.cart_id), "");

                    // With no stored cart id, nothing is applied and the loading views are left as
                    // they are.
                    if (cartID != null && !cartID.isEmpty()) {
                        Bundle args = new Bundle();
                        args.putSerializable("TAG", attachedContext.getString(R.string.tag_apply));
                        args.putString(attachedContext.getString(R.string.tag_code), "");
                        args.putBoolean(attachedContext.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                        DiscountHandler discountHandler = new DiscountHandler(-1, null, activity.getApplicationContext(), args, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                Logger.debug("AppliedCouponCode.R", Cart.getInstance() + "..." + sdkUtility.getLocalDiscount());

                                openProductList();
                                updateDiscountView();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                AppConfig.isGuestUser = false;
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }

                        });

                        discountHandler.applyDiscount();
                    }

                }
            }
        }, delay);

    }

    /**
     * Applies a coupon code. Without a sheet, this is a background re-apply started from
     * refreshCartState, and it waits 3000 ms. The view arguments may be null, and each one is
     * checked before it is used on failure.
     */
    private void applyCouponWithSheet(String couponCode, BottomSheetDialog couponSheet, TextInputLayout couponInput,
                                      DotProgressBar couponProgressBar, TextView messageText, EditText couponEditText) {
        int delay = 0;
        if (couponSheet == null) {
            delay = 3000;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {

                    Bundle args = new Bundle();
                    args.putSerializable("TAG", attachedContext.getString(R.string.tag_apply));
                    args.putString(attachedContext.getString(R.string.tag_code), couponCode);

                    DiscountHandler discountHandler = new DiscountHandler(-1, null, activity.getApplicationContext(), args, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {

                            // The task result is a String stored in AppConfig.appVersion. A
                            // non-empty result is what dismisses the coupon sheet.
                            AppConfig.appVersion = (String) result;
                            Logger.debug("Resume.DiscountApplied2", AppConfig.appVersion);
                            if (couponSheet != null && !AppConfig.appVersion.isEmpty()) {
                                couponSheet.dismiss();
                            }
                            updateDiscountView();
                            openProductList();
                            // After a successful apply, the local discount is cleared, so
                            // refreshCartState will not re-apply the same code.
                            sdkUtility.setLocalDiscount(null);
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object result) {
                            SpannableString s = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (couponInput != null) {
                                couponInput.setError(s);
                                couponInput.setErrorEnabled(true);
                            }

                            if (couponProgressBar != null) {
                                couponProgressBar.setVisibility(View.GONE);
                            }

                            if (messageText != null) {
                                messageText.setVisibility(View.VISIBLE);
                            }

                            if (couponEditText != null) {
                                couponEditText.setEnabled(true);
                            }

                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                    });

                    discountHandler.applyDiscount();
                }
            }
        }, delay);

    }

    /**
     * Reconciles the local discount with the cart's discount. A code that matches is refreshed
     * only when the currency has changed since the earlier selection. A code that differs or was
     * not applied is re-applied. Guest users without an applied local discount get a removal pass
     * instead.
     */
    private void refreshCartState() {
        if (sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if (sdkUtility.getLocalDiscount().isDiscountApplied) {
                    // The comparison is case-insensitive, and discountCode on the cart must be
                    // non-null for it.
                    if (Cart.getInstance() != null && Cart.getInstance().isDiscountApplied && Cart.getInstance().discountCode.equalsIgnoreCase(sdkUtility.getLocalDiscount().discountCode)) {
                        if (currencyChanged) {
                            if (!prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.clientInfo.getSelectedCurrency().getCurrency_code())) {
                                updateDiscountView();
                            }
                        }

                    } else {
                        applyCouponWithSheet(sdkUtility.getLocalDiscount().discountCode, null, null, null, null, null);
                    }
                } else {
                    if (AppConfig.isGuestUser) {
                        applyCartDiscount(true);
                    }
                }
            } else {
                if (AppConfig.isGuestUser) {
                    applyCartDiscount(true);
                } else {
                    updateDiscountView();
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered with LocalBroadcastManager and is unregistered here, so it
        // stops receiving once the fragment is destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartUpdateReceiver);
    }

    /**
     * Subscription items clear the existing checkout first. When the cart carries a discount code,
     * it is submitted again before the payment page opens.
     */
    private void checkout(boolean isReOrder) {
        if (hasSubscriptionItems) {
            sdkUtility.clearCheckOut();
        }
       String couponCode = "";
        if (Cart.getInstance() != null) {
            couponCode = Cart.getInstance().discountCode;
        }
        // This line requires discountCode to be non-null whenever a Cart instance exists.
        if (!couponCode.isEmpty()) {
            submitCoupon(couponCode, isReOrder, true);
        } else {
            openPaymentPage(isReOrder);
        }
    }

    /**
     * Applies a coupon and then opens the payment page whether the apply succeeds or fails, as
     * long as openMessage is true.
     */
    private void submitCoupon(String couponCode, boolean isReorder, boolean openMessage) {

        Bundle param = new Bundle();
        param.putSerializable("TAG", getString(R.string.tag_apply));
        param.putString(getString(R.string.tag_code), couponCode);
        DiscountTask discountTask = new DiscountTask(-1, null, activity.getApplicationContext(), param, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                if (openMessage) {
                    openPaymentPage(isReorder);
                }
            }

            @Override
            public void onTaskFailed(Object object) {
                if (openMessage) {
                    openPaymentPage(isReorder);
                }
            }
        });
        discountTask.applyDiscount();

    }

    /**
     * Builds a ShoppingCartItem from one stored cart JSON entry. Any exception, such as a missing
     * "variantList" or a price string that does not parse as a float, is caught and logged, and
     * the item built so far is still returned, so callers can receive a partly filled item.
     */
    public ShoppingCartItem parseCartItem(JSONObject obItem) {
        ShoppingCartItem cartItem = new ShoppingCartItem();
        ProductModel productModel = new ProductModel();
        try {
            String product_type = "";
            if (obItem.has("type")) {
                product_type = obItem.getString("type");
            }
            Gson gson = new Gson();
            // An empty or missing "type" marks a full product entry carrying variants, images and
            // options. Any non-empty type takes the short path further down, which keeps only ids,
            // quantity and a single variant.
            if (TextUtils.isEmpty(product_type)) {
                ArrayList<ProductOptions> optionList = new ArrayList<ProductOptions>();

                if (obItem.has("optionList")) {
                    JSONArray optionArray = obItem.getJSONArray("optionList");
                    for (int l = 0; l < optionArray.length(); l++) {
                        JSONObject obString = optionArray.getJSONObject(l);
                        ProductOptions optionModel = new ProductOptions();
                        if (obString.has("position"))
                            optionModel.setPosition(obString.getInt("position"));
                        if (obString.has("name"))
                            optionModel.setName(obString.getString("name"));
                        optionList.add(optionModel);

                    }
                }

                // To add variant details
                JSONArray variantArray = obItem.getJSONArray("variantList");
                ArrayList<Variant> varList = new ArrayList<Variant>();
                for (int vLen = 0; vLen < variantArray.length(); vLen++) {
                    JSONObject obVariant = variantArray.getJSONObject(vLen);
                    Variant v = new Variant();

                    if (obVariant.has("title")) {
                        v.setTitle(obVariant.getString("title"));
                    }
                    if (obVariant.has("variants_Id")) {
                        v.setVariants_Id(obVariant.getString("variants_Id"));
                    }
                    if (obVariant.has("price")) {
                        // Prices are stored as strings and parsed here. A value like "12.50"
                        // becomes 12.5f, while a non-numeric string throws and ends parsing of
                        // this item.
                        v.setPrice(Float.parseFloat(obVariant.getString("price")));
                    }

                    if (obVariant.has("original_price")) {
                        v.setOriginal_price(Float.parseFloat(obVariant.getString("original_price")));
                    }
                    if (obVariant.has("discounted_price")) {
                        // The "discounted_price" key is stored as the variant's total discount,
                        // not as a price.
                        v.setTotal_discount(Float.parseFloat(obVariant.getString("discounted_price")));
                    }

                    // isNull is true both for an absent key and for JSON null, so either case
                    // skips the variant option list.
                    if (!obVariant.isNull("optionList")) {
                        ArrayList<ProductOptions> varOptionList = new ArrayList<ProductOptions>();
                        JSONArray varOptionArray = obVariant.getJSONArray("optionList");
                        for (int j = 0; j < varOptionArray.length(); j++) {
                            ProductOptions option = new ProductOptions();
                            JSONObject ob = varOptionArray.getJSONObject(j);
                            if (ob.has("position")) {
                                option.setPosition(ob.getInt("position"));
                            } else {
                                option.setPosition(0);
                            }
                            // Within a variant option, "name" is required. An option without it
                            // throws and ends parsing of the whole item.
                            option.setName(ob.getString("name"));
                            varOptionList.add(option);
                        }
                        v.setOptionList(varOptionList);
                    }

                    if (!obVariant.isNull("imageInfoArray")) {
                        JSONArray imageInfoArray = obVariant.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int i = 0; i < imageInfoArray.length(); i++) {
                            JSONObject obj = imageInfoArray.getJSONObject(i);
                            ImageInfo imageInfo = new ImageInfo();

                            if (obj.has("src")) {
                                imageInfo.setSrc(obj.getString("src"));
                            }

                            if (obj.has("image_id")) {
                                imageInfo.setImageId(obj.getString("image_id"));
                            }

                            imageInfoArrayList.add(imageInfo);

                        }
                        v.setImageInfoArrayList(imageInfoArrayList);
                    }

                    // Every parsed variant starts with its quantity check cleared.
                    v.setQuantityCheck(false);
                    varList.add(v);
                }

                if (obItem.has("excludeProperties")) {
                    productModel.setExcludeProperties(obItem.getString("excludeProperties"));
                }

                // LinkedHashMap keeps the custom properties in the iteration order of the JSON
                // keys.
                LinkedHashMap<String, String> customProperties = new LinkedHashMap<>();
                if (obItem.has("properties")) {
                    JSONObject object= obItem.getJSONObject("properties");
                    Iterator iterator=object.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        customProperties.put(key,object.getString(key));
                    }
                }

                ImageInfo imageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();

                // "imageInfoList" takes precedence over "imageInfoArray". The second is read only
                // when the first is absent, and it carries only src and image id.
                if (obItem.has("imageInfoList")) {
                    JSONArray imageInfoListArray = obItem.getJSONArray("imageInfoList");
                    for (int i = 0; i < imageInfoListArray.length(); i++) {
                        JSONObject obj = imageInfoListArray.getJSONObject(i);
                        ImageInfo imageInfo2 = new ImageInfo();

                        if (obj.has("created_at")) {
                            imageInfo2.setCreated_at(obj.getString("created_at"));
                        }

                        if (obj.has("updated_at")) {
                            imageInfo2.setUpdated_at(obj.getString("updated_at"));
                        }
                        if (obj.has("originalSrc")) {
                            imageInfo2.setOriginalSrc(obj.getString("originalSrc"));
                        }
                        if (obj.has("src")) {
                            imageInfo2.setSrc(obj.getString("src"));
                        }
                        if (obj.has("videoUrl")) {
                            imageInfo2.setVideoUrl(obj.getString("videoUrl"));
                        }

                        if (obj.has("id")) {
                            imageInfo2.setId(obj.getString("id"));
                        }

                        if (obj.has("imageId")) {
                            imageInfo2.setImageId(obj.getString("imageId"));
                        }

                        imageInfoList.add(imageInfo2);
                    }
                } else if (obItem.has("imageInfoArray")) {
                    JSONArray imageInfoArray = obItem.getJSONArray("imageInfoArray");
                    for (int i = 0; i < imageInfoArray.length(); i++) {
                        JSONObject obj = imageInfoArray.getJSONObject(i);
                        ImageInfo imageInfo2 = new ImageInfo();

                        if (obj.has("src")) {
                            imageInfo2.setSrc(obj.getString("src"));
                        }
                        if (obj.has("image_id")) {
                            imageInfo2.setImageId(obj.getString("image_id"));
                        }
                        imageInfoList.add(imageInfo2);
                    }

                }

                if (obItem.has("imageInfo")) {
                    JSONObject obj = obItem.getJSONObject("imageInfo");

                    if (obj.has("created_at")) {
                        imageInfo.setCreated_at(obj.getString("created_at"));
                    }

                    if (obj.has("updated_at")) {
                        imageInfo.setUpdated_at(obj.getString("updated_at"));
                    }
                    if (obj.has("originalSrc")) {
                        imageInfo.setOriginalSrc(obj.getString("originalSrc"));
                    }
                    if (obj.has("src")) {
                        imageInfo.setSrc(obj.getString("src"));
                    }
                    if (obj.has("videoUrl")) {
                        imageInfo.setVideoUrl(obj.getString("videoUrl"));
                    }

                    if (obj.has("id")) {
                        imageInfo.setId(obj.getString("id"));
                    }

                    if (obj.has("imageId")) {
                        imageInfo.setImageId(obj.getString("imageId"));
                    }
                }


                if (obItem.has("title")) {
                    productModel.setTitle(obItem.getString("title"));
                }
                if (obItem.has("id")) {
                    productModel.setProduct_id(obItem.getString("id"));
                }
                if (obItem.has("vendor")) {
                    productModel.setVendor(obItem.getString("vendor"));
                }
                if (obItem.has("description")) {
                    productModel.setDescription(obItem.getString("description"));
                }
                if (obItem.has("created_at")) {
                    productModel.setCreated_at(obItem.getString("created_at"));
                }
                if (obItem.has("updated_at")) {
                    productModel.setUpdated_at(obItem.getString("updated_at"));
                }
                if (obItem.has("published_at")) {
                    productModel.setPublished_at(obItem.getString("published_at"));
                }
                if (obItem.has("tags")) {
                    productModel.setTags(obItem.getString("tags"));
                }

                if (obItem.has("productHandle")) {
                    productModel.setProductHandle(obItem.getString("productHandle"));
                }
                if (obItem.has("tags")) {
                    productModel.setTags(obItem.getString("tags"));
                }

                if (obItem.has("productURL")) {
                    productModel.setProductURL(obItem.getString("productURL"));
                }
                productModel.setVariantList(varList);
                productModel.setImageInfo(imageInfo);
                productModel.setImageInfoList(imageInfoList);
                productModel.setOptionList(optionList);
                // The product is serialised after all its lists are set, so the stored JSON
                // matches the model's final state. The short path below stores the raw entry JSON
                // instead.
                productModel.setJsonObject(gson.toJson(productModel));
                cartItem.setProduct(productModel);


                if (obItem.has("selected_variant_id")) {
                    cartItem.setVariant_id(obItem.getString("selected_variant_id"));
                }

                if (obItem.has("quantity")) {
                    cartItem.setQuantity(obItem.getInt("quantity"));
                }
                if (obItem.has("available_quantity")) {
                    cartItem.setAvailQuantity(obItem.getInt("available_quantity"));
                } else {
                    // -1 stands for an unknown available quantity when the key is absent.
                    cartItem.setAvailQuantity(-1);
                }

                if (obItem.has("selling_plan_id")) {
                    cartItem.setSelling_plan_id(obItem.getString("selling_plan_id"));
                } else {
                    cartItem.setSelling_plan_id("");
                }

                if (obItem.has("selling_plan_name")) {
                    cartItem.setSelling_plan_name(obItem.getString("selling_plan_name"));
                } else {
                    cartItem.setSelling_plan_name("");
                }

                if (obItem.has("subscription_string")) {
                    cartItem.setSubscriptionString(obItem.getString("subscription_string"));
                } else {
                    cartItem.setSubscriptionString("");
                }

                if (obItem.has("subscription_only")) {
                    cartItem.setSubscriptionOnly(obItem.getString("subscription_only"));
                } else {
                    // Without the key, the item is treated as not subscription-only and gets "0".
                    cartItem.setSubscriptionOnly("0");
                }
                cartItem.setIsOutOfStock(false);


                cartItem.setCustomAttributes(customProperties);
            } else {
                if (obItem.has("product_id")) {
                    productModel.setProduct_id(obItem.getString("product_id"));
                }
                if (obItem.has("type")) {
                    productModel.setProduct_type(obItem.getString("type"));
                }

                if (obItem.has("quantity")) {
                    cartItem.setQuantity(obItem.getInt("quantity"));
                }
                if (obItem.has("variant_id")) {
                    String variantId = obItem.getString("variant_id");
                    cartItem.setVariant_id(variantId);

                    ArrayList<Variant> variantList = new ArrayList<>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(variantId);

                    if (obItem.has("price")) {
                        variant.setPrice(Float.parseFloat(obItem.getString("price")));
                    }

                    variantList.add(variant);
                    productModel.setVariantList(variantList);
                }
                // For typed entries, the raw input JSON is kept as the product JSON rather than a
                // Gson dump of the model.
                productModel.setJsonObject(obItem.toString());
                cartItem.setProduct(productModel);
                cartItem.setIsOutOfStock(false);
            }

            if (obItem.has("cart_line_item_id")) {
                cartItem.setCartLineItemId(obItem.getString("cart_line_item_id"));
            }


            if (obItem.has("is_available_for_sale")) {
                cartItem.setAvailableForSale(obItem.getBoolean("is_available_for_sale"));
            } else {
                // Items default to available for sale when the flag is absent.
                cartItem.setAvailableForSale(true);
            }

            if (obItem.has("cart_line_detail_model")) {
                ProductMapper mapper = new ProductMapper(activity.getApplicationContext());
                // The cart line details are stored as a JSON string and parsed again as an array
                // here.
                cartItem.setCartLineDetailsModel(mapper.parseCartLines(new JSONArray(obItem.getString("cart_line_detail_model"))));
            }

            if (obItem.has("has_discount_allocation")) {
                cartItem.setHas_discount_allocation(obItem.getInt("has_discount_allocation"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return cartItem;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so delayed runnables must check isAdded before they use the attached
        // context.
        this.attachedContext = null;
    }
}
