package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.search.LocalDeliveryFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.network.fetch.CurrencyRateFetcher;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;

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
                new CurrencyRateFetcher(mContext, bundle).fetchCurrencyRates().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<Bundle>() {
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
                        new LocalDeliveryFetcher(mContext, integration, bundle).fetchLocalDelivery().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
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
}
