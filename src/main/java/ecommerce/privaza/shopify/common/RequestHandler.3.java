package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cart3.BannerService;
import ecommerce.privaza.shopify.cart3.LogoutHandler;
import ecommerce.plobalapps.shopify.cart3.RegisterTask;
import ecommerce.privaza.shopify.cart3.MainMenuLoader;

import io.a.h_2;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.model.FormModel;

public class RequestHandler implements Config {

    private static Context mContext;
    private static AppSession appDataHandler;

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
            // The base form comes from the register_form_json resource; extra fields stored in
            // preferences are appended to its "form" array.
            JSONObject formObject = new JSONObject(mContext.getString(R.string.register_form_json));
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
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
        new MainMenuLoader(mContext).fetchCustomers().a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.c()).a(new h_2<Bundle>() {
            @Override
            public void onSubscribe(io.a.b.b_2 disposable) {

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


}
