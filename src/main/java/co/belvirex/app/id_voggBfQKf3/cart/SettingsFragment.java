/*
 * Builds a settings screen from remote configuration. setupToolbar requests the "account_setting"
 * config off the main thread, then on the main thread turns each shown section into a row
 * (notification switch, currency, language, support) appended to binding.settingLayout. It then
 * hands any integrations list to checkForUpdate, which adds inline web views or link rows to the
 * top or bottom integration containers. A currency choice comes back through onActivityResult
 * (request 110) or through MessageHandler into handleCurrencyResult, which stores it, tracks the
 * change and broadcasts "update_more_page". Web views get a JsBridge named "AndroidBridge" that
 * lets page script open in-app features, post integration requests, go to login or register, or
 * share text.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.CurrencytListActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.binding.SettingsBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import com.clevertap.android.sdk.CleverTapAPI;

import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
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
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LanguageModel;

/**
 * Fields such as activity, prefs, prefsEditor, sessionManager and dataManager are not declared
 * here, so they come from BaseUpdateFragment. The fields below are written while rows are built
 * and read later by click listeners and async callbacks, so they outlive the method that set them.
 */
public class SettingsFragment extends BaseUpdateFragment {

    //Settings screen

    SettingsBinding binding;
    /**
     * Wraps a MessageHandler so the handler can be addressed through a Messenger. It is created
     * once per view creation.
     */
    private Messenger messenger;
    /**
     * Saved in onCreateView and reused by every add*Item method and by checkForUpdate. Those run
     * later, from the config callback, so they depend on this being set first.
     */
    private LayoutInflater inflater;
    /**
     * Rebuilt from the stored multi-currency JSON on each click of the currency row, in the same
     * order as that JSON array.
     */
    private ArrayList<CurrencyModel> currencies;
    /**
     * Filled in addLanguageItem. The language row opens the list screen only when this holds at
     * least one entry.
     */
    private ArrayList<LanguageModel> languages;
    /**
     * Position in the currency list of the entry matching the current currency code, or of the
     * last choice reported to handleCurrencyResult. It stays 0 until one of those sets it.
     */
    private int selectedCurrencyIndex = 0;
    /**
     * Position of the selected language in languages. It stays 0 when no entry's code matches the
     * selected language.
     */
    private int selectedLanguageIndex = 0;
    /**
     * True only when the launcher activity's class name contains "PreviewMainActivity".
     */
    private boolean isPreview = false;
    /**
     * Non-cancelable. handleCurrencyResult dismisses it before doing anything else.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Taken from config.object2. JsBridge.openURLNew also passes it to
     * ProfileFragment.isIntegrationUrl, which decides whether a page-supplied URL is requested at
     * all.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Value label of the currency row, kept so handleCurrencyResult and onActivityResult can
     * rewrite it after the row was built.
     */
    private TextView currencyValueView;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned Bundle is not kept; setupToolbar reads the arguments again when it builds
        // the config request.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;
        // Inflated before setupToolbar runs, because the config callback adds rows into
        // binding.settingLayout and the integration containers.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings_custom, container, false);

        // Compares the class name of the app's launcher component. For example, a launcher
        // component ending in PreviewMainActivity sets isPreview; any other launcher class leaves
        // it false.
        if (getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
            isPreview = true;
        }

        // A Handler made with no Looper binds to the looper of the creating thread, here the main
        // thread. handleMessage therefore runs where views may be touched.
        messenger = new Messenger(new MessageHandler());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        // Only starts the async config request. The rows appear later, when onNext arrives on the
        // main thread.
        setupToolbar();
        return binding.getRoot();
    }

    //Method to add the notification button
    private void addSettingItem(JSONObject section) {
        try {
            // Each row is a fresh setting_list_item inflated without a parent. It joins
            // settingLayout only at the end, so an exception before that leaves no row behind.
            View view = inflater.inflate(R.layout.setting_list_item, null);
            TextView titleView = view.findViewById(R.id.list_item_TextView_title);
            TextView valueView = view.findViewById(R.id.list_item_TextView_title_value);

            ImageView iv = view.findViewById(R.id.more_list_item_image);
            iv.setVisibility(View.GONE);
            Switch switchButton = view.findViewById(R.id.switchButtonNotification);

            String title;
            if (section.has("title")) {
                title = section.getString("title");
                titleView.setText(title);
            }

            // The switch is always shown for this row. Both the read of the stored state and the
            // write in the listener go through the same PlobalFunctions booleanPreference call,
            // with different arguments.
            switchButton.setVisibility(View.VISIBLE);

            // Get the local state
            boolean currentState = PlobalFunctions.getInstance(activity.getApplicationContext()).booleanPreference(false, false);

            //Set the text according to the local state
            if (currentState) {
                valueView.setText(getString(R.string.on));
            } else {
                valueView.setText(getString(R.string.off));
            }

            //Set the toggle button according to the local state
            switchButton.setChecked(currentState);

            // On each toggle the listener updates the On/Off label first, then stores the new
            // state locally, then pushes the profile. The local preference is therefore written
            // even if the profile push fails.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    //Set the text according to the change in state
                    if (isChecked) {
                        valueView.setText(getString(R.string.on));
                    } else {
                        valueView.setText(getString(R.string.off));
                    }

                    //Update the toggle state into the local variable
                    PlobalFunctions.getInstance(activity.getApplicationContext()).booleanPreference(true, isChecked);

                    //Update the push notification preference through clevertap
                    updateCleverTapProfile(isChecked);
                }
            });

            // Rows are appended in the order their sections appear in the config array.
            binding.settingLayout.addView(view);
        } catch (Exception e) {

        }

    }
    /**
     * Builds a profile map from the current customer and pushes it to the CleverTap instance held
     * by AppSession. Only MSG-push follows the switch; MSG-email and MSG-sms are sent as true on
     * every push. Any exception is sent to CrashReportTask instead of being thrown.
     */
    private void updateCleverTapProfile(boolean isChecked) {
        try {
            CleverTapAPI cleverTap = AppSession.getCleverTap(activity);

            SDKUtility.getInstance(activity);

            Map<String, Object> map = new HashMap<>();
            CustomerModel customer = SDKUtility.getCustomer();

            // Built by string concatenation. For example, first name "Ann" and last name "Lee"
            // give "Ann Lee", and a null first name gives "null Lee".
            map.put("Name", customer.firstName + " " + customer.lastName);
            map.put("Email", customer.email);
            map.put("Identity", customer.id);
            map.put("MSG-email", true);
            map.put("MSG-push", isChecked);
            map.put("MSG-sms", true);

            // Sent before logging, so a failure while logging the entries below does not undo the
            // push.
            cleverTap.pushProfile(map);

            Logger.debug("SettingPg-", "Analytics : Clevertap");
            // Debug log of every key and value under the "SettingPg-" tag.
            for (Map.Entry<String, Object> entrySet : map.entrySet()) {
                Logger.debug("SettingPg-", entrySet.getKey().toString() + " : " + entrySet.getValue().toString());
            }

        } catch (Exception e) {
            // The report carries the client credentials and the simple class name of the
            // fragment's context.
            new CrashReportTask(activity, e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getContext().getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds a row with the section's title and, when present, its subtitle as the value text. The
     * chevron image is hidden, as in the other rows.
     */
    private void addSupportItem(JSONObject section) {
        try {
            View view = inflater.inflate(R.layout.setting_list_item, null);
            TextView titleView = view.findViewById(R.id.list_item_TextView_title);
            TextView valueView = view.findViewById(R.id.list_item_TextView_title_value);
            ImageView iv = view.findViewById(R.id.more_list_item_image);
            iv.setVisibility(View.GONE);
            // email receives the subtitle text when it is present and non-empty.
            String title, email = "";
            if (section.has("title")) {
                title = section.getString("title");
                titleView.setText(title);
            }
            // A missing subtitle and an empty one are handled alike: the value label is hidden.
            if (section.has("subtitle") && !TextUtils.isEmpty(section.getString("subtitle"))) {
                email = section.getString("subtitle");
                valueView.setText(email);
            } else {
                valueView.setVisibility(View.GONE);
            }
            // The click listener is registered with an empty body.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            binding.settingLayout.addView(view);

        } catch (Exception e) {

        }
    }

    //Method to add the language button
    private void addLanguageItem(JSONObject section) {
        // country_code receives the selected language's code. It is compared against each entry's
        // "value" below to pick the displayed label.
        String country_code = "", code;
        try {
            // Language list data; the item is only shown when it is available
            String languageData = "";

            // The whole row, including its parsing, is built only while
            // AppConfig.RestartState.restartPending is set and languageData is non-empty.
            // Otherwise nothing is added and languages stays as it was.
            if (AppConfig.RestartState.restartPending && !TextUtils.isEmpty(languageData)) {
                View view = inflater.inflate(R.layout.setting_list_item, null);
                TextView titleView = view.findViewById(R.id.list_item_TextView_title);
                final TextView valueView = view.findViewById(R.id.list_item_TextView_title_value);
                String title;
                if (section.has("title")) {
                    title = section.getString("title");
                    titleView.setText(title);
                }

                // The subtitle is shown first. A matching entry in the parsed list overwrites it
                // and makes the label visible again.
                if (section.has("subtitle") && !TextUtils.isEmpty(section.getString("subtitle"))) {
                    code = section.getString("subtitle");
                    valueView.setText(code);
                } else {
                    valueView.setVisibility(View.GONE);
                }
                // Opens CurrencytListActivity with "currency" set to false, which is the same
                // screen the currency row uses. The click does nothing until languages holds at
                // least one entry.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (languages != null && languages.size() > 0) {
                            Intent intent = new Intent(activity, CurrencytListActivity.class);
                            intent.putExtra("currency", false);
                            startActivity(intent);
                        }

                    }
                });
                try {
                    // Expects an object with a "languages" array whose entries hold "value" (the
                    // code), "label" and an optional "language_namespace". A null or missing array
                    // leaves languages unchanged.
                    JSONObject data = new JSONObject(languageData);
                    if (!data.isNull("languages")) {

                        JSONArray jsonArrayLanguage = data.getJSONArray("languages");
                        if (jsonArrayLanguage.length() > 0) {

                            LanguageModel selectedLanguage = AppConfig.clientInfo.getSelectedLanguage();
                            // Replaced only when the array is non-empty, so an empty array keeps
                            // any earlier list.
                            languages = new ArrayList<>();

                            if (selectedLanguage != null) {
                                country_code = selectedLanguage.getCountry_code();
                            }

                            // An entry missing "value" or "label" throws and ends the loop,
                            // keeping the models already added. For example, with entries
                            // en/English and fr/French and a selected code of "fr",
                            // selectedLanguageIndex becomes 1 and the label shows French.
                            try {
                                for (int i = 0; i < jsonArrayLanguage.length(); i++) {
                                    LanguageModel model = new LanguageModel();
                                    JSONObject jsonObject = jsonArrayLanguage.getJSONObject(i);
                                    code = jsonObject.getString("value");

                                    if (jsonObject.has("language_namespace"))
                                        model.setLanguage_namespace(jsonObject.getString("language_namespace"));

                                    model.setCountry_code(code);
                                    String key = jsonObject.getString("label");
                                    model.setName(key);

                                    // Check the default locale
                                    if (country_code.equals(code)) {
                                        selectedLanguageIndex = i;
                                        valueView.setText(key);
                                        valueView.setVisibility(View.VISIBLE);
                                    }

                                    languages.add(model);
                                }
                            } catch (Exception e) {
                                String msg = e.getLocalizedMessage();
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // Added even when parsing failed, because the parse has its own catch inside this
                // branch.
                binding.settingLayout.addView(view);
            }
        } catch (Exception e) {

        }

    }

    //method to add the currency button
    private void addCurrencyItem(JSONObject section) {
        // The value label is stored in currencyValueView so later results can update this row.
        try {
            View view = inflater.inflate(R.layout.setting_list_item, null);
            TextView titleView = view.findViewById(R.id.list_item_TextView_title);
            currencyValueView = view.findViewById(R.id.list_item_TextView_title_value);
            String title, code;
            if (section.has("title")) {
                title = section.getString("title");
                titleView.setText(title);
            }

            //Get the selected currency value
            CurrencyModel selectedCurrency = AppConfig.clientInfo.getSelectedCurrency();
            // Shows the selected currency's name, or AppConfig's base currency value when nothing
            // is selected yet.
            code = selectedCurrency != null ? selectedCurrency.getName() : AppConfig.clientInfo.getCurrency();
            currencyValueView.setText(code);
            currencyValueView.setVisibility(View.VISIBLE);

            // Read once, when the row is built, and captured by the listener. When the flag is
            // false the click does nothing.
            boolean isMultiCurrency = prefs.getBoolean(activity.getString(R.string.tag_multi_currency), false);

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The list is rebuilt from the stored JSON on every click, so changes to that
                    // preference show up without rebuilding the row.
                    if (isMultiCurrency) {
                        CurrencyModel currencyModel = AppConfig.clientInfo.getSelectedCurrency();
                        String currencyPref = prefs.getString(activity.getString(R.string.tag_multi_currency_list), "");
                        currencies = new ArrayList<>();

                        JSONArray jsonArray;
                        String key, code, cde;
                        // The code that marks the current entry: the selected currency's code,
                        // else the client's base currency.
                        String cc = currencyModel != null ? currencyModel.getCurrency_code() : AppConfig.clientInfo.getCurrency();

                        try {
                            jsonArray = new JSONArray(currencyPref);


                            // Each entry must hold "value", "format", "decimal" and "label". A
                            // missing key throws and ends the loop, keeping the models built so
                            // far.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CurrencyModel model = new CurrencyModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                cde = jsonObject.getString("value");
                                String format = jsonObject.getString("format");
                                model.setDecimal(jsonObject.getString("decimal"));

                                model.setCurrency_code(cde);
                                model.setCurrency_format(format);
                                key = jsonObject.getString("label");

                                // Currency.getInstance throws for codes it does not know. In that
                                // case the entry's label becomes the name; otherwise the locale's
                                // display name is used. For example, "EUR" in an English locale
                                // becomes "Euro".
                                try {
                                    Currency currencyCode = Currency.getInstance(cde);
                                    code = currencyCode.getDisplayName();
                                } catch (Exception e) {
                                    code = key;
                                }
                                model.setName(code);

                                // Check the default locale
                                if (cc.equals(cde)) {
                                    selectedCurrencyIndex = i;
                                    currencyValueView.setText(code);
                                }

                                currencies.add(model);
                            }
                        } catch (Exception e) {
                            String msg = e.getLocalizedMessage();
                        }

                        // Started even if parsing failed. Request code 110 is the one
                        // onActivityResult checks.
                        Intent intent = new Intent(activity, CurrencytListActivity.class);
                        intent.putExtra("currency", true);
                        startActivityForResult(intent, 110);


                    }
                }
            });

            binding.settingLayout.addView(view);
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches message code 60 to handleCurrencyResult and ignores every other code.
     */
    private class MessageHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 60:
                    handleCurrencyResult(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads REQUEST_STATUS, the position under tag_position and the CurrencyModel parcel under
     * "ID" from the message bundle. On success it updates the label and index, stores the model,
     * tracks the change and broadcasts.
     */
    private void handleCurrencyResult(Message msg) {
        try {
            // Dismissed first, even when the fragment is no longer added, so the dialog cannot
            // stay up.
            progressDialog.dismiss();
            // Views and getString need an attached fragment, so a late reply after detachment is
            // dropped.
            if (isAdded()) {
                Bundle bundle = msg.getData();
                boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
                if (isSuccess) {
                    int position = bundle.getInt(getString(R.string.tag_position));
                    CurrencyModel currencyModel = bundle.getParcelable("ID");
                    currencyValueView.setText(currencyModel.getName());
                    selectedCurrencyIndex = position;
                    // Stores the model's toString() form. commit() writes synchronously, so the
                    // value is saved before the broadcast below.
                    prefsEditor.putString(getString(R.string.tag_selected_currency), currencyModel.toString());
                    prefsEditor.commit();

                    //Track
                    if(AppConfig.clientInfo.getSelectedCurrency() !=null){
                        LinkedHashMap<String, Object> currencyChanged = new LinkedHashMap<>();
                        currencyChanged.put("Name" , currencyModel.getName());
                        currencyChanged.put("Code" , currencyModel.getCurrency_code());
                        currencyChanged.put("Previous Code" , AppConfig.clientInfo.getSelectedCurrency().getCurrency_code());
                        currencyChanged.put("Previous Name" , AppConfig.clientInfo.getSelectedCurrency().getName());

                        sessionManager.trackEvent("Currency Changed", currencyChanged);
                    }

                    //Update the appconfig model
                    AppConfig.clientInfo.setSelectedCurrency(currencyModel);

                    // Local broadcast with action "update_more_page", sent only after AppConfig
                    // holds the new currency.
                    Intent nt = new Intent("update_more_page");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(nt);
                } else {
                    // A failed request shows a toast only when there is no connection; other
                    // failures pass silently.
                    if (!dataManager.isConnected())
                        showCustomToast(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {

        }
    }

    //Load the settings configuration and build the setting items
    private void setupToolbar() {
        // Carries app_feature_id from the arguments when present. org.json's put with a null value
        // removes the key, so missing arguments or a missing key send an empty request object.
        JSONObject jsonRequest = new JSONObject();
        try {
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                jsonRequest.put("app_feature_id", mBundle.containsKey("app_feature_id") ? mBundle.getString("app_feature_id") : null);
            }
        } catch (Exception e) {
        }
        // subscribeOn(io) runs the config request off the main thread, and observeOn(mainThread)
        // delivers onNext on the main thread. That lets the callback add views directly.
        new GetConfigHandler(activity.getApplicationContext(), "account_setting", jsonRequest).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {

                    @Override
                    public void onNext(ConfigModel config) {
                        try {
                            // The config can arrive after the fragment is detached. In that case
                            // nothing is built.
                            if (isAdded()) {

                                // object1 must be a JSONArray of sections. Casting a null
                                // reference succeeds, so the null check after the cast still
                                // holds.
                                JSONArray configJson = (JSONArray) config.object1;
                                if (config.object1 != null && configJson.length() > 0) {
                                    for (int i = 0; i < configJson.length(); i++) {
                                        JSONObject section = configJson.getJSONObject(i);
                                        // A section needs "show" set to true and an "id". Ids
                                        // other than the four below are skipped. For example,
                                        // [{id:"currency",show:true},{id:"notification",show:false}]
                                        // adds only the currency row.
                                        if (section.has("show") && section.getBoolean("show") && section.has("id") && !TextUtils.isEmpty("id")) {
                                            switch (section.getString("id")) {
                                                // Notification on/off
                                                case "notification":
                                                    addSettingItem(section);
                                                    break;
                                                case "currency":
                                                    addCurrencyItem(section);
                                                    break;
                                                case "language":
                                                    addLanguageItem(section);
                                                    break;
                                                case "support":
                                                    addSupportItem(section);
                                                    break;
                                            }
                                        }
                                    }
                                }

                                //Show the additional integrations
                                if (config.object2 != null) {
                                    // object2 is cast to a list of IntegrationsModel without
                                    // checks. A different type throws and is swallowed by the
                                    // catch below.
                                    integrations = (ArrayList<IntegrationsModel>) config.object2;
                                    if (integrations.size() > 0) {
                                        // Both containers are cleared before checkForUpdate adds
                                        // views, so a repeated config delivery does not duplicate
                                        // integration rows.
                                        binding.settingTopIntegrations.removeAllViews();
                                        binding.settingBottomIntegrations.removeAllViews();
                                        checkForUpdate();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // A failed config request adds no rows and shows nothing.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }




    /**
     * Builds a view only for integrations of type "webview"; other types are skipped. Each view
     * goes above or below the settings by its position. One exception anywhere ends the loop for
     * the remaining integrations.
     */
    public void checkForUpdate() {
        try {

            for (int i = 0; i < integrations.size(); i++) {


                IntegrationsModel integrationsModel = integrations.get(i);
                String type = integrationsModel.getType();
                View view = null;

                // Reset for each integration, so one integration's title or display never carries
                // into the next.
                String title = "", display = "";
                switch (type) {
                    case "webview":
                        if (integrationsModel.getDetailsObject() != null) {
                            try {
                                // The details object is re-parsed from its string form. A parse
                                // failure leaves title and display empty, which leads to the
                                // link-row branch.
                                JSONObject detailJson = new JSONObject(integrationsModel.getDetailsObject().toString());

                                if (detailJson.has("display")) {
                                    display = detailJson.getString("display");
                                }
                                if (detailJson.has("title")) {
                                    title = detailJson.getString("title");
                                }
                            } catch (Exception e) {

                            }
                        }

                        // "inline", in any case, embeds a web view that fetches its HTML now.
                        // Every other display value, including empty, produces a tappable row.
                        if (!TextUtils.isEmpty(display) && display.equalsIgnoreCase("inline")) {
                            //inline
                            view =
                                    inflater.inflate(R.layout.webview_integrations, null);
                            final ProgressBar progressBar = view.findViewById(R.id.webview_1_progressBar);

                            integrationsModel.getPosition();
                            final WebView webView = view.findViewById(R.id.webview_1_webview);
                            // Links on the same host as the integration's URL stay inside the web
                            // view (returning false). Links on any other host go to an ACTION_VIEW
                            // intent and return true. A failure to start that intent is ignored.
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    String host = Uri.parse(url).getHost();
                                    if (host != null && host.equalsIgnoreCase(Uri.parse(integrationsModel.getValue()).getHost())) {
                                        return false;
                                    }
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (Exception e) {
                                    }
                                    return true;
                                }
                            });

                            // JavaScript must be on for the page to call AndroidBridge. DOM
                            // storage and, from API 21, third-party cookies are enabled for the
                            // same page.
                            webView.getSettings().setJavaScriptEnabled(true);

                            if (Build.VERSION.SDK_INT >= 21) {
                                android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                            }

                            // Exposes JsBridge to page script as window.AndroidBridge. The bridge
                            // can start activities and post requests on the page's behalf.
                            webView.addJavascriptInterface(new JsBridge(getContext()), "AndroidBridge");
                            if (Build.VERSION.SDK_INT >= 21) {
                                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                            }
                            webView.getSettings().setDomStorageEnabled(true);

                            AppHelper  appHelper = AppHelper.getInstance();
                            JSONObject jsonObject = new JSONObject();

                            // The request body is {"json_data": appData}. appData is the app's
                            // standard params plus shop domain, integration label, integration id
                            // and get_customer_details set to 1.
                            JSONObject appData = appHelper.buildRequestParams(activity, (AddressModel) null);

                            appData.put("shop", AppConfig.clientInfo.getMyshopify_domain());
                            appData.put("integration", integrationsModel.getLabel());
                            appData.put("info", integrationsModel.getId());
                            appData.put("get_customer_details", 1);

                            jsonObject.put("json_data", appData);

                            JSONObject headers = new JSONObject();

                            try {
                                headers.put("Version-No", String.valueOf(67L));

                            } catch (Exception e) {

                            }

                            // A final copy so the response callback can read the integration's URL
                            // as the base URL.
                            final IntegrationsModel integration = integrationsModel;
                            // Runs on a new thread and delivers on the main thread, where the
                            // views are touched. An empty response leaves the progress bar showing
                            // and the web view hidden.
                            new IntegrationRequest(integrationsModel.getValue(), jsonObject, headers).execute()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                                        @Override
                                        public void onNext(String s) {
                                            handleResponse(s);
                                        }

                                        private void handleResponse(String response) {
                                            if (!TextUtils.isEmpty(response)) {
                                                progressBar.setVisibility(View.GONE);
                                                webView.setVisibility(View.VISIBLE);
                                                // Using the integration URL as base lets relative
                                                // links and scripts in the returned HTML resolve
                                                // against that URL. It also makes the host check
                                                // above treat same-site links as internal.
                                                webView.loadDataWithBaseURL(integration.getValue(), response, "text/html; charset=UTF-8", null, null);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // On failure both the spinner and the web view are
                                            // hidden, so the inline block collapses.
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                        } else if (!display.equalsIgnoreCase("inline")) {
                            // Link row: the value label is hidden, and the title is shown only
                            // when the details gave one.
                            view = inflater.inflate(R.layout.setting_list_item,
                                    null);
                            view.setTag(type);
                            TextView buttonTextView = view.findViewById(R.id.list_item_TextView_title);
                            TextView valueTextView = view.findViewById(R.id.list_item_TextView_title_value);
                            valueTextView.setVisibility(View.GONE);

                            if (!TextUtils.isEmpty(title)) {
                                buttonTextView.setVisibility(View.VISIBLE);
                                buttonTextView.setText(title);
                            }
                            // Copied into final locals for the click listener. display becomes
                            // open_links_in, which handleIntegrationClick uses to pick browser,
                            // dialog or in-app handling.
                            final String titleText = title, openLinksIn = display;

                            view.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {


                                    try {
                                        JSONObject jsonObject = new JSONObject();

                                        jsonObject.put("url", integrationsModel.getValue());
                                        jsonObject.put("title", titleText);
                                        jsonObject.put("open_links_in", openLinksIn);
                                        handleIntegrationClick(jsonObject, integrationsModel);
                                    } catch (Exception e) {

                                    }

                                }
                            });
                        }
                        break;
                    default:
                        break;

                }


                // Only "above_setting" and "below_setting" place the view; any other position
                // drops it. The padding is in pixels and is set on the container each time a view
                // is added.
                if (view != null) {

                    String position = integrationsModel.getPosition();
                    view.setTag(integrationsModel);

                    switch (position) {
                        case "above_setting":
                            binding.settingTopIntegrations.addView(view);
                            binding.settingTopIntegrations.setPadding(0, 20, 0, 0);
                            break;

                        case "below_setting":
                            binding.settingBottomIntegrations.addView(view);
                            binding.settingBottomIntegrations.setPadding(0, 0, 0, 20);
                            break;
                        default:
                            break;
                    }
                }

            }
        } catch (Exception e) {


        }

    }

    /**
     * Reads url, title and open_links_in from the JSON and acts only when the url is non-empty.
     * open_links_in selects one of three ways to open; any other value does nothing.
     */
    private void handleIntegrationClick(JSONObject jsonObject, final IntegrationsModel integrationsModel) {
        if (jsonObject != null) {
            try {

                String url, type;
                String description;
                if (jsonObject.has("resonse_data")) {
                    jsonObject.getString("resonse_data");
                }


                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                } else {
                    url = "";
                }

                if (jsonObject.has("title")) {
                    description = jsonObject.getString("title");
                } else {
                    description = "";
                }

                if (jsonObject.has("open_links_in")) {
                    type = jsonObject.getString("open_links_in");
                } else {
                    // Only an absent key falls back to "dialog". A present but different value
                    // goes to the switch as it is.
                    type = "dialog";
                }


                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        // Opens a Custom Tab tinted with the session theme color, showing the page
                        // title and a custom close icon, and hiding the URL bar on scroll. The
                        // slide transition is applied to the hosting activity.
                        case "browser":
                            Uri uri = Uri.parse(url);


                            final CustomTabsIntent.Builder builder =
                                    new CustomTabsIntent.Builder();

                            builder.setToolbarColor(sessionManager.getThemeColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_action));
                            builder.enableUrlBarHiding();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(getActivity(), uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;

                        // Posted to the UI thread before showing the sheet, because fragment
                        // transactions must run there.
                        case "dialog":
                            final String finalUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showIntegrationDialog(finalUrl, integrationsModel);
                                }
                            });
                            break;

                        // Launches MainActivityContainer with a feature_details JSON holding
                        // feature_name (the title, or ""), container_id "4", app_details, and
                        // elements_json with the URL under both webview_url and url and
                        // request_method "loyalty".
                        case "in_app":

                            AppHelper appHelper = new AppHelper();
                            JSONObject featureDetails = new JSONObject();
                            if (!jsonObject.isNull("title")) {
                                description = jsonObject.getString("title");
                            }
                            if (!TextUtils.isEmpty(description)) {
                                featureDetails.put("feature_name", description);
                            } else {
                                featureDetails.put("feature_name", "");
                            }
                            featureDetails.put("container_id", "4");
                            JSONObject appDetails = appHelper.buildAppDetails(
                                    activity);
                            featureDetails.put("app_details", appDetails);

                            JSONObject elementsJson = new JSONObject();
                            elementsJson.put("webview_url", url);
                            elementsJson.put("url", url);
                            elementsJson.put("request_method", "loyalty");
                            featureDetails.put("elements_json", elementsJson);
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", featureDetails.toString());
                            startActivity(intent);

                            break;

                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Shows a WebViewSheet with the URL and the serialized integration as arguments. An empty URL
     * shows nothing.
     */
    public void showIntegrationDialog(String url, IntegrationsModel integrationsModel) {
        if (!TextUtils.isEmpty(url)) {
            WebViewSheet webViewSheet = new WebViewSheet();

            Bundle args = new Bundle();
            args.putString("url", url);
            args.putSerializable("integrationsModel", integrationsModel);
            webViewSheet.setArguments(args);
            webViewSheet.show(activity.getSupportFragmentManager(), webViewSheet.getTag());
        }
    }

    //Show the links in the dialog box
    private void showWebDialog(String html) {
        // Reuses the inline integration layout inside a titleless, cancelable dialog. The spinner
        // is hidden at once because the HTML is already in hand.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webView = dialog.findViewById(R.id.webview_1_webview);
        final ProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        webView.setWebViewClient(new WebViewClient());

        // A null base URL loads the HTML with no origin of its own, so relative links in it do not
        // resolve against any integration host.
        webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", null, null);

        webView.getSettings().setJavaScriptEnabled(true);

        // Gives the dialog page the same bridge, so its script can open further dialogs, redirect
        // or share.
        webView.addJavascriptInterface(new JsBridge(activity), "AndroidBridge");
        dialog.show();
    }

    /**
     * Only request 110, the currency list, is handled here. The label is refreshed from whatever
     * AppConfig now holds as the selected currency. Other request codes are passed to super and
     * otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 110) {
                if (AppConfig.clientInfo.getSelectedCurrency() != null) {
                    currencyValueView.setText(AppConfig.clientInfo.getSelectedCurrency().getName());
                }
            }
        } catch (Exception e) {

        }
    }

    //JavaScript bridge exposed to the integration web views
    public class JsBridge {
        /**
         * Kept from the constructor, but the methods below use the enclosing fragment's activity,
         * fields and startActivity instead.
         */
        private Context context;

        // Instantiate the interface and set the context
        public JsBridge(Context c) {
            context = c;
        }

        /**
         * Called from page script with a JSON string. With "type" of "in_app" it starts
         * MainActivityContainer (request 301) with the request and app params as elements_json.
         * Otherwise it posts the request to its "url" and shows the returned HTML in a dialog. A
         * parse failure prints the stack trace and returns.
         */
        @JavascriptInterface
        public void openURLNew(String response) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            JSONObject requestJson = null;
            try {
                requestJson = new JSONObject(response);
                String linkType = "";
                if (requestJson.has("type")) {
                    linkType = requestJson.getString("type");
                }
                if (linkType.equals("in_app")) {

                    AppHelper appHelper = new AppHelper();
                    JSONObject jsonObject = new JSONObject();
                    // getString throws when "title" is missing. The outer catch then returns
                    // without opening anything.
                    String title = requestJson.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        jsonObject.put("feature_name", title);
                    } else {
                        jsonObject.put("feature_name", "");
                    }
                    jsonObject.put("container_id", "4");
                    JSONObject appDetails = appHelper.buildAppDetails(activity);
                    jsonObject.put("app_details", appDetails);

                    JSONObject appData = appHelper.buildRequestParams(activity, (AddressModel) null);

                    // Copies every app param into the page's request. A key present in both ends
                    // with the app's value.
                    Iterator<String> appDataiterator = appData.keys();
                    while (appDataiterator.hasNext()) {
                        String key = null;
                        try {
                            key = appDataiterator.next();
                            requestJson.put(key, appData.get(key));
                        } catch (Exception e) {
                        }
                    }

                    jsonObject.put("elements_json", requestJson);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivityForResult(intent, 301);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // A missing "url" throws and is swallowed. A URL rejected by isIntegrationUrl
                // against the loaded integrations returns before any request is made.
                String url = requestJson.getString("url");
                if (!ProfileFragment.isIntegrationUrl(url, integrations)) {
                    return;
                }

                AppHelper appHelper;
                JSONObject appData;
                appHelper = AppHelper.getInstance();

                appData = appHelper.buildRequestParams(activity, (AddressModel) null);


                Iterator<String> appDataiterator = appData.keys();
                while (appDataiterator.hasNext()) {
                    String key = null;
                    try {
                        key = appDataiterator.next();
                        requestJson.put(key, appData.get(key));
                    } catch (Exception e) {
                    }
                }

                JSONObject headers = new JSONObject();
                try {
                    headers.put("Version-No", String.valueOf(67L));

                } catch (Exception e) {

                }

                // JavascriptInterface calls arrive on a background thread. observeOn(mainThread)
                // makes showWebDialog build its Dialog on the main thread.
                new IntegrationRequest(url, requestJson, headers).execute()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                            @Override
                            public void onNext(String s) {
                                handleResponse(s);
                            }

                            private void handleResponse(String response) {
                                if (!TextUtils.isEmpty(response)) {
                                    showWebDialog(response);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request hides the whole top integrations container, not
                                // only the content tied to this call.
                                binding.settingTopIntegrations.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {


            }


        }

        /**
         * Called from page script with JSON holding app_feature_id. "loginscreen" opens
         * LoginActivity (request 201) with guest and place-order extras and the profile source
         * screen. "registerscreen" opens LoginRegisterActivity with CLEAR_TOP (request 202). Other
         * values do nothing.
         */
        @JavascriptInterface
        public void redirectTo(String response) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                JSONObject jsonObject = new JSONObject(response);
                String featureId = "";
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                switch (featureId) {
                    case "loginscreen":
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    case "registerscreen":
                        intent = new Intent(activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {

            }
        }

        /**
         * Shares the raw string from the page as text/plain through a chooser titled "Sharing via
         * " plus the app name. A failure to start the chooser is ignored.
         */
        @JavascriptInterface
        public void shareData(String response) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, response);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Sharing via " + getString(R.string.app_name)));

            } catch (Exception e) {

            }
        }
    }

}
