/*
 * Builds the store app's "more" screen: lists of info and policy pages, currency, language and
 * store pickers, login and logout, rate, share and contact rows, and a block of feature links laid
 * out by remote config. Requests go to the host BaseActivity through sendRequest together with a
 * Messenger, and MoreHandler routes each reply by its code to a handle method on the main thread.
 * Policies and the feature-link layout also arrive through RxJava calls that are observed on the
 * main thread. Page lists end in initInfoPages and feature links in renderArrangement. Static
 * state in AppSession, AppConfig and MainMenuTypeThree is shared with other screens.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ContactUsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.CurrencytListActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ReviewActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.checkout.ShopPolicies;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.intercom.android.sdk.Intercom;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.StoreModel;

/**
 * Fragment behind the "more" page. Its fields fall into three groups: views found once in
 * onCreateView, selection state filled in by replies (currencies, languages, stores and their
 * indexes, isLoggedIn, shareText), and flags taken from the arguments or the launch activity
 * (isPreview, isMainActivityContainer). Most reply handlers check isAdded before they touch views
 * or resources, because a reply can arrive after the fragment has been detached from its activity.
 */
public class ProfileFragment3 extends BaseUpdateFragment {

    /**
     * Kept from onCreateView because initInfoPages and renderArrangement inflate rows long after
     * onCreateView has returned, often from reply or Rx callbacks.
     */
    private LayoutInflater inflater;
    private LinearLayout infoLayout;
    private TextView infoText;
    private RelativeLayout currencyLayout;
    private RelativeLayout languageLayout;
    private TextView currencyText;
    private TextView languageText;
    private TextView logoutText;
    private TextView shareAppText;
    private TextView showLoveText;
    private TextView profileText;
    private TextView moreTitleText;
    private TextView currencyNameText;
    private TextView languageNameText;
    private RelativeLayout storeLayout;
    private TextView storeNameText;
    private TextView storeLabelText;
    private TextView rateUsText;
    private TextView contactUsText;
    private TextView newUpdatesText;
    private RelativeLayout contactUsLayout;
    private LinearLayout showLoveLayout;
    /**
     * Shown while a section is loading; initInfoPages and the failure branches of the reply
     * handlers and policy observers hide them once the section is built or has failed.
     */
    private DotProgressBar infoProgressBar;
    private DotProgressBar moreProgressBar;
    private View rootView;
    /**
     * The host activity cast to this interface in onCreateView; it is used for setupToolbar after
     * a logout reply and for onConfigAction when openFeature is not inside MainActivityContainer.
     */
    private AppActionListener actionListener;
    private LinearLayout moreLayout;
    private AppHelper appHelper;
    /**
     * Target containers for renderArrangement, which empties both before each render; an entry
     * whose position is above_login goes to aboveLoginLayout and any other entry goes to
     * topIntegrationsLayout.
     */
    private LinearLayout topIntegrationsLayout;
    private LinearLayout aboveLoginLayout;
    /**
     * Set in onCreateView when the launch activity's class name contains PreviewMainActivity. It
     * sends the logout row to the preview dialog, makes logout restarts open ReviewActivity, and
     * makes handleUserUpdateResponse leave the login row as it is.
     */
    private boolean isPreview = false;
    /**
     * Taken from the page_position argument; it stays -1 when the fragment is created without that
     * key.
     */
    int pagePosition = -1;
    /**
     * Registered on the activity for logout_broadcast in onCreateView and removed in onDestroy;
     * the instance is kept so that the same receiver object can be unregistered.
     */
    private LogoutReceiver logoutReceiver;
    /**
     * Starts false on a new instance and is updated by replies to codes 8 and 23 and by
     * LogoutReceiver. The logout row uses it to choose between the logout dialog and opening
     * LoginActivity.
     */
    private boolean isLoggedIn = false;
    private ImageView loginArrow;
    /**
     * Wraps MoreHandler. sendRequest passes it with each request so that the host can address its
     * reply back to this fragment's handler.
     */
    private Messenger messenger;
    /**
     * Share message from the config reply to code 8. The share row appends a blank line and either
     * the deep-link host or the store address to it.
     */
    private String shareText;
    /**
     * Reset to an empty string for each row built in initInfoPages and then filled from the item's
     * title when there is one.
     */
    private String currentTitle = "";
    private boolean guestLoginAllowed = true;
    /**
     * Read from the is_MainActivityContainer argument. openFeature uses it to choose between
     * starting MainActivityContainer itself and delegating to actionListener.onConfigAction.
     */
    private boolean isMainActivityContainer;
    /**
     * Filled by the parse methods when the settings reply arrives, and null until then. The row
     * click handlers open a picker only when the matching list is non-null and non-empty.
     */
    private ArrayList<CurrencyModel> currencies;
    private ArrayList<LanguageModel> languages;
    private ArrayList<StoreModel> stores;
    /**
     * Position of the current choice within currencies or languages. A parse that finds no
     * matching entry does not reset it, so the previous value stays in place.
     */
    private int selectedCurrencyIndex = 0;
    private int selectedLanguageIndex = 0;
    /**
     * Used to save the chosen store under MULTI_STORE_DB, MULTI_STORE_LIST_SELECTED before the app
     * restarts.
     */
    private PrefsStore prefsStore;
    /**
     * Decides whether url-backed info pages open as Custom Tab links. It is read when rows are
     * built, so rows built before the settings reply overrides it use the "external" default.
     */
    private String moreWebviewType = "external";

    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        try {
            CrashReporter.logToCrashlytics("MorPg-onCreateView");
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("page_position")) {
                pagePosition = bundle.getInt("page_position");
            }
            this.inflater = inflater;
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself; attaching it here as well would add it twice.
            rootView = inflater.inflate(R.layout.more_page, container, false);
            prefsStore = PrefsStore.getInstance();
            newUpdatesText = (TextView) rootView.findViewById(R.id.home_new_updates_available);
            // Tapping the updates label swaps in the newer stored page lists; see
            // newUpdatesClickListener.
            newUpdatesText.setOnClickListener(newUpdatesClickListener);
            appHelper = AppHelper.getInstance();
            // The host must implement AppActionListener. Otherwise the cast throws, the outer
            // catch reports it, and none of the setup below runs.
            actionListener = (AppActionListener) activity;
            // Must exist before the first sendRequest below, because each request carries it so
            // the reply reaches MoreHandler. The handler is created on the thread running
            // onCreateView, the main thread, so replies are handled there.
            messenger = new Messenger(new MoreHandler());
            infoProgressBar = (DotProgressBar) rootView.findViewById(R.id.more_info_progressBar);
            infoText = (TextView) rootView.findViewById(R.id.txtview_info);
            moreLayout = (LinearLayout) rootView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = (DotProgressBar) rootView.findViewById(R.id.more_progressBar);
            moreTitleText = (TextView) rootView.findViewById(R.id.txtview_more);
            showLoveLayout = (LinearLayout) rootView.findViewById(R.id.layout_show_yor_love);
            storeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_store);
            storeNameText = (TextView) rootView.findViewById(R.id.txtview_store_selected_name);
            storeLabelText = (TextView) rootView.findViewById(R.id.txtview_store_label);
            currencyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_currency);
            currencyText = (TextView) rootView.findViewById(R.id.txtview_currency);
            currencyNameText = (TextView) rootView.findViewById(R.id.txtview_currency_name);
            languageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_multi_lang);
            languageText = (TextView) rootView.findViewById(R.id.txtview_multi_lang);
            languageNameText = (TextView) rootView.findViewById(R.id.txtview_multi_lang_name);
            showLoveText = (TextView) rootView.findViewById(R.id.txtview_show_love);
            logoutText = (TextView) rootView.findViewById(R.id.txtview_logout);
            // The package-named preferences file. The store switch and the preview logout clear
            // this same file, and readString and saveString keys such as PAGE_RESPONSE are
            // compared against it in loadPolicies.
            prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            infoLayout = (LinearLayout) rootView.findViewById(R.id.more_info_LinearLayout);
            loginArrow = (ImageView) rootView.findViewById(R.id.imageView_loginarrow);
            // On a new instance isLoggedIn is still false here, so the arrow starts visible; the
            // replies to code 8 and 23 correct it later.
            if (isLoggedIn) {
                loginArrow.setVisibility(View.GONE);
            } else {
                loginArrow.setVisibility(View.VISIBLE);
            }
            topIntegrationsLayout = (LinearLayout) rootView.findViewById(R.id.layout_top_integrations);
            aboveLoginLayout = (LinearLayout) rootView.findViewById(R.id.above_login_integrations);
            contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_contact_us);
            profileText = (TextView) rootView.findViewById(R.id.txtview_profile);
            contactUsText = (TextView) rootView.findViewById(R.id.txtview_contact_us);
            rateUsText = (TextView) rootView.findViewById(R.id.txtview_rate_us);
            shareAppText = (TextView) rootView.findViewById(R.id.txtview_share_app);
            // A text transform of capitalize (case ignored) puts every fixed label on this page
            // into all caps; rows built later apply the same check one by one.
            if (!TextUtils.isEmpty(sessionManager.getTextTransform())) {
                if (sessionManager.getTextTransform().equalsIgnoreCase("capitalize")) {
                    profileText.setAllCaps(true);
                    logoutText.setAllCaps(true);
                    showLoveText.setAllCaps(true);
                    languageNameText.setAllCaps(true);
                    languageText.setAllCaps(true);
                    currencyNameText.setAllCaps(true);
                    currencyText.setAllCaps(true);
                    moreTitleText.setAllCaps(true);
                    infoText.setAllCaps(true);
                    newUpdatesText.setAllCaps(true);
                    contactUsText.setAllCaps(true);
                    rateUsText.setAllCaps(true);
                    shareAppText.setAllCaps(true);
                }
            }

            contactUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked under the contact_us label before the screen opens.
                    trackPageClick(getString(R.string.contact_us));
                    Intent contactUsIntent = new Intent(v.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(contactUsIntent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
            RelativeLayout deleteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_manage_orders);
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            final RelativeLayout logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
            // The app's launch activity tells preview builds apart. If the package has no launch
            // intent, getComponent fails and the outer catch ends setup here.
            PackageManager pm = getActivity().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getActivity().getPackageName());
            String packageName = intent.getComponent().getClassName();


            if (packageName.contains("PreviewMainActivity")) {
                isPreview = true;
                // In preview builds the row keeps this preview label, because
                // handleUserUpdateResponse skips its label update while isPreview is true.
                logoutText.setText(getString(R.string.preview_logout));
            }
            logoutLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logToCrashlytics("MorPg-layout_logout-setOnClickListener");
                    // Checks run in order: preview builds always get the preview dialog, logged-in
                    // users get the logout dialog, and only otherwise is a login screen opened.
                    if (ProfileFragment3.this.isPreview) {
                        showPreviewLogoutDialog();
                    } else if (isLoggedIn) {
                        showLogoutDialog();
                    } else if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                        activity.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            });

            RelativeLayout rateLayout = (RelativeLayout) rootView.findViewById(R.id.layout_rate_us);
            rateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logToCrashlytics("MorPg-layout_rate_us-setOnClickListener");
                    // The store address is the play_store_base_url string followed directly by
                    // this app's package name; the rate event is logged after the store page has
                    // been started.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    trackRateApp();
                }
            });

            RelativeLayout shareLayout = (RelativeLayout) rootView.findViewById(R.id.layout_share_app);
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logToCrashlytics("MorPg-layout_share_app-setOnClickListener");
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // With deep linking enabled on clientInfo the message ends with the deep-link
                    // host; otherwise it ends with the same store address the rate row uses. A
                    // null clientInfo takes the store branch.
                    if (AppConfig.clientInfo != null && AppConfig.clientInfo.is_deep_linking_enable()) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.deep_link_host));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.play_store_base_url) + getActivity().getPackageName());
                    }
                    // A chooser is shown so the user picks the sharing app, and trackShareApp runs
                    // after it has been started.
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                    trackShareApp();
                }
            });


            currencyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens until the settings reply has filled a non-empty currency
                    // list.
                    if (currencies != null && currencies.size() > 0) {
                        Intent intent = new Intent(activity, CurrencytListActivity.class);
                        intent.putExtra("currency", true);
                        // The same list activity serves both pickers and is told which one through
                        // the currency extra. Request code 110 makes onActivityResult reread the
                        // chosen currency when the picker closes.
                        startActivityForResult(intent, 110);
                    }
                }
            });

            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (languages != null && languages.size() > 0) {
                        Intent intent = new Intent(activity, CurrencytListActivity.class);
                        intent.putExtra("currency", false);
                        // The language picker is not started for a result; the refresh javadoc
                        // describes how a language change restarts the app.
                        startActivity(intent);
                    }
                }
            });

            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores are only offered when a non-empty store list is present; the chooser
                    // calls back with the index of the tapped store.
                    if (stores != null && stores.size() > 0) {
                        AppHelper.getInstance().showStoreChooser(activity, false, stores, new ItemClickListener() {
                            @Override
                            public void onClicked(View view, int position) {
                                StoreModel selectedStore = stores.get(position);
                                // The chosen store is saved before anything is cleared, so the
                                // next launch from SplashActivity can read it from MULTI_STORE_DB.
                                prefsStore.putString(activity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", selectedStore.toString());
                                LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                                properties.put("App Id", selectedStore.getApp_id());
                                properties.put("App Name", selectedStore.getName());
                                // A logged-in user is logged out through code 23 first, with the
                                // more page as the analytics source screen.
                                if (isLoggedIn) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                                    sendRequest(23, bundle);
                                }
                                // The session and the cached integrations of the old store are
                                // dropped before the switch event is tracked; the event properties
                                // were already taken from the new store above.
                                sessionManager.clearSession();
                                if (AppConfig.integrations.size() > 0) {
                                    AppConfig.integrations.clear();
                                }
                                sessionManager.trackEvent("Store Switched", properties);

                                // Wipes the whole package-named preferences file, which includes
                                // saved page responses and the selected currency, so the new store
                                // starts without the old store's data.
                                SharedPreferences prefsClear = activity.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                                SharedPreferences.Editor editClear = prefsClear.edit();
                                editClear.clear();
                                editClear.commit();

                                SDKUtility.getInstance(activity).clearCheckOut();

                                // These writes go to the same file just cleared and come after the
                                // clear, which is what lets the restart flag survive. The checkout
                                // keys are removed again in case anything wrote them after the
                                // clear.
                                prefsEditor = prefs.edit();
                                prefsEditor.putBoolean(AppConfig.RestartState.restartKey, true);
                                prefsEditor.remove("checkout_id");
                                prefsEditor.remove("checkout_type");
                                prefsEditor.commit();
                                // CleverTap is set up again only for a store with its own account
                                // id; the customer id is reset to an empty string so the new
                                // account does not carry the old user.
                                if (!TextUtils.isEmpty(selectedStore.getClevertap_account_id())) {
                                    AppSession.initCleverTap(activity, selectedStore);
                                    sessionManager.initCleverTap(selectedStore.getClevertap_account_id(), selectedStore.getClevertap_token());
                                    sessionManager.trackEvent("Store Entered", (LinkedHashMap<String, Object>) null);
                                    sessionManager.setCustomerId("");
                                }
                                // Code 24 clears the SessionCache maps when its reply reaches
                                // clearCaches; it is sent before the activities are finished,
                                // while getActivity is still non-null.
                                sendRequest(24, null);
                                Intent intent = new Intent(activity, SplashActivity.class);
                                // Every activity in this task is finished and the cached fragments
                                // are dropped, so the app rebuilds from SplashActivity with the
                                // new store. A failure while clearing the cache is only printed so
                                // the restart still goes ahead.
                                activity.finishAffinity();
                                try {
                                    AppConfig.fragmentCache.clear();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                activity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    }
                }
            });

            // A non-null productsJson means an earlier reply found newer info pages than the ones
            // stored, so the label is shown and the older list it holds is rendered until the user
            // taps the label.
            if (AppSession.productsJson != null) {
                newUpdatesText.setVisibility(View.VISIBLE);
                initInfoPages(AppSession.productsJson, getResources().getString(R.string.caller_info));
            }

            // Asks for the info pages; the reply goes to handleInfoPagesResponse, which compares
            // it with the stored PAGE_RESPONSE.
            sendRequest(11, null);

            // The same pending-update check as above, for the policy list held in categoriesJson.
            if (AppSession.categoriesJson != null) {
                newUpdatesText.setVisibility(View.VISIBLE);
                initInfoPages(AppSession.categoriesJson, getResources().getString(R.string.caller_more));
            }

            // Renders the stored policies straight away and then fetches fresh ones when the
            // network is available.
            loadPolicies();
            Bundle integrationBundle = new Bundle();
            integrationBundle.putString("TAG", getString(R.string.more_page));
            // Asks for the more-page settings; handleSettingsResponse shows or hides rows and
            // fills the currency and language lists from the reply.
            sendRequest(34, integrationBundle);
        } catch (Exception e) {
            // The crash report reads the app id from clientInfo, so it needs clientInfo to be set.
            new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        // Registration sits outside the try, so it happens even when setup failed. The logout
        // receiver is registered on the activity and so receives broadcasts sent with
        // sendBroadcast, while the three below are registered with LocalBroadcastManager.
        logoutReceiver = new LogoutReceiver();
        getActivity().registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));
        final Bundle bundle = getArguments();
        // Read here rather than in the try so that openFeature has its value even when setup
        // failed.
        if (bundle != null && bundle.containsKey("is_MainActivityContainer")) {
            isMainActivityContainer = bundle.getBoolean("is_MainActivityContainer", false);
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(moreUpdateReceiver, new IntentFilter("update_more_page"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(pullNotificationsReceiver, new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(contentUpdateReceiver, new IntentFilter("more_page_content_update_broadcast"));
        // Reports the screen view each time the view is created.
        sessionManager.trackScreen(getString(R.string.tag_analytics_more), getActivity());

        return rootView;
    }

    /**
     * A local update_more_page broadcast asks for the settings again, so a change made elsewhere
     * reaches this page's rows without recreating it.
     */
    private BroadcastReceiver moreUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.more_page));
            sendRequest(34, bundle);
        }
    };

    /**
     * Public entry for the host to report this screen by its analytics name.
     */
    public void sendMoreScreenEvent() {
        sendScreenEvent(getString((R.string.tag_analytics_more)));
    }

    /**
     * Builds the screen event as a JSON object with the feature name and the screens action, with
     * the platform as the only macro; any failure becomes a crash report instead of an exception.
     */
    private void sendScreenEvent(String screenName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.logScreenEvent(macroMap, jsonObject);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs the share in two forms: a feature event with the send_nothing macro set to "1" plus the
     * platform and e-commerce platform macros, and a "share" event whose content type is the
     * app-shared action.
     */
    private void trackShareApp() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));

            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macroMap.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));

            sessionManager.logFeatureEvent(macroMap, jsonObject);

            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("af_content_type", getString(R.string.action_app_shared));
            sessionManager.trackEvent("share", eventAttributes);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * An empty page name logs nothing. Otherwise a feature event carries the name as a macro, and
     * a more_pages event carries it as the name attribute.
     */
    private void trackPageClick(String pageName) {
        try {
            if (TextUtils.isEmpty(pageName)) {
                return;
            }
            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_page_name), pageName);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));
            sessionManager.logFeatureEvent(macroMap, jsonObject);

            Map<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("name", pageName);
            sessionManager.trackEvent("more_pages", eventAttributes);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs the same feature event shape as trackShareApp with the rate action. It adds
     * fb_mobile_rate with the value -1.0 only when the Facebook SDK is initialized, then af_rate
     * with no attributes.
     */
    private void trackRateApp() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));

            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macroMap.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));

            sessionManager.logFeatureEvent(macroMap, jsonObject);

            if (FacebookSdk.isInitialized()) {
                Bundle params = new Bundle();
                sessionManager.trackEventWithValue("fb_mobile_rate", -1.0, params);
            }
            sessionManager.trackEvent("af_rate", (Map<String, Object>) null);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Restarts the app after a logout; the response text is not read. A preview build opens
     * ReviewActivity and then finishes the task, while other builds finish the task first and then
     * open SplashActivity.
     */
    public void restartAfterLogout(String response) {
        if (isPreview) {
            Intent intent = new Intent(activity, ReviewActivity.class);
            startActivity(intent);
            activity.finishAffinity();
        } else {
            activity.finishAffinity();
            startActivity(new Intent(activity, SplashActivity.class));
        }
    }

    /**
     * Restarts the app from SplashActivity in a cleared task, so every screen loads again with the
     * saved settings. The language list calls it on a new instance that is not attached, so it
     * starts through the application context. The response text is not used.
     */
    public void refresh(String response) {
        Context context = MyApplication.getInstance();
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity. CLEAR_TASK drops every activity already in that task so SplashActivity
        // starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Confirms a logout in a preview build. On OK it wipes the package-named preferences, clears
     * the caches (code 24), logs out (code 23) with the more page as source screen, and replaces
     * the current activity with ReviewActivity. Cancel only dismisses the dialog.
     */
    private void showPreviewLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_logout_message));
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefsClear = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editClear = prefsClear.edit();
                editClear.clear();
                editClear.commit();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                // Both requests are sent before activity.finish, because sendRequest does nothing
                // once getActivity is null.
                sendRequest(24, null);
                sendRequest(23, bundle);
                Intent intent = new Intent(activity, ReviewActivity.class);
                activity.finish();
                activity.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the menu reports a position and the selected feature is the more page, the info
        // pages and policies are loaded again. The info and policy handlers set hasMenuPosition
        // back to false, so this reload happens once for each time the flag is set.
        if (MainMenuTypeThree.hasMenuPosition && (MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more)))) {
            sendRequest(11, null);
            loadPolicies();
        }
        Bundle userInfo = new Bundle();
        userInfo.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        sendRequest(8, userInfo);
        CrashReporter.logToCrashlytics("MorPg-onResume");

        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.config));
        sendRequest(8, bundle);
    }

    /**
     * Confirms a logout of a normal build. OK sends code 23, and handleLogoutResponse updates the
     * row when the reply arrives. The app restarts here only when the first cached integration has
     * the id loginscreen, to ReviewActivity in preview builds and SplashActivity otherwise.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.dialog_logout_message));
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                sendRequest(23, bundle);
                dialog.dismiss();
                if (AppConfig.integrations.size() > 0 && AppConfig.integrations.get(0).getId().equals("loginscreen")) {
                    if (isPreview) {
                        Intent intent = new Intent(activity, ReviewActivity.class);
                        startActivity(intent);
                        activity.finish();
                    } else {
                        activity.finish();
                        Intent intent = new Intent(activity, SplashActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Dispatches replies to the requests sent through sendRequest, keyed by request code.
    private class MoreHandler extends Handler {
        /**
         * A reply whose code matches no case is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    handleInfoPagesResponse(msg);
                    break;

                case 23:
                    handleLogoutResponse(msg);
                    break;
                case 24:
                    clearCaches(msg);
                    break;
                case 34:
                    handleSettingsResponse(msg);
                    break;
                case 8:
                    handleUserUpdateResponse(msg);
                    break;
                case 38:
                    handlePoliciesResponse(msg);
                    break;
                case 60:
                    handleCurrencyResponse(msg);
                    break;
            }
        }
    }

    /**
     * Does nothing while the fragment is detached. The host must be a BaseActivity, because the
     * cast here is not checked.
     */
    public void sendRequest(int cmd, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(cmd, bundle, messenger);
        }
    }


    /**
     * Handles code 60. It stores the new currency and, when there was a previous selection, logs a
     * change event in three formats and records the previous code as the "earlier" currency. Only
     * then is the new one set on clientInfo, so this order must stay. Every failure is swallowed.
     */
    private void handleCurrencyResponse(Message msg) {
        try {
            // Replies can arrive after the fragment is detached; views and getString need an
            // attached fragment, so such replies are dropped.
            if (!isAdded()) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                // position is the index the picker reported, and ID carries the chosen
                // CurrencyModel as a Parcelable.
                int position = bundle.getInt(getString(R.string.tag_position));
                CurrencyModel selectedCurrency = bundle.getParcelable("ID");
                currencyNameText.setText(selectedCurrency.getName());
                selectedCurrencyIndex = position;
                prefsEditor.putString(getString(R.string.tag_selected_currency), selectedCurrency.toString());
                prefsEditor.commit();
                if (AppConfig.clientInfo.getSelectedCurrency() != null) {
                    LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                    properties.put("Name", selectedCurrency.getName());
                    properties.put("Code", selectedCurrency.getCurrency_code());
                    properties.put("Previous Code", AppConfig.clientInfo.getSelectedCurrency().getCurrency_code());
                    properties.put("Previous Name", AppConfig.clientInfo.getSelectedCurrency().getName());
                    sessionManager.trackEvent("Currency Changed", properties);

                    Bundle bd = new Bundle();
                    bd.putString("currency_name", selectedCurrency.getName());
                    bd.putString("currency_code", selectedCurrency.getCurrency_code());
                    bd.putString("previous_currency_code", AppConfig.clientInfo.getSelectedCurrency().getCurrency_code());
                    bd.putString("previous_currency_name", AppConfig.clientInfo.getSelectedCurrency().getName());
                    sessionManager.trackEvent("currency_changed", bd);

                    Map<String, Object> eventAttributes = new HashMap<>();
                    eventAttributes.put("currency_name", selectedCurrency.getName());
                    eventAttributes.put("currency_code", selectedCurrency.getCurrency_code());
                    eventAttributes.put("previous_currency_code", AppConfig.clientInfo.getSelectedCurrency().getCurrency_code());
                    eventAttributes.put("previous_currency_name", AppConfig.clientInfo.getSelectedCurrency().getName());
                    sessionManager.trackEvent("currency_changed", eventAttributes);
                    prefs.edit().putString(getActivity().getString(R.string.tag_earlier_selected_currency), AppConfig.clientInfo.getSelectedCurrency().getCurrency_code()).apply();
                }
                AppConfig.clientInfo.setSelectedCurrency(selectedCurrency);

            } else if (!dataManager.isNetworkAvailable()) {
                showCustomToast(getString(R.string.check_internet));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles code 34. Each flag in the reply shows or hides a row (show your love, currency,
     * language, contact us), titles present in the bundle replace the defaults, and the webview
     * type for later rows is stored. A failed reply leaves the rows as they are.
     */
    private void handleSettingsResponse(Message msg) {
        try {
            if (!isAdded()) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                boolean isContactUs = bundle.getBoolean(getString(R.string.is_contact_us));
                if (bundle.getBoolean(getString(R.string.is_show_your_love))) {
                    showLoveLayout.setVisibility(View.VISIBLE);
                    showLoveText.setVisibility(View.VISIBLE);
                } else {
                    showLoveLayout.setVisibility(View.GONE);
                    showLoveText.setVisibility(View.GONE);
                }


                // The currency list has two sources. With both flags set the list comes from the
                // stored shopify currency string and is matched by name; with only multi-currency
                // set it comes from the bundle and is matched by code.
                boolean isMultiCurrency = bundle.getBoolean(getString(R.string.tag_multi_currency));
                boolean isShopifyCurrency = bundle.getBoolean(getString(R.string.tag_shopify_currency));
                if (isMultiCurrency) {
                    if (isShopifyCurrency) {
                        String shopifyJson = readString(getString(R.string.tag_shopify_currency_list), "");
                        parseShopifyCurrency(shopifyJson, AppConfig.clientInfo.getSelectedCurrency());
                    } else {
                        parseMultiCurrency(bundle.getString(getString(R.string.tag_multi_currency_list)), AppConfig.clientInfo.getSelectedCurrency());
                    }
                    currencyLayout.setVisibility(View.VISIBLE);
                    currencyText.setVisibility(View.VISIBLE);
                } else {
                    currencyLayout.setVisibility(View.GONE);
                    currencyText.setVisibility(View.GONE);
                }

                boolean isMultiLang = bundle.getBoolean(getString(R.string.tag_multi_lang));
                if (isMultiLang) {
                    // The language list is parsed against the language currently selected on
                    // clientInfo so the row label can show that choice.
                    parseLanguages(bundle.getString(getString(R.string.tag_multi_lang_list)), AppConfig.clientInfo.getSelectedLanguage());
                    languageLayout.setVisibility(View.VISIBLE);
                    languageText.setVisibility(View.VISIBLE);
                } else {
                    languageLayout.setVisibility(View.GONE);
                    languageText.setVisibility(View.GONE);
                }

                // Only keys actually present in the reply replace a title, so absent keys keep
                // whatever text the layout or an earlier reply set.
                if (bundle.containsKey(getString(R.string.tag_more_title))) {
                    moreTitleText.setText(bundle.getString(getString(R.string.tag_more_title)));
                }

                if (bundle.containsKey(getString(R.string.tag_info_title))) {
                    infoText.setText(bundle.getString(getString(R.string.tag_info_title)));
                }

                if (bundle.containsKey(getString(R.string.tag_show_love_title))) {
                    showLoveText.setText(bundle.getString(getString(R.string.tag_show_love_title)));
                }
                if (bundle.containsKey(getString(R.string.tag_showContactUs_title))) {
                    profileText.setText(bundle.getString(getString(R.string.tag_showContactUs_title)));
                }

                // Stored for initInfoPages, which reads it only when rows are built, so it affects
                // page lists rendered after this reply.
                if (bundle.containsKey(getString(R.string.tag_more_webview_type))) {
                    moreWebviewType = bundle.getString(getString(R.string.tag_more_webview_type));
                }

                if (isContactUs) {
                    contactUsLayout.setVisibility(View.VISIBLE);
                    profileText.setVisibility(View.VISIBLE);
                } else {
                    contactUsLayout.setVisibility(View.GONE);
                    profileText.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds currencies from a JSON array of objects with value, format, decimal and label. The
     * selection is matched by code, taken from the selected currency or else from clientInfo's
     * default currency. A missing key or bad JSON ends the loop, keeping the entries added so far,
     * and the exception is ignored.
     */
    private void parseMultiCurrency(String multiCurrencyJson, CurrencyModel selectedCurrency) {
        currencies = new ArrayList<>();
        // If there is no selected currency and clientInfo has no default currency, the code is
        // null and the first equals call throws, so the list stays empty.
        String selectedCurrencyCode = selectedCurrency != null ? selectedCurrency.getCurrency_code() : AppConfig.clientInfo.getCurrency();
        try {
            JSONArray currencyList = new JSONArray(multiCurrencyJson);
            for (int index = 0; index < currencyList.length(); index++) {
                CurrencyModel currencyModel = new CurrencyModel();
                JSONObject jsonObj = currencyList.getJSONObject(index);
                String currencyCode = jsonObj.getString("value");
                String currencyFormat = jsonObj.getString("format");
                String currencyDecimal = jsonObj.getString("decimal");
                currencyModel.setDecimal(currencyDecimal);
                currencyModel.setCurrency_code(currencyCode);
                currencyModel.setCurrency_format(currencyFormat);
                String displayName = jsonObj.getString("label");
                // A value that java.util.Currency knows as an ISO 4217 code replaces the label
                // with that currency's display name in the default locale; for example "EUR" shows
                // as "Euro" in an English locale. For an unknown code getInstance throws and the
                // label from the JSON is kept.
                try {
                    Currency currency = Currency.getInstance(currencyCode);
                    displayName = currency.getDisplayName();
                } catch (Exception ignored) {

                }
                currencyModel.setName(displayName);
                // A match sets both the index and the row label, so the row shows the same display
                // name the picker will list.
                if (selectedCurrencyCode.equals(currencyCode)) {
                    selectedCurrencyIndex = index;
                    currencyNameText.setText(displayName);
                }
                currencies.add(currencyModel);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds currencies from the stored shopify list, whose objects carry currency_code,
     * currency_format, decimal, name, country_code and an integer position. The selection is
     * matched by name, ignoring case, instead of by code.
     */
    private void parseShopifyCurrency(String shopifyCurrencyJson, CurrencyModel selectedCurrency) {
        currencies = new ArrayList<>();

        // An empty or unparsable stored string throws here and leaves the list empty. A null
        // selectedCurrency throws on the first entry with the same result.
        try {
            JSONArray currencyList = new JSONArray(shopifyCurrencyJson);
            for (int index = 0; index < currencyList.length(); index++) {
                CurrencyModel currencyModel = new CurrencyModel();
                JSONObject jsonObj = currencyList.getJSONObject(index);
                currencyModel.setCurrency_code(jsonObj.getString("currency_code"));
                currencyModel.setCurrency_format(jsonObj.getString("currency_format"));
                currencyModel.setDecimal(jsonObj.getString("decimal"));
                currencyModel.setName(jsonObj.getString("name"));
                currencyModel.setCountryCode(jsonObj.getString("country_code"));
                currencyModel.setPosition(jsonObj.getInt("position"));
                // Two entries with the same name both match, and the later one wins the index.
                if (currencyModel.getName().equalsIgnoreCase(selectedCurrency.getName())) {
                    selectedCurrencyIndex = index;
                    currencyNameText.setText(currencyModel.getName());
                }
                currencies.add(currencyModel);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds languages from a JSON array whose objects carry value and label and may carry
     * language_namespace and source_type. The selected language is matched by its country code
     * against value, and parse failures are ignored after keeping the entries already added.
     */
    private void parseLanguages(String languagesJson, LanguageModel selectedLanguage) {
        languages = new ArrayList<>();
        try {
            // With no selected language the code stays empty.
            String selectedLanguageCode = "";
            if (selectedLanguage != null) {
                selectedLanguageCode = selectedLanguage.getCountry_code();
            }

            if (TextUtils.isEmpty(selectedLanguageCode)) {
                if (selectedLanguage != null) {
                    selectedLanguageCode = selectedLanguage.getCountry_code();
                }
            }

            JSONArray currencyList = new JSONArray(languagesJson);
            for (int i = 0; i < currencyList.length(); i++) {
                LanguageModel languageModel = new LanguageModel();

                JSONObject jsonObj = currencyList.getJSONObject(i);
                String langCode = jsonObj.getString("value");
                // The optional fields are set only when present, so languages without them keep
                // the model's defaults.
                if (jsonObj.has("language_namespace")) {
                    languageModel.setLanguage_namespace(jsonObj.getString("language_namespace"));
                }
                if (jsonObj.has("source_type")) {
                    languageModel.setSource_type(jsonObj.getString("source_type"));
                }
                // The value field is stored as the country code, which is the same field the
                // selection is matched on.
                languageModel.setCountry_code(langCode);
                String displayName = jsonObj.getString("label");

                languageModel.setName(displayName);
                if (selectedLanguageCode.equals(langCode)) {
                    selectedLanguageIndex = i;
                    languageNameText.setText(displayName);
                }
                if (selectedLanguageCode.equals(langCode)) {
                    selectedLanguageIndex = i;
                    languageNameText.setText(displayName);
                }
                languages.add(languageModel);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }


    /**
     * Handles code 11. The first successful reply is rendered directly. After that, a reply equal
     * to the stored one re-renders, and a different one shows the updates label instead of
     * replacing the list. The new reply is saved in every successful case.
     */
    private void handleInfoPagesResponse(Message msg) {

        try {
            // Cleared before the isAdded check, so the one-shot reload from onResume is used up
            // even when the reply arrives after detachment.
            if (MainMenuTypeThree.hasMenuPosition) {
                MainMenuTypeThree.hasMenuPosition = false;
            }
            if (!isAdded()) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {

                String response = bundle.getString("TAG");
                String previousResponse = readString("PAGE_RESPONSE", "");
                // No stored response yet means this is the first list, so it is rendered at once.
                if (TextUtils.isEmpty(previousResponse)) {
                    initInfoPages(new JSONArray(response), getResources().getString(R.string.caller_info));
                } else {
                    // Example: the stored list is A and the reply is B. The view keeps showing A,
                    // productsJson takes A if it was empty, the label appears, and B is saved
                    // below. Tapping the label then renders B from storage.
                    if (!previousResponse.equals(response)) {
                        if (AppSession.productsJson == null) {
                            AppSession.productsJson = new JSONArray(previousResponse);
                        }
                        newUpdatesText.setVisibility(View.VISIBLE);
                    } else {
                        // When the reply matches storage, a list still pending in productsJson is
                        // rendered in preference to the reply.
                        if (AppSession.productsJson != null) {
                            initInfoPages(AppSession.productsJson, getResources().getString(R.string.caller_info));
                        } else {
                            initInfoPages(new JSONArray(response), getResources().getString(R.string.caller_info));
                        }
                    }
                }
                // Saving after the comparison is what makes the next reply compare with this one
                // and what the updates label reads back.
                saveString("PAGE_RESPONSE", response);
            } else {
                // On a failed reply the section stays if it already has rows; otherwise the title,
                // list and progress bar are hidden.
                if (infoLayout != null && infoLayout.getChildCount() > 0) {
                    infoLayout.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.VISIBLE);
                } else {
                    infoText.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    infoProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The logout receiver is registered on the activity, not on the local broadcast manager.
        if (logoutReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(logoutReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The local receivers are removed through the activity field.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(moreUpdateReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pullNotificationsReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(contentUpdateReceiver);
    }

    /**
     * A local more_page_content_update_broadcast re-fetches the more-page configuration, which
     * rebuilds the feature-link rows.
     */
    BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMorePageConfig();
        }
    };
    /**
     * On a local pull_notifications_update_broadcast, rows in topIntegrationsLayout tagged "31"
     * get their badge refreshed. renderArrangement tags each feature row with its feature id. This
     * runs only while AppConfig reports a login.
     */
    private BroadcastReceiver pullNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.isLoggedIn && topIntegrationsLayout != null && topIntegrationsLayout.getChildCount() > 0) {
                for (int i = 0; i < topIntegrationsLayout.getChildCount(); i++) {
                    View view = (View) topIntegrationsLayout.getChildAt(i);
                    if (view.getTag() != null && view.getTag().equals("31")) {
                        TextView txtCartCount = (TextView) view.findViewById(R.id.txt_cart_count);
                        // The badge always shows AppConfig.cartCount here; a count of 0 hides it,
                        // and for example a count of 3 shows "3" on a circle tinted with the
                        // feature's color.
                        if (AppConfig.cartCount == 0) {
                            txtCartCount.setVisibility(View.GONE);
                        } else {
                            txtCartCount.setText(String.valueOf(AppConfig.cartCount));
                            txtCartCount.setVisibility(View.VISIBLE);
                            Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
                            drawable.setColorFilter(sessionManager.getFeatureTintColor("31"), PorterDuff.Mode.SRC_ATOP);
                            txtCartCount.setTextColor(sessionManager.getFeatureTextColor("31"));
                            txtCartCount.setBackground(drawable);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles code 38 with the same logic as handleInfoPagesResponse, applied to policies: the
     * stored key is POLICIES_RESPONSE, the pending list is held in AppSession.categoriesJson, and
     * rows go to moreLayout.
     */
    private void handlePoliciesResponse(Message message) {
        try {
            // Cleared before the isAdded check, for the same one-shot reason as in
            // handleInfoPagesResponse.
            if (MainMenuTypeThree.hasMenuPosition) {
                MainMenuTypeThree.hasMenuPosition = false;
            }
            if (!isAdded()) {
                return;
            }
            Bundle bundle = message.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                String response = bundle.getString("TAG");
                String previousResponse = readString("POLICIES_RESPONSE", "");
                if (TextUtils.isEmpty(previousResponse)) {
                    initInfoPages(new JSONArray(response), getResources().getString(R.string.caller_more));
                } else {
                    if (!previousResponse.equals(response)) {
                        if (AppSession.categoriesJson == null) {
                            AppSession.categoriesJson = new JSONArray(previousResponse);
                        }
                        newUpdatesText.setVisibility(View.VISIBLE);
                    } else {
                        if (AppSession.categoriesJson != null) {
                            initInfoPages(AppSession.categoriesJson, getResources().getString(R.string.caller_more));
                        } else {
                            initInfoPages(new JSONArray(response), getResources().getString(R.string.caller_more));
                        }
                    }
                }
                saveString("POLICIES_RESPONSE", response);
            } else {
                // On a failed reply the policy section stays if it has rows, and the progress bar
                // is hidden either way.
                if (moreLayout != null && moreLayout.getChildCount() > 0) {
                    moreLayout.setVisibility(View.VISIBLE);
                    moreTitleText.setVisibility(View.VISIBLE);
                    moreProgressBar.setVisibility(View.GONE);
                } else {
                    moreTitleText.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                    moreProgressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles code 8 for both onResume requests. While attached it first sends
     * user_update_broadcast as a normal broadcast, whatever the status. It then updates the login
     * row unless in preview, and reads the share text and login settings when TAG is config.
     */
    private void handleUserUpdateResponse(Message msg) {
        try {
            if (!isAdded()) {
                return;
            }
            Intent intent = new Intent("user_update_broadcast");
            activity.sendBroadcast(intent);
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                if (!isPreview) {
                    // The login flag changes only when the reply carries it, so the config reply
                    // leaves it untouched and just redraws the row label from it.
                    if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                        isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                    }
                    if (isLoggedIn) {
                        logoutText.setText(getString(R.string.logout));
                    } else {
                        logoutText.setText(getString(R.string.title_login));
                        loginArrow.setVisibility(View.VISIBLE);
                    }
                }
                if (bundle.containsKey("TAG")) {
                    // Only the config reply carries the config JSON; the login-state reply skips
                    // this part.
                    if (bundle.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                        String configString = bundle.getString(getString(R.string.config));
                        JSONObject contactUsConfigJson = new JSONObject(configString);
                        // The share text is read first, so a config missing the login keys still
                        // updates it before getBoolean throws and the catch reports it.
                        shareText = contactUsConfigJson.getString(getString(R.string.share_app));
                        if (!isPreview) {
                            boolean isLoginRequired = contactUsConfigJson.getBoolean(getString(R.string.is_login_btn_req));
                            guestLoginAllowed = contactUsConfigJson.getBoolean(getString(R.string.guest_login));
                            RelativeLayout logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
                            // The login/logout row is shown only when the config asks for a login
                            // button.
                            if (isLoginRequired) {
                                logoutLayout.setVisibility(View.VISIBLE);
                            } else {
                                logoutLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Handles code 24 by emptying the SessionCache maps, whatever the reply status and even when
     * detached; a failure is reported only while attached.
     */
    private void clearCaches(Message msg) {
        try {
            msg.getData();
            SessionCache.cachedPages.clear();
            SessionCache.cachedItems.clear();
            SessionCache.cachedViews.clear();
            SessionCache.cachedPages.clear();
        } catch (Exception e) {
            if (isAdded()) {
                new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }

        }
    }

    /**
     * Handles code 23. On success it rebuilds the toolbar and updates the login flag from the
     * reply if the reply carries it. After a logout it resets Intercom to an anonymous user
     * outside preview apps, broadcasts user_update_broadcast and switches the row to login.
     */
    private void handleLogoutResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                // There is no isAdded check here, so a reply after detachment can fail on
                // getString; the catch then reports only while attached.
                actionListener.setupToolbar();
                if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                }
                if (isLoggedIn) {
                    logoutText.setText(getString(R.string.logout));
                    loginArrow.setVisibility(View.GONE);

                } else {

                    // Preview apps do not use Intercom, so the reset is skipped for them.
                    if (!AppConfig.clientInfo.is_preview_app()) {
                        Intercom.client().logout();
                        Intercom.client().registerUnidentifiedUser();
                    }

                    Intent intent = new Intent("user_update_broadcast");
                    activity.sendBroadcast(intent);

                    logoutText.setText(getString(R.string.title_login));
                    loginArrow.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Shows the stored policies first, filtered against the hidden-policy list, and then fetches
     * fresh ones from ShopPolicies on an io thread, observed on the main thread. The fresh list
     * goes through the same filter and the same compare-with-storage rule as
     * handlePoliciesResponse. Any failure here is swallowed.
     */
    private void loadPolicies() {
        try {
            String response = prefs.getString("POLICIES_RESPONSE", "");
            if (!TextUtils.isEmpty(response)) {
                JSONArray originalArray = new JSONArray(response);
                // An empty stored array only shows or hides the section by its current rows, and
                // no fetch is made on this path.
                if (originalArray.length() > 0) {
                    JSONArray infoArray = new JSONArray();
                    for (int i = 0; i < originalArray.length(); i++) {
                        // Entries without a handle are always kept; entries with a handle are kept
                        // unless the session marks that handle hidden.
                        if (originalArray.getJSONObject(i).has("handle")) {
                            if (!sessionManager.isHiddenPolicy(originalArray.getJSONObject(i).getString("handle"))) {
                                infoArray.put(originalArray.getJSONObject(i));
                            }
                        } else {
                            infoArray.put(originalArray.getJSONObject(i));
                        }
                    }
                    initInfoPages(infoArray, getResources().getString(R.string.caller_more));
                    // The fetch runs only when the network is available. Otherwise the cached rows
                    // stay as they are.
                    if (dataManager.isNetworkAvailable()) {
                        new ShopPolicies(SDKUtility.graphClient()).fetchShopPolicies().toObservable()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        // The result is cast to JSONArray; handlePolicies ignores
                                        // a null result.
                                        handlePolicies((JSONArray) o);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        try {
                                            if (moreLayout != null && moreLayout.getChildCount() > 0) {
                                                moreLayout.setVisibility(View.VISIBLE);
                                                moreTitleText.setVisibility(View.VISIBLE);
                                                moreProgressBar.setVisibility(View.GONE);
                                            } else {
                                                moreTitleText.setVisibility(View.GONE);
                                                moreLayout.setVisibility(View.GONE);
                                                moreProgressBar.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e1) {

                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    // Filters the fetched policies, then compares the filtered
                                    // JSON text with the stored string. The first fetch renders at
                                    // once, a different result shows the updates label and keeps
                                    // the old list in categoriesJson, and an equal result
                                    // re-renders. The filtered text is always saved, so the next
                                    // fetch compares filtered with filtered.
                                    public void handlePolicies(JSONArray policiesResponse) {
                                        if (policiesResponse != null) {
                                            try {
                                                JSONArray infoArray = new JSONArray();
                                                for (int i = 0; i < policiesResponse.length(); i++) {
                                                    if (policiesResponse.getJSONObject(i).has("handle")) {
                                                        if (!sessionManager.isHiddenPolicy(policiesResponse.getJSONObject(i).getString("handle"))) {
                                                            infoArray.put(policiesResponse.getJSONObject(i));
                                                        }
                                                    } else {
                                                        infoArray.put(policiesResponse.getJSONObject(i));
                                                    }
                                                }
                                                String previousResponse = readString("POLICIES_RESPONSE", "");
                                                if (TextUtils.isEmpty(previousResponse)) {
                                                    initInfoPages(infoArray, getResources().getString(R.string.caller_more));
                                                } else {
                                                    // The stored value may have been written raw by
                                                    // handlePoliciesResponse under the same key, so the
                                                    // comparison is between those strings as they are.
                                                    if (!previousResponse.equals(infoArray.toString())) {
                                                        if (AppSession.categoriesJson == null) {
                                                            AppSession.categoriesJson = new JSONArray(previousResponse);
                                                        }
                                                        newUpdatesText.setVisibility(View.VISIBLE);
                                                    } else {
                                                        if (AppSession.categoriesJson != null) {
                                                            initInfoPages(AppSession.categoriesJson, getResources().getString(R.string.caller_more));
                                                        } else {
                                                            initInfoPages(infoArray, getResources().getString(R.string.caller_more));
                                                        }
                                                    }
                                                }
                                                saveString("POLICIES_RESPONSE", infoArray.toString());
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    if (moreLayout != null && moreLayout.getChildCount() > 0) {
                        moreLayout.setVisibility(View.VISIBLE);
                        moreTitleText.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        moreTitleText.setVisibility(View.GONE);
                        moreLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // No stored policies yet: fetch them when the network is available, with the same
                // handling as the cached path.
                if (dataManager.isNetworkAvailable()) {
                    new ShopPolicies(SDKUtility.graphClient()).fetchShopPolicies().toObservable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handlePolicies((JSONArray) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {


                                        if (moreLayout != null && moreLayout.getChildCount() > 0) {
                                            moreLayout.setVisibility(View.VISIBLE);
                                            moreTitleText.setVisibility(View.VISIBLE);
                                            moreProgressBar.setVisibility(View.GONE);
                                        } else {
                                            moreTitleText.setVisibility(View.GONE);
                                            moreLayout.setVisibility(View.GONE);
                                            moreProgressBar.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e1) {

                                    }

                                }

                                @Override
                                public void onComplete() {

                                }

                                // Same filtering, comparison and saving as the handlePolicies of
                                // the cached path. Here storage is usually empty, so the first
                                // result is normally rendered directly.
                                public void handlePolicies(JSONArray policiesResponse) {
                                    if (policiesResponse != null) {
                                        try {
                                            JSONArray infoArray = new JSONArray();
                                            for (int i = 0; i < policiesResponse.length(); i++) {
                                                if (policiesResponse.getJSONObject(i).has("handle")) {
                                                    if (!sessionManager.isHiddenPolicy(policiesResponse.getJSONObject(i).getString("handle"))) {
                                                        infoArray.put(policiesResponse.getJSONObject(i));
                                                    }
                                                } else {
                                                    infoArray.put(policiesResponse.getJSONObject(i));
                                                }
                                            }
                                            String previousResponse = readString("POLICIES_RESPONSE", "");
                                            if (TextUtils.isEmpty(previousResponse)) {
                                                initInfoPages(infoArray, getResources().getString(R.string.caller_more));
                                            } else {
                                                if (!previousResponse.equals(infoArray.toString())) {
                                                    if (AppSession.categoriesJson == null) {
                                                        AppSession.categoriesJson = new JSONArray(previousResponse);
                                                    }
                                                    newUpdatesText.setVisibility(View.VISIBLE);
                                                } else {
                                                    if (AppSession.categoriesJson != null) {
                                                        initInfoPages(AppSession.categoriesJson, getResources().getString(R.string.caller_more));
                                                    } else {
                                                        initInfoPages(infoArray, getResources().getString(R.string.caller_more));
                                                    }
                                                }
                                            }
                                            saveString("POLICIES_RESPONSE", infoArray.toString());
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Renders the newest stored list for each section that has a pending update, clears that
     * section's pending flag, and hides the label. For example, if only categoriesJson is set,
     * just the policy rows are rebuilt from POLICIES_RESPONSE.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                CrashReporter.logToCrashlytics("MorPg-new_updates_available_click-setOnClickListener");
                if (AppSession.productsJson != null) {

                    String response = readString("PAGE_RESPONSE", "");
                    // The stored response, not productsJson, is rendered, because productsJson
                    // holds the older list that was on screen.
                    initInfoPages(new JSONArray(response), getResources().getString(R.string.caller_info));
                    AppSession.productsJson = null;

                }
                if (AppSession.categoriesJson != null) {
                    String response = readString("POLICIES_RESPONSE", "");
                    initInfoPages(new JSONArray(response), getResources().getString(R.string.caller_more));
                    AppSession.categoriesJson = null;
                }
                newUpdatesText.setVisibility(View.GONE);
            } catch (Exception e) {
                new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    };


    /**
     * Rebuilds either the info list or the policy list from a JSON array, chosen by callerName.
     * Each item becomes a row only if it has a non-empty url, body_html or body, checked in that
     * order. After the loop the section is shown if it got rows and hidden if not, and its
     * progress bar is hidden.
     */
    private void initInfoPages(JSONArray infoArray, String callerName) {
        CrashReporter.logToCrashlytics("MorPg-initInfoPages");
        // Only the target section is emptied, so rendering one section leaves the other untouched.
        if (callerName.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            infoLayout.removeAllViews();
        }
        if (callerName.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            moreLayout.removeAllViews();
        }
        for (int i = 0; i < infoArray.length(); i++) {
            // Each item has its own try, so a bad entry is reported and skipped while the rest are
            // still built.
            try {
                String tag, url;
                url = "";
                tag = "";
                boolean enableItem = false;
                final JSONObject item = infoArray.getJSONObject(i);

                // A url item is tagged as a Custom Tab link only while moreWebviewType is
                // "external". An untagged item opens in MainActivityContainer with the item itself
                // as its content.
                if (item.has("url") && !TextUtils.isEmpty(item.getString("url"))) {
                    url = item.getString("url");
                    if (moreWebviewType.equals("external")) {
                        tag = getString(R.string.customtabview);
                    }
                    enableItem = true;
                } else if (item.has("body_html") && !TextUtils.isEmpty(item.getString("body_html"))) {
                    url = item.getString("body_html");
                    enableItem = true;
                } else if (item.has("body") && !TextUtils.isEmpty(item.getString("body"))) {
                    url = item.getString("body");
                    enableItem = true;
                }
                if (enableItem) {
                    final View infoView = inflater.inflate(R.layout.more_list_item, null);
                    final TextView txtView = (TextView) infoView
                            .findViewById(R.id.more_list_item_TextView);
                    // The row built for the last array index hides its divider, so the list does
                    // not end with a line.
                    if (infoArray != null && i == (infoArray.length() - 1)) {
                        TextView divider = (TextView) infoView.findViewById(R.id.more_list_item_divider_TextView);
                        divider.setVisibility(View.GONE);
                    }
                    currentTitle = "";
                    if (item.has("title")) {
                        currentTitle = item.getString("title");
                        // A title that is empty or the literal text "null" is shown as blank; any
                        // other title is parsed as HTML, so markup like bold renders instead of
                        // showing tags.
                        if (TextUtils.isEmpty(currentTitle) || currentTitle.toString().equals("null")) {
                            currentTitle = "";
                            txtView.setText("");
                        } else {
                            txtView.setText(Html.fromHtml(currentTitle));
                        }
                        if (!TextUtils.isEmpty(sessionManager.getTextTransform())) {
                            if (sessionManager.getTextTransform().equalsIgnoreCase("capitalize")) {
                                txtView.setAllCaps(true);
                            }
                        }
                    }
                    // The tag set here is read back in the click handler to choose how the page
                    // opens.
                    infoView.setTag(tag);
                    infoView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                CrashReporter.logToCrashlytics("MorPg-infoView-setOnClickListener");
                                // The click handler reads the current tag and the item's url at
                                // click time, not when the row was built.
                                String tag = (String) view.getTag();
                                sendScreenEvent(getString(R.string.tag_analytics_webview));
                                String url = item.optString("url");
                                if (AppConfig.RestartState.restartPending && !TextUtils.isEmpty("")
                                        && AppConfig.clientInfo.getSelectedLanguage() != null
                                        && !TextUtils.isEmpty(sessionManager.getCountryCode())
                                        && !sessionManager.getCountryCode().equalsIgnoreCase(AppConfig.clientInfo.getSelectedLanguage().getCountry_code())
                                        && item.has("url")
                                        && !url.contains("/" + AppConfig.clientInfo.getSelectedLanguage().getCountry_code() + "/")) {
                                    String domain = Uri.parse(url).getHost();
                                    url = url.replace(domain, domain + "/");
                                    item.remove("url");
                                    item.put("url", url);
                                }
                                // For tagged rows the click is tracked with the row text, and the
                                // url is localized by the session. A url this app handles itself
                                // opens inside MainActivityContainer; any other url opens in a
                                // Custom Tab.
                                if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.customtabview))) {
                                    trackPageClick(txtView.getText().toString());
                                    String localizedUrl = sessionManager.localizeUrl(url);
                                    if (isInternalUrl(localizedUrl)) {
                                        // The feature JSON passed to MainActivityContainer uses
                                        // container id "4", marks it as a deep link, and carries
                                        // the localized url as elements_json.webview_url.
                                        JSONObject featureObj = new JSONObject();
                                        featureObj.put("feature_name", " ");
                                        featureObj.put("container_id", "4");
                                        featureObj.put("app_details", appHelper.buildAppDetails(getActivity()));
                                        featureObj.put("is_deeplink", true);
                                        JSONObject elementsObj = new JSONObject();
                                        elementsObj.put("webview_url", localizedUrl);
                                        featureObj.put("elements_json", elementsObj);
                                        Intent intent = new Intent(getActivity(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureObj.toString());
                                        startActivity(intent);
                                    } else {
                                        // The Custom Tab takes the toolbar color from the session,
                                        // shows the page title, uses a custom close icon and hides
                                        // the url bar on scroll.
                                        Uri uri = Uri.parse(localizedUrl);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(sessionManager.getToolbarColor());
                                        builder.setShowTitle(true);
                                        Bitmap backImage = BitmapFactory.decodeResource(
                                                getResources(), 2131230825);
                                        builder.setCloseButtonIcon(backImage);
                                        builder.enableUrlBarHiding();
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    // Untagged rows open MainActivityContainer with container id
                                    // "3", passing the whole item as elements_json and its title
                                    // as the feature name.
                                    JSONObject featureObj = new JSONObject();
                                    if (item.has("title")) {
                                        featureObj.put("feature_name", item.getString("title"));
                                    } else {
                                        featureObj.put("feature_name", "");
                                    }
                                    featureObj.put("container_id", "3");
                                    featureObj.put("elements_json", item);
                                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", featureObj.toString());
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } catch (Exception e) {
                                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                            }
                        }
                    });
                    // Info rows are always added to their section.
                    if (callerName.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
                        infoLayout.addView(infoView);
                    }
                    if (callerName.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
                        // Policy rows are added only when the stored tag_more flag is true;
                        // otherwise the policy section ends up hidden by the check below.
                        if (readBoolean(getResources().getString(R.string.tag_more), false)) {
                            moreLayout.addView(infoView);
                        }
                    }
                }
            } catch (Exception e) {
                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }

        if (callerName.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            if (infoLayout != null && infoLayout.getChildCount() > 0) {
                infoLayout.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.VISIBLE);
                infoProgressBar.setVisibility(View.GONE);
            } else {
                infoLayout.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                infoProgressBar.setVisibility(View.GONE);
            }
        }

        if (callerName.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            if (moreLayout != null && moreLayout.getChildCount() > 0) {
                moreLayout.setVisibility(View.VISIBLE);
                moreTitleText.setVisibility(View.VISIBLE);
                moreProgressBar.setVisibility(View.GONE);
            } else {
                moreTitleText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                moreProgressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Tells whether Android would open the url in this app: it resolves a VIEW intent for the url
     * to its default activity and compares that activity's package with this app's. When nothing
     * resolves, the handler stays null and the result is false.
     */
    private boolean isInternalUrl(String url) {
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(urlIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHandler = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            currentHandler = resolveInfo.activityInfo.packageName;
        }
        String myPackageName = getActivity().getPackageName();
        return TextUtils.equals(myPackageName, currentHandler);
    }

    @Override
    public void onStart() {
        // The feature-link layout is fetched again on every start, so config changes appear when
        // the user returns to the page.
        super.onStart();
        loadMorePageConfig();
    }

    private void loadMorePageConfig() {
        // Asks for the more_page_configuration config through GetConfigHandler; the result is
        // handled on the main thread, and errors are ignored.
        new GetConfigHandler(activity, "more_page_configuration", new JSONObject())
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {

                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {
                            // object1 must hold the configuration as a JSON string; anything else,
                            // or bad JSON, is ignored and leaves the current rows in place.
                            if (configModel.object1 != null) {
                                String configJson = (String) configModel.object1;
                                JSONObject jsonObject = new JSONObject(configJson);
                                renderArrangement(jsonObject);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                });
    }

    /**
     * Builds the feature-link rows from a config whose top-level show is true. Each arrangement
     * entry with show true becomes either a feature_link row or a no_link section and is placed by
     * its position field. Any exception ends the loop, so entries after a bad one are not
     * rendered.
     */
    public void renderArrangement(JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.has("show") && jsonObject.getBoolean("show")) {
                if (jsonObject.has("arrangement")) {
                    JSONArray arrangementsArray = jsonObject.getJSONArray("arrangement");
                    // Both containers are emptied only when an arrangement array is present, so a
                    // config without one leaves the old rows in place.
                    topIntegrationsLayout.removeAllViews();
                    aboveLoginLayout.removeAllViews();
                    if (arrangementsArray.length() > 0) {
                        topIntegrationsLayout.setVisibility(View.VISIBLE);
                    }
                    // Shared across entries: a feature link without its own title reuses the last title seen.
                    String title = "";
                    for (int index = 0; index < arrangementsArray.length(); index++) {
                        JSONObject arrangementObject = arrangementsArray.getJSONObject(index);
                        // Entries without show, or with show false, are skipped. A link_type other
                        // than feature_link or no_link leaves integrationItem null, so nothing is
                        // added.
                        if (arrangementObject.has("show") && arrangementObject.getBoolean("show")) {
                            View integrationItem = null;
                            String linkType = arrangementObject.getString("link_type");
                            switch (linkType) {
                                case "feature_link":
                                    integrationItem = inflater.inflate(R.layout.items_more_page, null);
                                    TextView txtViewTile = (TextView) integrationItem.findViewById(R.id.txtView_title);
                                    // A row without its own title keeps the layout's default text,
                                    // but finalTitle still carries the last title seen, which is
                                    // what the click events and the inbox screen receive.
                                    if (arrangementObject.has("title")) {
                                        title = arrangementObject.getString("title");
                                        txtViewTile.setText(arrangementObject.getString("title"));
                                    }
                                    final String finalTitle = title;
                                    // The feature is looked up in the session by the entry's id.
                                    // When no feature JSON is found the row is still added, but it
                                    // has no click handler.
                                    String featureJson = sessionManager.getFeatureJson(arrangementObject.getString("id"));
                                    if (!TextUtils.isEmpty(featureJson)) {
                                        final JSONObject featureObj = new JSONObject(featureJson);
                                        final String appFeatureId = featureObj.getString("app_feature_id");

                                        final String featureId = featureObj.getString("feature_id");
                                        final String layoutId = featureObj.getString("layout_id");
                                        // Feature id "31" rows show a badge. For either inbox
                                        // layout the count is the CleverTap inbox message count,
                                        // and for any other layout it is AppConfig.cartCount. A
                                        // count below 1, or a cart count of 0, hides the badge.
                                        if (featureId.equals("31")) {

                                            TextView txtCartCount = (TextView) integrationItem.findViewById(R.id.txt_cart_count);

                                            if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {

                                                int count = AppSession.getCleverTap(activity).getInboxMessageCount();
                                                if (count < 1) txtCartCount.setVisibility(View.GONE);
                                                else {
                                                    txtCartCount.setText(String.valueOf(count));
                                                    txtCartCount.setVisibility(View.VISIBLE);
                                                    txtCartCount.setTextColor(sessionManager.getFeatureTextColor(featureId));
                                                    txtCartCount.setBackground(createBadgeDrawable(featureId));
                                                }

                                            } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {

                                                int count = AppSession.getCleverTap(activity).getInboxMessageCount();
                                                if (count < 1) txtCartCount.setVisibility(View.GONE);
                                                else {
                                                    txtCartCount.setText(String.valueOf(count));
                                                    txtCartCount.setVisibility(View.VISIBLE);
                                                    txtCartCount.setTextColor(sessionManager.getFeatureTextColor(featureId));
                                                    txtCartCount.setBackground(createBadgeDrawable(featureId));
                                                }

                                            } else {
                                                if (AppConfig.cartCount == 0) {
                                                    txtCartCount.setVisibility(View.GONE);
                                                } else {
                                                    txtCartCount.setText(String.valueOf(AppConfig.cartCount));
                                                    txtCartCount.setVisibility(View.VISIBLE);
                                                    txtCartCount.setTextColor(sessionManager.getFeatureTextColor(featureId));
                                                    txtCartCount.setBackground(createBadgeDrawable(featureId));
                                                }
                                            }
                                        }
                                        // The feature id is set as the tag so
                                        // pullNotificationsReceiver can find the "31" row later
                                        // and refresh its badge.
                                        integrationItem.setTag(featureId);
                                        integrationItem.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // Layout id "53" opens directly in
                                                    // MainActivityContainer with container id "0",
                                                    // without the access-token check the later branches
                                                    // need.
                                                    if (!TextUtils.isEmpty(layoutId) && layoutId.equals("53")) {
                                                        featureObj.put("container_id", "0");
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("app_details", AppHelper.getInstance().buildAppDetails(activity).toString());
                                                        bundle.putString("feature_details", featureObj.toString());
                                                        bundle.putString("app_feature_id", appFeatureId);

                                                        Intent intent = new Intent(activity, MainActivityContainer.class);
                                                        intent.putExtra("feature_details", featureObj.toString());
                                                        activity.startActivity(intent);
                                                    } else if (!TextUtils.isEmpty(layoutId) && layoutId.equals(getString(R.string.layout_id_notification_app_inbox))) {
                                                        StoreHelper.INSTANCE.showPushNotificationTheme(activity, finalTitle);
                                                    } else if (sessionManager.getAccessToken().length() > 0) {

                                                        // An enabled feature with an app feature id is
                                                        // mapped from its feature id to a container_id and
                                                        // opened in MainActivityContainer. Other features go
                                                        // through openFeature. Both paths log a
                                                        // feature-linked event with the more page as source.
                                                        if (sessionManager.isFeatureEnabled(appFeatureId)) {
                                                            if (!TextUtils.isEmpty(appFeatureId)) {
                                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "7");
                                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "5");
                                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "2");
                                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "CONTAINER_CATEGORY");
                                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "8");
                                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "CONTAINER_IMAGES_GRID");
                                                                } else if ("31".equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "31");
                                                                } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "CONTAINER_WISHLIST");
                                                                } else if ("32".equalsIgnoreCase(featureId)) {
                                                                    featureObj.put("container_id", "CONTAINER_SEARCH");
                                                                }
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("app_details", appHelper.buildAppDetails(activity).toString());
                                                                bundle.putString("feature_details", featureObj.toString());
                                                                bundle.putString("app_feature_id", appFeatureId);

                                                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                                                intent.putExtra("feature_details", featureObj.toString());
                                                                activity.startActivity(intent);
                                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, finalTitle, getString(R.string.more_page));
                                                            } else {
                                                                openFeature(featureObj, featureId, appFeatureId);
                                                                eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, finalTitle, getString(R.string.more_page));
                                                            }
                                                        } else {
                                                            openFeature(featureObj, featureId, appFeatureId);
                                                            eventLogger.sendFeatureLinkedEvent(activity, appFeatureId, finalTitle, getString(R.string.more_page));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    // Each feature row fills the width and gets a bottom margin
                                    // from top_margin_16 so rows do not touch.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_16);
                                    integrationItem.setLayoutParams(layoutParams);
                                    break;

                                // A no_link entry renders only for type section: a header shown
                                // when there is a title and hidden otherwise, plus its shown
                                // items, laid out vertically by default.
                                case "no_link":
                                    String type = arrangementObject.getString("type");
                                    if (type.equals("section")) {
                                        integrationItem = inflater.inflate(R.layout.more_page_section_item, null);
                                        TextView sectionHeader = (TextView) integrationItem.findViewById(R.id.more_page_section_item_header_textview);
                                        LinearLayout itemsLinearLayout = (LinearLayout) integrationItem.findViewById(R.id.more_page_section_item_LinearLayout);
                                        if (arrangementObject.has("title")) {
                                            sectionHeader.setText(arrangementObject.getString("title"));
                                        } else {
                                            sectionHeader.setVisibility(View.GONE);
                                        }
                                        if (arrangementObject.has("items")) {
                                            String layoutId = "vertical";
                                            if (arrangementObject.has("layout_id")) {
                                                layoutId = arrangementObject.getString("layout_id");
                                            }
                                            JSONArray items = arrangementObject.getJSONArray("items");
                                            if (items.length() > 0) {
                                                // With horizontal_icon_only the items sit side by
                                                // side and each gets weight 1, so they share the
                                                // width equally; for example four icons each take a
                                                // quarter.
                                                if (layoutId.equals("horizontal_icon_only")) {
                                                    itemsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                }
                                                for (int i = 0; i < items.length(); i++) {
                                                    final JSONObject item = items.getJSONObject(i);
                                                    // show is read with getBoolean, so an item without
                                                    // it throws and ends the whole render through the
                                                    // outer catch.
                                                    if (item.getBoolean("show")) {
                                                        View view = inflater.inflate(R.layout.more_list_item, null);
                                                        if (layoutId.equals("horizontal_icon_only")) {
                                                            view = inflater.inflate(R.layout.more_page_image_item, null);
                                                            LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.more_page_image_LinearLayout);
                                                            ImageView imageView = (ImageView) view.findViewById(R.id.more_page_image_ImageView);
                                                            String url = "";
                                                            if (item.has("icon_url")) {
                                                                url = item.getString("icon_url");
                                                            }
                                                            // An icon item without icon_url hides its image
                                                            // instead of loading one.
                                                            if (!TextUtils.isEmpty(url)) {
                                                                StoreHelper.INSTANCE.loadImageOrGif(activity, imageView, url);
                                                            } else {
                                                                imageView.setVisibility(View.GONE);
                                                            }
                                                            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                            imageLayoutParams.weight = 1.0f;
                                                            imageLayoutParams.gravity = Gravity.CENTER;
                                                            view.setLayoutParams(imageLayoutParams);
                                                            view.setPadding((int) getResources().getDimension(R.dimen.top_margin_8)
                                                                    , (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8));
                                                            itemsLinearLayout.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                                                        } else {
                                                            final TextView textView = (TextView) view.findViewById(R.id.more_list_item_TextView);
                                                            // In the vertical layout the row for the last item
                                                            // index hides its divider, as in initInfoPages.
                                                            if (i == (items.length() - 1)) {
                                                                TextView divider = (TextView) view.findViewById(R.id.more_list_item_divider_TextView);
                                                                divider.setVisibility(View.GONE);
                                                            }
                                                            if (item.has("title")) {
                                                                // This writes the shared title variable, so a later
                                                                // feature_link without its own title picks up this
                                                                // item's title.
                                                                title = item.getString("title");
                                                                if (TextUtils.isEmpty(title) || title.equals("null")) {
                                                                    title = "";
                                                                    textView.setText("");
                                                                } else {
                                                                    textView.setText(Html.fromHtml(title));
                                                                }
                                                            } else {
                                                                title = "";
                                                            }
                                                        }
                                                        view.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    CrashReporter.logToCrashlytics("MorPg-infoView-setOnClickListener");
                                                                    String link;
                                                                    // Items without a url do nothing when tapped. With a
                                                                    // url, link_type external_webview opens a Custom Tab
                                                                    // on the localized link, and any other type opens
                                                                    // MainActivityContainer with container id "3" and
                                                                    // the item as content.
                                                                    if (item.has("url")) {
                                                                        link = item.getString("url");
                                                                        String linkType = item.getString("link_type");
                                                                        if (linkType.equals(getString(R.string.external_webview))) {
                                                                            String localizedUrl = sessionManager.localizeUrl(link);

                                                                            Uri uri = Uri.parse(localizedUrl);
                                                                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                                            builder.setToolbarColor(sessionManager.getToolbarColor());
                                                                            builder.setShowTitle(true);
                                                                            Bitmap backImage = BitmapFactory.decodeResource(
                                                                                    getResources(), 2131230825);
                                                                            builder.setCloseButtonIcon(backImage);
                                                                            builder.enableUrlBarHiding();
                                                                            CustomTabsIntent customTabsIntent = builder.build();
                                                                            customTabsIntent.launchUrl(getActivity(), uri);
                                                                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                        } else {
                                                                            JSONObject featureObj = new JSONObject();
                                                                            if (item.has("title")) {
                                                                                featureObj.put("feature_name", item.getString("title"));
                                                                            } else {
                                                                                featureObj.put("feature_name", "");
                                                                            }
                                                                            featureObj.put("container_id", "3");
                                                                            featureObj.put("elements_json", item);
                                                                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                                                            intent.putExtra("feature_details", featureObj.toString());
                                                                            getActivity().startActivity(intent);
                                                                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                                                }
                                                            }
                                                        });
                                                        itemsLinearLayout.addView(view);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                            }
                            if (integrationItem != null) {
                                String position = "top";
                                // isNull is true both when position is missing and when it is JSON
                                // null, so both default to the top container.
                                if (!arrangementObject.isNull("position")) {
                                    position = arrangementObject.getString("position");
                                }
                                if (position.equals("above_login")) {
                                    aboveLoginLayout.addView(integrationItem);
                                } else {
                                    topIntegrationsLayout.addView(integrationItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets container_id on featureObj from the feature id; an id matching no branch keeps whatever
     * container_id featureObj already had. Inside MainActivityContainer the feature starts a new
     * MainActivityContainer, and elsewhere the host's onConfigAction opens it with "more_page" and
     * an empty ConfigModel. Failures are swallowed.
     */
    public void openFeature(JSONObject featureObj, String featureId, String appFeatureId) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "31");
            } else if ("32".equalsIgnoreCase(featureId)) {
                featureObj.put("container_id", "CONTAINER_SEARCH");
            }
            if (isMainActivityContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appHelper.buildAppDetails(activity).toString());
                bundle.putString("feature_details", featureObj.toString());
                bundle.putString("app_feature_id", appFeatureId);
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", featureObj.toString());
                activity.startActivity(intent);
            } else {
                ConfigModel configModel = new ConfigModel();
                actionListener.onConfigAction(appFeatureId, "more_page", configModel);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the circle badge background tinted with the feature's tint color. A white tint is
     * replaced with black so the circle is not drawn white.
     */
    private Drawable createBadgeDrawable(String featureId) {
        Drawable drawable = getResources().getDrawable(R.drawable.circle_background);
        int backgroundColor = sessionManager.getFeatureTintColor(featureId);
        if (backgroundColor == Color.WHITE) {
            backgroundColor = Color.BLACK;
        }
        drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(backgroundColor, BlendModeCompat.SRC_ATOP));
        return drawable;
    }

    @SuppressWarnings("PMD.TooFewBranchesForASwitchStatement")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Check which request we're responding to
            switch (requestCode) {
                // 110 is the currency picker started from the currency row; the label is reread
                // from clientInfo's selected currency and left unchanged when there is none.
                case 110:
                    if (AppConfig.clientInfo.getSelectedCurrency() != null) {
                        currencyNameText.setText(AppConfig.clientInfo.getSelectedCurrency().getName());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Receives logout_broadcast through the activity and puts the row back into its logged-out
     * state. Errors, such as views not yet bound, are swallowed.
     */
    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                logoutText.setText(getString(R.string.title_login));
                loginArrow.setVisibility(View.VISIBLE);
                isLoggedIn = false;
            } catch (Exception e) {

            }
        }

    }
}
