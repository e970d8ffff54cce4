/*
 * Holds app-wide helpers for a storefront app: it maps feature ids to fragments, and it turns
 * categories, banners, promo tags and deep links into the matching screens. It also builds the
 * JSON bodies for the cart, backend request context, currency and language. One lazily created
 * instance is shared, and most methods read global state from AppConfig, ClientCredentials and the
 * private preferences file named after the package. matchesConditions drives the price colour and
 * discount label. parsePromoConfig and parseShopTheLook fill ConfigModel slots that
 * bindProductImage reads later. Nearly every method catches its own exceptions, so callers get
 * partial or default results instead of errors.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment3;
import co.belvirex.app.id_voggBfQKf3.cart.CategoriesFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.CustomerImageGalleryFragment;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.HomeTabsFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment3;
import co.belvirex.app.id_voggBfQKf3.cart.PullNotificationsFragment;
import co.belvirex.app.id_voggBfQKf3.cart.SearchProductFragment;
import co.belvirex.app.id_voggBfQKf3.cart.WishlistFragment;
import co.belvirex.app.id_voggBfQKf3.webview.WebViewFragmentFactory;
import co.belvirex.app.id_voggBfQKf3.services.FreeTrialRequest;
import co.belvirex.app.id_voggBfQKf3.services.InitDeviceRequest;

import com.squareup.picasso.Picasso;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.cart3.JsonObjectPostRequestV3;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.RequestHandler;
import ecommerce.privaza.shopify.common.RequestHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.ProductByHandleQuery;
import ecommerce.privaza.shopify.account.ProductByIdQuery;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.model.Variant;

/**
 * Keeps no per-call state apart from the singleton reference; every method works on its arguments
 * plus global configuration, so one instance serves all screens.
 */
public class AppHelper {

    /**
     * Set by getInstance. openCategory, openBanner, createShelfImage and routeLink call helpers
     * through this field rather than through this, so they expect getInstance to have run first.
     */
    private static AppHelper instance;

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * Returns true only when client info has a non-empty platform name and the Utility store
     * reports e-commerce data. An empty platform, or any exception (sent as a crash report), gives
     * false.
     */
    public boolean hasEcomData(Context context) {
        try {
            if (!TextUtils.isEmpty(AppConfig.clientInfo.getPlatform())) {
                return Utility.getInstance(context).isEcomDataAvial();
            }
        } catch (Exception ex) {
            new CrashReportTask(context, ex, getAppId(), getApiKey(), "")
                    .execute();
        }
        return false;
    }

    /**
     * Rebuilds e-commerce settings from the client-details JSON saved in preferences under the
     * review_client_details string key, following the path app, dependency_json, ecomm, platform.
     */
    public void restoreEcomm(Context context) {

        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String saved = pref.getString(context.getResources().getString(R.string.review_client_details), "");
        try {
            // When nothing was saved, nothing is restored and the platform in client info stays as
            // it was.
            if (!TextUtils.isEmpty(saved)) {
                JSONObject response = new JSONObject(saved);
                JSONObject app = response.getJSONObject("app");
                // Without dependency_json the method returns quietly, but a missing app object, or
                // a missing ecomm or platform inside dependency_json, throws and is reported.
                if (app.has("dependency_json")) {
                    JSONObject ecomm = app.getJSONObject("dependency_json").getJSONObject("ecomm");
                    String platform = ecomm.getString("platform");
                    // The platform is set before the data is stored, so hasEcomData and
                    // handleMessage, which both require a non-empty platform, see it once the
                    // store holds the data.
                    AppConfig.clientInfo.setPlatform(platform);
                    // The restore path always stores with the availability-check flag off.
                    saveEcomm(context, ecomm, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new CrashReportTask(context, ex, getAppId(), getApiKey(), "")
                    .execute();
        }
    }

    /**
     * Thin wrapper over Utility.storeEcomm that turns any failure into a crash report instead of
     * an exception.
     */
    public void saveEcomm(Context context, JSONObject ecommDetails, boolean isCheckAvail) {
        try {
            Utility.getInstance(context).storeEcomm(ecommDetails, isCheckAvail);
        } catch (Exception ex) {
            new CrashReportTask(context, ex, getAppId(), getApiKey(), "")
                    .execute();
        }
    }

    /**
     * Routes a service message by its what code. Code 54 starts a free-trial request and still
     * returns false. Code 1 starts device initialisation and returns true. Any other code goes to
     * RequestHandler, but only once a platform is set, and its result is returned. Without a
     * platform, or on an exception, the result is false.
     */
    public boolean handleMessage(Context context, Message msg) {
        try {
            if (msg.what == 54) {
                dispatchServiceMessage(context, msg);
            } else {
                if (msg.what == 1) {
                    handleAppDetailsMessage(context, msg);
                    return true;
                } else if (!TextUtils.isEmpty(AppConfig.clientInfo.getPlatform())) {
                    // Messages other than 1 and 54 are dropped with false until restoreEcomm or
                    // another caller has set the platform.
                    return RequestHandler.getInstance(context).sendRequest(msg);
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(context, ex, getAppId(), getApiKey(), "")
                    .execute();
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a container description holding feature_id and layout_id to a new fragment. Feature ids
     * are compared with resource strings, plus the literals 32 and 31. Layout ids choose among
     * variants of the same feature and are compared ignoring case. Unknown feature ids, missing
     * keys and exceptions all end in null, so callers must handle a null fragment.
     */
    public androidx.fragment.app.Fragment createFeatureFragment(Context context, JSONObject containerDetails) {
        try {
            // getString throws when either key is absent, which jumps to the catch and the null
            // return.
            String uniqueFeatureId = containerDetails.getString("feature_id");
            String layoutId = containerDetails.getString("layout_id");
            if (uniqueFeatureId.equals(context.getString(R.string.config_shop_fav))) {
                return new WishlistFragment();
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_shop_image_gallery))) {
                return new CustomerImageGalleryFragment();
            }
            else if (uniqueFeatureId.equals("32")) {
                return new SearchProductFragment();
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_webview))) {
                // Webview features defer to the factory, which chooses the fragment from the
                // layout id alone.
                return new WebViewFragmentFactory().createFragment(layoutId);
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_shop_home))) {
                // Home layout home_3 gives the tabbed fragment and home_2 the second variant. Any
                // other layout id, including an unknown one, falls back to HomeFragment.
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_3))) {
                    return new HomeTabsFragment();
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2))) {
                    return new HomeFragment2();
                } else {
                    return new HomeFragment();
                }
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_shop_cart))) {
                // Cart layout ids map crosswise: cart_2 gives CartFragment, cart_3 gives
                // CartFragment2, and everything else gives CartFragment3.
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_cart_2))) {
                    return new CartFragment();
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_cart_3))) {
                    return new CartFragment2();
                } else {
                    return new CartFragment3();
                }
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_shop_categories))) {
                // Category layouts 2, 3 and 5 share CategoryFragment2 and layout 4 uses
                // CategoryFragment; any other layout falls back to CategoriesFragment.
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                    return new CategoryFragment();
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_2)) ||
                        layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_3)) ||
                        layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_5))) {
                    return new CategoryFragment2();
                } else {
                    return new CategoriesFragment();
                }
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_shop_profile)) ||
                    uniqueFeatureId.equals(context.getResources().getString(R.string.layout_id_profile_2))) {
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                boolean isNativeProfileEnabled = pref.getBoolean(context.getString(R.string.tag_isNativeMyProfile), false);
                // Layout profile_3 is handled before any preference is read, so it yields
                // ProfileFragment3 even when the native profile flag is off.
                if (layoutId.equals(context.getString(R.string.layout_id_profile_3))) {
                    return new ProfileFragment3();
                } else if (isNativeProfileEnabled) {
                    String status = Utility.getInstance(context).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equalsIgnoreCase(context.getString(R.string.disabled))) {
                            return new WishlistFragment();
                        } else {
                            boolean isMyProfileShow = context
                                    .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                                    .getBoolean(context.getString(R.string.tag_my_account_show), true);
                            if (isMyProfileShow) {
                                // For example, with native profile on, a status other than
                                // disabled and no stored my-account flag, layout profile_2 gives
                                // ProfileFragment and an unlisted layout gives ProfileFragment2.
                                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_profile_2))) {
                                    return new ProfileFragment();
                                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_profile_3))) {
                                    return new ProfileFragment3();
                                } else {
                                    return new ProfileFragment2();
                                }
                            } else {
                                return new WishlistFragment();
                            }
                        }
                    } else {
                        return new WishlistFragment();
                    }
                } else {
                    return new WishlistFragment();
                }
            }
            else if (uniqueFeatureId.equals(context.getResources().getString(R.string.config_shop_more))) {
                // The more feature reuses ProfileFragment3 whatever the layout id is.
                return new ProfileFragment3();
            }
            else if (uniqueFeatureId.equals("31")) {
                return new PullNotificationsFragment();
            }
        } catch (Exception ex) {
            new CrashReportTask(context, ex, getAppId(), getApiKey(), "")
                    .execute();
        }
        return null;
    }

    /**
     * Builds a FreeTrialRequest from the message code, reply messenger and data bundle, then
     * submits it. A message without a data bundle is ignored.
     */
    private void dispatchServiceMessage(Context context, Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            FreeTrialRequest req = new FreeTrialRequest(msg.what, msg.replyTo, context, requestBundle);
            req.submitFreeTrial();
        }
    }

    /**
     * Parses the app_details JSON string from the message bundle and starts device initialisation,
     * passing the bundle's ID when that key exists. A missing or malformed app_details string
     * throws and is reported, so no request is sent.
     */
    private void handleAppDetailsMessage(Context context, Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String app_details_texts = requestBundle.getString("app_details");
            try {
                JSONObject app_details = new JSONObject(app_details_texts);
                if (requestBundle.containsKey("ID")) {
                    new InitDeviceRequest(msg.replyTo, context, app_details, requestBundle.getString("ID")).sendInitRequest();
                } else {
                    new InitDeviceRequest(msg.replyTo, context, app_details).sendInitRequest();
                }
            } catch (Exception e) {
                new CrashReportTask(context, e, getAppId(), getApiKey(), "")
                        .execute();
            }
        }
    }

    /**
     * Builds a minimal product holding only the banner id as product id and the banner name as
     * title. openBanner passes this product to ProductDetailsActivity.
     */
    public ProductModel bannerToProduct(BannerModel banner_model) {
        ProductModel product_model = new ProductModel();
        product_model.setProduct_id(banner_model.getBanner_id());
        product_model.setTitle(banner_model.getBanner_name());
        return product_model;
    }

    /**
     * Same as bannerToProduct but for a category, and it also marks the product as lacking full
     * details. openCategory uses it for categories whose type is product.
     */
    public ProductModel categoryToProduct(CategoryModel cat_model) {
        ProductModel product_model = new ProductModel();
        product_model.setProduct_id(cat_model.getCategory_id());
        product_model.setIsAllDetailsAvailable(false);
        product_model.setTitle(cat_model.getCategory_name());
        return product_model;
    }

    /**
     * Returns app_id, api_key and the app name in a new JSON object; openBanner and routeLink
     * embed it as app_details in webview container details. If a put fails it is reported and the
     * partly filled object is returned.
     */
    public JSONObject buildAppDetails(Context context) {
        JSONObject app_details = new JSONObject();
        try {
            app_details.put("app_id", getAppId());
            app_details.put("api_key", getApiKey());
            app_details.put("app_name", context.getResources().getString(R.string.app_name));
        } catch (Exception e) {
            new CrashReportTask(context, e, getAppId(), getApiKey(), "")
                    .execute();
        }
        return app_details;
    }

    /**
     * Alias for buildAppDetails; each call builds a new object.
     */
    public JSONObject getAppDetails(Context context) {
        return buildAppDetails(context);
    }

    /**
     * Reads the current static credential on every call rather than caching it.
     */
    public String getApiKey() {
        return ClientCredentials.apiKey;
    }

    public String getAppId() {
        return ClientCredentials.appId;
    }

    /**
     * Opens a category by the first rule that applies. A non-empty sub-category layout list opens
     * the category container. Otherwise the category type (category, product, webview or
     * sub_category, ignoring case) picks the screen. Each branch logs category analytics after
     * starting navigation. A slide transition runs at the end even after a caught exception, so
     * the context must be an Activity.
     */
    public void openCategory(Context context, CategoryModel category_model, CategoryConfigModel categoryConfigModel,
                             String containerId, String path, String appFeatureId, ArrayList<CategoryModel> categoriesModelArrayList) {
        PAEventLogger paEventLogger = PAEventLogger.getInstance(context);
        // The type is only consulted when there are no sub-category layouts; a null type then
        // throws, is reported, and the transition still runs.
        String cat_type = category_model.getCategoryType();
        try {
            // Checked before the category type, so a category with sub-category layouts always
            // opens the container, even if its type is product or webview.
            if (category_model.getSubCategorieLayoutModels() != null && category_model.getSubCategorieLayoutModels().size() > 0) {
                JSONObject categoryDetails = new JSONObject();
                categoryDetails.put("feature_name", category_model.getCategory_name());
                // container_id is a fixed marker for the category container; layout_id is only
                // added when the caller passes one.
                categoryDetails.put("container_id", "CONTAINER_CATEGORY");
                if (!TextUtils.isEmpty(containerId)) {
                    categoryDetails.put("layout_id", containerId);
                }
                // isSubcategory is true in this branch with or without a path. Only the
                // sub_category branch below sets it false, and only when a path is given.
                if (!TextUtils.isEmpty(path)) {
                    categoryDetails.put("isSubcategory", true);
                    categoryDetails.put("path", path);
                }
                else {
                    categoryDetails.put("isSubcategory", true);
                }
                if (!TextUtils.isEmpty(appFeatureId)) {
                    categoryDetails.put("app_feature_id", appFeatureId);
                }
                Intent intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", categoryDetails.toString());
                Bundle mBundle = new Bundle();

                // The sub-category models travel in a bundle under the list resource key, and that
                // whole bundle goes into the intent as the TAG extra.
                mBundle.putParcelableArrayList(context.getString(R.string.list), category_model.getSubCategorieLayoutModels());
                // A category with its own configuration JSON gets a theme config derived from that
                // JSON and the caller's config. Otherwise the caller's config is passed unchanged,
                // even if it is null.
                if(!TextUtils.isEmpty(category_model.getConfigurationJsonObject())){

                    JSONObject configJson = new JSONObject(category_model.getConfigurationJsonObject());
                    categoryConfigModel = DynamicLayoutUtility.getInstance().getCategoryThemeConfig(configJson, categoryConfigModel);
                    mBundle.putParcelable(context.getString(R.string.config), categoryConfigModel);
                }else {
                    mBundle.putParcelable(context.getString(R.string.config), categoryConfigModel);
                }

                intent.putExtra("TAG", mBundle);
                context.startActivity(intent);
                paEventLogger.sendCategoryAnalytics(context, category_model, null);
            }

            else if (cat_type.equalsIgnoreCase(context.getString(R.string.category))) {
                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", category_model.getCategory_id());
                intent.putExtra(context.getString(R.string.title), category_model.getCategory_name());
                intent.putExtra(context.getString(R.string.categorymodel), category_model);
                // The sibling category list is attached only when it is non-empty, so the
                // receiving screen gets no such extra for a null or empty list.
                if(categoriesModelArrayList!=null && categoriesModelArrayList.size()>0){
                    intent.putExtra(context.getString(R.string.horizontal_category_list),categoriesModelArrayList);
                }
                context.startActivity(intent);
                paEventLogger.sendCategoryAnalytics(context, category_model, null);
            } else if (cat_type.equalsIgnoreCase(context.getString(R.string.product))) {
                try {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    // The category id becomes the product id of the model handed to the details
                    // screen.
                    ProductModel pmodel = instance.categoryToProduct(category_model);

                    intent.putExtra("TAG", pmodel);
                    intent.putExtra("ID", 0);
                    context.startActivity(intent);
                    paEventLogger.sendCategoryAnalytics(context, category_model, null);
                } catch (Exception ex) {
                    new CrashReportTask(context, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName())
                            .execute();
                }
            } else if (cat_type.equalsIgnoreCase(context.getString(R.string.webview))) {
                try {
                    // For webview categories the URL is kept in the tags field. Analytics are sent
                    // even when it is empty, but a tab only opens for a non-empty URL after
                    // formatUrl.
                    String url = category_model.getTags();
                    paEventLogger.trackScreen(context, context.getString(R.string.tag_analytics_webview));
                    paEventLogger.sendCategoryAnalytics(context, category_model, null);
                    if (!TextUtils.isEmpty(url)) {
                        PlobalFunctions commonFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
                        Uri uri = Uri.parse(commonFunctions.formatUrl(url));

                        androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                        intentBuilder.setToolbarColor(commonFunctions.getPrimaryColor());
                        intentBuilder.setShowTitle(true);
                        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), 2131230825));

                        intentBuilder.enableUrlBarHiding();
                        // launchUrl gets the context cast to Activity, so a non-Activity context
                        // throws here and is reported.
                        intentBuilder.build().launchUrl((Activity) context, uri);
                    }
                } catch (Exception ex) {
                    new CrashReportTask(context, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName())
                            .execute();
                }
            } else if (cat_type.equalsIgnoreCase("sub_category")) {
                // Mirrors the sub-category container branch, except that isSubcategory becomes
                // false when a path is given.
                JSONObject categoryDetails = new JSONObject();
                categoryDetails.put("feature_name", category_model.getCategory_name());
                categoryDetails.put("container_id", "CONTAINER_CATEGORY");
                if (!TextUtils.isEmpty(containerId)) {
                    categoryDetails.put("layout_id", containerId);
                }
                if (!TextUtils.isEmpty(path)) {
                    categoryDetails.put("isSubcategory", false);
                    categoryDetails.put("path", path);
                }
                else {
                    categoryDetails.put("isSubcategory", true);
                }
                if (!TextUtils.isEmpty(appFeatureId)) {
                    categoryDetails.put("app_feature_id", appFeatureId);
                }
                Intent intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", categoryDetails.toString());
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList(context.getString(R.string.list), category_model.getSubCategorieLayoutModels());
                if(!TextUtils.isEmpty(category_model.getConfigurationJsonObject())){
                    JSONObject configJson = new JSONObject(category_model.getConfigurationJsonObject());
                    categoryConfigModel = DynamicLayoutUtility.getInstance().getCategoryThemeConfig(configJson, categoryConfigModel);
                    mBundle.putParcelable(context.getString(R.string.config), categoryConfigModel);
                }else {
                    mBundle.putParcelable(context.getString(R.string.config), categoryConfigModel);
                }
                intent.putExtra("TAG", mBundle);
                context.startActivity(intent);
                paEventLogger.sendCategoryAnalytics(context, category_model, null);
            }

        } catch (Exception ex) {
            new CrashReportTask(context, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName())
                    .execute();
        }
        ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Convenience overload without a sibling category list.
     */
    public void openCategory(Context context, CategoryModel category_model, CategoryConfigModel categoryConfigModel,
                             String containerId, String path, String appFeatureId) {
        openCategory(context, category_model, categoryConfigModel, containerId, path, appFeatureId, null);
    }

    /**
     * With a selected currency, returns its code, format, rate and decimal. Without one, returns
     * only the store currency code and its original format, with no rate or decimal keys. Put
     * failures are ignored and the object built so far is returned.
     */
    public JSONObject buildCurrencyJson(){
        JSONObject currencyJson = new JSONObject();
        try {
            if(AppConfig.clientInfo.getSelectedCurrency() != null){
                currencyJson.put("code", AppConfig.clientInfo.getSelectedCurrency().getCurrency_code());
                currencyJson.put("format", AppConfig.clientInfo.getSelectedCurrency().getCurrency_format());
                currencyJson.put("rate", AppConfig.clientInfo.getSelectedCurrency().getRate());
                currencyJson.put("decimal", AppConfig.clientInfo.getSelectedCurrency().getDecimal());
            }
            else {
                currencyJson.put("code", AppConfig.clientInfo.getCurrency());
                currencyJson.put("format", AppConfig.clientInfo.getStore_currency_original_format());
            }
        } catch (Exception ignored) {
        }
        return currencyJson;
    }

    /**
     * Returns the selected language's country code and name. Returns null when no language is
     * selected or a put fails, so callers must check for null before adding the result.
     */
    public JSONObject buildLanguageJson(){
        try {
            if(AppConfig.clientInfo.getSelectedLanguage() != null){
                JSONObject languageJson = new JSONObject();
                languageJson.put("code", AppConfig.clientInfo.getSelectedLanguage().getCountry_code());
                languageJson.put("name", AppConfig.clientInfo.getSelectedLanguage().getName());
                return languageJson;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
    /**
     * Overload with no fallback email.
     */
    public JSONObject buildRequestParams(Context context, AddressModel baseAddress) {
        return buildRequestParams(context, baseAddress, null);
    }
    /**
     * Builds the request context sent to backend scripts. It holds the shop domain, fixed platform
     * and version fields, customer details, an optional shipping address, currency, cached shop
     * details and language. Any exception is swallowed and the object filled so far is returned.
     */
    public JSONObject buildRequestParams(Context context, AddressModel baseAddress, String email) {
        JSONObject data = new JSONObject();
        try {
            data.put("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain());
            data.put("Code-Version","121");
            data.put("Platform","ANDROID");
            data.put("Version-No", String.valueOf(67L));

            Utility utilityContext = Utility.getInstance(context);
            JSONObject customer = new JSONObject();
            // A logged-in user with a loaded customer sends id, names, email and tags. Otherwise
            // only the fallback email is sent, if one was given. With neither, customer_details is
            // an empty object.
            if (utilityContext.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                customer.put("id", SDKUtility.getCustomer().id);
                customer.put("first_name", SDKUtility.getCustomer().firstName);
                customer.put("last_name", SDKUtility.getCustomer().lastName);
                customer.put("email", SDKUtility.getCustomer().email);
                List<String> customerTags = SDKUtility.getCustomer().tags;
                JSONArray tagList = new JSONArray();
                // Tags are copied one by one into a JSON array. A null tag list throws here, which
                // leaves currency, shop details and language out of the returned object.
                for (int i = 0; i < customerTags.size(); i ++){
                    tagList.put(customerTags.get(i));
                }
                customer.put("tags",tagList);
            } else if (!TextUtils.isEmpty(email)) {
                customer.put("email", email);
            }

            // The shipping address nests inside customer_details and renames fields: state becomes
            // province, mobile becomes phone and pincode becomes zip.
            if (baseAddress != null) {
                JSONObject address = new JSONObject();
                address.put("first_name", baseAddress.getFirst_name());
                address.put("last_name", baseAddress.getLast_name());
                address.put("email", baseAddress.getEmail());
                address.put("company", baseAddress.getCompany());
                address.put("phone", baseAddress.getMobile());
                address.put("address1", baseAddress.getAddress1());
                address.put("address2", baseAddress.getAddress2());
                address.put("province", baseAddress.getState());
                address.put("city", baseAddress.getCity());
                address.put("zip", baseAddress.getPincode());
                address.put("country", baseAddress.getCountry());

                customer.put("shipping_address", address);
            }

            data.put("customer_details", customer);
            data.put("currency", buildCurrencyJson());

            // SHOP_RESPONSE holds a cached shop JSON whose shop object is copied as
            // additional_details. A parse failure here is reported on its own, so the language
            // step still runs.
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String shopResponse = pref.getString("SHOP_RESPONSE", "");
            if(!TextUtils.isEmpty(shopResponse)){
                try {
                    JSONObject shopObject = new JSONObject(shopResponse);
                    data.put("additional_details", shopObject.getJSONObject("shop"));
                }
                catch (Exception ex){
                    new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                            .execute();
                }
            }

            // The languages key is left out entirely when no language is selected.
            JSONObject languageJson = buildLanguageJson();
            if(languageJson != null)
                data.put("languages", languageJson);

        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * Overload without extra cart attributes.
     */
    public JSONObject buildCartJson(Context context, ArrayList<ShoppingCartItem> cartItems, ArrayList<IntegrationsModel> integrations) {
        return buildCartJson(context, cartItems, integrations, null);
    }
    /**
     * Serialises cart lines for the backend. Each line is the product's MetafieldMapper JSON plus
     * line-level fields. The cart-wide discount code, item count, note and attributes are added
     * after the lines. Any exception stops the build and the partial object is returned.
     */
    public JSONObject buildCartJson(Context context, ArrayList<ShoppingCartItem> cartItems, ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributesHashMap) {
        JSONObject data = new JSONObject();
        JSONArray arrayItems = new JSONArray();
        try {
            MetafieldMapper metafieldMapper = MetafieldMapper.getInstance(context.getApplicationContext());
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem cartItem = cartItems.get(i);

                // The product JSON from MetafieldMapper is the base that each line's own fields
                // extend.
                JSONObject productObject = metafieldMapper.toJson(cartItem.getProduct());

                productObject.put("selected_variant_id", cartItem.getVariant_id());
                productObject.put("line_item_id", cartItem.getLine_item_unique_id());
                productObject.put("cart_line_item_id", cartItem.getCartLineItemId());
                productObject.put("quantity", cartItem.getQuantity());
                productObject.put("has_discount_allocation", cartItem.getHas_discount_allocation());

                // The line detail model is stored as its toString text rather than as nested JSON,
                // and only when it is non-empty.
                if(cartItem.getCartLineDetailsModel()!=null&&cartItem.getCartLineDetailsModel().size()>0) {
                    productObject.put("cart_line_detail_model", cartItem.getCartLineDetailsModel().toString());
                }

                String tags = cartItem.getProduct().getTags();
                if(!TextUtils.isEmpty(tags)){
                    // Tags are normalised by dropping the space after each comma and removing
                    // brackets and braces; for example [sale, new] becomes sale,new.
                    productObject.put("tags", tags.replaceAll(", ",",").replaceAll("[\\[\\](){}]", ""));
                }
                productObject.put("available_quantity", cartItem.getAvailQuantity());

                productObject.put("selling_plan_id",cartItem.getSelling_plan_id());
                productObject.put("selling_plan_name",cartItem.getSelling_plan_name());
                productObject.put("is_available_for_sale",cartItem.isAvailableForSale());
                productObject.put("subscription_string",cartItem.getSubscriptionString());
                productObject.put("subscription_only",cartItem.getSubscriptionOnly());

                // Custom attributes become a properties object keyed by attribute name; with no
                // attributes there is no properties key.
                if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                    JSONObject properties = new JSONObject();
                    for (Map.Entry<String, String> entires : cartItem.getCustomAttributes().entrySet()) {
                        properties.put(entires.getKey(), entires.getValue());
                    }
                    productObject.put("properties", properties);
                }
                arrayItems.put(productObject);
            }
            data.put("items", arrayItems);
            // The discount code comes from global AppConfig, not from the cart items.
            if(!TextUtils.isEmpty(AppConfig.discountCode)) {
                data.put("discount_code", AppConfig.discountCode);
            }
            // item_count counts lines, not units; two lines with quantities 3 and 1 give 2.
            data.put("item_count", cartItems.size());

            JSONArray noteAttributes = new JSONArray();
            if(integrations != null && integrations.size() >0) {
                for (int j = 0; j < integrations.size(); j++) {
                    IntegrationsModel integrationsModel = integrations.get(j);
                    // Only integrations of type note are used; when there are several, the last
                    // note's value wins.
                    switch (integrationsModel.getType()) {
                        case "note":
                            data.put("note", integrationsModel.getValue());
                            break;
                    }
                }
            }
            // All cart attributes go into one object, which becomes the single entry of
            // note_attributes. The key is left out when there are no attributes.
            if(attributesHashMap!=null&&attributesHashMap.size()>0) {
                JSONObject attributesJson = new JSONObject();
                for (Map.Entry<String, String> entires : attributesHashMap.entrySet()) {
                    attributesJson.put(entires.getKey(), entires.getValue());
                }
                noteAttributes.put(attributesJson);
            }

            if(noteAttributes.length()>0) {
                data.put("note_attributes", noteAttributes);
            }

        } catch (Exception e) {
           e.getMessage();
        }
        return data;
    }

    /**
     * Builds a one-line cart body for adding a single product: the mapped product JSON plus the
     * chosen variant id, the quantity and optional properties. item_count is always 1 whatever the
     * quantity. Exceptions are swallowed and the partial object is returned.
     */
    public JSONObject buildAddToCartJson(Context context, ProductModel model, Variant variantObj, int quantity, LinkedHashMap<String, String> customLineItems) {

        JSONObject data = new JSONObject();
        JSONArray arrayItems = new JSONArray();
        try {
            MetafieldMapper metafieldMapper = MetafieldMapper.getInstance(context.getApplicationContext());

            JSONObject productObject = metafieldMapper.toJson(model);
            productObject.put("selected_variant_id", variantObj.getVariants_Id());
            productObject.put("quantity", quantity);

            if (customLineItems != null && customLineItems.size() > 0) {
                JSONObject properties = new JSONObject();

                for (Map.Entry<String, String> entires : customLineItems.entrySet()) {
                    properties.put(entires.getKey(), entires.getValue());
                }
                productObject.put("properties", properties);
            }
            arrayItems.put(productObject);
            data.put("items", arrayItems);
            data.put("item_count", 1);
        } catch (Exception e) {
            e.getMessage();
        }
        return data;
    }

    /**
     * Evaluates rule conditions against ConfigModel slots: object1 must be the Variant, object2
     * the ProductModel, and object3 an order model when order rules appear. Criteria inside one
     * condition are ORed and conditions are ANDed. An empty array gives true. Any exception, such
     * as a missing slot or a non-numeric price string, gives false.
     */
    public boolean matchesConditions(JSONArray conditions, ConfigModel configModel) {
        try {
            // One flag per condition, all false at first; a flag becomes true when any criterion
            // of its condition matches.
            ArrayList<Boolean> conditionResult = new ArrayList<>(Arrays.asList(new Boolean[conditions.length()]));
            Collections.fill(conditionResult, false);
            for (int t = 0; t < conditions.length(); t++) {
                JSONObject condition = conditions.getJSONObject(t);

                boolean isTagMatch = false;
                // Six independent criteria per condition; each stays false unless its rule block
                // is present and matches.
                boolean isPriceMatch = false;
                boolean isProductTypeMatch = false;
                boolean isTagMatchProduct = false;
                boolean isFinancialStatusMatch = false;
                boolean isFulfillmentStausMatch = false;

                // The configured value is split on commas with surrounding spaces trimmed.
                // Customer tags are then matched by exact, case-sensitive list membership. No
                // logged-in customer means no match.
                if (!condition.isNull("customer")) {
                    if (SDKUtility.getCustomer() != null) {
                        JSONObject customer = condition.getJSONObject("customer");
                        if (!customer.isNull("tags")) {
                            String tagStr = customer.getString("tags");
                            List<String> itemList = Arrays.asList(tagStr.split("\\s*,\\s*"));

                            List<String> customerTag = SDKUtility.getCustomer().tags;
                            if (customerTag != null && customerTag.size() > 0) {
                                for (int o = 0; o < itemList.size(); o++) {
                                    if (customerTag.contains(itemList.get(o))) {
                                        isTagMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!condition.isNull("product")) {
                    JSONObject product = condition.getJSONObject("product");

                    if (!product.isNull("price")) {
                        JSONObject price = product.getJSONObject("price");
                        if (!price.isNull("condition") && !price.isNull("value")) {
                            // The value may be a JSON integer or a numeric string. Any other type,
                            // such as a decimal number, leaves it at 0.
                            int value = 0;
                            Object valueObj = price.get("value");
                            if (valueObj instanceof Integer) {
                                value = (Integer) valueObj;
                            } else if (valueObj instanceof String) {
                                value = Integer.parseInt((String) valueObj);
                            }
                            String operator = price.getString("condition");
                            Variant variantObject = (Variant) configModel.object1;
                            // Read as price compared with value: gt matches when the variant price
                            // is above value and lt when below; lte and gte include equality. For
                            // example, gte with value "50" and price 60 tests 50 <= 60, a match.
                            // An unknown operator never matches.
                            switch (operator) {
                                case "eq":
                                    if (value == variantObject.getPrice()) {
                                        isPriceMatch = true;
                                    }
                                    break;
                                case "gt":
                                    if (value < variantObject.getPrice()) {
                                        isPriceMatch = true;
                                    }
                                    break;
                                case "lt":
                                    if (value > variantObject.getPrice()) {
                                        isPriceMatch = true;
                                    }
                                    break;
                                case "lte":
                                    if (value >= variantObject.getPrice()) {
                                        isPriceMatch = true;
                                    }
                                    break;
                                case "gte":
                                    if (value <= variantObject.getPrice()) {
                                        isPriceMatch = true;
                                    }
                                    break;
                            }
                        }
                    }

                    // Product types match ignoring case: it is enough that any configured type
                    // equals any comma-separated entry of the product's type string.
                    if (!product.isNull("product_type")) {
                        JSONObject productType = product.getJSONObject("product_type");
                        if (!productType.isNull("value")) {
                            String productTypeStr = productType.getString("value");
                            if (!TextUtils.isEmpty(productTypeStr)) {
                                List<String> productTypeList = Arrays.asList(productTypeStr.split("\\s*,\\s*"));
                                ArrayList<Boolean> productTypeMatchList = new ArrayList<>(Arrays.asList(new Boolean[productTypeList.size()]));
                                Collections.fill(productTypeMatchList, false);
                                ProductModel productData = (ProductModel) configModel.object2;
                                for (int u = 0; u < productTypeList.size(); u++) {
                                    boolean hasMatch = false;
                                    if (productData.getProduct_type_new() != null) {
                                        String type = productData.getProduct_type_new();
                                        if (!TextUtils.isEmpty(type)) {
                                            List<String> itemList = Arrays.asList(type.split("\\s*,\\s*"));
                                            for (int o = 0; o < itemList.size(); o++) {
                                                if (productTypeList.get(u).equalsIgnoreCase(itemList.get(o))) {
                                                    hasMatch = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (hasMatch) {
                                        productTypeMatchList.set(u, true);
                                    }
                                }
                                // The per-type flags reduce to a single any-match result.
                                for (int l = 0; l < productTypeMatchList.size(); l++) {
                                    if (productTypeMatchList.get(l)) {
                                        isProductTypeMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Tag rules work like product type rules, but square brackets are first
                    // stripped from the product's tag string, so a list-style value such as [a, b]
                    // is compared as a and b.
                    if (!product.isNull("tags")) {
                        JSONObject tags = product.getJSONObject("tags");
                        if (!tags.isNull("value")) {
                            String tagStr = tags.getString("value");
                            if (!TextUtils.isEmpty(tagStr)) {
                                List<String> tagList = Arrays.asList(tagStr.split("\\s*,\\s*"));
                                ArrayList<Boolean> tagMatchList = new ArrayList<>(Arrays.asList(new Boolean[tagList.size()]));
                                Collections.fill(tagMatchList, false);
                                ProductModel productData = (ProductModel) configModel.object2;
                                for (int u = 0; u < tagList.size(); u++) {
                                    boolean hasMatch = false;
                                    if (productData.getTags() != null) {
                                        String tag = productData.getTags();
                                        tag = tag.replaceAll("\\[", "").replaceAll("\\]", "");
                                        if (!TextUtils.isEmpty(tag)) {
                                            List<String> itemList = Arrays.asList(tag.split("\\s*,\\s*"));
                                            for (int o = 0; o < itemList.size(); o++) {
                                                if (tagList.get(u).equalsIgnoreCase(itemList.get(o))) {
                                                    hasMatch = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (hasMatch) {
                                        tagMatchList.set(u, true);
                                    }
                                }
                                for (int l = 0; l < tagMatchList.size(); l++) {
                                    if (tagMatchList.get(l)) {
                                        isTagMatchProduct = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Order rules read financialStatus and fulfillmentStatus from object3. Each
                // configured comma list matches when one entry equals the status, ignoring case.
                if (!condition.isNull("order")) {
                    JSONObject order = condition.getJSONObject("order");
                    if (!order.isNull("financial_status")) {
                        JSONObject financial_status = order.getJSONObject("financial_status");
                        if (!financial_status.isNull("value")) {
                            String financial_status_str = financial_status.getString("value");
                            if (!TextUtils.isEmpty(financial_status_str)) {
                                List<String> itemList = Arrays.asList(financial_status_str.split("\\s*,\\s*"));
                                ArrayList<Boolean> financeMatchList = new ArrayList<>(Arrays.asList(new Boolean[itemList.size()]));
                                Collections.fill(financeMatchList, false);
                                String financeModel = ((CustomerModel.OrderModel)configModel.object3).financialStatus;
                                if(financeModel!=null){
                                    for (int l = 0; l < itemList.size(); l++){
                                        if(!TextUtils.isEmpty(financeModel)){
                                            if(itemList.get(l).equalsIgnoreCase(financeModel)){
                                                financeMatchList.set(l, true);
                                            }
                                        }
                                    }
                                }
                                for (int l = 0; l < financeMatchList.size(); l++) {
                                    if (financeMatchList.get(l)) {
                                        isFinancialStatusMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!order.isNull("fulfillment_status")) {
                        JSONObject fulfillment_status_obj = order.getJSONObject("fulfillment_status");
                        if (!fulfillment_status_obj.isNull("value")) {
                            String fulfillment_status_obj_str = fulfillment_status_obj.getString("value");
                            if (!TextUtils.isEmpty(fulfillment_status_obj_str)) {
                                List<String> itemList = Arrays.asList(fulfillment_status_obj_str.split("\\s*,\\s*"));
                                ArrayList<Boolean> fulfillmentFlag = new ArrayList<>(Arrays.asList(new Boolean[itemList.size()]));
                                Collections.fill(fulfillmentFlag, false);
                                String fulfillment_status = ((CustomerModel.OrderModel)configModel.object3).fulfillmentStatus;
                                if(fulfillment_status!=null){
                                    for (int l = 0; l < itemList.size(); l++){
                                        if(!TextUtils.isEmpty(fulfillment_status)){
                                            if(itemList.get(l).equalsIgnoreCase(fulfillment_status)){
                                                fulfillmentFlag.set(l, true);
                                            }
                                        }
                                    }
                                }
                                for (int l = 0; l < fulfillmentFlag.size(); l++) {
                                    if (fulfillmentFlag.get(l)) {
                                        isFulfillmentStausMatch = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // A condition counts as met when at least one of its six criteria matched.
                if(isTagMatch || isTagMatchProduct || isPriceMatch || isProductTypeMatch || isFinancialStatusMatch || isFulfillmentStausMatch){
                    conditionResult.set(t,true);
                }
            }

            // Every condition must be met; a single false returns false.
            for(int k=0; k< conditionResult.size(); k++){
                if(!conditionResult.get(k)){
                    return false;
                }
            }
            return true;

        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Rebuilds option lists for a product picker. The first option is returned as is. Each later
     * option lists values only from variants whose first option equals the first selection and
     * whose previous option equals the previous selection. Empty later selections are filled in
     * place in selectedOptionNames. With no first selection, or on an exception, the original list
     * is returned; with a selection but no variants, an empty list is returned.
     */
    public ArrayList<ProductOptions> filterOptions(ProductModel productModel, ArrayList<ProductOptions> optionList, String[] selectedOptionNames, boolean isOutOfStockEnabled){
        try {
            ArrayList<ProductOptions> filteredOptions = new ArrayList<>();

            if (selectedOptionNames != null && selectedOptionNames.length > 0 && !TextUtils.isEmpty(selectedOptionNames[0])){

                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0){

                    //we add our first selected value
                    String selectedOption = selectedOptionNames[0];
                    filteredOptions.add(optionList.get(0));

                    //we search for the variant with the name we received
                    ArrayList<Variant> allVariants = productModel.getVariantList();
                    ArrayList<Variant> variantList = new ArrayList<>();
                    for(int i = 0; i < allVariants.size(); i ++){
                        ArrayList<ProductOptions> variantOptions = allVariants.get(i).getOptionList();

                        if (variantOptions.size() > 0){
                            String value = variantOptions.get(0).getName();
                            // Translated names replace raw names only when all four hold: a
                            // restart is pending, a language is selected, that language has a
                            // namespace, and the variant option has a translated name. The same
                            // four-part test recurs below.
                            if ((AppConfig.RestartState.restartPending) && (AppConfig.clientInfo.getSelectedLanguage() != null) && (!TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace())) && (!TextUtils.isEmpty(variantOptions.get(0).getTranslated_name()))){
                                value = variantOptions.get(0).getTranslated_name();
                            }
                            if (selectedOption.equalsIgnoreCase(value)){
                                variantList.add(allVariants.get(i));
                            }
                        }
                    }

                    //and now we proceed to get all other options
                    String previousOptionSelected = "";
                    // Walks the remaining options in order, carrying the previous selection
                    // forward. For example, with variants Red/S, Red/M and Blue/L and selections
                    // [Red, empty], variantList holds Red/S and Red/M. The second option then
                    // lists S and M, and the empty slot becomes S.
                    for(int i = 1; i < selectedOptionNames.length; i ++){
                        ProductOptions option = new ProductOptions();
                        ProductOptions optionFromList = optionList.get(i);
                        ArrayList<String> names = new ArrayList<>();
                        ArrayList<String> translatedNames = new ArrayList<>();
                        option.setName(optionFromList.getName());
                        option.setProduct_id(optionFromList.getProduct_id());
                        option.setPosition(optionFromList.getPosition());
                        option.setOptions_id(optionFromList.getOptions_id());
                        option.setVariant_id(optionFromList.getVariant_id());
                        option.setTranslated_name(optionFromList.getTranslated_name());

                        for(int k = 0; k < variantList.size(); k ++){
                            Variant variantObj = variantList.get(k);
                            ArrayList<ProductOptions> variantOptions = variantObj.getOptionList();
                            if (variantOptions.size() > i){
                                String optionKey = variantOptions.get(i).getName();
                                String prevOptionKey = variantOptions.get(i-1).getName();
                                if ((AppConfig.RestartState.restartPending) && (AppConfig.clientInfo.getSelectedLanguage() != null) && (!TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace())) && (!TextUtils.isEmpty(variantOptions.get(i).getTranslated_name()))){
                                    optionKey = variantOptions.get(i).getTranslated_name();
                                    prevOptionKey = variantOptions.get(i-1).getTranslated_name();
                                }
                                // A value is listed when three things hold. The previous selection
                                // is empty or equals this variant's previous option. The value is
                                // not yet listed. The variant is in stock, or stock is not
                                // enforced because it has no quantity check or out-of-stock
                                // selling is enabled.
                                if ((TextUtils.isEmpty(previousOptionSelected) || (previousOptionSelected.equalsIgnoreCase(prevOptionKey))) && (!names.contains(variantOptions.get(i).getName())) && ((variantObj.isQuantityCheck() && !isOutOfStockEnabled && variantObj.getQuantity() >= 1) || (!variantObj.isQuantityCheck() || isOutOfStockEnabled))){
                                    // De-duplication uses the raw name even when translated names
                                    // are being compared and shown.
                                    names.add(variantOptions.get(i).getName());
                                    if ((AppConfig.RestartState.restartPending) && (AppConfig.clientInfo.getSelectedLanguage() != null) && (!TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace())) && (!TextUtils.isEmpty(variantOptions.get(i).getTranslated_name()))) {
                                        translatedNames.add(variantOptions.get(i).getTranslated_name());
                                    }
                                }
                            }
                        }

                        option.setValues(names);
                        if ((AppConfig.RestartState.restartPending) && (AppConfig.clientInfo.getSelectedLanguage() != null) && (!TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace())) && (translatedNames.size() > 0))
                            option.setTranslated_values(translatedNames);

                        // The caller's array is changed here: an empty selection takes the first
                        // available value, which then constrains the next option.
                        if(TextUtils.isEmpty(selectedOptionNames[i]) && names.size() > 0){
                            selectedOptionNames[i] = names.get(0);
                        }

                        filteredOptions.add(option);
                        previousOptionSelected = selectedOptionNames[i];
                    }
                }

                return filteredOptions;
            }
        }
        catch (Exception ignored){}
        return optionList;
    }

    /**
     * Loads full product data by id, or by handle when the id is empty, and reports through the
     * TaskCallback. Success sends the ProductModel; failure sends the error message or an empty
     * string. A null model fails at once. A model with neither id nor handle starts no query, and
     * the callback is never called.
     */
    public void fetchProduct(final Context context, ProductModel model, ConfigModel configModel,
                             final String source, final TaskCallback callback) {
        if (model != null){
            ServiceCallbacks.ResponseCallback productCallback = new ServiceCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object productModel) {
                        // The response object is cast to ProductModel; a null response is reported
                        // as a failure with an empty message.
                        handleResponse((ProductModel) productModel);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // An error without a message is reported with an empty string.
                        if (callback != null && error != null && !TextUtils.isEmpty(error.getMessage())) {
                            callback.onTaskFailed(error.getMessage());
                        } else {
                            callback.onTaskFailed("");
                        }
                    }

                    public void handleResponse(ProductModel productModel) {
                        if (callback != null && productModel != null) {
                            callback.onTaskCompleted(productModel);
                        } else {
                            callback.onTaskFailed("");
                        }
                    }
                };
            // The id takes priority over the handle when both are set.
            if (!TextUtils.isEmpty(model.getProduct_id())){
                ProductByIdQuery productByIdQuery = new ProductByIdQuery(ClientFactory.create(),
                        SDKUtility.graphClient(), context, source);
                productByIdQuery.fetchProductById(model.getProduct_id(), configModel, -1, productCallback);
            } else if (!TextUtils.isEmpty(model.getProductHandle())) {
                // a product link by handle
                new ProductByHandleQuery(ClientFactory.create(), SDKUtility.graphClient(), context, source)
                        .fetchProduct(model.getProductHandle(), configModel, -1, productCallback);
            }
        }
        else
            callback.onTaskFailed("");
    }

    /**
     * Colours the discounted-price text from the remote config entry product.price. Its conditions
     * are tested against the given variant, or the product's first variant when none is given. A
     * match uses selected_color, a miss uses the app's default discounted colour. Nothing changes
     * when remote config is not loaded, the key or its conditions are missing, or the conditions
     * array is empty.
     */
    public void applyDiscountPriceColor(Context context, TextView txt_product_discount_price, Variant varinatObj, ProductModel model) {

        if (AppConfig.RemoteConfig.loaded && AppConfig.RemoteConfig.configJson != null) {
            if (AppConfig.RemoteConfig.configJson.has("product.price")) {
                try {
                    JSONObject productPrice = AppConfig.RemoteConfig.configJson.getJSONObject("product.price");
                    if (productPrice != null && productPrice.has("conditions")) {
                        JSONArray conditions = productPrice.getJSONArray("conditions");
                        if (conditions != null && conditions.length() > 0) {
                            Variant variant = varinatObj;
                            if(varinatObj == null){
                                variant = model.getVariantList().get(0);
                            }
                            // Packs the variant and product into the two slots matchesConditions
                            // reads for price, type and tag rules.
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = model;

                            boolean isMatch = matchesConditions(conditions, configModel);
                            if (isMatch) {
                                // On a match, an empty selected_color string leaves the current
                                // colour as it is, while a null one applies the default colour.
                                if (!productPrice.isNull("selected_color")) {
                                    String color = productPrice.getString("selected_color");
                                    if (!TextUtils.isEmpty(color)) {
                                        // Color.parseColor throws on an invalid colour string; the
                                        // catch below only prints it.
                                        txt_product_discount_price.setTextColor(Color.parseColor(color));
                                    }
                                } else {
                                    txt_product_discount_price.setTextColor(context.getResources().getColor(R.color.product_discounted_price_color));
                                }
                            }
                            else {
                                txt_product_discount_price.setTextColor(context.getResources().getColor(R.color.product_discounted_price_color));
                            }

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the extra price label from the remote config entry product.additional.label, using
     * only the first entry of that array. The parent is always cleared first. When the array is
     * non-empty, exactly one inflated label view is added back. That view carries text when the
     * entry applies and keeps its layout defaults otherwise.
     */
    public void addDiscountLabel(Context context, String key, LinearLayout layout_addtional_price_discount_parent, Variant varinatObj, ProductModel model, String source, String priceAlignment) {

        if (AppConfig.RemoteConfig.loaded && AppConfig.RemoteConfig.configJson != null) {
            if (AppConfig.RemoteConfig.configJson.has("product.additional.label")) {
                try {
                    JSONArray onlyAddLabel = AppConfig.RemoteConfig.configJson.getJSONArray("product.additional.label");
                    if (onlyAddLabel != null) {
                        layout_addtional_price_discount_parent.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        boolean isLabelAdded = false;

                        if (onlyAddLabel.length() > 0) {
                            JSONObject label = onlyAddLabel.getJSONObject(0);
                            isLabelAdded = true;
                            if (label.has("exclude_screens")) {
                                String screen = label.getString("exclude_screens");
                                // key names the current screen. A plain substring test against
                                // exclude_screens hides the label, so a short key can also match
                                // inside a longer screen name.
                                if (!TextUtils.isEmpty(screen) && screen.contains(key)) {
                                    isLabelAdded = false;
                                }
                            }

                            View addLabelView = inflater.inflate(R.layout.item_addtional_price_discount, null);

                            if (isLabelAdded) {
                                PlobalFunctions commonFunctions = PlobalFunctions.getInstance(context);

                                if (label.has("conditions")) {
                                    JSONArray conditions = label.getJSONArray("conditions");
                                    if (conditions != null && conditions.length() > 0) {
                                        Variant variantItem = varinatObj;
                                        if(varinatObj == null){
                                            variantItem = model.getVariantList().get(0);
                                        }
                                        // Only the variant and product are set, matching the
                                        // object1 and object2 slots that matchesConditions reads.
                                        ConfigModel configModel = new ConfigModel();
                                        configModel.object1 = variantItem;
                                        configModel.object2 = model;

                                        boolean isMatch = matchesConditions(conditions, configModel);
                                        if (isMatch) {
                                            // The store's currency format decides between the
                                            // integer and the decimal placeholder below.
                                            String priceFormat = AppConfig.clientInfo.getCurrency_format();
                                            String operator = "";
                                            if (!label.isNull("type")) {
                                                operator = label.getString("type");
                                            }
                                            String formatText = "";
                                            if (!label.isNull("format")) {
                                                formatText = label.getString("format");
                                            }
                                            // format_v2 overrides format when both are present.
                                            if (!label.isNull("format_v2")) {
                                                formatText = label.getString("format_v2");
                                            }
                                            String value = "0";
                                            if (!label.isNull("value")) {
                                                value = label.getString("value");
                                            }

                                            // The variant price is converted to the selected
                                            // currency when that currency has a non-zero rate.
                                            // That currency's decimal count also replaces the
                                            // default of 2.
                                            Double productVariantPrice = Double.parseDouble(String.valueOf(variantItem.getPrice()));
                                            int decimal = 2;
                                            if (AppConfig.clientInfo.getSelectedCurrency() != null) {
                                                CurrencyModel currencyModel = AppConfig.clientInfo.getSelectedCurrency();
                                                if (currencyModel.getRate() != 0) {
                                                    productVariantPrice = commonFunctions.convertPrice(productVariantPrice, currencyModel);
                                                }
                                                decimal = Integer.parseInt(currencyModel.getDecimal());
                                            }

                                            if(!TextUtils.isEmpty(formatText)) {
                                                // The label type picks the second number given to
                                                // the price template. percentage uses price times
                                                // value over 100; price 80 and value 25 give 20.
                                                // multiply uses value times price; 1.5 and 80 give
                                                // 120. text passes the value itself, or 0. Any other
                                                // type leaves formatText as configured.
                                                switch (operator) {
                                                    case "percentage":
                                                        double percentage = Float.parseFloat(value);
                                                        double lastValue = productVariantPrice * percentage / 100.0;
                                                        // A currency format that contains the integer
                                                        // placeholder is filled with 0 decimals; otherwise
                                                        // the normal placeholder is used with the currency's
                                                        // decimal count.
                                                        if (priceFormat.contains(context.getString(R.string.plobal_currency_format_integer))) {
                                                            formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format_integer), 0, productVariantPrice, lastValue);
                                                        } else {
                                                            formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format), decimal, productVariantPrice, lastValue);
                                                        }
                                                        break;
                                                    case "multiply":
                                                        double totalValue = Double.parseDouble(value) * productVariantPrice;
                                                        if (priceFormat.contains(context.getString(R.string.plobal_currency_format_integer))) {
                                                            formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format_integer), 0, productVariantPrice, totalValue);
                                                        } else {
                                                            formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format), decimal, productVariantPrice, totalValue);
                                                        }
                                                        break;
                                                    case "text":
                                                        if (priceFormat.contains(context.getString(R.string.plobal_currency_format_integer))) {
                                                            // With an integer currency format, text labels
                                                            // ignore the configured value and pass 0.
                                                            formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format_integer), 0, productVariantPrice, 0d);
                                                        } else {
                                                            if(!TextUtils.isEmpty(value)) {
                                                                formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format), decimal, productVariantPrice, Double.parseDouble(value));
                                                            }
                                                            else {
                                                                formatText = commonFunctions.applyPriceTemplate(priceFormat, formatText, context.getString(R.string.plobal_currency_format), decimal, productVariantPrice, 0d);
                                                            }
                                                        }
                                                        break;
                                                }
                                            }

                                            if(!TextUtils.isEmpty(formatText)) {
                                                TextView txt_discount_message = (TextView) addLabelView.findViewById(R.id.txt_discount_message);
                                                RelativeLayout layout_addtional_price_discount = (RelativeLayout)addLabelView.findViewById(R.id.layout_discount_message);
                                                // Center alignment centres the container; any other
                                                // alignment, including null, left-aligns the text
                                                // itself.
                                                if(priceAlignment!=null&&priceAlignment.equals("center")){
                                                    layout_addtional_price_discount.setGravity(Gravity.CENTER);
                                                }else {
                                                    txt_discount_message.setGravity(Gravity.START);
                                                }
                                                txt_discount_message.setText(formatText.trim());

                                                if (!label.isNull("selected_color")) {
                                                    String color = label.getString("selected_color");
                                                    txt_discount_message.setTextColor(Color.parseColor(color));
                                                }

                                                if(addLabelView != null){
                                                    layout_addtional_price_discount_parent.addView(addLabelView);
                                                }
                                            }
                                            else {
                                                isLabelAdded = false;
                                            }
                                        }
                                        else {
                                            isLabelAdded = false;
                                        }
                                    }
                                    else {
                                        isLabelAdded = false;
                                    }
                                }
                                else {
                                    isLabelAdded = false;
                                }
                            }

                            // Reached whenever the label does not apply: the screen is excluded,
                            // there are no conditions, the conditions do not match, or the text
                            // came out empty.
                            if(!isLabelAdded && addLabelView != null){
                                layout_addtional_price_discount_parent.addView(addLabelView);
                            }
                        }
                    }
                }
                catch (Exception ignored){}
            }
        }
    }

    /**
     * Reads promo_products from preferences. For link_source tag it looks for product tags that
     * contain a configured promo tag. The matching tag is split on colons into object1 (first
     * part), object2 (link type) and object3 (target). image_index, if present, goes into object5.
     * An empty ConfigModel comes back when nothing is stored or an exception occurs.
     */
    public ConfigModel parsePromoConfig(Context context, ProductModel productModel){

        ConfigModel configModel = new ConfigModel();
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String promoProductJsonStr = pref.getString("promo_products", "");

            if (!TextUtils.isEmpty(promoProductJsonStr)) {
                JSONObject promoProductObj = new JSONObject(promoProductJsonStr);

                if (promoProductObj.has("link_source")) {
                    String linkSource = promoProductObj.getString("link_source");
                    if (linkSource.equalsIgnoreCase("tag")) {
                        JSONArray allTags = promoProductObj.getJSONArray("tags");
                        // Each configured tag is tried in turn. The inner break only ends the
                        // search for the current tag, so a later configured tag that also matches
                        // overwrites the slots.
                        for (int i = 0; i < allTags.length(); i++) {
                            if (productModel.getTags() != null) {
                                String tags = productModel.getTags();
                                // A substring pre-check runs on the whole tag string, then each
                                // tag is checked again after splitting on commas.
                                if (tags.contains(allTags.getString(i))) {
                                    String[] itemList;
                                    if (!TextUtils.isEmpty(tags)) {
                                        List<String> tagList = Arrays.asList(tags.split("\\s*,\\s*"));
                                        for (int j = 0; j < tagList.size(); j++) {
                                            if (tagList.get(j).contains(allTags.getString(i))) {
                                                // For example, the tag promo:Product:123 gives
                                                // object1 promo, object2 Product and object3 123.
                                                itemList = tagList.get(j).split(":");
                                                if(itemList.length > 0){
                                                    configModel.object1 = itemList[0];
                                                }
                                                if(itemList.length > 1){
                                                    configModel.object2 = itemList[1];
                                                }
                                                if(itemList.length > 2){
                                                    // A URL target contains its own scheme colon, so the
                                                    // split leaves the address in part 3, starting with
                                                    // two slashes. Replacing those slashes with the
                                                    // https scheme rebuilds it. A URL tag with only
                                                    // three parts uses the third part as is.
                                                    if (itemList[1].equalsIgnoreCase("URL")){
                                                        if(itemList.length > 3){
                                                            configModel.object3 = itemList[3].replaceAll("//", "https://");
                                                            break;
                                                        }
                                                    }
                                                    configModel.object3 = itemList[2];
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (promoProductObj.has("image_index")) {
                    // bindProductImage uses this index to pick which listed image to show.
                    configModel.object5 = promoProductObj.getInt("image_index");
                }
            }
        }
        catch (Exception ignored){}
        return configModel;
    }

    /**
     * Loads the listing image and wires the tile's click to the promo link held in configModel.
     * object5 selects the image index, object2 holds the link type and object3 the target. The
     * progress bar is hidden on success, on error and when there is no image.
     */
    public void bindProductImage(final Context context, final ConfigModel configModel, final ProductModel productModel, final RelativeLayout relativeLayout,
                                 final ImageView prodImage, final DotProgressBar imgLoadingProgressBar, int position, Picasso picasso) {

        ImageInfo productImage = null;

        // With no index, or an index beyond the image list, the product's main image is used
        // instead.
        if(configModel.object5 != null && productModel.getImageInfoList() != null && productModel.getImageInfoList().size() > (int)configModel.object5){
            productImage = productModel.getImageInfoList().get((int)configModel.object5);
        }
        if(productImage == null) {
            productImage = productModel.getImageInfo();
        }
        // An image without an originalSrc is treated as missing.
        if (productImage != null && !TextUtils.isEmpty(productImage.getOriginalSrc())) {
            picasso.load(productImage.getOriginalSrc()
            ).into(prodImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // hide the progress bar
                    imgLoadingProgressBar.setVisibility(View.GONE);
                    prodImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    //replace with a no image
                    imgLoadingProgressBar.setVisibility(View.GONE);
                    prodImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                }
            });
        } else {
            //replace with a no image
            prodImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            imgLoadingProgressBar.setVisibility(View.GONE);
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Both the link type and the target must be set; otherwise a click does
                    // nothing.
                    if(configModel.object2 != null && configModel.object3 != null) {
                        // Link types are tested by substring in the order Collection, URL,
                        // Product. So CollectionHandle and ProductHandle are caught by the first
                        // and last tests and then told apart by exact comparison.
                        if (configModel.object2.toString().contains("Collection")) {
                            CategoryModel categoryModel = new CategoryModel();
                            // The collection screen gets the listed product's title as category
                            // name but an empty title extra.
                            categoryModel.setCategory_name(productModel.getTitle());
                            if (!configModel.object2.equals("CollectionHandle")) {
                                categoryModel.setCategory_id(configModel.object3.toString());
                            } else {
                                categoryModel.setHandle(configModel.object3.toString());
                            }
                            Intent intent = new Intent(context, ProductActivity.class);
                            intent.putExtra("ID", categoryModel.getCategory_id());
                            intent.putExtra(context.getString(R.string.title), "");
                            intent.putExtra(context.getString(R.string.categorymodel), categoryModel);
                            context.startActivity(intent);
                        } else if (configModel.object2.toString().contains("URL")) {
                            JSONObject containerDetails = new JSONObject();
                            try {
                                containerDetails.put("feature_name", "");
                                // Container id 4 is the same value openBanner and routeLink use
                                // for webview targets.
                                containerDetails.put("container_id", "4");
                                JSONObject elementsJson = new JSONObject();
                                elementsJson.put("webview_url", configModel.object3);
                                containerDetails.put("elements_json", elementsJson);
                                Intent intent = new Intent(context, MainActivityContainer.class);
                                intent.putExtra("feature_details", containerDetails.toString());
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (configModel.object2.toString().contains("Product")) {
                            ProductModel prodModel = new ProductModel();
                            if ((configModel.object2.equals("ProductHandle"))) {
                                prodModel.setProductHandle(configModel.object3.toString());
                            } else {
                                prodModel.setProduct_id(configModel.object3.toString());
                            }
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", prodModel);
                            intent.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));
                            // ID carries the first variant id of the listed product, not of the
                            // promo target.
                            intent.putExtra("ID", getFirstVariantId(productModel));
                            context.startActivity(intent);
                        }
                    }
                }
                catch (Exception e){}
            }
        });
    }

    /**
     * Returns the first variant id, or the string 0 when the product has no variants.
     */
    private String getFirstVariantId(ProductModel productModel) {
        String variantId = "0";
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0)
            variantId = productModel.getVariantList().get(0).getVariants_Id();

        return variantId;
    }

    /**
     * Same image loading as bindProductImage, but it always uses the product's main image, and a
     * click opens the listed product itself.
     */
    public void bindProductCard(final Context context, ConfigModel configModel, final ProductModel productModel, final RelativeLayout relativeLayout,
                                final ImageView prodImage, final DotProgressBar imgLoadingProgressBar, int position, Picasso picasso) {
        ImageInfo productImage = productModel.getImageInfo();

        if (productImage != null && !TextUtils.isEmpty(productImage.getOriginalSrc())) {
            picasso.load(productImage.getOriginalSrc()
            ).into(prodImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // hide the progress bar
                    imgLoadingProgressBar.setVisibility(View.GONE);
                    prodImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    //replace with a no image
                    imgLoadingProgressBar.setVisibility(View.GONE);
                    prodImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                }
            });
        } else {
            //replace with a no image
            prodImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            imgLoadingProgressBar.setVisibility(View.GONE);
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    intent.putExtra("TAG", productModel);
                    intent.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));
                    context.startActivity(intent);
                }
                catch (Exception e){}
            }
        });
    }

    /**
     * Reads shop_the_look from preferences and checks the product's tags for a configured look
     * tag. On the first match object1 holds that tag and object4 is shop_the_look. object2 may
     * hold a map of linked product ids keyed by position. If the product also carries a regular
     * tag, object4 becomes shop_the_look_regular_product. Slots that are not found stay null.
     */
    public ConfigModel parseShopTheLook(Context context, ProductModel model){

        ConfigModel configModel = new ConfigModel();
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String shopThelook = pref.getString("shop_the_look", "");
            if (!TextUtils.isEmpty(shopThelook)) {
                JSONObject shopThelookObj = new JSONObject(shopThelook);
                if (shopThelookObj.has("tags")) {
                    JSONArray tagsArray = shopThelookObj.getJSONArray("tags");
                    String[] allTags;
                    String[] itemList;
                    boolean isFound = false;
                    for (int i = 0; i < tagsArray.length(); i++) {
                        if (model.getTags() != null && !TextUtils.isEmpty(model.getTags())) {
                            // This split keeps the space after each comma, so matching relies on
                            // contains rather than equality.
                            allTags = model.getTags().split(",");
                            for (int j = 0; j < allTags.length; j++) {
                                if (allTags[j].contains(tagsArray.getString(i))) {
                                    configModel.object1 = tagsArray.getString(i);
                                    configModel.object4 = "shop_the_look";

                                    //find the linked products
                                    itemList = allTags;
                                    if (itemList.length > 0) {
                                        //separate the linked products
                                        String prefixLinkedProducts = shopThelookObj.getString("linked_products_tags_starts_with");
                                        if (!TextUtils.isEmpty(prefixLinkedProducts)) {
                                            List<String> tagList = Arrays.asList(model.getTags().split("\\s*,\\s*"));
                                            HashMap<Integer, String> linkedMap = new HashMap<>();
                                            for (int k = 0; k < tagList.size(); k++) {
                                                if (tagList.get(k).contains(prefixLinkedProducts)) {
                                                    // Linked tags are split on underscores. For a tag
                                                    // such as prefix_2_9876, part 1 parsed as an int is
                                                    // the key and part 2 the id, giving {2: 9876}. Tags
                                                    // with fewer than three parts are skipped, and a
                                                    // non-numeric part 1 throws.
                                                    String[] tagsLinkedProduct = tagList.get(k).split("_");
                                                    if (tagsLinkedProduct.length > 2) {
                                                        linkedMap.put(Integer.parseInt(tagsLinkedProduct[1]), tagsLinkedProduct[2]);
                                                    }
                                                }
                                            }
                                            if (linkedMap.size() > 0) {
                                                configModel.object2 = linkedMap;
                                            }
                                        }
                                    }
                                    isFound = true;
                                    break;
                                }
                            }
                        }
                        // The outer loop stops at the first configured tag that matched.
                        if (isFound)
                            break;
                    }

                    //check for the regular products list
                    if (configModel.object1 != null) {
                        // The regular-product view is only considered once a look tag was found.
                        if (shopThelookObj.has("product_listing_view_type")) {
                            JSONObject productListingViewType = shopThelookObj.getJSONObject("product_listing_view_type");
                            if (productListingViewType.has("regular")) {
                                if (productListingViewType.getJSONObject("regular").has("tags")) {
                                    JSONArray tags = productListingViewType.getJSONObject("regular").getJSONArray("tags");
                                    boolean isFoundRegular = false;
                                    for (int j = 0; j < tags.length(); j++) {
                                        allTags = model.getTags().split(",");
                                        for (int k = 0; k < allTags.length; k++) {
                                            if (allTags[k].contains(tags.getString(j))) {
                                                configModel.object4 = "shop_the_look_regular_product";
                                                isFoundRegular = true;
                                                break;
                                            }
                                        }
                                        if (isFoundRegular)
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return configModel;
    }

    /**
     * The promo config wins when it found a tag, meaning object1 is set. Otherwise the result is
     * replaced wholesale by the shop-the-look parse, which also drops any image_index the promo
     * parse stored.
     */
    public ConfigModel parseProductConfig(Context context, ProductModel productModel){

        ConfigModel configModel = new ConfigModel();
        configModel = parsePromoConfig(context, productModel);
        if (configModel.object1 == null) {
            configModel = parseShopTheLook(context, productModel);
        }
        return configModel;
    }

    /**
     * Encrypts the JSON text with AES in CBC mode with PKCS7 padding, using a fresh random 16-byte
     * IV. It returns the IV followed by the ciphertext, so a reader takes the first 16 bytes as
     * the IV. secretKey must be a valid AES key length. On any failure the bytes of an empty
     * string are returned instead of an exception.
     */
    public byte[] encryptPayload(JSONObject jsonObject, byte[] secretKey) {
        try {
            byte[] initiationVector = new byte[16];
            new SecureRandom().nextBytes(initiationVector);

            SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(initiationVector);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            byte[] headerBytes = initiationVector;
            // getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] encryptedContent = cipher.doFinal(jsonObject.toString().getBytes());
            byte[] result = new byte[16+encryptedContent.length];
            System.arraycopy(headerBytes, 0, result, 0, 16);
            System.arraycopy(encryptedContent, 0, result, 16, encryptedContent.length);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "".getBytes();
    }

    /**
     * Computes an HMAC-SHA256 over the given bytes with the given key, giving 32 bytes. Unlike
     * encryptPayload, it lets errors propagate to the caller.
     */
    public byte[] hmacSha256(byte[] secretKey, byte[] encryptedPayload)
            throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secKey = new SecretKeySpec(secretKey, "HmacSHA256");
        mac.init(secKey);

        return mac.doFinal(encryptedPayload);
    }


    /**
     * Shows review data from product metafields. configModel.object3 is the TextView and object4
     * the RatingBar, and both are hidden first. ratingInfo supplies a namespace and a keys array
     * whose entries each hold a key and a type. A missing view or namespace ends the method early.
     */
    public void applyRatings(final Context context, final ProductModel model, JSONObject ratingInfo, ConfigModel configModel){

        TextView textView;
        RatingBar ratingBar;
        String namespace;

        try {
            textView = (TextView)configModel.object3;
            ratingBar = (RatingBar)configModel.object4;

            textView.setVisibility(View.INVISIBLE);
            ratingBar.setVisibility(View.INVISIBLE);

            // Marked before any metafield is read, so the product counts as handled even when no
            // rating is found.
            model.rating_api_called = true;
            namespace = ratingInfo.getString("namespace");
        }
        catch (Exception e){
            return;
        }

        try {
            ArrayList<MetaFieldModel> models = model.getMetaFieldModelArrayList();
            if (models != null && models.size() > 0){
                JSONArray keys = ratingInfo.getJSONArray("keys");
                int length = keys.length();

                String titleText = "";
                String ratingText = "";

                if(length > 0){

                    for (int con = 0; con < keys.length(); con ++){

                        JSONObject object = keys.getJSONObject(con);

                        String objectKey = object.getString("key");

                        for (int k = 0; k < models.size(); k ++){
                            MetaFieldModel metaFieldModel = models.get(k);
                            // Namespace and key are both compared ignoring case. The order of the
                            // keys array decides the order in which title parts are appended.
                            if (metaFieldModel.namespace.equalsIgnoreCase(namespace)){
                                if (objectKey.equalsIgnoreCase(metaFieldModel.key)){

                                    String type = object.getString("type");
                                    String value = metaFieldModel.value;

                                    // A reviews_count of 0 clears both texts at that point, but a
                                    // later key in the array can still set them again. A
                                    // non-numeric count throws and leaves the views hidden.
                                    if (metaFieldModel.key.equalsIgnoreCase("reviews_count") && Integer.parseInt(value) == 0){
                                        titleText = "";
                                        ratingText = "";
                                    }
                                    else {
                                        switch (type) {
                                            case "star-rating":
                                                ratingText = value;
                                                break;
                                            case "html":
                                                String htmlText = android.text.Html.fromHtml(value).toString().trim();
                                                // format is a template in which the literal word
                                                // value is replaced by the stripped HTML text;
                                                // (value reviews) with 12 gives (12 reviews).
                                                if (object.has("format"))
                                                    titleText = titleText + object.getString("format").replaceAll("value", htmlText);
                                                else
                                                    titleText = titleText + htmlText;
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Views are only updated while the text view's tag still equals this product's id,
                // so a view now tagged for another product stays hidden.
                if (String.valueOf(textView.getTag()).equals(String.valueOf(model.getProduct_id()))){
                    if (!TextUtils.isEmpty(titleText)){
                        textView.setText(titleText);
                        textView.setVisibility(View.VISIBLE);
                    }
                    else
                        textView.setVisibility(View.INVISIBLE);

                    if (!TextUtils.isEmpty(ratingText)){
                        ratingBar.setRating(Float.parseFloat(ratingText));
                        ratingBar.setVisibility(View.VISIBLE);
                    }
                    else
                        ratingBar.setVisibility(View.INVISIBLE);
                }

                // The result is cached on the model as rating text, then the separator PAM, then
                // title text; for example 4.5PAM(12 reviews).
                if (!TextUtils.isEmpty(titleText) || !TextUtils.isEmpty(ratingText))
                    model.setRatins(ratingText + "PAM" + titleText);
            }
        }
        catch (Exception e){
            try {
                e.printStackTrace();
            }
            catch (Exception no){}
        }
    }

    /**
     * Passes every argument straight through to RequestHandlerNew.
     */
    public void fetchMetafields(Context context, ArrayList<ProductModel> productModels, io.reactivex.disposables.CompositeDisposable compositeDisposable, boolean isCart, boolean isVisible, ArrayList<Storefront.HasMetafieldsIdentifier> identifiers, final TaskCallback callback) {
        RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(context, productModels, compositeDisposable, isCart, isVisible, identifiers, callback);
    }

    /**
     * Passes every argument straight through to RequestHandlerNew, adding the shop id.
     */
    public void fetchVariantPrices(Context context, ArrayList<ProductModel> productModels, String shopId, io.reactivex.disposables.CompositeDisposable compositeDisposable, boolean isCart, boolean isVisible, final TaskCallback callback) {
        RequestHandlerNew.INSTANCE.fetchProductVariantPriceForIntegrations(context, productModels, shopId, compositeDisposable, isCart, isVisible, callback);
    }

    /**
     * Fills a metafield-driven banner image. json.api gives the namespace and keys,
     * configModel.object2 the metafield list and object3 the ImageView. A link-type key leaves a
     * BannerModel in object4 for the click handler. The view is hidden unless an image-url key
     * matched.
     */
    public void bindImageBanner(final Context context, JSONObject json, final ConfigModel configModel){
        JSONObject api;
        ImageView imageView;
        try {
            api = json.getJSONObject("api");

            imageView = (ImageView) configModel.object3;
        }
        catch (Exception e){
            return;
        }

        boolean isFound = false;
        try {
            if (configModel.object2 != null) {
                ArrayList<MetaFieldModel> metaFieldModelArrayList = (ArrayList<MetaFieldModel>) configModel.object2;
                if (metaFieldModelArrayList.size() > 0) {

                    JSONArray keys = api.getJSONArray("keys");
                    String namespace = api.getString("namespace");

                    for (int k = 0; k < keys.length(); k++) {
                        JSONObject object = keys.getJSONObject(k);
                        String objectKey = object.getString("key");

                        for (int i = 0; i < metaFieldModelArrayList.size(); i++) {

                            MetaFieldModel metaFieldModel = metaFieldModelArrayList.get(i);
                            // Namespace is compared case-sensitively here, unlike in applyRatings.
                            if (metaFieldModel.namespace.equals(namespace)) {

                                if (objectKey.equalsIgnoreCase(metaFieldModel.key)) {

                                    String type = object.getString("type");
                                    String value = metaFieldModel.value;

                                    switch (type) {
                                        case "image-url":
                                            isFound = true;
                                            imageView.setVisibility(View.VISIBLE);
                                            int screen_width = context.getResources().getDisplayMetrics().widthPixels;
                                            int height = (int) context.getResources().getDimension(R.dimen.pdp_img_height);
                                            // The request is resized to a square whose side is the
                                            // geometric mean of screen width and image height;
                                            // 1080 and 600 give ceil(804.98) = 805. It is then
                                            // transformed to the full width and height and
                                            // centre-cropped.
                                            int size = (int)Math.ceil(Math.sqrt(screen_width*height));
                                            ImageLoader.with(context).load(value).resize(size, size).transform(new ResizeTransformation(context, screen_width, height)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                }
                                            });
                                            break;
                                        case "ratio":
                                            // A ratio value overrides only the view's height,
                                            // using the size computeRatioSize returns.
                                            int ratioHeight = PlobalFunctions.getInstance(context).computeRatioSize(value);
                                            imageView.getLayoutParams().height = ratioHeight;
                                            break;
                                        case "link-type":
                                            if(!TextUtils.isEmpty(value)) {
                                                try {

                                                    // Link values use the form type::target; for example
                                                    // product::123 gives a product banner with id 123.
                                                    // Web types store the target as both URL and id. For
                                                    // these types, a value without :: throws on
                                                    // subvalues[1] and is ignored, leaving object4
                                                    // unchanged.
                                                    String subvalues[] = value.split("::");

                                                    BannerModel bannerModel = new BannerModel();
                                                    bannerModel.setType_of_banner(subvalues[0]);
                                                    bannerModel.setBanner_name(" ");

                                                    if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {
                                                        String url = subvalues[1];
                                                        bannerModel.setWeb_url(url);
                                                        bannerModel.setBanner_id(url);
                                                    }
                                                    else  if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                                                        String url = subvalues[1];
                                                        bannerModel.setWeb_url(url);
                                                        bannerModel.setBanner_id(url);
                                                    }
                                                    else  if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))) {
                                                        String url = subvalues[1];
                                                        bannerModel.setWeb_url(url);
                                                        bannerModel.setBanner_id(url);
                                                    }
                                                    else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                                                        String productId = subvalues[1];
                                                        bannerModel.setBanner_id(productId);
                                                    } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {
                                                        String cateId = subvalues[1];
                                                        CategoryModel categoryModel = new CategoryModel();
                                                        categoryModel.setCategory_id(cateId);
                                                        categoryModel.setCategory_name("");
                                                        // Category banners also carry a CategoryModel with
                                                        // an empty name, which openBanner passes on to
                                                        // ProductActivity.
                                                        categoryModel.setIsAvailable(true);
                                                        bannerModel.setBanner_id(cateId);
                                                        bannerModel.setCategoryModel(categoryModel);
                                                    }

                                                    configModel.object4 = bannerModel;
                                                }
                                                catch (Exception e) {

                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){}

        // The view is hidden when nothing matched. That includes missing metafields and an
        // exception that cut the loop short before an image-url key.
        if(!isFound){
            try {
                imageView.setVisibility(View.GONE);
            }
            catch (Exception e){}
        }
    }

    /**
     * Opens the screen for a banner by its type. Webview opens the in-app container and external
     * webview a custom tab. Product opens ProductDetailsActivity, category opens ProductActivity,
     * and browser goes through BrowserLauncher. Banner analytics follow unless source is no_event.
     * Every exception is swallowed, including a null source.
     */
    public void openBanner(final Context context, String source, BannerModel bannerModel, int position){
        try {

            if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))) {

                // The literal text null is treated like an empty URL, so no screen opens.
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {

                    JSONObject containerDetails = new JSONObject();

                    // An empty banner name is replaced by a single space as the feature name.
                    if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                        containerDetails.put("feature_name", bannerModel.getBanner_name());
                    } else {
                        containerDetails.put("feature_name", " ");
                    }
                    containerDetails.put("container_id", "4");
                    containerDetails.put("app_details", instance.buildAppDetails(context));

                    JSONObject elements = new JSONObject();
                    elements.put("webview_url", bannerModel.getWeb_url());
                    containerDetails.put("elements_json", elements);

                    Intent intent = new Intent(context, MainActivityContainer.class);
                    intent.putExtra("feature_details", containerDetails.toString());
                    context.startActivity(intent);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {

                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {

                    Uri uri = Uri.parse(bannerModel.getWeb_url());
                    PlobalFunctions commonFunctions = PlobalFunctions.getInstance(context);

                    androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    intentBuilder.setToolbarColor(commonFunctions.getPrimaryColor());
                    intentBuilder.setShowTitle(true);
                    intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), 2131230825));

                    intentBuilder.enableUrlBarHiding();
                    intentBuilder.build().launchUrl(context, uri);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                ProductModel pmodel = instance.bannerToProduct(bannerModel);
                intent.putExtra("TAG", pmodel);
                intent.putExtra("ID", 0);
                context.startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))) {

                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(R.string.categorymodel), bannerModel.getCategoryModel());
                context.startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))) {
                BrowserLauncher.INSTANCE.open(context, bannerModel.getWeb_url());
            }

            // Analytics are sent after navigation has started, and an empty source still sends
            // them.
            if(!source.equals("no_event")) {
                PAEventLogger paEventLogger = PAEventLogger.getInstance(context);
                paEventLogger.sendBannerPromoAnalytics(context, source, bannerModel, position);
            }
        }
        catch (Exception e){}
    }

    /**
     * Inflates a shelf image cell whose image and link come from metafields through
     * bindImageBanner. The image starts hidden and is shown only when an image URL matched. A
     * click opens the parsed banner with an empty source, so banner analytics are still sent.
     */
    public View createShelfImage(final Context context, JSONObject object, ArrayList<MetaFieldModel> modelArrayLis){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shelfImage = layoutInflater.inflate(R.layout.shelf_image_layout, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 0 with wrap_content keeps the cell at its natural size instead of sharing spare
        // space in the parent row.
        layoutParams.weight = 0;
        shelfImage.setLayoutParams(layoutParams);

        ImageView shelfImageView = (ImageView)shelfImage.findViewById(R.id.popular_offer_1);
        final ConfigModel configModel = new ConfigModel();
        // object2 and object3 are the slots bindImageBanner reads; it writes the parsed banner
        // into object4.
        configModel.object2 = modelArrayLis;
        configModel.object3 = shelfImageView;

        shelfImageView.setVisibility(View.GONE);
        instance.bindImageBanner(context, object, configModel);

        shelfImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing when no link-type metafield produced a banner.
                if(configModel.object4 != null){
                    BannerModel bannerModel = (BannerModel)configModel.object4;
                    instance.openBanner(context, "", bannerModel, 0);
                }
            }
        });

        return shelfImage;
    }

    /**
     * Resolves a deep link through the backend deeplink script for the current shop domain. It
     * posts the path, the query and, for logged-in customers, the request params from
     * buildRequestParams. The response's link_type and id are routed through routeLink. Network
     * errors are ignored, and the callback is not called then.
     */
    public void handleDeeplink(final Context context, String path, JSONObject query, final String source, final TaskCallback callback){

        try {
            JSONObject body = new JSONObject();

            Utility utilityContext = Utility.getInstance(context);
            if (utilityContext.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                body.put("data", getInstance().buildRequestParams(context.getApplicationContext(), null));
            }

            body.put("path", path);
            body.put("query", query);

            String url = "https://scripts.store-backend.example/Scripts/deeplink?store=" + AppConfig.clientInfo.getMyshopify_domain();

            JsonObjectPostRequestV3 jsonReq = new JsonObjectPostRequestV3(context.getApplicationContext(), body, url);
            // The request runs on a new thread and results are observed on the main thread, where
            // routeLink starts activities.
            jsonReq.post().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.Observer() {
                @Override
                public void onNext(Object object) {
                    // Only non-null responses are handled, and they are cast to JSONObject.
                    if(object != null) handleResponse((JSONObject)object);
                }

                @Override
                public void onError(Throwable e) {}

                @Override
                public void onComplete() {}

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {}

                public void handleResponse(JSONObject response){
                    if(response != null){
                        try {
                            // A missing link_type or id defaults to an empty string. An empty type
                            // skips routing, but referral data is still saved.
                            String type = response.has("link_type") ? response.getString("link_type") : "";
                            String value = response.has("id") ? response.getString("id") : "";

                            // A data array is cached as referral_data, with referral_time in whole
                            // seconds since the epoch; for example 12345678 ms is stored as 12345.
                            if (response.has("data")) {
                                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();

                                JSONArray data = response.getJSONArray("data");
                                editor.putString("referral_data", data.toString()).commit();

                                long sinceEpoch = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L;
                                editor.putLong("referral_time", sinceEpoch).commit();
                                editor.commit();
                            }

                            if (!TextUtils.isEmpty(type)) {
                                routeLink(context, type, value, source, callback);
                            }
                        }
                        catch (Exception e){}
                    }
                }
            });

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the screen for a resolved link type. The context must be an Activity because of the
     * cast and the result-based login screens. The slide transition runs for every non-empty type,
     * including feature_link, which only hands the value to the callback.
     */
    private void routeLink(final Context context, String linkType, String value, String source, TaskCallback callback){
        if(!TextUtils.isEmpty(linkType)) {

            Activity activity = (Activity)context;

            // This test stands alone before the else-if chain below, so the chain is still
            // evaluated after a webview link.
            if (linkType.equalsIgnoreCase(context.getString(R.string.webview))) {
                try {
                    JSONObject containerDetails = new JSONObject();
                    try {
                        containerDetails.put("feature_name", "");
                        containerDetails.put("container_id", "4");
                        containerDetails.put("app_details", instance.buildAppDetails(context));
                        JSONObject elementsJson = new JSONObject();
                        elementsJson.put("webview_url", value);
                        containerDetails.put("elements_json", elementsJson);
                        Intent intent = new Intent(context, MainActivityContainer.class);
                        intent.putExtra("feature_details", containerDetails.toString());
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ignored) {
                }
            }
            if (linkType.equalsIgnoreCase(context.getString(R.string.external_webview))) {
                try {
                    if(!TextUtils.isEmpty(value)) {
                        PlobalFunctions commonFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
                        Uri uri = Uri.parse(commonFunctions.formatUrl(value));

                        androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                        intentBuilder.setToolbarColor(commonFunctions.getPrimaryColor());
                        intentBuilder.setShowTitle(true);
                        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), 2131230825));

                        intentBuilder.enableUrlBarHiding();
                        intentBuilder.build().launchUrl(context, uri);
                    }
                } catch (Exception ignored) {
                }
            }
            else if (linkType.equalsIgnoreCase("feature_link")) {
                if(callback!= null) callback.onTaskCompleted(value);
            } else if (linkType.equalsIgnoreCase("login")) {

                // The login screen starts only when checkOtpLogin returns false. Request codes 201
                // and 202 let the activity tell login and register results apart.
                if(!MyApplication.getInstance().checkOtpLogin(activity)){
                    Intent intent1 = new Intent(context, LoginActivity.class);
                    intent1.putExtra("isFromPlaceOrder", true);
                    intent1.putExtra(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_value_side_panel));
                    intent1.putExtra("is_guest_login", false);
                    activity.startActivityForResult(intent1, 201);
                }
            } else if (linkType.equalsIgnoreCase("register")) {
                Intent intent1 = new Intent(context.getApplicationContext(), LoginRegisterActivity.class);
                activity.startActivityForResult(intent1, 202);
            } else if (linkType.equalsIgnoreCase("products")) {

                Intent intent = new Intent(context, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                productModel.setProduct_id(value);
                intent.putExtra("TAG", productModel);
                intent.putExtra("ID", 0);
                context.startActivity(intent);
            } else if (linkType.equalsIgnoreCase("collections")) {
                Intent intent = new Intent(context, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategory_id(value);
                intent.putExtra(context.getString(R.string.categorymodel), categoryModel);
                // When given, the source string doubles as the collection screen's title.
                if(!TextUtils.isEmpty(source)) {
                    intent.putExtra(context.getString(R.string.title), source);
                }
                intent.putExtra("ID", value);
                context.startActivity(intent);
            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Crops a bitmap to a circle. A square ARGB canvas sized to the shorter side gets an opaque
     * circle, and the bitmap drawn with SRC_IN keeps only the pixels inside that circle.
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The radius uses integer division, so a side of 101 pixels gives 50.
        float r = 0l;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects both cover the bitmap's full size, so it is drawn unscaled
        // from the origin. For a 200x100 bitmap the output is 100x100, and only its left 100
        // columns fall inside the circle.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Finds the image of the variant that matches the selected option values. Variants are
     * narrowed one option at a time, and a step that matches nothing keeps the previous set. The
     * first remaining variant's first image gives originalSrc, or src when that is null. Returns
     * null with no first selection, no variants, no image, or on an exception.
     */
    public String findVariantImage(ProductModel model, String[] selectedValues){

        try {
            if (selectedValues != null && selectedValues.length > 0 && !TextUtils.isEmpty(selectedValues[0])) {
                if (model.getVariantList() != null && model.getVariantList().size() > 0) {

                    String selectedOption = selectedValues[0];
                    ArrayList<Variant> matchVariants = model.getVariantList();

                    for (int i = 0; i < selectedValues.length; i++) {
                        String optionSelected = selectedValues[i];
                        ArrayList<Variant> variantMatchList = new ArrayList<>();
                        for (int k = 0; k < matchVariants.size(); k++) {
                            Variant variantObj = matchVariants.get(k);
                            ArrayList<ProductOptions> variantOptions = variantObj.getOptionList();
                            if (variantOptions.size() > 0) {
                                // Option i is read from each variant, so a variant with fewer
                                // options than there are selections throws, and the catch returns
                                // null.
                                String optionKey = variantOptions.get(i).getName();
                                if ((AppConfig.RestartState.restartPending) && (AppConfig.clientInfo.getSelectedLanguage() != null) && (!TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace())) && (!TextUtils.isEmpty(variantOptions.get(i).getTranslated_name()))) {
                                    optionKey = variantOptions.get(i).getTranslated_name();
                                }
                                if (optionSelected.equalsIgnoreCase(optionKey)) {
                                    variantMatchList.add(matchVariants.get(k));
                                }
                            }
                        }
                        // For example, with selections [Red, XL] and variants Red/S and Red/M, Red
                        // keeps both variants. XL matches none, so both stay, and Red/S's image is
                        // returned.
                        if(variantMatchList.size() > 0) {
                            matchVariants = variantMatchList;
                        }
                    }
                    if (matchVariants.size() > 0) {
                        ArrayList<ImageInfo> imageInfoList = matchVariants.get(0).getImageInfoArrayList();
                        if(imageInfoList!= null && imageInfoList.size() > 0){
                            if(imageInfoList.get(0).getOriginalSrc() != null)
                                return imageInfoList.get(0).getOriginalSrc();
                            else
                                return imageInfoList.get(0).getSrc();
                        }
                    }
                }
            }
        }
        catch (Exception e){
        }

        return null;
    }

    /**
     * Shows a single-choice dialog of store names, reports the tapped index to the listener, then
     * dismisses. On first launch the dialog cannot be cancelled and nothing is preselected. Later
     * launches check the store whose app id equals the current credentials, or none if no store
     * matches.
     */
    public void showStoreChooser(Context context, boolean isFirstTime, ArrayList<StoreModel> allStoreNames, final ItemClickListener listener){

        ArrayList<CharSequence> storeList = new ArrayList<CharSequence>();
        int selectedPosition = -1;
        int storePositiion = -1;
        for (int i = 0; i < allStoreNames.size(); i++) {
            // If several stores share the current app id, the last matching index is preselected.
            if (allStoreNames.get(i).getApp_id().equals(ClientCredentials.appId))
                selectedPosition = i;
            storeList.add(allStoreNames.get(i).getName());
        }

        CharSequence[] cs = storeList.toArray(new CharSequence[storeList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(context.getString(R.string.change_store));
        if (isFirstTime)
            builder.setCancelable(false);
        else
            storePositiion = selectedPosition;
        builder.setSingleChoiceItems(cs, storePositiion, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into allStoreNames, because the names list is built in the
                // same order.
                listener.onClicked(null, which);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Registers the stored user with Intercom by stored ID and stored email. Preview apps and
     * users without a stored ID are skipped, and any failure is ignored.
     */
    public void registerIntercomUser(final Context context) {
        try {
            if (!AppConfig.clientInfo.is_preview_app()) {
                Utility utility = Utility.getInstance(context);
                String id = utility.getKeyValuePair("ID");
                if (!TextUtils.isEmpty(id)) {
                    String mail = utility.getKeyValuePair("EMAIL");
                    Registration registration = Registration.create().withUserId(id).withEmail(mail);
                    Intercom.client().registerIdentifiedUser(registration);
                }
            }
        }
        catch (Exception e){}
    }
}
