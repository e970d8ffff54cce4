package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cart3.CustomCollectionTask;
import ecommerce.privaza.shopify.cart3.PageListLoader;
import ecommerce.privaza.shopify.cart3.ProductListTask;
import ecommerce.privaza.shopify.cart3.SmartCollectionRequest;
import ecommerce.plobalapps.shopify.checkout.ShopPaymentSettings;
import ecommerce.plobalapps.shopify.checkout.ShopPolicies;
import ecommerce.privaza.shopify.account.PagesFetcher;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.model.ShopModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class RequestHandler implements Config {
    private static final String TAG = RequestHandler.class.getSimpleName();
    /**
     * Static and shared by all instances. It is read by every handler but is never assigned in
     * this class, so it must be set before any request is handled.
     */
    private static Context mContext;

    /**
     * @desciption handling  Collection Request For Shop
     */
    public void _handleCustomCollectionWithCategoryRequest(Message msg) {
        Logger.debug(TAG, "CUSTOM_COLLECTION_REQUEST");
        CustomCollectionTask task = new CustomCollectionTask(msg.what, msg.replyTo, mContext);
        task.requestCollections();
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
            shop.fetchPaymentSettings().b()
                    .b(Schedulers.b())
                    .a(AndroidSchedulers.mainThread())
                    .a(new Observer<ShopModel>() {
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
                    policies.fetchShopPolicies().b()
                            .b(Schedulers.b())
                            .a(AndroidSchedulers.mainThread())
                            .a(new Observer<JSONArray>() {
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
                policies.fetchShopPolicies().b()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .a(new Observer<JSONArray>() {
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
                        .a(AndroidSchedulers.mainThread())
                        .b(Schedulers.c())
                        .a(new Observer<Bundle>() {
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


}
