/*
 * Builds the account screen from a remote "profile_setting" config. Each shown setting becomes a
 * tappable row in accountLayout, and each webview integration becomes a block above or below those
 * rows. Customer details and logout results come back asynchronously: sendToActivity hands a
 * request to the host BaseActivity together with replyMessenger, and MessageHandler routes each
 * reply by message type to a handler that updates rows in place. Two local broadcasts either
 * re-request customer details or refresh the profile row. Integration HTML is cached per
 * IntegrationsModel, and the JsBridge inner class lets integration pages open features, screens or
 * a share sheet.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ReviewActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;
import co.belvirex.app.id_voggBfQKf3.activities.TrackOrderActivity;
import co.belvirex.app.id_voggBfQKf3.binding.ProfileIntegrationsBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.cart3.CustomerUpdateTask;
import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import io.intercom.android.sdk.Intercom;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * activity, sessionManager, dataManager, showCustomToast and showAlertDialog are inherited rather
 * than declared here. The CartCallbacks contract is met by the empty onValueChanged near the end.
 */
public class AccountFragment extends BaseUpdateFragment implements CartCallbacks {

    /**
     * Created in onCreateView. Every method that touches accountLayout, profileTopIntegrations or
     * profileBottomIntegrations assumes it is already set, so those paths must not run before the
     * view is created.
     */
    ProfileIntegrationsBinding binding;

    /**
     * Kept from onCreateView so addSettingItem and loadIntegrations, which run later from the
     * config callback, can inflate rows. They inflate with a null parent and add each row to its
     * container afterwards.
     */
    private LayoutInflater inflater;
    private boolean isGuest = false;
    /**
     * Blocks a second CustomerUpdateTask while one is running. updatePassword sets it to true, and
     * both task callbacks reset it to false.
     */
    private boolean passwordUpdating = false;
    /**
     * One non-cancelable dialog shared by both logout flows and the password update. Each flow
     * shows it, and a later callback must dismiss it: handleLogoutResult for logout, or the
     * CustomerUpdateTask callbacks for a password change.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Parsed from the customer-details reply in handleCustomerDetails. Only refreshShippingAddress
     * reads it; the other rows read SDKUtility.getCustomer() directly.
     */
    private CustomerModel customer;
    /**
     * Wraps a MessageHandler and travels with every sendToActivity call, so the host activity's
     * replies are delivered to this fragment's handler instead of its own.
     */
    private Messenger replyMessenger;
    /**
     * Replaced wholesale from the config's object2 before loadIntegrations walks it. It stays null
     * until the config arrives.
     */
    private ArrayList<IntegrationsModel> integrations;
    private JSONObject currentSetting;

    /**
     * Latest integration HTML, shared by every integration path. loadIntegrations overwrites it
     * once per integration, and openIntegrationDialog and handleLink read whatever value it holds
     * at the moment they run.
     */
    private String responseData = "";
    /**
     * Filled only when a non-empty response arrives in fetchIntegrationResponse. The click
     * handlers in loadIntegrations consult it first, so a cached integration opens without another
     * request.
     */
    private final HashMap<IntegrationsModel, String> integrationResponses = new HashMap<>();
    /**
     * Holds the change-password sheet most recently built by showChangePasswordDialog, so
     * updatePassword's success callback can dismiss it if it is still showing.
     */
    private BottomSheetDialog bottomSheetDialog;
    private String unusedText = "";
    /**
     * When "address_broadcast" arrives, sends the same customer-details request as onCreateView.
     * The shipping row is repainted when that reply reaches handleCustomerDetails.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.customer_details));
            sendToActivity(49, bundle);
        }
    };
    /**
     * Repaints only the "edit_profile" row, using SDKUtility's current customer. The isAdded check
     * keeps it from calling getString or touching views after the fragment has detached.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SDKUtility.getCustomer() != null) {
                if (SDKUtility.getCustomer() != null) {
                    if (isAdded()) {
                        refreshCustomerName("edit_profile");
                    }
                }
            }
        }
    };
    /**
     * Built once from AppConfig.customTypeface. It is spread over the whole text of each password
     * error so the message shown under the field carries that span.
     */
    private ErrorSpan errorSpan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must exist before the sendToActivity call below, because the activity replies through
        // it. The Handler is created here on the main thread, so replies are handled on the main
        // looper.
        replyMessenger = new Messenger(new MessageHandler());
        this.inflater = inflater;
        // Non-cancelable, so the user cannot close it with back. Only code paths that call dismiss
        // can hide it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_account, container, false);
        this.errorSpan = new ErrorSpan(AppConfig.customTypeface);
        // Runs asynchronously. If the customer-details reply arrives before the config,
        // refreshShippingAddress finds no matching row; the shipping row then takes its address
        // from SDKUtility.getCustomer() when addSettingItem builds it.
        loadConfig();

        // Register for the user update broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                userUpdateReceiver,
                new IntentFilter("user_update_broadcast"));

        // Register for the address broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                addressReceiver,
                new IntentFilter("address_broadcast"));

        // Asks the host for customer details right away, and the reply is handled as type 49.
        // handleCustomerDetails parses the reply only if it carries a TAG key and the customer
        // JSON under the customer_details string as the key.
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.customer_details));
        sendToActivity(49, data);

        return binding.getRoot();
    }

    /**
     * Both receivers are removed through the same LocalBroadcastManager they were registered with,
     * so no broadcast reaches this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        // Unregister receivers
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(addressReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(userUpdateReceiver);
        super.onDestroy();
    }

    /**
     * Sends the fragment's app_feature_id argument, if there is one, as metadata with the config
     * request. Every failure along the way is swallowed and leaves the layout as inflated.
     */
    private void loadConfig() {
        JSONObject meta = new JSONObject();
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // When the key is absent the value is null, and org.json's put with a null value
                // removes the key. So for arguments without "app_feature_id" the meta sent is
                // simply {}.
                String app_feature_id = bundle.containsKey("app_feature_id") == true ? bundle.getString("app_feature_id") : null;
                meta.put("app_feature_id", app_feature_id);
            }
        } catch (Exception e) {
        }
        // Fetch work runs on the io scheduler and results are delivered on the main thread, which
        // handleConfig needs because it edits views. Errors are ignored, so a failed config leaves
        // the default layout.
        new GetConfigHandler(getActivity(), "profile_setting", meta).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        ConfigModel model = (ConfigModel) o;
                        handleConfig(model);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // object1 is read as a JSONArray of setting items and object2 as a list of
                    // IntegrationsModel. Any cast or JSON failure abandons the remaining items
                    // silently.
                    public void handleConfig(ConfigModel model) {
                        try {
                            // The config can arrive after the user has left the screen. Skipping
                            // the work when detached avoids calling getString and inflating into a
                            // dead view.
                            if (isAdded()) {
                                if (model.object1 != null) {
                                    JSONArray items = (JSONArray) model.object1;
                                    // accountLayout is cleared only when at least one item
                                    // arrived, so an empty array keeps whatever the layout already
                                    // shows.
                                    if (items.length() > 0) {
                                        binding.accountLayout.removeAllViews();
                                        for (int i = 0; i < items.length(); i++) {
                                            currentSetting = items.getJSONObject(i);
                                            addSettingItem(currentSetting);
                                        }
                                    }
                                }

                                // Both containers are emptied before loadIntegrations rebuilds
                                // them, so a repeated config does not duplicate blocks.
                                if (model.object2 != null) {
                                    integrations = (ArrayList<IntegrationsModel>) model.object2;
                                    binding.profileTopIntegrations.removeAllViews();
                                    binding.profileBottomIntegrations.removeAllViews();
                                    loadIntegrations();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Adds a row only when "show" is true and "id" is present; otherwise nothing is added.
     * Example: {"id":"orders","title":"My Orders","show":true} gives a row tagged "orders" with
     * the title set and the subtitle hidden, and tapping it calls openOrders. A JSON type error
     * aborts the item silently.
     */
    public void addSettingItem(JSONObject data) {
        try {
            View singleItemView = null;
            if (data.has("show")) {
                if (data.getBoolean("show")) {
                    if (data.has("id")) {
                        String setting_id = "id";
                        if (!TextUtils.isEmpty(setting_id)) {
                            // The id does three jobs: it becomes the row tag, it selects the
                            // special cases below, and it is the key that handleSettingClick
                            // switches on.
                            setting_id = data.getString("id");
                            singleItemView = this.inflater.inflate(R.layout.setting_list_item, null);
                            // refreshCustomerName and refreshShippingAddress find rows by
                            // comparing this tag case-insensitively, so ids must stay unique
                            // within accountLayout.
                            singleItemView.setTag(setting_id);
                            TextView tvSubtitle = (TextView) singleItemView.findViewById(R.id.list_item_TextView_title_value);
                            TextView tvTitle = (TextView) singleItemView.findViewById(R.id.list_item_TextView_title);
                            // Stays empty when the title is missing or blank. In that case the
                            // layout's own title text remains, and an empty title goes to
                            // handleSettingClick.
                            String title = "";
                            if (data.has("title")) {
                                String title1 = "title";
                                if (!TextUtils.isEmpty(data.getString(title1))) {
                                    title = data.getString(title1);
                                    tvTitle.setText(title);
                                }
                            }
                            // With no subtitle the view is set to GONE. Later setText calls do not
                            // change that visibility, but showAddress sets it back to VISIBLE.
                            String subtitle = "subtitle";
                            if (data.has(subtitle) && !TextUtils.isEmpty(data.getString(subtitle))) {
                                tvSubtitle.setText(data.getString(subtitle));
                            } else {
                                tvSubtitle.setVisibility(View.GONE);
                            }
                            // Filled from SDKUtility's customer only for a logged-in user who has
                            // a customer object. Otherwise the row shows the config subtitle until
                            // a customer-details reply repaints it.
                            if (setting_id.equalsIgnoreCase("shipping_address")) {
                                if (Utility.getInstance(activity).IsUserLoggedIn()) {
                                    if (SDKUtility.getCustomer() != null) {
                                        showAddress(SDKUtility.getCustomer().defaultAddress, tvSubtitle);
                                    }
                                }
                            }
                            // Replaces the config title with first and last name and puts the
                            // email in the subtitle. If the subtitle was hidden above, the email
                            // is set but stays hidden.
                            if (setting_id.equalsIgnoreCase("edit_profile")) {
                                if (Utility.getInstance(activity).IsUserLoggedIn()) {
                                    if (SDKUtility.getCustomer() != null) {
                                        tvTitle.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                                        tvSubtitle.setText(SDKUtility.getCustomer().email);
                                    }
                                }
                            }
                            if (setting_id.equalsIgnoreCase("logout")) {
                            }
                            // The click keeps the config title, not the customer name that may now
                            // be displayed on the edit_profile row.
                            final String finalSetting_id = setting_id;
                            final String finalTitle = title;
                            singleItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        handleSettingClick(finalSetting_id, finalTitle);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                }
            }
            // Rows are appended in config order, so the config array order is the on-screen order.
            if (singleItemView != null) {
                this.binding.accountLayout.addView(singleItemView);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Builds one line from the address parts, skipping blank optional parts. Example: first "F",
     * last "L", address1 "A1", city "C", state "S", pincode "P", country "N", with company,
     * address2 and mobile blank, gives "F L , A1, C, S - P, N". A null address leaves the view
     * untouched.
     */
    private void showAddress(AddressModel address, TextView tvsubtitle) {
        if (address != null) {
            String displayAddress = "";
            if (!TextUtils.isEmpty(address.getFirst_name())) {
                displayAddress = displayAddress + address.getFirst_name();
            }
            if (!TextUtils.isEmpty(address.getLast_name())) {
                displayAddress = displayAddress + " " + address.getLast_name();
            }
            if (!TextUtils.isEmpty(address.getCompany())) {
                displayAddress = displayAddress + ", " + address.getCompany();
            }
            // address1, city and country are appended without a blank check. String concatenation
            // turns a null one into the text "null".
            displayAddress = displayAddress + " , " + address.getAddress1();

            if (!TextUtils.isEmpty(address.getAddress2())) {
                displayAddress = displayAddress + ", " + address.getAddress2();
            }
            // The state is appended after the city only when it is non-blank; otherwise the city
            // alone follows.
            if (!TextUtils.isEmpty(address.getState())) {
                displayAddress = displayAddress + ", " + address.getCity() + ", " + address.getState();
            } else {
                displayAddress = displayAddress + ", " + address.getCity();
            }
            if (!TextUtils.isEmpty(address.getPincode())) {
                displayAddress = displayAddress + " - " + address.getPincode();
            }
            displayAddress = displayAddress + ", " + address.getCountry();
            if (!TextUtils.isEmpty(address.getMobile())) {
                displayAddress = displayAddress + " " + address.getMobile();
            }
            tvsubtitle.setText(displayAddress);
            tvsubtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while detached, so no reply will come back in that case. The host must be a
     * BaseActivity, or the cast throws.
     */
    public void sendToActivity(int msg_type, Bundle data) {
        if (getActivity() != null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.sendMessageTo(msg_type, data, replyMessenger);
        }
    }

    /**
     * Ids not listed here do nothing when tapped. The settingText argument is not used by any of
     * these branches.
     */
    public void handleSettingClick(String settingId, String settingText) {
        switch (settingId) {
            case "orders":
                openOrders();
                break;
            case "edit_profile":
                openEditProfile();
                break;
            case "change_password":
                showChangePasswordDialog();
                break;
            case "logout":
                checkForUpdate();
                break;
            case "shipping_address":
                setupToolbar();
                break;
        }
    }

    /**
     * isGuest chooses the dialog: showLoggedInLogoutDialog when it is true, showLogoutDialog
     * otherwise.
     */
    public void checkForUpdate() {
        if (isGuest) {
            showLoggedInLogoutDialog();
        } else {
            showLogoutDialog();
        }
    }

    /**
     * On OK, shows the progress dialog and sends a type 23 request. handleLogoutResult dismisses
     * the progress dialog when the reply arrives. Cancel only closes the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(getString(R.string.dialog_logout_message));
        dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_account));
                // The source-screen value travels with the request so the host can attribute the
                // logout to the account screen.
                sendToActivity(23, bundle);
                dialog.dismiss();

                // Navigation happens only when the first AppConfig integration has id
                // "loginscreen". An empty list, or any other first id, leaves the user on this
                // screen.
                boolean shouldLaunchMainActivityLogin = false;
                if (AppConfig.integrations.size() > 0)
                    if (AppConfig.integrations.get(0).getId().equals("loginscreen"))
                        shouldLaunchMainActivityLogin = true;

                // Both branches finish the current activity. isGuest decides whether the user goes
                // to ReviewActivity or restarts at SplashActivity.
                if (shouldLaunchMainActivityLogin) {
                    if (isGuest) {
                        Intent reviewIntent = new Intent(activity, ReviewActivity.class);
                        startActivity(reviewIntent);
                        activity.finish();
                    } else {
                        activity.finish();
                        Intent splashIntent = new Intent(activity, SplashActivity.class);
                        startActivity(splashIntent);
                    }
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Clears every entry in the SharedPreferences file named after the package, then asks the host
     * for type 24 (cache clearing) and type 23 (logout), and replaces the current activity with
     * ReviewActivity.
     */
    private void showLoggedInLogoutDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(getString(R.string.dialog_logout_message));
        dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the cleared preferences are already on disk
                // before the logout requests are sent.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                progressDialog.setTitle(getResources().getString(R.string.verify_login));
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_account));
                // Type 24 goes first with no bundle, and type 23 follows with the source screen.
                // MessageHandler maps the replies to clearCaches and handleLogoutResult.
                sendToActivity(24, null);
                sendToActivity(23, bundle);

                // The activity is finished before ReviewActivity starts, and the slide animation
                // replaces the default transition.
                Intent reviewActivity = new Intent(activity, ReviewActivity.class);
                activity.finish();
                activity.startActivity(reviewActivity);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Opens CheckoutAddressListFragment as a dialog, preselecting the customer's default address
     * when there is one. It passes "account" as the source and "shipping_address" as the address
     * type.
     */
    public void setupToolbar() {
        CheckoutAddressListFragment checkoutAddressListFragment = new CheckoutAddressListFragment();

        Bundle bundle = new Bundle();
        // With no customer or no default address, the selected_address argument is simply omitted.
        if (SDKUtility.getCustomer() != null && SDKUtility.getCustomer().defaultAddress != null) {
            bundle.putParcelable(getString(R.string.selected_address), SDKUtility.getCustomer().defaultAddress);
        }
        bundle.putString("source_screen", "account");
        bundle.putString("address_type", "shipping_address");
        checkoutAddressListFragment.setArguments(bundle);
        checkoutAddressListFragment.show(activity.getSupportFragmentManager(), checkoutAddressListFragment.getTag());

        trackEvent("Address Viewed");
    }

    /**
     * Records a breadcrumb, opens TrackOrderActivity with the slide-in animation, then logs "My
     * Orders Viewed".
     */
    public void openOrders() {
        CrashReporter.logToCrashlytics("AccountmyOrderRelativeLayout-setOnClickListener");
        Intent trackOrderIntent = new Intent(getActivity(), TrackOrderActivity.class);
        startActivity(trackOrderIntent);
        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        trackEvent("My Orders Viewed");
    }

    /**
     * MainActivityContainer receives the feature as a JSON string in "feature_details", with
     * container_id "edit_profile_info". The profile row here changes only when
     * user_update_broadcast arrives afterwards.
     */
    private void openEditProfile() {
        try {
            JSONObject feature = new JSONObject();
            feature.put("feature_name", getString(R.string.tag_source_screen_edit_profile));
            feature.put("container_id", "edit_profile_info");
            Intent intent = new Intent(activity, MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the event with a single metadata entry naming the account screen. A failure is
     * reported through CrashReportTask instead of being thrown to the caller.
     */
    private void trackEvent(String event) {
        try {
            LinkedHashMap<String, Object> metadata = new LinkedHashMap<>();
            String screen = activity.getString(R.string.tag_source_screen_account);
            metadata.put(getString(R.string.tag_analytics_macro_source_screen), screen);
            sessionManager.trackEvent(event, metadata);
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Same as trackEvent, plus one extra entry whose key is the reset_password string.
     * updatePassword passes either the success or the failure message as that value.
     */
    private void trackEventWithParams(String event, String param) {
        try {
            LinkedHashMap<String, Object> metadata = new LinkedHashMap<>();
            String screen = activity.getString(R.string.tag_source_screen_account);
            metadata.put(getString(R.string.tag_analytics_macro_source_screen), screen);
            metadata.put(getString(R.string.reset_password), param);
            sessionManager.trackEvent(event, metadata);
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Builds a new bottom sheet on every call and replaces bottomSheetDialog. The reveal-password
     * icon starts hidden and appears only after the first tap on the submit button.
     */
    public void showChangePasswordDialog() {
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.item_change_password, null);
        final EditText et_password = (EditText) bottomSheetLayout.findViewById(R.id.editText_password);
        final EditText et_confirm_password = (EditText) bottomSheetLayout.findViewById(R.id.editText_confirm_password);
        final TextView edit_textView = (TextView) bottomSheetLayout.findViewById(R.id.btnEdit_profile);
        final TextView title_textView = (TextView) bottomSheetLayout.findViewById(R.id.title_textView);
        final TextView txt_password = (TextView) bottomSheetLayout.findViewById(R.id.txt_password);
        final TextView confirm_password = (TextView) bottomSheetLayout.findViewById(R.id.confirm_password);
        final TextInputLayout confirm_password_TextInputLayout = (TextInputLayout) bottomSheetLayout.findViewById(R.id.confirm_password_TextInputLayout);
        final TextInputLayout password_TextInputLayout = (TextInputLayout) bottomSheetLayout.findViewById(R.id.password_TextInputLayout);
        final ImageView password_imageView = (ImageView) bottomSheetLayout.findViewById(R.id.password_imageView);
        // Hidden until the submit handler makes it visible.
        password_imageView.setVisibility(View.GONE);

        // When the store setting is "capitalize", inputs, labels and the button render in all
        // caps. The error messages below are uppercased separately.
        if (!TextUtils.isEmpty(sessionManager.getCapitalization()) && sessionManager.getCapitalization().equalsIgnoreCase("capitalize")) {
            et_password.setAllCaps(true);
            et_confirm_password.setAllCaps(true);
            edit_textView.setAllCaps(true);
            title_textView.setAllCaps(true);
            txt_password.setAllCaps(true);
            confirm_password.setAllCaps(true);

        }

        // The reveal icon toggles masking only when the password field has text; an empty field
        // shows a toast instead. A null transformation means the text is visible, so a tap masks
        // it, and otherwise it unmasks.
        password_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(et_password.getText().toString().trim())) {
                    if (et_password.getTransformationMethod() == null) {
                        et_password.setTransformationMethod(new PasswordTransformationMethod());
                        // Changing the transformation method moves the cursor, so it is put back
                        // at the end of the text.
                        et_password.setSelection(et_password.getText().length());
                        password_imageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_invisiable));
                    } else {
                        et_password.setTransformationMethod(null);
                        et_password.setSelection(et_password.getText().length());
                        password_imageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_visable));
                    }
                } else {
                    showCustomToast(getString(R.string.please_enter_password));
                }
            }
        });

        bottomSheetDialog.setContentView(bottomSheetLayout);
        // Behaviour
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(3);
            }
        });

        // Validates the fields in order and stops at the first field-level error. An empty
        // password sets an error on the password field; a password or confirmation of 5 characters
        // or fewer shows a toast; trimmed values that differ show a mismatch toast. Example:
        // "abc123" and "abc123 " pass, and updatePassword receives the untrimmed confirmation
        // "abc123 ".
        edit_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                password_imageView.setVisibility(View.VISIBLE);
                String password = et_password.getText().toString();
                String confirm_password = et_confirm_password.getText().toString();
                boolean update_status = true;
                // When the password is empty, update_status becomes false, so the confirmation
                // check below falls to its else branch and clears any confirmation error.
                if (TextUtils.isEmpty(password)) {
                    password_TextInputLayout.setError("");
                    password_TextInputLayout.requestFocus();

                    String currencyText = getString(R.string.please_enter_password);
                    String text;
                    if (!TextUtils.isEmpty(sessionManager.getCapitalization()) && sessionManager.getCapitalization().equalsIgnoreCase("capitalize")) {
                        text = getString(R.string.please_enter_password).toUpperCase();
                    } else {
                        text = currencyText;
                    }


                    SpannableString errorString = new SpannableString(text);
                    errorString.setSpan(errorSpan, 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    password_TextInputLayout.setError(errorString);
                    password_TextInputLayout.setErrorEnabled(true);
                    update_status = false;
                } else {
                    // The minimum accepted length is 6 characters: "abc12" (5) is rejected and
                    // "abc123" is accepted.
                    if (password.length() <= 5) {
                        showCustomToast(getString(R.string.short_password_msg));
                        update_status = false;
                    }
                    password_TextInputLayout.setErrorEnabled(false);
                }

                // The confirmation error is shown only when the password step passed. This keeps
                // one field error on screen at a time.
                if (update_status && TextUtils.isEmpty(confirm_password)) {
                    confirm_password_TextInputLayout.setError("");
                    confirm_password_TextInputLayout.requestFocus();
                    String currencyText = getString(R.string.please_enter_confirm_password);
                    String text;
                    if (!TextUtils.isEmpty(sessionManager.getCapitalization()) && sessionManager.getCapitalization().equalsIgnoreCase("capitalize")) {
                        text = getString(R.string.please_enter_confirm_password).toUpperCase();
                    } else {
                        text = currencyText;
                    }

                    SpannableString errorString = new SpannableString(text);
                    errorString.setSpan(errorSpan, 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirm_password_TextInputLayout.setError(errorString);
                    confirm_password_TextInputLayout.setErrorEnabled(true);
                    update_status = false;
                } else {
                    // The length and match checks on the confirmation run only when a password was
                    // entered.
                    if (!TextUtils.isEmpty(password)) {
                        if (confirm_password.length() <= 5) {
                            showCustomToast(getString(R.string.short_password_msg));
                            update_status = false;
                        } else if (!password.trim().equals(confirm_password.trim())) {
                            showCustomToast(getString(R.string.unmatch_password_msg));
                            update_status = false;
                        }
                    }
                    confirm_password_TextInputLayout.setErrorEnabled(false);
                }
                // The update starts only when the network is available and no update is in flight.
                // A tap during an update also lands in the else branch and shows the no-internet
                // toast.
                if (update_status) {
                    if (dataManager.isNetworkAvailable() && !passwordUpdating) {
                        updatePassword(confirm_password);
                    } else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                }
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Shows the shared progress dialog and runs CustomerUpdateTask, in which only the password
     * argument carries a value. The callbacks clear passwordUpdating, dismiss the progress dialog
     * and report the outcome.
     */
    public void updatePassword(String password) {
        progressDialog.show();
        // Set before the task starts, so the submit handler rejects a second tap until a callback
        // resets it.
        passwordUpdating = true;
        new CustomerUpdateTask(-1, null, activity, "", "", "", "", password, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                passwordUpdating = false;
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                // Tells local listeners that the account changed before the user is logged out
                // below.
                Intent broadcast = new Intent("update_account");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
                showCustomToast(getString(R.string.password_successfully_updated));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Sent through Context.sendBroadcast rather than LocalBroadcastManager, so only
                // receivers registered on the context side get it.
                Intent intent = new Intent("logout_broadcast");
                activity.sendBroadcast(intent);
                // After a password change the user is told the session expired. OK sends the same
                // type 23 logout request as the logout dialogs.
                showAlertDialog(getString(R.string.session_expire), false, new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_account));
                        sendToActivity(23, bundle);
                    }
                });
                trackEventWithParams("Password Updated", getString(R.string.password_successfully_updated));
            }

            // On failure the sheet stays open so the user can retry. Only the flag, the progress
            // dialog, a toast and the analytics event are handled.
            @Override
            public void onTaskFailed(Object object) {
                passwordUpdating = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showCustomToast(getString(R.string.password_updated_failed));
                trackEventWithParams("Password Updated", getString(R.string.password_updated_failed));
            }
        }).updateCustomer();
    }

    /**
     * Scans accountLayout for the first row whose tag matches settingType and repaints its name
     * and email from SDKUtility. Rows are tagged only by addSettingItem, so every child here has a
     * tag.
     */
    public void refreshCustomerName(final String settingType) {
        if (isAdded()) {
            for (int i = 0; i < this.binding.accountLayout.getChildCount(); i++) {
                View item = this.binding.accountLayout.getChildAt(i);
                // The match is case-insensitive and stops after the first hit, so with duplicate
                // ids only the first row updates.
                if (item.getTag().toString().equalsIgnoreCase(settingType)) {
                    TextView tvSubtitle = (TextView) item.findViewById(R.id.list_item_TextView_title_value);
                    TextView tvTitle = (TextView) item.findViewById(R.id.list_item_TextView_title);
                    if (SDKUtility.getCustomer() != null) {
                        if (SDKUtility.getCustomer() != null) {
                            tvTitle.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                            tvSubtitle.setText(SDKUtility.getCustomer().email);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Repaints the matching row from the customer parsed out of the last reply. With no customer
     * or no default address, the subtitle text is cleared but its visibility is left unchanged.
     */
    public void refreshShippingAddress(String shipping_address) {
        if (isAdded()) {
            for (int i = 0; i < this.binding.accountLayout.getChildCount(); i++) {
                View item = this.binding.accountLayout.getChildAt(i);
                if (item.getTag().toString().equalsIgnoreCase(shipping_address)) {
                    TextView tvSubtitle = (TextView) item.findViewById(R.id.list_item_TextView_title_value);
                    // This reads the fragment's own customer field, not SDKUtility, so it reflects
                    // only what handleCustomerDetails last parsed.
                    if (this.customer != null && this.customer.defaultAddress != null) {
                        showAddress(this.customer.defaultAddress, tvSubtitle);
                    } else {
                        tvSubtitle.setText("");
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handles type 49 replies, but only while the fragment is attached. On success it parses the
     * customer JSON with Gson and repaints the shipping row. On failure it repaints from the
     * previously parsed customer, which clears the row if none was ever parsed.
     */
    private void handleCustomerDetails(Message msg) {
        Bundle data = msg.getData();
        boolean request_status = data.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (request_status) {
                if (data.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String customerJson = data.getString(getString(R.string.customer_details));
                    // If the reply succeeded but carries no customer JSON, the shipping row is
                    // left unchanged.
                    if (customerJson != null) {
                        this.customer = gson.fromJson(customerJson, CustomerModel.class);
                        if (this.customer.defaultAddress != null) {
                            refreshShippingAddress("shipping_address");
                        } else {
                            refreshShippingAddress("shipping_address");
                        }
                    }
                }
            } else {
                // A failed request still refreshes the row, so a stale address is replaced by the
                // last good one or by empty text.
                refreshShippingAddress("shipping_address");
            }
        }
    }

    /**
     * Handles the type 24 reply by emptying the shared pending, cached and sent event collections
     * in EventCache. A failure is reported only if the fragment is still attached.
     */
    private void clearCaches(Message msg) {
        try {
            msg.getData();
            EventCache.pendingEvents.clear();
            EventCache.cachedEvents.clear();
            EventCache.sentEvents.clear();
            EventCache.pendingEvents.clear();
        } catch (Exception e) {
            if (isAdded()) {
                new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Dismisses the progress dialog on every reply. Follow-up work happens only when the request
     * succeeded and the reply says the user is no longer logged in, either because the flag is
     * missing or because it is false.
     */
    private void handleLogoutResult(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean request_status = data.getBoolean("REQUEST_STATUS");
            progressDialog.dismiss();
            // Example: REQUEST_STATUS true with no is_user_loged_in key counts as logged out.
            // REQUEST_STATUS true with the flag set to true only dismisses the dialog.
            if (request_status && (!data.containsKey(getString(R.string.is_user_loged_in)) || !data.getBoolean(getString(R.string.is_user_loged_in)))) {
                // Preview builds skip the messaging-session reset. Other builds log out of
                // Intercom and switch to an anonymous user before announcing the account change
                // locally.
                if (!AppConfig.clientInfo.is_preview_app()) {
                    Intercom.client().logout();
                    Intercom.client().loginUnidentifiedUser(null);
                }
                Intent intent = new Intent("update_account");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        } catch (Exception e) {
            if (isAdded()) {
                new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * CartCallbacks notifications are ignored by this screen.
     */
    @Override
    public void onValueChanged(String action, Object data) {
    }

    /**
     * Builds a view for each integration of type "webview"; other types are skipped. "inline"
     * integrations get an embedded WebView, and all others get a tappable row. Each view goes into
     * the top or bottom container according to its position. One exception aborts all remaining
     * integrations silently.
     */
    public void loadIntegrations() {
        try {
            for (int position = 0; position < integrations.size(); position++) {
                IntegrationsModel integration = integrations.get(position);
                // A null type throws when switching on the string, which ends the whole loop
                // through the outer catch.
                switch (integration.getType()) {
                    case "webview":
                        View view = null;
                        String display = "";
                        String title = "";
                        // "display" and "title" are optional in the details JSON. A parse error
                        // leaves both empty, which produces a row with no title.
                        if (integration.getDetailsObject() != null) {
                            try {
                                JSONObject details = new JSONObject(integration.getDetailsObject().toString());
                                if (details.has("display")) {
                                    display = details.getString("display");
                                }
                                if (details.has("title")) {
                                    title = details.getString("title");
                                }
                            } catch (Exception e) {
                            }
                        }
                        JSONObject request = new JSONObject();
                        JSONObject json_data = AppHelper.getInstance().buildRequestParams(activity, null);
                        json_data.put("shop", AppConfig.clientInfo.getMyshopify_domain());
                        json_data.put("integration", integration.getLabel());
                        json_data.put("info", integration.getId());
                        json_data.put("get_customer_details", 1);
                        request.put("json_data", json_data);
                        // Uses the cached HTML when this exact integration has one; otherwise
                        // responseData is reset to empty before fetching.
                        responseData = integrationResponses.containsKey(integration) ? integrationResponses.get(integration) : "";
                        if (TextUtils.isEmpty(responseData)) {
                            // fetchIntegrationResponse returns before its response arrives, so
                            // here it returns the empty string just set. The inline branch then
                            // issues its own request as well.
                            responseData = fetchIntegrationResponse(integration);
                        }
                        // Only "inline", in any letter case, embeds the page. Every other value,
                        // including an empty one, falls through to a row.
                        if (!TextUtils.isEmpty(display) && display.equalsIgnoreCase("inline")) {
                            view = this.inflater.inflate(R.layout.webview_integrations, null);
                            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.webview_1_progressBar);
                            final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                            webView.setWebViewClient(new WebViewClient());
                            // JavaScript is on and JsBridge is exposed as "AndroidBridge", so
                            // scripts in the integration page can call the bridge methods.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.addJavascriptInterface(new JsBridge(getContext()), "AndroidBridge");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Third-party cookies are enabled only on API 21 and up, where
                                // this per-WebView setting exists.
                                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                            }
                            webView.getSettings().setDomStorageEnabled(true);
                            JSONObject headers = new JSONObject();
                            try {
                                headers.put("Version-No", String.valueOf(67L));
                            } catch (Exception e) {
                            }
                            // Without cached HTML the page is requested here. It loads once a
                            // non-empty response arrives, using the integration value as the base
                            // URL so relative links resolve against it.
                            if (TextUtils.isEmpty(responseData)) {
                                new IntegrationRequest(integration.getValue(), request, headers).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        handleResponse((String) o);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    public void handleResponse(String response) {
                                        if (!TextUtils.isEmpty(response)) {
                                            responseData = response;
                                            webView.loadDataWithBaseURL(integration.getValue(), responseData, "text/html; charset=UTF-8", null, null);
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                webView.loadDataWithBaseURL(integration.getValue(), responseData, "text/html; charset=UTF-8", null, null);
                            }
                            // This client replaces the plain one set above. It hides the spinner
                            // when a page finishes loading and decides where links go.
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView v, String url) {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // A link whose host matches the integration value's host loads
                                    // inside the WebView. Any other link goes to an external app
                                    // via ACTION_VIEW, and the WebView does not load it.
                                    String host = Uri.parse(integration.getValue()).getHost();
                                    if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                                        return false;
                                    }
                                    // If no app can handle the link, the exception is swallowed
                                    // and true is still returned, so the tap does nothing.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                    }
                                    return true;
                                }
                            });
                        } else if (!display.equalsIgnoreCase("inline")) {
                            view = this.inflater.inflate(R.layout.setting_list_item, null);
                            view.setTag(integration.getType());
                            TextView tvTitle = (TextView) view.findViewById(R.id.list_item_TextView_title);
                            TextView tvSubTitle = (TextView) view.findViewById(R.id.list_item_TextView_title_value);
                            tvSubTitle.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(title)) {
                                tvTitle.setVisibility(View.VISIBLE);
                                tvTitle.setText(title);
                            }
                            // display is forwarded as open_links_in, so it selects the mode in
                            // handleLink. An empty display matches none of handleLink's cases, and
                            // the tap does nothing.
                            final String finalTitle = title;
                            final String finalDisplay = display;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A cached response opens immediately. A tap before
                                        // anything is cached only starts requests, and a later tap
                                        // after the response lands in integrationResponses opens
                                        // it.
                                        responseData = integrationResponses.containsKey(integration) ? integrationResponses.get(integration) : "";
                                        if (!TextUtils.isEmpty(responseData)) {
                                            JSONObject link = new JSONObject();
                                            link.put("url", integration.getValue());
                                            link.put("resonse_data", responseData);
                                            link.put("title", finalTitle);
                                            link.put("open_links_in", finalDisplay);
                                            handleLink(link, request, integration);
                                        } else if (TextUtils.isEmpty(responseData)) {
                                            responseData = fetchIntegrationResponse(integration);
                                            if (!TextUtils.isEmpty(responseData)) {
                                                JSONObject link = new JSONObject();
                                                link.put("url", integration.getValue());
                                                link.put("resonse_data", responseData);
                                                link.put("title", finalTitle);
                                                link.put("open_links_in", finalDisplay);
                                                handleLink(link, request, integration);
                                            } else {
                                                responseData = fetchIntegrationResponse(integration);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        // Only "above_account" and "below_account" place the view; any other
                        // position drops it. The 20 px padding sits on the outer edge of each
                        // container.
                        if (view != null) {
                            String integration_position = integration.getPosition();
                            view.setTag(integration);
                            // A null position throws when switching on the string, which stops the
                            // remaining integrations.
                            switch (integration_position) {
                                case "above_account":
                                    this.binding.profileTopIntegrations.addView(view);
                                    this.binding.profileTopIntegrations.setPadding(0, 20, 0, 0);
                                    break;
                                case "below_account":
                                    this.binding.profileBottomIntegrations.addView(view);
                                    this.binding.profileBottomIntegrations.setPadding(0, 0, 0, 20);
                                    break;
                            }
                        }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows HTML returned to JsBridge.openURLNew in a cancelable, title-less dialog. The spinner
     * is hidden at once because the HTML is already in hand.
     */
    private void showHtmlDialog(String html) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        // A null base URL means relative links in the HTML have no origin to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(activity), "AndroidBridge");
        dialog.show();
    }

    /**
     * Opens WebViewSheet with the URL, the HTML and the integration. It uses responseData when
     * that is non-empty and otherwise requests the page first. An empty url does nothing.
     */
    public void openIntegrationDialog(final String url, final IntegrationsModel integrationsModel, final JSONObject requestData) {
        if (!TextUtils.isEmpty(url)) {
            // responseData is whatever the last integration path stored, and it is passed on as
            // the sheet's response without re-checking the cache.
            if (!TextUtils.isEmpty(responseData)) {
                WebViewSheet webViewSheet = new WebViewSheet();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("response", responseData);
                bundle.putSerializable("integrationsModel", integrationsModel);
                webViewSheet.setArguments(bundle);
                webViewSheet.show(activity.getSupportFragmentManager(), webViewSheet.getTag());
            } else {
                JSONObject headers = new JSONObject();
                try {
                    headers.put("Version-No", String.valueOf(67L));
                } catch (Exception e) {
                }
                // The sheet is shown only for a non-empty response. Errors are ignored, so a
                // failed request shows nothing.
                new IntegrationRequest(integrationsModel.getValue(), requestData, headers).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                responseData = response;
                                WebViewSheet webViewSheet = new WebViewSheet();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("response", responseData);
                                bundle.putSerializable("integrationsModel", integrationsModel);
                                webViewSheet.setArguments(bundle);
                                webViewSheet.show(activity.getSupportFragmentManager(), webViewSheet.getTag());
                            } catch (Exception e) {
                            }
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
        }
    }

    /**
     * Opens an integration link according to open_links_in: "in_app" starts MainActivityContainer,
     * "dialog" opens a WebViewSheet and "browser" opens a Custom Tab. A null link, an empty url or
     * an unknown mode does nothing, and exceptions are swallowed.
     */
    private void handleLink(final JSONObject link, final JSONObject request, final IntegrationsModel integrationsModel) {
        if (link != null) {
            try {
                if (link.has("resonse_data")) {
                    link.getString("resonse_data");
                }
                String url = "";
                if (link.has("url")) {
                    url = link.getString("url");
                }
                String title = "";
                if (link.has("title")) {
                    title = link.getString("title");
                }
                // "dialog" is the default only when the key is missing. Rows built in
                // loadIntegrations always set the key, so their display value is used as given.
                String open_links_in = "dialog";
                if (link.has("open_links_in")) {
                    open_links_in = link.getString("open_links_in");
                }
                // The switch runs only when a url was found.
                if (!TextUtils.isEmpty(url)) {
                    switch (open_links_in) {
                        // Wraps the url, the request JSON and the current responseData in
                        // elements_json under container_id "4". The title becomes feature_name, or
                        // an empty name when the title is missing.
                        case "in_app":
                            AppHelper appHelper = new AppHelper();
                            JSONObject feature = new JSONObject();
                            if (!link.isNull("title")) {
                                title = link.getString("title");
                            }
                            if (!TextUtils.isEmpty(title)) {
                                feature.put("feature_name", title);
                            } else {
                                feature.put("feature_name", "");
                            }
                            feature.put("container_id", "4");
                            feature.put("app_details", appHelper.buildAppDetails(activity));
                            JSONObject webview_link = new JSONObject();
                            webview_link.put("webview_url", url);
                            webview_link.put("url", url);
                            webview_link.put("request_method", "loyalty");
                            webview_link.put("json_data", request);
                            webview_link.put("response", responseData);
                            feature.put("elements_json", webview_link);
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", feature.toString());
                            startActivity(intent);
                            break;
                        // runOnUiThread runs immediately when already on the main thread, which is
                        // the case for a row tap, so the sheet opens without delay.
                        case "dialog":
                            final String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openIntegrationDialog(dialogUrl, integrationsModel, request);
                                }
                            });
                            break;
                        // The Custom Tab uses the store's primary colour and a back icon for
                        // close, and hides the URL bar on scroll.
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(sessionManager.getPrimaryColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_icon));
                            builder.enableUrlBarHiding();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(getActivity(), uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts an IntegrationRequest and returns the current responseData at once; the response
     * arrives later on the main thread. A non-empty response then updates both responseData and
     * this integration's cache entry. Errors are ignored, so the cache stays empty and later taps
     * request again.
     */
    public String fetchIntegrationResponse(final IntegrationsModel integrationsModel) {
        try {
            JSONObject request = new JSONObject();
            JSONObject json_data = AppHelper.getInstance().buildRequestParams(activity, null);
            json_data.put("shop", AppConfig.clientInfo.getMyshopify_domain());
            json_data.put("integration", integrationsModel.getLabel());
            json_data.put("info", integrationsModel.getId());
            json_data.put("get_customer_details", 1);
            request.put("json_data", json_data);
            JSONObject headers = new JSONObject();

            try {
                headers.put("Version-No", String.valueOf(67L));
            } catch (Exception e) {
            }
            // Requests run on a new thread and results are delivered on the main thread. Every
            // integration request in this class sends the same Version-No header.
            new IntegrationRequest(integrationsModel.getValue(), request, headers).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                // Empty responses are not cached, so they do not block a later retry.
                public void handleResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        responseData = response;
                        integrationResponses.put(integrationsModel, response);
                    }
                }
            });
        } catch (Exception e) {
        }
        // Because the callback above is posted to the main thread, a caller on the main thread
        // always gets the value responseData held before this request.
        return responseData;
    }

    /**
     * Created on the main thread, so replies are handled on the main looper. Message types other
     * than 23, 24 and 49 are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Routes each reply by its what value: 24 to clearCaches, 23 to handleLogoutResult, 49
            // to handleCustomerDetails.
            switch (msg.what) {
                case 24:
                    clearCaches(msg);
                    break;
                case 23:
                    handleLogoutResult(msg);
                    break;
                case 49:
                    handleCustomerDetails(msg);
                    break;
            }
        }
    }

    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Takes a JSON string. For type "in_app" it opens MainActivityContainer for a result and
         * returns. Any other type sends the JSON to its "url" and shows the reply in
         * showHtmlDialog. Invalid JSON is printed and dropped.
         */
        @JavascriptInterface
        public void openURLNew(final String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject link = null;
            try {
                link = new JSONObject(data);
                String type = "";
                if (link.has("type")) {
                    type = link.getString("type");
                }
                // Example: {"type":"in_app","title":"T"} produces feature_name "T" and
                // container_id "4". If "title" is missing, getString throws and the call ends in
                // the catch below.
                if (type.equals("in_app")) {
                    AppHelper appHelper = new AppHelper();
                    JSONObject feature = new JSONObject();
                    String title = link.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        feature.put("feature_name", title);
                    } else {
                        feature.put("feature_name", "");
                    }
                    feature.put("container_id", "4");
                    feature.put("app_details", appHelper.buildAppDetails(activity));
                    JSONObject jsonObject = appHelper.buildRequestParams(activity, null);
                    // Copies each request parameter into the link JSON, replacing page-supplied
                    // values under the same keys. A failure on one key skips only that key.
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next();
                            link.put(key, jsonObject.get(key));
                        } catch (Exception e) {

                        }
                    }
                    feature.put("elements_json", link);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", feature.toString());
                    // The result returns with request code 301.
                    startActivityForResult(intent, 301);
                    return;
                }
            } catch (Exception e) {
                // Returning here keeps the url step below from running on a link that failed to
                // parse.
                e.printStackTrace();
                return;
            }

            // A missing "url" throws and is swallowed, so nothing is requested.
            try {
                String url = link.getString("url");
                AppHelper appHelper = AppHelper.getInstance();
                JSONObject jsonObject = appHelper.buildRequestParams(activity, null);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        link.put(key, jsonObject.get(key));
                    } catch (Exception e) {
                    }
                }
                JSONObject headers = new JSONObject();
                try {
                    headers.put("Version-No", String.valueOf(67L));
                } catch (Exception e) {
                }
                // The request carries the page's JSON merged with the app's request parameters.
                new IntegrationRequest(url, link, headers).execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the whole top integrations container is hidden, whichever
                        // integration made the call.
                        binding.profileTopIntegrations.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            showHtmlDialog(response);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Takes a JSON string with "app_feature_id". "loginscreen" opens LoginActivity with
         * request code 201, and "registerscreen" opens LoginRegisterActivity with request code
         * 202. Other ids and bad JSON are ignored.
         */
        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String featureId = "";
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                // A missing id leaves featureId empty, which matches neither case.
                switch (featureId) {
                    case "loginscreen":
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_account));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        Intent intent1 = new Intent(activity, LoginRegisterActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing LoginRegisterActivity in
                        // the task instead of stacking another one.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent1, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }
        }

        /**
         * Offers the given text to any app that accepts plain text.
         */
        @JavascriptInterface
        public void shareData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                // The chooser title is "Sharing via " followed by the app name. A failure to start
                // the chooser is swallowed.
                startActivity(Intent.createChooser(sendIntent, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception e) {
            }
        }
    }
}
