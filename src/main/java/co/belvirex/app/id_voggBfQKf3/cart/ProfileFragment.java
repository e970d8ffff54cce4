/*
 * Builds the account screen: a header with the customer's name and email, rows for orders,
 * favourites, addresses and settings, a login/logout button, account deletion, a password-change
 * sheet, config-driven feature rows and HTML integrations shown in WebViews. Control starts in
 * onCreateView, which inflates the layout and calls initViews; initViews wires the clicks and ends
 * by calling loadAccountConfig. That config response fills the integration and feature-row
 * containers and then calls requestLoginStatus. Service requests go out through sendToService with
 * this fragment's Messenger as the reply target, and the replies come back to ProfileHandler,
 * which routes each one by message code. Three local broadcast receivers are registered in
 * onCreateView and removed in onDestroy, and ProfileJsBridge lets integration pages call back into
 * the fragment.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;
import co.belvirex.app.id_voggBfQKf3.activities.TrackOrderActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.store.view.ErrorSpan;

import com.clevertap.android.sdk.CTInboxListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.cart3.CustomerUpdateTask;
import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.network.ConnectivityChecker;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as the ConfirmListener, so onConfirm runs after the delete-account ConfirmDialog, and as
 * the CleverTap inbox listener that initViews registers. The fields activity, sessionManager,
 * dataManager and prefs are inherited from BaseUpdateFragment.
 */
public class ProfileFragment extends BaseUpdateFragment implements ConfirmDialog.ConfirmListener, CTInboxListener {


    private View rootView = null;
    private AppHelper appDetailsHelper;
    private ArrayList<IntegrationsModel> integrations;
    private LayoutInflater inflater = null;
    /**
     * integrationsContainer holds the WebView integrations that renderIntegrations builds.
     * featuresContainer holds the config-driven rows that renderFeatureItems builds, and
     * notificationReceiver later rewrites the badges on those rows.
     */
    private LinearLayout integrationsContainer, featuresContainer, editProfileLayout;
    private RelativeLayout myOrderLayout, favLayout, myAddressLayout;
    private TextView userNameView, userEmailView, changePasswordButton, editProfileButton, deleteAccountButton;
    /**
     * Every message sent through sendToService carries this Messenger as its reply target, so all
     * service responses reach ProfileHandler. initViews creates it, which means it must exist
     * before the first request is sent.
     */
    private Messenger messenger;
    private ArrayList<WishListItem> wishList = null;
    private Button loginButton;
    private CustomerModel customer;
    private FrameLayout loaderContainer;
    /**
     * This field holds the host activity cast to AppActionListener in initViews. Any host that
     * does not implement that interface makes initViews throw ClassCastException.
     */
    private AppActionListener parentCallback;
    private PAEventLogger eventLogger4;
    /**
     * sessionExpiredShown is true while a logout or session-expired dialog is open. It stops
     * handleCustomer and handleOrders from stacking a second dialog when both report access
     * denied. isVisibleToUser is never read in this class.
     */
    private boolean sessionExpiredShown = false, isVisibleToUser = true;
    private ErrorSpan errorSpan;
    /**
     * This field holds the current change-password sheet, so that updatePassword's success
     * callback can dismiss it. Each call to showChangePasswordSheet replaces it.
     */
    private BottomSheetDialog passwordDialog;
    /**
     * passwordUpdating is true from the moment updatePassword starts the task until either
     * callback runs. While it is true, the submit button refuses to start a second update.
     */
    private boolean passwordUpdating = false;
    private boolean hideInAppUpdate;
    /**
     * A single CheckoutAddressListFragment instance is kept here and reused by setupToolbar for
     * every address request, instead of building a new sheet each time.
     */
    private CheckoutAddressListFragment deleteAccountSheet;
    /**
     * isMainContainer is true when the host activity's simple class name matches
     * MainActivityContainer. openFeature uses it to choose between starting a new
     * MainActivityContainer and handing the feature to parentCallback.
     */
    private boolean isMainContainer;

    /**
     * On "profile_page_content_update_broadcast", this receiver re-fetches the account config.
     * That rebuilds both containers and, through handleConfig, asks for the login status again.
     */
    BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAccountConfig();
        }
    };

    /**
     * On "pull_notifications_update_broadcast", this receiver refreshes the badge counts on the
     * feature rows that are already rendered, without rebuilding them. It does nothing while the
     * user is logged out.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.isLoggedIn) {
                try {
                    // The rows are walked in place. Each row's tag is the linked-feature JSON
                    // string set in renderFeatureItems, and rows rendered without a linked feature
                    // have a null tag and are skipped.
                    if (featuresContainer != null && featuresContainer.getChildCount() > 0) {
                        for (int i = 0; i < featuresContainer.getChildCount(); i++) {
                            View itemView = featuresContainer.getChildAt(i);
                            if (itemView.getTag() != null) {
                                JSONObject element = new JSONObject(itemView.getTag().toString());
                                String feature_id = element.getString("feature_id");
                                String layoutId = element.getString("layout_id");
                                // Only rows whose linked feature_id is "31" have a badge, so the
                                // badge lookup happens only for them.
                                if (feature_id.equals("31")) {
                                    TextView cartCountView = itemView.findViewById(R.id.profile_35_line_item_badge_count);
                                    // Both inbox layout ids show the CleverTap unread inbox count,
                                    // and every other layout shows AppConfig.cartCount.
                                    // renderFeatureItems makes the same choice, but it splits the
                                    // two inbox layouts into separate branches.
                                    if (!TextUtils.isEmpty(layoutId) && (layoutId.equals(getString(R.string.layout_id_notification_app_inbox)) || layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox)))) {
                                        int count = AppSession.getCleverTap(activity).getInboxMessageUnreadCount();
                                        // A count of zero or below hides the badge. For example, 3
                                        // unread messages show "3", and 0 hides the view.
                                        if (count < 1) {
                                            cartCountView.setVisibility(View.GONE);
                                        } else {
                                            cartCountView.setText(String.valueOf(count));
                                            cartCountView.setVisibility(View.VISIBLE);
                                            Drawable backgroundShape = getResources().getDrawable(R.drawable.circle_background);
                                            backgroundShape.setColorFilter(sessionManager.getBadgeColor(feature_id), PorterDuff.Mode.SRC_ATOP);
                                            cartCountView.setTextColor(sessionManager.getBadgeTextColor(feature_id));
                                            cartCountView.setBackground(badgeBackground((feature_id)));
                                        }
                                    } else {
                                        int count = AppConfig.cartCount;
                                        if (count < 1) {
                                            cartCountView.setVisibility(View.GONE);
                                        } else {
                                            cartCountView.setText(String.valueOf(count));
                                            cartCountView.setVisibility(View.VISIBLE);
                                            Drawable backgroundShape = getResources().getDrawable(R.drawable.circle_background);
                                            backgroundShape.setColorFilter(sessionManager.getBadgeColor(feature_id), PorterDuff.Mode.SRC_ATOP);
                                            cartCountView.setTextColor(sessionManager.getBadgeTextColor(feature_id));
                                            cartCountView.setBackground(badgeBackground((feature_id)));
                                        }
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * On "user_update_broadcast", this receiver asks for the login status again, so the header and
     * buttons follow login changes made elsewhere in the app.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestLoginStatus();
        }
    };

    /**
     * This Handler is built with no Looper argument in initViews, so it is bound to the thread
     * that runs onCreateView. All service replies are therefore handled on that thread and may
     * touch views. Messages with codes not listed below are ignored.
     */
    private class ProfileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 8 is the code requestLoginStatus sends, so this is the login-state reply.
                case 8:
                    handleLoginStateChange(msg);
                    break;

                // Code 9 is the code sendClearList sends. On its reply, a local
                // "cart_update_broadcast" is sent so that cart views elsewhere refresh.
                case 9:
                    Intent intent = new Intent("cart_update_broadcast");
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    break;

                // Code 23 is the code the logout paths send (showLogoutDialog and the
                // password-change success alert).
                case 23:
                    handleLoginStatus(msg);
                    break;

                // Code 62 is the code onConfirm sends after the user confirms account deletion.
                case 62:
                    handleLogoutMessage(msg);
                    break;

                // Code 48 is the order-list request that handleLoginStateChange sends once the
                // user is logged in.
                case 48:
                    handleOrders(msg);
                    break;

                // Code 49 is the customer-details request that handleLoginStateChange sends
                // together with code 48.
                case 49:
                    handleCustomer(msg);
                    break;

            }
        }
    }

    /**
     * Adds an InAppUpdateFragment into the update banner container when the stored latest version
     * is newer than this build. onResume runs it each time the screen resumes.
     */
    private void showInAppUpdateBanner() {
        if (hideInAppUpdate) {
            return;
        }
        // The stored value is read from PrefsStore under the package name. Its default of 0 means
        // that no banner shows until some newer version has been recorded.
        int existingVersion = PrefsStore.getInstance().getInt(
                getActivity(), getActivity().getPackageName(), "latest_app_version", 0);
        // 67 is the version code of this build
        if (existingVersion > 67L) {
            InAppUpdateFragment fragment = new InAppUpdateFragment();
            getChildFragmentManager().beginTransaction().add(R.id.profile_35_inapp_update_relativeLayout, fragment).commit();
        }
    }

    /**
     * The order of steps matters. rootView and this.inflater must be set before initViews, because
     * initViews looks up views in rootView, and the render methods it reaches use the stored
     * inflater. appDetailsHelper, eventLogger4 and errorSpan are set after initViews; they are
     * first read only in later click handlers or in the config callback, which runs on a later
     * main-thread turn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        CrashReporter.logToCrashlytics("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile_35, container, false);
        initViews();
        eventLogger4 = PAEventLogger.getInstance(activity);
        appDetailsHelper = AppHelper.getInstance();
        errorSpan = new ErrorSpan(AppConfig.customTypeface);

        // The check compares simple class names only, so the flag is set whenever the host's class
        // has that short name.
        if (activity.getClass().getSimpleName().equals(MainActivityContainer.class.getSimpleName())) {
            isMainContainer = true;
        }

        // The three receivers registered here are unregistered in onDestroy. Keep each addition or
        // removal paired there, or a receiver will outlive the fragment.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(notificationReceiver,
                new IntentFilter("pull_notifications_update_broadcast"));

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(userUpdateReceiver,
                new IntentFilter("user_update_broadcast"));

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(contentUpdateReceiver,
                new IntentFilter("profile_page_content_update_broadcast"));

        // handleArguments runs after initViews because it may open the address sheet and send
        // analytics, and both of those need the bound views and the host activity.
        handleArguments(getArguments());

        sessionManager.trackScreen(getString(R.string.tag_analytics_my_profile), getActivity());

        return rootView;
    }


    /**
     * Acts only on a REDIRECT_TO value of "addresses" (case-insensitive), and only when Utility
     * reports a login and SDKUtility holds a customer. Other values, or a logged-out user, do
     * nothing. When offline, a toast replaces the sheet, but "Address Viewed" is still logged.
     */
    public void handleArguments(Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey("REDIRECT_TO")) {
                String redirect_to = arguments.getString("REDIRECT_TO");
                if (redirect_to.equalsIgnoreCase("addresses")) {
                    if (Utility.getInstance(activity.getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        if (dataManager.isNetworkAvailable()) {
                            setupToolbar();
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }
                        trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                    }

                }
            }
        }
    }

    private void initViews() {

        CrashReporter.logToCrashlytics("ProPg-initComponents");

        // The cast fails at once for a host that does not implement AppActionListener, which is
        // the contract stated on the parentCallback field.
        parentCallback = (AppActionListener) activity;

        // The Messenger wraps a new ProfileHandler, and the Handler takes the Looper of the thread
        // running this method.
        messenger = new Messenger(new ProfileHandler());
        loaderContainer = rootView.findViewById(R.id.loaderCnt);
        myAddressLayout = rootView.findViewById(R.id.profile_35_address_relativeLayout);
        myOrderLayout = rootView.findViewById(R.id.profile_35_my_order_relativeLayout);
        favLayout = rootView.findViewById(R.id.profile_35_fav_relativeLayout);
        userNameView = rootView.findViewById(R.id.profile_35_user_name);
        userEmailView = rootView.findViewById(R.id.profile_35_user_email);
        integrationsContainer = rootView.findViewById(R.id.profile_top_integrations);
        featuresContainer = rootView.findViewById(R.id.profile_35_features_integrations);
        editProfileLayout = rootView.findViewById(R.id.layout_edit_profile);
        editProfileButton = rootView.findViewById(R.id.btn_edit_profile);
        changePasswordButton = rootView.findViewById(R.id.btn_change_password);
        // Opens the edit-profile container in a new MainActivityContainer. Every navigation in
        // this class passes a JSON string under the "feature_details" extra, with container_id
        // choosing the screen. Errors while building the JSON are swallowed and nothing opens.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject container = new JSONObject();
                    container.put("feature_name", getString(R.string.edit_profile));
                    container.put("container_id", "edit_profile_info");
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", container.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                }
            }
        });


        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePasswordSheet();
            }
        });


        loginButton = rootView.findViewById(R.id.profile_35_login_button);
        deleteAccountButton = rootView.findViewById(R.id.btn_delete_account);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both login and logout, and its current label decides which
                // action runs. handleLoginStatus, handleLoginStateChange and onActivityResult set
                // that label, so the strings compared here must stay in step with theirs.
                if (loginButton.getText().toString().equals(getString(R.string.title_login))) {
                    CrashReporter.logToCrashlytics("ProPg-btn_myprofile_login-setOnClickListener");
                    // When checkOtpLogin returns true, this listener starts nothing itself.
                    // LoginActivity is launched only when it returns false.
                    boolean isOtpLogin = MyApplication.getInstance().checkOtpLogin(requireActivity());
                    if (!isOtpLogin) {
                        Intent i = new Intent(activity, LoginActivity.class);
                        i.putExtra("isFromPlaceOrder", true);
                        i.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        i.putExtra("is_guest_login", false);
                        // Request code 201 is handled in onActivityResult, which switches the
                        // screen to its logged-in state.
                        startActivityForResult(i, 201);

                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                } else {
                    CrashReporter.logToCrashlytics("ProPg-relativelayout_logout-setOnClickListener");
                    // The logout dialog is shown with a Cancel button, so the user can back out.
                    // The session-expired paths pass false and show no Cancel button.
                    showLogoutDialog(getString(R.string.dialog_logout_message), true);
                }
            }
        });

        // A method reference is used, so the View parameter of confirmDeleteAccount is required
        // but unused. Confirming the dialog leads to onConfirm.
        deleteAccountButton.setOnClickListener(this::confirmDeleteAccount);


        // getDefaultInstance can return null, in which case the inbox is never initialised. The
        // unread counts read later through AppSession.getCleverTap depend on the inbox being
        // ready.
        com.clevertap.android.sdk.CleverTapAPI ctApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance((Context) activity);
        if (ctApi != null) {
            ctApi.setCTNotificationInboxListener(this);

            ctApi.initializeInbox();
        }

        // Opens favourites as container "6" with favourite=true, then tells the parent through
        // loadLogo to switch to its favourites tab. The two analytics calls run only when that
        // succeeds, and any exception is sent through CrashReportTask.
        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("ProPg-favRelativeLayout-setOnClickListener");

                    JSONObject container = new JSONObject();
                    container.put("feature_name", activity.getString(R.string.label_favorite));
                    container.put("container_id", "6");
                    container.put("favourite", true);

                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", container.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    parentCallback.loadLogo(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");

                    trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "Favorites Viewed");
                    trackEventWithBundle(activity.getString(R.string.tag_source_screen_my_profile), "favorites_viewed");

                } catch (Exception ex) {
                    new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        // Nothing happens offline except a toast. Online, the layout ids stored in prefs under the
        // my-orders tag pick one of three screens.
        myOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-myOrderRelativeLayout-setOnClickListener");
                if (dataManager.isNetworkAvailable()) {
                    try {
                        // Both lookups fall back to "0" when nothing is stored. A stored "2" is
                        // kept as it is, and any other value goes through StoreHelper.pickLayoutId
                        // together with the fallback id.
                        String id = prefs.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                        String default_layout = prefs.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                        if (!id.equals("2")) {
                            id = StoreHelper.instance.pickLayoutId(id, default_layout);
                        }

                        // A result of "1" opens the orders container, and "2" opens it too but
                        // with the stored layout id. Anything else opens TrackOrderActivity; for
                        // example, if pickLayoutId returns "0", the user lands on
                        // TrackOrderActivity.
                        if (id.equals("1")) {
                            JSONObject container = new JSONObject();
                            container.put("feature_name", getString(R.string.my_orders));
                            container.put("container_id", "CONTAINER_MY_ORDERS");
                            container.put("layout_id", id);

                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", container.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (id.equals("2")) {
                            JSONObject container = new JSONObject();
                            container.put("feature_name", getString(R.string.my_orders));
                            container.put("container_id", "CONTAINER_MY_ORDERS");
                            // Here the raw stored value is sent, not id. It differs from id when
                            // id became "2" only through pickLayoutId.
                            container.put("layout_id", prefs.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));

                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", container.toString());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                    }

                    // These events are logged whenever the device is online, even if the
                    // navigation above threw and was swallowed.
                    trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "My Orders Viewed");
                    trackEventWithBundle(activity.getString(R.string.tag_source_screen_my_profile), "my_order_viewed");
                } else {
                    showCustomToast(getString(R.string.internet_unavailble));
                }
            }
        });

        // handleLoginStateChange makes this row unclickable while the user is logged out, so in
        // practice this listener runs only for a logged-in user.
        myAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-myAddressRelativeLayout-setOnClickListener");
                if (dataManager.isNetworkAvailable()) {
                    setupToolbar();
                } else {
                    showCustomToast(getString(R.string.check_internet));
                }

                trackEvent(activity.getString(R.string.tag_source_screen_my_profile), "Address Viewed");
                trackEventWithBundle(activity.getString(R.string.tag_source_screen_my_profile), "address_viewed");
            }
        });
        // Opens the settings container with app details and an empty elements_json object. Any
        // JSON error stops the navigation silently.
        RelativeLayout myNotificationLayout = rootView.findViewById(R.id.profile_35_notification_relativeLayout);
        myNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject container = new JSONObject();
                    container.put("feature_name", getString(R.string.settings));
                    container.put("container_id", "CONTAINER_SETTINGS");
                    container.put("app_details", appDetailsHelper.buildAppDetails(activity));
                    JSONObject elements_json = new JSONObject();
                    container.put("elements_json", elements_json);
                    Intent i = new Intent(activity, MainActivityContainer.class);
                    i.putExtra("feature_details", container.toString());
                    startActivity(i);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }
            }
        });
        // The config load starts last, after every view is bound, because its callback renders
        // into both containers and updates the login button.
        loadAccountConfig();
    }

    /**
     * The dialog is shown through the child fragment manager, and confirming it calls onConfirm on
     * this class.
     */
    private void confirmDeleteAccount(View view) {
        final ConfirmDialog deleteAccountDailog = ConfirmDialog.companion.newInstance();
        deleteAccountDailog.show(getChildFragmentManager(),
                ConfirmDialog.class.getSimpleName());
    }

    /**
     * Shows the reusable address sheet with source_screen "user_profile_page_35". The isVisible
     * check keeps a second tap from showing the sheet again while it is already on screen.
     */
    public void setupToolbar() {
        if (deleteAccountSheet == null)
            deleteAccountSheet = new CheckoutAddressListFragment();
        if (!deleteAccountSheet.isVisible()) {
            Bundle tData = new Bundle();
            tData.putString("source_screen", "user_profile_page_35");
            deleteAccountSheet.setArguments(tData);
            deleteAccountSheet.show(activity.getSupportFragmentManager(), deleteAccountSheet.getTag());
        }
    }


    /**
     * Logs one event whose only property is the source screen, keyed by the analytics
     * source-screen macro string. Failures are reported through CrashReportTask instead of being
     * thrown.
     */
    private void trackEvent(String sourceScreen, String eventName) {
        try {
            LinkedHashMap<String, Object> eventData = new LinkedHashMap<String, Object>();
            eventData.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            sessionManager.logEvent(eventName, eventData);
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs the same event twice through sessionManager: once as a Bundle and once as a Map, both
     * keyed "source".
     */
    private void trackEventWithBundle(String sourceScreen, String eventName) {
        try {
            Bundle eventData = new Bundle();
            eventData.putString("source", sourceScreen);
            sessionManager.logBundleEvent(eventName, eventData);

            Map<String, Object> eventDic = new HashMap<String, Object>();
            eventDic.put("source", sourceScreen);
            sessionManager.logEvent(eventName, eventDic);
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * get login details.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 comes from the login launches. A "login" extra of 10 switches the button to
        // logout, re-renders the integrations and confirms the state with the service. Request 301
        // comes from openURLNew's in-app container and only re-renders the integrations.
        try {
            CrashReporter.logToCrashlytics("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201:
                    // A null Intent has no extras to read, so the result is ignored.
                    if (data == null)
                        return;
                    if (data.getIntExtra("login", 0) == 10) {
                        loginButton.setText(getString(R.string.logout));
                        deleteAccountButton.setEnabled(true);
                        renderIntegrations();
                        requestLoginStatus();
                    }

                    // When the login result marks an old phone number and StoreHelper reports no
                    // logged-in customer, the edit-profile container opens so the profile can be
                    // completed.
                    if (data.hasExtra("phone_number")) {
                        boolean isOldNumber = data.getBooleanExtra("phone_number", false);
                        try {
                            if (isOldNumber && !StoreHelper.instance.isCustomerLoggedIn(activity)) {
                                //Change profile activity
                                JSONObject container = new JSONObject();
                                container.put("feature_name", getString(R.string.edit_profile));
                                container.put("container_id", "edit_profile_info");
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", container.toString());
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 301:
                    renderIntegrations();
                    break;
            }
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Render integrations
     */
    public void renderIntegrations() {
        // The container is cleared and rebuilt on every call. Because this method is called from
        // config load, customer refresh and login changes, each call fetches the HTML of every
        // webview integration again. Before the config arrives, integrations is null, size()
        // throws, and the catch at the bottom leaves the container empty.
        integrationsContainer.removeAllViews();
        try {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel model = integrations.get(i);
                View renderView = null;
                // Only the "webview" type produces a view. Any other type leaves renderView null,
                // and the item is skipped.
                switch (model.getType()) {
                    case "webview":
                        renderView = inflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar webview_1_progressBar = (DotProgressBar) renderView.findViewById(R.id.webview_1_progressBar);
                        integrationsContainer.setPadding(0, 20, 0, 0);
                        final WebView webview = renderView.findViewById(R.id.webview_1_webview);
                        webview.setWebViewClient(new WebViewClient());
                        WebSettings webSettings = webview.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        // The page's scripts can call the ProfileJsBridge methods under the name
                        // "AndroidBridge". The bridge is built with the fragment's context.
                        webview.addJavascriptInterface(new ProfileJsBridge(getContext()), "AndroidBridge");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
                        }
                        webview.getSettings().setDomStorageEnabled(true);
                        JSONObject details = new JSONObject();

                        // The request body is the helper's request parameters (built with no
                        // address), plus the shop domain, the integration label and id, and
                        // get_customer_details=1, all wrapped under "json_data".
                        JSONObject appDetails = appDetailsHelper.buildRequestParams((Context) activity, (AddressModel) null);
                        appDetails.put("shop", AppConfig.clientInfo.getMyshopify_domain());
                        appDetails.put("integration", model.getLabel());
                        appDetails.put("info", model.getId());
                        appDetails.put("get_customer_details", 1);
                        details.put("json_data", appDetails);
                        JSONObject header = new JSONObject();
                        try {
                            // The Version-No header uses the same build number as the in-app
                            // update check.
                            header.put("Version-No", String.valueOf(67L));
                        } catch (Exception e) {
                        }
                        // The request runs on a new thread, and its result is delivered on the
                        // main thread so that the WebView and progress bar can be changed
                        // directly.
                        new IntegrationRequest(model.getValue(), details, header).request()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object html) {
                                handleHtml((String) html);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // A failed request hides this integration's progress bar and
                                // WebView. The other integrations are not affected.
                                webview_1_progressBar.setVisibility(View.GONE);
                                webview.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {
                            }

                            public void handleHtml(String html) {
                                // An empty response leaves the progress bar showing. A non-empty
                                // one is loaded with the integration's own URL as base, so the
                                // page's relative links resolve against that URL.
                                if (!TextUtils.isEmpty(html)) {
                                    webview_1_progressBar.setVisibility(View.GONE);
                                    webview.setVisibility(View.VISIBLE);
                                    webview.loadDataWithBaseURL(model.getValue(), html, "text/html; charset=UTF-8", null, null);
                                }
                            }
                        });
                        break;

                }
                // Each rendered view is tagged with its model, and only the "below_profile"
                // position is added to the screen. Views for any other position are built but
                // dropped.
                if (renderView != null) {
                    renderView.setTag(model);
                    switch (model.getPosition()) {
                        case "below_profile":
                            integrationsContainer.addView(renderView);
                            break;

                    }
                }


            }
        } catch (Exception ex) {
            // Any failure stops the loop, and the integrations already added stay on screen.
            ex.getMessage();
        }
    }

    /**
     * Shared by user logout (cancellable, with Cancel) and session expiry (not cancellable, OK
     * only). sessionExpiredShown stays true while the dialog is open and is reset by either
     * button.
     */
    private void showLogoutDialog(String message, boolean showNegativeButton) {
        sessionExpiredShown = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set dialog message
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OK acts only while the fragment is attached, because getString and the service
                // call need the host activity. If the fragment is detached, the dialog also stays
                // open.
                if (isAdded()) {
                    sessionExpiredShown = false;
                    CrashReporter.logToCrashlytics("ProPg-logout-setOnClickListener");
                    Bundle data = new Bundle();
                    data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                    // This sends the logout request, code 23, with the source screen.
                    // handleLoginStatus processes the reply.
                    sendToService(23, data);

                    // When the first configured integration is "loginscreen" and this is not a
                    // preview app, the host finishes and the app restarts from SplashActivity.
                    if (AppConfig.integrations.size() > 0) {
                        if (AppConfig.integrations.get(0).getId().equals("loginscreen")) {
                            if (!AppConfig.clientInfo.is_preview_app()) {
                                activity.finish();
                                Intent intent = new Intent(activity, SplashActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        // setCancelable(true) here overrides the false set above, so only the logout variant can
        // be dismissed with the back key.
        if (showNegativeButton) {
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sessionExpiredShown = false;
                    dialog.dismiss();
                }
            });
        }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Runs on the reply to code 23. It hides the loader, and when REQUEST_STATUS is true it
     * refreshes the parent toolbar and re-applies the login state. A false status changes nothing
     * but the loader.
     */
    private void handleLoginStatus(Message msg) {
        try {
            loaderContainer.setVisibility(View.INVISIBLE);
            Bundle data = msg.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                parentCallback.setupToolbar();
                // A missing login flag counts as logged out. For example, a bundle with
                // REQUEST_STATUS=true and no is_user_loged_in key takes the logged-out branch.
                if (data.containsKey(getString(R.string.is_user_loged_in)) ? !data.getBoolean(getString(R.string.is_user_loged_in)) : true) {
                    if (!AppConfig.clientInfo.is_preview_app()) {
                        // Outside preview apps, the Intercom user is logged out and replaced by an
                        // unidentified one.
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }
                    loginButton.setVisibility(View.VISIBLE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountButton.setEnabled(false);
                    myOrderLayout.setAlpha(0.3f);
                    myOrderLayout.setEnabled(false);
                    myOrderLayout.setClickable(false);
                    myAddressLayout.setAlpha(0.3f);
                    myAddressLayout.setEnabled(false);
                    myAddressLayout.setClickable(false);
                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                    renderIntegrations();
                } else {
                    loginButton.setText(getString(R.string.logout));
                    deleteAccountButton.setEnabled(true);
                }
            }
        } catch (Exception e) {
            if (isAdded())
                new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Request for login status
     */
    public void requestLoginStatus() {
        // Sends code 8 tagged with the is_user_loged_in string, which handleLoginStateChange
        // checks before acting. The isAdded guard is needed because getString requires an attached
        // fragment, and failures are swallowed.
        try {
            if (isAdded()) {
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.is_user_loged_in));
                sendToService(8, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The login state is requested before super.onResume, and the update banner is checked after
     * it, on every resume.
     */
    @Override
    public void onResume() {
        CrashReporter.logToCrashlytics("ProPg-onResume");
        requestLoginStatus();
        super.onResume();
        showInAppUpdateBanner();
    }


    /**
     * Runs on the reply to code 62, which is sent after account deletion is confirmed. It clears
     * the wishlist and cart through the service, wipes the AppSession, and toasts the server's
     * message.
     */
    private void handleLogoutMessage(Message msg) {
        Bundle data = msg.getData();
        String message = data.getString("message");
        sendClearList();
        sendClearCart();
        AppSession.getInstance(activity).clearSession();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends code 10 tagged with the clear_list string.
     */
    private void sendClearCart() {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.clear_list));
        sendToService(10, data);
    }

    /**
     * Sends code 9 with the clear_list tag and the buy-now flag set to false. The reply to code 9
     * makes ProfileHandler broadcast a cart update.
     */
    private void sendClearList() {
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.clear_list));
        data.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendToService(9, data);

    }


    /**
     * Runs on the reply to code 49 and does nothing once the fragment is detached. On success it
     * parses the customer JSON with Gson and fills the header. It then re-renders the
     * integrations, so their requests carry the updated customer details.
     */
    private void handleCustomer(Message msg) {
        Bundle data = msg.getData();
        boolean status = data.getBoolean("REQUEST_STATUS");
        if (isAdded()) {
            if (status) {
                if (data.containsKey("TAG")) {
                    Gson gson = new Gson();
                    String customerString = data.getString(getString(R.string.customer_details));
                    if (customerString != null) {
                        customer = gson.fromJson(customerString, CustomerModel.class);
                        // The name is built from the two parts. For example, first "Ana" with last
                        // "Lee" gives "Ana Lee", first only gives "Ana", and last only gives
                        // "Lee". With neither part, the previous text stays.
                        if (!TextUtils.isEmpty(customer.firstName))
                            userNameView.setText(customer.firstName);
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameView.setText(customer.firstName + " " + customer.lastName);
                            } else {
                                userNameView.setText(customer.lastName);
                            }
                        }

                        if (!TextUtils.isEmpty(customer.email)) {
                            String emailString = customer.email;
                            // An email that contains the shop domain has the domain and every "@"
                            // removed. For example, "abc@" followed by the domain shows as "abc".
                            // An empty email hides the view.
                            if (emailString.contains(AppConfig.clientInfo.getMyshopify_domain()))
                                emailString = emailString.replace(AppConfig.clientInfo.getMyshopify_domain(), "").replace("@", "");

                            userEmailView.setText(emailString);
                        } else {
                            userEmailView.setVisibility(View.GONE);
                        }
                        renderIntegrations();
                    }
                }
            } else {
                // A failure whose message equals the access-denied string opens the
                // non-cancellable session-expired dialog, unless a logout dialog is already open.
                String message = data.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                    if (!sessionExpiredShown)
                        showLogoutDialog(getString(R.string.session_expire), false);
                }
            }
        }

    }

    /**
     * Runs on the reply to code 48. On success the order list is read from the bundle under the
     * order_history key. On failure, access denied opens the session-expired dialog, just as in
     * handleCustomer.
     */
    private void handleOrders(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (status) {
                    if (data.containsKey("TAG")) {
                        ArrayList orders = (ArrayList) data.getSerializable(getResources().getString(R.string.order_history));
                    }
                } else {
                    String message = data.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!sessionExpiredShown)
                            showLogoutDialog(getString(R.string.session_expire), false);
                    }
                }
            }
        } catch (Exception ex) {
            if (isAdded())
                new CrashReportTask(getActivity(), ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Runs on the reply to code 8, and only when its TAG matches the is_user_loged_in string. A
     * logged-in result enables the order and address rows and fills the header from the cached
     * customer. It then requests fresh customer details (49) and orders (48), and handleCustomer
     * overwrites the header when the customer details arrive.
     */
    private void handleLoginStateChange(Message msg) {
        try {
            Bundle resultData = msg.getData();
            boolean status = resultData.getBoolean("REQUEST_STATUS");
            if (resultData.containsKey("TAG") && resultData.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                if (resultData.getBoolean(getString(R.string.is_user_loged_in))) {
                    userNameView.setVisibility(View.VISIBLE);
                    editProfileLayout.setVisibility(View.VISIBLE);
                    myOrderLayout.setAlpha(1f);
                    myOrderLayout.setEnabled(true);
                    myOrderLayout.setClickable(true);
                    myAddressLayout.setAlpha(1f);
                    myAddressLayout.setEnabled(true);
                    myAddressLayout.setClickable(true);
                    loginButton.setText(getString(R.string.logout));
                    deleteAccountButton.setEnabled(true);


                    Utility.getInstance(getContext());
                    // Mode 0 is Context.MODE_PRIVATE. The cached customer JSON under
                    // "CUSTOMERNEWOBJECT" lets the header show a name before the service replies.
                    // An empty cache leaves the header untouched.
                    SharedPreferences customer_details = getActivity().getSharedPreferences("user_new_basic_details", 0);
                    String user = customer_details.getString("CUSTOMERNEWOBJECT", "");
                    if (!TextUtils.isEmpty(user)) {
                        Gson gson = new Gson();
                        CustomerModel userData = gson.fromJson(user,
                                CustomerModel.class);
                        if (!TextUtils.isEmpty(userData.firstName))
                            userNameView.setText(userData.firstName);
                        if (!TextUtils.isEmpty(userData.lastName)) {
                            if (!TextUtils.isEmpty(userData.firstName)) {
                                userNameView.setText(userData.firstName + " " + userData.lastName);
                            } else {
                                userNameView.setText(userData.lastName);
                            }
                        }

                        if (!TextUtils.isEmpty(userData.email)) {
                            String emailString = userData.email;
                            if (emailString.contains(AppConfig.clientInfo.getMyshopify_domain()))
                                emailString = emailString.replace(AppConfig.clientInfo.getMyshopify_domain(), "").replace("@", "");

                            userEmailView.setText(emailString);
                        } else {
                            userEmailView.setVisibility(View.GONE);
                        }
                    }
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.customer_details));
                    sendToService(49, data);

                    data = new Bundle();
                    data.putString("TAG", getString(R.string.order_list));
                    sendToService(48, data);
                } else {
                    // In the logged-out state the order and address rows are dimmed to 30% opacity
                    // and made unclickable, and the header asks the user to log in.
                    myOrderLayout.setAlpha(0.3f);
                    myOrderLayout.setEnabled(false);
                    myOrderLayout.setClickable(false);
                    myAddressLayout.setAlpha(0.3f);
                    myAddressLayout.setEnabled(false);
                    myAddressLayout.setClickable(false);
                    userEmailView.setVisibility(View.VISIBLE);
                    userEmailView.setText(getString(R.string.myprofile_login));
                    loginButton.setVisibility(View.VISIBLE);
                    userNameView.setVisibility(View.GONE);
                    editProfileLayout.setVisibility(View.GONE);
                    loginButton.setText(getString(R.string.title_login));
                    deleteAccountButton.setEnabled(false);
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Method to send bundle to data service
     *
     * @param tag  tag of message
     * @param data bundle to be sent
     */
    public void sendToService(int tag, Bundle data) {
        // Nothing is sent while the fragment is detached. The host must be a BaseActivity, which
        // forwards the code and bundle with messenger as the reply target.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessageTo(tag, data, messenger);
    }

    /**
     * Fetches the "account" config on an io thread and handles it on the main thread. Errors are
     * ignored, so the screen keeps whatever was rendered before.
     */
    private void loadAccountConfig() {
        GetConfigHandler getConfigHandler = new GetConfigHandler(activity.getApplicationContext(), "account", new JSONObject());
        getConfigHandler.sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object value) {
                handleConfig((ConfigModel) value);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }


            public void handleConfig(ConfigModel response) {
                try {
                    // The isAdded guard covers responses that arrive after the fragment has left
                    // its activity, since the render methods need resources.
                    if (isAdded()) {
                        // object1 carries the integration list and object3 the feature-row array.
                        // Either one may be absent, and the other is still rendered.
                        if (response.object1 != null) {
                            integrations = (ArrayList<IntegrationsModel>) response.object1;
                            renderIntegrations();
                        }

                        if (response.object3 != null) {
                            JSONArray setting = (JSONArray) response.object3;
                            renderFeatureItems(setting);
                        }

                        // The login status is requested after both containers are rebuilt, so the
                        // login-dependent state is applied to the fresh views.
                        requestLoginStatus();

                    }
                } catch (Exception e) {
                }
            }
        });

    }


    /**
     * Rebuilds the feature rows from the config array. The container is made visible when the
     * array is non-empty, but it is not hidden here when the array is empty. Any exception, such
     * as an item without "id", stops the whole loop, and the rows already added stay.
     */
    public void renderFeatureItems(JSONArray items) {
        try {
            String numberLabel = "";
            featuresContainer.removeAllViews();
            if (items.length() > 0) {
                featuresContainer.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.getJSONObject(i);
                View view = this.inflater.inflate(R.layout.user_profile35_line_item, null);
                TextView tv = view.findViewById(R.id.profile_35_line_item_title_textview);
                // Only items with show=true get a row. numberLabel is not reset between items, so
                // an item with no "title" reuses the previous item's title as its label for
                // events.
                if (object.has("show") && object.getBoolean("show")) {
                    if (object.has("title")) {
                        numberLabel = object.getString("title");
                        tv.setText(object.getString("title"));
                    }
                    final String titleTemp = numberLabel;
                    final String image_tag = object.getString("id");

                    // Without linked feature JSON, the row shows only its title, with no icon,
                    // badge, tag or click listener.
                    String linkedJsonData = sessionManager.getLinkedFeatureJson(image_tag);
                    if (!TextUtils.isEmpty(linkedJsonData)) {

                        JSONObject element = new JSONObject(linkedJsonData);
                        String type = sessionManager.getIconUrl(element);
                        final String id = element.getString("app_feature_id");
                        String feature_id = element.getString("feature_id");
                        String layoutId = element.getString("layout_id");
                        if (feature_id.equals("31")) {
                            TextView cartCountView = view.findViewById(R.id.profile_35_line_item_badge_count);
                            // The CleverTap-inbox layout shows the unread inbox count with text
                            // colour and background from badgeBackground. The other inbox layout
                            // does the same, and every other feature-31 layout shows the cart
                            // count. In each case, a count below 1 hides the badge.
                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                int count = AppSession.getCleverTap(activity).getInboxMessageUnreadCount();
                                if (count < 1) {
                                    cartCountView.setVisibility(View.GONE);
                                } else {
                                    cartCountView.setText(String.valueOf(count));
                                    cartCountView.setVisibility(View.VISIBLE);
                                    cartCountView.setTextColor(sessionManager.getBadgeTextColor(feature_id));
                                    cartCountView.setBackground(badgeBackground((feature_id)));
                                }
                            }else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                int count = AppSession.getCleverTap(activity).getInboxMessageUnreadCount();
                                if (count < 1) {
                                    cartCountView.setVisibility(View.GONE);
                                } else {
                                    cartCountView.setText(String.valueOf(count));
                                    cartCountView.setVisibility(View.VISIBLE);
                                    Drawable backgroundShape = getResources().getDrawable(R.drawable.circle_background);
                                    backgroundShape.setColorFilter(sessionManager.getBadgeColor(feature_id), PorterDuff.Mode.SRC_ATOP);
                                    cartCountView.setTextColor(sessionManager.getBadgeTextColor(feature_id));
                                    cartCountView.setBackground(badgeBackground((feature_id)));
                                }
                            } else {
                                int count = AppConfig.cartCount;
                                if (count < 1) {
                                    cartCountView.setVisibility(View.GONE);
                                } else {
                                    cartCountView.setText(String.valueOf(count));
                                    cartCountView.setVisibility(View.VISIBLE);
                                    Drawable backgroundShape = getResources().getDrawable(R.drawable.circle_background);
                                    backgroundShape.setColorFilter(sessionManager.getBadgeColor(feature_id), PorterDuff.Mode.SRC_ATOP);
                                    cartCountView.setTextColor(sessionManager.getBadgeTextColor(feature_id));
                                    cartCountView.setBackground(badgeBackground((feature_id)));
                                }
                            }
                        }
                        // The icon URL comes from sessionManager.getIconUrl and is loaded scaled
                        // to fit and center-cropped. An empty URL leaves the layout's default
                        // image.
                        if (!TextUtils.isEmpty(type)) {
                            ImageView imageView = view.findViewById(R.id.profile_35_line_item_imageView);
                            ImageLoader.getInstance(activity).load(type)
                                    .fit().centerCrop().into(imageView);
                        }
                        // The tag stores the linked element as a JSON string. notificationReceiver
                        // parses it back to find the feature_id and layout_id of each row.
                        view.setTag(element.toString());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The click routes in order. The CleverTap-inbox layout opens
                                    // a container with container_id "0", and the other inbox
                                    // layout calls StoreHelper.showPushNotificationTheme with the
                                    // row title. A feature known to sessionManager with a
                                    // non-empty id opens a new container directly, and every other
                                    // case goes to openFeature.
                                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                        element.put("container_id", "0");

                                        Bundle data = new Bundle();
                                        data.putString("app_details", appDetailsHelper.buildAppDetails(activity).toString());
                                        data.putString("feature_details", element.toString());
                                        data.putString("app_feature_id", id);

                                        Intent intent = new Intent(activity, MainActivityContainer.class);
                                        intent.putExtra("feature_details", element.toString());
                                        activity.startActivity(intent);
                                    } else if(!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))){
                                        StoreHelper.instance.showPushNotificationTheme(activity, titleTemp);
                                    }else if (sessionManager.hasFeature(id)) {
                                        if (!TextUtils.isEmpty(id)) {
                                            // The feature_id is mapped to a container id by
                                            // comparing it with the config strings. For example, a
                                            // feature_id equal to the config_shop_cart string gets
                                            // container "2". An unmatched feature_id keeps
                                            // whatever container_id the element already had.
                                            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "7");
                                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "5");
                                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "2");
                                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "CONTAINER_CATEGORY");
                                            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "8");
                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "CONTAINER_IMAGES_GRID");
                                            } else if ("31".equalsIgnoreCase(feature_id)) {
                                                element.put("container_id", "31");
                                            } else if ("32".equalsIgnoreCase(feature_id)) {
                                                // Feature "32" maps to the search container only on
                                                // this path. openFeature has no mapping for "32".
                                                element.put("container_id", "CONTAINER_SEARCH");
                                            }
                                            Bundle data = new Bundle();
                                            data.putString("app_details", appDetailsHelper.buildAppDetails(activity).toString());
                                            data.putString("feature_details", element.toString());
                                            data.putString("app_feature_id", id);

                                            Intent intent = new Intent(activity, MainActivityContainer.class);
                                            intent.putExtra("feature_details", element.toString());
                                            activity.startActivity(intent);
                                            eventLogger4.sendFeatureLinkedEvent(activity, id, titleTemp, getString(R.string.source_screen_account));
                                        } else {
                                            openFeature(element, feature_id, id);
                                            eventLogger4.sendFeatureLinkedEvent(activity, id, titleTemp, getString(R.string.source_screen_account));
                                        }
                                    } else {
                                        openFeature(element, feature_id, id);
                                        eventLogger4.sendFeatureLinkedEvent(activity, id, titleTemp, getString(R.string.source_screen_account));
                                    }
                                    // The event's name is the row title and its source is the app
                                    // feature id, following the argument order of
                                    // trackEventWithBundle.
                                    trackEventWithBundle(id, titleTemp);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    // Each row spans the container's width, with the top_margin_10 dimension above
                    // it.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                    view.setLayoutParams(params);
                    featuresContainer.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same feature_id-to-container mapping as the click handler in renderFeatureItems,
     * without the "32" case. Inside MainActivityContainer it starts a new container. Elsewhere it
     * passes the id to parentCallback.onConfigAction with "more_page" and an empty ConfigModel.
     * Exceptions are swallowed.
     */
    public void openFeature(JSONObject element, String feature_id, String id) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                element.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                element.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                element.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                element.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                element.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)) {
                element.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(feature_id)) {
                element.put("container_id", "31");
            }
            if (isMainContainer) {
                Bundle data = new Bundle();
                data.putString("app_details", appDetailsHelper.buildAppDetails(activity).toString());
                data.putString("feature_details", element.toString());
                data.putString("app_feature_id", id);

                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", element.toString());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                ConfigModel configModel = new ConfigModel();
                parentCallback.onConfigAction(id, "more_page", configModel);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Removes the three receivers registered in onCreateView. After this, broadcasts no longer
     * reach views that are being torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(contentUpdateReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(userUpdateReceiver);
    }


    /**
     * Reports whether a URL's host matches the host of any integration value, ignoring letter
     * case. Scheme and path are not compared. An empty host or a null list gives false, and
     * integrations with a null value are skipped.
     */
    static boolean isIntegrationUrl(String url, ArrayList<IntegrationsModel> integrations) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host) || integrations == null) return false;
        for (IntegrationsModel model : integrations) {
            String value = model.getValue();
            if (value != null && host.equalsIgnoreCase(Uri.parse(value).getHost())) return true;
        }
        return false;
    }

    public class ProfileJsBridge extends co.belvirex.app.id_voggBfQKf3.features.JsBridge {
        private Context mContext;

        public ProfileJsBridge(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Opens the system share chooser with the page's text as plain text. Any failure, such as
         * the fragment being detached, is swallowed.
         */
        @Override
        @JavascriptInterface
        public void shareData(String shareText) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(Intent.createChooser(share, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception ex) {
            }
        }

        /**
         * The page passes a JSON string. Type "in_app" opens a container screen. Any other type,
         * including a missing one, fetches integration HTML from the given URL and shows it in a
         * dialog.
         */
        @JavascriptInterface
        public void openURLNew(String content) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject data = new JSONObject(content);
                String type = data.has("type") ? data.getString("type") : "";
                if (type.equals("in_app")) {

                    AppHelper app_details_helper = new AppHelper();
                    JSONObject containerDetails = new JSONObject();
                    // A missing "title" makes getString throw, and the outer catch then ends the
                    // call with nothing opened.
                    String featureName = data.getString("title");
                    if (!TextUtils.isEmpty(featureName)) {
                        containerDetails.put("feature_name", featureName);
                    } else {
                        containerDetails.put("feature_name", "");
                    }

                    containerDetails.put("container_id", "4");
                    containerDetails.put("app_details", app_details_helper.buildAppDetails(activity));

                    JSONObject profileData = app_details_helper.buildRequestParams((Context) activity, (AddressModel) null);

                    // The request parameters are copied into the page's payload, and a parameter
                    // with the same key as a payload field replaces that field.
                    Iterator<String> temp = profileData.keys();
                    while (temp.hasNext()) {
                        try {
                            String key = temp.next();
                            data.put(key, profileData.get(key));
                        } catch (Exception e) {
                        }
                    }
                    containerDetails.put("elements_json", data);
                    Intent myOrderIntent = new Intent(activity, MainActivityContainer.class);
                    myOrderIntent.putExtra("feature_details", containerDetails.toString());

                    // Request code 301 makes onActivityResult re-render the integrations when the
                    // container closes.
                    startActivityForResult(myOrderIntent, 301);
                } else {
                    try {
                        String url = data.getString("url");
                        // Only URLs whose host matches a configured integration are fetched, and
                        // any other URL ends the call silently.
                        if (!isIntegrationUrl(url, integrations)) {
                            return;
                        }
                        AppHelper helper = AppHelper.getInstance();
                        JSONObject customerDetails = helper.buildRequestParams((Context) activity, (AddressModel) null);
                        Iterator<String> iterator = customerDetails.keys();
                        while (iterator.hasNext()) {
                            try {
                                String key = iterator.next();
                                data.put(key, customerDetails.get(key));
                            } catch (Exception e) {
                            }
                        }

                        JSONObject header = new JSONObject();
                        try {
                            header.put("Version-No", String.valueOf(67L));
                        } catch (Exception e) {
                        }

                        new IntegrationRequest(url, data, header).request()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object data) {
                                handleHtml((String) data);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // A failed fetch hides the whole integrations container, not just
                                // one integration.
                                integrationsContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {
                            }

                            // An empty response opens no dialog.
                            public void handleHtml(String html) {
                                if (!TextUtils.isEmpty(html)) {
                                    showHtmlDialog(html);
                                }
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * Shows the fetched HTML in a cancellable, untitled dialog that reuses the integration
         * layout. The HTML has no base URL. The dialog's page gets its own ProfileJsBridge, so it
         * can call the same methods, including opening another dialog.
         */
        private void showHtmlDialog(String html) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.webview_integrations);
            dialog.setCancelable(true);
            final WebView webview = dialog.findViewById(R.id.webview_1_webview);
            DotProgressBar webview_1_progressBar = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
            webview_1_progressBar.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            webview.setWebViewClient(new WebViewClient());
            webview.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webview.addJavascriptInterface(new ProfileJsBridge(activity), "AndroidBridge");
            dialog.show();
        }

        /**
         * The JSON's app_feature_id chooses the target. "loginscreen" repeats the login button's
         * launch with request 201. "registerscreen" opens LoginRegisterActivity with CLEAR_TOP
         * under request 202, and any other or missing id does nothing.
         */
        @JavascriptInterface
        public void redirectTo(String type) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject json = new JSONObject(type);
                String app_feature_id = "";
                if (json.has("app_feature_id")) {
                    app_feature_id = json.getString("app_feature_id");
                }
                switch (app_feature_id) {
                    case "loginscreen":
                        boolean isOtpLogin = MyApplication.getInstance().checkOtpLogin(requireActivity());
                        if (!isOtpLogin) {
                            Intent i = new Intent(activity, LoginActivity.class);
                            i.putExtra("is_guest_login", false);
                            i.putExtra("isFromPlaceOrder", true);
                            i.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(i, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        Intent i = new Intent(activity, LoginRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Logs the password event with the profile source screen and the outcome message under the
     * reset_password key. Failures are sent through CrashReportTask.
     */
    private void trackPasswordEvent(String eventName, String value) {
        try {
            LinkedHashMap<String, Object> eventData = new LinkedHashMap<String, Object>();
            eventData.put(getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_my_profile));
            eventData.put(getString(R.string.reset_password), value);
            sessionManager.logEvent(eventName, eventData);
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a new bottom sheet on every call and stores it in passwordDialog, so that
     * updatePassword can dismiss it. The show-password eye starts hidden and appears after the
     * first press of the submit button.
     */
    public void showChangePasswordSheet() {
        passwordDialog = new BottomSheetDialog(activity);
        passwordDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        View dialogLayout = getLayoutInflater().inflate(R.layout.item_change_password, null);
        final EditText passwordField = dialogLayout.findViewById(R.id.editText_password);
        final EditText confirmPasswordField = dialogLayout.findViewById(R.id.editText_confirm_password);
        final TextView actionButton = dialogLayout.findViewById(R.id.btnEdit_profile);
        TextView toolbarTitle = dialogLayout.findViewById(R.id.title_textView);
        TextView txtPasswordHint = dialogLayout.findViewById(R.id.txt_password);
        TextView confirmPassword = dialogLayout.findViewById(R.id.confirm_password);
        final TextInputLayout confirmPasswordTextInput = dialogLayout.findViewById(R.id.confirm_password_TextInputLayout);
        final TextInputLayout passwordTextInput = dialogLayout.findViewById(R.id.password_TextInputLayout);
        final ImageView showPasswordImageView = dialogLayout.findViewById(R.id.password_imageView);
        showPasswordImageView.setVisibility(View.GONE);
        final DotProgressBar btnEditProfileProgressBar = (DotProgressBar) dialogLayout.findViewById(R.id.btnEdit_profile_progressBar);

        showPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    // A null transformation means the text is currently visible, so a tap masks
                    // it, and the next tap reveals it again. In both cases the cursor moves to the
                    // end. When the field is empty, the tap only shows a toast.
                    if (passwordField.getTransformationMethod() == null) {
                        passwordField.setTransformationMethod(new PasswordTransformationMethod());
                        passwordField.setSelection(passwordField.getText().length());
                        showPasswordImageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_invisiable));
                    } else {
                        passwordField.setTransformationMethod(null);
                        passwordField.setSelection(passwordField.getText().length());
                        showPasswordImageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_visable));
                    }
                } else {
                    showCustomToast(getString(R.string.please_enter_password));
                }
            }
        });
        passwordDialog.setContentView(dialogLayout);
        // The sheet is expanded fully on show, so the fields and the button are not left below a
        // partly opened sheet.
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                View bottomSheet = (View) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPasswordImageView.setVisibility(View.VISIBLE);
                // Passwords of 5 characters or fewer are rejected, so the minimum length is 6. An
                // empty field gets an inline error, while a short or mismatched value gets a
                // toast.
                boolean isValid = true;
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    isValid = false;
                    passwordTextInput.setError("");
                    passwordTextInput.requestFocus();
                    String msg = getString(R.string.please_enter_password);
                    SpannableString spannableString = new SpannableString(msg);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    passwordTextInput.setError(spannableString);
                    passwordTextInput.setErrorEnabled(true);
                } else {
                    if (password.length() <= 5) {
                        isValid = false;
                        showCustomToast(getString(R.string.short_password_msg));
                    }
                    passwordTextInput.setErrorEnabled(false);
                }

                // The empty-confirm error is shown only when the password itself passed. Otherwise
                // the length and match checks still run: with password "abc" and confirm empty,
                // the short-password toast appears twice.
                if (isValid && TextUtils.isEmpty(confirmPassword)) {
                    isValid = false;
                    confirmPasswordTextInput.setError("");
                    confirmPasswordTextInput.requestFocus();
                    String msg = getString(R.string.please_enter_confirm_password);
                    SpannableString spannableString = new SpannableString(msg);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirmPasswordTextInput.setError(spannableString);
                    confirmPasswordTextInput.setErrorEnabled(true);
                } else {
                    if (!TextUtils.isEmpty(password)) {
                        if (confirmPassword.length() <= 5) {
                            isValid = false;
                            showCustomToast(getString(R.string.short_password_msg));
                        } else if (!password.trim().equals(confirmPassword.trim())) {
                            isValid = false;
                            showCustomToast(getString(R.string.unmatch_password_msg));
                        }
                    }
                    confirmPasswordTextInput.setErrorEnabled(false);
                }

                if (isValid) {
                    // The same "internet unavailable" toast is shown for an offline device and for
                    // an update that is already running.
                    if (dataManager.isNetworkAvailable() && !passwordUpdating) {
                        updatePassword(confirmPassword, btnEditProfileProgressBar, actionButton);
                    } else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                }
            }
        });
        passwordDialog.show();
    }


    /**
     * Shows the progress bar in place of the button and marks the update as running. It then
     * starts a CustomerUpdateTask carrying only the new password, with the other fields empty.
     */
    public void updatePassword(String pwdConfirm, final DotProgressBar btnEditProfileProgressBar, TextView actionButton) {
        btnEditProfileProgressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        passwordUpdating = true;
        CustomerUpdateTask task = new CustomerUpdateTask(-1, null, activity, "", "", "", "", pwdConfirm, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                // On success the sheet closes and a system-wide (not local) "logout_broadcast" is
                // sent. A non-cancellable session-expired alert then appears, and its OK sends
                // logout code 23, with the same SplashActivity restart rule as showLogoutDialog.
                passwordUpdating = false;
                if (passwordDialog != null && passwordDialog.isShowing())
                    passwordDialog.dismiss();
                showCustomToast(getString(R.string.password_successfully_updated));
                btnEditProfileProgressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                Intent broadcast = new Intent("logout_broadcast");
                activity.sendBroadcast(broadcast);
                showAlertDialog(getString(R.string.session_expire), false, new DialogClickListener() {
                    @Override
                    public void onPositiveClick() {
                        CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                        Bundle data = new Bundle();
                        data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        sendToService(23, data);

                        if (AppConfig.integrations.size() > 0) {
                            if (AppConfig.integrations.get(0).getId().equals("loginscreen")) {
                                if (!AppConfig.clientInfo.is_preview_app()) {
                                    activity.finish();
                                    Intent intent = new Intent(activity, SplashActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }

                    }
                });
                trackPasswordEvent("Password Updated", getString(R.string.password_successfully_updated));
            }

            @Override
            public void onTaskFailed(Object response) {
                // On failure the button comes back and the sheet stays open, so the user can
                // retry.
                passwordUpdating = false;
                btnEditProfileProgressBar.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                showCustomToast(getString(R.string.password_updated_failed));
                trackPasswordEvent("Password Updated", getString(R.string.password_updated_failed));
            }
        });
        task.start();
    }


    /**
     * Runs when the delete-account dialog is confirmed. Offline, it only shows a toast. Online, it
     * shows the loader with a transparent background and sends code 62, which handleLogoutMessage
     * handles.
     */
    @Override
    public void onConfirm() {
        if (!ConnectivityChecker.getInstance(activity).isOnline()) {
            String message = activity.getResources().getString(R.string.check_internet);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            Bundle data = new Bundle();
            data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
            loaderContainer.findViewById(R.id.product_details_transparent_view).setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.transparent));
            loaderContainer.setVisibility(View.VISIBLE);
            sendToService(62, data);
        }
    }

    /**
     * This callback does nothing. Badge counts refresh only through notificationReceiver or when
     * the rows are rebuilt.
     */
    @Override
    public void inboxDidInitialize() {

    }

    /**
     * This callback does nothing either, so inbox updates do not touch the badges by themselves.
     */
    @Override
    public void inboxMessagesDidUpdate() {

    }

    /**
     * Tints the circle drawable with the feature's badge colour, except that white is swapped for
     * black. For example, Color.WHITE gives a black circle, and any other colour is used as it is.
     */
    private Drawable badgeBackground(String featuId) {
        Drawable total = getResources().getDrawable(R.drawable.circle_background);
        int color = sessionManager.getBadgeColor(featuId);
        color = color == Color.WHITE ? Color.BLACK : color;
        total.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        return total;
    }
}
