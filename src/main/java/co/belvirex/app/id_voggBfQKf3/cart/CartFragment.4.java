package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.TipManager;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import ecommerce.plobalapps.shopify.cart3.hooks.ActionRequest;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    private AppHelper cartDataBuilder;
    private TipManager tipManager;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private ArrayList<IntegrationsModel> integrationsList;

    PrefsStore prefsStore;
    private LayoutInflater inflater = null;

    private LinearLayout footerIntegrationLayout;

    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;
    private JSONObject cartJson;
    private ArrayList<String> cartWarnings;
    private HashMap<String, String> checkoutHooks;
    float subtotal;

    private ImageConfigModel imageConfig;

    boolean isVisible;
    boolean isRefreshing;

    private HashMap<String, Boolean> completionStatus;

    TextView messageView;
    private boolean addedFromScript;
    private Button checkoutButton;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private HashMap<String, String> orderAttributes;

    float paymentAmount;

    float touchSlop;

    private boolean currencyChanged;

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                CartItemDialog cartItemDialog = new CartItemDialog(CartFragment.this, position);
                cartItemDialog.show();
            }

        }
    }

    // Builds footer integration views from cart integrations and stored data.
    public void renderIntegrations() {
        footerIntegrationLayout.removeAllViews();
        String productcSV = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productcSV)) {
                    productcSV = productcSV + ",";
                }
                productcSV = productcSV + cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(productcSV)) {
            int index = 0;
            try {
                for (index = 0; index < integrations2.size(); index++) {
                    IntegrationsModel integrationsModel = integrations2.get(index);
                    String type = integrationsModel.getType();
                    View vg = null;
                    switch (type) {
                        case "hooks":
                            sendIntegrationEvent(integrationsModel);
                            break;
                        case "webview":
                            vg = inflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar progressBar = vg.findViewById(R.id.webview_1_progressBar);
                            WebView webview = vg.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webview.setVisibility(View.VISIBLE);
                            webview.setWebViewClient(new WebViewClient());
                            WebSettings websettings = webview.getSettings();
                            websettings.setJavaScriptEnabled(true);
                            websettings.setDomStorageEnabled(true);
                            CartWebBridge appObj = new CartWebBridge(getContext());
                            webview.addJavascriptInterface(appObj, "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            webview.loadUrl(integrationsModel.getValue());
                            integrationsModel.setDetailsObject(vg);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                integrationsList.add(integrationsModel);
                            }
                            if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    completionStatus.put(integrationsModel.getIntegration_id(), false);
                                }
                            }
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    dispatchEvent("onload");
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                                            completionStatus.put(integrationsModel.getIntegration_id(), true);
                                            updateLoadingState();
                                        }
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });

                            break;
                        case "nosto":
                            vg = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView label = vg.findViewById(R.id.horizontal_scroll_products_textView);
                            label.setText(integrationsModel.getLabel());
                            RelativeLayout nostoHeaderRelativeLayout = (RelativeLayout) vg.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView nostoProductView = vg.findViewById(R.id.horizontal_scroll_products_imageView);
                            integrationsModel.setDetailsObject(vg);
                            String productId = "";
                            if (cartItems.size() > 0) {
                                productId = cartItems.get(0).getProduct().getProduct_id();
                            }
                            RelatedProducts pf = new RelatedProducts(activity.getApplicationContext(), new Bundle(), "", productId, integrationsModel.getExtra_details(), integrationsModel.getValue());
                            View rootView = vg;
                            String itemType = type;
                            pf.fetchRelated().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer() {
                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        RelativeLayout progressBarRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressBarRelativeLayout.setVisibility(View.GONE);
                                        footerIntegrationLayout.removeView(rootView);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object t) {

                                    onProducts((ArrayList<ProductModel>) t);
                                }

                                public void onProducts(ArrayList<ProductModel> productArrayList) {
                                    if (isAdded()) {
                                        View rootView = (View) integrationsModel.getDetailsObject();
                                        RelativeLayout progressBarRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressBarRelativeLayout.setVisibility(View.GONE);
                                        if (productArrayList != null && productArrayList.size() > 0) {
                                            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                            relativeLayout.setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setHasFixedSize(true);
                                            ProductGridAdapter productAdapter = new ProductGridAdapter(activity.getApplicationContext(), productArrayList, itemType, getString(R.string.tag_analytics_pdp), cartJson, false);
                                            recyclerView.setAdapter(productAdapter);
                                            boolean shouldHandleProductLoad = true;
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                shouldHandleProductLoad = false;
                                                cartDataBuilder.loadProductDetails(activity.getApplicationContext(), productArrayList, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object value) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object value) {

                                                    }
                                                });
                                            }
                                            if (shouldHandleProductLoad && sessionManager.shouldLoadProductData()) {
                                                cartDataBuilder.loadProductDetails(activity.getApplicationContext(), productArrayList, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object value) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object value) {

                                                    }
                                                });
                                            }
                                            if (currencyChanged) {
                                                loadProducts(productArrayList, productAdapter);
                                            }
                                        } else {
                                            progressBarRelativeLayout.setVisibility(View.GONE);
                                            footerIntegrationLayout.removeView(rootView);
                                        }
                                    }
                                }
                            });
                            break;
                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                            vg = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView textView = vg.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integrationsModel.getLabel());
                            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                                boolean shouldCheckForCampaignsOnLimespot = true;
                                long currentTime = System.currentTimeMillis();
                                long expireTime = loader.getLong("LIMESPOTEXPIRE_DATE", 0);
                                if (!TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
                                    if (currentTime < expireTime) {
                                        shouldCheckForCampaignsOnLimespot = false;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", "LIMESPOT");
                                        bundle.putString(getString(R.string.type), integrationsModel.getType());
                                        bundle.putString("ID", productcSV);
                                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                        bundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                        integrationsModel.setDetailsObject(vg);
                                        openScreen(59, bundle);
                                    }
                                }

                                if (shouldCheckForCampaignsOnLimespot) {
                                    if (!AppConfig.PersonalizerSettings.trackingEnabled) {
                                        AppConfig.PersonalizerSettings.trackingEnabled = true;
                                        UserAuthenticator userAuthenticator = new UserAuthenticator(getContext());
                                        userAuthenticator.authenticate()
                                                .a(AndroidSchedulers.mainThread())
                                                .b(Schedulers.c())
                                                .a(new Observer() {
                                                    @Override
                                                    public void onNext(Object t) {
                                                        onLimespotResult((Bundle) t);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        AppConfig.PersonalizerSettings.trackingEnabled = false;
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    public void onLimespotResult(Bundle intent) {
                                                        AppConfig.PersonalizerSettings.trackingEnabled = false;
                                                        Intent intent2 = new Intent("limespot_apicall_broadcast");
                                                        LocalBroadcastManager.getInstance(getContext()).a(intent2);
                                                    }
                                                });
                                    }
                                }
                            }

                            break;
                    }

                    if (vg != null) {
                        vg.setTag(integrationsModel);

                        footerIntegrationLayout.addView(vg);
                    }
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    // Posts the cart to an integration hook and stores the checkout behaviour it returns.
    private void sendIntegrationEvent(IntegrationsModel integrationsModel) {
        try {
            JSONObject json = cartDataBuilder.getBaseJson(activity.getApplicationContext(), (AddressModel) null);
            try {
                json.put("screen", "cart");
                json.put("event", integrationsModel.getEvent());
                json.put("is_webview", addedFromScript);
                json.put("cart", cartDataBuilder.getCartJson(activity.getApplicationContext(), cartItems, integrations, orderAttributes));
            } catch (Exception ex) {
            }
            if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    completionStatus.put(integrationsModel.getIntegration_id(), false);
                }
            }
            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                if (integrationsModel.getEvent().equalsIgnoreCase("onload") && integrationsModel.getId().equals("POST")) {
                    new ActionRequest(integrationsModel.getValue(), json).execute()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer() {
                                @Override
                                public void onError(Throwable e) {
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartWarnings.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                            checkoutButton.setVisibility(View.VISIBLE);
                                        } else if (!dataManager.isConnected()) {
                                            showMessage(getString(R.string.check_internet));
                                        }
                                    }
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                        integrationsList.remove(integrationsModel);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object t) {
                                    handleResponse((JSONObject) t);
                                }

                                public void handleResponse(JSONObject obj) {
                                    boolean hasHooks = false;
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                                            completionStatus.put(integrationsModel.getIntegration_id(), true);
                                            updateLoadingState();
                                        }
                                    }
                                    try {
                                        JSONArray jsonArray = obj.getJSONArray("actions");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            JSONObject actionObj = jsonArray.getJSONObject(0);
                                            String key = actionObj.getString("call");
                                            if (key.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                JSONObject params = actionObj.getJSONObject("params");
                                                String url = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(url)) {
                                                    hasHooks = true;
                                                    checkoutHooks.put(key, params.toString());
                                                    ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                                                    if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                        integrationsList.add(integrationsModel);
                                                    }
                                                }
                                            }
                                        }
                                        if (!hasHooks) {
                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                integrationsList.remove(integrationsModel);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {

        }
    }

}
