/*
 * Logs the customer out of the app and its linked sessions, then replies to the caller's
 * messenger. start wraps logout, which first records the event through logActivity. It then clears
 * local login state, broadcasts user_update_broadcast, detaches the customer from any open
 * checkout, clears the SDK customer, signs out of Facebook when a token exists and clears wishlist
 * data when configured. Only after all of that does it post a Message whose what is messageWhat,
 * carrying REQUEST_STATUS true and the resulting logged-in flag; an exception before that point
 * means no reply. The checkout detach finishes asynchronously and may land after the reply.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.plobalapps.shopify.checkout.CustomerDisassociate;
import ecommerce.privaza.shopify.tracking.TrackEvent;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;

public class LogoutHandler {

    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private String loginSource;
    private SDKUtility sdkUtility;

    public LogoutHandler(int messageWhat, Messenger replyMessenger, Context context, String loginSource) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        this.loginSource = loginSource;
    }


    public void start() {
        logoutSafely();
    }

    private void logoutSafely() {
        try {
            logout();

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
        }
    }

    public void logout() {

        try {

            Message mesgPost = Message.obtain(null, messageWhat);
            Bundle b = new Bundle();

            Logger.debug("appdebug", "Logout Successful");

            final Utility instance = Utility.getInstance(context);

            // logActivity reads the customer's name, email and ID from Utility, so it runs before
            // logoutLocally; the event is then built from the details held at that moment.
            logActivity();
            instance.logoutLocally();


            // Stores the logged-in state as Utility reports it right after logoutLocally, under
            // the app's configured key.
            b.putBoolean(context.getString(AppResources.StringKeys.key_is_logged_in), instance.IsUserLoggedIn());

            Intent i = new Intent("user_update_broadcast");
            LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);
            // The broadcast carries no extras, only the action name.
            local.sendBroadcast(i);


            // The checkout id is read here, before clearCustomer runs; the detach result arrives
            // later on the main thread.
            if (sdkUtility.getCheckoutNew() != null) {
                refreshCheckout();
            }

            sdkUtility.clearCustomer();
            // Facebook sign-out has its own try, so a failure there does not skip the wishlist
            // clearing or the reply.
            try {
                if (FacebookSdk.isInitialized()) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            } catch (Exception e) {

            }

            // Wishlist data is cleared from both the local database and the session only when
            // apiToken is set; resetting the registration also needs useSandbox.
            if (AppConfig.ApiSettings.apiToken) {

                new ShopifyDatabaseHelper(context).clearWishList();
                new AppSession().clearWishList();

                if (AppConfig.ApiSettings.useSandbox) {
                    WishlistManager.instance.clearRegistration();
                }
            }

            b.putBoolean("REQUEST_STATUS", true);
            mesgPost.setData(b);
            replyMessenger.send(mesgPost);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
        }


    }


    /**
     * Reports the logout on two channels: through PlobalFunctions with the customer's attributes,
     * and as an activity log through TrackEvent on the IO scheduler. A null loginSource throws at
     * equalsIgnoreCase and is caught here, so logout continues without the event.
     */
    private void logActivity() {

        try {

            PlobalFunctions helper = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject eventObject = new JSONObject();

            // The secondary login source gets its own event name; every other source, compared
            // case-insensitively, uses the default name.
            if (loginSource.equalsIgnoreCase(context.getString(AppResources.StringKeys.login_source_secondary))) {
                eventObject.put(context.getString(AppResources.StringKeys.event_key_name), context.getString(AppResources.StringKeys.event_logout_secondary));
            } else {
                eventObject.put(context.getString(AppResources.StringKeys.event_key_name), context.getString(AppResources.StringKeys.event_logout_default));
            }

            eventObject.put(context.getString(AppResources.StringKeys.event_key_category), context.getString(AppResources.StringKeys.event_category_value));

            Utility instance = Utility.getInstance(context);

            HashMap<String, String> hashMap = new HashMap<>();
            // The full name is the first and last name joined by one space; for example, A and B
            // give A B.
            hashMap.put(context.getString(AppResources.StringKeys.attr_full_name),
                    instance.getKeyValuePair("FIRSTNAME") + " " + instance.getKeyValuePair("LASTNAME"));

            hashMap.put(context.getString(AppResources.StringKeys.attr_email), instance.getKeyValuePair("EMAIL"));
            hashMap.put(context.getString(AppResources.StringKeys.attr_login_source), loginSource);
            hashMap.put(context.getString(AppResources.StringKeys.attr_customer_id), instance.getKeyValuePair("ID"));

            helper.trackEvents(hashMap, eventObject);


            Bundle b = new Bundle();
            b.putString("TAG", "klaviyo");
            b.putString(context.getString(AppResources.StringKeys.key_activity_type), "ACTIVTY_LOG");
            b.putString("ACTIVTY_LOG", "User Logout");

            new TrackEvent(context, b).send().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Bundle>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Bundle bundle) {
                    handleResult(bundle);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
        }
    }

    private void handleResult(Bundle result) {

    }

    /**
     * Asks the no-cache graph client, on the computation scheduler, to remove the customer from
     * the current checkout. The returned checkout replaces the stored one on the main thread, and
     * an error is only printed.
     */
    private void refreshCheckout() {

        CheckoutQueryFields queryfields = new CheckoutQueryFields();
        CustomerDisassociate disassociateCustomer = new CustomerDisassociate(SDKUtility.getNoCacheGraphClient());

        Single<CheckoutModel> observable = disassociateCustomer.disassociateCustomer(sdkUtility.getCheckoutNew().id, queryfields);

        observable.toObservable().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckoutModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CheckoutModel checkoutModel) {

                        handleCheckout(checkoutModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleCheckout(CheckoutModel checkout) {
        // A null result leaves the stored checkout untouched.
        if (checkout != null) {
            sdkUtility.setCheckoutNew(checkout);
        }
    }

}
