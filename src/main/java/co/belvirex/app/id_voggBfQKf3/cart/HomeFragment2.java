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
import co.belvirex.app.id_voggBfQKf3.features.BrowserLauncher;
import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;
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
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import privaza.android.baselib.ImageLoader;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import androidx.core.content.ContextCompat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import privaza.android.baselib.ResizeTransformation;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.util.LinkedHashMap;
import java.util.Map;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ProductModel;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.brimevia.autoscrollviewpager.view.AutoScrollViewPager;
import com.brimevia.autoscrollviewpager.view.BannerPagerAdapter;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import java.util.List;
import org.json.JSONException;
import privaza.android.baselib.analytics.AppConfig.PersonalizerSettings;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import android.Manifest;
import android.content.pm.PackageManager;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.model.ImageInfo;
import androidx.cardview.widget.CardView;
import ecommerce.plobalapps.shopify.cart3.UrlGetRequest;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import privaza.android.baselib.customView.PAGridLayoutManager;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.products.fetch.VariantFetcher;
import io.reactivex.observers.DisposableObserver;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ShoppingCartItem;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import privaza.android.baselib.customView.FlowLayout;
import android.graphics.Typeface;
import androidx.recyclerview.widget.GridLayoutManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class HomeFragment2 extends BaseUpdateFragment {
    public ArrayList<LayoutModel> layoutModels; //Holds home page layout elements data
    boolean isRefreshing = false;
    private AppHelper appUtils;
    private AppActionListener dataHelper;
    private android.content.BroadcastReceiver homeInitReceiver;
    private android.content.BroadcastReceiver limespotReceiver;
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
                    builder.setToolbarColor(sessionManager.getThemeColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), 2131230825));
                    builder.enableUrlBarHiding();
                    CustomTabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(getActivity(), u);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }


            }
            else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", appUtils.bannerToProduct(bannerModel));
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
                BrowserLauncher.INSTANCE.open(getActivity(), bannerModel.getWeb_url());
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
            dataHelper.onConfigAction(appFeatureId, "home_page", cm);
        }

    } catch (Exception ex) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics(analyticsPrefix + "onCreateView");
        View rootView = inflater.inflate(R.layout.home_2, null);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("app_feature_id")) {
            appFeatureId = bundle.getString("app_feature_id");
        }
        // A container shows the feature name itself, and opens linked features in a new container.
        if (bundle != null && bundle.containsKey("is_MainActivityContainer")) {
            featureNameShown = bundle.getBoolean("is_MainActivityContainer", false);
            mFeatureNameShown = featureNameShown;
        }
        appUtils = AppHelper.getInstance();
        dataHelper = (AppActionListener) activity;
        eventLogger9 = PAEventLogger.getInstance(activity);
        cartManager = AppSession.getInstance(activity);
        picasso = ImageLoader.getPicasso(activity);
        cachedViews = new LinkedHashMap<>();
        screenWidth = sessionManager.getScreenWidth();
        imageConfig = AppConfig.clientInfo.getImageConfigModel();
        utility = Utility.getInstance(activity);
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        readShowVideoPreference();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);

        searchBar = (RelativeLayout) rootView.findViewById(R.id.home_2_search_bar);
        newUpdatesBadge = (TextView) rootView.findViewById(R.id.home_new_updates_available);
        emptyView = rootView.findViewById(R.id.home_2_error_view);
        errorDescriptionView = (TextView) rootView.findViewById(R.id.error_screen_description);
        actionButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_2_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);

        final JSONObject data = new JSONObject();
        try {
            data.put("app_feature_id", appFeatureId);
        } catch (JSONException e) {
        }
        // A tap on the badge shows the layouts parked while tap-to-refresh was on.
        newUpdatesBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newUpdatesBadge.setVisibility(View.GONE);
                isLoaded = false;
                populateRecyclerView(pendingLayouts);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                loadHomeConfig(data);
                v.startAnimation(fadeAnimation);
            }
        });
        // A new init reply reloads the home layouts; a finished Limespot sign-in sends the
        // Limespot sections queued here meanwhile.
        homeInitReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isAdded())
                    loadHomeConfig(data);
            }
        };
        limespotReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (int i = 0; i < pendingLayouts2.size(); i++) {
                    sendLimespotRequest(pendingLayouts2.get(i));
                }
                pendingLayouts2.clear();
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(homeInitReceiver, new android.content.IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(limespotReceiver, new android.content.IntentFilter("limespot_apicall_broadcast"));
        loadHomeConfig(data);
        return rootView;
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
            final co.belvirex.app.id_voggBfQKf3.features.JsBridge javascriptBridge = new co.belvirex.app.id_voggBfQKf3.features.JsBridge(activity);
            webView.addJavascriptInterface(javascriptBridge, "AndroidBridge");
            JSONObject appDetails = appUtils.buildRequestParams(activity.getApplicationContext(), (AddressModel) null);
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
                            observeOn(AndroidSchedulers.mainThread())
                            .
                                    subscribeOn(Schedulers.newThread())
                            .
                                    subscribe(new io.reactivex.observers.DisposableObserver() {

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

    private int screenWidth;

    int counter = 0;


    /**
     * Routes replies by msg.what: 9 goes to cart actions, 10 to wishlist, 55 to product lists, and
     * 59 to section products. Any other code goes to the default Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 9:
                    handleActionMessage(msg);
                    break;

                case 10:
                    handleWishlistMessage(msg);
                    break;

                case 55:
                    handleProductListResponse(msg);
                    break;

                case 59:
                    handleSectionProductsResponse(msg);
                    break;



                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Builds banner rows for a layout model, recursing into child models when present; only leaf
     * models produce image views.
     */
    private void addShelfImages(LinearLayout layout, final LayoutModel layoutModel, boolean isNested) {
        layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int limit = 0;
        final Picasso picassoInstance = ImageLoader.getInstance(getContext());
        if (layoutModel.getLayoutModels()!=null && layoutModel.getLayoutModels().size()>0){
            for (int i=0;i<layoutModel.getLayoutModels().size();i++)
            {
                LayoutModel layoutModel1 = (LayoutModel) layoutModel.getLayoutModels().get(i);
                // Children are added with isNested false, so each child gets its own horizontal
                // row appended to the same outer layout; the nested flag passed in is not
                // forwarded.
                addShelfImages(layout,layoutModel1, false);
            }
        }
        else{
             limit = screenWidth / 4;

            // With a positive limit the row height is a multiple of a quarter of the screen width:
            // e.g. screenWidth 1080 and limit 2 give 270 * 2 = 540 pixels; a limit of zero or less
            // keeps 270.
            if (layoutModel.getLimit() > 0) limit = limit *layoutModel.getLimit();
            LinearLayout nestedLinearLayout = new LinearLayout(activity);
            nestedLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            nestedLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            final ArrayList<BannerModel> bannerModelList = layoutModel.getList();
            if (bannerModelList != null && bannerModelList.size() > 0) {
                // The weight sum counts every banner, but banners with an empty URL add no view,
                // so the remaining ones leave unused space in the row.
                nestedLinearLayout.setWeightSum(bannerModelList.size());
                for (int i = 0; i < bannerModelList.size(); i++) {
                    final BannerModel bannerModel = bannerModelList.get(i);
                    // Copied into a final local so the error callback below can size its retry to
                    // the same height as the first load.
                    final int finalLimit = limit;
                    final String imageUrl = bannerModel.getBanner_url();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        View v = inflater.inflate(
                                R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        v.setLayoutParams(params);
                        final ImageView imageView = v
                                .findViewById(R.id.popular_offer_1);
                        // The tag holds the banner's index in the list, not its position among
                        // added views, because banners with empty URLs are skipped without
                        // changing i.
                        v.setTag(i);
                        imageView.getLayoutParams().height = limit;

                        // for GIF
                        if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                            com.bumptech.glide.Glide.with(this)
                                    .load(imageUrl)
                                    .timeout(30000)
                                    .placeholder(com.mikelau.croperino.R.drawable.icon_product_no_image)
                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                    .into(imageView);
                        } else {
                            picassoInstance
                                    .load(imageUrl)
                                    .resize(0, limit)
                                    .into(imageView,
                                            new com.squareup.picasso.Callback() {

                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError() {
                                                    // retry with a transformation sized to the screen
                                                    if (isAdded())
                                                        picassoInstance
                                                                .load(imageUrl)
                                                                .transform(new ResizeTransformation(
                                                                        activity,
                                                                        displayWidth,
                                                                        finalLimit))
                                                                .into(imageView, new com.squareup.picasso.Callback() {
                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        // When both attempts fail the placeholder image is
                                                                        // shown instead of leaving the view empty.
                                                                        imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                                    }
                                                                });

                                                }
                                            });
                        }

                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int tag = 0;
                                try {
                                    // If the tag cannot be parsed the tap is still reported, with
                                    // index 0.
                                    tag = Integer.parseInt(v.getTag().toString());
                                } catch (Exception e) {

                                }
                                handleBannerTap(getString(R.string.tag_type_promo), bannerModel, tag);
                            }
                        });

                        // When nested, banners go straight into the outer layout and the
                        // horizontal row built above is never attached.
                        if (isNested) {
                            layout.addView(v);
                        } else {
                            nestedLinearLayout.addView(v);
                        }
                    }
                }
                if (!isNested) layout.addView(nestedLinearLayout);
            } else {
                // An empty or missing banner list hides the whole layout, even if earlier calls
                // already added rows to it.
                layout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds up to limit collection banners in one layout, sizing each image by the layout id.
     */
    private void addCollectionImages(LinearLayout layout, LayoutModel layoutModel) {

        final ArrayList<BannerModel> bannerModelList = layoutModel.getList();
        if (bannerModelList != null && bannerModelList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // Views from a previous call are cleared so a refresh does not append duplicates.
            layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final int displayWidth = getResources().getDisplayMetrics().widthPixels;
            final Picasso picassoInstance = ImageLoader.getInstance(getContext());

            float weightSum = 0f;
            // Each banner gets a weight of 1/limit, e.g. limit 4 gives 0.25; with a limit of zero
            // or less the weight stays 0 and the loop below adds nothing.
            if(layoutModel.getLimit()>0) weightSum = 1.0f/layoutModel.getLimit();

            // At most limit banners are shown, and fewer when the list is shorter.
            for (int i = 0; i < layoutModel.getLimit() && i < bannerModelList.size(); i++) {

                final BannerModel bannerModel = bannerModelList.get(i);
                final String imageUrl = bannerModel.getBanner_url();
                if (!TextUtils.isEmpty(imageUrl)) {
                    View v;
                    // layout "2" shows circular images with a caption
                    if(layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        v = inflater.inflate(
                                R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView textView = v.findViewById(R.id.home_page_collection_image_layout_textView);
                        // This repeats the outer check, so it always holds and the caption is
                        // always shown for layout "2".
                        if(layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            textView.setText(bannerModel.getBanner_name());
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        v = inflater.inflate(
                                R.layout.home_page_new_collection_image_layout, null);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = weightSum;
                    v.setLayoutParams(params);
                    final ImageView imageView = v
                            .findViewById(R.id.popular_offer_1);
                    v.setTag(i);
                    // The default height is the screen width less one margin; only layout "1"
                    // applies it, while "square" recomputes it below and other layouts keep the
                    // inflated height.
                    int height1 = screenWidth -
                            (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    if(layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = height1;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        // For "square" the height is the display width less the margin on both
                        // sides, e.g. 1080 - (16 + 16) = 1048 pixels.
                        height1 =  displayWidth
                                - ((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        imageView.getLayoutParams().height = height1;
                    }
                    // Whatever height was computed, even one not applied to the view, is reused to
                    // size the fallback load and the first request.
                    final int imgHeight = height1;
                    // for GIF
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        com.bumptech.glide.Glide.with(this)
                                .load(imageUrl)
                                .timeout(30000)
                                .placeholder(com.mikelau.croperino.R.drawable.icon_product_no_image)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                                .into(imageView);
                    }else {
                        picassoInstance
                                .load(imageUrl)
                                .resize(0, height1)
                                .into(imageView,
                                        new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                // retry with a transformation sized to the screen
                                                if (isAdded())
                                                    picassoInstance
                                                            .load(imageUrl)
                                                            .transform(new ResizeTransformation(
                                                                    activity,
                                                                    displayWidth,
                                                                    imgHeight))
                                                            .into(imageView, new com.squareup.picasso.Callback() {
                                                                @Override
                                                                public void onSuccess() {

                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                                }
                                                            });

                                            }
                                        });
                    }

                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int tag = 0;
                            try {
                                tag = Integer.parseInt(v.getTag().toString());
                            } catch (Exception e) {

                            }
                            handleBannerTap(getString(R.string.tag_type_promo),bannerModel,tag);
                        }
                    });

                    layout.addView(v);

                }
            }

        } else {
            layout.setVisibility(View.GONE);
        }
    }
	private AppActionListener actionListener;
	private AppHelper appHelper;
	public boolean isRefreshRequired=false;

	// Fills the layout with its announcement banners. A banner with start and end times shows a
	// countdown to the start of its sale or to its end; a banner whose end has passed is left out.
	private void renderAnnouncements(final LinearLayout layout_announcement, final LayoutModel model2) {
		ArrayList<BannerModel> items = model2.getList();
		// A null or empty list hides the whole announcement section instead of showing an empty
		// strip.
		if (items != null && items.size() > 0) {
			layout_announcement.setVisibility(View.VISIBLE);
			layout_announcement.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			int widthpx = metrics.widthPixels;
			// Cover images are sized to half the screen width, for example 540 px on a 1080 px
			// wide screen.
			int tempHeight = (this.screenWidth * 50) / 100;

			float weight = 0;
			// Each banner gets an equal share of the row; a limit of 0 leaves the weight at 0 and
			// the loop below adds nothing.
			if (model2.getLimit() > 0) {
				weight = 1f / model2.getLimit();
			}
			final Picasso picasso = ImageLoader.getPicasso(getContext());
			// The loop runs up to getLimit, not the list size, so a limit larger than the list
			// would throw IndexOutOfBoundsException at items.get.
			for (int i = 0; i < model2.getLimit(); i++) {
				final BannerModel bannerModel = items.get(i);
				final String image = bannerModel.getBanner_url();
				// Banners without an image URL are left out entirely, but their index still counts
				// toward the limit.
				if (!TextUtils.isEmpty(image)) {
					View view_announcement = null;

					if (model2.getLayout_id().equalsIgnoreCase("2"))
						view_announcement = inflater.inflate(R.layout.home_page_announcement_2_layout, null);
					else
						view_announcement = inflater.inflate(R.layout.home_page_announcement_1_layout, null);



					ImageView product_image = (ImageView) view_announcement.findViewById(R.id.popular_offer_1);
					TextView announce_day_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_day_1_textView);
					TextView announce_day_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_day_2_textView);
					TextView announce_hr_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
					TextView announce_hr_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
					TextView announce_min_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_min_1_textView);
					TextView announce_min_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_min_2_textView);
					TextView announce_sec_1 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
					TextView announce_sec_2 = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
					TextView offer_name_textview = (TextView) view_announcement.findViewById(R.id.home_page_announcement_inner_title_textView);
					String  layoutAlignmentType = "";
					// A missing or malformed extra_details leaves the alignment empty, which
					// chooses the non-"fit" sizing below.
					try{
						if(!TextUtils.isEmpty(model2.getExtra_details())) {
							JSONObject extraDetailsObject = new JSONObject(model2.getExtra_details());
							if(extraDetailsObject.has("layout_alignment_type")){
								layoutAlignmentType = extraDetailsObject.getString("layout_alignment_type");
							}
						}
					}catch (Exception e){

					}

					// On screens of density 2 or lower the tighter 5-dimension margins are applied
					// and the "fit" margin branch is not used, even for a layout "1" fit banner.
					if (metrics.density <= 2) {

						RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);

						if (model2.getLayout_id().equalsIgnoreCase("2")) {
							LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params3.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
							layout_announcement_inner.setLayoutParams(params3);
						} else {
							RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) offer_name_textview.getLayoutParams();
							params3.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
							offer_name_textview.setLayoutParams(params3);

							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params2.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
							layout_announcement_inner.setLayoutParams(params2);
						}

					}else if (layoutAlignmentType.equals("fit") && model2.getLayout_id().equalsIgnoreCase("1")) {
						RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
						params2.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
						layout_announcement_inner.setLayoutParams(params2);
					}

					// The loop index is stored as the tag so the click handler can read back the
					// banner's position.
					view_announcement.setTag(i);
					int view_Height = screenWidth;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.weight = weight;
					if (layoutAlignmentType.equals("fit")) {
						if (model2.getLayout_id().equalsIgnoreCase("2")) {
							LinearLayout layout_announcement_inner = (LinearLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
							layout_announcement_inner.setLayoutParams(params2);
							layout_announcement_inner.getLayoutParams().height = tempHeight;
							product_image.getLayoutParams().height = tempHeight;
						} else {
							product_image.getLayoutParams().height = tempHeight;
							RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout_announcement_inner.getLayoutParams();
							params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
							layout_announcement_inner.setLayoutParams(params2);
							layout_announcement_inner.getLayoutParams().height = view_Height;
						}
					} else {
						// Outside "fit" mode the image is half the screen width less a small
						// margin; layout "2" takes that margin off a second time, while layout "1"
						// keeps the outer view at the full width minus the bottom margin.
						int tempOffsetForCover = (tempHeight - (int) activity.getResources().getDimension(R.dimen.top_margin_2));

						view_Height -= (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
						if (model2.getLayout_id().equalsIgnoreCase("2")) {
							LinearLayout layout_announcement_inner = (LinearLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.getLayoutParams().height = tempOffsetForCover - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
							product_image.getLayoutParams().height = tempOffsetForCover - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
						} else {
							product_image.getLayoutParams().height = tempOffsetForCover;
							RelativeLayout layout_announcement_inner = (RelativeLayout) view_announcement.findViewById(R.id.home_page_announcement_layout);
							layout_announcement_inner.getLayoutParams().height = view_Height;
						}
					}
					// The first load asks for this height with width 0 so the width follows the
					// aspect ratio; on failure the second attempt forces the full screen width and
					// this height, and a second failure shows the no-image placeholder.
					final int imageHeight = view_Height;
					view_announcement.setLayoutParams(params);

					final View clickTarget2 = view_announcement;
					final ImageView bannerTarget = product_image;
					picasso.load(image).resize(0, imageHeight).into(product_image, new com.squareup.picasso.Callback() {
						@Override
						public void onError() {
							// The retry is skipped once the fragment is detached, because
							// ResizeTransformation needs the activity.
							if (isAdded()) {
								picasso.load(image).transform(new ResizeTransformation(HomeFragment2.this.activity, widthpx, imageHeight)).into(bannerTarget, new com.squareup.picasso.Callback() {
									@Override
									public void onError() {
										bannerTarget.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
									}

									@Override
									public void onSuccess() {

									}
								});
							}
						}

						@Override
						public void onSuccess() {

						}
					});
					if (!TextUtils.isEmpty(bannerModel.getStart_time()) && !TextUtils.isEmpty(bannerModel.getEnd_time())) {
						try {
							SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
							format.setTimeZone(TimeZone.getTimeZone("GMT"));
							// The format-then-parse round trip drops the milliseconds, so start
							// and end compare to the whole second; the text fields must hold epoch
							// milliseconds, and a non-numeric value throws into the catch below,
							// which leaves the banner shown with no countdown.
							Date startDate = format.parse(format.format(Long.parseLong(bannerModel.getStart_time())));
							Date endDate = format.parse(format.format(Long.parseLong(bannerModel.getEnd_time())));
							Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
							CountDownTimer countDownTimer = null;
							// A banner whose end time has passed is skipped before it is added to
							// the layout, so it never appears; the continue also bypasses the
							// click listener setup further down.
							if (currentDate.after(endDate)) {
								continue;
							} else {
								// Before the sale starts, the timer counts down to the start and
								// its onFinish rebuilds the whole layout, so the same banner then
								// falls into the running-sale branch and counts down to the end
								// instead.
								if (startDate.after(currentDate)) {
									final long different = startDate.getTime() - currentDate.getTime();
									countDownTimer = new CountDownTimer(different, 1000) {
										public void onTick(long millisUntilFinished) {

											// Worked example: 90061000 ms left gives 1 day, 1
											// hour, 1 minute and 1 second, each unit being
											// subtracted before the next smaller one is taken.
											long toDays = millisUntilFinished / (86400 * 1000);
											millisUntilFinished -= toDays * (86400 * 1000);
											long toHours = millisUntilFinished / (3600 * 1000);
											millisUntilFinished -= toHours * (3600 * 1000);
											long toMinutes = millisUntilFinished / (60 * 1000);
											millisUntilFinished -= toMinutes * (60 * 1000);
											long toSecs = millisUntilFinished / 1000;

											// Each unit fills two single-digit views; a value of
											// 100 or more shows only its first two digits. At zero
											// only the second view is set to "0" and the first
											// keeps whatever it held before.
											if (toDays != 0) {
												String day = String.valueOf(toDays);
												if (day.length() > 1) {
													announce_day_1.setText(String.valueOf(day.charAt(0)));
													announce_day_2.setText(String.valueOf(day.charAt(1)));
												} else {
													announce_day_1.setText("0");
													announce_day_2.setText(day);
												}
											} else {
												announce_day_2.setText("0");
											}

											if (toHours != 0) {
												String hour = String.valueOf(toHours);
												if (hour.length() > 1) {
													announce_hr_1.setText(String.valueOf(hour.charAt(0)));
													announce_hr_2.setText(String.valueOf(hour.charAt(1)));
												} else {
													announce_hr_1.setText("0");
													announce_hr_2.setText(hour);
												}

											} else {
												announce_hr_2.setText("0");
											}

											if (toMinutes != 0) {
												String minute = String.valueOf(toMinutes);
												if (minute.length() > 1) {
													announce_min_1.setText(String.valueOf(minute.charAt(0)));
													announce_min_2.setText(String.valueOf(minute.charAt(1)));
												} else {
													announce_min_1.setText("0");
													announce_min_2.setText(minute);
												}

											} else {
												announce_min_2.setText("0");
											}

											if (toSecs != 0) {
												String sec = String.valueOf(toSecs);
												if (sec.length() > 1) {
													announce_sec_1.setText(String.valueOf(sec.charAt(0)));
													announce_sec_2.setText(String.valueOf(sec.charAt(1)));

												} else {
													announce_sec_1.setText("0");
													announce_sec_2.setText(sec);
												}

											} else {
												announce_sec_2.setText("0");
											}


										}

										// This re-renders every banner of the model, not only this
										// one, and removeAllViews at the top clears the old views;
										// timers already running for other banners are not stopped
										// and keep updating views that have been removed.
										public void onFinish() {
											renderAnnouncements(layout_announcement, model2);
										}
									};
									countDownTimer.start();
								} else {
									// Once the start has passed and the end is still ahead, the
									// label switches to the sale-ends text and the countdown runs
									// to the end time.
									if (endDate.after(currentDate)) {
										offer_name_textview.setText(getString(R.string.sale_ends_in));
										final long different = endDate.getTime() - currentDate.getTime();
										final View finalView = view_announcement;
										countDownTimer = new CountDownTimer(different, 1000) {
											public void onTick(long millisUntilFinished) {

												long toDays = millisUntilFinished / (86400 * 1000);
												millisUntilFinished -= toDays * (86400 * 1000);
												long toHours = millisUntilFinished / (3600 * 1000);
												millisUntilFinished -= toHours * (3600 * 1000);
												long toMinutes = millisUntilFinished / (60 * 1000);
												millisUntilFinished -= toMinutes * (60 * 1000);
												long toSecs = millisUntilFinished / 1000;

												if (toDays != 0) {
													String day = String.valueOf(toDays);
													if (day.length() > 1) {
														announce_day_1.setText(String.valueOf(day.charAt(0)));
														announce_day_2.setText(String.valueOf(day.charAt(1)));
													} else {
														announce_day_1.setText("0");
														announce_day_2.setText(day);
													}
												} else {
													announce_day_2.setText("0");
												}

												if (toHours != 0) {
													String hour = String.valueOf(toHours);
													if (hour.length() > 1) {
														announce_hr_1.setText(String.valueOf(hour.charAt(0)));
														announce_hr_2.setText(String.valueOf(hour.charAt(1)));
													} else {
														announce_hr_1.setText("0");
														announce_hr_2.setText(hour);
													}

												} else {
													announce_hr_2.setText("0");
												}

												if (toMinutes != 0) {
													String minute = String.valueOf(toMinutes);
													if (minute.length() > 1) {
														announce_min_1.setText(String.valueOf(minute.charAt(0)));
														announce_min_2.setText(String.valueOf(minute.charAt(1)));
													} else {
														announce_min_1.setText("0");
														announce_min_2.setText(minute);
													}

												} else {
													announce_min_2.setText("0");
												}

												if (toSecs != 0) {
													String sec = String.valueOf(toSecs);
													if (sec.length() > 1) {
														announce_sec_1.setText(String.valueOf(sec.charAt(0)));
														announce_sec_2.setText(String.valueOf(sec.charAt(1)));

													} else {
														announce_sec_1.setText("0");
														announce_sec_2.setText(sec);
													}

												} else {
													announce_sec_2.setText("0");
												}


											}

											// When the sale ends, only this banner's view is taken
											// out; the other banners stay.
											public void onFinish() {
												layout_announcement.removeView((View) finalView);

											}
										}.start();
									}
								}
							}
						} catch (Exception e) {
							// Any parse or number error lands here and is swallowed, so the banner
							// still shows, just without a timer.
							e.getMessage();
						}
					}
					final BannerModel bannerModel2 = bannerModel;
					View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If the tag is missing or not a number, position stays 0 and the tap
							// is still reported.
							int position = 0;
							try {
								position = Integer.parseInt(v.getTag().toString());
							} catch (Exception e) {
							}
							String tagType=getString(R.string.tag_type_announcement);
							handleBannerTap(tagType, bannerModel2, position);
						}
					};

					clickTarget2.setOnClickListener(clickListener);
					layout_announcement.addView(clickTarget2);
				}
			}
		}else{
			layout_announcement.setVisibility(View.GONE);
		}

	}
    private String analyticsPrefix = "HomPgNew-";
    public boolean isUpdated = false;
    private int currentPosition = 0;

    private Picasso picasso;

    private boolean isGridMode;

    private AlertDialog alertDialog;

    private LinkedHashMap<String, HomeAdapter.CollectionProductViewHolder> cachedViews;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private void loadSectionProducts(final LayoutModel row, final HomeAdapter.CollectionProductViewHolder holder) {
        try {
            if (dataManager.isOnline()) {
                // A null or empty id is passed on as an empty string, so the request never
                // receives null for the collection.
                String mCollectionId = TextUtils.isEmpty(row.getId()) ? "" : row.getId();

                RelatedProducts relatedProducts = new RelatedProducts(
                        activity,
                        new Bundle(),
                        mCollectionId,
                        "",
                        row.getExtra_details(),
                        String.valueOf(row.getLimit())
                );

                relatedProducts.fetchRelated()
                        .subscribeOn(Schedulers.io())
                        // handle result on the main thread (for UI updates)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onNext(Object o) {
                                // The related-products stream emits an untyped object, and it is
                                // cast to a product list here. A different payload throws inside
                                // handleProducts and is caught there.
                                handleProducts((ArrayList<ProductModel>) o);
                            }

                            public void handleProducts(ArrayList<ProductModel> models) {
                                try {
                                    if (models.size() > 0) {
                                        CrashReporter.logToCrashlytics(analyticsPrefix + "_handleProductResponse");

                                        row.setProductModel(models);
                                        // The limit is reset to the number of products actually
                                        // returned. A request for 10 that yields 4 leaves the row
                                        // with limit 4, and later loads use that value.
                                        row.setLimit(models.size());
                                        holder.adapter.setProducts(row);
                                        holder.adapter.notifyDataSetChanged();

                                        if (row.getProductModel() != null && row.getProductModel().size() > 0) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            boolean fetchPrices = true;
                                            // Metafield identifiers take priority: when any are
                                            // configured, the metafield fetch runs and the
                                            // price-only fetch below is skipped, because
                                            // fetchPrices is cleared here.
                                            if ((metafieldIdentifiers != null) && (metafieldIdentifiers.size() > 0)) {
                                                fetchPrices = false;
                                                appUtils.fetchMetafields(activity.getApplicationContext(), models, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object o) {
                                                        if (holder.adapter != null) {
                                                            holder.adapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object o) {
                                                    }
                                                });
                                            }

                                            // The price fetch runs only when no metafield
                                            // identifiers are configured and a customer is logged
                                            // in; a guest with no identifiers gets neither fetch.
                                            if (fetchPrices && sessionManager.isLoggedIn()) {
                                                appUtils.fetchMetafields(activity.getApplicationContext(), models, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object o) {
                                                        if (holder.adapter != null) {
                                                            holder.adapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object o) {
                                                        dismissDialogs();
                                                    }
                                                });
                                            }

                                            // In grid mode the same models also go through
                                            // loadProducts with the section's adapter. This
                                            // happens whichever metafield or price path ran above.
                                            if (isGridMode) {
                                                loadProducts(models, holder.adapter, true, null, null);
                                            }
                                        } else {
                                            // When a section resolves to nothing, the cursor moves
                                            // past it only if this row is the one it currently
                                            // points at. A row that fails out of turn leaves
                                            // currentPosition unchanged.
                                            if (row.getPosition() == currentPosition) {
                                                currentPosition++;
                                            }
                                            holder.contentLayout.setVisibility(View.GONE);
                                        }
                                        // Only the request-sent flag is cleared on success. The
                                        // API flag stays set so the row is not fetched again,
                                        // while the empty, error and offline paths clear both
                                        // flags so the row can retry.
                                        row.setIs_request_sent(false);
                                    } else {
                                        // An empty result clears both request flags, so a later
                                        // pass may fetch this row again, and the row is hidden.
                                        row.setIs_request_sent(false);
                                        row.setIs_api_request_sent(false);
                                        if (row.getPosition() == currentPosition) {
                                            currentPosition++;
                                        }
                                        holder.contentLayout.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Any exception while applying the result, such as a failed
                                    // cast of the emitted object, is treated like an empty result:
                                    // the flags reset, the cursor may advance and the section is
                                    // hidden.
                                    row.setIs_request_sent(false);
                                    row.setIs_api_request_sent(false);
                                    if (row.getPosition() == currentPosition) {
                                        currentPosition++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are applied only while the fragment is still attached,
                                // because the holder's views may no longer be on screen. When it
                                // is detached, the row keeps its sent flags.
                                if (isAdded()) {
                                    row.setIs_request_sent(false);
                                    row.setIs_api_request_sent(false);
                                    if (row.getPosition() == currentPosition) {
                                        currentPosition++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                        });
            } else {
                // Offline rows are hidden right away without a request, and both flags are cleared
                // so the next pass can try again once the device is connected.
                row.setIs_request_sent(false);
                row.setIs_api_request_sent(false);
                if (row.getPosition() == currentPosition) {
                    currentPosition++;
                }
                holder.contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Either dialog may be null or already hidden, and both cases are skipped so this can be
     * called from any callback.
     */
    final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loadBannerImage(final String banner_url, final ImageView banner_image, final DotProgressBar loading, final int width, final int height) {
        // The first attempt scales only by height, since a width of 0 keeps the aspect ratio. If
        // that load fails and the fragment is still attached, it retries once with
        // ResizeTransformation at the exact slot size and falls back to the placeholder image on
        // the second failure.
        picasso.load(banner_url)
                .resize(0, height)
                .into(banner_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        loading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            picasso.load(banner_url)
                                    .transform(new ResizeTransformation(activity, width, height))
                                    .into(banner_image, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            loading.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            loading.setVisibility(View.INVISIBLE);
                                            // On either outcome the dot progress bar is hidden so
                                            // the slot never keeps spinning.
                                            banner_image.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    }
                });
    }

    public void checkForUpdate() {
        try {
            // Every cached section adapter is redrawn before the arrangement is cached, so the
            // cache reflects the refreshed rows. This throws if cachedViews is null; the exception
            // is reported rather than propagated.
            for (Map.Entry<String, HomeAdapter.CollectionProductViewHolder> entry : cachedViews.entrySet()) {
                HomeAdapter.CollectionProductViewHolder holder = entry.getValue();
                holder.adapter.notifyDataSetChanged();
            }

            cacheArrangementIfComplete(true);

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }


    /**
     * Draws size dots and colours the one at index toDraw in the theme colour, with the rest grey.
     * A toDraw outside 0 to size-1 leaves every dot grey, and size 0 clears the indicator.
     */
    public void drawPageIndicator(LinearLayout pagerIndicatorLayout, int size, int toDraw) {
        // Old dots are removed first so repeated calls while paging don't stack indicators.
        pagerIndicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(activity.getApplicationContext());
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams((int) activity.getResources()
                    .getDimension(R.dimen.banner_circular_indicator), (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));
            // This margin is in raw pixels, not dp, so the gap between dots varies with screen
            // density.
            mParam.leftMargin = 12;

            imageView.setLayoutParams(mParam);
            if (i == toDraw) {
                int colorPrimary = sessionManager.getThemeColor();
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(colorPrimary);
                shape.setShape(GradientDrawable.OVAL);
                imageView.setBackground(shape);
            } else {
                int colorPrimary = Color.parseColor("#FFBBBBBB");
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(colorPrimary);
                shape.setShape(GradientDrawable.OVAL);
                imageView.setBackground(shape);
            }
            pagerIndicatorLayout.addView(imageView);
        }
    }

    private void buildStaggeredLayout(HomeAdapter.StaggeredViewHolder holder, LayoutModel layoutModel) {
        try {

            // Widths come from the full system display, not the fragment's container, so the
            // columns assume the layout spans the whole screen width.
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            ArrayList<LayoutModel> bannerModels = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            // Two columns share the row. Each vertical column has weight 1 and is half the display
            // wide, for example 540 px on a 1080 px screen.
            holder.horizontalLayout.setWeightSum(2);
            for (int pos = 0; pos < bannerModels.size(); pos++) {
                ArrayList<BannerModel> sta_grd_medium = bannerModels.get(pos).getList();
                LinearLayout verticalLayout = (LinearLayout) activity.
                        getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // The column height is half the width plus a dimension adjustment, matching the
                // height of a "full" tile so every column is the same height.
                LinearLayout.LayoutParams verticalLayoutLayoutParma = new LinearLayout.LayoutParams(
                        (displayWidth / 2),
                        (int) (displayWidth / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));

                verticalLayoutLayoutParma.weight = 1;
                verticalLayout.setLayoutParams(verticalLayoutLayoutParma);
                int s = sta_grd_medium.size();
                for (int i = 0; i < s; i++) {

                    BannerModel banner = sta_grd_medium.get(i);

                    // A banner whose view type is null throws here, and the whole section is
                    // abandoned through the catch below.
                    String viewType = banner.getView_type();
                    // Tile sizes on a 1080 px screen: "full" is 540 by 540 plus the adjustment,
                    // "horizantal_large" is 540 by 270, "normal" is 270 by 270 and
                    // "vertical_large" is 270 by 540. The "horizantal" spelling must match the
                    // server value exactly, apart from case, and a type matching none of these
                    // adds nothing.
                    if (viewType.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);


                        int width = displayWidth / 2;
                        int height = (int) (displayWidth / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        verticalLayout.addView(normalView);
                    } else if (viewType.equalsIgnoreCase("horizantal_large")) {

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);


                        int width = displayWidth / 2;
                        int height = (int) ((displayWidth) / 4);
                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        verticalLayout.addView(normalView);

                    } else if (viewType.equalsIgnoreCase("normal")) {
                        LinearLayout horizatalLayout = (LinearLayout) activity.
                                getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        horizatalLayout.setWeightSum(2);

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = displayWidth / 4;
                        int height = (int) ((displayWidth) / 4);


                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        p11.weight = 1;
                        normalView.setLayoutParams(p11);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        horizatalLayout.addView(normalView);

                        // pair this banner with the next one when it is also "normal"
                        if (i + 1 < s) {
                            BannerModel nextBannerModel = sta_grd_medium.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("normal")) {
                                relativeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                width = (displayWidth) / 4;
                                height = (displayWidth) / 4;
                                relativeLayoutParams.width = width;
                                relativeLayoutParams.height = height;
                                normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                                image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                                image.setLayoutParams(relativeLayoutParams);
                                p11 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                p11.weight = 1;
                                normalView.setLayoutParams(p11);
                                // The partner tile's click listener receives index i, the same as
                                // the first tile, not i+1, because i is incremented only
                                // afterwards.
                                setBannerClickListener(image, nextBannerModel, i);
                                StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                                loadBannerImage(nextBannerModel.getBanner_url(), image, loading, width, height);

                                horizatalLayout.addView(normalView);
                                i++;
                            }
                        }

                        verticalLayout.addView(horizatalLayout);
                    } else if (viewType.equalsIgnoreCase("vertical_large")) {
                        LinearLayout horizatalLayout = (LinearLayout) activity.
                                getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        int width = displayWidth / 4;
                        int height = (int) ((displayWidth) / 2);
                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        horizatalLayout.addView(normalView);

                        // pair this banner with the next one when it is also "vertical_large"
                        if (i + 1 < s) {
                            BannerModel nextBannerModel = sta_grd_medium.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("vertical_large")) {
                                relativeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);


                                width = (displayWidth) / 4;
                                height = (displayWidth) / 2;
                                relativeLayoutParams.width = width;
                                relativeLayoutParams.height = height;
                                normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                                image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                                image.setLayoutParams(relativeLayoutParams);
                                setBannerClickListener(image, nextBannerModel, i);
                                StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                                loadBannerImage(nextBannerModel.getBanner_url(), image, loading, width, height);
                                horizatalLayout.addView(normalView);
                                i++;
                            }
                        }

                        verticalLayout.addView(horizatalLayout);
                    }
                }
                holder.horizontalLayout.addView(verticalLayout);
            }

        } catch (Exception e) {

            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    private void buildGridLayout(HomeAdapter.StaggeredViewHolder holder, LayoutModel layoutModel) {
        try {

            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            ArrayList<LayoutModel> bannerModels = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int pos = 0; pos < bannerModels.size(); pos++) {
                ArrayList<BannerModel> sta_grd_medium = bannerModels.get(pos).getList();
                LinearLayout verticalLayout = (LinearLayout) activity.
                        getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);

                // Each grid column is sized to fit its list: a quarter of the width per banner
                // plus the adjustment. On a 1080 px screen with 3 banners that is 270 times 3, or
                // 810 px plus the adjustment.
                LinearLayout.LayoutParams verticalLayoutLayoutParma = new LinearLayout.LayoutParams(
                        (displayWidth / 2),
                        (int) ((float) (displayWidth / 4) * sta_grd_medium.size() + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));

                verticalLayoutLayoutParma.weight = 1;
                verticalLayout.setLayoutParams(verticalLayoutLayoutParma);
                int s = sta_grd_medium.size();
                for (int i = 0; i < s; i++) {

                    BannerModel banner = sta_grd_medium.get(i);

                    banner.getView_type();

                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);


                    // Every grid banner is half the display wide and a quarter high, whatever its
                    // view type, so types are not distinguished in grid layout.
                    int width = displayWidth / 2;
                    int height = (int) ((displayWidth) / 4);
                    relativeLayoutParams.width = width;
                    relativeLayoutParams.height = height;

                    View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                    image.setLayoutParams(relativeLayoutParams);
                    setBannerClickListener(image, banner, i);
                    StoreHelper.INSTANCE.showProgressBar(activity, image, loading);
                    loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                    verticalLayout.addView(normalView);
                }
                holder.horizontalLayout.addView(verticalLayout);
            }

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }
    private List<LayoutModel> pendingLayouts2 = new ArrayList<>();

    private void bindCarousel(final HomeAdapter.CollectionViewHolder holder, final LayoutModel model) {
        String type = "";

        try {
            ArrayList<BannerModel> bannerList = model.getList();

            int size = bannerList.size();

            // Only the first getLimit() banners are shown; with 8 banners and a limit of 5,
            // entries 0..4 are kept and size becomes 5. A limit of zero or less leaves an empty
            // list, so nothing is drawn.
            if (size > model.getLimit()) {
                ArrayList<BannerModel> bannerModels = new ArrayList<>();
                for (int i = 0; i < model.getLimit(); i++) {
                    bannerModels.add(bannerList.get(i));
                }
                bannerList = bannerModels;
                size = bannerList.size();
            }

            // An empty (or fully trimmed) list leaves the holder untouched, including any views
            // from a previous bind.
            if (size <= 0) {
                return;
            }

            final JSONObject jsonObject;
            // Bad extra_details JSON is swallowed here so the carousel still draws; the indicator
            // type stays empty and the view-all click is left unbound.
            try {
                if (!TextUtils.isEmpty(model.getExtra_details())) {
                    jsonObject = new JSONObject(model.getExtra_details());

                    if (jsonObject.has("indicator_position")) {
                        type = jsonObject.getString("indicator_position");
                    }

                    // The listener captures the parsed object, so the feature_link is read at tap
                    // time. A missing or empty feature_link makes the tap do nothing.
                    holder.viewAllText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (jsonObject.has("feature_link")) {
                                try {
                                    String feature_id = jsonObject.getString("feature_link");
                                    if (!TextUtils.isEmpty(feature_id)) {
                                        BannerModel bannerModel = new BannerModel();
                                        bannerModel.setBanner_id(feature_id);
                                        bannerModel.setType_of_banner("feature_link");
                                        // The synthetic banner carries only an id and the
                                        // "feature_link" type, and is sent with event "no_event"
                                        // at position 0.
                                        handleBannerTap("no_event", bannerModel, 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }

            String corner = "";
            String ratio = "";
            // Without a banner configuration, corner and ratio stay empty and the view-all row
            // keeps whatever visibility it already had.
            if (model.getConfigurationBanner() != null) {
                JSONObject config = model.getConfigurationBanner();
                if (config != null) {
                    if (config.has("corner")) corner = config.getString("corner");
                    if (config.has("ratio")) ratio = config.getString("ratio");
                    boolean view_all_show = false;
                    if (config.has("view_all_show")) view_all_show = config.getBoolean("view_all_show");

                    if (view_all_show) holder.viewAllLayout.setVisibility(View.VISIBLE);
                    else holder.viewAllLayout.setVisibility(View.GONE);
                }
            }

            // The holder is reused by the adapter, so the previous carousel is removed before a
            // new one is added.
            holder.collectionsLayout.removeAllViews();
            // Base card size is half the screen width less one margin; cards are scaled from it by
            // the ratio below.
            int screenWidth = sessionManager.getScreenWidth() / 2 - (int) getResources().getDimension(R.dimen.top_margin_9);
            int half_width = (int) getResources().getDimension(R.dimen.top_margin_100);
            float ratioLeft = 1f;
            float ratioRight = 1f;
            try {
                if (!TextUtils.isEmpty(ratio)) {
                    // Ratio is read as "left:right" multipliers on the base size. For a base of
                    // 200 and "2:1", the base first drops to 150, so the card is 300 wide and 150
                    // tall. A value without ":" or with non-numbers leaves both multipliers at 1.
                    String[] r = ratio.split(":");
                    ratioLeft = Float.parseFloat(r[0]);
                    ratioRight = Float.parseFloat(r[1]);
                    if (ratio.equals("2:1")) {
                        screenWidth = (int) (screenWidth*.75f);
                        try {
                            half_width = (int) getResources().getDimension(R.dimen.top_margin_50);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Height uses the right part and width the left part of the ratio; with the default
            // 1:1 the card is square.
            final int view_height = (int) (screenWidth * ratioRight);
            final int view_width = (int) (screenWidth * ratioLeft);

            ViewGroup.LayoutParams layoutParams = holder.collectionsLayout.getLayoutParams();

            // The container height is set to the card height so the horizontal list is not
            // clipped.
            layoutParams.height = view_height;

            View rootView = getLayoutInflater().inflate(R.layout.recyclerview_1, null);


            RecyclerView recyclerView = rootView.findViewById(R.id.product_recyclerview);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // The list starts on the second card, offset by half_width, so the first card peeks in
            // on the left. The indicator is drawn with position 1 to match.
            linearLayoutManager.scrollToPositionWithOffset(1, half_width);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            // The card height passed in is 30 pixels less than the container height.
            final CardBannerAdapter bannerCardAdapter = new CardBannerAdapter(bannerList, corner, view_height-30, view_width);
            recyclerView.setAdapter(bannerCardAdapter);

            holder.collectionsLayout.addView(rootView);

            // Any non-empty indicator position resets the banner layout margins, even a value
            // other than "bottom" or "bottom_overlap".
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "bottom":
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        drawPageIndicator(holder.indicatorLayout, size, 1);
                        holder.indicatorLayout.bringToFront();
                        break;

                    case "bottom_overlap":
                        //reposition
                        holder.indicatorLayout.setVisibility(View.VISIBLE);
                        // The indicator is moved from below the list to overlap its bottom edge,
                        // centred and lifted by a margin. This relies on collectionsLayout having
                        // an id.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.removeRule(RelativeLayout.BELOW);
                        params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_10);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, holder.collectionsLayout.getId());
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        holder.indicatorLayout.setLayoutParams(params);

                        drawPageIndicator(holder.indicatorLayout, size, 1);

                        break;
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                holder.bannerLayout.setLayoutParams(params);
            }

            // The scroll listener is added only when an indicator is shown, so carousels without
            // one skip the work.
            if (holder.indicatorLayout.getVisibility() == View.VISIBLE) {
                final int itemCount = size;
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // The indicator updates only once scrolling settles, using the last fully
                        // visible card. This can be -1 when no card is fully visible.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //Here it's used to get the last completely visible item in a list.
                            int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                            drawPageIndicator(holder.indicatorLayout, itemCount, pos);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                    }
                });
            }

        } catch (Exception e) {
            holder.collectionsLayout.setVisibility(View.GONE);
            holder.indicatorLayout.setVisibility(View.GONE);

            new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute(new String[]{});
        }

    }

    /**
     * Builds a tab row with one title per child layout. Tapping a title loads that child's banners
     * into the shared pager. The pager's tag holds the index of the selected tab.
     */
    private void bindTabBanner(final HomeAdapter.CollectionViewHolder holder, final LayoutModel latestModel) {
        try {
            ArrayList<LayoutModel> latestModels = latestModel.getLayoutModels();

            holder.collectionsLayout.removeAllViews();

            View tabBannerView = getLayoutInflater().inflate(R.layout.viewtype_tab_banner, null);

            TextView titleLabelTextView = tabBannerView.findViewById(R.id.tab_banner_title_textView);
            final TextView selectedTitleLabelTextView = tabBannerView.findViewById(R.id.tab_banner_selected_banner_title_textView);
            final LinearLayout titleLinearLayout = tabBannerView.findViewById(R.id.tab_banner_item_title_linearLayout);
            final AutoScrollViewPager viewPager = tabBannerView.findViewById(R.id.tab_banner_item_viewPager);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            // The pager is made square, as tall as the screen is wide.
            layoutParams.height = sessionManager.getScreenWidth();

            final ImageView leftArrowImageView = tabBannerView.findViewById(R.id.tab_banner_item_start_imageView);
            final ImageView rightArrowImageView = tabBannerView.findViewById(R.id.tab_banner_item_end_imageView);

            leftArrowImageView.bringToFront();
            rightArrowImageView.bringToFront();

            titleLabelTextView.setText(latestModel.getName());

            // Title width is the screen width split evenly across the tabs, less a margin; with a
            // 1080 wide screen and 4 tabs each gets 270 minus the margin. No child layouts means a
            // division by zero, which lands in the catch below.
            int titleTextViewWidth = (int) (sessionManager.getScreenWidth() / latestModels.size() - getResources().getDimension(R.dimen.top_margin_12));

            for (int i = 0; i < latestModels.size(); ++i) {
                final LayoutModel layoutModel = latestModels.get(i);
                LayoutInflater inflater = getLayoutInflater();
                View titleView = inflater.inflate(R.layout.text_title, null);
                RelativeLayout relativeLayout = titleView.findViewById(R.id.text_title_RelativeLayout);

                TextView titleTextView = titleView.findViewById(R.id.text_title_textView);
                titleTextView.setMaxWidth(titleTextViewWidth);
                final TextView selectedTextView = titleView.findViewById(R.id.text_title_selector_textView);

                titleTextView.setText(layoutModel.getName());
                // The tag holds the tab's index and is copied to the pager when selected. The
                // deselect step reads it back as a child position in titleLinearLayout, so titles
                // must be added in index order.
                titleView.setTag(i);

                final AutoScrollViewPager n = viewPager;

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        BannerPagerAdapter smaadapter = new BannerPagerAdapter(activity, layoutModel, bannerClickListener) {
                            @Override
                            public void bindImage(ImageView imgWrapper, int position, BannerModel bannerModel) {
                                // taps on the pager items are ignored here
                            }
                        };

                        // hide the selector of the previously selected tab
                        try {
                            // The selector on the previously selected tab is hidden before the new
                            // one is shown; an out-of-range index is skipped.
                            if (n.getTag() != null) {
                                int selectedIndex = (int) n.getTag();
                                if (selectedIndex < titleLinearLayout.getChildCount()) {
                                    TextView deselectedTextView = titleLinearLayout.getChildAt(selectedIndex).findViewById(
                                            R.id.text_title_selector_textView);
                                    deselectedTextView.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        catch (Exception ex) {
                        }

                        n.setAdapter(smaadapter, 0);
                        selectedTextView.setVisibility(View.VISIBLE);
                        smaadapter.refresh();

                        n.setTag(titleView.getTag());

                        // The selected-banner label shows the first banner; a child layout with no
                        // banners throws here.
                        selectedTitleLabelTextView.setText(layoutModel.getList().get(0).getBanner_name());
                    }
                });

                // The first tab is selected when built, and the left arrow starts disabled because
                // the pager is on its first page.
                if (i == 0) {
                    BannerPagerAdapter smaadapter = new BannerPagerAdapter(activity, layoutModel, bannerClickListener) {
                        @Override
                        public void bindImage(ImageView imgWrapper, int position, BannerModel bannerModel) {
                            // taps on the pager items are ignored here
                        }
                    };

                    viewPager.setAdapter(smaadapter, 0);
                    selectedTextView.setVisibility(View.VISIBLE);
                    smaadapter.refresh();

                    viewPager.setTag(titleView.getTag());

                    leftArrowImageView.setAlpha(0.3f);
                    leftArrowImageView.setEnabled(false);

                    selectedTitleLabelTextView.setText(layoutModel.getList().get(0).getBanner_name());
                }

                titleLinearLayout.addView(titleView);
            }

            final ImageView finalLeftArrowImageView = leftArrowImageView;
            final AutoScrollViewPager finalViewPager = viewPager;

            // Page changes update the left arrow and the label for the currently selected tab.
            viewPager.getViewPager().addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {


                    try {
                        if (finalViewPager.getTag() != null) {
                            int selectedIndex = (int) finalViewPager.getTag();
                            if (selectedIndex < latestModels.size()) {
                                LayoutModel selectedModel = latestModels.get(selectedIndex);
                                if (i == 0) {
                                    finalLeftArrowImageView.setAlpha(0.3f);
                                    finalLeftArrowImageView.setEnabled(false);
                                }
                                else {
                                    finalLeftArrowImageView.setAlpha(1f);
                                    finalLeftArrowImageView.setEnabled(true);
                                }
                                // The page index wraps by the tab's limit, so the pager can go
                                // past the list end. For example, page 7 with a limit of 5 shows
                                // banner 2. A limit of zero throws and is swallowed.
                                int index = i % selectedModel.getLimit();
                                selectedTitleLabelTextView.setText(selectedModel.getList().get(index).getBanner_name());
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            final AutoScrollViewPager viewPager1 = viewPager;

            leftArrowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrows move one page and animate. The right arrow is never disabled.
                    viewPager1.getViewPager().setCurrentItem(viewPager1.getViewPager().getCurrentItem() - 1, true);
                }
            });

            AutoScrollViewPager viewPager2 = viewPager;

            rightArrowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager2.getViewPager().setCurrentItem(viewPager2.getViewPager().getCurrentItem() + 1, true);
                }
            });

            holder.collectionsLayout.addView(tabBannerView);
        }
        catch (Exception e) {
            new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute(new String[]{});

        }
    }


    /**
     * Taps on banners in the pager adapters report with the banner tag type.
     */
    private BannerPagerAdapter.OnBannerClickListener bannerClickListener = new BannerPagerAdapter.OnBannerClickListener() {
        @Override
        public void onBannerClick(int position, BannerModel bannerModel) {
            handleBannerTap(getString(R.string.tag_type_banner), bannerModel, position);
        }
    };

    /**
     * Taps on staggered-layout images report with the staggered tag type.
     */
    private void setBannerClickListener(ImageView imgWrapper, final BannerModel bannerModel, final int position) {
        imgWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerTap(getString(R.string.tag_type_staggered), bannerModel, position);

            }
        });
    }

    private void requestProductIds(LayoutModel layoutModel) {

        // A request is sent only once per layout unless caching is turned off for it. Both sent
        // flags are set before sending so a second bind does not repeat the request.
        if (layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()) {

            Bundle params = new Bundle();
            params.putParcelable("layout_model", layoutModel);

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            // Metafield identifiers are added only when there are any, as a JSON array string.
            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                JSONArray jsonArray = metafieldsToJson(metafieldIdentifiers);
                params.putString("metafields", jsonArray.toString());
            }

            // Request code 56 is the product-ids request; 55 is collection products and 59 is
            // Limespot.
            sendRequest3(56, params);

            Logger.debug(analyticsPrefix, "sendProductsIdsRequest : " + layoutModel.getId());
        }
    }

    private void requestCollectionProducts(LayoutModel layoutModel) {

        if (layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()) {
            Bundle params = new Bundle();
            params.putString("TAG", "0");
            params.putParcelable("layout_model", layoutModel);

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                JSONArray jsonArray = metafieldsToJson(metafieldIdentifiers);
                params.putString("metafields", jsonArray.toString());
            }

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            sendRequest3(55, params);

            Logger.debug(analyticsPrefix, "sendCollectionProductsRequest : " + layoutModel.getId());
        }

    }

    /**
     * Limespot requests need a current authentication. With a client id and an unexpired stored
     * expiry, the request goes out at once. Otherwise the layout waits in pendingLayouts2.
     */
    private void requestLimespotLayout(LayoutModel layoutModel) {
        if (PersonalizerSettings.personalizerEnabled) {
            long now = System.currentTimeMillis();
            long expiry = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
            boolean shouldAuthenticate = true;

            if (!TextUtils.isEmpty(PersonalizerSettings.clientId)) {
                if (now < expiry) {
                    shouldAuthenticate = false;
                    sendLimespotRequest(layoutModel);
                }
            }

            // queue the layout until authentication finishes; only one authentication runs at a time
            if (shouldAuthenticate) {
                pendingLayouts2.add(layoutModel);

                // trackingEnabled acts as the in-progress flag here: it is set before
                // authenticating and cleared on success or error. Later layouts only queue up
                // meanwhile.
                if (!PersonalizerSettings.trackingEnabled) {
                    PersonalizerSettings.trackingEnabled = true;

                    UserAuthenticator userAuthenticator = new UserAuthenticator(activity.getApplicationContext());
                    userAuthenticator.authenticate()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle value) {
                                    // If the fragment is detached by the time authentication ends,
                                    // the flag stays set and the queue is kept.
                                    if (isAdded()) {
                                        PersonalizerSettings.trackingEnabled = false;
                                        for (int i = 0; i < pendingLayouts2.size(); i++) {
                                            LayoutModel layoutModel = pendingLayouts2.get(i);
                                            sendLimespotRequest(layoutModel);
                                        }
                                        pendingLayouts2.clear();

                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        // Other screens are told through a local broadcast that
                                        // Limespot can now be called.
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On error the queue is not cleared, so its layouts go out
                                    // after the next successful authentication.
                                    PersonalizerSettings.trackingEnabled = false;
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                            });
                }
            }
        }
    }

    private void sendLimespotRequest(LayoutModel layoutModel) {
        if (layoutModel.isCache_disabled() || !layoutModel.isIs_api_request_sent()) {
            Bundle params = new Bundle();
            params.putString("TAG", "LIMESPOT");

            if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                // extra_details is passed as the request type only when present.
                params.putString(getString(R.string.type), layoutModel.getExtra_details());
            }
            params.putString("ID", layoutModel.getId());

            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                JSONArray jsonArray = metafieldsToJson(metafieldIdentifiers);
                params.putString("metafields", jsonArray.toString());
            }

            params.putParcelable("layout_model", layoutModel);

            layoutModel.setIs_request_sent(true);
            layoutModel.setIs_api_request_sent(true);

            params.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
            sendRequest3(59, params);
        }
    }


    private JSONArray metafieldsToJson(ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
        JSONArray jsonArray = new JSONArray();

        for (Storefront.HasMetafieldsIdentifier mf : metafieldIdentifiers) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Each identifier becomes a single-entry object mapping its namespace to its key.
                // Identifiers in the same namespace therefore stay as separate objects.
                jsonObject.put(mf.getNamespace(), mf.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("pdpexception7", jsonObject.toString());
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Builds one "\nOption : Value" line per variant option, pairing them by position. It assumes
     * the product has at least as many options as the variant.
     */
    private String buildVariantOptionsText(ProductModel selectedProduct, Variant selectedVariant) {
        String variantOptionsText = "";

        ArrayList<ProductOptions> optionsList = selectedProduct.getOptionList();
        ArrayList<ProductOptions> variantOptionList = selectedVariant.getOptionList();

        if (variantOptionList != null && optionsList != null && variantOptionList.size() > 0 && optionsList.size() > 0) {
            for (int j = 0; j < variantOptionList.size(); j++) {
                variantOptionsText += "\n";
                variantOptionsText += optionsList.get(j).getName();
                variantOptionsText += " : ";
                variantOptionsText += variantOptionList.get(j).getName();
            }
        }

        return variantOptionsText;
    }



    /**
     * Variant options are shown by default. The app setting can hide them always, hide them for
     * products with fewer than two variants, or hide them when every product option is on the
     * listed set. Any read error leaves them shown.
     */
    private boolean shouldShowVariantOptions(ProductModel model) {
        boolean showVariantOptions = true;

        if (AppConfig.appSettings != null) {
            try {
                String variantSetting = AppConfig.appSettings.getString("variant_options_display_type");
                switch (variantSetting) {
                    case "hide_single_variant":
                        if (model.getVariantList() == null || model.getVariantList().size() < 2)
                            showVariantOptions = false;
                        break;
                    case "hide":
                        showVariantOptions = false;
                        break;
                    case "hide_listed_options":
                        if (!AppConfig.appSettings.isNull("option_list")) {
                            JSONArray optionJsonArray = AppConfig.appSettings.getJSONArray("option_list");
                            if (optionJsonArray.length() > 0) {
                                boolean containsOption = true;
                                ArrayList<ProductOptions> optionList = model.getOptionList();
                                // A product with no options counts as matching the list, so its
                                // options are hidden.
                                if (optionList != null && optionList.size() > 0) {
                                    for (int i = 0; i < optionList.size(); i++) {
                                        boolean optionFound = false;
                                        for (int j = 0; j < optionJsonArray.length(); j++) {
                                            String optionName = optionJsonArray.getString(j);
                                            if (optionName.equals(optionList.get(i).getName())) {
                                                optionFound = true;
                                                break;
                                            }
                                        }
                                        if (!optionFound) {
                                            containsOption = false;
                                            break;
                                        }
                                    }
                                }
                                if (containsOption)
                                    showVariantOptions = false;
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }

        return showVariantOptions;
    }
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private View emptyView;
    private AppSession cartManager;
    private boolean isPaused = false;
    private String appFeatureId;
    int index = 0;
    private boolean showVideo;
    private boolean isWishlistRequestPending = false;

    /**
     * Loads an image at a square size equal to the item height. If that fails, it retries once
     * without the explicit resize and only while the fragment is attached. On a second failure, or
     * when there is no image, it shows the no-image drawable. The gray background is skipped when
     * transparentBackground is "1".
     */
    private void loadImage(final Picasso picassoWithCache, final ImageView bannerImageView,
                           final DotProgressBar progressBar, final ImageInfo imageInfo,
                           final String transparentBackground) {
        if (imageInfo != null) {
            int size = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            picassoWithCache
                    .load(imageInfo.getSrc())
                    .resize(size, size)
                    .transform(new ResizeTransformation(activity.getApplicationContext(), size, size))
                    .centerCrop()
                    .into(bannerImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                picassoWithCache
                                        .load(imageInfo.getSrc())
                                        .transform(new ResizeTransformation(activity.getApplicationContext(), size, size))
                                        .into(bannerImageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                if (!transparentBackground.equals("1")) {
                                                    bannerImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                }

                                                progressBar.setVisibility(View.GONE);
                                                bannerImageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);


                                            }
                                        });
                            }
                        }
                    });
        } else {
            if (!transparentBackground.equals("1")) {
                bannerImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            bannerImageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);

            progressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // Receivers are unregistered before super.onDestroy(). A failure to unregister is
            // ignored so that teardown always reaches the superclass.
            CrashReporter.logToCrashlytics(analyticsPrefix + "onDestroy");

            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(homeInitReceiver);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(limespotReceiver);

        } catch (Exception ex) {
        }
        super.onDestroy();

    }

    /**
     * Handles replies for the NewArrival, YouMayLike and Popular sections. Any other type falls
     * through the switch with no effect. Every exception is swallowed, so if the holder for the
     * section's position is not cached yet, the reply is silently lost.
     */
    private void handleSectionProductsResponse(final Message message) {
        try {
            Bundle bundle = message.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            switch (bundle.getString(getString(R.string.type))) {
                case "NewArrival":
                case "YouMayLike":
                case "Popular": {
                    LayoutModel model = bundle.getParcelable("layout_model");
                    final HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(model.getPosition()));

                    if (isSuccess) {
                        CrashReporter.logToCrashlytics(analyticsPrefix + "_handleProductResponse");

                        Logger.debug(analyticsPrefix, "Name : " + model.getName());
                        Logger.debug(analyticsPrefix, "Size : " + model.getProductModel().size());
                        holder.adapter.setProducts(model);
                        holder.adapter.notifyDataSetChanged();
                        // A section with products hides its spinner. A section with no products is
                        // hidden, and the loading position moves past it so that later sections
                        // can continue.
                        if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Metafields are fetched only when identifiers are configured. On
                            // completion the whole section adapter is refreshed, and a failure
                            // leaves the products shown without metafields.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appUtils.fetchMetafields(activity.getApplicationContext(), model.getProductModel(), null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        if (holder.adapter != null)
                                            holder.adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                    }
                                });
                            }

                        } else {

                            if (model.getPosition() == currentPosition) {
                                currentPosition = currentPosition + 1;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // On success only is_request_sent is cleared. is_api_request_sent stays
                        // set, so the section is not requested again. On failure both flags are
                        // cleared so the section can be retried.
                        model.setIs_request_sent(false);
                    } else {
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                }
            }
            cacheArrangementIfComplete(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Same flow as handleSectionProductsResponse, but for any product list. This variant also
     * scrolls the carousel to the saved selection. It is ignored once the fragment is detached,
     * and its errors are reported rather than swallowed.
     */
    private void handleProductListResponse(final Message message) {
        Logger.debug(analyticsPrefix, "_handleProductResponse");
        if (isAdded()) {
            try {
                Bundle bundle = message.getData();
                final LayoutModel model = bundle.getParcelable("layout_model");
                final HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(model.getPosition()));
                boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
                Logger.debug(analyticsPrefix, "didReceiveProductList : " + isSuccess);
                if (isSuccess) {
                    CrashReporter.logToCrashlytics(analyticsPrefix + "_handleProductResponse");

                    Logger.debug(analyticsPrefix, "Name : " + model.getName());
                    Logger.debug(analyticsPrefix, "Size : " + model.getProductModel().size());

                    holder.adapter.setProducts(model);
                    holder.adapter.notifyDataSetChanged();
                    if (holder.centerZoomRecyclerView != null) {
                        // The scroll waits 200 ms so that it runs after notifyDataSetChanged has
                        // laid out the new items. Scrolling right away could target views that do
                        // not exist yet.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.centerZoomRecyclerView.scrollToPosition(model.getSelected_postion());
                            }
                        }, 200);
                    }
                    if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {

                        if (model.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    model.setIs_request_sent(false);
                } else {
                    model.setIs_request_sent(false);
                    model.setIs_api_request_sent(false);
                    if (model.getPosition() == currentPosition) {
                        currentPosition = currentPosition + 1;
                    }

                    holder.contentLayout.setVisibility(View.GONE);
                }
                cacheArrangementIfComplete(true);

            } catch (Exception ex) {
                new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Counts the sections that are settled and needs no more loading. When every section is
     * counted, it clears the stored arrangement for this feature and calls
     * populateRecyclerView(null), which shows the error state instead of the list. For example,
     * with 5 sections where 1 is the search bar and 4 are banners of limit 0, cached reaches 5 and
     * the error view is shown.
     */
    private void cacheArrangementIfComplete(boolean checkProducts) {
        if (layoutModels != null) {
            int size = layoutModels.size();

            int cached = 0;
            for (int i = 0; i < size; i++) {
                LayoutModel model = layoutModels.get(i);
                // The search bar has no content of its own, so it always counts as settled.
                if (model.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    cached++;

                    continue;
                }
                //check product count in banner
                if (model.getType().equalsIgnoreCase("card_banner") || model.getType().equalsIgnoreCase("banner") || model.getType().equalsIgnoreCase("promo") || model.getType().equalsIgnoreCase("announcement_promo")
                        || model.getType().equalsIgnoreCase("staggered") || model.getType().equalsIgnoreCase("dynamic_shelf") || model.getType().equalsIgnoreCase("banner_dynamic_shelf")) {

                    // A banner-like section counts as settled only when its limit is 0. Its
                    // product list is never checked here.
                    if (model.getLimit() == 0) {

                        cached++;
                    }

                } else {
                    // A product section counts as settled when its limit is 0, or, if
                    // checkProducts is set, when it has no products and no request is outstanding.
                    // If getProductModel() is null while a request is outstanding, the second
                    // check dereferences null and throws.
                    if (model.getLimit() == 0 ||
                            (checkProducts &&
                                    ((model.getProductModel() == null
                                            && !model.isIs_request_sent())
                                    || (model.getProductModel().isEmpty()
                                    && !model.isIs_request_sent()))
                            )) {
                        cached++;
                    }
                }

            }

            // Every section is settled: clear the cached arrangement and refresh the list
            if (cached == size) {

                privaza.android.baselib.analytics.PrefsStore.getInstance().putString(activity, "caching", "home_arrangement" + appFeatureId, "");
                populateRecyclerView(null);
            }
        }
    }

    private void handleActionMessage(final Message message) {
        try {
            handleActionResult(message.getData());
        } catch (Exception ex) {
        }
    }

    /**
     * Any pending progress or alert dialog is dismissed first, even when the bundle has no TAG and
     * the method returns early. R.string.add shows its message whatever the outcome.
     * R.string.tag_update shows its message only on failure. R.string.delete shows nothing.
     */
    public void handleActionResult(final Bundle bundle) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (!bundle.containsKey("TAG"))
                return;
            String action = bundle.getString("TAG");
            if (action.equalsIgnoreCase(getString(R.string.add))) {
                if (isSuccess) {
                    try {
                        dataHelper.setupToolbar();
                        // If the holder or item is missing, it is ignored here so that the toast
                        // below still shows. The update and delete branches have no such guard, so
                        // the outer catch reports them instead.
                        HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                        holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
                    } catch (Exception ex) {
                    }
                }
                if (bundle.containsKey(getString(R.string.add))) {
                    String message = bundle.getString(getString(R.string.add));
                    showCustomToast(message);
                }
                if (bundle.containsKey("REQUEST_STATUS")) {
                    bundle.getBoolean("REQUEST_STATUS");
                }

            } else if (action.equalsIgnoreCase(getString(R.string.tag_update))) {
                if (isSuccess) {
                    dataHelper.setupToolbar();
                    HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                    holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
                } else {
                    if (bundle.containsKey(getString(R.string.tag_update))) {
                        String message = bundle.getString(getString(R.string.tag_update));
                        showCustomToast(message);
                    }
                }
            } else if (action.equalsIgnoreCase(getString(R.string.delete))) {
                if (isSuccess) {
                    dataHelper.setupToolbar();
                    HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                    holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            }
        } catch (Exception ex) {
            dismissDialogs();
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * A null or empty list always ends in the error state. A null list keeps the current
     * layoutModels but does not refresh them. The error message depends on whether the network is
     * available.
     */
    private void populateRecyclerView(ArrayList<LayoutModel> models) {
        if (models != null) {
            this.layoutModels = models;
        }
        if (models != null && models.size() > 0) {

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            CrashReporter.logToCrashlytics(analyticsPrefix + "populateRecyclerView-arrayList-size-0");

            recyclerView.setVisibility(View.GONE);
            if (dataManager.isNetworkAvailable()) {
                showError(getString(R.string.error_msg));
            } else {
                showError(getString(R.string.check_internet));
            }
        }
    }

    /** Shows the empty view with the given message in place of the home sections. */
    private void showError(String message) {
        emptyView.setVisibility(View.VISIBLE);
        errorDescriptionView.setText(message);
    }

    private void handleWishlistMessage(final Message message) {
        try {
            final Bundle bundle = message.getData();

            final boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (isSuccess) {
                // The toast shows only when no wishlist request is flagged pending. An ID other
                // than -1 means the item was removed, and -1 means it was added. The product row
                // is refreshed in either case.
                if (!isWishlistRequestPending) {
                    if (bundle.getInt("ID") != -1) {
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                    }
                    isWishlistRequestPending = false;
                }

                HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the layouts come from the API, a resume goes through populateRecyclerView(null).
        // Otherwise only the existing adapter is redrawn.
        if (hasApiLayouts()) {
            populateRecyclerView(null);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a request to the hosting BaseActivity with replies routed to this fragment's
     * messenger. Type 2 requests are dropped while paused. The type name is used only for the
     * debug log, and nothing is sent once the fragment is detached.
     */
    public void sendRequest3(int type, Bundle bundle) {
        final String typeName;
        if (type == 2 && isPaused) {
            return;
        }
        if (type == 11) {
            typeName = "MORE_PAGE_INFO_REQUEST";
        } else if (type == 38) {
            typeName = "MORE_PAGE_MORE_REQUEST";
        } else if (type == 29) {
            typeName = "PRODUCT_TITLE_REQUEST";
        } else if (type == 2) {
            typeName = "TOP_BANNER_DATA";
        } else if (type == 10) {
            typeName = "WISHLIST_REQUEST";
        } else if (type == 18) {
            typeName = "HOME_FEATURED_PRODUCT_REQUEST";
        } else {
            typeName = "NOT FOUND";

        }
        Logger.debug(analyticsPrefix, "sendRequest : " + typeName);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(type, bundle, messenger);
        }
    }


    /**
     * The barcode scanner opens only when it is enabled and the camera permission is still held.
     * Otherwise the search container opens. A stored permission flag is first brought in line with
     * the current grant, but only if the flag already exists. If the flag is missing, it defaults
     * to true.
     */
    private void openSearch() {

        boolean isBarcodeEnabled = prefs.getBoolean(getString(R.string.barcode_scanner), false);
        String searchId = prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        if (isBarcodeEnabled) {
            int res = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (prefs.contains(getString(R.string.has_camera_permission))) {
                if (!prefs.getBoolean(getString(R.string.has_camera_permission), true) && res == PackageManager.PERMISSION_GRANTED) {
                    saveBoolean(getString(R.string.has_camera_permission), true);
                } else if (prefs.getBoolean(getString(R.string.has_camera_permission), true) && res == PackageManager.PERMISSION_DENIED) {
                    saveBoolean(getString(R.string.has_camera_permission), false);
                }
            }
            if (prefs.getBoolean(getString(R.string.has_camera_permission), true)) {
                {
                    Intent inte = new Intent(activity, BarcodeCaptureActivity.class);
                    inte.putExtra("AutoFocus", true);
                    inte.putExtra("UseFlash", false);
                    startActivity(inte);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                    jsonObject.put("feature_name", getString(R.string.search));
                    Intent productIntent = new Intent(activity, MainActivityContainer.class);
                    productIntent.putExtra("feature_details", jsonObject.toString());
                    startActivity(productIntent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }

                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }

        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("container_id", "CONTAINER_SEARCH");
                jsonObject.put("feature_name", getString(R.string.search));
                Intent productIntent = new Intent(activity, MainActivityContainer.class);
                productIntent.putExtra("feature_details", jsonObject.toString());
                startActivity(productIntent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ex) {
            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    private void readShowVideoPreference() {
        showVideo = prefs.getBoolean(getString(R.string.show_video), false);
    }
    /**
     * Layouts from the config reply that are held back while "tap_to_refresh" is on and newer
     * updates exist; they are kept here instead of being shown.
     */
    private ArrayList<LayoutModel> pendingLayouts;
    private Utility utility;
    private TextView newUpdatesBadge;
    private JSONObject productConfig;
    private boolean mFeatureNameShown;
    private RelativeLayout searchBar;


    /**
     * Requests the "home_page" config and fills the screen from the first reply; every step runs
     * inside one catch, so a failure midway leaves later steps undone without any signal.
     */
    private void loadHomeConfig(JSONObject data) {
        io.reactivex.observers.DisposableObserver<ConfigModel> configModelRxObserver = new io.reactivex.observers.DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel configModel) {
                try {
                    // The reply can arrive after the fragment is detached; touching views or
                    // getString then would fail, so the reply is dropped.
                    if (!isAdded()) return;
                    if (!mFeatureNameShown) {
                        // Feature "24" supplies the toolbar title; a missing "feature_name" throws
                        // and skips the rest of this reply.
                        JSONObject featureSelected = sessionManager.getFeatureById("24");
                        ((BaseActivity) activity).setToolbarTitle(featureSelected.getString("feature_name"));
                    }

                    // The search bar is shown after a 200 ms post so it is raised above views the
                    // list adds in the same pass.
                    if (AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().isShow_search_on_top())
                        searchBar.postDelayed(() -> showSearchBar(), 200);
                    else
                        searchBar.setVisibility(View.GONE);


                    JSONObject is_new_updates_available = null;
                    // object4 carries the update flags; isPaused2 keeps its previous value when
                    // "tap_to_refresh" is absent or null.
                    if (configModel.object4 != null && configModel.object4 instanceof JSONObject) {
                        is_new_updates_available = (JSONObject) configModel.object4;
                        if (!is_new_updates_available.isNull("tap_to_refresh"))
                            isPaused2 = is_new_updates_available.getBoolean("tap_to_refresh");
                    }
                    if (isPaused2) {

                        if (is_new_updates_available != null && !is_new_updates_available.isNull("is_new_updates_available")) {
                            // isLoaded changes only in tap-to-refresh mode; otherwise it keeps
                            // whatever value it already had.
                            isLoaded = is_new_updates_available.getBoolean("is_new_updates_available");

                            // Newer layouts are parked, not shown, so the visible screen stays put
                            // until the user asks to refresh.
                            if (isLoaded && configModel.object3 != null) {
                                pendingLayouts = (ArrayList<LayoutModel>) configModel.object3;

                            }
                        }

                        // Both branches show object1 the same way; only the tap-to-refresh branch
                        // also reads the update flags first.
                        if (configModel.object1 != null) {
                            ArrayList<LayoutModel> homeLayouts = (ArrayList<LayoutModel>) configModel.object1;
                            populateRecyclerView(homeLayouts);
                            cacheArrangementIfComplete(false);

                        }
                    } else {
                        if (configModel.object1 != null) {
                            ArrayList<LayoutModel> homeLayouts = (ArrayList<LayoutModel>) configModel.object1;
                            populateRecyclerView(homeLayouts);
                            cacheArrangementIfComplete(false);

                        }
                    }

                    if (configModel.object2 != null) {
                        try {
                            JSONObject productListInfo = (JSONObject) configModel.object2;

                            // A missing "reviews" entry keeps the productConfig from an earlier
                            // reply, so metafield identifiers are still rebuilt from that older
                            // value.
                            if (!productListInfo.isNull("reviews")) {
                                productConfig = productListInfo.getJSONObject("reviews");

                            }
                            if (productConfig != null) {
                                ArrayList<JSONObject> sectionsConfigs = new ArrayList<>();
                                sectionsConfigs.add(productConfig);
                                // The parser takes a list, so the single reviews config is wrapped
                                // in a one-element list.
                                metafieldIdentifiers = StoreHelper.instance.parseMetafieldIdentifiers(sectionsConfigs);

                            }

                        } catch (Exception e) {
                        }

                    }

                    // The badge is shown but never hidden here; a later reply with isLoaded false
                    // leaves it visible.
                    if (isLoaded) {
                        newUpdatesBadge.setVisibility(View.VISIBLE);
                        newUpdatesBadge.bringToFront();
                    }
                    // With no network, sections fed by "data_source_api" cannot load, so the list
                    // is rebuilt with null to drop or replace them.
                    if (hasApiLayouts()) {
                        populateRecyclerView(null);
                    }

                } catch (Exception e) {

                }
            }

            private void showSearchBar() {
                searchBar.setVisibility(View.VISIBLE);
                searchBar.setBackgroundColor(sessionManager.getHeaderBgColor());
                searchBar.bringToFront();
                searchBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSearch();
                    }
                });
            }


            @Override
            public void onError(Throwable e) {
                // On failure the search bar still shows when it is configured on top or the menu
                // type is "7", but no click listener is attached here.
                if ((AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().isShow_search_on_top()) ||
                        (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7"))) {
                    searchBar.setVisibility(View.VISIBLE);
                    searchBar.setBackgroundColor(sessionManager.getHeaderBgColor());
                    searchBar.bringToFront();

                }

            }

            @Override
            public void onComplete() {

            }
        };
        // The config request is subscribed on one scheduler and observed on the other, so the
        // observer callbacks run on the main thread.
        new GetConfigHandler(activity.getApplicationContext(), "home_page", data).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(configModelRxObserver);
    }

    // Shows the first sticker whose conditions match the variant, then places and sizes it.
    public void showProductSticker(LinearLayout productStickerLayout, ImageView product_sticker_iv, TextView product_sticker_tv,
                                   Variant variant, ProductModel collectionModel, ImageView imageViewSmall, DotProgressBar dotProgressBar) {
        // Stickers come from the "product_image_sticker" JSON array in prefs; the first sticker
        // that is shown, has conditions and matches wins, and the loop stops there.
        JSONObject jsonObject_sticker = null;
        try {
            String _product_image_sticker = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(_product_image_sticker)) {
                JSONArray jsonArray_sticker = new JSONArray(_product_image_sticker);
                for (int i = 0; i < jsonArray_sticker.length(); i++) {
                    jsonObject_sticker = jsonArray_sticker.getJSONObject(i);
                    if (jsonObject_sticker.has("show") && jsonObject_sticker.getBoolean("show")) {
                        if (!jsonObject_sticker.isNull("conditions")) {
                            JSONArray conditions = jsonObject_sticker.getJSONArray("conditions");
                            if (conditions.length() > 0) {
                                // With a null variant no sticker can match, so the layout's
                                // visibility is left as it was.
                                if (variant != null) {
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = variant;
                                    configModel.object2 = collectionModel;
                                    // Conditions are checked against a ConfigModel holding the
                                    // variant in object1 and the product in object2.
                                    if (appUtils.matchesConditions(conditions, configModel)) {
                                        productStickerLayout.setVisibility(View.VISIBLE);
                                        // The text label is always hidden; only the image form of
                                        // a sticker is drawn.
                                        product_sticker_tv.setVisibility(View.GONE);
                                        productStickerLayout.bringToFront();
                                        if (jsonObject_sticker.has("type")) {
                                            String _type = jsonObject_sticker.getString("type");
                                            if (!TextUtils.isEmpty(_type) && _type.equalsIgnoreCase("image")) {
                                                String url = jsonObject_sticker.getString("url");
                                                if (!TextUtils.isEmpty(url)) {
                                                    dotProgressBar.setVisibility(View.VISIBLE);
                                                    ImageLoader.getInstance(activity).load(url).into(product_sticker_iv, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Image loads finish later, so each callback checks
                                                            // that the fragment is still attached before
                                                            // changing views.
                                                            if (!isAdded()) return;
                                                            product_sticker_iv.setVisibility(View.VISIBLE);
                                                            dotProgressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            if (!isAdded()) return;
                                                            dotProgressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        if (jsonObject_sticker.has("position")) {
                                            try {
                                                String position = jsonObject_sticker.getString("position");
                                                // A bad "position" only skips alignment; the sticker
                                                // is still sized and shown.
                                                StoreHelper.instance.alignStickerToProduct(productStickerLayout, position, imageViewSmall);
                                            } catch (Exception ignored) {

                                            }
                                        }
                                        try {
                                            if (jsonObject_sticker.has("image_layout")) {
                                                JSONObject image_layout = jsonObject_sticker.getJSONObject("image_layout");
                                                // Sticker size scales the product image width read
                                                // from its layout params, not its measured size. For
                                                // example, a width of 300 with a multiplier of 0.25
                                                // gives 75.
                                                int productSize = imageViewSmall.getLayoutParams().width;
                                                int stickerSize = 0;
                                                if (image_layout.has("width_multiplier")) {
                                                    double image_width_mult = image_layout.getDouble("width_multiplier");
                                                    stickerSize = (int) (productSize * image_width_mult);

                                                    product_sticker_iv.getLayoutParams().width = (int) (stickerSize);

                                                }
                                                if (image_layout.has("height_multiplier")) {
                                                    double image_height_mult = image_layout.getDouble("height_multiplier");
                                                    // Height also scales from the product width, so
                                                    // equal multipliers give a square sticker.
                                                    stickerSize = (int) (productSize * image_height_mult);

                                                    product_sticker_iv.getLayoutParams().height = (int) (stickerSize);
                                                }
                                            }

                                        } catch (Exception e) {
                                            Logger.error("error", e.getMessage());
                                        }
                                        // The break stops at the first match so a later sticker
                                        // cannot overwrite it.
                                        break;
                                    } else {
                                        // A non-matching sticker hides the layout, but a later
                                        // sticker in the array can still show it again.
                                        productStickerLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a two-column grid of banners in the holder's container, or hides the container and
     * sends a crash report on any exception.
     */
    private void loadGridBanners(HomeAdapter.CollectionViewHolder pagerViewHolder, LayoutModel bannerHolder) {

        try {
            ArrayList<BannerModel> data = bannerHolder.getList();
            int limit = data.size();
            // The trimmed list only lowers limit, the count used to decide whether to show the
            // grid; GridBannerAdapter still binds every banner.
            if (limit > bannerHolder.getLimit()) {
                ArrayList<BannerModel> temp = new ArrayList<>();
                for (int i = 0; i < bannerHolder.getLimit(); i++) {
                    temp.add(data.get(i));
                }
                limit = temp.size();
            }

            // With no banners the container is left untouched, so any views already in it stay.
            if (limit > 0) {

                pagerViewHolder.collectionsLayout.removeAllViews();
                View collectionView = getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView collectionRecyclerView = (RecyclerView) collectionView.findViewById(R.id.product_recyclerview);
                collectionRecyclerView.setLayoutManager(new PAGridLayoutManager(activity, 2));
                collectionRecyclerView.setHasFixedSize(true);
                GridBannerAdapter orderProductsAdapter = new GridBannerAdapter(bannerHolder);
                collectionRecyclerView.setAdapter(orderProductsAdapter);
                pagerViewHolder.collectionsLayout.addView(collectionView);
            }
        } catch (Exception e) {
            pagerViewHolder.collectionsLayout.setVisibility(View.GONE);
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    // Fetches the section's layout and puts it in place of the placeholder, or drops the placeholder.
    private void loadRemoteLayout(String collectionId, final int position, final HomeAdapter.CollectionViewHolder pagerViewHolder) {

        // Removal by index assumes the list has not moved between the request and the reply;
        // another removal in between shifts positions and drops the wrong section.
        if (!TextUtils.isEmpty(collectionId) && dataManager.isNetworkAvailable()) {
            pagerViewHolder.collectionsLayout.setVisibility(View.VISIBLE);
            Observer<String> layoutObserver = new Observer<String>() {

                @Override
                public void onNext(String s) {
                    handleLayoutJson(s);
                }

                private void handleLayoutJson(String json) {
                    // An empty reply string leaves the placeholder in place, and onError is not
                    // called for it.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            pagerViewHolder.collectionsLayout.setVisibility(View.GONE);

                            JSONObject recentlyJsonObject = new JSONObject(json);

                            DynamicLayoutUtility layoutUtil = DynamicLayoutUtility.getInstance();
                            LayoutModel holder = new LayoutModel();
                            holder.setPosition(position);
                            LayoutModel recentlyModel = layoutUtil.getHomeLayoutModel(activity, holder, recentlyJsonObject, new ShopifyDatabaseHelper(activity.getApplicationContext()));

                            // Both menu-type branches insert the same model; the fetched model
                            // takes the placeholder's index.
                            if (recentlyModel != null) {
                                layoutModels.remove(position);
                                if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7"))
                                    layoutModels.add(position, recentlyModel);
                                else
                                    layoutModels.add(position, recentlyModel);

                            } else {
                                layoutModels.remove(position);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A reply that does not parse drops the placeholder rather than
                            // leaving an empty section.
                            layoutModels.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // After detach the list and adapter are left alone, because notifying a
                    // detached adapter is pointless.
                    if (!isAdded()) return;
                    try {
                        layoutModels.remove(position);
                        adapter.notifyDataSetChanged();
                        pagerViewHolder.collectionsLayout.setVisibility(View.GONE);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }
            };
            // The request is subscribed on the scheduler given to b and observed on the one given
            // to a, so the observer runs on the main thread.
            new UrlGetRequest().fetch(collectionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(layoutObserver);
        } else {
            try {
                layoutModels.remove(position);
                adapter.notifyDataSetChanged();
                pagerViewHolder.collectionsLayout.removeAllViews();
                pagerViewHolder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Returns true only when offline and at least one section is of type "data_source_api", since
     * those sections need a live request to show anything.
     */
    private boolean hasApiLayouts() {
        boolean hasApiLayouts = false;

        if (!dataManager.isNetworkAvailable() && layoutModels != null && layoutModels.size() > 0) {
            for (int i = 0; i < layoutModels.size(); i++) {
                // A section with a null type throws here, so every layout needs a type.
                if (layoutModels.get(i).getType().equalsIgnoreCase("data_source_api"))
                    return true;

            }
        }
        return hasApiLayouts;
    }

    /**
     * Refreshes variant prices for the products. With an adapter and notifyOnly it only redraws
     * the list; otherwise it writes the first variant of the first product into the two price
     * views.
     */
    private ArrayList<ProductModel> loadProducts(ArrayList<ProductModel> data,
                                                 ProductAdapter adapter,
                                                 boolean notifyOnly,
                                                 TextView price_tv,
                                                 TextView comparePrice_tv) {

        appUtils.fetchVariantPrices(activity.getApplicationContext(), data, "", null, true, true, new TaskCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onTaskCompleted(Object result) {

                if (adapter != null && notifyOnly)
                    adapter.notifyDataSetChanged();
                else {
                    // The else branch also runs when the adapter is null, and it needs a non-empty
                    // result whose first product has at least one variant.
                    ArrayList<ProductModel> productModels = (ArrayList<ProductModel>) result;
                    comparePrice_tv.setText(sessionManager.formatDisplayPrice(String.valueOf(productModels.get(0).getVariantList().get(0).getOriginal_price())));
                    price_tv.setText(sessionManager.formatDisplayPrice(String.valueOf(productModels.get(0).getVariantList().get(0).getPrice())));
                }
            }

            @Override
            public void onTaskFailed(Object errorMsgObject) {

            }
        });

        // The adapter's list is returned before the prices arrive, so callers see the old values
        // until the callback runs.
        return adapter != null ? adapter.products : null;

    }


    /**
     * Adapter for grid banners; it shows every banner in the layout model, not a trimmed list.
     */
    private class GridBannerAdapter extends RecyclerView.Adapter<GridBannerAdapter.GridBannerViewHolder> {
        private ArrayList<BannerModel> banners;
        private LayoutModel layoutModel;

        @Override
        public GridBannerAdapter.GridBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            return new GridBannerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GridBannerAdapter.GridBannerViewHolder holder, int position) {
            final BannerModel bannerModel = banners.get(position);
            // A title is shown only if the layout enables titles and the banner has a name.
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(bannerModel.getBanner_name())) {
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(bannerModel.getBanner_name());
            } else
                holder.textView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bannerModel.getBanner_url())) {
                picasso.load(bannerModel.getBanner_url()).into(holder.imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The success callback has no isAdded check, unlike onError, so it still
                        // changes views after detach.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!isAdded()) return;
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                });

            } else {
                holder.progressBar.setVisibility(View.GONE);

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; that holds only while the banner list
                    // does not change under the adapter.
                    handleBannerTap(getString(R.string.tag_grid_banner), bannerModel, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public GridBannerAdapter(LayoutModel layoutModel) {
            this.banners = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public class GridBannerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;
            private DotProgressBar progressBar;
            private RelativeLayout container;

            public GridBannerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                textView = (TextView) view.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) view.findViewById(R.id.pager_item_progressBar);
                container = (RelativeLayout) view.findViewById(R.id.layout_item_progressBar);

                // Each cell is half the screen width on both sides, which suits the two-column
                // grid and keeps cells square.
                container.getLayoutParams().height = sessionManager.getScreenWidth() / 2;
                container.getLayoutParams().width = sessionManager.getScreenWidth() / 2;

                imageView.getLayoutParams().height = sessionManager.getScreenWidth() / 2;
                imageView.getLayoutParams().width = sessionManager.getScreenWidth() / 2;
            }
        }
    }

    /**
     * Adapter for card banners; each image is resized to the given width and height before it is
     * shown.
     */
    private class CardBannerAdapter extends RecyclerView.Adapter<CardBannerAdapter.CardBannerViewHolder> {
        private ArrayList<BannerModel> bannerArrayList;
        private String cornerStyle;
        int height, width;

        @Override
        public CardBannerAdapter.CardBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_card_banner_image, null);
            return new CardBannerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CardBannerAdapter.CardBannerViewHolder holder, int position) {
            final BannerModel item = bannerArrayList.get(position);
            if (!TextUtils.isEmpty(item.getBanner_url())) {
                // Resizing to the cell size when loading avoids decoding full images, and both
                // width and height must be positive for the resize.
                picasso.load(item.getBanner_url()).resize(width, height).into(holder.imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!isAdded()) return;
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerTap(getString(R.string.tag_type_card_banner), item, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public CardBannerAdapter(ArrayList<BannerModel> cardBanners, String cornerStyle, int height, int width) {
            this.bannerArrayList = cardBanners;
            this.cornerStyle = cornerStyle;
            this.height = height;
            this.width = width;
        }

        @Override
        public int getItemCount() {
            return bannerArrayList.size();
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardBannerViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.products_progressbar);
                cardView = (CardView) itemView.findViewById(R.id.cardView_product);

                // The "rounded" style sets the card radius from top_margin_10 and gives the image
                // a matching rounded background; any other style leaves the defaults.
                if (!TextUtils.isEmpty(cornerStyle) && cornerStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(radius);
                    imageView.setBackground(shape);
                }

                // The progress bar takes the card width so it spans the image while loading.
                progressBar.getLayoutParams().width = width;
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
            }
        }
    }

    private ImageConfigModel imageConfig;

    public class HomeJsInterface extends JsBridge {
        private Context context;

        public HomeJsInterface(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject request = new JSONObject(data);
                if (request.has("app_feature_id")) {
                    featureId = request.getString("app_feature_id");
                }
                switch (featureId) {
                    case "loginscreen":
                        Intent loginIntent = new Intent(HomeFragment2.this.activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(HomeFragment2.this.getString(R.string.tag_analytics_macro_source_screen),
                                HomeFragment2.this.getString(R.string.tag_source_screen_my_profile));
                        HomeFragment2.this.startActivityForResult(loginIntent, 201);
                        HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    case "registerscreen":
                        Intent registerIntent = new Intent(HomeFragment2.this.activity, LoginRegisterActivity.class);
                        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeFragment2.this.startActivityForResult(registerIntent, 202);
                        HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                new VariantFetcher(SDKUtility.graphClient(), HomeFragment2.this.activity.getApplicationContext())
                        .fetchVariants(data).toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                            @Override
                            public void onNext(ArrayList<ProductModel> list) {
                                try {
                                    for (int i = 0; i < list.size(); i++) {
                                        try {
                                            ProductModel model = list.get(i);
                                            ShoppingCartItem item = new ShoppingCartItem();
                                            item.setProduct(model);
                                            item.setQuantity(1);
                                            item.setVariantIndex(0);
                                            item.setVariant_id(((Variant) model.getVariantList().get(0)).getVariants_Id());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", HomeFragment2.this.getString(R.string.add));
                                            bundle.putString("SOURCE PAGE",
                                                    HomeFragment2.this.getString(R.string.tag_analytics_cart));
                                            bundle.putParcelable(HomeFragment2.this.getString(R.string.cart_item), item);
                                            HomeFragment2.this.sendRequest3(9, bundle);
                                        } catch (Exception e) {
                                            //do nothing
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            } catch (Exception e) {
                //do nothing
            }
        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject featureDetails = new JSONObject();
                featureDetails.put("feature_name",
                        HomeFragment2.this.sessionManager.getFeatureName(HomeFragment2.this.getString(R.string.config_shop_cart)));
                featureDetails.put("container_id", "2");
                Intent intent = new Intent(HomeFragment2.this.activity.getApplicationContext(),
                        MainActivityContainer.class);
                intent.putExtra("feature_details", featureDetails.toString());
                HomeFragment2.this.startActivity(intent);
                HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                //do nothing
            }
        }

        @JavascriptInterface
        public void openURLNew(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject request = new JSONObject(data);
                String type;
                if (request.has("type")) {
                    type = request.getString("type");
                } else {
                    type = "";
                }
                String url;
                if (request.has("url")) {
                    url = request.getString("url");
                } else {
                    url = "";
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(HomeFragment2.this.sessionManager.getHeaderBgColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(HomeFragment2.this.getResources(), R.drawable.arrow_left));
                            builder.enableUrlBarHiding();
                            builder.build().launchUrl(HomeFragment2.this.activity, uri);
                            HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;

                        case "in_app":
                            JSONObject feature = new JSONObject();
                            try {
                                String title;
                                if (!request.isNull("title")) {
                                    title = request.getString("title");
                                } else {
                                    title = "";
                                }
                                String requestMethod;
                                if (request.has("request_method")) {
                                    requestMethod = request.getString("request_method");
                                } else {
                                    requestMethod = "";
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    feature.put("feature_name", title);
                                } else {
                                    feature.put("feature_name", "");
                                }
                                feature.put("container_id", "4");
                                feature.put("app_details", HomeFragment2.this.appUtils.buildAppDetails(HomeFragment2.this.activity));
                                JSONObject elemJson;
                                if (!TextUtils.isEmpty(requestMethod) && requestMethod.equalsIgnoreCase("POST")) {
                                    elemJson = HomeFragment2.this.appUtils.buildRequestParams(
                                            HomeFragment2.this.activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        elemJson.put("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain());
                                        elemJson.put("screen", "home_page");
                                        elemJson.put("request_method", requestMethod);
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                } else {
                                    elemJson = new JSONObject();
                                }
                                elemJson.put("webview_url", url);
                                elemJson.put("url", url);
                                feature.put("elements_json", elemJson);
                                Intent intent = new Intent(HomeFragment2.this.activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature.toString());
                                HomeFragment2.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_PRODUCT_ITEM = 1;
        private static final int VIEW_TYPE_FOOTER_ITEM = 2;

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int position = (Integer) view.getTag();
                    ProductModel model = products.get(position);
                    CrashReporter.log(analyticsPrefix
                            + "product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    StoreHelper.INSTANCE.shareProduct(activity, model, getString(R.string.tag_analytics_home));
                } catch (Exception ex) {
                    new CrashReportTask(activity, ex, ClientCredentials.appId,
                            ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        }

        final HomeFragment2 homeFragment = HomeFragment2.this;
        private Bitmap placeholderBitmap = null;
        private Bitmap likedIcon = null;
        private WishListClickListener handler = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int viewMode = 0;
        private String displayType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private String textAlignment = "center";
        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private String actionsLabel;

        public ProductAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            this.layout = layoutModel;
            placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder_image);
            likedIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bookmark_filled_light_red);
            likedIcon = sessionManager.tintBitmap(likedIcon);
            handler = new WishListClickListener(layoutModel.getPosition());
            addToCartListener = new AddToCartClickListener(layoutModel, true);

            shareListener = new ShareClickListener();

            actionsLabel = prefs.getString(
                    getString(R.string.product_actions_home), "");

            //product listing config settings
            if (AppConfig.productListingConfig != null) {
                if (!layoutModel.getLayout_id().equals("2")) {
                    if (AppConfig.productListingConfig.gridConfigJsonObject != null
                            && !AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            displayType = AppConfig.productListingConfig.gridConfigJsonObject
                                    .getString("layout_id");
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    if (AppConfig.productListingConfig.gridConfigJsonObject != null
                            && !AppConfig.productListingConfig.gridConfigJsonObject
                            .isNull("content_alignment")) {
                        try {
                            textAlignment = AppConfig.productListingConfig.gridConfigJsonObject
                                    .getString("content_alignment");
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }

                if (AppConfig.productListingConfig.percentageConfigJsonObject != null
                        && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {

                    try {
                        showDiscount = AppConfig.productListingConfig.percentageConfigJsonObject
                                .getBoolean("show");
                    } catch (Exception e) {
                        // do nothing
                    }

                }

                if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null
                        && !AppConfig.productListingConfig.originalPriceConfigJsonObject
                        .isNull("show")) {

                    try {
                        showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject
                                .getBoolean("show");
                    } catch (Exception e) {
                        // do nothing
                    }

                }

                if (AppConfig.productListingConfig.priceConfigJsonObject != null
                        && !AppConfig.productListingConfig.priceConfigJsonObject
                        .isNull("show")) {

                    try {
                        showPrice = AppConfig.productListingConfig.priceConfigJsonObject
                                .getBoolean("show");
                    } catch (Exception e) {
                        // do nothing
                    }

                }
            }

        }

        public ProductAdapter(LayoutModel layoutModel, int viewMode) {
            this(layoutModel);
            this.viewMode = viewMode;
        }

        @Override
        public int getItemViewType(int position) {
            if (isLimitReached(position)) {
                return VIEW_TYPE_FOOTER_ITEM;
            } else {
                return VIEW_TYPE_PRODUCT_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            View v = null;
            int height = -1, width = -1;
            switch (viewType) {
                case VIEW_TYPE_PRODUCT_ITEM:
                    switch (layout.getLayout_id()) {
                            case "horizontal_scroll":
                                height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                width = height;
                                if (imageConfig != null) {
                                    switch (imageConfig.getImage_view_type()) {
                                        case "vertical": {
                                            height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                            break;
                                        }
                                        case "square": {
                                            height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                            break;
                                        }
                                        default: {
                                            // do nothing
                                        }
                                    }
                                }

                                if (displayType.equals("2")) {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                } else {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null, false);
                                }

                                return new ProductViewHolder(v, width, height);
                        case "2":
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = (int) (width * 1.5);
                                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                        break;
                                    }
                                    case "square": {
                                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = width;
                                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                        break;
                                    }
                                    default: {
                                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                                    }
                                }
                            } else {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                            }
                            return new ProductViewHolder(v, width, height);
                        case "1":
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        width = screenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        height = (int) ((screenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)) * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        if (displayType.equals("2")) {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                        } else {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null, false);
                                        }
                                        break;
                                    }
                                    case "square": {
                                        width = screenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        if (displayType.equals("2")) {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                        } else {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null, false);
                                        }
                                        break;
                                    }
                                    default: {
                                        if (displayType.equals("2")) {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                        } else {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null, false);
                                        }
                                    }
                                }
                            } else {
                                if (displayType.equals("2")) {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                } else {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null, false);
                                }
                            }

                            return new ProductViewHolder(v, width, height);

                        case "horizontal_carousel":
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            width = height;
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    case "square": {
                                        height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    default: {
                                        // do nothing
                                    }
                                }
                            }

                            if (displayType.equals("2")) {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                            } else {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null, false);
                            }

                            return new ProductViewHolder(v, width, height);

                        case "horizontal_grid":
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            width = height;
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    case "square": {
                                        height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    default: {
                                        // do nothing
                                    }
                                }
                            }

                            if (displayType.equals("2")) {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                            } else {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null, false);
                            }

                            return new ProductViewHolder(v, width, height);

                        default:
                            break;
                    }
                    return new ProductViewHolder(v, width, height);

                case VIEW_TYPE_FOOTER_ITEM:
                    height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    width = height;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "vertical": {
                                height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                                break;
                            }
                            case "square": {
                                height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                                break;
                            }
                            default: {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                            }
                        }
                    } else {
                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                    }

                    return new ViewMoreViewHolder(v, width, height);
                default:
                    break;
            }

            return null;
        }

        public boolean isLimitReached(int position) {
            if (layout.getLimit() > 0 && position == layout.getLimit()) {
                return true;
            } else {
                return false;
            }
        }
        private int extraItemCount = 0;

        /**
         * Binds one recycled row. View type 1 is a product card and view type 2 is the collection
         * "view more" tile. The whole body sits in one try, so any exception stops binding
         * part-way and leaves the row partly bound, possibly with state left over from its last
         * use.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                switch (holder.getItemViewType()) {
                    case 1:
                        // Stays true unless a promotion config takes over the card. Only a promo
                        // banner, or a "shop_the_look" promotion, skips the normal product binding
                        // below.
                        boolean isConfigure = true;
                        ProductViewHolder gridHolder = (ProductViewHolder) holder;
                        final ProductModel clickedProduct = products.get(position);
                        // Promotions are checked only for these horizontal layouts. Every other
                        // layout always shows the plain product card.
                        if (layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")) {
                            ConfigModel configModel = appUtils.parsePromoConfig(activity, clickedProduct);
                            if (configModel.object1 != null) {
                                isConfigure = false;

                                // A promotion with no object4 is drawn as a full-width banner in
                                // place of the card.
                                if (configModel.object4 == null) {

                                    gridHolder.gridItemLayout.setVisibility(View.GONE);
                                    gridHolder.shopTheLookLayout.setVisibility(View.GONE);
                                    gridHolder.promoBannerLayout.setVisibility(View.VISIBLE);

                                    appUtils.bindProductImage(activity, configModel, clickedProduct, gridHolder.promoBannerLayout, gridHolder.promoBannerImage, gridHolder.promoBannerProgressBar, screenWidth, picasso);
                                } else {
                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        gridHolder.gridItemLayout.setVisibility(View.GONE);
                                        gridHolder.promoBannerLayout.setVisibility(View.GONE);
                                        gridHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        if(gridHolder.shopTheLookButton != null) gridHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        gridHolder.shopTheLookProgressBar.setVisibility(View.VISIBLE);

                                        appUtils.bindProductCard(activity, configModel, clickedProduct, gridHolder.shopTheLookLayout, gridHolder.shopTheLookImage, gridHolder.shopTheLookProgressBar, screenWidth, picasso);
                                    } else {
                                        // A promotion type other than "shop_the_look" falls back
                                        // to the normal card, so a new object4 value shows the
                                        // product rather than a blank row.
                                        isConfigure = true;
                                    }
                                }
                            }
                        }

                        // Holders are recycled, so a row that last showed a banner or a
                        // shop-the-look view must have those hidden and the card shown again. Any
                        // failure here is swallowed so the rest of the binding still runs.
                        if (isConfigure) {
                            try {
                                gridHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridHolder.promoBannerLayout.setVisibility(View.GONE);
                                gridHolder.gridItemLayout.setVisibility(View.VISIBLE);
                                if(gridHolder.shopTheLookButton != null) gridHolder.shopTheLookButton.setVisibility(View.GONE);
                            }catch (Exception ignored){}
                            if (gridHolder.addToCartButton != null) {
                                // The fixed add-to-cart button is always hidden. Cart actions are
                                // built from actionsLabel further down.
                                gridHolder.addToCartButton.setVisibility(View.GONE);
                            }

                            appUtils.addDiscountLabel(activity, getString(R.string.tag_analytics_home), gridHolder.additionalLabelLayout, null, clickedProduct, displayType, textAlignment);

                            // In the carousel with display type 2 the labels get less room, so
                            // each label is capped at 3 lines of 9sp text.
                            if(layout.getLayout_id().equals("horizontal_carousel") && displayType.equals("2")) {
                                int childCount = gridHolder.additionalLabelLayout.getChildCount();

                                for(int j = 0; j < childCount; j++) {
                                    View child = gridHolder.additionalLabelLayout.getChildAt(j);
                                    TextView view = child.findViewById(R.id.txt_discount_message);
                                    view.setLines(3);
                                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                }
                            }
                            // Both branches set alpha and visibility because a recycled holder
                            // keeps whatever the previous product left. Setting only the
                            // out-of-stock case would fade in-stock items too.
                            if (clickedProduct.isOutOfStock()) {
                                gridHolder.productImage.setAlpha(0.5f);
                                gridHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                gridHolder.productImage.setAlpha(1.0f);
                                gridHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(clickedProduct.getTitle())) {
                                gridHolder.productNameText.setText(Html.fromHtml(clickedProduct.getTitle()));
                            } else {
                                gridHolder.productNameText.setText("");
                            }

                            // In grid mode the prices are filled through loadProducts, using a
                            // one-item list that holds just this product.
                            if (isGridMode) {
                                ArrayList<ProductModel> products1 = new ArrayList<>();
                                products1.add(clickedProduct);

                                loadProducts(products1, this, false, gridHolder.discountedPriceText, gridHolder.mrpText);
                            }

                            sessionManager.applyTitleStyle(clickedProduct, gridHolder.productNameText);

                            if (productConfig != null) {
                                try {
                                    gridHolder.reviewText.setTag(clickedProduct.getProduct_id());
                                    ConfigModel config = new ConfigModel();
                                    config.object3 = gridHolder.reviewText;
                                    config.object4 = gridHolder.reviewRatingBar;
                                    appUtils.applyRatings(activity.getApplicationContext(), clickedProduct, productConfig, config);
                                }catch (Exception ignored){}
                            }

                            if(gridHolder.overlayLayout != null) gridHolder.overlayLayout.bringToFront();

                            loadImage(picasso, gridHolder.productImage, gridHolder.imageProgressBar, clickedProduct.getImageInfo(), layout.getLayout_id());
                            // The strike-through flag is OR'd in so the other paint flags on the
                            // text are kept.
                            gridHolder.mrpText.setPaintFlags(gridHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // The corner containers are cleared before anything is added to them,
                            // so recycled rows do not pile up duplicate badges and icons. Only
                            // bottom-left is checked for null, and the other three are assumed to
                            // exist whenever it does.
                            if(gridHolder.actionBottomLeftLayout != null) {
                                gridHolder.actionBottomLeftLayout.removeAllViews();
                                gridHolder.actionBottomRightLayout.removeAllViews();
                                gridHolder.actionTopRightLayout.removeAllViews();
                                gridHolder.actionTopLeftLayout.removeAllViews();
                            }

                            try {
                                // Only the first variant drives the sticker, the prices and the
                                // discount. A product with no variants keeps whatever price text
                                // the holder already had.
                                if(clickedProduct.getVariantList() != null && clickedProduct.getVariantList().size() > 0) {
                                    final Variant variant = clickedProduct.getVariantList().get(0);
                                    try {
                                        showProductSticker(gridHolder.stickerLayout, gridHolder.stickerImage, gridHolder.stickerTitleText, variant, clickedProduct, gridHolder.productImage, gridHolder.stickerProgressBar);
                                    } catch (Exception ignored) {
                                    }

                                    // A zero original price means there is no compare-at price, so
                                    // the struck-through price is hidden.
                                    float originalPrice = variant.getOriginal_price(), salePrice = variant.getPrice(), discountPercent = variant.getTotal_discount();

                                    if (showOriginalPrice && originalPrice > 0.0f) {
                                        gridHolder.mrpText.setVisibility(View.VISIBLE);
                                        gridHolder.mrpText.setText(sessionManager.formatOriginalPrice(String.valueOf(originalPrice)));
                                    } else {
                                        gridHolder.mrpText.setVisibility(View.GONE);
                                    }

                                    if (showPrice) {
                                        appUtils.applyDiscountPriceColor(activity, gridHolder.discountedPriceText, variant, clickedProduct);
                                        gridHolder.discountedPriceText.setText(sessionManager.formatPrice(String.valueOf(salePrice), "product.price"));

                                    } else gridHolder.discountedPriceText.setVisibility(View.GONE);

                                    // In display types other than "2", the discount goes in the
                                    // inline percent text. When the discount is zero, the original
                                    // price is hidden and the percent text is made INVISIBLE,
                                    // which keeps its space so cards stay the same height.
                                    if (showDiscount && !displayType.equals("2") && gridHolder.discountPercentText != null) {
                                        if (discountPercent > 0.0f) {
                                            String discountPercentStr = sessionManager.formatDiscount(String.valueOf(discountPercent));
                                            gridHolder.discountPercentText.setVisibility(View.VISIBLE);
                                            gridHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), discountPercentStr));
                                        } else {
                                            gridHolder.mrpText.setVisibility(View.GONE);
                                            gridHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                        }
                                    } else if (displayType.equals("2")) {
                                        if (discountPercent > 0.0f) {
                                            if (showDiscount) {
                                                if (AppConfig.productListingConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                    try {
                                                        JSONObject obj = AppConfig.productListingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");

                                                        if(obj.has("position")) {

                                                            View discView = activity.getLayoutInflater().inflate(R.layout.discount_textview, null);
                                                            TextView percent = discView.findViewById(R.id.txt_discount_percent);
                                                            String discountPercentStr = sessionManager.formatDiscount(String.valueOf(discountPercent));

                                                            percent.setText(String.format(getString(R.string.msg_percentage_off), discountPercentStr));

                                                            String discountPosition = obj.getString("position");

                                                            switch (discountPosition) {
                                                                case "bottom-left":
                                                                    if (gridHolder.actionBottomLeftLayout != null)
                                                                        gridHolder.actionBottomLeftLayout.addView(discView);
                                                                    break;

                                                                case "bottom-right":
                                                                    if (gridHolder.actionBottomRightLayout != null)
                                                                        gridHolder.actionBottomRightLayout.addView(discView);
                                                                    break;

                                                                case "top-left":
                                                                    if (gridHolder.actionTopLeftLayout != null)
                                                                        gridHolder.actionTopLeftLayout.addView(discView);
                                                                    break;

                                                                case "top-right":
                                                                    if (gridHolder.actionTopRightLayout != null)
                                                                        gridHolder.actionTopRightLayout.addView(discView);
                                                                    break;
                                                            }
                                                        }
                                                    } catch (JSONException ignored) {}
                                                }
                                            }
                                        } else {
                                            // INVISIBLE keeps the space of the original price when
                                            // it is enabled, so rows with and without a discount
                                            // line up. GONE is used only when original prices are
                                            // turned off.
                                            if (showOriginalPrice) {
                                                gridHolder.mrpText.setVisibility(View.INVISIBLE);
                                            } else gridHolder.mrpText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                            // actionsLabel is a JSON array of actions. Each action has a "type"
                            // and a "layout_id", and may have a "position" and a "theme". The
                            // action row is rebuilt on every bind so that a recycled holder never
                            // shows the actions of the previous product.
                            if (!TextUtils.isEmpty(actionsLabel)) {
                                try {
                                    gridHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsLabel)) {
                                        JSONArray actions = new JSONArray(actionsLabel);
                                        LayoutInflater inflater = activity.getLayoutInflater();
                                        boolean newActionLayout = false;
                                        // In display type "2" on the horizontal layouts, icon
                                        // actions are placed as small icons in card corners
                                        // instead of in the action row.
                                        if(displayType.equals("2") && (layout.getLayout_id().equals("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel"))) {
                                            newActionLayout = true;
                                        }

                                        for (int i = 0; i < actions.length(); i++) {
                                            JSONObject childObj = actions.getJSONObject(i);
                                            String type = childObj.getString("type");
                                            String layout_id = childObj.getString("layout_id");
                                            // Layout id "1" is an icon action such as favorite,
                                            // share or add-to-cart. Any other layout id is a cart
                                            // control.
                                            if(layout_id.equals("1")) {

                                                View view = inflater.inflate(R.layout.product_action_item, null);
                                                if(newActionLayout) {
                                                    view = inflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                ImageView actionImgView = view.findViewById(R.id.product_action_item_imgView);
                                                boolean isValidType = false;
                                                if (type.equals(getString(R.string.product_action_fav))) {
                                                    // An index of -1 means the product is not
                                                    // wishlisted. With account wishlists it stays -1
                                                    // unless the user is logged in and a customer is
                                                    // loaded. The lookup uses the first variant's id.
                                                    int valid = -1;
                                                    if (AppConfig.WishlistSettings.isAccountWishlist) {
                                                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                            valid = cartManager.getWishlistIndex(clickedProduct, clickedProduct.getVariantList().get(0).getVariants_Id());
                                                        } else {
                                                            valid = -1;
                                                        }
                                                    } else {
                                                        valid = cartManager.getLocalWishlistIndex(clickedProduct);
                                                    }

                                                    Bitmap imgBitmap;

                                                    if (valid != -1) {
                                                        imgBitmap = likedIcon;
                                                        actionImgView.setTag("like");
                                                    } else {
                                                        imgBitmap = placeholderBitmap;
                                                        actionImgView.setTag("unlike");
                                                    }

                                                    // If either bitmap is null, the default favorite
                                                    // icon is used and the item is tagged "unlike",
                                                    // whatever the wishlist state is.
                                                    if (imgBitmap != null) {
                                                        actionImgView.setImageBitmap(imgBitmap);
                                                    } else {
                                                        actionImgView.setImageResource(R.drawable.favorite_icon);
                                                        actionImgView.setTag("unlike");
                                                    }

                                                    view.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Passes both the item position and the section
                                                            // position, so the toggle can find the product
                                                            // inside this section.
                                                            ProductAdapter.this.handler.onClick(v);
                                                        }

                                                    });
                                                    isValidType = true;
                                                } else if (type.equals(getString(R.string.product_action_share))) {
                                                    actionImgView.setImageResource(com.mikelau.croperino.R.drawable.share);
                                                    view.setOnClickListener(shareListener);
                                                    isValidType = true;
                                                } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                    actionImgView.setImageResource(R.drawable.plus);
                                                    view.setOnClickListener(addToCartListener);
                                                    isValidType = true;
                                                }

                                                // The last action in the array hides its trailing
                                                // divider. This is counted over all entries, so a
                                                // last entry that is skipped leaves the visible last
                                                // icon's divider showing.
                                                if(actions.length() - 1 == i) {
                                                    TextView divider = view.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                }

                                                // The position stored as the tag is what
                                                // ShareClickListener and the shared add-to-cart
                                                // listener read to find the product.
                                                view.setTag(position);
                                                if(isValidType) {
                                                    if(!newActionLayout) {
                                                        gridHolder.actionLayout.addView(view);
                                                    } else {
                                                        TextView divider = view.findViewById(R.id.product_action_item_divider);
                                                        divider.setVisibility(View.GONE);

                                                        // Corner icons get a fixed small size and equal
                                                        // margins on all sides. An action without a
                                                        // "position" key is inflated but never added.
                                                        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.wish_icon_small_size), (int)activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        prms.setMargins((int)activity.getResources().getDimension(R.dimen.top_margin_3), (int)activity.getResources().getDimension(R.dimen.top_margin_3), (int)activity.getResources().getDimension(R.dimen.top_margin_3), (int)activity.getResources().getDimension(R.dimen.top_margin_3));
                                                        actionImgView.setLayoutParams(prms);

                                                        if(childObj.has("position")) {
                                                            String position1 = childObj.getString("position");

                                                            switch (position1) {
                                                                case "bottom-left":
                                                                    if (gridHolder.actionBottomLeftLayout != null)
                                                                        gridHolder.actionBottomLeftLayout.addView(view);
                                                                    break;

                                                                case "bottom-right":
                                                                    if (gridHolder.actionBottomRightLayout != null)
                                                                        gridHolder.actionBottomRightLayout.addView(view);
                                                                    break;

                                                                case "top-left":
                                                                    if (gridHolder.actionTopLeftLayout != null)
                                                                        gridHolder.actionTopLeftLayout.addView(view);
                                                                    break;

                                                                case "top-right":
                                                                    if (gridHolder.actionTopRightLayout != null)
                                                                        gridHolder.actionTopRightLayout.addView(view);
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else  {
                                                // This branch clears the action row each time it
                                                // runs. If several non-"1" actions are listed, only
                                                // the last one stays, and it also removes any icon
                                                // actions added before it.
                                                gridHolder.actionLayout.setVisibility(View.VISIBLE);
                                                gridHolder.actionLayout.removeAllViews();
                                                gridHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                // Layout id "2" is a quantity stepper. The starting
                                                // quantity is the cart quantity for variant index 0.
                                                // That value is captured here and used by the dialog
                                                // handler below, so it can be stale by the time the
                                                // dialog is submitted.
                                                if(layout_id.equals("2")) {
                                                    int quantity = cartManager.getCartQuantity(clickedProduct, 0);
                                                    View layout = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                                    if (this.layout.getLayout_id().equalsIgnoreCase("2")) {
                                                        layout = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                    }

                                                    ImageView plusBtn = layout.findViewById(R.id.product_item_addtocart_plus);
                                                    android.widget.ImageView minusBtn = layout.findViewById(R.id.product_item_addtocart_minus);
                                                    TextView quantityTxt = layout.findViewById(R.id.product_item_addtocart_total_quantity);

                                                    // For layouts other than "1" and "2", the quantity
                                                    // text gets a fixed width so the stepper keeps its
                                                    // size.
                                                    if(!this.layout.getLayout_id().equals("1") && !this.layout.getLayout_id().equals("2")) {
                                                        quantityTxt.getLayoutParams().width = (int)getResources().getDimension(R.dimen.top_margin_40);
                                                    }

                                                    // The minus button reads its tag to find the
                                                    // product, so the tag must be the adapter position.
                                                    plusBtn.setTag(position);
                                                    minusBtn.setTag(position);

                                                    quantityTxt.setText(String.valueOf(quantity));

                                                    AddToCartClickListener addListener = new AddToCartClickListener(this.layout, false);
                                                    plusBtn.setOnClickListener(addListener);
                                                    addListener.setQuantity(quantity);

                                                    // This empty listener makes the action row
                                                    // clickable. Taps on it are consumed there and do
                                                    // not open the product details through the card's
                                                    // click listener.
                                                    gridHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    });

                                                    // Tapping the quantity opens a dialog for entering
                                                    // an exact quantity, prefilled with the number
                                                    // currently shown.
                                                    quantityTxt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                Dialog qtyDialog = new Dialog(activity);
                                                                qtyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                qtyDialog.setContentView(R.layout.dialog_edit_qty);
                                                                qtyDialog.setCancelable(true);
                                                                final EditText editText = qtyDialog.findViewById(R.id.editText_qty);
                                                                TextView submitTxt = qtyDialog.findViewById(R.id.qty_dialog_button_submit);

                                                                editText.setText(quantityTxt.getText().toString());
                                                                submitTxt.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                                                                            Integer tag = position;
                                                                            if (tag != null) {
                                                                                if (dataManager.isNetworkAvailable()) {
                                                                                    // The entered text is parsed as an int. The dialog
                                                                                    // is dismissed before the request is sent.
                                                                                    final int inputQuantity;
                                                                                    try {
                                                                                        inputQuantity = Integer.parseInt(editText.getText().toString());
                                                                                    } catch (NumberFormatException ex) {
                                                                                        // A number too large for an int is refused as an empty entry is. The dialog stays open.
                                                                                        showCustomToast(getString(R.string.cart_edit_quantity_empty));
                                                                                        return;
                                                                                    }
                                                                                    qtyDialog.dismiss();

                                                                                    if (products != null && products.size() > 0) {
                                                                                        ProductModel clicked = products.get(tag);
                                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                        cartItem.setProduct(clicked);
                                                                                        cartItem.setQuantity(inputQuantity);
                                                                                        cartItem.setVariantIndex(0);
                                                                                        cartItem.setVariant_id(clicked.getVariantList().get(0).getVariants_Id());
                                                                                        Bundle bundle = new Bundle();
                                                                                        int position;
                                                                                        // A product not yet in the cart with a positive
                                                                                        // input is sent as "add" when the bound quantity was
                                                                                        // 0, and as "update" otherwise. Everything else goes
                                                                                        // to the branch below, including a zero input. For
                                                                                        // example, bound at 2 with 5 typed, the request
                                                                                        // carries item quantity 2 and ID 5.
                                                                                        if ((position = cartManager.getCartItemIndex(cartItem)) == -1 && inputQuantity > 0) {
                                                                                            if (quantity > 0) {
                                                                                                cartItem.setQuantity(quantity);
                                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                                bundle.putInt("ID", inputQuantity);
                                                                                            } else {
                                                                                                bundle.putString("TAG", getString(R.string.add));
                                                                                            }
                                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));

                                                                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                            if (ProductAdapter.this.layout != null && ProductAdapter.this.layout.getType().equals("limespot") && !TextUtils.isEmpty(ProductAdapter.this.layout.getExtra_details())) {
                                                                                                bundle.putString("SOURCE", String.valueOf(ProductAdapter.this.layout.getExtra_details()));
                                                                                            }

                                                                                            bundle.putInt("adapter_position", ProductAdapter.this.layout.getPosition());
                                                                                            bundle.putInt("product_position", tag);
                                                                                            // Every cart change from this adapter goes out as
                                                                                            // request code 9. "ID" holds the new quantity, and
                                                                                            // the item quantity holds the previous one.
                                                                                            sendRequest3(9, bundle);
                                                                                        } else {
                                                                                            if (inputQuantity > 0) {
                                                                                                cartItem.setQuantity(quantity);
                                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                                bundle.putInt("ID", inputQuantity);
                                                                                            } else {
                                                                                                // An input of 0 deletes the line, and the item
                                                                                                // quantity is set to the current cart quantity so
                                                                                                // the whole amount is removed.
                                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                                                cartItem.setQuantity(cartManager.getCartQuantity(clicked, 0));
                                                                                            }

                                                                                            // "ID" is set again for both cases, so a delete also
                                                                                            // carries ID 0.
                                                                                            bundle.putInt("ID", inputQuantity);
                                                                                            bundle.putBoolean("send_order_details", true);

                                                                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                            bundle.putInt("product_position", tag);
                                                                                            bundle.putInt("adapter_position", ProductAdapter.this.layout.getPosition());
                                                                                            sendRequest3(9, bundle);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    showCustomToast(getResources().getString(R.string.internet_unavailble));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            showCustomToast(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    }
                                                                }) ;

                                                                qtyDialog.show();
                                                            } catch (Exception ignored){}
                                                        }
                                                    });

                                                    minusBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-removeCartLayout");
                                                                // A displayed "0" means there is nothing to remove,
                                                                // so the tap does nothing.
                                                                if(!quantityTxt.getText().toString().equals("0")) {
                                                                    Integer tag = (Integer) v.getTag();
                                                                    if (tag != null) {
                                                                        if (dataManager.isNetworkAvailable()) {
                                                                            // The new quantity is one below the displayed value,
                                                                            // while the cart item keeps the displayed value. For
                                                                            // example, 3 sends an update with ID 2, and 1 sends
                                                                            // a delete.
                                                                            int quantity = Integer.parseInt(quantityTxt.getText().toString());
                                                                            quantity--;

                                                                            if (products != null && products.size() > 0) {
                                                                                ProductModel clicked = products.get(tag);
                                                                                // The progress dialog is shown before the request.
                                                                                // The offline branch and the catch dismiss it;
                                                                                // otherwise it stays up until dismissed elsewhere.
                                                                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                progressDialog.show();

                                                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                cartItem.setProduct(clicked);
                                                                                cartItem.setSelling_plan_id("");
                                                                                cartItem.setAvailableForSale(true);
                                                                                cartItem.setQuantity(Integer.parseInt(quantityTxt.getText().toString()));
                                                                                cartItem.setVariantIndex(0);
                                                                                cartItem.setVariant_id(clicked.getVariantList().get(0).getVariants_Id());
                                                                                Bundle bundle = new Bundle();
                                                                                if (quantity > 0) {
                                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                                    bundle.putInt("ID", quantity);
                                                                                } else {
                                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                                }

                                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                bundle.putInt("adapter_position", ProductAdapter.this.layout.getPosition());
                                                                                bundle.putInt("product_position", tag);
                                                                                sendRequest3(9, bundle);
                                                                            }
                                                                        } else {
                                                                            dismissDialogs();
                                                                            showCustomToast(getResources().getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            }catch (Exception ignored){
                                                                dismissDialogs();
                                                            }
                                                        }
                                                    });

                                                    gridHolder.actionLayout.addView(layout);

                                                } else {
                                                    // Any other layout id is a plain add-to-cart button.
                                                    // An optional "theme" sets its background and title
                                                    // colors. Color.parseColor throws on a malformed
                                                    // color, and that is caught by the outer catch,
                                                    // which skips the remaining actions.
                                                    View addToCartButton = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);

                                                    if(childObj.has("theme")) {
                                                        JSONObject theme = childObj.getJSONObject("theme");

                                                        RelativeLayout parent = addToCartButton.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView titleView = addToCartButton.findViewById(R.id.product_item_addtocart_textView);

                                                        parent.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                        titleView.setTextColor(Color.parseColor(theme.getString("title_color")));
                                                    }

                                                    addToCartButton.setTag(position);
                                                    addToCartButton.setOnClickListener(addToCartListener);
                                                    gridHolder.actionLayout.addView(addToCartButton);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Opens the product details with a scale-up animation that starts from
                            // the tapped card's bounds. Limespot sections also pass their extra
                            // details and the source page.
                            gridHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logToCrashlytics(analyticsPrefix + "gridItemHolder-setOnClickListener-id-" + clickedProduct.getProduct_id());
                                    Intent intent =  new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                                    intent.putExtra("TAG", clickedProduct);
                                    if (ProductAdapter.this.layout.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(ProductAdapter.this.layout.getExtra_details())) {
                                            intent.putExtra("TYPE", String.valueOf(ProductAdapter.this.layout.getExtra_details()));
                                        }
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID",0);

                                    int width=0,height=0;
                                    final ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, width, height, (v.getWidth()), (v.getHeight()));
                                    activity.startActivity(intent, options.toBundle());

                                }
                            });
                            // The holder stores its position and is set as the container's tag, so
                            // code reading the tag gets both.
                            gridHolder.adapterPosition = position;
                            gridHolder.itemView.setTag(gridHolder);
                        }
                        break;

                    case 2:
                        ViewMoreViewHolder collectionViewHolder = (ViewMoreViewHolder) holder;
                        // The "view more" text is forced to all caps only when the configured text
                        // case is "capitalize".
                        if (!TextUtils.isEmpty(sessionManager.getViewMoreTextCase()) && sessionManager.getViewMoreTextCase().equalsIgnoreCase("capitalize")) {
                            collectionViewHolder.viewMoreText.setAllCaps(true);
                        }

                        collectionViewHolder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent categoryIntent = new Intent(activity, ProductActivity.class);
                                categoryIntent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                categoryIntent.putExtra(getString(R.string.title), layout.getName());
                                categoryIntent.putExtra("ID", layout.getId());

                                // For limespot sections, a new LayoutModel carrying the section's
                                // fields is passed along, so the product list can reload the same
                                // recommendation set.
                                if (layout.getType().equals("limespot")) {
                                    categoryIntent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel layoutModel = new LayoutModel();
                                    layoutModel.setLimit(layout.getLimit());
                                    layoutModel.setType(layout.getType());
                                    layoutModel.setOriginalLimit(layout.getOriginalLimit());
                                    layoutModel.setId(layout.getId());
                                    layoutModel.setLayout_id(layout.getLayout_id());
                                    layoutModel.setName(layout.getName());
                                    layoutModel.setExtra_details(layout.getExtra_details());
                                    layoutModel.setCategoryModel(layout.getCategoryModel());
                                    layoutModel.setPosition(layout.getPosition());
                                    layoutModel.setTimer(layout.getTimer());

                                    categoryIntent.putExtra("LIMESPOT", layoutModel);
                                    categoryIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(categoryIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        });
                        break;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        private WishListClickListener wishListListener = null;

        public void setProducts(LayoutModel layout) {
            products = layout.getProductModel();
        }

        @Override
        public int getItemCount() {
            if (products == null || products.size() == 0) {
                return 0;
            }
            // The count is the layout limit plus extraItemCount, not the list size. A null or
            // empty product list always yields 0, so the layout is never read when there is
            // nothing to bind.
            return layout.getLimit() + extraItemCount;
        }

        public void onWishListClicked(int position, int ap, ImageView morandiMagnifyingglasballIcon) {
            // selectedIndex is a fragment field, so the reply handler can find the product. A
            // second tap before the reply overwrites it.
            selectedIndex = position;
            ProductModel product = products.get(selectedIndex);
            CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // With a local wishlist, the toast depends on whether the product is already listed.
            // The request is sent tagged "add" either way, and the receiver decides between add
            // and remove.
            if (!AppConfig.ApiSettings.serverWishlistEnabled) {
                if (cartManager.indexInWishList(product) != -1) {
                    showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                    // The pending flag is set on both paths, so it marks any wishlist request in
                    // flight, not just adds.
                    isWishlistRequestPending = true;
                } else {
                    showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                    isWishlistRequestPending = true;
                }
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putInt("adapter_position", ap);
                b.putInt("product_position", selectedIndex);
                b.putParcelable(getString(R.string.wish_list), product);
                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest3(10, b);
            } else {
                // A server wishlist needs the network. Without one, the method returns before any
                // state or icon changes.
                if (!dataManager.isNetworkAvailable()) {
                    showCustomToast(getString(R.string.internet_unavailble));
                    return;
                }
                // A server wishlist also needs a logged-in user with a loaded customer. Otherwise
                // login opens with request code 201, and the result comes back to this fragment.
                if (Utility.getInstance(activity).IsUserLoggedIn() &&
                        SDKUtility.getCustomer() != null) {
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    b.putInt("adapter_position", ap);
                    b.putInt("product_position", selectedIndex);
                    b.putParcelable(getString(R.string.wish_list), product);
                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    // The server wishlist is keyed by the first variant, so the product must have
                    // at least one variant.
                    b.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                    sendRequest3(10, b);
                    // The icon tag records the shown state as "like" or "unlike". It is flipped
                    // right after the request is sent, before any reply, so the icon changes at
                    // once.
                    if (morandiMagnifyingglasballIcon.getTag().toString().equalsIgnoreCase("unlike")) {
                        morandiMagnifyingglasballIcon.setTag("like");
                        morandiMagnifyingglasballIcon.setImageBitmap(
                                BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.morandi_magnifyingglasball_liked));
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                        isWishlistRequestPending = true;
                    } else {
                        morandiMagnifyingglasballIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.morandi_magnifyingglasball_unliked));
                        morandiMagnifyingglasballIcon.setTag("unlike");
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                        isWishlistRequestPending = true;
                    }

                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                    // The request is started from the fragment, not the activity, so
                    // onActivityResult with 201 arrives here.
                    HomeFragment2.this.startActivityForResult(intent, 201);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        }

        class AddToCartClickListener implements View.OnClickListener {

            final ProductAdapter adapter = ProductAdapter.this;
            private LayoutModel layout;
            int adapterPosition;
            private int quantity;
            boolean useDefaultTitle;

            public AddToCartClickListener(LayoutModel layout, boolean whetherToPickDefaultTitle) {
                // The section position is read once, when the listener is built. It is sent back
                // as "adapter_position" so the reply can find the section.
                this.adapterPosition = layout.getPosition();
                this.layout = layout;
                this.useDefaultTitle = whetherToPickDefaultTitle;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View v) {
                // The view tag holds the product index into products. A null tag makes the click
                // do nothing.
                Integer pos = (Integer) v.getTag();
                if (pos != null) {
                    if (dataManager.isNetworkAvailable()) {
                        String varientId = "";
                        if (products != null && products.size() > 0) {
                            // The index is taken from the tag at click time, not from
                            // adapterPosition, which identifies the layout section for the reply.
                            final ProductModel product = products.get(pos);
                            CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String variantTitle = "";
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant1 = product.getVariantList().get(0);
                                if (variant1.getVariants_Id() != null) {
                                    varientId = variant1.getVariants_Id();
                                }
                                variantTitle = buildVariantOptionsText(product, variant1);
                            }
                            String variantTitle2 = useDefaultTitle ? variantTitle : getResources().getString(R.string.default_title_value);
                            boolean toShowVariants = shouldShowVariantOptions(product);
                            // Add straight to the cart when there is nothing to choose
                            if ((!TextUtils.isEmpty(varientId) && variantTitle2.contains(getResources().getString(R.string.default_title_value))) || !toShowVariants) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem sci = new ShoppingCartItem();
                                sci.setProduct(product);
                                sci.setQuantity(1);
                                sci.setAvailableForSale(true);
                                sci.setSelling_plan_id("");
                                sci.setVariantIndex(0);
                                // The cart item always uses the first variant, at index 0,
                                // matching the variant checked above.
                                sci.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle b = new Bundle();
                                b.putString("TAG", getString(R.string.add));
                                // A positive quantity on a non-default-title listener turns the
                                // add into an update. The item carries that quantity and "ID" is
                                // one more than it, so quantity 2 sends TAG update with ID 3.
                                if (!useDefaultTitle && quantity > 0) {
                                    sci.setQuantity(quantity);
                                    b.putString("TAG", getString(R.string.tag_update));
                                    b.putInt("ID", quantity + 1);
                                }
                                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                b.putParcelable(getString(R.string.cart_item), sci);
                                b.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                if (layout != null) {
                                    // Only "limespot" sections with non-empty extra details pass
                                    // those details on as "SOURCE".
                                    if (layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                        b.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                    }
                                }
                                b.putInt("adapter_position", adapterPosition);
                                b.putInt("product_position", pos);
                                // Code 9 is the cart request. Its reply comes back through
                                // MessageHandler as message.what 9.
                                sendRequest3(9, b);
                            } else {
                                if (product.isOutOfStock) {
                                    showCustomToast(getString(R.string.no_quantity));
                                } else if (!product.isAllDetailsAvailable()) {
                                    // The fetch dialog is not shown on a finishing activity.
                                    // Errors from show are printed and the fetch still proceeds.
                                    if (!requireActivity().isFinishing())
                                        try {
                                            alertDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    ConfigModel params = new ConfigModel();
                                    params.object1 = metafieldIdentifiers;
                                    // The metafield identifiers go along in object1, so the
                                    // fetched product includes those metafields.
                                    appUtils.fetchProduct(activity, product,
                                            params, getString(R.string.tag_analytics_home),
                                            new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object o) {
                                                    if (alertDialog != null || alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    if (progressDialog != null ||
                                                            progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    if (o != null) {
                                                        if (o instanceof ProductModel) {
                                                            ProductModel completeProductModel = (ProductModel) o;
                                                            // The flag is set before the product is stored, so
                                                            // the stored copy is never fetched again.
                                                            completeProductModel.setIsAllDetailsAvailable(true);
                                                            // The chooser is shown only when the fetched product
                                                            // has options. Otherwise the loading dialogs are
                                                            // just dismissed and nothing else happens.
                                                            if (completeProductModel.getOptionList() != null &&
                                                                    completeProductModel.getOptionList().size() >
                                                                            0) {
                                                                // The summary product is swapped for the fully
                                                                // fetched one at the same index, so position 3 stays
                                                                // position 3. Later taps on it then skip the fetch
                                                                // because its details are marked available.
                                                                products.remove(product);
                                                                products.add(pos, completeProductModel);
                                                                if (alertDialog != null ||
                                                                        alertDialog.isShowing()) {
                                                                    alertDialog.dismiss();
                                                                }
                                                                if (completeProductModel.getOptionList() != null &&
                                                                        completeProductModel.getOptionList().size() >
                                                                                0) {
                                                                    VariantChooserFragment dialogFragment = new VariantChooserFragment();
                                                                    Bundle args = new Bundle();
                                                                    args.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                    args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                                    args.putParcelable("TAG", completeProductModel);
                                                                    dialogFragment.setArguments(args);
                                                                    dialogFragment.show(activity.getSupportFragmentManager(),
                                                                            dialogFragment.getTag());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object o) {
                                                    // On failure only the dialogs are closed. The
                                                    // product stays as it was and a later tap tries
                                                    // again.
                                                    dismissDialogs();
                                                }
                                            });
                                } else product.setIsAllDetailsAvailable(true);
                                // This opens the chooser only when the details were already at
                                // hand. After a fetch has started, the chooser is opened from
                                // onTaskCompleted instead.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        VariantChooserFragment dialogFragment = new VariantChooserFragment();
                                        Bundle args = new Bundle();
                                        args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        args.putParcelable("TAG", product);
                                        args.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        dialogFragment.setArguments(args);
                                        dialogFragment.show(activity.getSupportFragmentManager(),
                                                dialogFragment.getTag());
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a network, any open dialogs are closed before the toast, so no
                        // spinner is left showing.
                        dismissDialogs();
                        showCustomToast(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        class WishListClickListener implements View.OnClickListener {

            int adapterPosition;

            public WishListClickListener(int adapterPosition) {
                this.adapterPosition = adapterPosition;
            }

            @Override
            public void onClick(View view) {
                // The tag must be an Integer product index. A missing tag throws here, unlike the
                // add-to-cart listener.
                selectedIndex = ((Integer) view.getTag()).intValue();
                ProductModel product = products.get(selectedIndex);
                CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                if (!AppConfig.ApiSettings.serverWishlistEnabled) {
                    if (cartManager.indexInWishList(product) != -1) {
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                        isWishlistRequestPending = true;
                    } else {
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                        isWishlistRequestPending = true;
                    }
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    b.putInt("adapter_position", adapterPosition);
                    b.putInt("product_position", selectedIndex);
                    b.putParcelable(getString(R.string.wish_list), product);
                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest3(10, b);
                } else {
                    // Here the icon is not changed locally. Its state is left for the reply to
                    // code 10.
                    if (!dataManager.isNetworkAvailable()) {
                        showCustomToast(getString(R.string.internet_unavailble));
                        return;
                    }
                    if (Utility.getInstance(activity).IsUserLoggedIn() &&
                            SDKUtility.getCustomer() != null) {
                        Bundle b = new Bundle();
                        b.putString("TAG", getString(R.string.add));
                        b.putInt("adapter_position", adapterPosition);
                        b.putInt("product_position", selectedIndex);
                        b.putParcelable(getString(R.string.wish_list), product);
                        b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // As in onWishListClicked, the first variant's id identifies the product
                        // to the server wishlist.
                        b.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        sendRequest3(10, b);
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        HomeFragment2.this.startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder{

            View itemView;
            TextView discountedPriceText;
            TextView productNameText;
            TextView mrpText;
            ImageView productImage;
            ImageView removeIcon;
            TextView outOfStockText;
            LinearLayout actionLayout;

            TextView reviewText;
            TextView discountPercentText;

            RatingBar reviewRatingBar;
            Button addToCartButton;
            LinearLayout actionTopLeftLayout;
            LinearLayout actionTopRightLayout;
            LinearLayout actionBottomLeftLayout;
            LinearLayout actionBottomRightLayout;
            ImageView videoPlayIcon;

            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;

            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            TextView shopTheLookButton;

            LinearLayout reviewRatingLayout;
            LinearLayout additionalLabelLayout;

            int adapterPosition;

            LinearLayout gridItemLayout;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitleText;

            DotProgressBar promoBannerProgressBar;
            DotProgressBar shopTheLookProgressBar;
            DotProgressBar imageProgressBar;

            DotProgressBar stickerProgressBar;
            // Set only by item layouts that carry an overlay above the image; bound items bring it to front.
            View overlayLayout;

            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                // Every lookup in this constructor depends on the fields layout, displayType and
                // textAlignment, so those must be set before any holder is created.
                imageProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);

                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                reviewRatingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);

                // The "1" and the three horizontal layout ids share the grid item views; any other
                // layout id uses the product list item ids in the else branch, where
                // gridItemLayout and the promo and shop-the-look views stay null.
                if(layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll") ||
                        layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")){
                    productNameText = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    gridItemLayout =  (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);

                    // The inner check on "1" is always true here, because the outer condition
                    // already requires it. The corner action layouts are bound again at 360 for
                    // every grid layout when displayType is "2".
                    if(displayType.equals("2") && layout.getLayout_id().equalsIgnoreCase("1")){
                        actionTopLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        if(layout.getLayout_id().equalsIgnoreCase("1")){
                            CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins((int)activity.getResources().getDimension(R.dimen.top_margin_1),(int)activity.getResources().getDimension(R.dimen.top_margin_1),(int)activity.getResources().getDimension(R.dimen.top_margin_1),(int)activity.getResources().getDimension(R.dimen.top_margin_1));
                            cardView.setLayoutParams(layoutParams);
                        }
                        FlowLayout priceLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" aligns the title, the price rows and
                        // the extra labels to the start edge.
                        if(!textAlignment.equals("center")){
                            LinearLayout titleLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout innerPriceLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);;
                            titleLayout.setGravity(Gravity.START);
                            innerPriceLayout.setGravity(Gravity.START);
                            innerPriceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(layoutParams);

                            if(additionalLabelLayout !=null){
                                LinearLayout.LayoutParams labelParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(labelParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceLayout.setGravity(Gravity.CENTER);
                        }
                        reviewRatingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);

                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);

                    shopTheLookButton =  (TextView) itemView.findViewById(R.id.btn_shopthelook);

                    promoBannerProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    if(displayType.equals("2")){
                        actionTopLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }

                    // -1 in height or width means "not given". In that case the size set in the
                    // layout file is kept for these views.
                    if(height!=-1){
                        // The promo banner image and its layout get an extra top_margin_50 of
                        // height on top of the given height, while the shop-the-look views get the
                        // given height only.
                        promoBannerImage.getLayoutParams().height = height + (int)getResources().getDimension(R.dimen.top_margin_50);
                        promoBannerLayout.getLayoutParams().height = height + (int)getResources().getDimension(R.dimen.top_margin_50);
                        shopTheLookProgressBar.getLayoutParams().height = height;
                        shopTheLookImage.getLayoutParams().height = height;
                    }

                    if (width!=-1){
                        promoBannerImage.getLayoutParams().width = width;
                        promoBannerLayout.getLayoutParams().width = width;
                        shopTheLookLayout.getLayoutParams().width = width;
                    }
                } else{
                    productNameText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                }

                stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitleText = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                stickerProgressBar = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);

                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);

                reviewRatingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                videoPlayIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);

                // Without an explicit width the image is as wide as the screen. The catch covers
                // the list layout, where productImage can be null, so a missing view does not stop
                // the rest of the constructor.
                try {
                    if(width!=-1){
                        // When width is given, height is applied as is, even when height is -1.
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    } else {
                        productImage.getLayoutParams().width = screenWidth;
                    }
                } catch (Exception e){
                    e.getMessage();
                }

                // Only "horizontal_scroll", "1", "horizontal_carousel" and "horizontal_grid" reach
                // gridItemLayout here, and all of them took the grid branch above, so
                // gridItemLayout is set whenever it is used below.
                if(layout.getLayout_id().equals("horizontal_scroll")){
                    // MATCH_PARENT height makes every cell in the horizontal row as tall as the
                    // row itself.
                    FrameLayout.LayoutParams layoutParamsHorizontalGrid = new FrameLayout.LayoutParams(width+1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItemLayout.setLayoutParams(layoutParamsHorizontalGrid);
                    // Remember the measured item height so the "view more" cell can match it
                    gridItemLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {

                                    // The listener removes itself on the first call, so
                                    // collectionHeight is written once per holder and not on every
                                    // later layout pass.
                                    gridItemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int w,h;
                                    w = gridItemLayout.getMeasuredWidth();
                                    h =  gridItemLayout.getMeasuredHeight();
                                    // This is the only place the measured item height is stored.
                                    // ViewMoreViewHolder reads it to size its cell, so a view-more
                                    // cell made before the first layout pass falls back to the
                                    // height it was given.
                                    collectionHeight = h;
                                }
                            });
                    if(displayType.equals("2")){
                        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        mrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                        discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                        // This assumes additionalLabelLayout exists in the inflated item and that
                        // each of its children contains txt_discount_message. Otherwise the loop
                        // throws.
                        int count = additionalLabelLayout.getChildCount();

                        for(int i=0;i<count;i++){
                            View v = additionalLabelLayout.getChildAt(i);
                            TextView txt = (TextView) v.findViewById(R.id.txt_discount_message);
                            txt.setLines(3);
                            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                }else if(layout.getLayout_id().equalsIgnoreCase("1")){
                    if(displayType.equals("2")){
                        FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        gridItemLayout.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        gridItemLayout.setLayoutParams(layoutParams);
                    }
                } else if(layout.getLayout_id().equals("horizontal_carousel") || layout.getLayout_id().equals("horizontal_grid")){

                    // Labels get a fixed height only when the session enables them, so carousel
                    // and grid cells keep the same height whether or not a product has labels.
                    if (sessionManager.showAdditionalLabels() && additionalLabelLayout!=null)
                        additionalLabelLayout.getLayoutParams().height = (int)getResources().getDimension(R.dimen.top_margin_26);

                    if (reviewRatingLayout != null)
                        reviewRatingLayout.getLayoutParams().height = (int)getResources().getDimension(R.dimen.top_margin_20);

                    FrameLayout.LayoutParams layoutParamsHorizontalGrid = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItemLayout.setLayoutParams(layoutParamsHorizontalGrid);

                    if(displayType.equals("2")){
                        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        mrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                        discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                        int count = additionalLabelLayout.getChildCount();

                        for(int i=0;i<count;i++){
                            View v = additionalLabelLayout.getChildAt(i);
                            TextView txt = (TextView) v.findViewById(R.id.txt_discount_message);
                            txt.setLines(3);
                            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }

                    // The shop-the-look button is optional in these layouts, so it is null-checked
                    // and any error from resizing its text is ignored.
                    try{
                        if(shopTheLookButton!=null)
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                    }catch (Exception e){

                    }

                }

                // This call comes last so that productImage is already bound and sized when the
                // progress indicator is attached to it.
                StoreHelper.instance.showProgressBar(activity, productImage, imageProgressBar);
            }

        }

        public class ViewMoreViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout gridItemLayout;
            TextView viewMoreText;
            ImageView arrowImage;

            public ViewMoreViewHolder(View itemView, int width, int height) {
                super(itemView);

                // The arrow is tinted in the register button colour, so it follows the app theme
                // colour rather than the drawable's own colour.
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                gridItemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                viewMoreText = (TextView) itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_text);

                // collectionHeight stays 0 until a "horizontal_scroll" product item has gone
                // through layout, so until then the height passed in is used. The first value that
                // is 1 or more is kept and never replaced here.
                if(collectionHeight < 1){
                    collectionHeight = height;
                }

                // Width plus one matches the product cells built with width + 1, so this cell
                // lines up with them. For example, width 300 gives 301 pixels for both kinds of
                // cell.
                FrameLayout.LayoutParams layoutParamsHorizontalGrid = new FrameLayout.LayoutParams(width + 1, collectionHeight);
                gridItemLayout.setLayoutParams(layoutParamsHorizontalGrid);
            }


        }

    }

    private TextView errorDescriptionView;
    private Button actionButton;
    private int selectedIndex = -1;
    private boolean hasLoaded=false;
    private boolean isDataRequested = false;
    public boolean shouldReload = false;
    int requestCount = 0;

    /**
     * This is passed to the variant chooser and decides whether out-of-stock variants are listed.
     */
    private boolean showOutOfStock = true;
    public boolean isLoadedForCurrencyChange = false;
    private int collectionHeight= 0;

    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Several view types share one layout and holder. Any type with no case here returns
            // null, so each value from getItemViewType must have a case.
            switch (viewType) {
                case 0:
                    // A null parent means the inflated view has no layout params from the
                    // RecyclerView until it is attached.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);

                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    return new CollectionViewHolder(view);

                case 2:
                case 12:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    return new BannerViewHolder(view);

                case 3:
                case 8:
                case 4:
                case 19:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new CollectionProductViewHolder(view);
                case 5:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    return new StaggeredViewHolder(view);
                case 6:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 7:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 9:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new EmptyViewHolder(view);
                case 10:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 11:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 13:
                case 14:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 16:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 18:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
            }
            return null;
        }

        // Maps the section type of each home layout entry to its view type
        @Override
        public int getItemViewType(int position) {
            // Any type string that is not listed falls through and returns 0, which gives it the
            // square promo banner layout.
            LayoutModel layoutModel = layoutModels.get(position);
            switch (layoutModel.getType()){
                case "banner":
                    return 2;
                case "promo":

                    // The layout ids "1" and "square" give the square promo layout, and every
                    // other id gives the circle layout. This needs a non-null layout id.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")){
                        return 0;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")){
                        return 0;
                    } else {
                        return 1;
                    }
                case "productcollection":
                    return 3;
                case "products":
                    return 4;
                case "staggered":
                    return 5;
                case "announcement_promo":
                    return 6;
                case "animated_promo":
                    return 7;
                case "limespot":
                    return 8;
                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
                case "dynamic_shelf":
                    return 10;
                case "webview":
                    return 11;
                case "banner_dynamic_shelf":
                    return 12;
                case "tab_banner":
                    return 13;
                case "card_banner":
                    return  14;
                case "banner_grid":
                    return 16;
                case "data_source_api":
                    return 18;
                case "nosto":
                    return 19;
            }
            return 0;
        }

        /**
         * This counter is declared but never read or changed in the adapter code shown.
         */
        private int extraCount=0;

        public class BannerViewHolder extends RecyclerView.ViewHolder{

            AutoScrollViewPager pager;
            View rootView;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                pager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout =  (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }

            ;

        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder{

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }

            ;

        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;
            LinearLayout collectionsLayout;
            TextView viewAllText;
            RelativeLayout viewAllLayout;

            public CollectionViewHolder(View itemView) {
                super(itemView);


                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }

            ;
        }

        public class StaggeredViewHolder extends RecyclerView.ViewHolder{

            LinearLayout horizontalLayout;

            public StaggeredViewHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }

            ;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // One layout model per adapter position. The list must match the adapter's item count.
            final LayoutModel layoutModel = layoutModels.get(position);


            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                case 7: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;

                    // The background is set only when a colour is given. Without one, the layout
                    // keeps whatever colour it already has.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        // An empty section at the current first position passes that role to the
                        // next position. The same step is repeated in every view type below, so
                        // all types must keep it for the first-section spacing to land on the
                        // right row.
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        // Only the first shown section gets the extra top spacing. currentPosition
                        // moves forward while empty sections are bound, so the result depends on
                        // binding earlier positions first.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        }

                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }

                        // The orientation is set before the images are added, so "2" lays them
                        // side by side and other ids stack them.
                        addCollectionImages(collectionViewHolder.collectionsLayout, layoutModel);
                    }

                }
                break;
                case 16: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;

                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        // Grid banners always get the dimension bottom margin, with no special
                        // case for the first section.
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0,
                                (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));


                        collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        loadGridBanners(collectionViewHolder, layoutModel);

                    }
                }

                break;

                case 2:
                case 12: {

                    final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                    // Banner holders are never recycled. Each bind builds a new pager adapter and
                    // page listener, and reusing the holder would stack them on an old pager.
                    bannerViewHolder.setIsRecyclable(false);
                    // An empty or missing colour falls back to white. A non-empty string that is
                    // not a valid colour makes Color.parseColor throw, and this code does not
                    // catch it.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        bannerViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    } else {
                        bannerViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                    }
                    if (layoutModel.getLimit() == 0) {
                        bannerViewHolder.pager.setVisibility(View.GONE);
                        bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {

                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            // A dynamic shelf is a quarter of the screen width times the shelf
                            // multiplier. For example, a width of 1080 gives 270 px, and a
                            // multiplier of 2 makes it 540 px.
                            int shelfSize = screenWidth / 4;

                            // Only a positive limit applies the multiplier. A zero limit never
                            // reaches this branch.
                            if (layoutModel.getLimit() > 0) {
                                shelfSize = shelfSize * layoutModel.getShelf_multiplier();
                            }


                            bannerViewHolder.pager.getLayoutParams().height = shelfSize;
                        } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {

                            // A square banner is as tall as the display is wide. Every other
                            // banner uses the stored screenWidth.
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            int width = metrics.widthPixels;
                            bannerViewHolder.pager.getLayoutParams().height = width;
                        } else {
                            bannerViewHolder.pager.getLayoutParams().height = screenWidth;
                        }
                        // The extra details are parsed from the raw string on every bind of this
                        // holder.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            try {

                                JSONObject extraObj = new JSONObject(layoutModel.getExtra_details());
                                // isNull is true both for a missing key and for a JSON null, so
                                // either one leaves the indicator layout unchanged.
                                if (!extraObj.isNull("indicator_position")) {
                                    String indPos = extraObj.getString("indicator_position");

                                    switch (indPos) {
                                        // Overlaps the indicator on the pager's bottom edge,
                                        // centred, instead of placing it in its own row.
                                        case "bottom_overlap":
                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            params.removeRule(RelativeLayout.ABOVE);
                                            params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                                            params.addRule(RelativeLayout.ALIGN_BOTTOM, bannerViewHolder.pager.getId());
                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            bannerViewHolder.indicatorLayout.setLayoutParams(params);
                                            break;
                                        case "none":
                                            bannerViewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The timer stays 0 when it is empty or cannot be parsed as an integer.
                        // The parse error is dropped and binding goes on.
                        int timer = 0;
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                timer = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // Replaces the banner layout params on every bind. The bottom margin is
                        // pageIndex, which is 0 unless it is changed elsewhere.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        layoutParams.setMargins(0, 0, 0, pageIndex);
                        bannerViewHolder.bannerLayout.setLayoutParams(layoutParams);
                        com.brimevia.autoscrollviewpager.view.BannerPagerAdapter topAdapter = new com.brimevia.autoscrollviewpager.view.BannerPagerAdapter(activity, layoutModel, bannerClickListener) {
                            @Override
                            public void bindImage(ImageView iconIV, final int position, BannerModel bannerModel) {

                            }
                        };
                        // The timer is stored in seconds and the pager gets milliseconds. For
                        // example, "5" becomes 5000.
                        bannerViewHolder.pager.setAdapter(topAdapter, timer * 1000);
                        topAdapter.refresh();
                        // The indicator starts on dot 0, with one dot per item up to the limit.
                        if (layoutModel.getLimit() > 0) {
                            drawPageIndicator(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        }

                        // A new page listener is added on every bind of this holder. The indicator
                        // is redrawn from the listener, not from the pager.
                        topAdapter.pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int scrollPosition, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int pos) {

                                // Maps the pager page to an indicator dot, so the dots wrap around
                                // when the pager keeps scrolling past the last banner. For
                                // example, a limit of 3 and page 7 lights dot 1 (7 % 3). The
                                // zero-limit branch above keeps a limit of 0 away from this
                                // modulo.
                                drawPageIndicator(bannerViewHolder.indicatorLayout, layoutModel.getLimit(), pos % layoutModel.getLimit());

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                    // The holder is stored as the root view's tag so it can be found again from
                    // the view.
                    bannerViewHolder.rootView.setTag(bannerViewHolder);
                }
                break;
                case 3:
                case 8:
                case 19: {
                    final CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        if (!TextUtils.isEmpty(layoutModel.getName())) {
                            collectionProductViewHolder.titleText.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.titleText.setText(layoutModel.getName());
                            if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                                collectionProductViewHolder.titleText.setAllCaps(true);
                            }
                        } else {
                            collectionProductViewHolder.titleText.setVisibility(View.GONE);
                        }


                        // A "lable" key in the extra details drives the view-all text. An empty
                        // label hides the text, and no extra details object shows it.
                        if (layoutModel.getExtra_details_object() != null) {

                            try {

                                JSONObject extraObj = layoutModel.getExtra_details_object();

                                if (extraObj.has("lable")) {
                                    String viewAll = extraObj.getString("lable");
                                    if (!TextUtils.isEmpty(viewAll)) {
                                        collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                        collectionProductViewHolder.viewAllText.setText(viewAll);
                                    } else {
                                        collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                    }
                                }


                            } catch (Exception e) {

                            }
                        } else
                            collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);


                        // The title row is hidden only when there is no name and the view-all text
                        // is gone. Nothing here makes the row visible again for a holder that is
                        // rebound.
                        if (TextUtils.isEmpty(layoutModel.getName()) && collectionProductViewHolder.viewAllText.getVisibility() == View.GONE) {
                            collectionProductViewHolder.titleLayout.setVisibility(View.GONE);
                        }
                        // The first shown section gets the full margin on three sides, with
                        // pageIndex as its bottom margin.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                            int dimenValue = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            layoutParams.setMargins(dimenValue, dimenValue, dimenValue, pageIndex);
                            collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                        }

                        // Opens the product list for this section, passing the category, the title
                        // and the ID.
                        collectionProductViewHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(activity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                // Type 8 also sends a copy of the section model built field by
                                // field, with a tag and the source page. Only these fields reach
                                // the next screen.
                                if (holder.getItemViewType() == 8) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel model = new LayoutModel();
                                    model.setLimit(layoutModel.getLimit());
                                    model.setType(layoutModel.getType());
                                    model.setOriginalLimit(layoutModel.getOriginalLimit());
                                    model.setId(layoutModel.getId());
                                    model.setLayout_id(layoutModel.getLayout_id());
                                    model.setName(layoutModel.getName());
                                    model.setExtra_details(layoutModel.getExtra_details());
                                    model.setCategoryModel(layoutModel.getCategoryModel());
                                    model.setPosition(layoutModel.getPosition());
                                    model.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", model);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));


                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);


                            }
                        });

                        // With caching disabled, the product list is cleared on every bind so that
                        // the request further below fills it again.
                        if (layoutModel.isCache_disabled()) {
                            layoutModel.setProductModel(null);
                        }


                        // The layout id picks the list shape. An id that is not listed keeps
                        // whatever adapter and layout manager the holder had before.
                        switch (layoutModel.getLayout_id()) {

                            // A horizontal list is always laid out left to right, whatever the
                            // locale, and the view-all text is hidden.
                            case "horizontal_scroll": {

                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                ProductAdapter productAdapter = new ProductAdapter(layoutModel, 1);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(layoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);


                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);
                                collectionProductViewHolder.adapter = productAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams1.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams1);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }
                                // Holders are cached under their adapter position as a string. A
                                // later bind at the same position replaces the earlier entry.
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                            }
                            break;

                            // A two-column grid. It follows the locale direction only when a
                            // language has been selected.
                            case "1": {
                                final ProductAdapter gridAdapter = new ProductAdapter(layoutModel);
                                GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                // The locale direction is applied only when a language is
                                // selected. Otherwise the recycler keeps its current direction.
                                if (AppConfig.clientInfo.getSelectedLanguage() != null) {
                                    collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);

                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                                if (layoutModel.getExtra_details_object() != null) {

                                    try {

                                        JSONObject extraObj = layoutModel.getExtra_details_object();
                                        if (extraObj.has("lable")) {
                                            String viewAll = extraObj.getString("lable");
                                            if (!TextUtils.isEmpty(viewAll)) {
                                                collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                                collectionProductViewHolder.viewAllText.setText(viewAll);
                                            } else {
                                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                } else
                                    collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);

                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);

                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                                collectionProductViewHolder.adapter = gridAdapter;

                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                            }
                            break;

                            // A single-column list made with a one-span grid.
                            case "2": {
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                final ProductAdapter listAdapter = new ProductAdapter(layoutModel);
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(gridLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                if (AppConfig.clientInfo.getSelectedLanguage() != null) {
                                    collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                                }
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setAdapter(listAdapter);
                                collectionProductViewHolder.adapter = listAdapter;
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                            }
                            break;

                            // The carousel swaps in the centre-zoom recycler and hides the plain
                            // one. Neighbouring items are scaled to 0.8, and the carousel starts
                            // at the stored selected position.
                            case "horizontal_carousel": {
                                final ProductAdapter carouselAdapter = new ProductAdapter(layoutModel);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                                    collectionProductViewHolder.viewAllText.setAllCaps(true);
                                }
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                                collectionProductViewHolder.centerZoomRecyclerView.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
                                collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.centerZoomRecyclerView.setAdapter(carouselAdapter);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new
                                        com.yarolegovich.discretescrollview.a.c_2.a_2()
                                        .a(0.8F)
                                        .a());
                                // The carousel starts at the position stored on the model.
                                collectionProductViewHolder.centerZoomRecyclerView.scrollToPosition(layoutModel.getSelected_postion());

                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);
                                collectionProductViewHolder.adapter = carouselAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }
                                collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent intent = new Intent(activity, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), layoutModel.getName());
                                        intent.putExtra("ID", layoutModel.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            LayoutModel model = new LayoutModel();
                                            model.setLimit(layoutModel.getLimit());
                                            model.setType(layoutModel.getType());
                                            model.setOriginalLimit(layoutModel.getOriginalLimit());
                                            model.setId(layoutModel.getId());
                                            model.setLayout_id(layoutModel.getLayout_id());
                                            model.setName(layoutModel.getName());
                                            model.setExtra_details(layoutModel.getExtra_details());
                                            model.setCategoryModel(layoutModel.getCategoryModel());
                                            model.setPosition(layoutModel.getPosition());
                                            model.setTimer(layoutModel.getTimer());
                                            intent.putExtra("LIMESPOT", model);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));


                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                    }
                                });
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                            }
                            break;

                            case "horizontal_grid": {
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                ProductAdapter productAdapter = new ProductAdapter(layoutModel);

                                // The span count is at least 1. A row count of 0 or 1 both give
                                // one row.
                                int spanCount = 1;
                                if (layoutModel.getRowCount() > 1) {
                                    spanCount = layoutModel.getRowCount();
                                }

                                // In a horizontal grid, the span count is the number of rows, not
                                // columns.
                                GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, spanCount, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);

                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                                collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                                    collectionProductViewHolder.viewAllText.setAllCaps(true);
                                }
                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                                collectionProductViewHolder.adapter = productAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }

                                collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The model is looked up again when the click happens,
                                        // using the holder's current adapter position. The other
                                        // click listeners use the layoutModel captured at bind
                                        // time instead.
                                        LayoutModel layoutModel = layoutModels.get(holder.getBindingAdapterPosition());
                                        Intent intent = new Intent(activity, ProductActivity.class);
                                        intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                        intent.putExtra(getString(R.string.title), layoutModel.getName());
                                        intent.putExtra("ID", layoutModel.getId());
                                        if (holder.getItemViewType() == 8) {
                                            intent.putExtra("TAG", "LIMESPOT");
                                            LayoutModel model = new LayoutModel();
                                            model.setLimit(layoutModel.getLimit());
                                            model.setType(layoutModel.getType());
                                            model.setOriginalLimit(layoutModel.getOriginalLimit());
                                            model.setId(layoutModel.getId());
                                            model.setLayout_id(layoutModel.getLayout_id());
                                            model.setName(layoutModel.getName());
                                            model.setExtra_details(layoutModel.getExtra_details());
                                            model.setCategoryModel(layoutModel.getCategoryModel());
                                            model.setPosition(layoutModel.getPosition());
                                            model.setTimer(layoutModel.getTimer());
                                            intent.putExtra("LIMESPOT", model);
                                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));


                                        }
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                });
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                            }
                            break;

                        }

                        // An empty product list shows the progress bar while items load. A
                        // non-empty list hides it and shows the content.
                        if (layoutModel.getProductModel() != null) {

                            if (layoutModel.getProductModel().size() == 0) {
                                collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);

                            } else {
                                collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                                collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);

                            }
                        } else {

                            // With no list and caching disabled, the bar and the content are shown
                            // while the request runs.
                            if (layoutModel.isCache_disabled()) {
                                collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // The data source depends on the view type. Type 8 and type 19 have their
                        // own requests, and every other type here asks for collection products.
                        // Type 19 also hides its "more" row.
                        if (holder.getItemViewType() == 8) {
                            requestLimespotLayout(layoutModel);

                        } else if (holder.getItemViewType() == 19) {
                            loadSectionProducts(layoutModel, collectionProductViewHolder);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                        } else {
                            // This request runs on every bind.
                            requestCollectionProducts(layoutModel);
                        }

                    }

                }
                break;

                // Shares the layouts above, but marks the items as decorated and loads products by
                // their IDs.
                case 4: {
                    final CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;

                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }


                    } else {
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                            int dimenValue = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            layoutParams.setMargins(dimenValue, dimenValue, dimenValue, pageIndex);
                            collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);

                        }
                        collectionProductViewHolder.titleText.setText(layoutModel.getName());
                        if (!TextUtils.isEmpty(sessionManager.getTextCase()) && sessionManager.getTextCase().equalsIgnoreCase("capitalize")) {
                            collectionProductViewHolder.titleText.setAllCaps(true);
                        }

                        collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                        final ProductAdapter gridAdapter = new ProductAdapter(layoutModel);
                        switch (layoutModel.getLayout_id()) {
                            case "1":
                                GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout);

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams);
                                // Marks the model so that its items are drawn with decoration.
                                layoutModel.setIs_item_decorated(true);
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);

                                collectionProductViewHolder.adapter = gridAdapter;

                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                                break;

                            case "2":
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                GridLayoutManager listLayoutManager = new GridLayoutManager(getActivity(), 1);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(listLayoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                layoutModel.setIs_item_decorated(true);
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);
                                collectionProductViewHolder.adapter = gridAdapter;
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                                break;

                            case "horizontal_scroll":
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(layoutManager);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                layoutModel.setIs_item_decorated(true);
                                RelativeLayout.LayoutParams relativeLayout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout2.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout2);
                                collectionProductViewHolder.productRecyclerView.setAdapter(gridAdapter);
                                collectionProductViewHolder.adapter = gridAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams3.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams3);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }
                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);
                                break;


                            case "horizontal_grid":
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                                ProductAdapter productAdapter = new ProductAdapter(layoutModel);

                                int spanCount = 1;
                                if (layoutModel.getRowCount() > 1) {
                                    spanCount = layoutModel.getRowCount();
                                }

                                GridLayoutManager linearLayoutManager1 = new GridLayoutManager(activity, spanCount, LinearLayoutManager.HORIZONTAL, false);
                                collectionProductViewHolder.productRecyclerView.setLayoutManager(linearLayoutManager1);
                                collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);

                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams relativeLayout3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout3.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout3);

                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);


                                collectionProductViewHolder.adapter = productAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams5.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams5);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }


                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                                break;

                            case "horizontal_carousel":

                                final ProductAdapter carouselAdapter = new ProductAdapter(layoutModel);

                                collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                                collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                                collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                                collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                                collectionProductViewHolder.centerZoomRecyclerView.setOrientation(com.yarolegovich.discretescrollview.DSVOrientation.HORIZONTAL);
                                collectionProductViewHolder.centerZoomRecyclerView.setAdapter(carouselAdapter);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                                collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new
                                        com.yarolegovich.discretescrollview.a.c_2.a_2()
                                        .a(0.8F)
                                        .a());

                                RelativeLayout.LayoutParams relativeLayout5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                relativeLayout5.setMargins((int) activity.getResources().getDimension(R.dimen.top_margin_10), 0, (int) activity.getResources().getDimension(R.dimen.top_margin_5), (int) activity.getResources().getDimension(R.dimen.top_margin_10));
                                collectionProductViewHolder.productRecyclerView.setLayoutParams(relativeLayout5);

                                collectionProductViewHolder.adapter = carouselAdapter;
                                collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                layoutParams6.setMargins(0, 0, 0, pageIndex);
                                collectionProductViewHolder.contentLayout.setLayoutParams(layoutParams6);

                                if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                                } else {
                                    collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                                }

                                cachedViews.put(String.valueOf(position), collectionProductViewHolder);

                                break;


                        }

                        if (layoutModel.getProductModel() != null) {

                            if (layoutModel.getProductModel().size() == 0) {
                                collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);

                            } else {
                                collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                                collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);

                            }
                        }
                        // The product ID request runs on every bind whose limit is not zero.
                        requestProductIds(layoutModel);
                    }

                }
                break;
                case 5: {
                    StaggeredViewHolder staggeredViewHolder = (StaggeredViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        staggeredViewHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    // A staggered section still builds its layout when its limit is 0. Only the
                    // first-position counter changes.
                    if (layoutModel.getLimit() == 0 && layoutModel.getPosition() == currentPosition) {
                        currentPosition = currentPosition + 1;
                    }
                    // Only the exact id "horizantal_large" picks the grid layout. Every other id
                    // gets the staggered one.
                    if (layoutModel.getLayout_id().equals("horizantal_large")) {
                        buildGridLayout(staggeredViewHolder, layoutModel);

                    } else {
                        buildStaggeredLayout(staggeredViewHolder, layoutModel);

                    }
                }

                break;
                case 6: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        // The first-shown announcement row has no bottom margin for layout "2",
                        // and pageIndex as its bottom margin otherwise.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();

                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            } else {

                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, pageIndex);

                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        }
                        renderAnnouncements(collectionViewHolder.collectionsLayout, layoutModel);
                    }
                }
                break;
                case 13: {

                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // Unlike the other types, this one does not hide its layout when the limit is
                    // 0. The tab banner is bound either way.
                    if (layoutModel.getLimit() == 0) {

                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {

                        // Changes the existing params object in place.
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, pageIndex);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, pageIndex);

                        }
                    }
                    bindTabBanner(collectionViewHolder, layoutModel);
                }

                break;
                case 14: {

                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }

                    } else {
                        if (position == currentPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();

                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0,
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        }

                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        }


                        if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                            collectionViewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                        } else {
                            collectionViewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_color));
                        }
                        // The carousel background falls back to white when no colour is given.
                        bindCarousel(collectionViewHolder, layoutModel);
                    }

                }
                break;
                case 10: {
                    final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionViewHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }
                    } else {
                        // The params are always reapplied. The first shown section gets the
                        // dimension margin at the top and bottom, and the others get pageIndex as
                        // their bottom margin only.
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                        if (position == currentPosition) {
                            layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            layoutParams.setMargins(0, 0, 0, pageIndex);
                        }
                        collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                        collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Old children are removed first so that rebinding does not add the shelf
                        // images a second time.
                        collectionViewHolder.collectionsLayout.removeAllViews();
                        addShelfImages(collectionViewHolder.collectionsLayout, layoutModel, true);
                    }
                }
                break;

                case 11: {
                    // Any exception while binding this type is dropped, which can leave the row as
                    // it was before.
                    try {
                        final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        if (layoutModel.getLimit() == 0) {
                            collectionViewHolder.collectionsLayout.setVisibility(View.GONE);
                            if (layoutModel.getPosition() == currentPosition) {
                                currentPosition = currentPosition + 1;
                            }
                        } else {
                            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectionViewHolder.collectionsLayout.getLayoutParams();
                            if (position == currentPosition) {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        0, pageIndex);
                            } else {
                                layoutParams.setMargins(0, 0, 0, pageIndex);
                            }
                            collectionViewHolder.collectionsLayout.setLayoutParams(layoutParams);
                            collectionViewHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                            // The container is cleared before the web view layout is added, so
                            // rebinding does not stack a second one.
                            collectionViewHolder.collectionsLayout.removeAllViews();
                            addWebViewLayout(collectionViewHolder.collectionsLayout, layoutModel, false);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                break;
                case 18: {
                    try {
                        final CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        // when the check passes the section is loaded from its URL, otherwise no items are passed on
                        if (dataManager.isOnline()) {
                            loadRemoteLayout(layoutModel.getUrl(), position, collectionViewHolder);
                        } else {
                            // Offline, the section gets a null list rather than an empty one.
                            loadRemoteLayout(layoutModel.getUrl(), position, collectionViewHolder);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }

        }

        @Override
        public int getItemCount() {
            // A null or empty model list counts as no rows, so the count falls back to extraCount
            // alone; with 5 models and extraCount 2 it returns 7.
            if (layoutModels != null && layoutModels.size() > 0) {
                return layoutModels.size() + extraCount;
            }
            return extraCount;
        }

        //code for product Recylcer view
        public class CollectionProductViewHolder extends RecyclerView.ViewHolder {


            RecyclerView productRecyclerView;

            DiscreteScrollView centerZoomRecyclerView;

            ProductAdapter adapter;

            TextView titleText, viewAllText;

            RelativeLayout viewMoreLayout, titleLayout, contentLayout;

            DotProgressBar progressBar;

            ImageView arrowImage;

            TextView topSeparator;

            public CollectionProductViewHolder(View itemView) {
                super(itemView);

                productRecyclerView = (RecyclerView) itemView.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecyclerView = (DiscreteScrollView) itemView.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = (RelativeLayout) itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Tints the arrow with the register button colour; uses the application context
                // from activity, so activity must be set before any holder of this type is
                // created.
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                topSeparator = (TextView) itemView.findViewById(R.id.view_top_seperator);

                // Not every layout bound to this holder has a home_content_view; when it is
                // missing the cast result is null and setting params throws, which this block
                // swallows so the holder still builds.
                try {

                    RelativeLayout homeOuterRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.home_content_view);
                    // Full width, wrapped height, so the section sizes to its product row instead
                    // of its declared layout size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    homeOuterRelativeLayout.setLayoutParams(params);

                } catch (Exception e) {

                }
            }

        }

    }

    private ProgressDialog progressdialog = null;

    /**
     * Takes in a bundle the host forwards to the current feature.
     */
    public void updateArguments(Bundle bundle) {
        if (getArguments() != null) {
            getArguments().putAll(bundle);
        }
    }
}
