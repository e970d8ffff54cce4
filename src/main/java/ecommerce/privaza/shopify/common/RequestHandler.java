package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.cart3.CartService;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitTask;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter;
import ecommerce.plobalapps.shopify.cart3.GooglePayProcessor;
import ecommerce.plobalapps.shopify.cart3.LoginTask;
import ecommerce.plobalapps.shopify.cart3.ProductByBarcodeTask;
import ecommerce.plobalapps.shopify.cart3.RegisterTask;
import ecommerce.plobalapps.shopify.cart3.ShippingChargeTask;
import ecommerce.plobalapps.shopify.checkout.ShopPaymentSettings;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.checkout.ShopPolicies;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.AppResources.StringKeys;
import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.account.CollectionFetcher;
import ecommerce.privaza.shopify.account.CollectionSortedQuery;
import ecommerce.privaza.shopify.account.PagesFetcher;
import ecommerce.privaza.shopify.algolia.AlgoliaSearchManager;
import ecommerce.privaza.shopify.cart2.CartManager;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart3.AddressTask2;
import ecommerce.privaza.shopify.cart3.AddressTask;
import ecommerce.privaza.shopify.cart3.BannerService;
import ecommerce.privaza.shopify.cart3.CartCheckoutHandler;
import ecommerce.privaza.shopify.cart3.CheckoutHandler;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.privaza.shopify.cart3.CheckoutTask2;
import ecommerce.privaza.shopify.cart3.CheckoutTask;
import ecommerce.privaza.shopify.cart3.CustomCollectionTask;
import ecommerce.privaza.shopify.cart3.CustomerAccount;
import ecommerce.privaza.shopify.cart3.CustomerDeleteTask;
import ecommerce.privaza.shopify.cart3.CustomerDetailsFetcher;
import ecommerce.privaza.shopify.cart3.CustomerLookup;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.privaza.shopify.cart3.FilterLoader;
import ecommerce.privaza.shopify.cart3.LoginHandler;
import ecommerce.privaza.shopify.cart3.LogoutHandler;
import ecommerce.privaza.shopify.cart3.MainMenuLoader;
import ecommerce.privaza.shopify.cart3.OrderHistoryTask;
import ecommerce.privaza.shopify.cart3.PageListLoader;
import ecommerce.privaza.shopify.cart3.ProductListTask;
import ecommerce.privaza.shopify.cart3.SessionRenewTask;
import ecommerce.privaza.shopify.cart3.SmartCollectionRequest;
import ecommerce.privaza.shopify.cart3.TagCheckoutTask;
import ecommerce.privaza.shopify.cart3.WishlistTask;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.products.fetch.MultiProductFetcher;
import ecommerce.privaza.shopify.recommendation.ActivityLogService;
import ecommerce.privaza.shopify.recommendation.CollectionItemsLoader;
import ecommerce.privaza.shopify.recommendation.ProductLoader;
import ecommerce.privaza.shopify.recommendation.RecommendationFetcher;
import ecommerce.privaza.shopify.recommendation.RecommendationIdsLoader;
import ecommerce.privaza.shopify.recommendation.RelatedProductsLoader;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import ecommerce.privaza.shopify.recommendation.UserRegistrar;
import ecommerce.privaza.shopify.search.BoostCommerceSearch;
import ecommerce.privaza.shopify.search.FacetFetcher;
import ecommerce.privaza.shopify.search.LocalDeliveryFetcher;
import ecommerce.privaza.shopify.search.ProductSearch2;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscountModel;
import ecommerce.privaza.shopify.service.model.CartLine;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.ShopModel;
import ecommerce.privaza.shopify.tracking.IdentifyCustomer;
import ecommerce.privaza.shopify.tracking.TrackEvent;
import ecommerce.privaza.shopify.wishlist.WishListRepository;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.model.integrations.WishListOperations;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.network.fetch.CurrencyRateFetcher;

public class RequestHandler implements Config {

    private static final String TAG = "RequestHandler";
    private static RequestHandler requestHandler;
    private static Context mContext;
    private static AppSession appDataHandler;

    private static ShopifyDatabaseHelper sqlDataHelper;


    /**
     * Keyed by string; replaced with a new empty map whenever an instance is created.
     */
    private static HashMap<String, CompositeDisposable> compositeDisposables;

    private String tempOperation = "";

    public static String cartOperation = "list";

    private RequestHandler() {

    }


    /**
     * Every call of this public constructor overwrites the static context, session, disposable map
     * and database helper shared with the singleton, dropping any disposables held in the old map.
     */
    public RequestHandler(Context context) {
        mContext = context.getApplicationContext();
        appDataHandler = AppSession.getInstance(mContext);
        compositeDisposables = new HashMap<>();
        sqlDataHelper = new ShopifyDatabaseHelper(mContext);

    }

    /**
     * static method to make it globally available
     *
     * @param context
     * @return requestHandler object
     */
    public static RequestHandler getInstance(Context context) {
        // Lazily builds the shared instance and the static state on first call; later calls ignore
        // the passed context and return the same instance.
        if (requestHandler == null) {
            mContext = context.getApplicationContext();
            requestHandler = new RequestHandler();
            appDataHandler = AppSession.getInstance(mContext);
            compositeDisposables = new HashMap<>();
            sqlDataHelper = new ShopifyDatabaseHelper(mContext);
        }
        return requestHandler;

    }

    /**
     * Dispatches the request in the message to its handler.
     *
     * @param message
     */
    public boolean sendRequest(final Message message) {
        // Read with mode 0, the same value as Context.MODE_PRIVATE, so this is the same
        // preferences file that several cases below open again; here it is only used for the
        // currency flag of case 60.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
        switch (message.what) {
            case 2:
                _handleBannerDataRequest(message);
                break;

            case 3:
            case 7:
                // Nothing to handle for these requests.
                break;

            case 4:
                Logger.debug(TAG, "ALL_CATEGORY_REQUEST");

                SharedPreferences categoryPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);

                // Each cached-feature flag defaults to true when the preference is absent, so the
                // cached handler runs unless the flag was explicitly stored as false.
                boolean shouldIShowCachedCategory = categoryPreferences.getBoolean(mContext.getString(R.string.key_category_enabled), true);
                if (shouldIShowCachedCategory) {
                    _handleCategoryResponse(message);
                } else {
                    // When the feature is disabled the caller still gets a reply with the same
                    // what code and REQUEST_STATUS false, so it is not left waiting.
                    Message msg4 = Message.obtain(null, 4);
                    Bundle bundlemsg4 = new Bundle();
                    bundlemsg4.putBoolean("REQUEST_STATUS", false);
                    msg4.setData(bundlemsg4);

                    try {
                        // replyTo must be set on every incoming message; a null replyTo throws
                        // NullPointerException, which this catch for RemoteException does not
                        // handle.
                        message.replyTo.send(msg4);
                    } catch (RemoteException e) {
                        // The crash report object is built here but execute() is not called,
                        // unlike the wishlist, pages, account, contact and policy branches.
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    }

                }
                break;

            case 8:
                _handleNativeLoginRequest(message);
                break;

            case 9:
                _handleCartRequest(message);
                break;

            case 10:
                SharedPreferences wishlistPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean is_wishlist_cached = wishlistPreferences.getBoolean(mContext.getString(R.string.key_wishlist_enabled), true);
                if (is_wishlist_cached) {
                    _handleWishListRequest(message);
                } else {
                    Message msg3 = Message.obtain(null, 10);
                    Bundle bundlemsg3 = new Bundle();
                    bundlemsg3.putBoolean("REQUEST_STATUS", false);
                    msg3.setData(bundlemsg3);

                    try {
                        message.replyTo.send(msg3);
                    } catch (RemoteException e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }

                }
                break;

            case 11:
                SharedPreferences prefsPages = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean is_page_cached = prefsPages.getBoolean(mContext.getString(R.string.key_pages_enabled), true);
                if (is_page_cached) {
                    _handlePagesRequest(message);
                } else {
                    Message responseMessage = Message.obtain(null, 11);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    responseMessage.setData(responseBundle);
                    try {
                        message.replyTo.send(responseMessage);
                    } catch (RemoteException e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;

            case 12:
                _handleGetSortingListRequest(message);
                break;

            case 14:
                initLibData(message);
                break;

            case 15:
                SharedPreferences accountPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean is_account_cached = accountPreferences.getBoolean(mContext.getString(R.string.key_my_account_enabled), true);
                if (is_account_cached) {
                    _handleMyAccountsRequest(message);
                } else {
                    Message responseMessage = Message.obtain(null, 15);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    responseMessage.setData(responseBundle);
                    try {
                        message.replyTo.send(responseMessage);
                    } catch (RemoteException e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;

            case 16:
                _handleCheckoutRequest(message);
                break;

            case 17:
                _handleTrackOrderRequest(message);
                break;

            case 18:
                SharedPreferences appPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean shouldShowCachedHome = appPreferences.getBoolean(mContext.getString(R.string.key_home_products_enabled), true);
                // Read but never used below; only the enabled flag and the stored data decide the
                // branch.
                boolean homeChanged = appPreferences.getBoolean(mContext.getString(R.string.key_home_changed), true);
                String homeData = appPreferences.getString(mContext.getString(R.string.key_home_products_data), "");
                // The cached home path runs only when caching is enabled and stored home data is
                // non-empty; otherwise the caller gets an empty product list marked as ended, with
                // success status and source "no_api_call".
                if (shouldShowCachedHome && !TextUtils.isEmpty(homeData)) {
                    Bundle bundle = message.getData();
                    // Puts the enabled flag into the caller's own bundle before passing the
                    // message on, so the home handler can read it from the message data.
                    bundle.putBoolean(mContext.getString(R.string.key_home_products_enabled), shouldShowCachedHome);
                    message.setData(bundle);
                    _handleHomeProductRequest(message);
                } else {
                    Message responseMessage = Message.obtain(null, 18);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putString(mContext.getString(R.string.key_response_source),"no_api_call");
                    responseBundle.putBoolean("REQUEST_STATUS",true);
                    responseBundle.putBoolean("products_end",true);
                    responseBundle.putParcelableArrayList(mContext.getString(R.string.key_products), new ArrayList<>());
                    responseMessage.setData(responseBundle);
                    try {
                        message.replyTo.send(responseMessage);
                    }
                    catch (RemoteException e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    }
                }
                // Unlike most cases, this returns false even though a reply is sent or a handler
                // is called, so callers get false for case 18 on both branches.
                return false;

            case 19:
                // Always answered with a failed status.
                try {
                    // The reply reuses the incoming what code, so it matches the request code 19.
                    Message responseMessage = Message.obtain(null, message.what);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    responseMessage.setData(responseBundle);
                    message.replyTo.send(responseMessage);
                } catch (Exception e) {
                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                }
                break;

            case 20:
                _handleNativeRegisterRequest(message);
                return false;

            case 21:
                SharedPreferences contactPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean is_contact_us_enabled = contactPreferences.getBoolean(mContext.getString(R.string.key_contact_us_enabled), true);
                if (is_contact_us_enabled) {
                    handleContactUsRequest(message);
                } else {
                    Message responseMessage = Message.obtain(null, 21);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    responseMessage.setData(responseBundle);
                    try {
                        message.replyTo.send(responseMessage);
                    } catch (RemoteException e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;

            case 22:
                _handleAddressRequest(message);
                return false;

            case 23:
                _handleNativeLogoutRequest(message);
                break;

            case 24:
                _handlePreviewLogoutRequest(message);
                break;

            case 26:
                _handlePaymentOperationRequest(message);
                break;

            case 27:
                handleOrderDetailRequest(message);
                break;

            case 28:
                _handlePaymentSuccessRequest(message);
                return false;

            case 29:
                _handleProductTitleRequest(message);
                return false;

            case 31:
                _handleValidateRequest(message);
                return false;

            case 32:
                _handleConfigShippingChargeRequest(message);
                return false;

            case 33:
                _handleFilterRequest(message);
                break;

            case 34:
                _handleConfigRequest(message);
                break;

            case 35:
                handleCouponRequest(message);
                break;

            case 37:
                _handleGuestLoginRequest(message);
                break;

            case 38:
                SharedPreferences policyPreferences = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                boolean is_policy_cached = policyPreferences.getBoolean(mContext.getString(R.string.key_policy_enabled), true);
                if (is_policy_cached) {
                    _handlePolicyRequest(message);
                } else {
                    Message responseMessage = Message.obtain(null, 38);
                    Bundle responseBundle = new Bundle();
                    responseBundle.putBoolean("REQUEST_STATUS", false);
                    responseMessage.setData(responseBundle);
                    try {
                        message.replyTo.send(responseMessage);
                    } catch (RemoteException e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
                break;

            case 39:
                _handleCustomCollectionWithCategoryRequest(message);
                return false;

            case 40:
                _handleSmartCollectionWithCategoryRequest(message);
                return false;

            case 42:
                _handleCustomerAccountRequest(message);
                break;

            case 43:
                _handlePlaceOrderRequest(message);
                return false;

            case 44:
                _handleShippingChargeRequest(message);
                return false;

            case 45:
                handleGiftCardRequest(message);
                break;

            case 46:
                _handleCardDetailsRequest(message);
                break;

            case 47:
                _handleCompleteCheckoutRequest(message);
                break;

            case 48:
                _handleMyOrderRequest(message);
                break;

            case 49:
                _handleCustomerDetailsRequest(message);
                break;

            case 50:
                _handlePDPDescriptionRequest(message);
                break;

            case 51:
                _handleCountryListRequest(message);
                break;

            case 52:
                _handleForgetPasswordRequest(message);
                break;

            case 53:
                _handleRenewSessionRequest(message);
                return false;

            case 55:
                _handleCategoryProductRequest(message);
                break;

            case 56:
                _handleProductIdsRequest(message);
                break;

            case 57:
                _handleQRCodeRequest(message);
                break;

            case 58:
                _handleGooglePayRequest(message);
                break;

            case 59:
                _handleIntegrationsRequest(message);
                break;

            case 60:
                _handleCurrencyRequest(message, sharedPreferences.getBoolean(mContext.getString(R.string.key_currency_from_config), false));
                break;

            case 61:
                _handleShopRequest(message);
                break;

            case 62:
                _handleDeleteAccountRequest(message);
                break;

            default:
                // Unknown codes get no reply and return false; handled codes fall through to true
                // unless a case returns false itself.
                return false;
        }
        return true;
    }

    private void _handleCurrencyRequest(final Message message, boolean fetchFromServer) {
        try {
            final Bundle bundle = message.getData();
            final Messenger replyTo = message.replyTo;
            final int what = message.what;
            // With the flag false, the currency format is first taken from the selected currency
            // and then rates are fetched; with it true, no fetch happens and the incoming bundle
            // is echoed back at once with a success status.
            if (!fetchFromServer) {
                if(AppConfig.clientInfo.getSelectedCurrency() != null) {
                    String currencyFormat = PlobalFunctions.getInstance(mContext).formatCurrencyPlaceholder(Html.fromHtml(AppConfig.clientInfo.getSelectedCurrency().getCurrency_format()).toString().trim());
                    AppConfig.clientInfo.setCurrency_format(currencyFormat);
                }
                // The rates are fetched on a background scheduler and delivered on the main
                // thread, so the reply is sent asynchronously, after sendRequest has already
                // returned true.
                new CurrencyRateFetcher(mContext, bundle).fetchCurrencyRates().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bundle>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(Bundle bundle) {
                        try {
                            Message msg = Message.obtain(null, what);
                            bundle.putBoolean("REQUEST_STATUS", true);
                            // The fetcher's result bundle may carry the chosen currency under
                            // "ID"; when present, its format becomes the app-wide currency format
                            // before the reply is sent.
                            if (bundle.containsKey("ID")) {
                                CurrencyModel currencyModel = bundle.getParcelable("ID");
                                // Html.fromHtml turns HTML entities in the stored format into
                                // plain characters, and trim removes surrounding whitespace before
                                // the placeholder is formatted.
                                String currencyFormat = PlobalFunctions.getInstance(mContext).formatCurrencyPlaceholder(Html.fromHtml(currencyModel.getCurrency_format()).toString().trim());
                                AppConfig.clientInfo.setCurrency_format(currencyFormat);
                            }
                            msg.setData(bundle);
                            replyTo.send(msg);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            Message msg = Message.obtain(null, what);
                            // On a fetch error a fresh bundle is sent, so none of the request data
                            // goes back to the caller, only the failed status.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("REQUEST_STATUS", false);
                            msg.setData(bundle);
                            replyTo.send(msg);
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                Message msg = Message.obtain(null, what);
                bundle.putBoolean("REQUEST_STATUS", true);
                if (bundle.containsKey("ID")) {
                    CurrencyModel currencyModel = bundle.getParcelable("ID");
                    String currencyFormat = PlobalFunctions.getInstance(mContext).formatCurrencyPlaceholder(Html.fromHtml(currencyModel.getCurrency_format()).toString().trim());
                    AppConfig.clientInfo.setCurrency_format(currencyFormat);
                }
                msg.setData(bundle);
                replyTo.send(msg);
            }

        } catch (Exception e) {
        }
    }

    private void _handleIntegrationsRequest(final Message message) {
        try {
            Bundle bundle = message.getData();
            // A message with no data gets no reply.
            if(bundle != null) {
                final Messenger replyTo = message.replyTo;
                final int what = message.what;
                String tag = bundle.getString("TAG");
                // TAG must be present; a missing TAG makes equals throw NullPointerException,
                // which the outer catch swallows, so no reply is sent.
                if (tag.equals(mContext.getString(R.string.tag_delivery_integrations))) {
                    String localDelivery = "local_delivery";
                    // The integration type is compared the same way, so a missing type also ends
                    // silently without a reply.
                    if (bundle.getString(mContext.getString(R.string.key_integration_type)).equals(localDelivery)) {
                        // The integration model is stored in the bundle under the same key string
                        // as the type value it is matched against.
                        IntegrationsModel integration = (IntegrationsModel) bundle.getSerializable(localDelivery);
                        // Observe and subscribe schedulers are set here in the opposite order to
                        // the currency fetch; the reply still goes through the captured replyTo.
                        new LocalDeliveryFetcher(mContext, integration, bundle).fetch().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                            @Override
                            public void onNext(Bundle value) {
                                try {
                                    Message msg = Message.obtain(null, what);
                                    // The fetcher's bundle is sent as is, so any REQUEST_STATUS it
                                    // carries comes from the fetcher.
                                    msg.setData(value);
                                    replyTo.send(msg);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message msg = Message.obtain(null, what);
                                    // On error the original request bundle is sent back with
                                    // REQUEST_STATUS false added, so the caller gets its own
                                    // request data back with the failure.
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    msg.setData(bundle);
                                    replyTo.send(msg);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
                    }

                } else if (tag.equals("LIMESPOT")) {
                    _handleLimeSpotRequest(message);
                } else if (tag.equals("klaviyo")) {
                    _handleKlaviyoRequest(message);
                }
            }
        } catch (Exception e) {        }
    }


    private void _handleProductIdsRequest(final Message requestMessage) {
        try {
            final Bundle data = requestMessage.getData();
            if (data == null) return;
            final Messenger mClient = requestMessage.replyTo;

            final LayoutModel layoutModel = data.getParcelable("layout_model");
            // The layout model must be present, because a missing parcelable makes this call
            // throw, and the outer catch then drops the request without any reply. A non-empty id
            // fetches from the network; an empty id goes straight to the cache.
            if (!TextUtils.isEmpty(layoutModel.getId())) {

                // Defaults to true when the preference has never been written.
                boolean showDefaultVariantOnly = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);

                final MultiProductFetcher productFetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, mContext.getString(R.string.currency), showDefaultVariantOnly);
                ConfigModel configModel = new ConfigModel();
                // Metafields arrive as a JSON array string. An empty array leaves
                // configModel.object1 unset, so no metafield identifiers are requested.
                if (data.containsKey("metafields")) {
                    final String metafieldsStr = data.getString("metafields");
                    JSONArray metafieldsArray = new JSONArray(metafieldsStr);
                    if (metafieldsArray.length() > 0) {
                        ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifierList = new ArrayList<>();
                        metafieldIdentifierList = getMetafieldIdentifierList(metafieldIdentifierList, metafieldsArray);

                        configModel.object1 = metafieldIdentifierList;
                    }

                }
                // Network work runs on the io scheduler, and results are delivered on the main
                // thread, where the reply Messenger is used.
                productFetcher.fetchProductsByIds(layoutModel.getId(), configModel).toObservable().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                            @Override
                            public void onNext(ArrayList<ProductModel> value) {

                                try {
                                    ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                    Gson gson2 = new Gson();
                                    // Caches the fresh result under the layout id before replying.
                                    // The onError branch and the no-id branch read this key back
                                    // as their fallback.
                                    databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(value));

                                    // Every reply to the client uses message code 55 and the
                                    // "layout_model" key. REQUEST_STATUS tells the client whether
                                    // any products could be supplied.
                                    Message msg = Message.obtain(null, 55);
                                    layoutModel.setProductModel(value);

                                    // An empty or null result sets the limit to 0, so the layout
                                    // renders no items instead of empty slots.
                                    if (value == null || value.size() == 0) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = value.size();
                                        // Only lowers the limit, never raises it. A layout with a
                                        // limit of 8 and 3 returned products shows 3, and one with
                                        // 20 products keeps 8.
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }

                                    Bundle data = new Bundle();
                                    data.putParcelable("layout_model", layoutModel);

                                    data.putBoolean("REQUEST_STATUS", true);
                                    msg.setData(data);
                                    mClient.send(msg);

                                } catch (Exception e) {
                                    // Failures while building the reply are reported as crashes,
                                    // and the client then receives no message for this request.
                                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {

                                // Fall back to the cached products of this layout
                                try {
                                    Message msg = Message.obtain(null, 55);
                                    Bundle data = new Bundle();

                                    ProductMapper productMapper = new ProductMapper(mContext);
                                    ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                    String resString = databaseHelper.getKeyValue(layoutModel.getId());
                                    data.putParcelable("layout_model", layoutModel);

                                    // An empty cache entry answers with REQUEST_STATUS false, so
                                    // the client still gets a reply, but without products.
                                    if (!TextUtils.isEmpty(resString)) {
                                        ArrayList<ProductModel> models = productMapper.parseProducts(resString, mContext.getString(R.string.currency));
                                        layoutModel.setProductModel(models);
                                        // Only a null parse result sets the limit to 0. An empty
                                        // parsed list leaves the limit above its size, because the
                                        // size check only lowers the limit when it is greater.
                                        if (models == null) {
                                            layoutModel.setLimit(0);
                                        } else {
                                            int size = models.size();
                                            if (layoutModel.getLimit() > size) {
                                                layoutModel.setLimit(size);
                                            }
                                        }
                                        data.putBoolean("REQUEST_STATUS", true);
                                    } else {
                                        data.putBoolean("REQUEST_STATUS", false);
                                    }

                                    msg.setData(data);
                                    mClient.send(msg);
                                } catch (Exception e) {
                                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } else {
                // Looks up the cache with the empty id itself, so this only returns products if
                // something was saved under that key.
                try {
                    Message msg = Message.obtain(null, 55);
                    Bundle bundle = new Bundle();

                    ProductMapper productMapper = new ProductMapper(mContext);
                    ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                    String resString = databaseHelper.getKeyValue(layoutModel.getId());

                    bundle.putParcelable("layout_model", layoutModel);

                    if (!TextUtils.isEmpty(resString)) {
                        ArrayList<ProductModel> models = productMapper.parseProducts(resString, mContext.getString(R.string.currency));
                        layoutModel.setProductModel(models);

                        if (models == null) {
                            layoutModel.setLimit(0);
                        } else {
                            int size = models.size();
                            if (layoutModel.getLimit() > size) {
                                layoutModel.setLimit(size);
                            }
                        }
                        bundle.putBoolean("REQUEST_STATUS", true);
                    } else {
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }

                    msg.setData(bundle);
                    mClient.send(msg);
                } catch (Exception e) {
                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Loads one collection's products for a layout. It uses the Storefront sorted query when no
     * integration is enabled, and otherwise uses Algolia.
     */
    private void _handleCategoryProductRequest(final Message requestMessage) {

        try {
            final Bundle data = requestMessage.getData();
            if (data == null) return;
            final LayoutModel layoutModel = data.getParcelable("layout_model");

            final CategoryModel categoryModel = layoutModel.getCategoryModel();
            final String collectionId = categoryModel.getCategory_id();
            final String sort_order = categoryModel.getSortOrder();
            // Writes the currency into the incoming request bundle. Nothing later in this method
            // reads that bundle entry.
            data.putString(mContext.getString(R.string.currency_key), mContext.getString(R.string.currency));
            final Messenger mClient = requestMessage.replyTo;

            ConfigModel configModel = new ConfigModel();
            if (data.containsKey("metafields")) {
                final String metafieldsStr = data.getString("metafields");
                JSONArray metafieldsArray = new JSONArray(metafieldsStr);
                if (metafieldsArray.length() > 0) {
                    ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifierList = new ArrayList<>();
                    metafieldIdentifierList = getMetafieldIdentifierList(metafieldIdentifierList, metafieldsArray);

                    configModel.object1 = metafieldIdentifierList;
                }

            }

            // The settings key is built from "global" plus the two integration resource strings.
            // When the preference is missing, the empty default skips integrations entirely.
            final String res = (mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)).getString("global" + mContext.getString(R.string.integrations_prefix) + mContext.getString(R.string.integrations_suffix), "");
            IntegrationsModel integrationsModel = null;

            // Use the first enabled integration from the stored settings
            if (!TextUtils.isEmpty(res)) {

                try {

                    JSONObject object = new JSONObject(res);
                    Iterator<String> iterator = object.keys();

                    // Picks the first key whose "enabled" is true, in the JSONObject's iteration
                    // order. An entry that has no "enabled" field throws, and the catch below then
                    // ends the scan with whatever was found so far, possibly nothing.
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject obj = object.getJSONObject(key);

                        if (obj.getBoolean("enabled")) {
                            integrationsModel = new IntegrationsModel();
                            integrationsModel.setType(key);
                            integrationsModel.setUrl(obj.optString("url"));
                            integrationsModel.setDetailsObject(obj);
                            break;
                        }

                    }
                } catch (Exception e) {

                }


            }
            // Copied into a final local so the anonymous callbacks below can capture it.
            final IntegrationsModel finalIntegrationsModel = integrationsModel;
            if (finalIntegrationsModel == null) {

                final CollectionSortedQuery sortedQuery = new CollectionSortedQuery(ClientFactory.create(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.currency), true);
                ArrayList<String> after = null;
                String initial_load = "";
                // Requests five more items than the layout shows, so a full page still fills it if
                // some items are dropped later. For example, an original limit of 10 gives a page
                // size of 15.
                int pageSize = layoutModel.getOriginalLimit() + 5;
                sortedQuery.fetchCollectionWithPageSize(collectionId, configModel, initial_load, sort_order, after, pageSize, new ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> list, String nextPageCursor, Boolean requestStatus, ConfigModel configModel) {

                        try {

                            ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                            Gson gson2 = new Gson();
                            // Overwrites the cached list for this layout on every successful page.
                            // A null list is saved as its JSON form, not as an empty entry.
                            databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(list));
                            Message msg = Message.obtain(null, 55);
                            Bundle data = new Bundle();

                            layoutModel.setProductModel(list);

                            if (list == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = list.size();
                                // Clamps against the original limit, not the current limit, so a
                                // layout that was shrunk by an earlier short result can grow back.
                                // For example, with an original limit of 10, a first result of 4
                                // items sets the limit to 4, and a later result of 12 items sets
                                // it back to 10.
                                if (layoutModel.getOriginalLimit() > size) {
                                    layoutModel.setLimit(size);
                                } else {
                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                }
                            }

                            data.putParcelable("layout_model", layoutModel);
                            data.putParcelableArrayList(mContext.getResources().getString(R.string.products_key), list);
                            // Passes the next-page cursor back to the client under "TAG" so it can
                            // request the following page.
                            data.putString("TAG", nextPageCursor);

                            data.putBoolean("REQUEST_STATUS", true);
                            msg.setData(data);
                            mClient.send(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            Message msg = Message.obtain(null, 55);
                            Bundle data = new Bundle();
                            // Online: drop the cache; offline: serve the cached products
                            if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                databaseHelper.saveKeyValue(layoutModel.getId(), "");
                                data.putBoolean("REQUEST_STATUS", false);
                            } else {
                                ProductMapper productMapper = new ProductMapper(mContext);
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                String resString = databaseHelper.getKeyValue(layoutModel.getId());
                                if (!TextUtils.isEmpty(resString)) {
                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(resString, mContext.getString(R.string.currency));

                                    layoutModel.setProductModel(productModels);
                                    if (productModels == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = productModels.size();
                                        // Unlike the success paths, this offline path clamps
                                        // against the current limit and can only lower it. A limit
                                        // that was shrunk earlier stays shrunk.
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    data.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    data.putBoolean("REQUEST_STATUS", false);
                                }
                            }
                            data.putParcelable("layout_model", layoutModel);
                            msg.setData(data);
                            mClient.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // A blank handle costs an extra collection fetch. If that fetch fails, onError
                // does nothing and the client gets no reply.
                if (TextUtils.isEmpty(categoryModel.getHandle())) {

                    // The Algolia request needs the collection handle, so fetch it first
                    CollectionFetcher collectionFetcher = new CollectionFetcher(ClientFactory.create(), SDKUtility.graphClient(), mContext);
                    collectionFetcher.fetchCollection(collectionId, configModel, new ServiceCallbacks.ResponseCallback<ConfigModel>() {
                        @Override
                        public void onResponse(ConfigModel config) {
                            try {
                                // The handle is only set when the fetch returns one. Otherwise
                                // Algolia is still called with the blank handle.
                                if (config.object4 != null) {
                                    String handle = String.valueOf(config.object4);
                                    categoryModel.setHandle(handle);
                                }
                                callAlgoliaMerchandaiseProducts(mClient, categoryModel, "", sort_order, finalIntegrationsModel, mContext.getString(R.string.currency), configModel, layoutModel);
                            } catch (Exception e) {

                            }
                        }
                        @Override
                        public void onError(Throwable t) {

                        }
                    });
                } else {
                    callAlgoliaMerchandaiseProducts(mClient, categoryModel, "", sort_order, finalIntegrationsModel, mContext.getString(R.string.currency), configModel, layoutModel);
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Fetches a collection page from Algolia. It then, when metafield identifiers were requested,
     * enriches the products before caching them and replying to the client.
     */
    private void callAlgoliaMerchandaiseProducts(final Messenger mClient, CategoryModel categoryModel,
                                                 String cursor, String sort_order,
                                                 IntegrationsModel integrationsModel,
                                                 String currency, final ConfigModel mainConfigModel, final LayoutModel layoutModel) {
        // Uses the same page size as the Storefront path, the original limit plus 5, so both
        // sources return the same number of items for a layout.
        AlgoliaSearchManager
                .getInstance()
                .getCollectionProducts(mContext, categoryModel.getCategory_id(), categoryModel.getHandle(), sort_order, integrationsModel, cursor, currency, layoutModel.getOriginalLimit() + 5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new Observer<ConfigModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ConfigModel value) {

                        try {
                            JSONObject algoliaResponse = null;
                            if (value.object2 != null) {
                                algoliaResponse = (JSONObject) value.object2;
                            }
                            // An empty or missing response object, or a REQUEST_STATUS of false,
                            // sends nothing to the client.
                            if (algoliaResponse != null && algoliaResponse.length() > 0) {
                                boolean request_status = algoliaResponse.getBoolean("REQUEST_STATUS");
                                if (request_status) {
                                    ArrayList<ProductModel> list = null;
                                    String nextPageCursor = "";
                                    if (value.object1 != null) {
                                        list = (ArrayList<ProductModel>) value.object1;
                                    }

                                    if (algoliaResponse.has("TAG")) {
                                        nextPageCursor = algoliaResponse.getString("TAG");
                                    }

                                    ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = null;
                                    if (mainConfigModel.object1 != null && (mainConfigModel.object1 instanceof ArrayList)) {
                                        metafieldsIdentifiers = (ArrayList<Storefront.HasMetafieldsIdentifier>) mainConfigModel.object1;
                                    }
                                    // Metafields are fetched in a second step for the Algolia
                                    // products. The reply is sent only when that step returns a
                                    // non-null result.
                                    if (metafieldsIdentifiers != null && metafieldsIdentifiers.size() > 0) {
                                        RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(mContext, list, null, true, false, metafieldsIdentifiers, new TaskCallback() {
                                            public void onTaskStarted() {

                                            }

                                            @Override
                                            public void onTaskCompleted(Object obj) {
                                                if (obj != null) {
                                                    try {
                                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) obj;
                                                        ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                                        Gson gson2 = new Gson();
                                                        databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(products));

                                                        Message msg = Message.obtain(null, 55);
                                                        Bundle data = new Bundle();

                                                        layoutModel.setProductModel(products);
                                                        if (products == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int size = products.size();
                                                            if (layoutModel.getOriginalLimit() > size) {
                                                                layoutModel.setLimit(size);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        }

                                                        data.putParcelable("layout_model", layoutModel);
                                                        data.putParcelableArrayList(mContext.getResources().getString(R.string.products_key), products);
                                                        // The cursor is sent blank on this path, so the
                                                        // client cannot page further after a
                                                        // metafield-enriched result.
                                                        data.putString("TAG", "");

                                                        data.putBoolean("REQUEST_STATUS", true);
                                                        msg.setData(data);
                                                        mClient.send(msg);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            // A failed metafield fetch sends no reply, so the
                                            // client keeps waiting.
                                            @Override
                                            public void onTaskFailed(Object error) {

                                            }
                                        });

                                    } else {
                                        try {
                                            ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                            Gson gson2 = new Gson();
                                            databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(list));

                                            Message msg = Message.obtain(null, 55);
                                            Bundle data = new Bundle();

                                            layoutModel.setProductModel(list);
                                            if (list == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int size = list.size();
                                                if (layoutModel.getOriginalLimit() > size) {
                                                    layoutModel.setLimit(size);
                                                } else {
                                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                }
                                            }

                                            data.putParcelable("layout_model", layoutModel);
                                            data.putParcelableArrayList(mContext.getResources().getString(R.string.products_key), list);
                                            data.putString("TAG", nextPageCursor);

                                            data.putBoolean("REQUEST_STATUS", true);
                                            msg.setData(data);
                                            mClient.send(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            Message msg = Message.obtain(null, 55);
                            Bundle data = new Bundle();
                            // Online: drop the cache; offline: serve the cached products
                            if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                databaseHelper.saveKeyValue(layoutModel.getId(), "");
                                data.putBoolean("REQUEST_STATUS", false);
                            } else {
                                ProductMapper productMapper = new ProductMapper(mContext);
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                String resString = databaseHelper.getKeyValue(layoutModel.getId());
                                if (!TextUtils.isEmpty(resString)) {
                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(resString, mContext.getString(R.string.currency));

                                    layoutModel.setProductModel(productModels);
                                    if (productModels == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = productModels.size();
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    data.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    data.putBoolean("REQUEST_STATUS", false);
                                }
                            }
                            data.putParcelable("layout_model", layoutModel);
                            msg.setData(data);
                            mClient.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    /**
     * Requests are routed on their "TAG" string, compared case-insensitively against resource
     * tags; a null bundle or an unmatched tag gets no reply.
     */
    private void _handleGuestLoginRequest(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String requestType = data.getString("TAG");
            if (requestType.equalsIgnoreCase(mContext.getResources().getString(R.string.tag_init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (requestType.equalsIgnoreCase(mContext.getResources().getString(R.string.tag_guest_login))) {
                if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                    ArrayList<FormModel> dataSet = (ArrayList<FormModel>) data.getSerializable(mContext.getResources().getString(R.string.key_data));
                } else {
                    // The offline reply carries REQUEST_STATUS false, the original TAG and the
                    // no-internet message under the request id.
                    try {
                        Message response = Message.obtain(null, msg.what);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG", requestType);
                        bundle.putString(mContext.getResources().getString(R.string.key_message), mContext.getResources().getString(R.string.no_internet_message));
                        response.setData(bundle);
                        msg.replyTo.send(response);
                    } catch (Exception e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }

            }
        }
    }


    private void _handleInitGuestLoginRequest(Message msg) {
        try {
            // The init reply uses what 37 rather than msg.what, and its data is the guest login
            // form JSON taken directly from resources.
            Message response = Message.obtain(null, 37);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(R.string.tag_init));
            bundle.putString(mContext.getString(R.string.key_data), mContext.getString(R.string.guest_login_form_json));
            response.setData(bundle);
            msg.replyTo.send(response);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }


    private void _handleNativeLogoutRequest(Message msg) {
        try {
            Bundle Data = msg.getData();
            String forcelogout = "";
            // force_logout defaults to an empty string when the key is absent or the bundle is
            // null.
            if (Data != null && Data.containsKey(mContext.getString(R.string.key_force_logout)))
                forcelogout = Data.getString(mContext.getString(R.string.key_force_logout), "");
            // LogoutHandler takes the request id and replyTo so the reply reaches the requesting
            // client.
            new LogoutHandler(msg.what, msg.replyTo, mContext, forcelogout).start();
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }

    }


    private void _handleNativeRegisterRequest(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String requestType = data.getString("TAG");
            // requestType is dereferenced without a null check, so a request without a "TAG"
            // string throws here.
            if (requestType.equalsIgnoreCase(mContext.getResources().getString(R.string.tag_init))) {
                _handleInitRegisterFormRequest(msg);
            } else if (requestType.equalsIgnoreCase(mContext.getResources().getString(R.string.tag_register))) {
                if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                    ArrayList<FormModel> dataSet = (ArrayList<FormModel>) data.getSerializable(mContext.getResources().getString(R.string.key_data));
                    // A non-empty contact_number in the request is added to the submitted fields
                    // as its own FormModel with id contact_number.
                    if (data.containsKey("contact_number")) {
                        String mobile = data.getString("contact_number");
                        if (!TextUtils.isEmpty(mobile)) {
                            FormModel mobileField = new FormModel();
                            mobileField.setId("contact_number");
                            mobileField.setValue(mobile);
                            dataSet.add(mobileField);
                        }
                    }
                    // RegisterTask replies on msg.replyTo under the original request id.
                    new RegisterTask(msg.what, msg.replyTo, mContext, dataSet, null).collectFormFields();
                } else {
                    // Offline requests are answered at once with REQUEST_STATUS false, the
                    // original TAG and the no-internet message, and no task is started.
                    try {
                        Message response = Message.obtain(null, msg.what);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG", requestType);
                        bundle.putString(mContext.getResources().getString(R.string.key_message), mContext.getResources().getString(R.string.no_internet_message));
                        response.setData(bundle);
                        msg.replyTo.send(response);
                    } catch (Exception e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

                    }
                }

            }
        }
    }


    private void _handleInitRegisterFormRequest(Message msg) {
        try {
            // The init reply for registration uses what 20 rather than msg.what.
            Message response = Message.obtain(null, 20);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(R.string.tag_init));
            // The base form is the init reply's login_register form (stored under formKey); extra
            // fields stored in preferences are appended to its "form" array.
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            JSONObject formObject = new JSONObject(pref.getString(mContext.getString(StringKeys.formKey), ""));
            String jsonArrayExtra = pref.getString(mContext.getString(R.string.pref_register_extra_fields), "");
            if (!TextUtils.isEmpty(jsonArrayExtra)) {
                try {
                    JSONArray mergedJson = formObject.getJSONArray("form");
                    JSONArray subscribeJson = new JSONArray(jsonArrayExtra);
                    for (int index = 0; index < subscribeJson.length(); index++) {
                        JSONObject subscriptionObject = subscribeJson.getJSONObject(index);
                        // Only entries whose "show" is true are appended; an entry without "show"
                        // throws and stops the merge, but entries already appended stay in the
                        // form.
                        boolean show = subscriptionObject.getBoolean("show");
                        if (show) {
                            mergedJson.put(subscriptionObject);
                        }
                    }
                } catch (Exception e) {
                    // extra fields are optional; on a malformed list the base form is sent as is
                }
            }
            bundle.putString(mContext.getString(R.string.key_data), formObject.toString());
            response.setData(bundle);
            msg.replyTo.send(response);

        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }


    private void _handleCustomCollectionRequest(Message msg) {

        try {
            // This request always returns REQUEST_STATUS false under the original request id.
            Message response = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            response.setData(bundle);
            msg.replyTo.send(response);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, "shopify", "", getClass().getSimpleName());
        }
    }


    private void _handleBannerDataRequest( Message msg) {

        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean featureBanners = sharedPref.getBoolean(mContext.getString(R.string.pref_feature_banners_enabled), true);
        boolean flipper = sharedPref.getBoolean(mContext.getString(R.string.pref_flipper_enabled), true);
        // Banners load if either display mode is enabled; both preferences default to true, so an
        // unset preference still loads banners.
        if (featureBanners || flipper) {

            new BannerService(msg.what, msg.replyTo, mContext).loadBanners();
        } else {
            // With both modes off, one bundle with REQUEST_STATUS and SHOW false is sent twice,
            // once under the request id and once under what 3, so both listeners are told to hide
            // banners.
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message messageToSend = Message.obtain(null, msg.what);
            messageToSend.setData(bundle);
            Message message = Message.obtain(null, 3);
            message.setData(bundle);
            try {
                msg.replyTo.send(messageToSend);
                msg.replyTo.send(message);
            } catch (RemoteException e) {
                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

            }


        }

    }

    private void _handleCartOutOfStockRequest(Message msg) {

        Bundle data = msg.getData();
        try {
            ArrayList<String> skuPaths = data.getStringArrayList(mContext.getString(R.string.key_data));

        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }

    }


    private void _handleCategoryResponse(final Message msg) {

        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        new MainMenuLoader(mContext).fetchCustomers().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Bundle value) {
                try {
                    Message response = Message.obtain(null, id);
                    response.setData(value);
                    replyTo.send(response);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {

                // A failed category load switches the session to trial mode and drops the cached
                // top categories and the cart-loaded flag, so later screens do not act on stale
                // menu data.
                AppSession.trialMode = true;
                appDataHandler.getTopCategories().clear();
                appDataHandler.setCartLoaded(false);
                // The client always gets a reply on failure, a bundle with REQUEST_STATUS false
                // under the original request id.
                try {
                    Message response = Message.obtain(null, id);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    response.setData(bundle);
                    replyTo.send(response);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
            }
        });


    }



    /**
     * Answers one config request by replying on msg.replyTo with a new Message that keeps the same
     * what code. The reply always carries TAG set to config_response and REQUEST_STATUS true. A
     * missing bundle or a missing TAG means no reply is sent, so the caller gets no answer at all.
     * Any exception from parsing or sending is caught at the end and reported, and no reply goes
     * out.
     */
    private void _handleConfigRequest(final Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle == null)
                return;
            if (!bundle.containsKey("TAG"))
                return;
            String TAG = bundle.getString("TAG");
            // There is no return at the end of this branch, so the tag checks below still run
            // after this reply. They only send a second reply if another tag resource has the same
            // string value.
            if (TAG.equals(mContext.getResources().getString(R.string.tag_redirection_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                newBundle.putBoolean("REQUEST_STATUS", true);
                // Tells the receiver that the redirection config has finished loading.
                newBundle.putBoolean(mContext.getResources().getString(R.string.tag_redirection_config), false);
                PrefsStore store = PrefsStore.getInstance();
                // If the preference has never been written, this defaults to false, so no
                // redirection is reported.
                boolean needRedirection = store.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.need_redirection), false);
                newBundle.putBoolean(mContext.getResources().getString(R.string.key_need_redirection), needRedirection);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
            }

            if (TAG.equals(mContext.getResources().getString(R.string.tag_variant_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                newBundle.putBoolean("REQUEST_STATUS", true);
                PrefsStore store = PrefsStore.getInstance();
                boolean needRedirection = store.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.need_redirection), false);
                newBundle.putBoolean(mContext.getResources().getString(R.string.key_need_redirection), needRedirection);
                // This defaults to true, so only the default variant is shown until the preference
                // is stored as false.
                boolean showDefaultVariantOnly = store.getBoolean(mContext, mContext.getPackageName(), "show_default_variant_only", true);
                newBundle.putBoolean("show_default_variant_only", showDefaultVariantOnly);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            // The category elements and theme are only built when the request sets send_list.
            // Without it the reply holds just TAG and REQUEST_STATUS.
            if (TAG.equals(mContext.getResources().getString(R.string.tag_category_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                final Bundle newBundle = new Bundle();
                boolean isToSend = bundle.getBoolean("send_list");
                if (isToSend) {
                    PlobalFunctions functions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    // The feature found by id is only the fallback. A non-empty app_feature_id in
                    // the request replaces it, and if that feature's JSON is invalid, new
                    // JSONObject throws and the outer handler catches it.
                    JSONObject categoryFeature = functions.getFeatureById("25");
                    if (bundle.containsKey("app_feature_id")) {
                        String app_feature_id = bundle.getString("app_feature_id");
                        if (!TextUtils.isEmpty(app_feature_id)) {
                            String json = functions.getFeatureJsonById(app_feature_id);
                            categoryFeature = new JSONObject(json);
                        }
                    }
                    if (categoryFeature != null) {
                        PrefsStore store = PrefsStore.getInstance();
                        String layout_id = categoryFeature.isNull("layout_id") ? "" : categoryFeature.getString("layout_id");
                        // For this layout the cached category_json is cleared to an empty string
                        // before the new elements are built, so old category data is not reused.
                        if (layout_id.equalsIgnoreCase("34")) {
                            //reset previous category json
                            store.putString(mContext, mContext.getPackageName(), "category_json", "");
                        }
                        JSONObject elemJson = null;
                        JSONArray configArr = new JSONArray();
                        // If elements_json, configuration or arrangement is missing, configArr
                        // stays an empty array and elemJson may stay null. The layout utility is
                        // still called with those values, so the reply can carry an empty element
                        // list.
                        try {
                            elemJson = categoryFeature.getJSONObject("elements_json").getJSONObject("configuration");
                            configArr = elemJson.getJSONArray("arrangement");
                        } catch (Exception e) {
                            // keep the defaults when the configuration is missing
                        }
                        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
                        // The third argument "-1" is passed unchanged to the layout utility.
                        ArrayList<LayoutModel> elements = layoutUtility.getCategoryElementsList(mContext, configArr, "-1");
                        newBundle.putParcelableArrayList(mContext.getString(R.string.key_category_elements), elements);
                        // The theme config is only added when the utility returns one. Receivers
                        // have to treat the key as optional.
                        CategoryConfigModel categoryConfigModel = layoutUtility.getCategoryThemeConfig(elemJson, null);
                        if (categoryConfigModel != null)
                            newBundle.putParcelable(mContext.getString(R.string.key_category_theme_config), categoryConfigModel);

                    }

                }
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }

            if (TAG.equals(mContext.getResources().getString(R.string.tag_account_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                // Account settings are read from the shared preferences file named after the
                // package. Login and signup both default to true when they have not been stored.
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean needLogin = preferences.getBoolean(mContext.getString(R.string.need_login), true);
                boolean needSignup = preferences.getBoolean(mContext.getString(R.string.need_signup), true);
                newBundle.putBoolean(mContext.getString(R.string.key_need_signup), needSignup);
                // If no language has been saved, the value defaults to the literal "external".
                String language = preferences.getString(mContext.getString(R.string.language), "external");
                newBundle.putString(mContext.getString(R.string.language), language);

                boolean showLanguage = preferences.getBoolean(mContext.getString(R.string.show_language), false);
                newBundle.putBoolean(mContext.getString(R.string.show_language), showLanguage);
                boolean isSupportLiquid = preferences.getBoolean(mContext.getString(R.string.support_liquid), false);
                newBundle.putBoolean(mContext.getString(R.string.support_liquid), isSupportLiquid);
                // The language list is only included when languages are shown. When showLanguage
                // is false, the key is left out rather than set to empty.
                if (showLanguage) {
                    String languagesList = preferences.getString(mContext.getString(R.string.languages_list), "");
                    newBundle.putString(mContext.getString(R.string.languages_list), languagesList);
                }
                // The restart flag is copied from the static AppConfig state when the request is
                // handled, not from preferences.
                newBundle.putBoolean(mContext.getString(R.string.restart_pending), AppConfig.RestartState.restartPending);
                if (AppConfig.RestartState.restartPending) {
                    String languagesResponse = "";
                    if (!TextUtils.isEmpty(languagesResponse)) {
                        try {
                            JSONObject langObj = new JSONObject(languagesResponse);
                            if (!langObj.isNull("languages")) {
                                JSONArray langArr = langObj.getJSONArray("languages");
                                if (langArr.length() > 0) {
                                    newBundle.putString(mContext.getString(R.string.downloaded_languages), langArr.toString());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                String name = preferences.getString(mContext.getString(R.string.saved_name), "");
                String currency = preferences.getString(mContext.getString(R.string.currency), "");
                String rateType = preferences.getString(mContext.getString(R.string.rate_type), "");
                String isoCode = preferences.getString(mContext.getString(R.string.iso_code), "");
                // Stored values that equal the text "null" in any letter case are left out of the
                // reply, the same as absent ones. An empty string still passes and is sent.
                if (name != null && !name.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.saved_name), name);
                if (currency != null && !currency.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.currency), currency);
                if (rateType != null && !rateType.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.rate_type), rateType);
                if (isoCode != null && !isoCode.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.iso_code), isoCode);
                newBundle.putBoolean(mContext.getString(R.string.key_need_login), needLogin);
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }

            if (TAG.equals(mContext.getResources().getString(R.string.tag_integrations_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                PlobalFunctions functions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                // When the configuration feature is missing, no integration keys are added, but
                // the reply still reports success and loading false.
                JSONObject configJson = functions.getFeatureById(mContext.getString(R.string.feature_id_configuration));
                if (configJson != null) {
                    // One malformed entry anywhere in the arrangement, such as a missing type,
                    // label or show field, throws and stops the whole parse. In that case neither
                    // integration list is added to the reply, even if some entries had already
                    // been read.
                    try {
                        JSONObject obj = configJson.getJSONObject("elements_json").getJSONObject("integrations");
                        if (obj.has("name")) {
                            newBundle.putString(mContext.getResources().getString(R.string.key_integrations_name), obj.getString("name"));
                        }
                        JSONArray _array = obj.getJSONArray("arrangement");
                        ArrayList<IntegrationsModel> _integrations = new ArrayList<>();
                        for (int i = 0; i < _array.length(); i++) {
                            JSONObject object = _array.getJSONObject(i);
                            String type = object.getString("type");
                            switch (type) {
                                // A note_attributes entry expands into one model per element in
                                // its nested integrations array. It has no show check, so every
                                // element is added.
                                case "note_attributes":
                                    JSONArray arr = object.getJSONArray("integrations");
                                    for (int k = 0; k < arr.length(); k++) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        JSONObject object1 = arr.getJSONObject(k);
                                        if (object1.has("required")) {
                                            model.setRequired(object1.getBoolean("required"));
                                        }
                                        String _type = object1.getString("type");
                                        model.setType(_type);
                                        // Only local_delivery entries get an id, taken from their
                                        // name. Their time-slot details are only set when
                                        // time_slot_api includes a url.
                                        if (_type.equals("local_delivery")) {
                                            if (object1.has("time_slot_api")) {
                                                JSONObject timeSlotJson = object1.getJSONObject("time_slot_api");
                                                if (timeSlotJson.has("url")) {
                                                    CartLocalDeliveryModel cartLocalDeliveryModel = new CartLocalDeliveryModel();
                                                    cartLocalDeliveryModel.setUrl(timeSlotJson.getString("url"));
                                                    model.setDetailsObject(cartLocalDeliveryModel);
                                                }
                                            }
                                            model.setId(object1.getString("name"));
                                        }
                                        _integrations.add(model);
                                    }
                                    break;
                                default:
                                    // Every other type is only added when show is true. Those
                                    // entries need a label field, or getString throws.
                                    if (object.getBoolean("show")) {
                                        IntegrationsModel _model = new IntegrationsModel();
                                        if (object.has("required")) {
                                            _model.setRequired(object.getBoolean("required"));
                                        }
                                        _model.setType(type);
                                        switch (type) {
                                            case "text":
                                                // Text fields default to 3 lines. The value from
                                                // no_of_lines is stored as an Integer in the details
                                                // object.
                                                int number_of_lines = 3;
                                                if (object.has("no_of_lines")) {
                                                    number_of_lines = object.getInt("no_of_lines");
                                                }
                                                _model.setDetailsObject(number_of_lines);
                                                break;
                                            case "checkbox":
                                                if (object.has("attribute_value")) {
                                                    _model.setDefault_values(object.getString("attribute_value"));
                                                }
                                                if (object.has("attribute_id")) {
                                                    _model.setId(object.getString("attribute_id"));
                                                }
                                                if (object.has("error_message")) {
                                                    _model.setError_message(object.getString("error_message"));
                                                }
                                                break;
                                        }
                                        _model.setLabel(object.getString("label"));
                                        _integrations.add(_model);
                                    }
                                    break;
                            }
                        }
                        // Personalizer entries are only read when the static personalizer flag is
                        // on. They are sent under their own key, apart from the other
                        // integrations. Entries with a null type are skipped without raising an
                        // error.
                        if (AppConfig.PersonalizerSettings.personalizerEnabled && obj.has("limespot")) {
                            ArrayList<IntegrationsModel> _limesopt = new ArrayList<>();
                            JSONObject limespotObj = obj.getJSONObject("limespot");
                            JSONArray limespotArr = limespotObj.getJSONArray("arrangement");
                            for (int k = 0; k < limespotArr.length(); k++) {
                                JSONObject limespotArrObj = limespotArr.getJSONObject(k);
                                if (limespotArrObj.getBoolean("show")) {
                                    if (!limespotArrObj.isNull("type")) {
                                        IntegrationsModel limespotModel = new IntegrationsModel();
                                        limespotModel.setType(limespotArrObj.getString("type"));
                                        limespotModel.setLabel(limespotArrObj.getString("label"));
                                        _limesopt.add(limespotModel);
                                    }
                                }
                            }
                            // Empty lists are never put in the bundle. Receivers should expect the
                            // key to be absent rather than an empty list.
                            if (_limesopt.size() > 0)
                                newBundle.putSerializable(mContext.getString(R.string.key_personalizer_integrations), _limesopt);
                        }
                        if (_integrations.size() > 0)
                            newBundle.putSerializable(mContext.getString(R.string.integrations), _integrations);
                    } catch (Exception e) {
                        String error = e.getMessage();
                    }
                }
                newBundle.putBoolean("REQUEST_STATUS", true);
                // Tells the receiver that integrations are no longer loading, even when none could
                // be parsed.
                newBundle.putBoolean(mContext.getResources().getString(R.string.key_integrations_loading), false);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            if (TAG.equals(mContext.getResources().getString(R.string.tag_product_detail_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                // Product detail flags are sent as a JSON string under the config_response key,
                // not as separate bundle booleans. This reply has no TAG key. Variant, review and
                // add-to-cart default to true, while description defaults to false.
                JSONObject dataJson = new JSONObject();
                newBundle.putBoolean("REQUEST_STATUS", true);
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean showVariant = preferences.getBoolean(mContext.getString(R.string.show_variant), true);
                boolean showReview = preferences.getBoolean(mContext.getString(R.string.show_review), true);
                boolean addToCart = preferences.getBoolean(mContext.getString(R.string.show_add_to_cart), true);
                boolean showDescription = preferences.getBoolean(mContext.getString(R.string.show_description), false);
                dataJson.put(mContext.getString(R.string.show_description), showDescription);
                dataJson.put(mContext.getString(R.string.key_show_variant), showVariant);
                dataJson.put(mContext.getString(R.string.key_show_review), showReview);
                dataJson.put(mContext.getString(R.string.show_add_to_cart), addToCart);
                ArrayList<IntegrationsModel> _integrations = new ArrayList<>();
                //integrations
                String scriptsJson = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "scripts", "");
                if (!TextUtils.isEmpty(scriptsJson)) {
                    try {
                        JSONObject obj = new JSONObject(scriptsJson);
                        if (!obj.isNull("webviews")) {
                            JSONArray arr = obj.getJSONArray("webviews");
                            if (arr != null && arr.length() > 0) {
                                // Webviews come first in the list, followed by personalizer,
                                // reviews and quantity selector entries. Items are added in this
                                // order, so the list order follows the code order.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject arrObj = arr.getJSONObject(i);
                                    if (arrObj.getBoolean("show")) {
                                        IntegrationsModel integrationsModel = new IntegrationsModel();
                                        integrationsModel.setType("webview");
                                        integrationsModel.setValue(arrObj.getString("link"));
                                        // A webview entry without a position or link throws, and
                                        // this skips the rest of the webviews.
                                        integrationsModel.setPosition(arrObj.getString("position"));
                                        _integrations.add(integrationsModel);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }
                if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                    String limespot = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limespot)) {
                        try {
                            JSONObject obj = new JSONObject(limespot);
                            if (!obj.isNull("arrangement")) {
                                JSONArray arr = obj.getJSONArray("arrangement");
                                if (arr != null && arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject arrObj = arr.getJSONObject(i);
                                        if (arrObj.getBoolean("show")) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            // Personalizer and review entries always get the
                                            // position below_description.
                                            integrationsModel.setPosition("below_description");
                                            integrationsModel.setType(arrObj.getString("type"));
                                            integrationsModel.setLabel(arrObj.getString("label"));
                                            _integrations.add(integrationsModel);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // malformed settings are skipped
                        }
                    }
                }

                //reviews
                String reviews = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "reviews", "");
                if (!TextUtils.isEmpty(reviews)) {
                    try {
                        JSONObject obj = new JSONObject(reviews);
                        if (!obj.isNull("show")) {
                            boolean show = obj.getBoolean("show");
                            if (show) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                integrationsModel.setType("reviews");
                                // The review provider's type is stored as the model id, while the
                                // model type is the fixed value "reviews".
                                integrationsModel.setId(obj.getString("type"));
                                integrationsModel.setPosition("below_description");
                                _integrations.add(integrationsModel);
                            }
                        }
                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }
                //quantity selector
                String quantity = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "quantity_selector", "");
                if (!TextUtils.isEmpty(quantity)) {
                    try {
                        JSONObject obj = new JSONObject(quantity);
                        // A quantity selector setting without a show field throws, and the entry
                        // is skipped.
                        boolean show = obj.getBoolean("show");
                        if (show) {
                            IntegrationsModel integrationsModel = new IntegrationsModel();
                            integrationsModel.setType("quantity_selector");
                            _integrations.add(integrationsModel);
                        }
                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }
                if (_integrations.size() > 0)
                    newBundle.putSerializable(mContext.getResources().getString(R.string.integrations), _integrations);
                newBundle.putString(mContext.getString(R.string.config_response), dataJson.toString());
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            if (TAG.equals(mContext.getResources().getString(R.string.tag_search_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                //searchanise json

                String searchaniseJson = preferences.getString(mContext.getString(R.string.integrations) + mContext.getString(R.string.tag_search_config), "");
                if (!TextUtils.isEmpty(searchaniseJson)) {
                    try {
                        JSONObject searchanise = new JSONObject(searchaniseJson);
                        if (searchanise.has("searchanise")) {
                            JSONObject searchaniseObj = searchanise.getJSONObject("searchanise");
                            if (searchaniseObj.getBoolean("enabled")) {
                                if (!searchaniseObj.isNull("url")) {
                                    IntegrationsModel model = new IntegrationsModel();
                                    model.setType("searchanise");
                                    model.setDetailsObject(searchaniseObj.getString("url"));
                                    newBundle.putSerializable(mContext.getString(R.string.integrations), model);
                                }

                            }
                        }

                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }

                // app_feature_id is always included. It is an empty string when nothing has been
                // stored.
                newBundle.putString("app_feature_id", preferences.getString(mContext.getString(R.string.tag_search_config) + "app_feature_id", ""));
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            // This reply has no TAG key. Its config_response is always the JSON of an empty
            // object, because dataJson is never filled in.
            if (TAG.equals(mContext.getResources().getString(R.string.tag_personalizer_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                JSONObject dataJson = new JSONObject();
                newBundle.putBoolean("REQUEST_STATUS", true);
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

                if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                    String limespot = preferences.getString(mContext.getString(R.string.tag_personalizer_config) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limespot)) {
                        try {
                            JSONObject obj = new JSONObject(limespot);
                            // The list is created inside this check, and it is only put in the
                            // bundle when at least one entry has show set to true.
                            if (!obj.isNull("arrangement")) {
                                ArrayList<IntegrationsModel> _integrations = new ArrayList<>();
                                JSONArray arr = obj.getJSONArray("arrangement");
                                if (arr != null && arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject arrObj = arr.getJSONObject(i);
                                        if (arrObj.getBoolean("show")) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            integrationsModel.setType(arrObj.getString("type"));
                                            integrationsModel.setLabel(arrObj.getString("label"));
                                            _integrations.add(integrationsModel);
                                        }
                                    }
                                    if (_integrations.size() > 0) {
                                        newBundle.putSerializable(mContext.getResources().getString(R.string.integrations), _integrations);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // malformed settings are skipped
                        }
                    }
                }

                newBundle.putString(mContext.getString(R.string.config_response), dataJson.toString());
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            // The More page's rows and titles, as the init settings stored them under the texts
            // of this reply. A flag never stored is false, which hides its row; a title never
            // stored is left out, so the page keeps its own.
            if (TAG.equals(mContext.getResources().getString(R.string.more_page))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                for (int key : new int[]{R.string.is_contact_us, R.string.is_show_your_love, R.string.tag_multi_currency, R.string.tag_shopify_currency, R.string.tag_multi_lang}) {
                    newBundle.putBoolean(mContext.getString(key), preferences.getBoolean(mContext.getString(key), false));
                }
                for (int key : new int[]{R.string.tag_multi_currency_list, R.string.tag_multi_lang_list, R.string.tag_more_title, R.string.tag_info_title,
                        R.string.tag_show_love_title, R.string.tag_showContactUs_title, R.string.tag_more_webview_type}) {
                    if (preferences.contains(mContext.getString(key))) {
                        newBundle.putString(mContext.getString(key), preferences.getString(mContext.getString(key), ""));
                    }
                }
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }

        } catch (Exception e) {
            // Failures are reported with the class name as their source. Because no reply is sent,
            // the requester has to handle getting no answer.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Builds the home screen layout list from the server arrangement array, one LayoutModel per
     * entry whose "show" flag is not false. A failure part way returns the entries built so far
     * rather than throwing.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray jsonArray) {

        ArrayList<LayoutModel> arrayList = new ArrayList<LayoutModel>();
        DynamicLayoutUtility util = DynamicLayoutUtility.getInstance();
        ShopifyDatabaseHelper mDbHelper = null;
        Utility utility = null;
        ProductMapper productMapper = null;
        int oFFSET = 0;
        try {
            mDbHelper = new ShopifyDatabaseHelper(mContext);
            utility = Utility.getInstance(mContext);
            productMapper = new ProductMapper(mContext);
            // Only menu type "7" gets the search bar row, and every later position is shifted by
            // one to make room for it.
            if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7")) {
                LayoutModel layoutModel = new LayoutModel();
                layoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                layoutModel.setPosition(0);
                arrayList.add(layoutModel);
                oFFSET = 1;// the search bar takes position 0
            }
        } catch (Exception e) {
            // If the helpers cannot be created, nothing from the array is read, so the result
            // holds at most the search bar row.
            return arrayList;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jobj = jsonArray.getJSONObject(i);
                // entries without a "show" flag are shown
                boolean show = true;
                if (!jobj.isNull("show")) {
                    show = jobj.getBoolean("show");
                }
                if (show) {
                    LayoutModel layoutModel = new LayoutModel();
                    // Position comes from the array index, not from the count of shown entries, so
                    // hidden entries leave gaps. With the search bar present, hidden entry 1 and
                    // shown entry 2 give positions 0 and 3.
                    layoutModel.setPosition(i + oFFSET);
                    int limit = 0;
                    if (!jobj.isNull("limit"))
                        limit = jobj.getInt("limit");
                    layoutModel.setLimit(limit);
                    // The limit from the server is kept as the original limit before any clamping
                    // below lowers the working limit.
                    layoutModel.setOriginalLimit(limit);
                    String type = "";
                    if (!jobj.isNull("type"))
                        type = jobj.getString("type");
                    layoutModel.setType(type);
                    String id = "";
                    if (!jobj.isNull("id"))
                        id = jobj.getString("id");

                    layoutModel.setId(id);

                    layoutModel.setLayout_id(jobj.isNull("layout_id") ? "" : jobj.getString("layout_id"));

                    layoutModel.setName(jobj.isNull("name") ? "" : jobj.getString("name"));

                    layoutModel.setUrl(jobj.isNull("url") ? "" : jobj.getString("url"));

                    boolean disable_cache = false;
                    if (!jobj.isNull("cache_disabled"))
                        disable_cache = jobj.getBoolean("cache_disabled");
                    layoutModel.setCache_disabled(disable_cache);

                    // Unknown or empty types still produce a row with the common fields only.
                    switch (type) {
                        case "banner":
                            layoutModel.setList(util.getBannerList(mContext, utility, productMapper, jobj));
                            // A missing banner list forces the limit to 0, so the row shows
                            // nothing.
                            if (layoutModel.getList() == null)
                                layoutModel.setLimit(0);
                            else {
                                // The limit is capped at the number of banners parsed. A limit of
                                // 10 with 4 banners becomes 4, and a limit of 2 stays 2.
                                int half = layoutModel.getList().size();
                                if (layoutModel.getLimit() > half)
                                    layoutModel.setLimit(half);
                            }
                            if (!jobj.isNull("slide_time")) {
                                layoutModel.setTimer(jobj.getString("slide_time"));
                            }
                            break;
                        case "promo":
                        case "animated_promo":
                            // Same clamping as the banner case, with no slide timer.
                            layoutModel.setList(util.getBannerList(mContext, utility, productMapper, jobj));
                            if (layoutModel.getList() == null)
                                layoutModel.setLimit(0);
                            else {
                                int half = layoutModel.getList().size();
                                if (layoutModel.getLimit() > half)
                                    layoutModel.setLimit(half);
                            }
                            break;
                        case "announcement_promo":
                            // Same clamping as the banner case, with no slide timer.
                            layoutModel.setList(util.getBannerList(mContext, utility, productMapper, jobj));
                            if (layoutModel.getList() == null)
                                layoutModel.setLimit(0);
                            else {
                                int half = layoutModel.getList().size();
                                if (layoutModel.getLimit() > half)
                                    layoutModel.setLimit(half);
                            }
                            break;
                        case "staggered":
                            ArrayList<LayoutModel> staggeredList = new ArrayList<LayoutModel>();
                            // A staggered entry without a "data" array throws here, which ends the
                            // whole parse and returns the rows built so far.
                            JSONArray data = jobj.getJSONArray("data");
                            for (int k = 0; k < data.length(); k++) {
                                JSONObject innerjObj = data.getJSONObject(k);
                                LayoutModel layoutModel1 = new LayoutModel();
                                // an inner entry without its own limit keeps the last limit read
                                if (!innerjObj.isNull("limit"))
                                    limit = innerjObj.getInt("limit");
                                // With an outer limit of 6 and inner entries giving limits 3, none
                                // and 5, the three inner limits become 3, 3 and 5 before clamping.
                                layoutModel1.setLimit(limit);
                                layoutModel1.setList(util.getBannerList(mContext, utility, productMapper, innerjObj));
                                if (layoutModel1.getList() == null)
                                    layoutModel1.setLimit(0);
                                else {
                                    int half = layoutModel1.getList().size();
                                    if (layoutModel1.getLimit() > half)
                                        layoutModel1.setLimit(half);
                                }
                                staggeredList.add(layoutModel1);
                            }
                            // Child rows get no position, type or id; only the limit and banner
                            // list are set on them.
                            layoutModel.setLayoutModels(staggeredList);
                            break;
                        case "productcollection":
                            ArrayList<ProductModel> products = null;
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if (!jobj.isNull("sort_type"))
                                categoryModel.setSortOrder(jobj.getString("sort_type"));

                            layoutModel.setCategoryModel(categoryModel);
                            // Products come from the locally cached value stored under the
                            // collection id, so a collection never cached yields no products here.
                            products = productMapper.parseProducts(mDbHelper.getKeyValue(id), mContext.getString(AppResources.string.key_products));
                            layoutModel.setProductModel(products);
                            if (products != null) {
                                int half = products.size();
                                // The limit is lowered only when at least one product was found.
                                // An empty cached list leaves the server limit as it is, unlike
                                // the banner cases, which drop it to 0.
                                if (layoutModel.getLimit() > half && half > 0)
                                    layoutModel.setLimit(half);
                            }
                            break;
                        case "products":
                            // Here the id holds the list of product ids, and the cached value is
                            // looked up under that whole string.
                            products = productMapper.parseProducts(mDbHelper.getKeyValue(id), mContext.getString(AppResources.string.key_products));
                            if (products != null) {
                                //Keep the products in the order of their ids
                                products = utility.sortProductsByIds(id, products);

                                // Products are attached only when the cache lookup returned a
                                // list, so this row can carry no product model at all.
                                layoutModel.setProductModel(products);
                                int half = products.size();
                                if (layoutModel.getLimit() > half && half > 0)
                                    layoutModel.setLimit(half);
                            }
                            break;

                        case "limespot":
                            if (!jobj.isNull("end_point"))
                                layoutModel.setExtra_details(jobj.getString("end_point"));
                            ArrayList<ProductModel> products1 = null;
                            categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if (!jobj.isNull("sort_type"))
                                categoryModel.setSortOrder(jobj.getString("sort_type"));

                            layoutModel.setCategoryModel(categoryModel);
                            // With no id, the end point becomes the lookup id. This only affects
                            // the cache key built below, because the category model already holds
                            // the empty id.
                            if (TextUtils.isEmpty(id))
                                id = layoutModel.getExtra_details();
                            // With caching disabled, no products are attached and the limit is
                            // left as sent by the server.
                            if (!disable_cache) {
                                // The cache key is the type joined with the id, so a "limespot"
                                // row and a collection with the same id do not share cached
                                // products.
                                products1 = productMapper.parseProducts(mDbHelper.getKeyValue(layoutModel.getType() + id), mContext.getString(AppResources.string.key_products));
                                layoutModel.setProductModel(products1);
                                if (products1 != null) {
                                    int half = products1.size();
                                    if (layoutModel.getLimit() > half && half > 0)
                                        layoutModel.setLimit(half);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    arrayList.add(layoutModel);
                }
            }
        } catch (Exception e) {
            // Any parse error stops at the failing entry and keeps the rows added before it.
            return arrayList;

        }
        return arrayList;
    }

    /**
     * Dispatches an address or checkout request by the "TAG" string in its bundle and replies to
     * msg.replyTo. A tag that matches no branch gets no reply at all.
     */
    private void _handleAddressRequest(Message msg) {

        Bundle reqBundle = msg.getData();
        if (reqBundle != null) {
            // TAG must be present: a bundle without it throws on the first comparison, outside
            // every try block here.
            String TAG = reqBundle.getString("TAG");
            // An empty or absent email selects the logged-in customer path below; a non-empty
            // email selects the path keyed by that email.
            String emailId = reqBundle.containsKey(mContext.getString(AppResources.string.key_email)) ? reqBundle.getString(mContext.getString(AppResources.string.key_email)) : "";
            if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_address_list))) {
                try {
                    if (TextUtils.isEmpty(emailId)) {
                        // With no email, the customer record is fetched to get the address list
                        // instead of querying by email.
                        LoginHandler loginHandler = new LoginHandler(msg.what, msg.replyTo, mContext, TAG, null);
                        loginHandler.fetchCustomer();
                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setEmail(emailId);
                        AddressTask addressTask = new AddressTask(msg.what, msg.replyTo, mContext, addressModel, TAG, null);
                        addressTask.execute();
                    }
                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_set_address))
                    || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_save_address))
                    || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_apply_address))) {
                try {
                    if (TextUtils.isEmpty(emailId)) {
                        // With no email, the address to send is the one already selected in the
                        // session, and any address in the request bundle is ignored.
                        AddressModel addressModel = appDataHandler.getSelectedAddress();
                        AddressTask2 addressTask2 = new AddressTask2(msg.what, msg.replyTo,
                                mContext, addressModel, TAG, null);
                        addressTask2.execute();
                    } else {
                        // With an email, the address comes from the request bundle. It is passed
                        // on as is, even if absent.
                        AddressModel addressModel = reqBundle.getParcelable(mContext.getResources().getString(AppResources.string.key_address));
                        AddressTask addressTask = new AddressTask(msg.what, msg.replyTo, mContext, addressModel, TAG, null);
                        addressTask.execute();
                    }
                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_checkout_details))) {
                try {

                    // This reply is built locally with no network call, and both flags are always
                    // true.
                    Message message = Message.obtain(null, msg.what);
                    JSONObject jsonObject = new JSONObject();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", mContext.getString(AppResources.string.tag_checkout_details));
                    jsonObject.put(mContext.getString(AppResources.string.key_shipping_required), true);//set this always true
                    jsonObject.put(mContext.getString(AppResources.string.key_billing_required), true);//set this always true
                    bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_shipping_methods))) {
                try {

                    // Shipping methods, payment methods and shipping zones all reply with success
                    // and an empty list under their own tag key, so the caller gets a valid but
                    // empty result.
                    Message message = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    bundle.putSerializable(mContext.getString(AppResources.string.tag_shipping_methods), new ArrayList<>());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_payment_methods))) {
                try {

                    Message message = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    bundle.putSerializable(mContext.getString(AppResources.string.tag_payment_methods), new ArrayList<>());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_shipping_zones))) {
                try {

                    Message message = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    bundle.putSerializable(mContext.getString(AppResources.string.tag_shipping_zones), new ArrayList<>());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            }
        } else {
            // A request without a data bundle gets a failure reply carrying only REQUEST_STATUS
            // false, with no TAG.
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Replies with the two cart display flags read from the app's shared preferences. Each flag
     * defaults to true when it has never been stored.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);

            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            boolean _show_shipping_right_bottom = sharedpreferences.getBoolean(mContext.getString(AppResources.string.pref_show_shipping_right_bottom), true);
            boolean _show_amout_cart = sharedpreferences.getBoolean(mContext.getString(AppResources.string.pref_show_amount_cart), true);
            jsonObject.put(mContext.getString(AppResources.string.key_show_shipping_right_bottom), _show_shipping_right_bottom);
            jsonObject.put(mContext.getString(AppResources.string.key_show_amount_cart), _show_amout_cart);
            // The flags travel as JSON under the checkout details key. This reply carries no TAG
            // entry.
            bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the order confirmation sent after payment. When the SDK key and app id are both set,
     * CheckoutLoader takes the reply over and this method sends nothing itself.
     */
    private void _handlePaymentSuccessRequest(Message msg) {
        // reqBundle is used without a null check, so a message with no data throws and ends in a
        // crash report with no reply.
        Bundle reqBundle = msg.getData();
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(AppResources.string.tag_checkout_details));

            Utility utility = Utility.getInstance(mContext);
            // The SDK counts as enabled only when both the API key and the app id are non-empty.
            // The same test is repeated below.
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {/* When the SDK is enabled the checkout id comes from the current SDK checkout*/
                String checkout_id = SDKUtility.getInstance(mContext).getCheckoutNew().checkoutId;
                jsonObject.put(mContext.getString(AppResources.string.key_checkout_id), checkout_id);
            }
            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            boolean subcribe_for_newsletter = false;
            // A guest checkout always sends false; only a logged-in user's stored choice,
            // defaulting to false, is used.
            if (utility.IsUserLoggedIn()) {
                subcribe_for_newsletter = sharedpreferences.getBoolean(mContext.getString(AppResources.string.subcribe_for_newsletter), false);
                jsonObject.put(mContext.getString(AppResources.string.key_subscribe_for_newsletter), subcribe_for_newsletter);//coming from user choice
            } else {
                jsonObject.put(mContext.getString(AppResources.string.key_subscribe_for_newsletter), false);
            }

            // A payment transaction id in the request is used as the order id when the SDK is off.
            if (reqBundle.containsKey(mContext.getString(AppResources.string.key_payment_transaction_id))) {
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {/* When the SDK is enabled the order details are loaded from the checkout*/
                    CheckoutLoader loader = new CheckoutLoader(msg.what, msg.replyTo, mContext, jsonObject, true, "", null);
                    loader.load();
                } else {
                    // The transaction id is sent as the order id.
                    jsonObject.put(mContext.getString(AppResources.string.key_order_id), reqBundle.getString(mContext.getString(AppResources.string.key_payment_transaction_id)));//Actual Order Id
                    jsonObject.put(mContext.getString(AppResources.string.key_additional_message), mContext.getString(AppResources.string.order_placed_additional_msg));//order placed additional msg
                    bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            } else {

                // Without a transaction id, the SDK path is the same loader call as above.
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {/* When the SDK is enabled the order details are loaded from the checkout*/
                    CheckoutLoader loader = new CheckoutLoader(msg.what, msg.replyTo, mContext, jsonObject, true, "", null);
                    loader.load();

                } else {
                    // With no transaction id and no SDK, a placeholder order id and the general
                    // order placed message are sent.
                    jsonObject.put(mContext.getString(AppResources.string.key_order_id), mContext.getString(AppResources.string.order_id_placeholder));
                    jsonObject.put(mContext.getString(AppResources.string.key_additional_message), mContext.getString(AppResources.string.order_placed_message));//order placed additional msg
                    bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            }

        } catch (Exception e) {
            // Any failure, including a send to a dead replyTo, is only reported, so the caller
            // gets no reply.
            new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
        }
    }




    /**
     * Replies with a stored token as a JSON object under the value key. A refresh request gets the
     * customer token; any other request gets the guest token. A missing preference yields ""
     * rather than no reply.
     */
    private void _handleProductTitleRequest(final Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isRefresh = data.getBoolean(mContext.getString(StringKeys.isRefreshKey), false);

            Message reply = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(StringKeys.responseKey));
            JSONObject jsonObject = new JSONObject();

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            sharedPreferences.getBoolean(mContext.getString(StringKeys.cacheEnabledKey), true);
            if (isRefresh) {
                String Token = sharedPreferences.getString(mContext.getString(StringKeys.tokenKey), "");
                jsonObject.put(mContext.getString(StringKeys.valueKey), Token);
            } else {
                String guestToken = sharedPreferences.getString(mContext.getString(StringKeys.guestTokenKey), "");
                jsonObject.put(mContext.getString(StringKeys.valueKey), guestToken);
            }

            bundle.putString(mContext.getString(StringKeys.responseKey), jsonObject.toString());
            reply.setData(bundle);
            // Any failure, including a null replyTo, is only reported as a crash, so the caller
            // gets no reply at all.
            msg.replyTo.send(reply);

        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }


    /**
     * Builds the price breakdown rows in display order: subtotal, an optional linked-products row,
     * discount, then an optional grand total. The reply always uses what 27 and carries the
     * request's own Bundle with the rows added.
     */
    private void handleOrderDetailRequest(Message msg) {

        try {
            Bundle data = msg.getData();
            if (data != null) {
                Message reply = Message.obtain(null, 27);
                data.getString("TAG");
                ArrayList<ShoppingCartItem> carts = appDataHandler.getShoppingCart();
                ArrayList<OrderDetailsItemModel> orderDetails = new ArrayList<>();
                orderDetails.clear();

                OrderDetailsItemModel itotal = new OrderDetailsItemModel();
                OrderDetailsItemModel idiscount = new OrderDetailsItemModel();
                OrderDetailsItemModel itax = new OrderDetailsItemModel();

                itotal.setName(mContext.getString(StringKeys.subtotalLabel));
                idiscount.setName(mContext.getString(StringKeys.discountLabel));
                itax.setName(mContext.getString(StringKeys.totalLabel));
                idiscount.setIsAdd(false);

                itotal.setIsAdd(true);
                itax.setIsAdd(true);
                if (carts != null && carts.size() > 0) {

                    float discount = 0.00f;
                    Cart cart = SDKUtility.getInstance(mContext).getCart();
                    // Discounts come from the cart's line discounts when it has lines. Only
                    // otherwise is the applied cart-level discount used, so the two are never
                    // summed together.
                    if(cart != null && cart.lines.size() > 0){
                        for(CartLine lineItem : cart.lines){
                            if (lineItem.discounts != null && lineItem.discounts.size() > 0) {
                                for(CartDiscountModel cartDiscountModel : lineItem.discounts){
                                    discount += cartDiscountModel.amount.floatValue();
                                }

                            }
                        }
                    }else {
                        if(Cart.getAppliedDiscount() != null && Cart.getAppliedDiscount().applied){
                            discount = Float.parseFloat(Cart.getAppliedDiscount().amount);
                        }
                    }



                    float added_discount = 0.00f;
                    Utility utility = Utility.getInstance(mContext);

                    float originalTotal = 0.00f;
                    float subPrice = 0.00f;

                    double extraAmount = 0.0;
                    int size = carts.size();
                    for (int counter = 0; counter < size; counter++) {
                        try {
                            ShoppingCartItem shoppingCart = carts.get(counter);
                            ProductModel product = shoppingCart.getProduct();

                            Variant nvariant = utility.getVariantByVariantId(shoppingCart.getVariant_id(), shoppingCart.getProduct().getVariantList());
                            float itemSubtotal = 0.00f;
                            float actualSubscriptionPrice = 0.00f;

                            // A line counts as a subscription only when it has both a selling plan
                            // id and subscription data. Its subtotal stays at the full variant
                            // price, and the plan saving goes into the discount.
                            if (shoppingCart.getSelling_plan_id() != null && !shoppingCart.getSelling_plan_id().isEmpty() && !shoppingCart.getSubscriptionString().isEmpty()) {
                                JSONObject subscriptionData = new JSONObject(shoppingCart.getSubscriptionString());
                                actualSubscriptionPrice = nvariant.getPrice();
                                itemSubtotal = actualSubscriptionPrice;
                                // For example, a variant price of 20, a plan price of 16 and a
                                // quantity of 3 add (20 - 16) * 3 = 12 to the discount.
                                discount = discount + ((actualSubscriptionPrice - Float.parseFloat(subscriptionData.getString("price"))) * shoppingCart.getQuantity());
                            } else {
                                itemSubtotal = nvariant.getPrice();
                            }

                            float itemTotal = shoppingCart.getQuantity() * itemSubtotal;
                            subPrice += itemTotal;
                            // The compare-at price is used only when it is positive and above the
                            // selling price. For example, an original price of 25, a price of 20
                            // and a quantity of 2 give 50, against an item total of 40.
                            float itemOriginalTotal = nvariant.getOriginal_price() > 0 && nvariant.getOriginal_price() > itemSubtotal ? (nvariant.getOriginal_price() * shoppingCart.getQuantity()) : (itemSubtotal * shoppingCart.getQuantity());
                            originalTotal += itemOriginalTotal;

                            // This step uses the remote config entry "cart.subtotal" to add an
                            // extra amount to the subtotal row. It is computed per line from that
                            // line's original total.
                            if(AppConfig.RemoteConfig.loaded && AppConfig.RemoteConfig.configJson != null && AppConfig.RemoteConfig.configJson.has("cart.subtotal")){
                                try {
                                    JSONObject jsonObject = AppConfig.RemoteConfig.configJson.getJSONObject("cart.subtotal");
                                    String configType = "";
                                    String format = "";
                                    String addedValue = "0";

                                    if (!jsonObject.isNull("type")) {
                                        configType = jsonObject.getString("type");
                                    }
                                    if (!jsonObject.isNull("format")) {
                                        format = jsonObject.getString("format");
                                    }
                                    if (!jsonObject.isNull("value")) {
                                        addedValue= jsonObject.getString("value");
                                    }
                                    double totalDisountAdded = 0.0;
                                    // The type only takes effect when format is non-empty. The
                                    // "text" type and unknown types add 0.
                                    if(!TextUtils.isEmpty(format)){
                                        switch (configType){
                                            case "percentage":
                                                // For example, a line original total of 50 with a
                                                // value of 10 adds 50 / 100 * 10 = 5.
                                                totalDisountAdded = (double) (itemOriginalTotal / 100) * Float.parseFloat(addedValue);
                                                break;

                                            case "multiply":
                                                totalDisountAdded = (double) itemOriginalTotal * Float.parseFloat(addedValue);
                                                break;

                                            case "text":
                                                break;
                                        }
                                    }
                                    extraAmount += totalDisountAdded;
                                }catch (Exception e){
                                    // a malformed subtotal config adds nothing
                                }

                            }

                            float added_del_discount = 0;

                            LinkedHashMap<String, String> customAttributes = shoppingCart.getCustomAttributes();
                            if (customAttributes != null) {
                                // Attributes whose key matches the excluded property name,
                                // ignoring case, are dropped before pricing. The map is replaced
                                // only when something was removed.
                                if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                                    String toBeRemoved = product.getExcludeProperties();
                                    LinkedHashMap<String, String> customAttributes2 = new LinkedHashMap();
                                    boolean changed = false;
                                    String key;
                                    String value;
                                    for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                        key = entry.getKey();
                                        value = entry.getValue();
                                        if (!toBeRemoved.equalsIgnoreCase(key)) {
                                            customAttributes2.put(key, value);
                                        } else {
                                            changed = true;
                                        }
                                    }
                                    if (changed) {
                                        customAttributes = customAttributes2;
                                    }
                                }

                                try {
                                    if (customAttributes.containsKey("pa_linked_products")) {
                                        String linkedJSON = customAttributes.get("pa_linked_products");

                                        // Each linked product with an id and a non-null price adds
                                        // price * qty. This sum is kept across all lines and shown
                                        // as its own positive row, not as part of the discount.
                                        JSONArray jsonArray = new JSONArray(linkedJSON);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (!TextUtils.isEmpty(jsonObject.getString("product_id")) && !jsonObject.isNull("price")) {
                                                String price = jsonObject.getString("price");
                                                String qty = jsonObject.getString("qty");
                                                if (!TextUtils.isEmpty(price)) {
                                                    added_discount = added_discount + (Float.parseFloat(price) * Float.parseFloat(qty));
                                                }
                                            }
                                        }
                                    }
                                    if (customAttributes.containsKey("line_item_discounted_amount")) {
                                        String amount = customAttributes.get("line_item_discounted_amount");
                                        if (!TextUtils.isEmpty(amount)) {
                                            // The stored amount is per unit, so it is multiplied
                                            // by the line quantity. For example, 2.5 with a
                                            // quantity of 4 gives 10.
                                            added_del_discount = Float.parseFloat(amount) * shoppingCart.getQuantity();
                                        }
                                    }
                                } catch (Exception e) {
                                    // unparsable attribute values are skipped
                                }
                            }
                            // An explicit line discount takes precedence. The compare-at saving is
                            // added only when no positive line discount exists, so one line never
                            // contributes both.
                            if (added_del_discount > 0) {
                                discount = discount + added_del_discount;
                            } else if (itemOriginalTotal > itemTotal) {
                                discount = discount + (itemOriginalTotal - itemTotal);
                            }
                        } catch (Exception e) {
                            data.putBoolean("REQUEST_STATUS", false);
                            e.printStackTrace();
                            CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                            task.execute();
                        }
                    }
                    // The subtotal row shows the larger of the compare-at total and the selling
                    // total, so the discount row accounts for the difference.
                    if (originalTotal > subPrice) {
                        itotal.setAmount(originalTotal);
                    } else {
                        itotal.setAmount(subPrice);
                    }
                    itotal.setExtra_amount(extraAmount);
                    idiscount.setAmount(discount);
                    orderDetails.add(itotal);

                    // This row appears only when linked products added a positive amount.
                    if (added_discount > 0) {
                        OrderDetailsItemModel add_discount = new OrderDetailsItemModel();
                        add_discount.setName(mContext.getString(StringKeys.discountAddedLabel));
                        add_discount.setIsAdd(true);
                        add_discount.setAmount(added_discount);
                        orderDetails.add(add_discount);
                    }
                    orderDetails.add(idiscount);

                    float grandTotal = 0.0f;
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    if(sdkUtility.getCart() != null){
                        BigDecimal cart_grand_total = sdkUtility.getCart().grandTotal;
                        if(cart_grand_total != null && cart_grand_total.floatValue() > 0){
                            grandTotal = cart_grand_total.floatValue();
                        }
                    }
                    // The grand total row comes from the SDK cart, not from the sums above. It is
                    // added only when that value is positive; otherwise the reply has no total
                    // row.
                    if (grandTotal > 0) {
                        itax.setAmount(grandTotal);
                        orderDetails.add(itax);
                    }

                } else {
                    itotal.setAmount(0.00f);
                    idiscount.setAmount(0.00f);
                    orderDetails.add(itotal);
                    orderDetails.add(idiscount);
                }
                data.putParcelableArrayList(mContext.getString(StringKeys.orderDetailsKey), orderDetails);
                data.putString("TAG", mContext.getString(StringKeys.orderDetailsKey));
                data.putBoolean("REQUEST_STATUS", true);
                reply.setData(data);
                msg.replyTo.send(reply);
            } else {
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            }

        } catch (Exception e) {
            // If reporting the crash itself fails, that second exception is reported instead of
            // being thrown.
            try {
                CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                task.execute();
            } catch (Exception f) {
                new CrashReportTask(mContext, f, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Answers from the cached shop response when present. Otherwise the shop response is fetched
     * first, or, failing that, the request is handed to the shop request handler.
     */
    private void handleContactUsRequest(Message msg) {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String shopInfo = sharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shopInfo)) {
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();

                String address = "";
                String phone = "";
                String email = "";
                String customer_email = "";
                try {
                    JSONObject jsonObject = new JSONObject(shopInfo);
                    JSONObject shop = jsonObject.getJSONObject("shop");
                    if (!shop.isNull("phone")) {
                        phone = shop.getString("phone");
                    }
                    if (!shop.isNull("email")) {
                        email = shop.getString("email");
                    }
                    if (!shop.isNull("customer_email")) {
                        customer_email = shop.getString("customer_email");
                    }
                    // The address is built as address1, then "<br>" city, then " " zip, then
                    // "<br>" province, then "<br>" country. For example, city "A" and zip "1" give
                    // "...<br>A 1".
                    if (!shop.isNull("address1")) {
                        address = shop.getString("address1");
                    }
                    if (!shop.isNull("city")) {
                        address = address + "<br>" + shop.getString("city");
                    }
                    if (!shop.isNull("zip")) {
                        address = address + " " + shop.getString("zip");
                    }
                    if (!shop.isNull("province")) {
                        address = address + "<br>" + shop.getString("province");
                    }
                    if (!shop.isNull("country_name")) {
                        address = address + "<br>" + shop.getString("country_name");
                    }

                    // Only non-empty fields are added, keyed by their display labels. The JSON
                    // travels under "TAG", not under a response key.
                    JSONObject jsonAdd = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.addressLabel), address);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.phoneLabel), phone);
                    }
                    if (!TextUtils.isEmpty(email)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.emailLabel), email);
                    }
                    if (!TextUtils.isEmpty(customer_email)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.customerEmailLabel), customer_email);
                    }
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", jsonAdd.toString());


                } catch (Exception e) {
                    // A malformed cached response still gets a reply, with a failure status.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } else {
                // Nothing cached yet: the Admin shop.json is fetched and cached, and the request
                // answered from it; without it the shop request handler takes over as before.
                final Message request = Message.obtain(msg);
                final Utility utility = Utility.getInstance(mContext);
                AsyncRequestSender sender = new AsyncRequestSender(new ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String shop = responseBody == null ? "" : new String(responseBody);
                        if (TextUtils.isEmpty(shop)) {
                            _handleShopRequest(request);
                            return;
                        }
                        sharedPreferences.edit().putString("SHOP_RESPONSE", shop).commit();
                        handleContactUsRequest(request);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        _handleShopRequest(request);
                    }
                });
                sender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
                sender.get(utility.getURL(9));
            }
        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Static and shared by all instances. It is read by every handler but is never assigned in
     * this class, so it must be set before any request is handled.
     */

    /**
     * @desciption handling  Collection Request For Shop
     */
    public void _handleCustomCollectionWithCategoryRequest(Message msg) {
        Logger.debug(TAG, "CUSTOM_COLLECTION_REQUEST");
        CustomCollectionTask task = new CustomCollectionTask(msg.what, msg.replyTo, mContext);
        task.execute();
    }

    /**
     * @desciption handling Smart Collection Request For Shop
     */
    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.debug(TAG, "SMART_COLLECTION_REQUEST");
        SmartCollectionRequest smartCollection = new SmartCollectionRequest(msg.what, msg.replyTo, mContext);
        smartCollection.requestCollections();
    }

    /**
     * @param msg message from mobile app.
     * @desciption handling  shop Request For Shop
     */
    private void _handleShopRequest(final Message msg) {
        // When offline, a failure status is sent back at once under the caller's msg.what, with no
        // network call.
        ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
        if (checker.isOnline()) {
            final int what = msg.what;
            final Messenger messenger = msg.replyTo;
            final SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
            ShopPaymentSettings shop = new ShopPaymentSettings(SDKUtility.graphClient());
            shop.fetchPaymentSettings().toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ShopModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ShopModel shop) {
                            // The fetched shop is stored on SDKUtility before replying, so the
                            // caller can read it once status true arrives.
                            sdkUtility.setShop(shop);
                            try {
                                Message message = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                message.setData(bundle);
                                messenger.send(message);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                messenger.send(message);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception crashException) {
                new CrashReportTask(mContext, crashException, AppConfig.clientInfo.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * @desciption handling Policy Request
     */
    private void _handlePolicyRequest(final Message msg) {
        // The cache under "POLICIES_RESPONSE" is answered first so the caller gets something at
        // once, and a network fetch follows. When the cache holds data, the caller can get two
        // replies with what 38: the cached array, then the filtered fresh one.
        String responseString = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("POLICIES_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(responseString)) {
                // throws if the cached response is not a valid JSON array
                new JSONArray(responseString);
                // The reply code is fixed at 38 rather than taken from msg.what, so callers must
                // listen for 38 whatever code they sent.
                final Message message = Message.obtain(null, 38);
                final Bundle bundle = new Bundle();
                try {
                    bundle.putString(mContext.getResources().getString(R.string.type), "policies");
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", responseString);
                    message.setData(bundle);
                    msg.replyTo.send(message);
                    // Taken before subscribing so the observer can filter fresh policies by page
                    // visibility.
                    final PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext);
                    ShopPolicies policies = new ShopPolicies(SDKUtility.graphClient());
                    // Only the refreshed reply is filtered by hidden pages. The cached reply sent
                    // above goes out unfiltered.
                    policies.fetchShopPolicies().toObservable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<JSONArray>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(JSONArray value) {
                                    if (value != null) {
                                        try {
                                            JSONArray policyArray = new JSONArray();
                                            // A policy without a "handle" is always kept. One with
                                            // a handle is dropped only when isPageHidden reports
                                            // it hidden.
                                            for (int i = 0; i < value.length(); i++) {
                                                if (value.getJSONObject(i).has("handle")) {
                                                    if (!plobalFunctions.isPageHidden(value.getJSONObject(i).getString("handle"))) {
                                                        policyArray.put(value.getJSONObject(i));
                                                    }
                                                } else {
                                                    policyArray.put(value.getJSONObject(i));
                                                }
                                            }
                                            Message message = Message.obtain(null, 38);
                                            Bundle bundle = new Bundle();
                                            // JSONArray.toString() gives "[]" for an empty array,
                                            // never an empty string, so this check never fails. An
                                            // all-hidden result is still sent with status true and
                                            // "[]".
                                            if (!TextUtils.isEmpty(policyArray.toString())) {
                                                bundle.putBoolean("REQUEST_STATUS", true);
                                                bundle.putString("TAG", policyArray.toString());
                                            } else {
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                            message.setData(bundle);
                                            msg.replyTo.send(message);
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message message = Message.obtain(null, 38);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        message.setData(bundle);
                                        try {
                                            msg.replyTo.send(message);
                                        } catch (RemoteException e1) {
                                            e1.printStackTrace();
                                            new CrashReportTask(mContext, e1, AppConfig.clientInfo.getApp_id(), "",
                                                    getClass().getSimpleName()).execute();
                                        }

                                    } catch (Exception ex) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception pageResponseParserException) {
                    // Reached when building or sending the cached reply throws, which includes a
                    // RemoteException from send. This catch sends again on the same replyTo, and
                    // if that also throws, the outer catch only reports it.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    new CrashReportTask(mContext, pageResponseParserException, AppConfig.clientInfo.getApp_id(), "",
                            getClass().getSimpleName()).execute();
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            } else {
                // With no cache, the single reply comes from the network and is sent unfiltered.
                ShopPolicies policies = new ShopPolicies(SDKUtility.graphClient());
                policies.fetchShopPolicies().toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONArray>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONArray value) {
                                if (value != null) {
                                    try {
                                        Message message = Message.obtain(null, 38);
                                        Bundle bundle = new Bundle();
                                        // As above, value.toString() is never empty for a non-null
                                        // array, so status is true whenever a value arrives.
                                        if (!TextUtils.isEmpty(value.toString())) {
                                            bundle.putBoolean("REQUEST_STATUS", true);
                                            bundle.putString("TAG", value.toString());
                                        } else {
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        message.setData(bundle);
                                        msg.replyTo.send(message);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message message = Message.obtain(null, 38);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    message.setData(bundle);
                                    try {
                                        msg.replyTo.send(message);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
                                        new CrashReportTask(mContext, e1, AppConfig.clientInfo.getApp_id(), "",
                                                getClass().getSimpleName()).execute();
                                    }

                                } catch (Exception ex) {
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } catch (Exception policyRequestException) {
            // A cache string that is not a JSON array throws at the check above, and ends here. No
            // reply is sent and no network fetch is made.
            new CrashReportTask(mContext, policyRequestException, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }


    /**
     * @desciption handling Pages Request
     */
    private void _handlePagesRequest(Message msg) {
        // Pages follow the same cache-then-network pattern as policies, with replies under what
        // 11.
        final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),
                Context.MODE_PRIVATE);
        final String responseData = prefs.getString("PAGE_RESPONSE", "");

        try {
            if (!TextUtils.isEmpty(responseData)) {

                final JSONArray response = new JSONArray(responseData);
                final Message message = Message.obtain(null, 11);
                PlobalFunctions.getInstance(mContext);
                final Bundle bundle = new Bundle();
                // A cached empty array "[]" produces an immediate failure reply. The network fetch
                // below still runs and may send a second, successful reply.
                if (response.length() > 0) {
                    try {
                        bundle.putString(mContext.getResources().getString(R.string.type), "pages");
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG", String.valueOf(response));
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    } catch (Exception pageResponseParserException) {
                        bundle
                                .putBoolean("REQUEST_STATUS", false);
                        new CrashReportTask(mContext, pageResponseParserException,
                                AppConfig.clientInfo.getApp_id(), "",
                                getClass().getSimpleName()).execute();
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    }
                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            }
            // Both paths below run whether or not a cached reply was sent. A caller with a cache
            // therefore receives two what-11 messages.
            final Messenger replyTo = msg.replyTo;
            String settings = prefs.getString(mContext.getString(R.string.prefsPrefix) + "settings", "");
            boolean isSFL = false;
            if (!TextUtils.isEmpty(settings)) {
                try {
                    JSONObject responseObject = new JSONObject(settings);
                    // Only a settings object whose "type" is exactly "liquid-shopify" selects the
                    // PageListLoader path. Missing, empty or unparseable settings fall back to
                    // PagesFetcher.
                    isSFL = responseObject.has("type") && responseObject.getString("type").equals("liquid-shopify");
                } catch (Exception e) {
                    //Exception Parsing Response For SFL
                    isSFL = false;
                }
            }
            if (isSFL) {
                PageListLoader loader = new PageListLoader(mContext);
                loader.fetchPages()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle data) {
                                try {
                                    final Message msg = Message.obtain(null, 11);
                                    // The loader's Bundle is forwarded as the reply data without
                                    // change, so its keys are whatever PageListLoader puts there.
                                    msg.setData(data);
                                    replyTo.send(msg);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    final Message msg = Message.obtain(null, 11);
                                    final Bundle data = new Bundle();
                                    data.putBoolean("REQUEST_STATUS", false);
                                    msg.setData(data);
                                    replyTo.send(msg);
                                } catch (RemoteException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                PagesFetcher pagesFetcher = new PagesFetcher(ClientFactory.getClient(), mContext, SDKUtility.graphClient());
                pagesFetcher.fetchPages(new ServiceCallbacks.ResponseCallback<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray item) {
                        try {

                            final Bundle data = new Bundle();

                            // A null item would throw a NullPointerException here. Only
                            // RemoteException is caught below, so that error escapes the callback.
                            if (!TextUtils.isEmpty(item.toString())) {
                                data.putBoolean("REQUEST_STATUS", true);
                                data.putString("TAG", String.valueOf(item.toString()));
                            } else {
                                data.putBoolean("REQUEST_STATUS", false);
                            }
                            final Message msg = Message.obtain(null, 11);
                            msg.setData(data);
                            replyTo.send(msg);
                        } catch (RemoteException exception) {
                            // Sending failed once, so a failure reply is retried on the same
                            // Messenger. If that throws too, it is only printed.
                            try {
                                final Message msg = Message.obtain(null, 11);
                                final Bundle data = new Bundle();
                                data.putBoolean("REQUEST_STATUS", false);
                                msg.setData(data);
                                replyTo.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable data) {
                        try {
                            final Message msg = Message.obtain(null, 11);
                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("REQUEST_STATUS", false);
                            msg.setData(bundle);
                            replyTo.send(msg);
                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        } catch (Exception pageRequestException) {
            new CrashReportTask(mContext, pageRequestException, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }


    /**
     * @param msg message from mobile app.
     * @desciption handling Home product Request For Shop
     */
    private void _handleHomeProductRequest(Message msg) {
        try {
            // An empty cursor means fetching from the first product.
            String cursor = "";
            final Bundle data = msg.getData();
            // A message without data is ignored, and no reply is sent.
            if (data != null) {

                // The result of this read is discarded, so the clearProducts flag has no effect
                // here.
                data.getBoolean(mContext.getString(R.string.clearProducts), true);
                final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);

                final String categories = prefs.getString(mContext.getString(R.string.homeProducts), "");
                final String categoryPosition = prefs.getString(mContext.getString(R.string.HomeSettings), "");
                int page = 0;
                String tmp = data.getString("TAG");
                if (!TextUtils.isEmpty(tmp)) {
                    // "TAG" carries the last page index loaded, as a decimal string. A non-numeric
                    // value throws NumberFormatException, which is reported through the catch
                    // below and sends no reply.
                    page = Integer.parseInt(tmp);
                }
                // The next page to request is one past the last. With no "TAG" this gives page 1,
                // and "2" gives page 3.
                page = page + 1;
                // The cursor is taken only when continuing past page 1. It is the cursor of the
                // last product already loaded, so the next page starts after it. An empty or
                // absent list leaves the cursor empty.
                if (data.containsKey(mContext.getString(R.string.loaded_products_list)) && page > 1) {
                    @SuppressWarnings("unchecked") final ArrayList<ProductModel> productsList = (ArrayList<ProductModel>) data.getSerializable(mContext.getString(R.string.loaded_products_list));
                    if (productsList != null && productsList.size() > 0) {
                        cursor = productsList.get(productsList.size() - 1).getCursor();
                    }
                }

                // Overwrites any sortBy the caller supplied, because home products always use the
                // default sort. The Bundle is modified in place and passed on to ProductListTask.
                data.putString(mContext.getString(R.string.sortBy), mContext.getString(R.string.default_sort));
                new ProductListTask(msg.what, msg.replyTo, mContext, categories, cursor,
                        String.valueOf(page), data, categoryPosition, true).execute();
            }
        } catch (Exception requestException) {
            new CrashReportTask(mContext, requestException, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }


    /**
     * @param msg message from mobile app.
     * @description Replies to a collection category top banner request with a failed status.
     */
    private void _handleCategoryTopBannerRequest(Message msg) {
        // Both branches send the same failed status. This request never succeeds, whether or not
        // data is present.
        if (msg.getData() != null) {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception pageRequesGetTopBannerException) {
                new CrashReportTask(mContext, pageRequesGetTopBannerException, AppConfig.clientInfo.getApp_id(),
                        "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                final Message message = Message.obtain(null, msg.what);
                final Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception pageRequesGetTopBannerException) {
                new CrashReportTask(mContext, pageRequesGetTopBannerException, AppConfig.clientInfo.getApp_id(),
                        "", getClass().getSimpleName()).execute();
            }

        }

    }


    /**
     * @param msg message from mobile.
     * @desciption hanlding My Accounts Request For Shop
     */
    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility utility = Utility.getInstance(mContext);
            // The reply code is fixed at 15 regardless of msg.what.
            Message message = Message.obtain(null, 15);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", "https://" + utility.getShop_url() + "/account/");
                final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),
                        Context.MODE_PRIVATE);
                // Accounts default to enabled when the preference is unset. If the
                // customer-account setting equals the account_disabled string (case-insensitive),
                // it overrides the preference.
                boolean isAccountEnabled = prefs.getBoolean(mContext.getString(R.string.isAccList), true);
                String result = Utility.getInstance(mContext).getCustomerAccountSettings();
                if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(mContext.getString(R.string.account_disabled))) {
                    isAccountEnabled = false;
                }
                bundle.putBoolean(mContext.getString(R.string.isAccList), isAccountEnabled);
            } else {
                // With no shop URL, the failure reply carries no isAccList flag.
                bundle.putBoolean("REQUEST_STATUS", false);
            }

            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception myAccountsMessageException) {
            new CrashReportTask(mContext, myAccountsMessageException, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }




    /**
     * Handles one wishlist request carried in the message's Bundle, picked by its "TAG": add or
     * remove a product, clear the list, list the items, or do nothing for the no-action tag.
     * Replies go to msg.replyTo as what=10 messages. Any exception thrown on this thread ends up
     * in the crash report at the bottom, including a missing "TAG", which fails at the first
     * equalsIgnoreCase. Callbacks that run later on the observers are not covered by that catch.
     */
    private void _handleWishListRequest(Message msg) {
        new Gson();
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                final String tag = bundle.getString("TAG");
                boolean deleteAfterAddToCart = false;

                if (bundle.containsKey("delete_after_addtocart"))
                    deleteAfterAddToCart = bundle.getBoolean("delete_after_addtocart");

                String variant_id = "";
                if (bundle.containsKey("VARIANT"))
                    variant_id = bundle.getString("VARIANT");
                boolean deleteAfterMessage = false;

                if (bundle.containsKey("delete_after_message")) {
                    deleteAfterMessage = bundle.getBoolean("delete_after_message");
                }
                final boolean finalDeleteAfterMessage = deleteAfterMessage;
                if (tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_add))) {
                    final Bundle finalBundle = bundle;

                    final ProductModel productModel = bundle.getParcelable(mContext.getResources().getString(StringKeys.product_model_key));
                    // Cancel any pending wishlist request for the same product.
                    try {
                        // Any earlier pending request whose stored key matches this product id,
                        // ignoring case, is cancelled before a new one starts. It is cancelled
                        // only when that entry's b() is above zero. Errors here are swallowed so
                        // that a failed cancel never blocks the new request.
                        if (compositeDisposables.size() > 0) {
                            for (String key : compositeDisposables.keySet()) {
                                if (key.equalsIgnoreCase(productModel.getProduct_id())) {
                                    CompositeDisposable compositeDisposable_tmp = compositeDisposables.get(key);
                                    if (compositeDisposable_tmp != null && compositeDisposable_tmp.size() > 0) {
                                        compositeDisposable_tmp.clear();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // A missing or null "VARIANT" becomes "". The lookup, the product URL and the
                    // database calls then get an empty id instead of null. With no variant the URL
                    // ends in "?variant=".
                    if (TextUtils.isEmpty(variant_id))
                        variant_id = "";
                    final String finalVariantId1 = variant_id;
                    final CompositeDisposable compositeDisposable = new CompositeDisposable();
                    final int isPresentInWishList = appDataHandler.indexInWishListVariant(productModel, finalVariantId1);
                    final Bundle finalBundle1 = finalBundle;
                    final ShopifyDatabaseHelper sqlDataHelper = new ShopifyDatabaseHelper(mContext);
                    // A one-element array so the anonymous observer can write to it while the
                    // captured variable stays final. In the remote path nothing here sets it to
                    // true, and onError only sets it to false. So the block at the isSend check
                    // runs only for the local path, which sets it to true right after saving.
                    final boolean[] isSend = {false};
                    // -1 means the product/variant pair is not in the session list, so the request
                    // adds it. Any other index means it is already there, so the same "add" tag
                    // removes it, which makes the tag act as a toggle.
                    if (isPresentInWishList == -1) {
                        if (AppConfig.ApiSettings.apiToken) {
                            Observer<String> observer = new Observer<String>() {


                                @Override
                                public void onSubscribe(Disposable d) {
                                    try {
                                        compositeDisposable.add(d);
                                        // Stores this request's container under the product id,
                                        // replacing any older entry. The next request for the same
                                        // product can then find and cancel it.
                                        compositeDisposables.put(productModel.getProduct_id(), compositeDisposable);
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onNext(String data) {
                                    WishListItem wishListItem = new WishListItem();
                                    wishListItem.setProduct(productModel);
                                    wishListItem.setVariant_id(finalVariantId1);
                                    wishListItem.setIsAvailable_onStore(true);
                                    sqlDataHelper.saveWishListItem(productModel.getProduct_id(), productModel.getJsonObject(), wishListItem);
                                    appDataHandler.addWishListItem(wishListItem);
                                    Intent intent = new Intent("wishlist_update_broadcast");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                    // The price sent is taken from the first variant only; if that
                                    // price is zero or negative, the original price is used. For
                                    // example, price 0.0 and original price 25.0 sends "25.0".
                                    // This needs a non-empty variant list.
                                    float price = productModel.getVariantList().get(0).getPrice();
                                    PlobalFunctions.getInstance(mContext.getApplicationContext()).setWishlistPrice("" + (price <= 0.0 ? productModel.getVariantList().get(0).getOriginal_price() : price));
                                    productModel.getProduct_id();
                                    try {
                                        sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_add), msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Every reply from this handler uses what=10 with
                                    // "REQUEST_STATUS" true. Position extras are copied back only
                                    // when the caller sent them.
                                    final Message message = Message.obtain(null, 10);
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putBoolean("REQUEST_STATUS", true);
                                    // On the add path this is always -1, because this branch is
                                    // entered only when the lookup returned -1. Receivers get the
                                    // index from before the change, not the new position.
                                    bundle1.putInt("ID", isPresentInWishList);
                                    if (bundle.containsKey("adapter_position"))
                                        bundle1.putInt("adapter_position", bundle.getInt("adapter_position"));
                                    if (bundle.containsKey("product_position"))
                                        bundle1.putInt("product_position", bundle.getInt("product_position"));
                                    boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                    bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                    message.setData(bundle1);
                                    try {
                                        msg.replyTo.send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed remote add changes nothing locally and sends no
                                    // reply, so the caller never hears back about this request.
                                    isSend[0] = false;
                                }

                                @Override
                                public void onComplete() {
                                }
                            };
                            // useSandbox picks WishlistManager, which needs a full product URL and
                            // the shared wishlist id. Otherwise the repository is called with the
                            // tag string itself as the operation.
                            if (AppConfig.ApiSettings.useSandbox) {

                                final String productUrl = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + productModel.getProductHandle()+"?variant="+finalVariantId1;

                                WishlistManager.Companion.updateWishlistContext(mContext, productModel.getProduct_id(), finalVariantId1, productUrl, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_ADD)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(observer);
                            } else {
                                // This passes variant_id, which at this point holds the same value
                                // as finalVariantId1.
                                WishListRepository.INSTANCE.updateWishList(mContext, productModel.getProduct_id(), variant_id, mContext.getString(StringKeys.wishlist_add))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(observer);

                            }
                        } else {
                            // Without the remote token the item is only written to the local
                            // database, and then marked as sent so that the session update below
                            // runs.
                            sqlDataHelper.saveWishList(productModel.getProduct_id(), productModel.getJsonObject(), variant_id);
                            isSend[0] = true;
                        }
                        if (isSend[0]) {
                            WishListItem wishListItem = new WishListItem();
                            wishListItem.setProduct(productModel);
                            // The local path stores the item in the session with an empty variant
                            // id, while the remote path keeps the requested variant.
                            wishListItem.setVariant_id("");
                            wishListItem.setIsAvailable_onStore(true);
                            appDataHandler.addWishListItem(wishListItem);
                            float price = productModel.getVariantList().get(0).getPrice();
                            PlobalFunctions.getInstance(mContext.getApplicationContext()).setWishlistPrice("" + (price <= 0.0 ? productModel.getVariantList().get(0).getOriginal_price() : price));
                            productModel.getProduct_id();
                            try {
                                sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_add), msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent("wishlist_update_broadcast");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    } else {
                        // Removal of an entry already in the list. When "delete_after_addtocart"
                        // is set, the removal also depends on the stored preference below.
                        if (!deleteAfterAddToCart) {
                            if (AppConfig.ApiSettings.apiToken) {
                                Observer<String> observer = new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {

                                        sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                        appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                                finalVariantId1);
                                        boolean isWishListCount = true;
                                        // The remove analytics event is sent unless the caller
                                        // passed the event key set to false; if the key is absent,
                                        // the event is sent.
                                        if (finalBundle1.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                            isWishListCount = finalBundle1.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                        if (isWishListCount)
                                            sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);
                                        Intent intent = new Intent("wishlist_update_broadcast");
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                                        final Message message = Message.obtain(null, 10);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putBoolean("REQUEST_STATUS", true);
                                        bundle1.putInt("ID", isPresentInWishList);
                                        // The "deleted" marker is added only when the caller asked
                                        // for it with "delete_after_message".
                                        if (finalDeleteAfterMessage)
                                            bundle1.putString("deleted", "deleted");
                                        if (finalBundle1.containsKey("adapter_position"))
                                            bundle1.putInt("adapter_position", finalBundle1.getInt("adapter_position"));
                                        if (finalBundle1.containsKey("product_position"))
                                            bundle1.putInt("product_position", finalBundle1.getInt("product_position"));
                                        boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                        bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                        message.setData(bundle1);
                                        try {
                                            msg.replyTo.send(message);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // As with adding, a failed remote removal leaves local data
                                    // unchanged and sends no reply.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                };
                                if (AppConfig.ApiSettings.useSandbox) {
                                    String productUrl = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + productModel.getProductHandle()+"?variant="+finalVariantId1;
                                    WishlistManager.Companion.updateWishlistContext(mContext, productModel.getProduct_id(), finalVariantId1, productUrl, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.newThread())
                                            .subscribe(observer);
                                } else {
                                    WishListRepository.INSTANCE.updateWishList(mContext, productModel.getProduct_id(), finalVariantId1, mContext.getString(StringKeys.wishlist_remove))
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.newThread())
                                            .subscribe(observer);

                                }
                            } else {
                                // Local-only removal. The reply and broadcast for this path come
                                // from the block at the end of the add/remove handling.
                                sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                        finalVariantId1);
                                boolean isWishListCount = true;
                                if (bundle.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                    isWishListCount = bundle.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                if (isWishListCount)
                                    sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);
                            }
                        } else {
                            // The preference defaults to true, so the removal goes ahead unless it
                            // was saved as false. When it is false, nothing is removed. With the
                            // token on, no reply is sent either; with it off, the reply below
                            // still goes out.
                            if (mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean("delete_after_addtocart", true)) {
                                if (AppConfig.ApiSettings.apiToken) {
                                    Observer<String> observer = new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                            appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                                    finalVariantId1);
                                            Intent intent = new Intent("wishlist_update_broadcast");
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                            boolean isWishListCount = true;
                                            if (finalBundle1.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                                isWishListCount = finalBundle1.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                            if (isWishListCount)
                                                sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);

                                            final Message message = Message.obtain(null, 10);
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putBoolean("REQUEST_STATUS", true);
                                            bundle1.putInt("ID", isPresentInWishList);
                                            if (finalBundle1.containsKey("adapter_position"))
                                                bundle1.putInt("adapter_position", finalBundle1.getInt("adapter_position"));
                                            if (finalDeleteAfterMessage)
                                                bundle1.putString("deleted", "deleted");
                                            if (finalBundle1.containsKey("product_position"))
                                                bundle1.putInt("product_position", finalBundle1.getInt("product_position"));
                                            boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                            bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                            message.setData(bundle1);
                                            try {
                                                msg.replyTo.send(message);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    };

                                    if (AppConfig.ApiSettings.useSandbox) {

                                        String productUrl = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + productModel.getProductHandle()+"?variant="+finalVariantId1;

                                        WishlistManager.Companion.updateWishlistContext(mContext, productModel.getProduct_id(), finalVariantId1, productUrl, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe(observer);
                                    } else {
                                        WishListRepository.INSTANCE.updateWishList(mContext, productModel.getProduct_id(), finalVariantId1, mContext.getString(StringKeys.wishlist_remove))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe(observer);

                                    }
                                } else {
                                    sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                    appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                            finalVariantId1);
                                    boolean isWishListCount = true;
                                    if (bundle.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                        isWishListCount = bundle.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                    if (isWishListCount)
                                        sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);
                                }
                            }
                        }
                    }
                    // Without the remote wishlist the reply is sent right away.
                    if (!AppConfig.ApiSettings.apiToken) {
                        final Message message = Message.obtain(null, 10);
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("REQUEST_STATUS", true);
                        bundle1.putInt("ID", isPresentInWishList);
                        if (bundle.containsKey("adapter_position"))
                            bundle1.putInt("adapter_position", bundle.getInt("adapter_position"));
                        if (bundle.containsKey("product_position"))
                            bundle1.putInt("product_position", bundle.getInt("product_position"));
                        boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                        bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                        message.setData(bundle1);
                        msg.replyTo.send(message);
                        appDataHandler.setWishListUpdated(true);
                        Intent intent = new Intent("wishlist_update_broadcast");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } else if (!tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_no_action))) {
                    if (tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_clear))) {

                        // Clear empties the database and the static session list, and sends no
                        // reply or broadcast.
                        new ShopifyDatabaseHelper(mContext).clearWishList();
                        appDataHandler.clearWishList();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_list))) {
                        if (AppConfig.ApiSettings.apiToken) {
                            final ShopifyDatabaseHelper sqlDataHelper = new ShopifyDatabaseHelper(mContext);
                            appDataHandler.setWishListItems(sqlDataHelper.getWishList());
                            final ArrayList<WishListItem> wishListItems = appDataHandler.getWishListItems();

                            // The cached list is sent at once, marked "wishlistUpdated" with TAG
                            // "list", so the screen can show it before the remote fetch finishes.
                            // When the list is empty, this early reply is skipped and only the
                            // fetch runs.
                            if (wishListItems.size() > 0) {
                                final Message message = Message.obtain(null, 10);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                bundle1.putBoolean("wishlistUpdated", true);
                                appDataHandler.setWishListUpdated(true);
                                bundle1.putString("TAG", "list");
                                bundle1.putParcelableArrayList("products", wishListItems);
                                message.setData(bundle1);
                                msg.replyTo.send(message);
                            }
                            // Runs whether or not the cached list was empty, so the remote list
                            // always gets fetched.
                            _wishListProductGetRequestApi(msg.what, msg.replyTo, mContext);
                        } else {
                            final ShopifyDatabaseHelper sqlDataHelper = new ShopifyDatabaseHelper(mContext);
                            appDataHandler.setWishListItems(sqlDataHelper.getWishList());
                            final ArrayList<WishListItem> wishListItems = appDataHandler.getWishListItems();

                            // Local items are refreshed through WishlistTask, which is given the
                            // reply target. An empty list gets an immediate reply with only the
                            // status and the out-of-stock flag, and no "products".
                            if (wishListItems.size() > 0) {
                                WishlistTask wishlistTask = new WishlistTask(msg.what, msg.replyTo, mContext, wishListItems, "");
                                wishlistTask.loadWishlist();
                            } else {
                                boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                final Message message = Message.obtain(null, 10);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                message.setData(bundle1);
                                msg.replyTo.send(message);

                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            // The crash report is sent with an empty string in the fourth argument and this
            // class's simple name.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }


    /**
     * Loads the wishlist and cart from the database, restores saved shop details and tells the
     * caller the setup is done.
     */
    private void initLibData(Message msg) {
        // These client flags are always set to true before the stored data is loaded.
        AppConfig.clientInfo.setIs_myaccount_webview(true);
        AppConfig.clientInfo.setIs_dependant_product_options(true);
        initFromDatabase();

        try {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    mContext.getPackageName(), mContext.MODE_PRIVATE);
            String shopDetails = prefs.getString("SHOP_RESPONSE","");
            // An empty or missing saved shop response is skipped rather than passed on.
            if (!TextUtils.isEmpty(shopDetails))
                PlobalFunctions.getInstance(mContext).saveShopDetails(shopDetails);

            // The reply reuses the request's what, so the caller can match it to its request.
            Message respMsg = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            respMsg.setData(data);
            msg.replyTo.send(respMsg);
        } catch (Exception e) {
            // A failure in reading preferences or sending the reply is reported as a crash and no
            // reply is sent.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Starts both loads without waiting; the session lists are filled in later, when each result
     * arrives, and errors are ignored.
     */
    private void initFromDatabase() {
        CartManager manager = CartManager.getInstance();

        manager
                .getWishListItems(mContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ArrayList<WishListItem>>(){

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ArrayList<WishListItem> wishListItems) {
                        appDataHandler.setWishList(wishListItems);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        manager
                .getCartItems(mContext)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ArrayList<ShoppingCartItem>>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ArrayList<ShoppingCartItem> shoppingCartItems) {
                        appDataHandler.setShoppingCart(shoppingCartItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }


    @SuppressWarnings("unchecked")
    private void _wishListProductGetRequestApi(final int id, final Messenger replyTo, final Context context) {
        Observer<ArrayList<WishListItem>> observer = new Observer<ArrayList<WishListItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<WishListItem> wishlistItems) {
                try {
                    // A non-empty list is handed to WishlistTask, which takes over the reply to
                    // replyTo.
                    if (wishlistItems.size() > 0) {
                        new WishlistTask(id, replyTo, context, wishlistItems, "").loadWishlist();
                    } else {
                        boolean outofstockflag = Utility.getInstance(
                                mContext).showOutOfStockProducts(
                                mContext.getString(R.string.show_out_of_stock_products));
                        // The empty-list, exception and error paths all send the same reply: what
                        // 10, REQUEST_STATUS false, and the out-of-stock display setting.
                        Message respMsg = Message.obtain(null, 10);
                        Bundle data = new Bundle();
                        data.putBoolean("REQUEST_STATUS", false);
                        data.putBoolean(mContext.getString(R.string.out_of_stock),
                                outofstockflag);
                        respMsg.setData(data);
                        replyTo.send(respMsg);
                    }

                } catch (Exception e) {
                    boolean outofstockflag = Utility.getInstance(mContext)
                            .showOutOfStockProducts(
                                    mContext.getString(R.string.show_out_of_stock_products));
                    Message respMsg = Message.obtain(null, 10);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    data.putBoolean(mContext.getString(R.string.out_of_stock),
                            outofstockflag);
                    respMsg.setData(data);
                    // The reply is sent from inside a catch block, so a failed send is caught here
                    // and printed.
                    try {
                        replyTo.send(respMsg);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {

                boolean outofstockflag = Utility.getInstance(mContext)
                        .showOutOfStockProducts(
                                mContext.getString(R.string.show_out_of_stock_products));
                Message respMsg = Message.obtain(null, 10);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", false);
                data.putBoolean(mContext.getString(R.string.out_of_stock),
                        outofstockflag);
                respMsg.setData(data);
                try {
                    replyTo.send(respMsg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        };

        AppConfig.ApiSettings settings = null;

        if (settings.useSandbox) {
            WishlistManager.INSTANCE
                    .fetchWishlistItems(context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(observer);
        } else {
            WishListRepository.INSTANCE
                    .fetchWishList(context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(observer);
        }
    }

    /**
     * Ends a checkout: clears the saved checkout id and type and, when asked, the cart, then
     * reports the result with what 9.
     */
    private void _handleCompleteCheckoutRequest(Message receivedMsg) {
        try {
            Messenger replyTo = receivedMsg.replyTo;
            Bundle data = receivedMsg.getData();
            // Returns without sending any reply, so the caller gets no response for a message
            // without data.
            if (data==null)
                return;
            // Stays true on the branch that keeps the cart, so that path always reports success.
            boolean success = true;
            String request = data.getString("TAG");
            PlobalFunctions.getInstance(mContext.getApplicationContext());
            // Only the complete-checkout tag is handled here; any other tag returns without a
            // reply.
            if(!request.equalsIgnoreCase(mContext.getString(R.string.completeCheckoutTag)))
                return;

            Bundle responseData = new Bundle();
            // Defaults to true, so a request without completedKey only clears the stored checkout
            // and never clears the cart.
            boolean empty_cart = true;
            if(data.containsKey(mContext.getString(R.string.completedKey))){

                // The flag read under completedKey goes straight into empty_cart, so a true value
                // leaves the stored cart alone and only drops the checkout; a false value also
                // clears the cart.
                empty_cart = data.getBoolean(mContext.getString(R.string.completedKey));
            }
            ShopifyDatabaseHelper shopifyDatabaseHelper = new ShopifyDatabaseHelper(mContext);
            if(!empty_cart) {
                // The in-memory cart, the saved checkout keys and the SDK checkout are cleared
                // only if the database clear succeeded; otherwise the reply carries false and the
                // checkout is left as it was.
                success = shopifyDatabaseHelper.clearCart();
                if(success) {
                    appDataHandler.clearShoppingCart();
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(
                            mContext.getPackageName(), mContext.MODE_PRIVATE).edit();
                    // The checkout id and type are removed together so that no half-saved checkout
                    // is left behind.
                    editor.remove("checkout_id");
                    editor.remove("checkout_type");
                    editor.commit();
                    sdkUtility.clearCheckOut();
                }
            } else {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(
                        mContext.getPackageName(), mContext.MODE_PRIVATE).edit();
                editor.remove("checkout_id");
                editor.remove("checkout_type");
                editor.commit();
                SDKUtility.getInstance(mContext).clearCheckOut();
            }


            // Replies with what 9 whatever the incoming what was.
            Message respMessage = Message.obtain(null,9);
            responseData.putBoolean("REQUEST_STATUS",success);
            respMessage.setData(responseData);
            replyTo.send(respMessage);


        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }



    // Handles cart requests by their TAG: adding, editing, removing, clearing and syncing cart items.
    private void _handleCartRequest(final Message incoming) {
        // a copy: the looper recycles the incoming message once it is handled, before the async replies
        final Message message = Message.obtain(incoming);
        final Messenger messenger = message.replyTo;
        int what = message.what;
        try {
            final Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String string = data.getString("TAG");
            PlobalFunctions.getInstance(mContext.getApplicationContext());
            final Utility instance = Utility.getInstance(mContext);
            Logger.error("TAG_handleCartRequest", string);
            // The TAG is compared without regard to case against the string resources, so a sender
            // may use any casing; only the first matching branch runs.
            if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_add_to_cart))) {
                cartOperation = mContext.getString(AppResources.string.tag_add_to_cart);
                final ShoppingCartItem shoppingCartItem = data.getParcelable(mContext.getResources().getString(AppResources.string.key_cart_item));
                Boolean isFromScript = data.getBoolean("IS_FROM_SCRIPT", false);
                // An avail quantity of -1 and available-for-sale true are set before the add,
                // overriding whatever values the sender put on the item.
                shoppingCartItem.setAvailQuantity(-1);
                shoppingCartItem.setAvailableForSale(true);
                // A null selling plan id is turned into an empty string, so the cart layer never
                // receives null for it.
                if(shoppingCartItem.getSelling_plan_id() == null){
                    // set default selling plan as empty
                    shoppingCartItem.setSelling_plan_id("");
                }

                final Message replyMessage = Message.obtain(null, 9);
                // Script-originated adds first need a stored cart id and a live SDK cart; if
                // either is missing, the method returns without sending any reply.
                if (!isFromScript) {
                    Bundle bundle = data;
                    Context context = mContext;
                    Bundle addToCart = CartManager.getInstance().addToCart(context, replyMessage, shoppingCartItem, bundle);
                    replyMessage.setData(addToCart);
                    message.replyTo.send(replyMessage);
                } else {
                    String cartPref = PrefsStore.getInstance().getString(mContext, mContext.getPackageName(), mContext.getResources().getString(AppResources.string.pref_cart_id), "");
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    if (cartPref.isEmpty() || sdkUtility.getCart() == null) return;
                    ArrayList<ShoppingCartItem> newItems = new ArrayList<>();
                    newItems.add(shoppingCartItem);
                    new CartService(mContext).addCartItems(newItems, new TaskCallback() {
                        public void onTaskCompleted(Object obj) {
                            try {
                                // The local add and the reply happen only after the remote add
                                // finishes, and the order details are refreshed after that.
                                Bundle addToCart = CartManager.getInstance().addToCart(mContext, replyMessage, shoppingCartItem,data);
                                replyMessage.setData(addToCart);
                                message.replyTo.send(replyMessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            RequestHandler.this.handleOrderDetailRequest(message);
                        }

                        public void onTaskStarted() {
                        }

                        public void onTaskFailed(Object obj) {
                            try {
                                // On failure the reply message is sent with no data bundle.
                                message.replyTo.send(replyMessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_sync_cart))) {
                ShopifyDatabaseHelper androidDB = new ShopifyDatabaseHelper(mContext);
                appDataHandler.setCartItems(androidDB.getCartItems());
                ArrayList syncItems = new ArrayList();
                ArrayList<ShoppingCartItem> sessionItems = appDataHandler.getCartItems();
                for (int i = 0; i < sessionItems.size(); i++) {
                    // Only items whose product has a null product type are synced; items with any
                    // product type, even an empty one, are left out.
                    if (sessionItems.get(i).getProduct().getProduct_type() == null) {
                        syncItems.add(sessionItems.get(i));
                    }
                }
                if (syncItems.size() > 0) {
                    // Stays null when no "sync" key is present, when its "type" is "Shopify" in
                    // any casing, or when the JSON cannot be parsed. In each of those cases the
                    // variant-id lookup below is used.
                    JSONObject syncObject = null;
                    if (data.containsKey("sync")) {
                        try {
                            String syncString = data.getString("sync");
                            JSONObject parsedSync = new JSONObject(syncString);
                            // A Shopify-typed sync object is ignored on purpose, so those carts
                            // take the variant-id path below instead of the sync-object path.
                            if (!parsedSync.getString("type").equalsIgnoreCase("Shopify")) {
                                syncObject = parsedSync;
                            }
                        } catch (Exception e) {
                            // unreadable sync data falls back to loading the products by variant ids
                        }
                    }
                    if (syncObject == null) {
                        // The set drops duplicate variant ids, so a variant that is in the cart
                        // and also linked by another item is requested only once.
                        HashSet hashSet = new HashSet();
                        String variantIds = "";
                        for (int i = 0; i < syncItems.size(); i++) {
                            ProductModel product = ((ShoppingCartItem) syncItems.get(i)).getProduct();
                            hashSet.add(((ShoppingCartItem) syncItems.get(i)).getVariant_id());
                            LinkedHashMap<String, String> customAttributes = ((ShoppingCartItem) syncItems.get(i)).getCustomAttributes();
                            // Only one attribute key is excluded: the whole excludeProperties
                            // string is compared, ignoring case, with each key. A value such as
                            // "a,b" is not split into separate keys.
                            if (product.getExcludeProperties() != null) {
                                String excludeProperties = product.getExcludeProperties();
                                if (!TextUtils.isEmpty(excludeProperties)) {
                                    LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                                    boolean excluded = false;
                                    for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        if (!excludeProperties.equalsIgnoreCase(key)) {
                                            linkedHashMap.put(key, value);
                                        } else {
                                            excluded = true;
                                        }
                                    }
                                    // The filtered copy replaces the item's attributes only when a
                                    // key was actually dropped; otherwise the original map is
                                    // kept.
                                    if (excluded) {
                                        customAttributes = linkedHashMap;
                                    }
                                }
                            }
                            // "pa_linked_products" must hold a JSON array of objects with a
                            // "variant_id". Malformed JSON is skipped for this item only. Empty
                            // ids are never added.
                            if (customAttributes != null && customAttributes.containsKey("pa_linked_products")) {
                                try {
                                    JSONArray linkedProducts = new JSONArray(customAttributes.get("pa_linked_products"));
                                    for (int j = 0; j < linkedProducts.length(); j++) {
                                        String linkedVariantId = linkedProducts.getJSONObject(j).getString("variant_id");
                                        if (!TextUtils.isEmpty(linkedVariantId)) {
                                            hashSet.add(linkedVariantId);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            // The join is rebuilt on every pass, so after the last item it holds
                            // every collected id. Example: ids 11, 12 and linked 13 give
                            // "11,12,13", in the HashSet's own order.
                            variantIds = TextUtils.join(",", hashSet);
                        }
                        new CartService(message.what, message.replyTo, mContext, variantIds).loadProducts();
                        // Returning here means the sync-object path below runs only when a
                        // non-Shopify sync object was parsed.
                        return;
                    }
                    JSONArray productsArray = new JSONArray();
                    for (int i = 0; i < syncItems.size(); i++) {
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("product_id", ((ShoppingCartItem) syncItems.get(i)).getProduct().getProduct_id());
                        itemObject.put("variant_id", ((ShoppingCartItem) syncItems.get(i)).getVariant_id());
                        productsArray.put(itemObject);
                        ProductModel itemProduct = ((ShoppingCartItem) syncItems.get(i)).getProduct();
                        LinkedHashMap<String, String> itemAttributes = ((ShoppingCartItem) syncItems.get(i)).getCustomAttributes();
                        if (itemProduct.getExcludeProperties() != null) {
                            String itemExcludeProperties = itemProduct.getExcludeProperties();
                            if (!TextUtils.isEmpty(itemExcludeProperties)) {
                                LinkedHashMap<String, String> filteredAttributes = new LinkedHashMap<>();
                                boolean itemExcluded = false;
                                for (Map.Entry<String, String> attribute : itemAttributes.entrySet()) {
                                    String attributeKey = attribute.getKey();
                                    String attributeValue = attribute.getValue();
                                    if (!itemExcludeProperties.equalsIgnoreCase(attributeKey)) {
                                        filteredAttributes.put(attributeKey, attributeValue);
                                    } else {
                                        itemExcluded = true;
                                    }
                                }
                                if (itemExcluded) {
                                    itemAttributes = filteredAttributes;
                                }
                            }
                        }
                        if (itemAttributes != null && itemAttributes.containsKey("pa_linked_products")) {
                            try {
                                JSONArray linkedArray = new JSONArray(itemAttributes.get("pa_linked_products"));
                                for (int j = 0; j < linkedArray.length(); j++) {
                                    JSONObject linkedProduct = linkedArray.getJSONObject(j);
                                    // Linked entries are forwarded whole, as their original JSON
                                    // objects, and only when they carry a non-empty "product_id".
                                    if (!TextUtils.isEmpty(linkedProduct.getString("product_id"))) {
                                        productsArray.put(linkedProduct);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        JSONObject productsObject = new JSONObject();
                        productsObject.put("json_data", productsArray);
                        new CartService(message.what, message.replyTo, mContext, syncObject, productsObject).loadProducts();
                    }
                    return;
                } else {
                    // An empty sync list is answered at once with REQUEST_STATUS false, so the
                    // caller is not left waiting.
                    Bundle emptyBundle = new Bundle();
                    Message obtain = Message.obtain(null, message.what);
                    emptyBundle.putString("TAG", mContext.getString(AppResources.string.tag_sync_cart));
                    emptyBundle.putBoolean("REQUEST_STATUS", false);
                    obtain.setData(emptyBundle);
                    try {
                        message.replyTo.send(obtain);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // The crash report here is only constructed; unlike the other crash
                        // reports in this method, execute() is not called on it.
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    }
                }
            } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_edit_cart))) {
                cartOperation = mContext.getString(AppResources.string.tag_edit_cart);
                final Bundle editBundle = new Bundle();
                boolean editStatus = true;

                ShoppingCartItem editCartItem = data.getParcelable(mContext.getResources().getString(AppResources.string.key_cart_item));
                if(editCartItem.getSelling_plan_id() == null){
                    // set default selling plan as empty
                    editCartItem.setSelling_plan_id("");
                }
                ShopifyDatabaseHelper editDb = new ShopifyDatabaseHelper(mContext);
                // The item's own quantity is kept as the previous count, and the bundle's "ID" is
                // the new count. Both are passed to the edit analytics.
                int availQuantity = editCartItem.getQuantity();
                int requestedQuantity = data.getInt("ID");
                ProductModel editProduct = editCartItem.getProduct();
                // The availability result is computed before the update and handed to it, so the
                // update can use the stock level as it was before the change.
                int checkAvailablityof = editDb.getHasDiscountAllocation(editCartItem);
                String editResult = editDb.updateCartQuantity(editCartItem, requestedQuantity, editCartItem.getSelling_plan_id(),checkAvailablityof);
                // Any result other than the failure string counts as success. Only then is the
                // session item replaced and the positions echoed back.
                if (!editResult.equalsIgnoreCase(mContext.getString(AppResources.string.cart_operation_failed))) {
                    appDataHandler.putCartItem(editCartItem);
                    Variant variantByVariantId = instance.getVariantByVariantId(editCartItem.getVariant_id(), editCartItem.getProduct().getVariantList());
                    if (variantByVariantId.getPrice() <= 0.0) {
                        variantByVariantId.getOriginal_price();
                    }
                    sendCleverTapEditCartAnalytics(editCartItem, availQuantity, requestedQuantity);
                    if (data.containsKey("adapter_position")) {
                        editBundle.putInt("adapter_position", data.getInt("adapter_position"));
                    }
                    if (data.containsKey("product_position")) {
                        editBundle.putInt("product_position", data.getInt("product_position"));
                    }
                } else {
                    editStatus = false;
                }
                editBundle.putString("TAG", mContext.getString(AppResources.string.tag_edit_cart));
                editBundle.putString(mContext.getString(AppResources.string.tag_edit_cart), editResult);
                if (data.containsKey("FROM")) {
                    editBundle.putString("FROM", data.getString("FROM"));
                }
                ArrayList editedItems = new ArrayList();
                editedItems.add(editCartItem);
                SDKUtility editSdkUtility = SDKUtility.getInstance(mContext);
                // With no remote cart, or one with no line items, the reply is sent at once.
                // Otherwise it waits for the remote cart to be cleared, and success and failure
                // both reply.
                if (editSdkUtility.getCart() == null || editSdkUtility.getCart().lineItems.size() <= 0) {
                    try {
                        Message obtain = Message.obtain(null, 9);
                        editBundle.putBoolean("update_cart_discount_ui", true);
                        editBundle.putBoolean("REQUEST_STATUS", editStatus);
                        obtain.setData(editBundle);
                        message.replyTo.send(obtain);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    handleOrderDetailRequest(message);
                } else {
                    boolean finalEditStatus = editStatus;
                    new CartService(mContext).clearCart(new TaskCallback() {

                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object response) {
                            try {
                                Message obtain = Message.obtain(null, 9);
                                editBundle.putBoolean("update_cart_discount_ui", true);
                                editBundle.putBoolean("REQUEST_STATUS", finalEditStatus);
                                obtain.setData(editBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }

                        @Override
                        public void onTaskFailed(Object response) {
                            try {
                                Message obtain = Message.obtain(null, 9);
                                editBundle.putBoolean("REQUEST_STATUS", finalEditStatus);
                                obtain.setData(editBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }
                    });
                }

            } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_add_items_to_cart))) {
                final Bundle addBundle = new Bundle();
                final ArrayList addedItems = new ArrayList();
                final ArrayList parcelableArrayList = data.getParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item));
                ShopifyDatabaseHelper addDb = new ShopifyDatabaseHelper(mContext);
                boolean addStatus = true;
                // Holds only the result of the last item. REQUEST_STATUS turns false if any item
                // failed.
                String addResult="";
                for (int i = 0; i < parcelableArrayList.size(); i++) {
                    ShoppingCartItem cartItem = (ShoppingCartItem) parcelableArrayList.get(i);
                    ProductModel product = cartItem.getProduct();
                    // A quantity of zero or below is raised to 1. Example: 0 becomes 1, and 3
                    // stays 3.
                    int availableQuantity = cartItem.getQuantity() > 1 ? cartItem.getQuantity() : 1;
                    addResult = addDb.addToCart(cartItem, availableQuantity);

                    if (!addResult.equalsIgnoreCase(mContext.getString(AppResources.string.cart_operation_failed))) {
                        Variant variant = null;
                        // A variant is looked up only for items with a null product type;
                        // otherwise null is passed to the analytics.
                        if (product.getProduct_type() == null) {
                            variant = instance.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                        }

                        // A failing analytics call is reported but does not stop the item from
                        // being added to the session.
                        try {
                            sendCleverTapAddToCartAnalytics(message,data,cartItem,variant);
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                        appDataHandler.putCartItem(cartItem);
                        addedItems.add(cartItem);
                    } else {
                        addStatus = false;
                    }
                }

                // added items that have no remote cart line yet
                ArrayList<ShoppingCartItem> tempParcerableArray = new ArrayList<>();
                if (addedItems.size() > 0) {
                    for (int i = 0; i < addedItems.size(); i++) {
                        ShoppingCartItem item = ((ShoppingCartItem) addedItems.get(i));
                        if(item.getCartLineItemId()== null || item.getCartLineItemId().isEmpty()){
                            tempParcerableArray.add(item);
                        }

                    }

                }
                SDKUtility addSdkUtility = SDKUtility.getInstance(mContext);
                // The remote add is attempted only when the SDK cart already has line items.
                if (addSdkUtility.getCart() != null && addSdkUtility.getCart().lineItems.size() > 0) {

                    CartService service = new CartService(mContext);
                    String finalResult = addResult;
                    boolean finalAddStatus = addStatus;
                    service.addCartItems(tempParcerableArray, new TaskCallback() {
                        public void onTaskStarted() {
                        }

                        public void onTaskCompleted(Object obj) {
                            try {
                                addBundle.putParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item),addedItems);
                                addBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_add_items_to_cart));
                                addBundle.putString(mContext.getResources().getString(AppResources.string.tag_add_items_to_cart), finalResult);
                                Message obtain = Message.obtain(null, 9);
                                addBundle.putBoolean("REQUEST_STATUS", finalAddStatus);
                                obtain.setData(addBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }

                        public void onTaskFailed(Object obj) {
                            try {

                                addBundle.putParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item),addedItems);
                                addBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_add_items_to_cart));
                                addBundle.putString(mContext.getResources().getString(AppResources.string.tag_add_items_to_cart), finalResult);
                                Message obtain = Message.obtain(null, 9);
                                addBundle.putBoolean("REQUEST_STATUS", finalAddStatus);
                                obtain.setData(addBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }
                    });
                }
                // This reply is sent whether or not the remote add above was started, and it does
                // not wait for that add to finish.
                addBundle.putParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item),addedItems);
                addBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_add_items_to_cart));
                addBundle.putString(mContext.getResources().getString(AppResources.string.tag_add_items_to_cart), addResult);
                Message obtain = Message.obtain(null, 9);
                addBundle.putBoolean("REQUEST_STATUS", addStatus);
                obtain.setData(addBundle);
                message.replyTo.send(obtain);
            } else {

                if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_clear_cart))) {
                    Bundle clearBundle = new Bundle();
                    ShopifyDatabaseHelper clearDb = new ShopifyDatabaseHelper(mContext);
                    clearBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_clear_cart));
                    boolean clearStatus = true;
                    // Items are deleted only when the keep flag is present and false. If the key
                    // is absent, nothing is deleted and the reply still reports success.
                    if (data.containsKey(mContext.getString(AppResources.string.key_keep_cart_items)) ? !data.getBoolean(mContext.getString(AppResources.string.key_keep_cart_items)) : false) {

                        // clear all items from the local database and the session
                        if (!clearDb.clearCart()) {
                            clearStatus = false;
                        } else {
                            appDataHandler.clearCartItems();
                            clearStatus = true;
                        }
                    }
                    Message obtain = Message.obtain(null, 9);
                    clearBundle.putBoolean("REQUEST_STATUS", clearStatus);
                    obtain.setData(clearBundle);
                    message.replyTo.send(obtain);
                } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_remove_from_cart))) {
                    final Bundle removeBundle = new Bundle();
                    final ShoppingCartItem removeItem = data.getParcelable(mContext.getResources().getString(AppResources.string.key_cart_item));

                    ShopifyDatabaseHelper removeDb = new ShopifyDatabaseHelper(mContext);

                    // Returns -1 when the item is not in the session. In that case nothing is
                    // deleted, REQUEST_STATUS stays false, and a reply is still sent.
                    int indexOfElementByCartId = appDataHandler.getIndexOfCartItem(removeItem);
                    String sourceScreen = "";
                    boolean removeStatus = false;
                    if (indexOfElementByCartId != -1) {
                        Variant removeVariant = instance.getVariantByVariantId(removeItem.getVariant_id(), removeItem.getProduct().getVariantList());
                        removeDb.removeCartItem(removeItem);
                        if (data.containsKey("source_screen")) {
                            sourceScreen = data.getString("source_screen");
                        }
                        // remove the item from the session when no source screen is given or it is the cart screen
                        if (TextUtils.isEmpty(sourceScreen) || sourceScreen.equals(mContext.getString(AppResources.string.screen_cart))) {
                            appDataHandler.removeCartItem(indexOfElementByCartId);
                        }
                        // The reply carries the item's former session index under "ID".
                        removeBundle.putInt("ID", indexOfElementByCartId);
                        if (removeVariant.getPrice() <= 0.0) {
                            removeVariant.getOriginal_price();
                        }
                        try {
                            if (data.containsKey("adapter_position")) {
                                removeBundle.putInt("adapter_position", data.getInt("adapter_position"));
                            }
                            if (data.containsKey("product_position")) {
                                removeBundle.putInt("product_position", data.getInt("product_position"));
                            }
                            sendCleverTapRemoveCartAnalytics(data,removeItem);
                            // This broadcast goes only to screens other than the cart screen. It
                            // is the reverse of the session-removal rule above.
                            if(TextUtils.isEmpty(sourceScreen)|| !sourceScreen.equals(mContext.getString(AppResources.string.screen_cart))) {
                                // Trigger cart update broadcast event
                                Intent remove_item_intent = new Intent("cart_update_broadcast");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(remove_item_intent);
                            }
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                        removeStatus = true;
                    }
                    SDKUtility removeSdkUtility = SDKUtility.getInstance(mContext);
                    // With no SDK cart the reply goes out at once. Otherwise the remote cart is
                    // cleared first, and both outcomes reply without a follow-up order-detail
                    // request.
                    if (removeSdkUtility.getCart() == null) {
                        try {
                            Message obtain = Message.obtain(null, 9);
                            removeBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_remove_from_cart));
                            removeBundle.putBoolean("REQUEST_STATUS", removeStatus);
                            obtain.setData(removeBundle);
                            message.replyTo.send(obtain);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final boolean finalRemoveStatus = removeStatus;
                        new CartService(mContext).clearCart(new TaskCallback() {
                            public void onTaskStarted() {
                            }

                            public void onTaskCompleted(Object obj) {
                                try {
                                    Message obtain = Message.obtain(null, 9);
                                    removeBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_remove_from_cart));
                                    removeBundle.putBoolean("update_cart_discount_ui", true);
                                    removeBundle.putBoolean("REQUEST_STATUS", finalRemoveStatus);
                                    obtain.setData(removeBundle);
                                    message.replyTo.send(obtain);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }


                            public void onTaskFailed(Object obj) {
                                try {
                                    Message obtain = Message.obtain(null, 9);
                                    removeBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_remove_from_cart));
                                    removeBundle.putBoolean("REQUEST_STATUS", finalRemoveStatus);
                                    obtain.setData(removeBundle);
                                    message.replyTo.send(obtain);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    private void _handleCheckoutRequest(Message msg) {
        try {
            Message messageToApp = Message.obtain(null, 16);
            Bundle message = msg.getData();
            String key = message.getString("ID");
            Bundle messageData = new Bundle();
            if (key.equalsIgnoreCase(mContext.getString(StringKeys.request_customer_account))) {
                SharedPreferences prefs = mContext.getSharedPreferences(
                        mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean isLoggedIn = prefs.getBoolean(
                        mContext.getString(StringKeys.pref_login_required_for_checkout), false);
                if (message.containsKey(mContext.getString(StringKeys.key_is_buy_now))) {
                    boolean isBuyNwo = message.getBoolean(mContext
                            .getString(StringKeys.key_is_buy_now));
                    if (isBuyNwo) {
                        isLoggedIn = prefs.getBoolean(mContext
                                .getString(StringKeys.pref_login_required_for_buy_now), false);
                    }
                }
                messageData.putBoolean(mContext
                        .getString(StringKeys.request_customer_account), isLoggedIn);
                Utility utility = Utility.getInstance(mContext);
                String accSettings = Utility.getInstance(mContext)
                        .getCustomerAccountSettings();
                if (!TextUtils.isEmpty(accSettings)) {
                    if (accSettings.equalsIgnoreCase(mContext
                            .getString(StringKeys.account_setting_optional))
                            || accSettings
                            .equalsIgnoreCase(mContext
                                    .getString(StringKeys.account_setting_required))) {
                        messageData.putBoolean(mContext
                                        .getString(StringKeys.key_is_user_logged_in),
                                utility.IsUserLoggedIn());
                    }
                    messageData.putString("TAG", accSettings);
                } else {
                    // No stored account settings: fetch them and answer the app separately
                    final Messenger messenger = msg.replyTo;
                    int what = msg.what;
                    new CustomerAccount(
                            what, messenger, mContext).fetchCustomerAccount().
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.newThread()).
                            subscribe(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        Message message = Message.obtain(null, 42);
                                        if (messenger != null) {
                                            message.setData(bundle);
                                            messenger.send(message);
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("Error", e.getMessage() + "...");
                                    try {
                                        Message message = Message.obtain(null, 42);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        message.setData(bundle);
                                        messenger.send(message);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                            });
                }

                messageData.putBoolean("REQUEST_STATUS", true);

                messageData.putString("ID", mContext
                        .getString(StringKeys.request_customer_account));

                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext
                    .getString(StringKeys.request_web_url))) {
                boolean isBuyNow = false;
                if (message.containsKey(mContext.getString(StringKeys.key_is_buy_now))) {
                    isBuyNow = message.getBoolean(mContext
                            .getString(StringKeys.key_is_buy_now));
                }
                CheckoutModel checkoutNew = SDKUtility.getInstance(mContext).getCheckoutNew();
                if (checkoutNew != null) {
                    String checkoutUrl = checkoutNew.checkoutUrl;
                    messageData.putBoolean("REQUEST_STATUS", true);
                    messageData.putString("TAG", checkoutUrl);
                } else if (!TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_api_key()) &&
                        !TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_App_ID())) {
                    messageData.putBoolean("REQUEST_STATUS", false);
                    messageData.putBoolean("TAG", false);
                } else {
                    ArrayList<ShoppingCartItem> cart = new ArrayList<>();
                    if (isBuyNow) {
                        cart.add(appDataHandler.getPendingCartItem());
                    } else {
                        cart = appDataHandler.getShoppingCart();
                    }
                    if (cart != null && cart.size() > 0) {
                        // Cart content as "variantId:quantity" pairs separated by commas
                        String cartProducts = "";
                        Utility utility = Utility.getInstance(mContext);
                        for (int i = 0; i < cart.size(); i++) {
                            ShoppingCartItem item = cart.get(i);
                            cartProducts += utility.getVariantByVariantId(
                                    item.getVariant_id(),
                                    item.getProduct().getVariantList()).getVariants_Id()
                                    + ":" + item.getQuantity();
                            if (i < cart.size() - 1) {
                                cartProducts += ",";
                            }
                        }

                        String checkoutUrl = "https://" + utility.getShop_url();
                        SharedPreferences pref = mContext.getSharedPreferences(
                                mContext.getPackageName(), Context.MODE_PRIVATE);
                        String cartItem = pref.getString(mContext
                                .getString(StringKeys.pref_cart_url_template), "");
                        if (TextUtils.isEmpty(cartItem)) {
                            checkoutUrl = checkoutUrl + "/cart/"
                                    + cartProducts + "?browsingOnApp=true";
                        } else {
                            checkoutUrl += cartItem.replace("{cart_products}", cartProducts);
                        }

                        messageData.putBoolean("REQUEST_STATUS", true);
                        messageData.putString("TAG", checkoutUrl);
                    } else {
                        messageData.putBoolean("REQUEST_STATUS", false);
                        messageData.putBoolean("TAG", false);
                    }
                }
                messageData.putString("ID", mContext
                        .getString(StringKeys.request_web_url));
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext
                    .getString(StringKeys.request_checkout_filters))) {
                messageData.putBoolean("REQUEST_STATUS", true);
                messageData.putString("ID", key);
                ArrayList<String> filters = new ArrayList<String>();
                filters.add("thank_you");
                messageData.putSerializable(key, filters);
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext
                    .getString(StringKeys.request_checkout_options))) {
                messageData.putBoolean("REQUEST_STATUS", true);
                messageData.putString("ID", key);
                JSONObject map = new JSONObject();
                map.put(mContext.getString(StringKeys.key_option_enabled), true);
                messageData.putSerializable(key, map.toString());
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext.getString(StringKeys.request_load_checkout))) {
                new CheckoutLoader(msg.what, msg.replyTo, mContext, null, false, "", null).load();
            } else {
                messageData.putBoolean("REQUEST_STATUS", false);
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleValidateRequest(Message msg) {
        try {
            Bundle request = msg.getData();
            String tag = "";
            ArrayList<ShoppingCartItem> cart = null;
            if (request.containsKey("TAG")) {
                Utility utility = Utility.getInstance(mContext);
                tag = request.getString("TAG");
                if (tag.equalsIgnoreCase(mContext
                        .getString(StringKeys.tag_buy_now))) {
                    ShoppingCartItem item = request
                            .getParcelable(mContext.getString(StringKeys.key_buy_now_item));
                    appDataHandler.setPendingCartItem(item);
                    cart = new ArrayList<ShoppingCartItem>();
                    cart.add(item);
                    Variant v = utility.getVariantByVariantId(item
                            .getVariant_id(), item.getProduct().getVariantList());
                    boolean isAddedToCart = true;
                    if (request.containsKey("is_added_to_cart")) {
                        isAddedToCart = request.getBoolean("is_added_to_cart");
                    }
                    if (isAddedToCart) {
                        sendCleverTapBuyNowAnalytics(request, item, v);
                    }
                } else {
                    appDataHandler.setPendingCartItem(null);
                    cart = sqlDataHelper.getCartItems();
                }
            } else {
                cart = sqlDataHelper.getCartItems();
            }
            if (request.containsKey("extra_details")) {
                if (cart == null)
                    cart = new ArrayList<ShoppingCartItem>();
                ShoppingCartItem item = request.getParcelable("extra_details");
                cart.add(item);
            }

            // Only sync sources other than Shopify are passed on
            JSONObject syncItem = null;
            if (request.containsKey("sync")) {
                try {
                    String sync = request.getString("sync");
                    JSONObject obj = new JSONObject(sync);
                    if (!obj.getString("type").equalsIgnoreCase("Shopify")) {
                        syncItem = obj;
                    }
                } catch (Exception e) {
                }
            }

            CartCheckoutHandler task = new CartCheckoutHandler(msg.what,
                    msg.replyTo, mContext, cart, syncItem, tag);
            task.submitCart();
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    public ArrayList<ShoppingCartItem> getShoppingCartData() {
        ArrayList<ShoppingCartItem> cart = appDataHandler.getShoppingCart();
        int i = 0;
        ArrayList<ShoppingCartItem> bundles = new ArrayList<ShoppingCartItem>();
        while (i < cart.size()) {
            if (cart.get(i).getProduct().getProduct_type() == null) {
                bundles.add(cart.get(i));
            }
            i++;
        }
        return bundles;
    }

    private void _handlePlaceOrderRequest(Message msgObject) {
        Bundle request = msgObject.getData();
        if (request != null) {
            String requestType = request.getString("TAG");
            if (requestType.
					equalsIgnoreCase(mContext.getString(StringKeys.tag_place_order_with_address))) {
                if (request.containsKey(mContext
                        .getString(StringKeys.key_address))) {
                    ArrayList<String> discountCodes = null;
                    if (request
                            .containsKey(mContext
                                    .getString(StringKeys.key_discount_codes))) {
                        @SuppressWarnings("unchecked")
						ArrayList<String> tmp = (ArrayList<String>) request.
								getSerializable(mContext.getString(StringKeys.key_discount_codes));
                        discountCodes = tmp;
                    }

                    AddressModel model = request
                            .getParcelable(mContext.getResources()
									.getString(StringKeys.key_address));

                    if (model != null) {
                        CheckoutSubmitter task = new CheckoutSubmitter(
                                msgObject.what, msgObject.replyTo, mContext,
                                model, model.getEmail(), (ArrayList) discountCodes, null, "", "", null);
                        task.submitCheckout();
                    }
                }
            } else if (requestType
                    .equalsIgnoreCase(mContext.getString(StringKeys.tag_place_order_saved_address))) {
                ArrayList<String> discountCodes = null;
                if (request.containsKey(mContext
                        .getString(StringKeys.key_discount_codes))) {
                    @SuppressWarnings("unchecked")
					ArrayList<String> tmp = (ArrayList<String>) request.
							getSerializable(mContext.getString(StringKeys.key_discount_codes));
                    discountCodes = tmp;
                }
                AddressModel model = appDataHandler.getSelectedAddress();
                CheckoutSubmitter task = new CheckoutSubmitter(msgObject.what,
                        msgObject.replyTo, mContext, model, requestType, (ArrayList) discountCodes, null, "", "", null);
                task.submitCheckout();
            } else if (requestType
                    .equalsIgnoreCase(mContext.getString(StringKeys.tag_create_sdk_checkout))) {
                if (!TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_api_key()) &&
                        !TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_App_ID())) {
                    ArrayList<String> discountCodes = null;
                    if (request.containsKey(mContext
                            .getString(StringKeys.key_discount_codes))) {
                        @SuppressWarnings("unchecked")
						ArrayList<String> tmp = (ArrayList<String>) request.
								getSerializable(mContext.getString(StringKeys.key_discount_codes));
                        discountCodes = tmp;
                    }

                    HashMap<String, String> orderAttrs = null;
                    if (request.containsKey("order_attributes")) {
                        orderAttrs = (HashMap<String, String>) request
                                .getSerializable("order_attributes");
                    }

                    String purchaseOption = "";
                    if (request
                            .containsKey(mContext
                                    .getString(StringKeys.key_purchase_option))) {
                        purchaseOption = request
                                .getString(mContext
                                        .getString(StringKeys.key_purchase_option));
                    }

                    CheckoutTask2 task = new CheckoutTask2(msgObject.what,
                            msgObject.replyTo, mContext, (ArrayList) discountCodes,
                            (HashMap) orderAttrs, purchaseOption, null);
                    task.createCheckout();
                } else {

                    try {
                        Bundle messageData = new Bundle();
                        Message message = Message.obtain(null, msgObject.what);
                        messageData.putBoolean("REQUEST_STATUS", true);
                        message.setData(messageData);
                        msgObject.replyTo.send(message);
                    } catch (Exception e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    private void _handleTrackOrderRequest(Message msg) {
        try {
            Message messageToApp = Message.obtain(null, 17);
            Bundle request = msg.getData();
            String orderID = request.getString("ID");
            Bundle messageData = new Bundle();
            if (orderID
                    .equalsIgnoreCase(mContext.getString(StringKeys.request_customer_account))) {
                messageData.putBoolean("REQUEST_STATUS", true);
                messageData.putString("ID", mContext
                        .getString(StringKeys.request_customer_account));
                messageData.putBoolean("TAG", true);
                String shop_url = Utility.getInstance(mContext)
                        .getShop_url();
                String userLoggedOnline = "https://" + shop_url + "/account/";
                messageData.putString(mContext
                        .getString(StringKeys.request_web_url), userLoggedOnline);
            } else {
                messageData.putBoolean("REQUEST_STATUS", false);
            }
            messageToApp.setData(messageData);
            msg.replyTo.send(messageToApp);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleGetSortingListRequest(Message msg) {
        try {
            Message messageToApp = Message
                    .obtain(null, 12);
            Bundle messageData = new Bundle();
            messageData.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> listItems = getSortTypes();
            messageData.putSerializable(mContext.getResources()
                    .getString(StringKeys.key_sort_list), listItems);
            messageToApp.setData(messageData);
            msg.replyTo.send(messageToApp);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private ArrayList<SortItems> getSortTypes() {
        SharedPreferences pref = mContext.getSharedPreferences(
                mContext.getPackageName(), Context.MODE_PRIVATE);
        String strList = pref.getString("sorting", "");

        ArrayList<SortItems> list = new ArrayList<SortItems>();

        if (!TextUtils.isEmpty(strList)) {
            JSONArray array;
            try {
                array = new JSONArray(strList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    SortItems item = new SortItems();
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String sortType = null;
                    if (object.has("sort_type")) {
                        sortType = object.getString("sort_type");
                        item.setSort_by(sortType);
                    }
                    item.setId(id);
                    item.setName(name);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    // current context
    // session data handler, cleared on logout

    // handles native login requests: login status, login settings and email/password login
    private void _handleNativeLoginRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            if (null != bundle) {
                if (bundle.containsKey("TAG")) {
                    String TAG = bundle.getString("TAG");
                    // TAG is compared without case; a bundle with a null TAG value throws here and
                    // is caught below and reported.
                    if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringKeys.userLoginStatus))) {
                        String savedAccessToken;
                        Utility utility = Utility.getInstance(mContext);
                        Bundle params = new Bundle();
                        // The saved access token is read again through a second lookup; it is only
                        // added to the reply when non-empty.
                        savedAccessToken = Utility.getInstance(mContext).getCustomerAccountSettings();
                        if (!TextUtils.isEmpty(savedAccessToken))
                            params.putString(mContext.getString(AppResources.StringKeys.customerAccessToken), savedAccessToken);
                        // The reply for login status always uses what 8, regardless of the
                        // incoming message's what.
                        Message msg = Message.obtain(null, 8);

                        params.putString("TAG", mContext.getResources()
                                .getString(AppResources.StringKeys.userLoginStatus));
                        params.putBoolean("REQUEST_STATUS", true);
                        // REQUEST_STATUS is always true here; the logged-in flag carries the
                        // actual result.
                        params.putBoolean(mContext.getString(AppResources.StringKeys.userLoginStatus), utility.IsUserLoggedIn());
                        msg.setData(params);
                        // replyTo must be set on the incoming message, otherwise this throws and
                        // the error is only reported.
                        message.replyTo.send(msg);

                    } else if (TAG.equalsIgnoreCase(mContext.getResources()
                            .getString(AppResources.StringKeys.nativeLoginSettings))) {
                        try {
                            String newMessage;
                            String urlFormat = mContext.getString(AppResources.StringKeys.loginMessageFormat);
                            // The message format is filled with the client name as its single
                            // argument.
                            newMessage = String.format(urlFormat, AppConfig.clientInfo.getName());
                            // This reply echoes the incoming what so the caller can match it to
                            // its request.
                            Message msg = Message.obtain(null, message.what);
                            Bundle params = new Bundle();
                            params.putBoolean("REQUEST_STATUS", true);
                            params.putString("TAG", mContext.getString(AppResources.StringKeys.nativeLoginSettings));

                            JSONObject responseObject = new JSONObject();
                            boolean loggedInStatus = false;
                            SharedPreferences data = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                            loggedInStatus = data.getBoolean(mContext.getString(AppResources.StringKeys.loggedInPreference), false);
                            // A stored logged-in flag counts only when a non-empty token differing
                            // from the default token is also present; otherwise the user is
                            // reported as logged out.
                            if (loggedInStatus) {
                                String access_token = Utility.getInstance(mContext).getCustomerAccountSettings();
                                if (!TextUtils.isEmpty(access_token)) {
                                    if (!access_token.equalsIgnoreCase(mContext.getString(AppResources.StringKeys.defaultAccessToken))) {
                                        loggedInStatus = true;
                                    } else {
                                        loggedInStatus = false;
                                    }
                                } else {
                                    loggedInStatus = false;
                                }
                            }
                            responseObject.put(mContext.getString(AppResources.StringKeys.isLoggedInKey), loggedInStatus);
                            // Native login is always reported as enabled in this reply.
                            responseObject.put(mContext.getString(AppResources.StringKeys.nativeLoginEnabledKey), true);
                            responseObject.put(mContext.getString(AppResources.StringKeys.messageKey), newMessage);
                            params.putString(mContext.getString(AppResources.StringKeys.nativeLoginSettings), responseObject.toString());
                            msg.setData(params);
                            message.replyTo.send(msg);

                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                                    .execute(new String[0]);
                        }
                    }

                } else {

                    // log in only when a connection is available
                    if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                        String username = bundle.getString("EMAIL");
                        String password = bundle.getString("PASSWORD");
                        // The login task replies to the caller itself on completion; nothing is
                        // sent from here on this path.
                        LoginTask loginTask = new LoginTask(message.what, message.replyTo, mContext,
                                username, password, null);
                        loginTask.execute();
                    } else {
                        // report that no connection is available
                        Message msg = Message.obtain(null, message.what);
                        Bundle params = new Bundle();
                        // Offline requests get an immediate failure reply with the no-connection
                        // message under the error key.
                        params.putBoolean("REQUEST_STATUS", false);
                        params.putString(mContext.getResources()
                                .getString(AppResources.StringKeys.errorMessageKey), mContext.getResources().getString(AppResources.StringKeys.noConnectionMessage));
                        msg.setData(params);
                        message.replyTo.send(msg);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

    // logout: clears the SDK, session data, database tables and shared preferences
    private void _handlePreviewLogoutRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            // Read but not used in the steps below.
            boolean isFromPreviewMain = bundle.getBoolean("isFromPreviewMain", false);
            // The reply uses what 24 and REQUEST_STATUS false, even when every clear step
            // succeeds.
            Message msg = Message.obtain(null, 24);
            Bundle params = new Bundle();
            params.putBoolean("REQUEST_STATUS", false);
            // Clearing runs in order SDK, session data, database tables, then preferences; an
            // exception in any step skips the remaining steps and the reply.
            SDKUtility.getInstance(mContext).clearSDK();

            appDataHandler.clearSessionData();
            appDataHandler.clearUserData();
            appDataHandler.clearCartData();
            appDataHandler.clearCheckoutData();
            appDataHandler.clearCachedData();
            appDataHandler.setLoggedIn(false);

            ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
            databaseHelper.clearCart();
            databaseHelper.clearWishList();
            databaseHelper.clearKeyValues();

            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clears every key in the app's default preferences file, including the logged-in flag
            // read by the native login settings path.
            editor.clear();
            // commit writes synchronously so the cleared state is on disk before the logout
            // handler starts.
            editor.commit();
            SharedPreferences cachingPreferences = mContext.getSharedPreferences("caching",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor cachingEditor = cachingPreferences.edit();
            cachingEditor.clear();
            cachingEditor.commit();
            // The logout handler gets the same what and replyTo, so the caller may receive a reply
            // from it as well as the one sent below.
            new LogoutHandler(message.what, message.replyTo, mContext, "").start();
            msg.setData(params);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

    //sorting logics for product arrayList on basis of Discount
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> listItems) {
        ArrayList<ProductModel> listItemsSorted = new ArrayList<>();
        ArrayList<ProductModel> listItemsOutOfStock = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            ProductModel item = listItems.get(i);
            ArrayList<Variant> variantList = item.getVariantList();
            // Every product must have at least one variant; an empty or null list throws here, and
            // unlike the sorting pass this loop has no catch.
            float originalPrice = variantList.get(0).getOriginal_price();
            float sellingPrice = variantList.get(0).getPrice();
            float percentageDiscount = 0;
            // A zero original price leaves the discount at 0, so the product goes to the tail list
            // instead of dividing by zero.
            if (originalPrice != 0) {
                // Percentage off the original price of the first variant; original 80 and selling
                // 60 gives (80 - 60) * 100 / 80 = 25.
                percentageDiscount = (originalPrice - sellingPrice) * 100 / originalPrice;
            }
            // Only products with a positive discount are ranked; zero or negative discounts keep
            // their input order and are appended after the ranked ones.
            if (percentageDiscount > 0)
                listItemsSorted.add(listItems.get(i));
            else
                listItemsOutOfStock.add(listItems.get(i));
        }
        // Bubble sort with a full inner pass on every outer step: n items take (n - 1) * (n - 1)
        // comparisons; 5 items take 16.
        for (int i = 1; i < listItemsSorted.size(); i++) {
            for (int j = 0; j < listItemsSorted.size() - 1; j++) {
                ProductModel itemJ = listItemsSorted.get(j);
                ArrayList<Variant> variantListJ = itemJ.getVariantList();
                ProductModel itemJP = listItemsSorted.get(j + 1);
                ArrayList<Variant> variantListJP = itemJP.getVariantList();
                // Pairs where either product has no variants are never swapped, so such a product
                // stays where it is relative to its neighbour.
                if (variantListJ != null && variantListJ.size() > 0 && variantListJP != null &&
                        variantListJP.size() > 0) {
                    try {
                        float originalPriceJ = variantListJ.get(0).getOriginal_price();
                        float sellingPriceJ = variantListJ.get(0).getPrice();
                        float percentageDiscountJ = 0;
                        if (originalPriceJ != 0) {
                            percentageDiscountJ = (originalPriceJ - sellingPriceJ) * 100 / originalPriceJ;
                        }

                        float originalPriceJP = variantListJP.get(0).getOriginal_price();
                        float sellingPriceJP = variantListJP.get(0).getPrice();
                        float percentageDiscountJP = 0;
                        if (originalPriceJP != 0) {
                            percentageDiscountJP = (originalPriceJP - sellingPriceJP) * 100 / originalPriceJP;
                        }

                        // Swapping when the left discount is smaller moves larger discounts
                        // forward, giving highest discount first; equal discounts are not swapped,
                        // so their order is kept.
                        if (percentageDiscountJ < percentageDiscountJP) {
                            ProductModel temp = listItemsSorted.get(j);
                            listItemsSorted.set(j, listItemsSorted.get(j + 1));
                            listItemsSorted.set(j + 1, temp);
                        }
                    } catch (Exception e) {

                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                                .execute(new String[0]);
                    }
                }
            }
        }
        // Products without a positive discount always follow the ranked ones, in their original
        // relative order.
        listItemsSorted.addAll(listItemsOutOfStock);
        return listItemsSorted;
    }

    //Sorting here happen on the basis of the price
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> listItems,
                                               boolean isHighToLow) {
        try {
            int size = listItems.size();
            // Sorts the caller's list in place and returns that same list, so the caller's list
            // also changes.
            for (int i = 1; i < size; i++) {
                for (int j = 0; j < size - 1; j++) {
                    ProductModel itemJ = listItems.get(j);
                    ArrayList<Variant> variantListJ = itemJ.getVariantList();
                    ProductModel itemJP = listItems.get(j + 1);
                    ArrayList<Variant> variantListJP = itemJP.getVariantList();
                    // A product with a null or empty variant list is skipped in comparisons and
                    // can stop the ordering from being total around it.
                    if (variantListJ != null && variantListJ.size() > 0 && variantListJP != null &&
                            variantListJP.size() > 0) {
                        try {
                            float sellingPriceJ = variantListJ.get(0).getPrice();
                            float sellingPriceJP = variantListJP.get(0).getPrice();
                            // Only the first variant's selling price is compared; equal prices are
                            // never swapped, keeping their input order.
                            if (isHighToLow) {
                                if (sellingPriceJ < sellingPriceJP) {
                                    ProductModel temp = listItems.get(j);
                                    listItems.set(j, listItems.get(j + 1));
                                    listItems.set(j + 1, temp);
                                }
                            } else {
                                if (sellingPriceJ > sellingPriceJP) {
                                    ProductModel temp = listItems.get(j);
                                    listItems.set(j, listItems.get(j + 1));
                                    listItems.set(j + 1, temp);
                                }
                            }
                        } catch (Exception e) {

                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                                    .execute(new String[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {

            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }

        return listItems;
    }

    // sorts products by published date, newest first
    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> listItems) {
        int size = listItems.size();
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {
                // The time zone and formatter are rebuilt for every comparison; a SimpleDateFormat
                // instance is not thread-safe, so sharing one would need care.
                TimeZone utc = TimeZone.getTimeZone("UTC");
                // The pattern expects values like 2020-01-02T10:00:00+0000; a value that does not
                // match throws ParseException, which is reported and leaves that pair unswapped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                sdf.setTimeZone(utc);
                try {
                    // Pairs where either published date is null or empty are left as they are.
                    if (!TextUtils.isEmpty(listItems.get(j).getPublished_at())
                            && !TextUtils.isEmpty(listItems.get(j + 1).getPublished_at())
                            ) {
                        Date dateProd1 = sdf.parse(listItems.get(j).getPublished_at()
                        );
                        Date dateProd2 = sdf.parse(listItems.get(j + 1).getPublished_at()
                        );
                        // Swapping when the left date is earlier puts the newest product first;
                        // equal dates keep their order.
                        if (dateProd1.compareTo(dateProd2) < 0) {
                            ProductModel temp = listItems.get(j);
                            listItems.set(j, listItems.get(j + 1));
                            listItems.set(j + 1, temp);
                        }
                    }
                } catch (Exception e) {

                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                            .execute(new String[0]);
                }
            }
        }
        return listItems;
    }

    //sending buy now analytics information to the clevertap
    private void sendCleverTapBuyNowAnalytics(Bundle data, ShoppingCartItem shoppingCartItem,
                                              Variant variant) {
        try {

            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            HashMap eventTags = new HashMap<String, Object>();
            eventTags.put(mContext.getString(AppResources.StringKeys.productIdKey), product.getProduct_id());
            eventTags.put(mContext.getString(AppResources.StringKeys.productTitleKey), product.getTitle());
            // The price is sent as a string in the event tags but as a number in the logged events
            // below.
            eventTags.put(mContext.getString(AppResources.StringKeys.productPriceKey), String.valueOf(variant.getPrice()));
            eventTags.put(mContext.getString(AppResources.StringKeys.variantIdKey), variant.getVariants_Id());
            eventTags.put(mContext.getString(AppResources.StringKeys.variantTitleKey), variant.getTitle());
            String companyBaseUrlWithMerchant = mContext.getString(AppResources.StringKeys.productUrlBase)
                    + mContext.getString(AppResources.StringKeys.productUrlPath);
            // The product URL is the base plus the path plus the product id appended directly.
            String productIdToUrl = companyBaseUrlWithMerchant + product.getProduct_id();
            eventTags.put(mContext.getString(AppResources.StringKeys.productUrlKey), productIdToUrl);
            String imageUrl = "";
            // The first variant image wins; the product image is the fallback, and an empty string
            // is sent when neither has a source.
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0)
                imageUrl = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
            if (TextUtils.isEmpty(imageUrl)) {
                if (product.getImageInfo() != null) {
                    if (!TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                        imageUrl = product.getImageInfo().getSrc();
                    }
                }
            }
            eventTags.put(mContext.getString(AppResources.StringKeys.productImageKey), imageUrl);
            eventTags.put(mContext.getString(AppResources.StringKeys.eventCategoryKey), mContext.getString(AppResources.StringKeys.eventCategoryName));
            eventTags.put(mContext.getString(AppResources.StringKeys.eventActionKey), mContext.getString(AppResources.StringKeys.eventActionName));

            JSONObject propObj = new JSONObject();
            // Buy-now always uses the default event source; add-to-cart below lets the caller
            // override it.
            String source = mContext.getString(AppResources.StringKeys.defaultEventSource);
            propObj.put(mContext.getString(AppResources.StringKeys.eventSourceKey), source);
            propObj.put(mContext.getString(AppResources.StringKeys.eventNameKey), mContext.getString(AppResources.StringKeys.buyNowEvent));
            plobalFunctions.trackEvents(eventTags, propObj);

            if (com.facebook.FacebookSdk.isInitialized()) {
                Bundle fbAddParams = new Bundle();
                fbAddParams.putString("Variant Name", variant.getTitle());
                fbAddParams.putString("Variant Id", variant.getVariants_Id());
                fbAddParams.putString("Title", product.getTitle());
                fbAddParams.putString("fb_content_id", product.getProduct_id());
                plobalFunctions.logEvent("Buy Now", variant.getPrice(), fbAddParams);

                Bundle fbPaymentAddParams = new Bundle();
                // The quantity is fixed at 1 for buy now.
                fbPaymentAddParams.putString("Quantity", String.valueOf(1));
                fbPaymentAddParams.putString("fb_num_items", String.valueOf(1));
                plobalFunctions.logEvent("fb_mobile_initiated_checkout", variant.getPrice(), fbPaymentAddParams);
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

    //Sending AddToCart analytics to all tools for tracking exact data
    public void sendCleverTapAddToCartAnalytics(Message message, Bundle data, ShoppingCartItem shoppingCartItem, Variant variant) {
        try {
            // The position is read but not used.
            if (data.containsKey("ID")) {
                int position = data.getInt("ID");
            }
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            HashMap eventTags = new HashMap<String, Object>();
            eventTags.put(mContext.getString(AppResources.StringKeys.productIdKey), product.getProduct_id());
            eventTags.put(mContext.getString(AppResources.StringKeys.productTitleKey), product.getTitle());
            eventTags.put(mContext.getString(AppResources.StringKeys.productPriceKey), String.valueOf(variant.getPrice()));
            eventTags.put(mContext.getString(AppResources.StringKeys.variantIdKey), variant.getVariants_Id());
            eventTags.put(mContext.getString(AppResources.StringKeys.variantTitleKey), variant.getTitle());
            String companyBaseUrlWithMerchant = mContext.getString(AppResources.StringKeys.productUrlBase)
                    + mContext.getString(AppResources.StringKeys.productUrlPath);
            String productIdToUrl = companyBaseUrlWithMerchant + product.getProduct_id();
            eventTags.put(mContext.getString(AppResources.StringKeys.productUrlKey), productIdToUrl);
            String imageUrl = "";
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0)
                imageUrl = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
            if (TextUtils.isEmpty(imageUrl)) {
                if (product.getImageInfo() != null) {
                    if (!TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                        imageUrl = product.getImageInfo().getSrc();
                    }
                }
            }
            eventTags.put(mContext.getString(AppResources.StringKeys.productImageKey), imageUrl);
            eventTags.put(mContext.getString(AppResources.StringKeys.eventCategoryKey), mContext.getString(AppResources.StringKeys.eventCategoryName));
            eventTags.put(mContext.getString(AppResources.StringKeys.eventActionKey), mContext.getString(AppResources.StringKeys.eventActionName));

            JSONObject propObj = new JSONObject();
            String source = mContext.getString(AppResources.StringKeys.defaultEventSource);
            // The caller's bundle may override the event source under the same key.
            if (data.containsKey(mContext.getString(AppResources.StringKeys.eventSourceKey))) {
                source = data.getString(mContext.getString(AppResources.StringKeys.eventSourceKey));
            }
            propObj.put(mContext.getString(AppResources.StringKeys.eventSourceKey), source);
            propObj.put(mContext.getString(AppResources.StringKeys.eventNameKey), mContext.getString(AppResources.StringKeys.addToCartEvent));
            plobalFunctions.trackEvents(eventTags, propObj);


            if (com.facebook.FacebookSdk.isInitialized()) {
                Bundle fbAddParams = new Bundle();
                fbAddParams.putString("Variant Name", variant.getTitle());
                fbAddParams.putString("Variant Id", variant.getVariants_Id());
                fbAddParams.putString("Title", product.getTitle());
                fbAddParams.putString("fb_content_id", product.getProduct_id());
                plobalFunctions.logEvent("fb_mobile_add_to_cart", variant.getPrice(), fbAddParams);
            }

            // Each enabled integration replaces the message data before handling it, so the
            // message ends holding the last integration's bundle.
            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle activtyParams = new Bundle();
                activtyParams.putString("TAG", "LIMESPOT");
                activtyParams.putString(mContext.getString(AppResources.StringKeys.integrationActionKey), "ACTIVTY_LOG");
                activtyParams.putString("ID", shoppingCartItem.getProduct().getProduct_id());
                activtyParams.putString("ACTIVTY_LOG", "ItemAddToCart");
                // Source fields are copied only when the caller supplied them.
                if (data.containsKey("SOURCE"))
                    activtyParams.putString("SOURCE", data.getString("SOURCE"));
                if (data.containsKey("SOURCE PAGE"))
                    activtyParams.putString("SOURCE PAGE", data.getString("SOURCE PAGE"));

                // A null message skips integration forwarding while tracking above still happens.
                if (message != null) {
                    message.setData(activtyParams);
                    _handleIntegrationsRequest(message);
                }
            }

            if (AppConfig.KlaviyoSettings.enabled) {
                Bundle activtyParams = new Bundle();
                activtyParams.putString("TAG", "klaviyo");
                activtyParams.putString(mContext.getString(AppResources.StringKeys.integrationActionKey), "ACTIVTY_LOG");
                activtyParams.putParcelable("OBJECT", product);
                activtyParams.putParcelable("EXTRA", variant);
                activtyParams.putString("ACTIVTY_LOG", "Added to Cart");
                if (message != null) {
                    message.setData(activtyParams);
                    _handleIntegrationsRequest(message);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }


    /**
     * This is static, so every handler shares one context. It must be set before any handler here
     * runs.
     */

    /**
     * Sends an edit-cart analytics event for a change in quantity. It never throws: any failure,
     * including a null context or product, becomes a crash report.
     */
    private void sendCleverTapEditCartAnalytics(ShoppingCartItem shoppingCartItem,int oldQuantity,int newQuantity){
        String product_src = "";
        try{
            PlobalFunctions appFunction = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = shoppingCartItem.getProduct();
            // If no variant matches the id, the price, variant id and title reads below fail. The
            // whole event is then dropped and goes to the crash report instead.
            Variant variantLineItem = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),productModel.getVariantList());
            HashMap<String, Object> prop = new HashMap<String, Object>();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_id), productModel.getProduct_id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_title), productModel.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_price), String.valueOf(variantLineItem.getPrice()));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_id), variantLineItem.getVariants_Id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_title), variantLineItem.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_old_quantity), String.valueOf(oldQuantity));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_new_quantity), ""+String.valueOf(newQuantity));
            String product_url = mContext.getString(AppResources.StringKeys.product_url_host) + mContext.getString(AppResources.StringKeys.product_url_path) + productModel.getProduct_id();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_url), product_url);

            // The image is taken from the variant's first image if there is one. If that src is
            // empty, the product's main image is used. If neither exists, an empty string is sent.
            if(variantLineItem.getImageInfoArrayList() != null && variantLineItem.getImageInfoArrayList().size() > 0) {
                product_src  = variantLineItem.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(product_src) && productModel.getImageInfo()!= null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())){
                product_src  = productModel.getImageInfo().getSrc();
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_image), product_src);

            // Equal quantities are reported as increased. Only a strictly smaller new quantity
            // counts as decreased.
            if(newQuantity < oldQuantity){
                mContext.getString(AppResources.StringKeys.action_quantity_decreased);
                prop.put(mContext.getString(AppResources.StringKeys.analytics_action), mContext.getString(AppResources.StringKeys.action_quantity_decreased));
            }else{
                mContext.getString(AppResources.StringKeys.action_quantity_increased);
                prop.put(mContext.getString(AppResources.StringKeys.analytics_action), mContext.getString(AppResources.StringKeys.action_quantity_increased));
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_source), mContext.getString(AppResources.StringKeys.analytics_source_value));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_platform), mContext.getString(AppResources.StringKeys.analytics_platform_value));
            JSONObject properties = new JSONObject();
            String actionName = mContext.getString(AppResources.StringKeys.event_cart);
            properties.put(mContext.getString(AppResources.StringKeys.event_name), actionName);
            properties.put(mContext.getString(AppResources.StringKeys.event_category),mContext.getString(AppResources.StringKeys.category_edit_cart));
            appFunction.trackEvents(prop, properties);
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(mContext,e, AppConfig.clientInfo.getApp_id(),"",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    /**
     * Sends a remove-from-cart analytics event. The bundle decides whether this counts as a single
     * line-item removal or a whole-cart removal.
     */
    private void sendCleverTapRemoveCartAnalytics(Bundle bundle, ShoppingCartItem shoppingCartItem){
        String mLineItemType;
        String product_src = "";
        try{
            PlobalFunctions appFunction = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = shoppingCartItem.getProduct();
            Variant variantLineItem = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),productModel.getVariantList());
            HashMap<String, Object> prop = new HashMap<String, Object>();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_id), productModel.getProduct_id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_title), productModel.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_price), String.valueOf(variantLineItem.getPrice()));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_id), variantLineItem.getVariants_Id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_title), variantLineItem.getTitle());
            // The quantity sent is the item's current quantity at removal, as a string.
            prop.put(mContext.getString(AppResources.StringKeys.analytics_quantity),""+shoppingCartItem.getQuantity());
            String product_url = mContext.getString(AppResources.StringKeys.product_url_host) + mContext.getString(AppResources.StringKeys.product_url_path) + productModel.getProduct_id();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_url), product_url);

            // The image fallback order is the same as in the edit-cart event: variant's first
            // image first, then the product image, then an empty string.
            if(variantLineItem.getImageInfoArrayList() != null && variantLineItem.getImageInfoArrayList().size() > 0) {
                product_src  = variantLineItem.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(product_src) && productModel.getImageInfo()!= null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())){
                product_src  = productModel.getImageInfo().getSrc();
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_image), product_src);


            prop.put(mContext.getString(AppResources.StringKeys.analytics_source), mContext.getString(AppResources.StringKeys.analytics_source_value));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_platform), mContext.getString(AppResources.StringKeys.analytics_platform_value));
            JSONObject properties = new JSONObject();
            String actionName = mContext.getString(AppResources.StringKeys.event_cart);
            properties.put(mContext.getString(AppResources.StringKeys.event_name), actionName);
            // A line_item_key in the bundle marks the removal of a single line item. Without it
            // the event is categorised as removing the cart.
            if(bundle.containsKey(mContext.getString(AppResources.StringKeys.line_item_key))) {
                mLineItemType = mContext.getString(AppResources.StringKeys.category_remove_line_item);
            }else{
                mLineItemType = mContext.getString(AppResources.StringKeys.category_remove_cart);
            }
            properties.put(mContext.getString(AppResources.StringKeys.event_category),mLineItemType);
            appFunction.trackEvents(prop, properties);
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(mContext,e, AppConfig.clientInfo.getApp_id(),"",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    /**
     * Sends a wishlist event to analytics, to Facebook when that SDK check passes, and to the
     * personalizer when it is enabled.
     */
    private void sendCleverTapWishlistAddAnalytics(Bundle requestBundle, ProductModel item, Variant selectedVariant,
                                                   String wishlistItemType, Message msg){
        try{
            PlobalFunctions appFunction = PlobalFunctions.getInstance(mContext.getApplicationContext());

            HashMap<String, Object> prop = new HashMap<String, Object>();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_action), wishlistItemType);
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_id), item.getProduct_id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_title), item.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_price), String.valueOf(selectedVariant.getPrice()));
            String product_url = mContext.getString(AppResources.StringKeys.product_url_host) + mContext.getString(AppResources.StringKeys.product_url_path) + item.getProduct_id();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_url), product_url);
            String product_src = "";
            if(item.getImageInfo() != null && !TextUtils.isEmpty(item.getImageInfo().getSrc())){
                product_src = item.getImageInfo().getSrc();
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_image), product_src);
            prop.put(mContext.getString(AppResources.StringKeys.analytics_source), mContext.getString(AppResources.StringKeys.analytics_source_value));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_platform), mContext.getString(AppResources.StringKeys.analytics_platform_value));
            // wishlistItemType decides the in_wishlist flag. It is compared without regard to case
            // against wishlist_action_add. Any other value, including null or empty, counts as not
            // in the wishlist.
            if(!TextUtils.isEmpty(wishlistItemType) && wishlistItemType.equalsIgnoreCase(mContext.getString(AppResources.StringKeys.wishlist_action_add)))
                prop.put(mContext.getString(AppResources.StringKeys.analytics_in_wishlist), "true");
            else
                prop.put(mContext.getString(AppResources.StringKeys.analytics_in_wishlist), "false");

            JSONObject properties = new JSONObject();
            String actionName = mContext.getString(AppResources.StringKeys.event_wishlist);
            // The caller may override the event name through the bundle. Otherwise event_wishlist
            // is used.
            if(requestBundle.containsKey(mContext.getString(AppResources.StringKeys.event_name))){
                actionName = requestBundle.getString(mContext.getString(AppResources.StringKeys.event_name));
            }
            properties.put(mContext.getString(AppResources.StringKeys.event_name), actionName);
            properties.put(mContext.getString(AppResources.StringKeys.event_category),mContext.getString(AppResources.StringKeys.category_wishlist));
            appFunction.trackEvents(prop, properties);
            // The Facebook add-to-wishlist event is logged whenever the SDK check passes, for
            // removals as well as adds. A value of -1.0 is passed as the amount.
            if(com.facebook.FacebookSdk.isInitialized()){
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_content_id", item.getProduct_id());
                fbParams.putString("Title", item.getTitle());
                if(!TextUtils.isEmpty(item.getProductHandle()))
                    fbParams.putString("Handle", item.getProductHandle());
                appFunction.logEvent("fb_mobile_add_to_wishlist", -1.0, fbParams);
            }
            if(AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle limespotBundle = new Bundle();
                String TAG = "LIMESPOT";
                limespotBundle.putString("TAG", TAG);
                limespotBundle.putString(mContext.getString(AppResources.StringKeys.integration_action_key), "ACTIVTY_LOG");
                limespotBundle.putString("ID", item.getProduct_id());
                // Add maps to ItemLike. Every other action maps to ItemUnlike.
                if (!TextUtils.isEmpty(wishlistItemType) && wishlistItemType.equalsIgnoreCase(mContext.getString(AppResources.StringKeys.wishlist_action_add)))
                    limespotBundle.putString("ACTIVTY_LOG", "ItemLike");
                else {
                    limespotBundle.putString("ACTIVTY_LOG", "ItemUnlike");
                }
                // The caller's Message is reused. Its data is replaced by the personalizer bundle
                // before it is passed on, so the original request data is not available after this
                // point.
                msg.setData(limespotBundle);
                _handleIntegrationsRequest(msg);
            }
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(mContext,e, AppConfig.clientInfo.getApp_id(),"",
                    this.getClass().getSimpleName());
            crashReportTask.execute();

        }
    }

    // Replies with a failed status when the device is offline or the request carries no data.
    private void _handleGetCountryList(Message msg) {
        try {
            if (msg.getData() != null) {
                if (!ConnectivityChecker.getInstance(mContext).isOnline()) {
                    String TAG = mContext.getResources().getString(AppResources.StringKeys.country_list_tag);
                    // A new Message is obtained rather than reusing msg, because msg still belongs
                    // to the caller. The reply keeps msg.what so the receiver can match it to its
                    // request.
                    Message localMsg = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    // REQUEST_STATUS false together with TAG lets the receiver tell an offline
                    // country-list failure apart from other replies. The error text is taken from
                    // no_internet_message.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putString("TAG", TAG);
                    bundle.putString(mContext.getResources().getString(AppResources.StringKeys.error_message_key), mContext.getResources().getString(AppResources.StringKeys.no_internet_message));
                    localMsg.setData(bundle);
                    // The reply goes back through msg.replyTo, so the sender must set a reply
                    // Messenger. Without one this line throws, and the crash report below is the
                    // only trace.
                    msg.replyTo.send(localMsg);
                    return;
                }
            } else {
                // This branch covers a request with no data. Its reply carries only REQUEST_STATUS
                // false, with no TAG and no error message, so receivers must not require those
                // keys.
                Message localMsg = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                localMsg.setData(bundle);
                msg.replyTo.send(localMsg);
                return;
            }

        } catch (Exception e) {
            // Building or running the crash report can itself throw. The inner catch tries once
            // more with that second exception, so no exception leaves this handler.
            try {
                CrashReportTask crashReportTask = new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id() , "",
                        this.getClass().getSimpleName());
                crashReportTask.execute();
            } catch (Exception e1) {
                CrashReportTask crashReportTask = new CrashReportTask(mContext , e1, AppConfig.clientInfo.getApp_id() , "",
                        this.getClass().getSimpleName());
                crashReportTask.execute();
            }

        }
    }

    /**
     * Looks up the customer by email to begin password recovery. CustomerLookup replies to
     * msg.replyTo.
     */
    /**
     * Replies with the countries the address form offers (CountryFetcher), under country_list; a
     * failed fetch replies with its message.
     */
    private void _handleCountryListRequest(Message msg) {
        final int what = msg.what;
        final Messenger replyTo = msg.replyTo;
        new ecommerce.privaza.shopify.cart3.CountryFetcher(mContext, msg.getData()).fetchCountries().subscribeOn(Schedulers.io())
                .subscribe(countries -> {
                    Message reply = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putSerializable(mContext.getString(co.belvirex.app.store.R.string.country_list), countries);
                    reply.setData(bundle);
                    replyTo.send(reply);
                }, e -> {
                    Message reply = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putString("TAG", mContext.getString(co.belvirex.app.store.R.string.country_list));
                    bundle.putString(mContext.getString(co.belvirex.app.store.R.string.message), e.getMessage());
                    reply.setData(bundle);
                    replyTo.send(reply);
                });
    }

    private void _handleForgetPasswordRequest(Message msg) {
        try{
            // getData() on an Android Message never returns null. A missing email key gives a null
            // address, which is passed straight to CustomerLookup. Any exception here is reported
            // and the caller gets no reply.
            String emailAddress = msg.getData().getString(mContext.getString(AppResources.StringKeys.customer_email_key));
            CustomerLookup customerLookup = new CustomerLookup(msg.what, msg.replyTo,  mContext, emailAddress);
            customerLookup.requestCustomer();

        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id() , "",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    private void _handleRenewSessionRequest(Message msg) {
        // A request without data gets no reply at all. The caller must not wait for one in that
        // case.
        if(msg.getData() == null){
            return;
        }
        SessionRenewTask sessionRenewTask = new SessionRenewTask(msg.what, msg.replyTo, mContext);
        sessionRenewTask.renewSession();
    }

    /**
     * Starts customer deletion for the email given in the request. The task replies through
     * msg.replyTo with the same what code.
     */
    private void _handleDeleteAccountRequest(Message msg) {
        try{
            Bundle bundle = msg.getData();
            String email = "";
            // If the bundle is missing or has no email key, the task still runs, with an empty
            // email.
            if(bundle != null && bundle.containsKey(mContext.getString(AppResources.StringKeys.delete_account_email_key))) {
                email = bundle.getString(mContext.getString(AppResources.StringKeys.delete_account_email_key),"");
            }
            // The reason sent with every account deletion is always the string "1". It is not read
            // from the bundle.
            String reason = String.valueOf(1L);
            CustomerDeleteTask deleteTask = new CustomerDeleteTask(msg.what, msg.replyTo, mContext,email,reason);
            deleteTask.execute();

        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id() , "",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }



    /**
     * Reads the request type from the message bundle and starts the matching loader. Replies,
     * where there are any, go back to the sender's Messenger with the same what code. A null or
     * unknown request type ends in the outer catch or the default branch, and no reply is sent.
     */
    private void _handleLimeSpotRequest(Message msg) {
        try {
            final Bundle bundle = msg.getData();
            // The bundle key is a string resource, so both sides must use the same resource value.
            // switch on a null String throws, which the outer catch swallows.
            final String serviceType = bundle.getString(mContext.getString(AppResources.StringKeys.keyRequestType));
            // replyTo and what are copied into finals because the observers below run later, after
            // this method has returned, and must still reach the original sender.
            final Messenger replyTo = msg.replyTo;
            final int what = msg.what;

            // Case labels must match the sender's request type strings exactly, including their
            // spelling and case.
            switch (serviceType) {

                // The authentication, user and activity log observers ignore every event, so the
                // sender gets no reply for these three types.
                case "AUTHENTICATION": {
                    UserAuthenticator userAuthenticator = new UserAuthenticator(mContext);
                    // The scheduler calls are the same on every branch here. Keep them identical
                    // when adding a case so results arrive the same way.
                    userAuthenticator.authenticate().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
                break;

                case "Users": {
                    UserRegistrar userRegistrar = new UserRegistrar(mContext);
                    userRegistrar.registerUser().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
                break;

                case "ACTIVTY_LOG": {
                    // The whole request bundle goes to the service, unlike the authentication and
                    // user loaders, which get only the context.
                    ActivityLogService activityLogService = new ActivityLogService(mContext, bundle);
                    activityLogService.postActivityLog().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }

                break;


                // Four request types share one loader. serviceType is passed on so the loader can
                // tell them apart.
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related": {
                    ProductLoader productLoader = new ProductLoader(mContext, bundle, serviceType);
                    productLoader.fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Each emitted bundle is forwarded as is. A failed send is dropped without
                        // a log.
                        @Override
                        public void onNext(Bundle bundle1) {
                            try {
                                Message message = Message.obtain(null, what);
                                message.setData(bundle1);
                                replyTo.send(message);
                            } catch (Exception ex) {
                            }
                        }

                        // On failure the original request bundle is echoed back with
                        // REQUEST_STATUS false, so the sender can match the reply to its request.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }
                break;

                // Same reply contract as the recommendation cases above: results are forwarded,
                // and a failure echoes the request with REQUEST_STATUS false.
                case "RecentViews": {
                    RelatedProductsLoader relatedProductsLoader = new RelatedProductsLoader(mContext, bundle, serviceType);
                    relatedProductsLoader.fetchRelatedProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle1) {
                            try {
                                Message message = Message.obtain(null, what);
                                message.setData(bundle1);
                                replyTo.send(message);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                case "YouMayLike": {
                    RecommendationFetcher youMayLikeFetcher = new RecommendationFetcher(mContext, bundle, serviceType);
                    youMayLikeFetcher.fetch().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // The reply depends on the product source the fetcher reports. Results
                        // from the primary or secondary source carry only product ids and are
                        // expanded into full products here. Results from any other source are
                        // forwarded unchanged.
                        @Override
                        public void onNext(Bundle bundle1) {

                            try {
                                // Starts as empty so the equals checks below cannot throw when the
                                // source key is absent. An absent key counts as an "other" source.
                                String productResource = "";
                                if (bundle1.containsKey(mContext.getString(AppResources.StringKeys.keyProductSource)))
                                    productResource = bundle1.getString(mContext.getString(AppResources.StringKeys.keyProductSource));
                                // Results from other sources are passed on as they are
                                if (!productResource.equals(mContext.getString(AppResources.StringKeys.productSourcePrimary))
                                        && !productResource.equals(mContext.getString(AppResources.StringKeys.productSourceSecondary))) {
                                    Message message = Message.obtain(null, what);
                                    message.setData(bundle1);
                                    replyTo.send(message);
                                } else {

                                    // Empty or missing ids skip the network fetch and go straight
                                    // to the cache and error path further down.
                                    String productIds = bundle1.getString(mContext.getString(AppResources.StringKeys.keyProductIds));
                                    if (!TextUtils.isEmpty(productIds)) {
                                        // Read from the app's private preferences, named after the
                                        // package. The default is true when the key was never
                                        // written.
                                        boolean flag = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);
                                        // The fetcher gets the source read from the loader's
                                        // result bundle, not from the request.
                                        MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, bundle1.getString(mContext.getString(AppResources.StringKeys.keyProductSource)), flag);
                                        ConfigModel configModel = new ConfigModel();
                                        // Metafields arrive as a JSON array string. Only a
                                        // non-empty array sets object1, so an empty array fetches
                                        // products without metafields. Malformed JSON throws into
                                        // the outer catch, and then no reply is sent.
                                        if (bundle1.containsKey("metafields")) {
                                            String metafields = bundle1.getString("metafields");
                                            JSONArray metaArray = new JSONArray(metafields);
                                            if (metaArray.length() > 0) {
                                                configModel.object1 = getMetafieldIdentifierList(new ArrayList<Storefront.HasMetafieldsIdentifier>(), metaArray);
                                            }
                                        }
                                        // This callback runs after the fetch has completed, so
                                        // bundle1 and the layout model are changed here before the
                                        // single reply is sent.
                                        fetcher.fetchProductsByIds(productIds, configModel).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                                            @Override
                                            public void onNext(ArrayList<ProductModel> productModels) {
                                                // Only requests that carry a layout model get
                                                // caching and limit adjustment. Without one, the
                                                // list is attached to the reply as is.
                                                if (bundle1.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle1.getParcelable("layout_model");
                                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                    Gson gson = new Gson();
                                                    // Cache key is the layout type followed by the
                                                    // section id. When the id is empty, the extra
                                                    // details value is used instead. For example, type
                                                    // "grid" with an empty id and extra details 7 gives
                                                    // the key "grid7".
                                                    String sectionID = layoutModel.getId();
                                                    if (TextUtils.isEmpty(sectionID)) {
                                                        sectionID = String.valueOf(layoutModel.getExtra_details());
                                                    }
                                                    // The fresh result is stored on every success. The
                                                    // offline branches in the error handlers read it
                                                    // back under the same key, so any change to the key
                                                    // must be made in all of them.
                                                    helper.saveKeyValue(layoutModel.getType() + sectionID, gson.toJson(productModels));
                                                    int productSize;
                                                    // The limit is always reset from the original limit,
                                                    // never from the current one. This keeps a limit
                                                    // shrunk by an earlier short list from carrying
                                                    // over. For example, original limit 8 with 5
                                                    // products gives 5, 12 products gives 8, and none
                                                    // gives 0.
                                                    if (productModels == null || (productSize = productModels.size()) == 0) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        if (layoutModel.getOriginalLimit() > productSize) {
                                                            layoutModel.setLimit(productSize);
                                                        } else {
                                                            layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                        }
                                                    }
                                                    // The list is set on the layout model parcelled in
                                                    // bundle1. The product list key below also carries
                                                    // it to the sender.
                                                    layoutModel.setProductModel(productModels);
                                                }

                                                // The out-of-stock setting is looked up with the
                                                // source key's resource string, not the source value
                                                // read above.
                                                boolean isOutStockProductDisplayed = Utility.getInstance(mContext)
                                                        .showOutOfStockProducts(mContext.getString(AppResources.StringKeys.keyProductSource));
                                                bundle1.putBoolean(mContext.getResources().getString(AppResources.StringKeys.keyShowOutOfStock), isOutStockProductDisplayed);
                                                // products_end true tells the sender this reply
                                                // holds the complete list and no further pages will
                                                // follow.
                                                bundle1.putBoolean("products_end", true);
                                                bundle1.putParcelableArrayList(mContext.getString(AppResources.StringKeys.keyProductList), productModels);
                                                try {
                                                    Message message = Message.obtain(null, what);
                                                    message.setData(bundle1);
                                                    replyTo.send(message);
                                                } catch (Exception ex) {
                                                }
                                            }

                                            // A failed fetch still produces exactly one reply.
                                            // Whether it carries cached products depends on the
                                            // layout model and on connectivity.
                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    Message message = Message.obtain(null, what);
                                                    ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                                    if (bundle1.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = bundle1.getParcelable("layout_model");
                                                        ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                        String sectionID = layoutModel.getId();
                                                        if (TextUtils.isEmpty(sectionID)) {
                                                            sectionID = String.valueOf(layoutModel.getExtra_details());
                                                        }
                                                        // Offline, the last good result is served from the
                                                        // cache. Online, the failure is treated as real and
                                                        // the cached entry is cleared.
                                                        if (!checker.isOnline()) {
                                                            ProductMapper productMapper = new ProductMapper(mContext);
                                                            String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                            if (!TextUtils.isEmpty(data)) {
                                                                // Cached JSON is always parsed as primary-source
                                                                // products, whichever source the request used.
                                                                ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                                layoutModel.setProductModel(productModels);
                                                                if (productModels == null) {
                                                                    layoutModel.setLimit(0);
                                                                } else {
                                                                    int productSize = productModels.size();
                                                                    // In this path the limit is only lowered to the
                                                                    // cached size, never raised. For example, limit 10
                                                                    // with 4 cached products gives 4, while limit 3 with
                                                                    // 4 products stays 3.
                                                                    if (layoutModel.getLimit() > productSize) {
                                                                        layoutModel.setLimit(productSize);
                                                                    }
                                                                }
                                                                // REQUEST_STATUS true here means cached data was
                                                                // served, not that the request itself succeeded.
                                                                bundle1.putBoolean("REQUEST_STATUS", true);
                                                            } else {
                                                                bundle1.putBoolean("REQUEST_STATUS", false);
                                                            }
                                                        } else {
                                                            // Writing an empty string clears the entry, so a
                                                            // later offline read finds nothing and reports
                                                            // REQUEST_STATUS false instead of serving stale
                                                            // products.
                                                            helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                            bundle1.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        // Without a layout model there is no cache to use,
                                                        // so only an error message chosen by connectivity is
                                                        // returned.
                                                        if (checker.isOnline()) {
                                                            bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                        } else {
                                                            bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                        }
                                                        bundle1.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                    message.setData(bundle1);
                                                    replyTo.send(message);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    } else {
                                        // No product ids came back, so this takes the same cache
                                        // and error path as a failed fetch, though no network
                                        // request was made.
                                        try {
                                            Message message = Message.obtain(null, what);
                                            ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                            if (bundle1.containsKey("layout_model")) {
                                                LayoutModel layoutModel = bundle1.getParcelable("layout_model");
                                                ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                String sectionID = layoutModel.getId();
                                                if (TextUtils.isEmpty(sectionID)) {
                                                    sectionID = String.valueOf(layoutModel.getExtra_details());
                                                }
                                                if (!checker.isOnline()) {
                                                    ProductMapper productMapper = new ProductMapper(mContext);
                                                    String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                    if (!TextUtils.isEmpty(data)) {
                                                        ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                        layoutModel.setProductModel(productModels);
                                                        if (productModels == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int productSize = productModels.size();
                                                            if (layoutModel.getLimit() > productSize) {
                                                                layoutModel.setLimit(productSize);
                                                            }
                                                        }
                                                        bundle1.putBoolean("REQUEST_STATUS", true);
                                                    } else {
                                                        bundle1.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                    bundle1.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                if (checker.isOnline()) {
                                                    bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                } else {
                                                    bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                }
                                                bundle1.putBoolean("REQUEST_STATUS", false);
                                            }
                                            message.setData(bundle1);
                                            replyTo.send(message);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        // The loader itself failed. Here the original request bundle, not a result
                        // bundle, is used for the source check and for the reply.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                String productResource = "";
                                if (bundle.containsKey(mContext.getString(AppResources.StringKeys.keyProductSource)))
                                    productResource = bundle.getString(mContext.getString(AppResources.StringKeys.keyProductSource));
                                // Other sources get a plain failure reply. Primary and secondary
                                // sources get the same cache and error handling as a failed
                                // product fetch.
                                if (!productResource.equals(mContext.getString(AppResources.StringKeys.productSourcePrimary))
                                        && !productResource.equals(mContext.getString(AppResources.StringKeys.productSourceSecondary))) {
                                    Message message = Message.obtain(null, what);
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    message.setData(bundle);
                                    replyTo.send(message);
                                } else {
                                    Message message = Message.obtain(null, what);
                                    ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                    if (bundle.containsKey("layout_model")) {
                                        LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                        ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                        // Same key rule as on success: type followed by the id, or
                                        // by the extra details when the id is empty.
                                        String sectionID = layoutModel.getId();
                                        if (TextUtils.isEmpty(sectionID)) {
                                            sectionID = String.valueOf(layoutModel.getExtra_details());
                                        }
                                        if (!checker.isOnline()) {
                                            ProductMapper productMapper = new ProductMapper(mContext);
                                            String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                            if (!TextUtils.isEmpty(data)) {
                                                ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                layoutModel.setProductModel(productModels);
                                                if (productModels == null) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    int productSize = productModels.size();
                                                    if (layoutModel.getLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    }
                                                }
                                                bundle.putBoolean("REQUEST_STATUS", true);
                                            } else {
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                    } else {
                                        if (checker.isOnline()) {
                                            bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                        } else {
                                            bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                        }
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                    message.setData(bundle);
                                    replyTo.send(message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                // New arrivals always go through the product fetch. Unlike the recommendation
                // case, there is no source check first.
                case "NewArrival": {
                    CollectionItemsLoader loader = new CollectionItemsLoader(mContext, bundle, serviceType);
                    loader.fetchCollectionItems().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // This parameter shadows the request bundle, so every read and write below
                        // uses the loader's result bundle, which is also what gets sent back.
                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                String productIds = bundle.getString(mContext.getString(AppResources.StringKeys.keyProductIds));
                                if (!TextUtils.isEmpty(productIds)) {
                                    boolean flag = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);
                                    MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, bundle.getString(mContext.getString(AppResources.StringKeys.keyProductSource)), flag);
                                    ConfigModel configModel = new ConfigModel();
                                    // An empty metafield array leaves object1 unset. Malformed
                                    // JSON throws into the outer catch, and then no reply is sent.
                                    if (bundle.containsKey("metafields")) {
                                        String metafields = bundle.getString("metafields");
                                        JSONArray metaArray = new JSONArray(metafields);
                                        if (metaArray.length() > 0) {
                                            ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = new ArrayList<>();
                                            configModel.object1 = getMetafieldIdentifierList(metafieldsIdentifiers, metaArray);
                                            // get(0) is reached only when the array is non-empty,
                                            // and the log line relies on that.
                                            Log.d(TAG, getMetafieldIdentifierList(metafieldsIdentifiers, metaArray).get(0).getNamespace());
                                        }
                                    }
                                    // Caching, limit and reply rules here match the recommendation
                                    // case: store the fresh list, then cap the limit at the
                                    // original limit.
                                    fetcher.fetchProductsByIds(productIds, configModel).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> productModels) {
                                            if (bundle.containsKey("layout_model")) {
                                                LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                Gson gson = new Gson();
                                                String sectionID = layoutModel.getId();
                                                if (TextUtils.isEmpty(sectionID)) {
                                                    sectionID = String.valueOf(layoutModel.getExtra_details());
                                                }
                                                // Cache key is the type followed by the section id,
                                                // or by String.valueOf of the extra details when the
                                                // id is empty. The offline readers below must build
                                                // it the same way.
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, gson.toJson(productModels));
                                                int productSize;
                                                // For example, original limit 6 with 4 products
                                                // gives 4, 9 products gives 6, and none gives 0.
                                                if (productModels == null || (productSize = productModels.size()) == 0) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    if (layoutModel.getOriginalLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    } else {
                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                    }
                                                }
                                                layoutModel.setProductModel(productModels);
                                            }

                                            boolean isOutStockProductDisplayed = Utility.getInstance(mContext)
                                                    .showOutOfStockProducts(mContext.getString(AppResources.StringKeys.keyProductSource));
                                            bundle.putBoolean(mContext.getResources().getString(AppResources.StringKeys.keyShowOutOfStock), isOutStockProductDisplayed);
                                            bundle.putBoolean("products_end", true);
                                            bundle.putParcelableArrayList(mContext.getString(AppResources.StringKeys.keyProductList), productModels);
                                            try {
                                                Message message = Message.obtain(null, what);
                                                message.setData(bundle);
                                                replyTo.send(message);
                                            } catch (Exception e) {
                                                // A failed send is only logged. The sender gets
                                                // nothing further for this request.
                                                Logger.debug(TAG, e.getMessage());
                                            }
                                        }

                                        // The fetch failed. Offline, cached products are served
                                        // with REQUEST_STATUS true. Online, the cache entry is
                                        // cleared and the status is false.
                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message message = Message.obtain(null, what);
                                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                                if (bundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                    String sectionID = layoutModel.getId();
                                                    if (TextUtils.isEmpty(sectionID)) {
                                                        sectionID = String.valueOf(layoutModel.getExtra_details());
                                                    }
                                                    if (!checker.isOnline()) {
                                                        ProductMapper productMapper = new ProductMapper(mContext);
                                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                        if (!TextUtils.isEmpty(data)) {
                                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                            layoutModel.setProductModel(productModels);
                                                            if (productModels == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                int productSize = productModels.size();
                                                                // The cached list can only lower the current limit.
                                                                // For example, limit 10 with 3 cached products gives
                                                                // 3.
                                                                if (layoutModel.getLimit() > productSize) {
                                                                    layoutModel.setLimit(productSize);
                                                                }
                                                            }
                                                            bundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        // Clearing the cache keeps a later offline request
                                                        // from reporting success with products the failed
                                                        // online request could not refresh.
                                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (checker.isOnline()) {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                    } else {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                                message.setData(bundle);
                                                replyTo.send(message);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    // No ids came back from the loader, so cache or error handling
                                    // runs without a network call.
                                    try {
                                        Message message = Message.obtain(null, what);
                                        ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                        if (bundle.containsKey("layout_model")) {
                                            LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                            String sectionID = layoutModel.getId();
                                            if (TextUtils.isEmpty(sectionID)) {
                                                sectionID = String.valueOf(layoutModel.getExtra_details());
                                            }
                                            if (!checker.isOnline()) {
                                                ProductMapper productMapper = new ProductMapper(mContext);
                                                String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                if (!TextUtils.isEmpty(data)) {
                                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                    layoutModel.setProductModel(productModels);
                                                    if (productModels == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int productSize = productModels.size();
                                                        if (layoutModel.getLimit() > productSize) {
                                                            layoutModel.setLimit(productSize);
                                                        }
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            if (checker.isOnline()) {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                            } else {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        message.setData(bundle);
                                        replyTo.send(message);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }

                        // The loader failed before any ids were produced. The reply uses the
                        // request bundle, since no result bundle exists.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                if (bundle.containsKey("layout_model")) {
                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                    String sectionID = layoutModel.getId();
                                    if (TextUtils.isEmpty(sectionID)) {
                                        sectionID = String.valueOf(layoutModel.getExtra_details());
                                    }
                                    if (!checker.isOnline()) {
                                        ProductMapper productMapper = new ProductMapper(mContext);
                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                        if (!TextUtils.isEmpty(data)) {
                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                            layoutModel.setProductModel(productModels);
                                            if (productModels == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int productSize = productModels.size();
                                                if (layoutModel.getLimit() > productSize) {
                                                    layoutModel.setLimit(productSize);
                                                }
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                    } else {
                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                } else {
                                    if (checker.isOnline()) {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                    } else {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                    }
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                }
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                // Popular mirrors new arrivals step for step. The only difference is the fallback
                // key, which uses the extra details value directly instead of through
                // String.valueOf.
                case "Popular": {
                    RecommendationIdsLoader loader = new RecommendationIdsLoader(mContext, bundle, serviceType);
                    loader.fetchRecommendationIds().observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // This parameter shadows the request bundle, so both the reads and the
                        // reply use the loader's result.
                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                String productIds = bundle.getString(mContext.getString(AppResources.StringKeys.keyProductIds));
                                // Empty ids skip the fetch and go straight to the cache and error
                                // path.
                                if (!TextUtils.isEmpty(productIds)) {
                                    boolean flag = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);
                                    MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, bundle.getString(mContext.getString(AppResources.StringKeys.keyProductSource)), flag);
                                    ConfigModel configModel = new ConfigModel();
                                    // Only a non-empty metafield array sets object1. The log line
                                    // then reads its first entry.
                                    if (bundle.containsKey("metafields")) {
                                        String metafields = bundle.getString("metafields");
                                        JSONArray metaArray = new JSONArray(metafields);
                                        if (metaArray.length() > 0) {
                                            ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = new ArrayList<>();
                                            configModel.object1 = getMetafieldIdentifierList(metafieldsIdentifiers, metaArray);
                                            Log.d(TAG, getMetafieldIdentifierList(metafieldsIdentifiers, metaArray).get(0).getNamespace());
                                        }
                                    }
                                    fetcher.fetchProductsByIds(productIds, configModel).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> productModels) {
                                            if (bundle.containsKey("layout_model")) {
                                                LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                Gson gson = new Gson();
                                                String sectionID = layoutModel.getId();
                                                if (TextUtils.isEmpty(sectionID)) {
                                                    // Here the fallback is used as it is returned. The
                                                    // key must match the one the offline readers below
                                                    // build.
                                                    sectionID = layoutModel.getExtra_details();
                                                }
                                                // The success path stores the list so the offline
                                                // branches can serve it after a later failure.
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, gson.toJson(productModels));
                                                int productSize;
                                                // For example, original limit 8 with 5 products
                                                // gives 5, 20 products gives 8, and none gives 0.
                                                if (productModels == null || (productSize = productModels.size()) == 0) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    if (layoutModel.getOriginalLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    } else {
                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                    }
                                                }
                                                layoutModel.setProductModel(productModels);
                                            }

                                            boolean isOutStockProductDisplayed = Utility.getInstance(mContext)
                                                    .showOutOfStockProducts(mContext.getString(AppResources.StringKeys.keyProductSource));
                                            bundle.putBoolean(mContext.getResources().getString(AppResources.StringKeys.keyShowOutOfStock), isOutStockProductDisplayed);
                                            bundle.putBoolean("products_end", true);
                                            bundle.putParcelableArrayList(mContext.getString(AppResources.StringKeys.keyProductList), productModels);
                                            try {
                                                Message message = Message.obtain(null, what);
                                                message.setData(bundle);
                                                // A failed send is dropped without a log, so the
                                                // sender gets no reply.
                                                replyTo.send(message);
                                            } catch (Exception e) {
                                            }
                                        }

                                        // Same fallback rules as new arrivals: cache when offline,
                                        // clear it when online, and an error message when there is
                                        // no layout model.
                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message message = Message.obtain(null, what);
                                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                                if (bundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                    String sectionID = layoutModel.getId();
                                                    if (TextUtils.isEmpty(sectionID)) {
                                                        sectionID = layoutModel.getExtra_details();
                                                    }
                                                    if (!checker.isOnline()) {
                                                        ProductMapper productMapper = new ProductMapper(mContext);
                                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                        if (!TextUtils.isEmpty(data)) {
                                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                            layoutModel.setProductModel(productModels);
                                                            if (productModels == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                int productSize = productModels.size();
                                                                // Lowers the limit to the cached size and never
                                                                // raises it. For example, limit 12 with 7 cached
                                                                // products gives 7.
                                                                if (layoutModel.getLimit() > productSize) {
                                                                    layoutModel.setLimit(productSize);
                                                                }
                                                            }
                                                            bundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        // Clearing the entry makes later offline requests
                                                        // report REQUEST_STATUS false instead of serving the
                                                        // old list.
                                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (checker.isOnline()) {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                    } else {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                                message.setData(bundle);
                                                replyTo.send(message);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    // Empty ids are handled like a failed fetch, though no request
                                    // was sent.
                                    try {
                                        Message message = Message.obtain(null, what);
                                        ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                        if (bundle.containsKey("layout_model")) {
                                            LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                            String sectionID = layoutModel.getId();
                                            if (TextUtils.isEmpty(sectionID)) {
                                                sectionID = layoutModel.getExtra_details();
                                            }
                                            if (!checker.isOnline()) {
                                                ProductMapper productMapper = new ProductMapper(mContext);
                                                String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                if (!TextUtils.isEmpty(data)) {
                                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                    layoutModel.setProductModel(productModels);
                                                    if (productModels == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int productSize = productModels.size();
                                                        if (layoutModel.getLimit() > productSize) {
                                                            layoutModel.setLimit(productSize);
                                                        }
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            if (checker.isOnline()) {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                            } else {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        message.setData(bundle);
                                        replyTo.send(message);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception before the fetch, such as malformed metafield
                                // JSON, is only logged, and no reply reaches the sender.
                                Logger.debug(TAG, e.getMessage());
                            }

                        }

                        // The loader failed. The request bundle carries the status and any error
                        // message back to the sender.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                if (bundle.containsKey("layout_model")) {
                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                    String sectionID = layoutModel.getId();
                                    if (TextUtils.isEmpty(sectionID)) {
                                        sectionID = layoutModel.getExtra_details();
                                    }
                                    if (!checker.isOnline()) {
                                        ProductMapper productMapper = new ProductMapper(mContext);
                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                        if (!TextUtils.isEmpty(data)) {
                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                            layoutModel.setProductModel(productModels);
                                            if (productModels == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int productSize = productModels.size();
                                                if (layoutModel.getLimit() > productSize) {
                                                    layoutModel.setLimit(productSize);
                                                }
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                    } else {
                                        // Online with a failing loader means the cache entry is
                                        // cleared and the status is false.
                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                } else {
                                    if (checker.isOnline()) {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                    } else {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                    }
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                }
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                // Unknown request types are ignored, and the sender gets no reply.
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }



    /**
     * Adds one identifier per array entry to the given list and returns that same list. Each
     * entry's first key becomes the key and that key's string value becomes the namespace, so an
     * entry {"a":"b"} adds ("a","b"). An empty object makes keys().next() throw, which ends the
     * loop and leaves earlier entries in place.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> getMetafieldIdentifierList(ArrayList<Storefront.HasMetafieldsIdentifier> hasMetafieldsIdentifiers, JSONArray productMetafldData){
        try{
            for(int i = 0; i<productMetafldData.length(); i++){
                JSONObject metaModel = productMetafldData.getJSONObject(i);
                if(metaModel != null){
                    String key = metaModel.keys().next();
                    String namespace = metaModel.getString(key);
                    hasMetafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(key,namespace));
                }
            }
        }catch (Exception e){
           // Any failure stops the walk at that entry; the list still holds whatever was added
           // before it.
           Logger.debug(TAG, e.getMessage());
        }
        return hasMetafieldsIdentifiers;
    }
    /**
     * Routes tracking requests by the request type stored under requestTypeKey. A missing type
     * makes the switch throw on null, and the outer catch drops the request without a reply.
     */
    private void _handleKlaviyoRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            String request = bundle.getString(mContext.getString(AppResources.StringKeys.requestTypeKey));
            switch (request) {
                case "ACTIVTY_LOG":
                    /*
                        logEvents
                     */
                    Utility utility = Utility.getInstance(mContext);
                    // Tracking is skipped only when Klaviyo is uninitialized and no user is logged
                    // in; either one alone lets the event go out.
                    if (!AppConfig.KlaviyoSettings.initialized && !utility.IsUserLoggedIn()) {
                        return;
                    } else new TrackEvent(mContext, bundle).send()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle b) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                // The type string must match exactly, including its space and case; any other
                // value falls through the switch and does nothing.
                case "User Login":
                    new IdentifyCustomer(mContext, bundle).send()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle b) {
                                    // Forward the returned activity log as a tracking request
                                    if (b.containsKey(mContext.getString(AppResources.StringKeys.activityLogKey))) {
                                        // The response bundle is reused as a new ACTIVTY_LOG
                                        // request, so keys already in it travel with the forwarded
                                        // event.
                                        String activityLogData = b.getString(mContext.getString(AppResources.StringKeys.activityLogKey));
                                        b.putString("TAG", "klaviyo");
                                        b.putString(mContext.getString(AppResources.StringKeys.requestTypeKey), "ACTIVTY_LOG");
                                        b.putString("ACTIVTY_LOG", activityLogData);
                                        // Replaces the data of the incoming message before
                                        // re-entering the handler, so the recursive call reads the
                                        // rewritten bundle rather than the login request.
                                        msg.setData(b);
                                        _handleKlaviyoRequest(msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
            }
        } catch (Exception ignored) {
        }
    }


    /*
    FILTERS
     */

    private void _handleFilterRequest(Message message) {
        try {
            final Bundle bundle = message.getData();
            final Messenger client = message.replyTo;
            String app_details = bundle.getString("app_details");
            JSONObject appDetailsData = new JSONObject(app_details);
            CategoryModel categoryModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.categoryKey))) {
                categoryModel = bundle.getParcelable(mContext.getString(AppResources.StringKeys.categoryKey));
            }
            String searchString = "";
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.searchKey))) {
                searchString = bundle.getString(mContext.getString(AppResources.StringKeys.searchKey));
            }
            // filterValue stays empty, and filterModel stays null, unless the bundle carries a
            // non-empty filter value; the model is read only in that case.
            String filterValue = "";
            FilterModel filterModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.filterValueKey))) {
                filterValue = bundle.getString(mContext.getString(AppResources.StringKeys.filterValueKey));
                if (!TextUtils.isEmpty(filterValue)) {
                    filterModel = bundle.getParcelable(mContext.getString(AppResources.StringKeys.filterModelKey));
                }
            }
            IntegrationsModel integrationsModel = null;
            // Only the presence of the integration key decides the path; a null value under that
            // key still goes to the integration branch, where getType() then throws and is caught
            // there.
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.integrationKey))) {
                integrationsModel = (IntegrationsModel) bundle.getSerializable(mContext.getString(AppResources.StringKeys.integrationKey));
                integrationFilterRequest(message, integrationsModel, appDetailsData, categoryModel, filterValue, filterModel, searchString);
            } else {
                nonIntegrationFilterRequest(message, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Dispatches by integration type. Algolia and unknown types share the generic loader, and the
     * integration model is still passed so that loader receives it.
     */
    private void integrationFilterRequest(Message message, IntegrationsModel integrationsModel, JSONObject appDetailsData, CategoryModel categoryModel, String filterValue, FilterModel filterModel, String searchString) {
        try {
            final Messenger client = message.replyTo;
            String type = integrationsModel.getType();
            switch (type) {
                case "searchspring":
                    searchSpringFilterRequest(message, categoryModel, integrationsModel);
                    break;
                case "algolia":
                    nonIntegrationFilterRequest(message, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
                    break;
                case "shopify_filters":
                    shopifyFilterRequest(message, categoryModel);
                    break;
                case "boost_commerce":
                    boostCommerceFilterRequest(message, categoryModel, integrationsModel);
                    break;
                case "searchanise":
                    // With no category the handle is empty, so facets come from the search string
                    // alone.
                    String handle = categoryModel != null ? categoryModel.getHandle() : "";
                    FacetFetcher facetsHandler = new FacetFetcher(mContext, integrationsModel, mContext.getString(AppResources.StringKeys.pageKey), "", "", handle);
                    facetsHandler.fetch(searchString)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<ArrayList<FilterModel>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ArrayList<FilterModel> filterModels) {
                                    try {
                                        // Every filter reply uses what = 33, TAG set to
                                        // resultsKey, and REQUEST_STATUS; the client tells success
                                        // from failure by the status flag, and the list is present
                                        // only when it is true.
                                        Message msg = Message.obtain(null,
                                                33);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", true);
                                        bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), filterModels);
                                        msg.setData(bundle);
                                        // replyTo is not checked for null; a missing reply
                                        // messenger makes send throw, and the catch discards the
                                        // result.
                                        client.send(msg);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message msg = Message.obtain(null,
                                                33);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                        msg.setData(bundle);
                                        client.send(msg);
                                    } catch (Exception e1) {
                                    }

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                default:
                    nonIntegrationFilterRequest(message, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader receives the reply messenger and sends its own results, so nothing is sent back
     * from here.
     */
    private void shopifyFilterRequest(Message message, CategoryModel categoryModel) {
        new ecommerce.privaza.shopify.catalog.FilterLoader(message.replyTo, mContext, categoryModel).loadFilters();
    }

    /**
     * Generic path used without an integration, for Algolia, and for unrecognized types.
     * integrationsModel may be null here.
     */
    private void nonIntegrationFilterRequest(final Message message, JSONObject appDetailsData, CategoryModel categoryModel, String filterValue, FilterModel filterModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger client = message.replyTo;
            FilterLoader filterLoader = new FilterLoader(message.replyTo, mContext, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
            filterLoader.loadFilters()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels1) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), filterModels1);
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Filters come from a category search for page "1"; object5 of the result must hold an
     * ArrayList of FilterModel or the cast throws and no reply is sent.
     */
    private void searchSpringFilterRequest(Message message, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger client = message.replyTo;
            ProductSearch2 searchService = ProductSearch2.getInstance();
            searchService.searchByCategory(mContext, integrationsModel, categoryModel, "1", "", "", true, mContext.getString(AppResources.StringKeys.sessionTagKey)).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), (ArrayList<FilterModel>) configModel.object5);
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        // On error this path sends nothing, unlike the generic and Searchanise
                        // paths, so the client gets no failure reply.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }

    }

    /**
     * Same page "1" category search and object5 cast as the SearchSpring path, using the shared
     * Boost Commerce instance.
     */
    private void boostCommerceFilterRequest(Message message, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger client = message.replyTo;
            BoostCommerceSearch searchService = BoostCommerceSearch.getSharedInstance();
            searchService.searchCollection(mContext, integrationsModel, categoryModel, "1", "", "", true, mContext.getString(AppResources.StringKeys.sessionTagKey)).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), (ArrayList<FilterModel>) configModel.object5);
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        // No failure reply is sent here either; the client only hears about
                        // successful loads.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }

    }

    /*
        QR Code
     */

    private void _handleQRCodeRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            if (bundle != null) {
                String qrCode = bundle.getString(mContext.getString(AppResources.StringKeys.searchKey));
                final Messenger client = message.replyTo;
                // The task gets the original what, the reply messenger and the full bundle, and
                // replies to the client itself.
                new ProductByBarcodeTask(message.what, message.replyTo, mContext, qrCode, bundle, true).fetchProducts();
            } else {
                try {
                    Message msg = Message.obtain(null,
                            7);
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("REQUEST_STATUS", false);
                    msg.setData(bundle1);
                    message.replyTo.send(msg);
                } catch (Exception e) {
                    // Failure to send the error reply is reported as a crash with the app id and
                    // this class name, because the client cannot be told.
                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception ignored) {
        }
    }



    private void _handleCustomerDetailsRequest(Message msg) {
        if (msg.getData() != null) {
            if (Utility.getInstance(mContext).IsUserLoggedIn()) {
                new CustomerDetailsFetcher(msg.what,
                        msg.replyTo,
                        mContext).start();
            } else {
                try {
                    // The not-logged-in reply always uses what 50 rather than the request's what.
                    // It carries an empty customer details string and a false status.
                    Message reply = Message.obtain(null, 50);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    // The key for the customer details is read from string resources, so both
                    // sides must resolve the same resource.
                    data.putString(mContext.getResources().getString(StringKeys.customer_details), "");
                    reply.setData(data);
                    msg.replyTo.send(reply);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Called to send the product description.
     */
    private void _handlePDPDescriptionRequest(Message msg) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String product_config = sharedPref.getString(mContext.getString(StringKeys.product_config), "");
        try {
            Message reply = Message.obtain(null, 50);
            Bundle data = new Bundle();
            ProductModel productModel = msg.getData().getParcelable("product");
            String description = productModel.getDescription();
            // The translated description replaces the default only when all three hold: a restart
            // is pending, the language call has run for this product, and the translated text is
            // non-empty.
            if (AppConfig.RestartState.restartPending && productModel.language_api_called && !TextUtils.isEmpty(productModel.product_selected_lang_description)) {
                description = productModel.product_selected_lang_description;
            }
            boolean isProductConfigApplied = false;
            data.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(product_config)) {
                try {
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(product_config);
                    if (jsonObject.has("view")) {
                        String pageHandle = jsonObject.getString("view");
                        // An empty "view" or the value "default" (any case) leaves the description
                        // as it is, so the default_css step below may still run.
                        if (!TextUtils.isEmpty(pageHandle) && !pageHandle.equalsIgnoreCase("default")) {
                            String shopUrl = utility.getShop_url();
                            shopUrl = TextUtils.isEmpty(shopUrl) ? utility.getShopDomain() : shopUrl;
                            //https://<shop_url>/products/<handle>?view=<template>
                            description = "https://" + shopUrl + "/products/" + productModel.getProductHandle() + "?view=" + pageHandle;
                            isProductConfigApplied = true;
                            data.putBoolean(mContext.getResources().getString(StringKeys.product_config_applied), isProductConfigApplied);
                        }
                    }
                    // The view template and default_css are mutually exclusive. Once the
                    // description is a URL, it must not also be wrapped in CSS.
                    if (!isProductConfigApplied) {
                        if (jsonObject.has("default_css")) {
                            String def_css = jsonObject.getString("default_css");
                            // Wrapping happens only if the template contains the placeholder
                            // string. Every occurrence of the placeholder is replaced with the
                            // current description.
                            if (!TextUtils.isEmpty(def_css) && def_css.contains(mContext.getString(StringKeys.description_placeholder))) {
                                description = def_css.replace(mContext.getString(StringKeys.description_placeholder), description);
                                data.putBoolean(mContext.getString(StringKeys.default_css_applied), true);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed product_config still sends a reply, but with REQUEST_STATUS
                    // false and whatever description was built before the failure.
                    data.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }
            data.putString(mContext.getResources().getString(StringKeys.product_description), description);
            reply.setData(data);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            // Any failure here, such as a missing "product" parcelable or a null replyTo, sends no
            // reply at all, so the caller gets nothing back.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Called to send the customer order list.
     */
    private void _handleMyOrderRequest(Message msg) {
        // The order history task replies on its own through msg.replyTo with the request's what.
        if (msg.getData() != null)
            new OrderHistoryTask(msg.what, msg.replyTo, mContext).start();
    }

    /**
     * Called to send the customer card details.
     */
    private void _handleCardDetailsRequest(Message msg) {
        Bundle bundle = msg.getData();
        String tag;
        if (bundle != null) {
            tag = bundle.getString("TAG");
            // Only the card details tag starts the checkout handler; any other tag sends no reply.
            if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_card_details))) {
                new CheckoutHandler(msg.what, msg.replyTo, mContext, bundle, null, null).start();
            }
        }
    }

    /**
     * Called to get the google pay payment details.
     */
    private void _handleGooglePayRequest(Message msg) {
        Bundle bundle = msg.getData();
        // A request without data is dropped without a reply.
        if (bundle != null) {
            new GooglePayProcessor(msg.what,
                    msg.replyTo,
                    mContext,
                    bundle).start();
        }
    }


    /**
     * Handles the checkout and shipping requests chosen by the TAG of the message data.
     */
    private void _handleShippingChargeRequest(Message msg) {
        try {
            String tag;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                tag = bundle.getString("TAG");
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_payment_options))) {
                        // For payment options, the incoming bundle is replaced by the order
                        // details taken from the current checkout.
                        bundle = SDKUtility.getInstance(mContext).getOrderDetailsFromCheckOut();
                        new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, bundle, null).start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_shipping_rate))) {
                        String jsonBundle = bundle.getString(mContext.getString(StringKeys.tag_shipping_rate));
                        // The shipping rate arrives as JSON under the tag_shipping_rate key and is
                        // turned back into a CheckoutModel.ShippingLine with Gson.
                        CheckoutModel.ShippingLine shippingRate = new Gson().fromJson(jsonBundle, CheckoutModel.ShippingLine.class);
                        new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, shippingRate, null).start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_order_details))) {
                        Message reply = Message.obtain(null, msg.what);
                        bundle = SDKUtility.getInstance(mContext).getOrderDetailsFromCheckOut();
                        Bundle b = new Bundle();
                        b.putBoolean("REQUEST_STATUS", true);
                        b.putString("TAG", mContext.getString(StringKeys.tag_order_details));
                        b.putBundle(mContext.getString(StringKeys.tag_order_details), bundle);
                        reply.setData(b);
                        msg.replyTo.send(reply);
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_checkout_currency))) {
                        Message message = Message.obtain(null, msg.what);
                        Bundle bundle1 = new Bundle();
                        try {
                            SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                            // "-1" is sent as the currency when there is no checkout or no chosen
                            // shipping rate, and the status is still true.
                            String currency = "-1";
                            CheckoutModel checkoutNew = sdkUtility.getCheckoutNew();
                            if (checkoutNew != null && checkoutNew.shippingLine != null) {
                                currency = checkoutNew.currency;
                            }
                            bundle1.putBoolean("REQUEST_STATUS", true);
                            bundle1.putString(mContext.getString(StringKeys.tag_checkout_currency), currency);
                            bundle1.putString("TAG", mContext.getString(StringKeys.tag_checkout_currency));
                            message.setData(bundle1);
                            msg.replyTo.send(message);
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName())
                                    .execute();
                        }
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_shop_features))) {
                        Message message = Message.obtain(null, msg.what);
                        Bundle bundle1 = new Bundle();
                        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String shop_response = sharedPref.getString("SHOP_RESPONSE", "");
                        if (!TextUtils.isEmpty(shop_response)) {
                            try {
                                boolean status;
                                JSONObject jObj = new JSONObject(shop_response);
                                JSONObject shop = jObj.getJSONObject("shop");
                                // The gift card flag is added only when the shop JSON has a
                                // non-null value for it.
                                if (!shop.isNull("has_gift_cards")) {
                                    status = shop.getBoolean("has_gift_cards");
                                    bundle1.putBoolean(mContext.getString(StringKeys.has_gift_cards), status);
                                }
                                // A locally stored "plobal_has_discounts" flag takes priority over
                                // the shop's "has_discounts". When the shop value is null or
                                // absent, no discount flag is put in the reply.
                                if (sharedPref.contains("plobal_has_discounts")) {
                                    status = sharedPref.getBoolean("plobal_has_discounts", false);
                                    bundle1.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                                } else {
                                    if (!shop.isNull("has_discounts")) {
                                        status = shop.getBoolean("has_discounts");
                                        bundle1.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                                    }
                                }
                                // When parsing fails, REQUEST_STATUS is never set, but the reply
                                // below is still sent with the shop setting and TAG.
                                bundle1.putBoolean("REQUEST_STATUS", true);
                            } catch (Exception e) {
                                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                                        getClass().getSimpleName())
                                        .execute();
                            }
                        } else {
                            bundle1.putBoolean("REQUEST_STATUS", false);
                        }
                        // The shop_setting string is always included, even when the stored shop
                        // response is empty.
                        bundle1.putString(mContext.getString(StringKeys.shop_setting), sharedPref.getString(mContext.getString(StringKeys.shop_setting), ""));
                        bundle1.putString("TAG", mContext.getString(StringKeys.tag_shop_features));
                        message.setData(bundle1);
                        msg.replyTo.send(message);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName())
                    .execute();
        }
    }


    /**
     * Sends the active payment options, or the shop's gift card and discount flags, chosen by the TAG of the message data.
     */
    private void _handlePaymentOperationRequest(Message msg) {
        Bundle bundle = msg.getData();
        String tag = "";
        if (bundle != null) {
            tag = bundle.getString("TAG");
            Message reply = Message.obtain(null, msg.what);
            try {
                SDKUtility sdkUtility = null;
                bundle = new Bundle();
                // An unknown tag still replies, with an empty bundle.
                if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_payment_options))) {
                    CheckoutModel checkoutNew = null;
                    ArrayList<PaymentOptionsModel> payment_models = new ArrayList<>();
                    sdkUtility = SDKUtility.getInstance(mContext);
                    checkoutNew = sdkUtility.getCheckoutNew();
                    // With no checkout, the reply bundle stays empty and carries no status or TAG.
                    if (checkoutNew != null) {
                        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String jsonResponseString = sharedPref.getString(mContext.getString(StringKeys.payment_gateways), "");
                        if (!TextUtils.isEmpty(jsonResponseString)) {
                            JSONArray transactionDetails_array = new JSONArray(jsonResponseString);
                            String label = "";
                            for (int i = 0; i < transactionDetails_array.length(); i++) {
                                String id;
                                String status;
                                JSONObject pay_modes = transactionDetails_array.getJSONObject(i);
                                id = pay_modes.getString("id");
                                status = pay_modes.getString("status");
                                // The label is reset for each gateway so that one entry's Google
                                // Pay key does not carry over to the next.
                                label = "";
                                if (pay_modes.has("android_pay_key")) {
                                    label = pay_modes.getString("android_pay_key");
                                    // the google pay gateway is listed only when the preview activity launches the app
                                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                // A gateway is offered only if it is active (any case) and its id
                                // differs from the excluded gateway id resource.
                                if (!(id.equalsIgnoreCase(mContext.getString(StringKeys.excluded_gateway_id))) && (status.equalsIgnoreCase("active"))) {
                                    PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                                    paymentModel.setName(pay_modes.getString("Label"));
                                    paymentModel.setId(id);
                                    paymentModel.setLabel(label);
                                    payment_models.add(paymentModel);
                                }
                            }
                            // The reply is built on the checkout's order details, which replaces
                            // the empty bundle created above.
                            bundle = sdkUtility.getOrderDetailsFromCheckOut();
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString("TAG", mContext.getString(StringKeys.tag_payment_options));
                            bundle.putParcelableArrayList(mContext.getString(StringKeys.tag_payment_options), payment_models);
                        } else {
                            // No stored gateway list counts as a failure rather than an empty list
                            // of options.
                            bundle.putBoolean("REQUEST_STATUS", false);
                            bundle.putString("TAG", mContext.getString(StringKeys.tag_payment_options));
                        }
                    }
                } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_shop_features))) {
                    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String shop_response = sharedPref.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(shop_response)) {
                        try {
                            boolean status;
                            JSONObject jObj = new JSONObject(shop_response);
                            JSONObject shop = jObj.getJSONObject("shop");
                            if (!shop.isNull("has_gift_cards")) {
                                status = shop.getBoolean("has_gift_cards");
                                bundle.putBoolean(mContext.getString(StringKeys.has_gift_cards), status);
                            }
                            // This follows the same precedence as the shop features branch of the
                            // shipping handler: the stored flag wins over the shop JSON.
                            if (sharedPref.contains("plobal_has_discounts")) {
                                status = sharedPref.getBoolean("plobal_has_discounts", false);
                                bundle.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                            } else {
                                if (!shop.isNull("has_discounts")) {
                                    status = shop.getBoolean("has_discounts");
                                    bundle.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                                }
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName())
                                    .execute();
                        }
                    } else {
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }
                    bundle.putString("TAG", mContext.getString(StringKeys.tag_shop_features));
                }
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                        getClass().getSimpleName())
                        .execute();
            }
        } else {// no request data
            // A request without data still gets a reply, carrying a false status.
            try {
                Message reply = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                reply.setData(b);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                        getClass().getSimpleName())
                        .execute();
            }
        }
    }


    /**
     * Called to send the customer account details
     */
    private void _handleCustomerAccountRequest(Message msg) {
        try {
            // The messenger is captured before subscribing, because the callbacks run later.
            final Messenger replyTo = msg.replyTo;
            new CustomerAccount(msg.what, replyTo, mContext)
                    .fetchCustomerAccount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                // Results are always sent with what 42, whatever the request's
                                // what was.
                                Message reply = Message.obtain(null, 42);
                                // The bundle is sent only when the caller gave a reply messenger;
                                // otherwise it is silently dropped.
                                if (replyTo != null) {
                                    reply.setData(bundle);
                                    replyTo.send(reply);
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // An error is reported to the caller as a false status under the
                                // same what 42.
                                Message reply = Message.obtain(null, 42);
                                Bundle data = new Bundle();
                                data.putBoolean("REQUEST_STATUS", false);
                                reply.setData(data);
                                replyTo.send(reply);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName())
                    .execute();
        }
    }



    /**
     * Gift card related operations
     */
    private void handleGiftCardRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            // TAG selects the task: apply goes to TagCheckoutTask, remove goes to
            // CheckoutSubmitTask, and any other tag sends no reply.
            if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_apply))) {
                new TagCheckoutTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_remove))) {
                new CheckoutSubmitTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            }
        }
    }


    /**
     * Coupon related operations
     */
    private void handleCouponRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            // Apply starts a DiscountTask, remove starts a CheckoutTask, and any other tag is
            // ignored without a reply.
            if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_apply))) {
                new DiscountTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_remove))) {
                new CheckoutTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            }
        }
    }


}
