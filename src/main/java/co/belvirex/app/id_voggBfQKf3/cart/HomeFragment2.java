package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.browser.customtabs.CustomTabsIntent;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.BrowserHelper;
import ecommerce.plobalapps.shopify.cart3.requests.IntegrationRequest;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.PAEventLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseUpdateFragment {
    public ArrayList<LayoutModel> layoutModels; //Holds home page layout elements data
    boolean isRefreshing = false;
    private AppHelper appUtils;
    private AppActionListener dataHelper;
    private PAEventLogger eventLogger9;
    private boolean featureNameShown;
    public boolean isLoaded = false;
    private ProgressDialog progressDialog = null;
    public boolean isPaused2 = false;
    int pageIndex = 0;
    private final Messenger messenger = new Messenger(new MessageHandler());
    private void handleBannerTap(String tapType, BannerModel bannerModel, int position) {
        try {
            if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    JSONObject featureDetails = new JSONObject();
                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        featureDetails.put("feature_name", bannerModel.getBanner_name());
                    } else
                        featureDetails.put("feature_name", " ");
                    featureDetails.put("container_id", "4");
                    featureDetails.put("app_details", appUtils.getAppDetails(activity));
                    JSONObject elementsJson = new JSONObject();
                    elementsJson.put("webview_url", bannerModel.getWeb_url());
                    featureDetails.put("elements_json", elementsJson);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivity(intent);
                }

            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    String s = bannerModel.getWeb_url();
                    Uri u = Uri.parse(s);
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.a(sessionManager.getThemeColor());
                    builder.a(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), 2131230825));
                    builder.a();
                    CustomTabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(getActivity(), u);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }


            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", appUtils.getProductFromBanner(bannerModel));
                intent.putExtra("ID", 0);
                startActivity(intent);
            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                Intent intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories)) ||
                    bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {

                Intent intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }else if (bannerModel.getType_of_banner().equalsIgnoreCase("app_feature")) {
                PlobalFunctions cm = PlobalFunctions.getInstance(activity.getApplicationContext());
                String[] feature_id = bannerModel.getBanner_id().split("/");
                String storeElements = cm.getFeatureJson(feature_id[0]);
                if (!TextUtils.isEmpty(storeElements)) {
                    JSONObject storeElementsJson = new JSONObject(storeElements);

                    String layoutId = "";
                    if (storeElementsJson.has("layout_id")) {
                        layoutId = storeElementsJson.getString("layout_id");


                        if (!layoutId.equalsIgnoreCase(activity.getString(R.string.layout_id_category_3)) && !layoutId.equalsIgnoreCase(activity.getString(R.string.layout_id_category_5)))
                            layoutId = "";

                    }

                    DynamicLayoutUtility instance = DynamicLayoutUtility.getInstance();
                    try {
                        JSONObject elementsJson = storeElementsJson.getJSONObject("elements_json");
                        String featureId = storeElementsJson.getString("feature_id");
                        String configType = "local";
                        if (elementsJson.has("configuration")) {
                            JSONObject appThemeConfig = elementsJson.getJSONObject("configuration");
                            if (appThemeConfig.has("type"))
                                configType = appThemeConfig.getString("type");
                        }

                        // Follow the slash-separated path of the banner id down the feature's elements json
                        Object json = elementsJson;
                        CategoryModel elementObject = null;
                        CategoryConfigModel categoryThemeConfig = null;
                        for (int i = 1; i < feature_id.length; i++) {
                            if (featureId.equals(getString(R.string.config_shop_categories))) {
                                if (i == 1 && !elementsJson.isNull(feature_id[i]) && elementsJson.get(feature_id[i]) instanceof JSONObject)
                                    categoryThemeConfig = instance.getCategoryThemeConfig(elementsJson.getJSONObject(feature_id[1]), categoryThemeConfig);
                                if (json instanceof JSONObject) {
                                    final JSONObject jsonObject = (JSONObject) json;
                                    json = (Object) jsonObject.get(feature_id[i]);
                                    if (!jsonObject.isNull("configuration"))
                                        categoryThemeConfig = instance.getCategoryThemeConfig(jsonObject.getJSONObject("configuration"), categoryThemeConfig);
                                } else if (json instanceof JSONArray) {
                                    JSONArray array = (JSONArray) json;
                                    if (feature_id[i].matches("[0-9]+"))
                                        if (array != null && array.length() > 0)
                                            json = array.get(Integer.parseInt(feature_id[i]));
                                }


                            }
                        }
                        if (json instanceof JSONObject) {
                            JSONObject category_json = (JSONObject) json;
                            elementObject = instance.getCategoryType(activity.getApplicationContext(), 0, category_json, "-1");
                        } else if (json instanceof JSONArray){
                            JSONArray array = (JSONArray) json;
                            if (array != null && array.length() > 0) {

                                elementObject = ((LayoutModel) instance.getCategoryElementsList(activity, array, "-1").get(0)).getCategoryModel();
                            }
                        }


                        if (featureId.equals(getString(R.string.config_shop_categories)) && configType.equals("api")) {
                            if (elementObject == null)
                                elementObject = new CategoryModel();

                            elementObject.setCategoryType("sub_category");
                        }
                        appUtils.openCategory(activity, elementObject, categoryThemeConfig, layoutId, bannerModel.getBanner_id(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase("feature_link")) {

                try {
                    String feature_id = bannerModel.getBanner_id();
                    if (!TextUtils.isEmpty(feature_id) && feature_id.contains("/")) {
                        feature_id = feature_id.split("/")[0];
                    }
                    String featureElements = sessionManager.getFeatureJson(feature_id);
                    if (!TextUtils.isEmpty(featureElements)) {
                        JSONObject fJsonObject = new JSONObject(featureElements);
                        String appFeatureId = fJsonObject.getString("app_feature_id");
                        String featureIdValue = fJsonObject.getString("feature_id");
                        boolean main_menu_visibility = sessionManager.isHiddenInMainMenu(appFeatureId);
                        if (main_menu_visibility) {
                            if (!TextUtils.isEmpty(appFeatureId)) {
                                Bundle bundle = new Bundle();
                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "7");
                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "5");
                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "2");
                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "CONTAINER_CATEGORY");
                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "8");
                                    if (fJsonObject.has("layout_id")) {
                                        String layoutid = fJsonObject.getString("layout_id");
                                        if (!TextUtils.isEmpty(layoutid)) {
                                            if (layoutid.contains(getString(R.string.layout_id_home_3))) {
                                                String featureDetail = bannerModel.getBanner_id();
                                                if (!TextUtils.isEmpty(featureDetail) && featureDetail.contains("/")) {
                                                    String[] featureArray = featureDetail.split("/");
                                                    for (int i = 1; i < featureArray.length; i++) {
                                                        String key = featureArray[i];
                                                        if (!key.equals("configuration") && !key.equals("arrangement")) {
                                                            if (i == featureArray.length - 1) {
                                                                bundle.putString("_selectedapp_feature_id", key);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
                                }
                                else if ("32".equalsIgnoreCase(featureIdValue)) {
                                    fJsonObject.put("container_id", "CONTAINER_SEARCH");
                                }
                                bundle.putString("app_details", appUtils.getAppDetails(activity).toString());
                                bundle.putString("feature_details", fJsonObject.toString());
                                bundle.putString("app_feature_id", appFeatureId);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", fJsonObject.toString());
                                intent.putExtra("TAG", bundle);
                                activity.startActivity(intent);
                                if (!tapType.equals("no_event")) {
                                    eventLogger9.sendFeatureLinkedEvent(activity, appFeatureId,
                                            bannerModel.getBanner_name(),
                                            getString(R.string.source_screen_home));
                                }
                            } else {
                                openLinkedFeature(fJsonObject, featureIdValue, appFeatureId, new ConfigModel());
                                if (!tapType.equals("no_event")) {
                                    eventLogger9.sendFeatureLinkedEvent(activity, appFeatureId,
                                            bannerModel.getBanner_name(),
                                            getString(R.string.source_screen_home));
                                }
                            }
                        } else {
                            ConfigModel cm = new ConfigModel();
                            if (getString(R.string.config_shop_home).equalsIgnoreCase(featureIdValue)) {
                                fJsonObject.put("container_id", "8");
                                if (fJsonObject.has("layout_id")) {
                                    String layoutid = fJsonObject.getString("layout_id");
                                    if (!TextUtils.isEmpty(layoutid)) {
                                        if (layoutid.contains(getString(R.string.layout_id_home_3))) {
                                            String featureDetail = bannerModel.getBanner_id();
                                            if (!TextUtils.isEmpty(featureDetail) && featureDetail.contains("/")) {
                                                String[] featureArray = featureDetail.split("/");
                                                for (int i = 1; i < featureArray.length; i++) {
                                                    String key = featureArray[i];
                                                    if (!key.equals("configuration") && !key.equals("arrangement")) {
                                                        if (i == featureArray.length - 1) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("_selectedapp_feature_id", key);
                                                            bundle.putString("app_feature_id", appFeatureId);
                                                            cm.object1 = bundle;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            openLinkedFeature(fJsonObject, featureIdValue, appFeatureId, cm);
                            if (!tapType.equals("no_event")) {
                                eventLogger9.sendFeatureLinkedEvent(activity, appFeatureId,
                                        bannerModel.getBanner_name(),
                                        getString(R.string.source_screen_home));
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.browser))) {
                BrowserHelper.instance.openUrl(getActivity(), bannerModel.getWeb_url());
            }
            if (!tapType.equals("no_event")) {
                eventLogger9.sendBannerPromoAnalytics(activity, tapType,
                        bannerModel,
                        position);
            }

        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }
    public void openLinkedFeature(final JSONObject fJsonObject,
                                  String featureIdValue, String appFeatureId, ConfigModel cm) {

        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "CONTAINER_IMAGES_GRID");
            }else if ("32".equalsIgnoreCase(featureIdValue)) {
                fJsonObject.put("container_id", "CONTAINER_SEARCH");
            }

        if (featureNameShown) {
            Bundle bundle = new Bundle();
            if (cm != null && cm.object1 != null)
                bundle = (Bundle) cm.object1;
            bundle.putString("app_details", appUtils.getAppDetails(activity).toString());
            bundle.putString("feature_details", fJsonObject.toString());
            bundle.putString("app_feature_id", appFeatureId);
            Intent intent = new Intent(activity, MainActivityContainer.class);
            intent.putExtra("feature_details", fJsonObject.toString());
            intent.putExtra("TAG", bundle);
            activity.startActivity(intent);
        } else {
            dataHelper.onFeatureSelected(appFeatureId, "home_page", cm);
        }

    } catch (Exception ex) {

        }

    }


    @Override
    public void onStart() {
        super.onStart();

    }
    private void addWebViewLayout(LinearLayout view, LayoutModel elements, boolean isHomeScreen) {
        view.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int widthPixel = getResources().getDisplayMetrics().widthPixels;
        if (!TextUtils.isEmpty(elements.getUrl())) {
            final View webViewLayout = inflater.inflate(R.layout.webview_1_layout, null);
            final WebView webView = (WebView) webViewLayout.findViewById(R.id.webview_1_webview);
            final DotProgressBar progressBar = (DotProgressBar) webViewLayout.findViewById(R.id.webview_1_progressBar);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            webViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView.setLayoutParams(layoutParams);
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webViewLayout.setVisibility(View.VISIBLE);
            final JavascriptBridge javascriptBridge = new JavascriptBridge(activity);
            webView.addJavascriptInterface(javascriptBridge, "AndroidBridge");
            JSONObject appDetails = appUtils.getRequestJson(activity.getApplicationContext(), (AddressModel) null);
            JSONObject request = new JSONObject();
            try {
                appDetails.put("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain());
                appDetails.put("screen", "home_page");
                request.put("json_data", appDetails);
            } catch (Exception ex) {

            }
            String loadApiType = "POST";
            if (!TextUtils.isEmpty(elements.getExtra_details()))
                loadApiType = elements.getExtra_details();
            switch (loadApiType) {
                case "GET":
                    webView.loadUrl(elements.getUrl());
                    break;
                case "POST":
                    JSONObject headers = new JSONObject();
                    try {
                        headers.put("Version-No", String.valueOf(67L));
                    }catch (Exception ex){}
                    IntegrationRequest restificationRequest = new IntegrationRequest(elements.getUrl(), request, headers);
                    restificationRequest.getObservable().
                            a(AndroidSchedulers.mainThread())
                            .
                                    b(Schedulers.c())
                            .
                                    a(new io.a.f.a_2() {

                                        @Override
                                        public void onNext(Object o) {
                                            loadHtml((String) o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        public void loadHtml(String data) {
                                            if (!TextUtils.isEmpty(data))
                                                webView.loadDataWithBaseURL(elements.getUrl(), data, "text/html; charset=UTF-8", null, null);
                                        }
                                    });
                    break;
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                    webViewLayout.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The bridge is only available to pages from the configured origin
                    if (isSameOrigin(url, elements.getUrl())) {
                        view.addJavascriptInterface(javascriptBridge, "AndroidBridge");
                    } else {
                        view.removeJavascriptInterface("AndroidBridge");
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    progressBar.setVisibility(View.GONE);
                    webViewLayout.setVisibility(View.GONE);
                }

            });

            view.addView(webViewLayout);


        }
    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl))
            return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getHost() != null && target.getScheme() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getPort() == base.getPort();
    }
}
