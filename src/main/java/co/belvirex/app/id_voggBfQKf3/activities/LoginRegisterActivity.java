/*
 * Runs the account registration screen: once the background service connects it asks for a form
 * definition, turns each JSON field into an input view, validates what the user typed and sends
 * the collected FormModel list back through the service. formModels and the children of
 * formContainer are kept in the same order, and validation uses that shared position to find the
 * view for each field. Service replies arrive on MessageHandler, tagged either init (the form) or
 * register (the outcome). Settings cached in prefs add integration web pages, a post-registration
 * hook URL and script-reported validation errors. Those pages can open a camera or file picker,
 * whose pending callback is stored in one field and answered by whichever path ends the pick.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import co.belvirex.app.store.view.ErrorSpan;
import co.belvirex.app.id_voggBfQKf3.view.LinkClickMovementMethod;

import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.cart3.JsonObjectPostRequestV2;
import ecommerce.plobalapps.shopify.cart3.JsonPostRequest;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Uses prefs, appConfig, showToast, showConfirmDialog, saveBoolean, setStyledTitle and
 * sendMessageTo, which come from BaseActivity.
 */
public class LoginRegisterActivity extends BaseActivity{

    /**
     * Holds one child view per entry in formModels, in the same order; validation looks up each
     * field's TextInputLayout by that shared position.
     */
    private LinearLayout formContainer;
    /**
     * Set by openSearch from the last script hook whose call flag is true. When non-empty, a
     * successful registration posts to it and the returned actions decide how the screen ends,
     * instead of finishing at once.
     */
    private String hookUrl;
    private LinearLayout termsContainer;
    private AppHelper accountHelper;
    private CheckBox termsCheckBox;
    private String sourceScreen ="";
    /** messenger for communicating with service. */
    private Messenger serviceMessenger3;
    /**
     * Read from the payment_amount extra (0 when absent) and only reported with the
     * registration-complete event sent by stopLiveStreamTimer.
     */
    private float paymentAmount;

    /**
     * One FormModel per field; the text watchers write every change into its value, so this list
     * is the form state that is validated and sent on submit.
     */
    private ArrayList<FormModel> formModels;
    private LinearLayout integrationLayout;
    private boolean isGuestLogin;
    private String mobileNumber; // mobile number passed in by the launching intent
    private LayoutInflater layoutInflater;
    private TextView registerButton, termsText;
    private DotProgressBar progressBar;
    /**
     * Ids read from the restricted_action_ids preference. A webview integration whose id is listed
     * hides the register button until its page finishes loading. Stays null when the preference is
     * empty.
     */
    private ArrayList<String> restrictedActionIds;
    private RelativeLayout loginHeader;
    private LinearLayout registerTextLayout;
    private ImageView profileIcon;
    private TextView appNameText;
    /**
     * Integration list delivered by the register config; requestLogout renders the webview entries
     * from it.
     */
    private ArrayList<IntegrationsModel> integrations;
    private LinearLayout integration;
    /**
     * Put under the register extra of the RESULT_OK intent, so the caller can tell a finished
     * registration from the redirect path, which returns the source screen instead.
     */
    private final int registerResultCode = 10;
    /**
     * Base request code: 2 asks for camera permission, 2 + 2 = 4 for file permission, 2 + 400 =
     * 402 is the file chooser result and 2 + 401 = 403 the camera capture result.
     */
    private final int cameraRequestCode = 2;
    /**
     * Prefixed to every crash-log breadcrumb written from this screen.
     */
    private String logPrefix = "RegPg-";
    /**
     * Pairs pushed by integration pages through addCustomerProperty; copied as top-level fields
     * into the hook request body, where a repeated key keeps the last value.
     */
    private HashMap<String, String> customerProperties;
    /**
     * Messages keyed by field id, reported by integration pages through validateData; while any
     * remain, tapping register shows them instead of validating the native fields.
     */
    private HashMap<String, String> validationErrors;
    /**
     * Both flags start true and change only when the register config delivers Boolean values for
     * them.
     */
    private boolean showAppName = true;
    private boolean showNativeForm = true;
    /**
     * Applied over the whole text of each inline error so TextInputLayout errors use the app's
     * custom typeface.
     */
    private ErrorSpan errorSpan;


    /**
     * Registered in onCreate for the local referral_apicall_broadcast action and unregistered in
     * onDestroy; each broadcast reprocesses the referral entries stored in prefs.
     */
    private BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                   processReferralData();
        }
    };

    @Override
    protected void onResume(){
        super.onResume();
        CrashReporter.logToCrashlytics(logPrefix + "onResume");
        setupToolbar();
    }

    /**
     * Builds the screen analytics event: the feature name is the register tag, the action is the
     * screens tag, and a platform macro is added as a value. Any failure is reported through
     * CrashReportTask instead of being thrown.
     */
    private void setupToolbar(){
        try{
            JSONObject obj = new JSONObject();
            String feature = getString(R.string.tag_analytics_register);
            obj.put(getString(R.string.tag_analytics_feature_name), feature);
            obj.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackEvent(values, obj);

        }catch (Exception e){
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back is ignored while the progress bar is visible, that is, while a registration request is
     * in flight; otherwise the screen closes with a left-in, right-out transition.
     */
    @Override
    public void onBackPressed() {
            if(progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
                super.onBackPressed();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initializeIDS must run before the loginHeader, appNameText and
        // registerTextLayout calls below, and serviceMessenger3 must exist before the service
        // connection sends its first message. No fields are built here; they arrive later with the
        // init reply.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        CrashReporter.logToCrashlytics(logPrefix + "onCreate");
        formModels = new ArrayList<>();
        layoutInflater = getLayoutInflater();
        accountHelper = AppHelper.getInstance();
        // Binds the views and wires the terms text and register button; the view fields used a few
        // lines below stay null until this returns.
        initializeIDS();
        // The default Handler constructor binds to the current thread's looper, and onCreate runs
        // on the main thread, so service replies are handled on the UI thread and may touch views
        // directly.
        serviceMessenger3 = new Messenger(new MessageHandler());
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        // is_guest_login defaults to true when the extra is absent.
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        // With a mobile number supplied, buildForm leaves out the password, confirm_password and
        // contact_number fields, and the number travels in the submit bundle instead.
        if(getIntent().hasExtra("mobile_number")) {
            mobileNumber= getIntent().getStringExtra("mobile_number");
        }
        errorSpan = new ErrorSpan(AppConfig.customTypeface);
        Intent intent = getIntent();
        // The source screen is echoed back in analytics and in the loginscreen redirect result; it
        // stays empty when the extra is absent.
        if (intent != null && intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
            sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
        }
        integrationLayout = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);
        if(!(TextUtils.isEmpty(AppConfig.clientInfo.getName())))
            ((TextView) findViewById(R.id.layout_register_app_name)).setText(AppConfig.clientInfo.getName());
        prefs.getBoolean("user logo register", false);
        // Fixed starting layout: header shown, app name and the register-text row hidden; the
        // register config may hide more later.
        loginHeader.setVisibility(View.VISIBLE);
        appNameText.setVisibility(View.GONE);
        registerTextLayout.setVisibility(View.GONE);
        integration = findViewById(R.id.activity_register_integrations);
        customerProperties = new HashMap<>();
        validationErrors = new HashMap<>();
            // Starts the config fetch and reads cached integration settings, including hookUrl,
            // which has to be in place before a registration reply arrives.
            openSearch();
        // Paired with the unregister in onDestroy.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver, new IntentFilter("referral_apicall_broadcast"));
    }

    /**
     * Rebuilds the form from scratch, clearing both the models and the views first so a repeated
     * init reply does not duplicate fields. Each JSON field must have input_type and label;
     * required, id, min, max and dependent_on are optional. A field that fails to parse is
     * reported and skipped, and the loop carries on with the next one.
     */
    private void buildForm(JSONArray formarray) {
        CrashReporter.logToCrashlytics(logPrefix + "initForm");
        formModels.clear();
        formContainer.removeAllViews();

        for (int index = 0; index < formarray.length(); index++) {
            JSONObject jsonObject = null;
            try {
                FormModel model = new FormModel();
                jsonObject = formarray.getJSONObject(index);
                String type = jsonObject.getString("input_type");
                String hint = jsonObject.getString("label");
                if(jsonObject.has("required")) {
                    model.setRequired(jsonObject.getBoolean("required"));
                }
                if (jsonObject.has("id"))
                    model.setId(jsonObject.getString("id"));

                if(jsonObject.has("min"))
                    model.setMinimum_range(jsonObject.getString("min"));

                if(jsonObject.has("max"))
                    model.setMaximum_range(jsonObject.getString("max"));

                if(jsonObject.has("dependent_on"))
                    model.setDependent_on(jsonObject.getInt("dependent_on"));

                model.setLabel(hint);
                model.setInput_type(type);
                View editTextView = null;
                // With a mobile number from the intent, password, confirm_password and
                // contact_number fields get neither a model nor a view; skipping them before the
                // add keeps models and views at matching positions.
                if (!TextUtils.isEmpty(mobileNumber) && (model.getId().equalsIgnoreCase("password") || model.getId().equalsIgnoreCase("confirm_password") || model.getId().equalsIgnoreCase("contact_number"))) {
                    // nothing to do
                } else {
                    formModels.add(model);
                    // The field's index in formModels; the view's watcher captures it to write
                    // values back into the matching model.
                    int position = formModels.size() - 1;
                    // Plain text, email, password and confirm_password use the simple EditText
                    // layout; number and every material_* type use a TextInputLayout, which
                    // validation later expects for those types. Types not listed leave
                    // editTextView null, so nothing is added to the container for them.
                    switch (type) {
                        case "text":
                            editTextView =  createEditTextView(position);
                            break;
                        case "email":
                            editTextView =  createEditTextView(position);
                            break;
                        case "material_email":
                            editTextView =  createMaterialEditTextView(position);
                            break;
                        case "number":
                            editTextView =  createMaterialEditTextView(position);
                            break;
                        case "submit":
                            editTextView =  createSubmitButtonView(position);
                            break;
                        case "midtext":
                            editTextView = createMidTextView(position);
                            break;
                        case "password":
                            editTextView =  createEditTextView(position);
                            break;
                        case "material_password":
                            editTextView =  createMaterialEditTextView(position);
                            break;
                        case "confirm_password":
                            editTextView =  createEditTextView(position);
                            break;
                        case "material_confirm_password":
                            editTextView =  createMaterialEditTextView(position);
                            break;
                        case "material_name":
                            editTextView =  createMaterialEditTextView(position);
                            break;
                        case "material_last_name":
                            editTextView =  createMaterialEditTextView(position);
                            break;
                        default:
                            break;
                    }
                    if (editTextView != null) {
                        editTextView.setTag(model);
                        if (!type.equals("time")){
                            formContainer.addView(editTextView);
                        }
                    }
                }
            } catch (Exception e) {
                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        // Tracked once per built form, after all fields are in place.
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_register),this);
    }

    /**
     * Inflates the midtext layout with the label as hint and a watcher that mirrors every change
     * into the model at position.
     */
    private View createMidTextView(int position) {
        final View editTextView = layoutInflater.inflate(R.layout.ui_midtext, null);
        EditText ui_editText = (EditText) editTextView.findViewById(R.id.ui_midText);
        ui_editText.setHint(formModels.get(position).getLabel());

        if(formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")){
            ui_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);

        }else if(formModels.get(position).getInput_type().equalsIgnoreCase("email")){
            ui_editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else if(formModels.get(position).getInput_type().equalsIgnoreCase("number")){
            ui_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // onTextChanged fires on each edit, including programmatic setText, so the model always
        // holds the field's current text; clearing the field stores an empty string.
        ui_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                FormModel formModel = formModels.get(position);
                formModel.setValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return editTextView;
    }

    /**
     * Builds a simple EditText field: hint from the label, keyboard chosen by input_type, and the
     * same value-mirroring watcher used by the other builders.
     */
    private View createEditTextView(int position) {
        final View editTextView = layoutInflater.inflate(R.layout.ui_edittext, null);
        final EditText ui_editText = (EditText) editTextView.findViewById(R.id.ui_editText);
        ui_editText.setHint(formModels.get(position).getLabel());

        switch (formModels.get(position).getId()){
            case "name":
                if (!TextUtils.isEmpty("")) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "mobile_no":
                if (!TextUtils.isEmpty("")) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }

        // contact_number and number get numeric keys, password and confirm_password mask input,
        // email turns off suggestions; any other input type keeps the layout's default input type
        // and style.
        if(formModels.get(position).getInput_type().equalsIgnoreCase("contact_number")){
            ui_editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if(formModels.get(position).getInput_type().equalsIgnoreCase("password")){
            ui_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        }
        else if(formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")){
            ui_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        }
        else if(formModels.get(position).getInput_type().equalsIgnoreCase("email")){
            ui_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if(formModels.get(position).getInput_type().equalsIgnoreCase("number")){
            ui_editText.setInputType(InputType.TYPE_CLASS_NUMBER );
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        }

        // position was fixed when the view was built and indexes formModels on every keystroke.
        ui_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                FormModel formModel = formModels.get(position);
                formModel.setValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return editTextView;
    }

    /**
     * Renders a button whose text is the field label passed through AnalyticsTracker.formatLabel;
     * registration itself is started from registerButton.
     */
    private View createSubmitButtonView(final int index) {
        final View createButtonView = layoutInflater.inflate(R.layout.ui_button, null);
        Button button = (Button) createButtonView.findViewById(R.id.ui_button);
        button.setText(AnalyticsTracker.formatLabel(formModels.get(index).getLabel()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return createButtonView;
    }


    /**
     * Builds a TextInputLayout field, the kind validation can attach inline errors to. Length caps
     * apply per type: 40 characters for any password variant and 255 for email and name fields.
     */
    private View createMaterialEditTextView(int position) {
        final View editTextView = layoutInflater.inflate(R.layout.ui_material_edittext, null);
        // Then you locate your TextInputLayout
        final TextInputLayout textInputLayout = (TextInputLayout) editTextView.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        // Now I get access to EditText
        final EditText editText = (EditText) editTextView.findViewById(R.id.ui_Material_EditText_EditText);

        textInputLayout.setHint(formModels.get(position).getLabel());

        switch (formModels.get(position).getId()){
            case "name":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "lastname":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "contact_number":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }

        // All four password spellings share one branch: masked text capped at 40 characters, so
        // pasting 50 characters keeps only the first 40.
        if(formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")
                ||formModels.get(position).getInput_type().equalsIgnoreCase("material_password")|| formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(40)
            });

        }else if(formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(255)
            });

        }else if(formModels.get(position).getInput_type().equalsIgnoreCase("number")){
            // number gets a phone-style numeric keyboard with no length cap; the 10 to 13
            // character bound is checked only at submit.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }
        else if(formModels.get(position).getInput_type().equalsIgnoreCase("name") || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PERSON_NAME|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(255), new InputFilter.AllCaps()
            });
        }
        else if(formModels.get(position).getInput_type().equalsIgnoreCase("lastname")||formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PERSON_NAME|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255), new InputFilter.AllCaps()});
        }

        // Same watcher as the other builders: every change overwrites the value of the model at
        // position.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                FormModel formModel = formModels.get(position);
                formModel.setValue(charSequence.toString());
            }


            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return editTextView;
    }

    /**
     * Looks up the screen's views and prepares two interactions: the terms row, built from the
     * privacy and terms URLs stored in prefs, and the register button.
     */
    private void initializeIDS() {
        CrashReporter.logToCrashlytics(logPrefix + "initializeIDS");
        formContainer = (LinearLayout) findViewById(R.id.layout_register_details);
        termsCheckBox = (CheckBox) this.findViewById(R.id.ui_checkbox);
        profileIcon = (ImageView) findViewById(R.id.profile_img_icon);
        loginHeader  = findViewById(R.id.login_header);
        appNameText = (TextView)findViewById(R.id.layout_register_app_name);
        registerTextLayout  = findViewById(R.id.lLayoutTxtRegister_ActivityLoginRegister);
        termsText = (TextView) findViewById(R.id.Terms_and_condition_text);
        termsContainer = (LinearLayout) this.findViewById(R.id.lin_checkBox);
        // With neither URL stored the terms row is hidden, which also turns off the terms check at
        // submit, because that check requires the row to be visible.
        if (TextUtils.isEmpty(prefs.getString(getString(R.string.tag_tos_url), ""))
                && TextUtils.isEmpty(prefs.getString(getString(R.string.tag_privacy_url), ""))) {
            termsContainer.setVisibility(View.GONE);
        } else {
            termsCheckBox.setClickable(true);
            // Builds HTML anchors: with both URLs the text is ' <a href=P>privacy</a> ' + and + '
            // ' + '<a href=T>terms</a>'; with only the terms URL it is ' <a href=T>terms</a>'.
            String privacyurl = "";
            try {
                if (!TextUtils.isEmpty(prefs.getString(getString(R.string.tag_privacy_url), ""))) {
                    privacyurl = " <a href=%s>" + getString(R.string.privacy_policy) + "</a> ";
                    privacyurl = String.format(privacyurl, prefs.getString(getString(R.string.tag_privacy_url), ""));
                }
                if (!TextUtils.isEmpty(prefs.getString(getString(R.string.tag_tos_url), ""))) {
                    String url = String.format("<a href=%s>" + getString(R.string.terms_of_service) + "</a>", prefs.getString(getString(R.string.tag_tos_url), ""));
                    if (!TextUtils.isEmpty(privacyurl)) {
                        privacyurl = privacyurl + getString(R.string.and) + " " + url;
                    } else {
                        privacyurl = " " + url;
                    }
                }
            } catch (Exception e) {
                // Any failure while composing the links hides the whole terms row rather than
                // showing partial text.
                termsContainer.setVisibility(View.GONE);
            }
            String tos_text = getString(R.string.register_tos);
            // fromHtml turns the anchors into link spans, which the movement method below passes
            // to openUrl when tapped.
            termsText.setText(Html.fromHtml(tos_text + "     " + privacyurl + "     "));

            LinkClickMovementMethod.LinkClickListener clickListener = LoginRegisterActivity.this::openUrl;
            termsText.setMovementMethod(new LinkClickMovementMethod(clickListener));
        }
        registerButton = (TextView) findViewById(R.id.btn_register);
        progressBar = (DotProgressBar) findViewById(R.id.register_progressBar);
        // A tap first checks script-reported errors through resetPaymentFlag, and only when there
        // are none runs field validation and submit in startLiveStreamTimer.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logPrefix + "btn_register-setOnClickListener");
                if(resetPaymentFlag())
                    startLiveStreamTimer();
            }
        });



    }


    /**
     * Opens a tapped terms link in a fixed browser package, falling back to a chooser of any
     * browser when that package is not installed. Always returns true, so the movement method
     * treats the click as handled.
     */
    private boolean openUrl(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome is not installed, open any other browser
            intent.setPackage(null);
            startActivity(Intent.createChooser(intent, "Select Browser"));
        }

        return true;
    }


    /**
     * Validates formModels in order and submits them when everything passes. A required empty
     * field stops the scan at once; a required filled field is format-checked and stops the scan
     * on failure; optional fields are checked without stopping it. Material and number fields show
     * errors inline and suppress the toast through showMessage, while other fields report through
     * one toast. The whole run is wrapped so any exception is reported and nothing is sent.
     */
    private void startLiveStreamTimer() {
        try {
            boolean hasValidationError = false;
            // With a mobile number from the intent, any contact_number model is dropped before
            // validation, and the number is added to the bundle separately.
            if(!TextUtils.isEmpty(mobileNumber)) {
                for(int i=0; i<formModels.size(); i++){
                    FormModel formModel;
                    formModel = formModels.get(i);
                    if(formModel.getId().equalsIgnoreCase("contact_number")) {
                        formModels.remove(formModel);
                        break;
                    }
                }
            }

            int position = 0;
            boolean isValiDataValid = true;
            boolean showMessage = true;
            String errorMessage = "";

            // position indexes both formModels and formContainer.getChildAt, so the loop relies on
            // one container child per model, in the same order.
            while (position < formModels.size()) {
                // Each pass restarts errorMessage from the please_enter text; a pass that breaks
                // out keeps whatever message it set.
                errorMessage = getString(R.string.please_enter);
                // Required and empty: material and number fields get a field-specific inline error
                // and take focus, while any other type falls to the final else, which appends its
                // label to please_enter.
                if(formModels.get(position).isRequired() && TextUtils.isEmpty(formModels.get(position).getValue())  ) {
                    if (formModels.get(position).getInput_type().equals("material_name")) {
                        TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString ss1=  new SpannableString(getString(R.string.please_enter_firstname));
                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(ss1);
                        textInputLayout.setErrorEnabled(true);
                    }

                    else if(formModels.get(position).getInput_type().equals("material_last_name")){
                        TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString ss1=  new SpannableString(getString(R.string.please_enter_lastname));
                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(ss1);
                        textInputLayout.setErrorEnabled(true);
                    }
                    else if(formModels.get(position).getInput_type().equals("material_email")){
                        TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString ss1=  new SpannableString(getString(R.string.please_enter_email));
                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(ss1);
                        textInputLayout.setErrorEnabled(true);
                    }
                    else if(formModels.get(position).getInput_type().equals("material_password")){
                        TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString ss1=  new SpannableString(getString(R.string.please_enter_password));
                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(ss1);
                        textInputLayout.setErrorEnabled(true);
                    }
                    else if(formModels.get(position).getInput_type().equals("material_confirm_password")){
                        TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString ss1=  new SpannableString(getString(R.string.please_enter_confirm_password));
                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(ss1);
                        textInputLayout.setErrorEnabled(true);
                    }
                    else if(formModels.get(position).getInput_type().equals("number")){
                        TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString ss1=  new SpannableString(getString(R.string.please_enter_mobile_no));
                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(ss1);
                        textInputLayout.setErrorEnabled(true);
                    }
                    else {
                        // plain fields report the missing label in a message
                        errorMessage = errorMessage + formModels.get(position).getLabel();
                        // Breaks with showMessage still true, so the toast names the missing
                        // field, for example please_enter followed by a City label.
                        isValiDataValid = false;
                        break;
                    }
                    // The inline error already tells the user, so the toast is suppressed and the
                    // scan stops here.
                    isValiDataValid = false;
                    showMessage = false;
                    break;
                }
                else if(formModels.get(position).isRequired() && !TextUtils.isEmpty(formModels.get(position).getValue())){
                    // Reset for every required, filled field, so only this field's checks decide
                    // whether the scan stops.
                    hasValidationError = false;
                    switch (formModels.get(position).getInput_type()) {
                        case "material_name":
                            TextInputLayout textInputLayout = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(position).getValue())) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString ss1=  new SpannableString(getString(R.string.please_enter_valid_name));
                                ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(ss1);
                                textInputLayout.setErrorEnabled(true);
                                hasValidationError = true;
                                isValiDataValid = false;
                                showMessage = false;
                            } else {
                                textInputLayout.setErrorEnabled(false);
                            }
                            break;
                        case "material_last_name":
                            TextInputLayout textInputLayout2 = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(position).getValue())) {
                                textInputLayout2.setError("");
                                textInputLayout2.requestFocus();
                                SpannableString ss1=  new SpannableString(getString(R.string.please_enter_valid_lastname));
                                ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout2.setError(ss1);
                                textInputLayout2.setErrorEnabled(true);
                                hasValidationError = true;
                                isValiDataValid = false;
                                showMessage = false;
                            } else {
                                textInputLayout2.setErrorEnabled(false);
                            }
                            break;
                        case "number":
                            TextInputLayout textInputLayout7 = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // Java groups this as (non-empty and not a global number) or longer
                            // than 13 or shorter than 10, so the length bounds apply even to a
                            // value isGlobalPhoneNumber accepts: 9876543210 has 10 characters and
                            // passes the length test, while 12345 fails it.
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(position).getValue())
                                    || formModels.get(position).getValue().length() > 13 || formModels.get(position).getValue().length() < 10) {
                                textInputLayout7.setError("");
                                textInputLayout7.requestFocus();
                                SpannableString ss1=  new SpannableString(getString(R.string.please_enter_valid_mobile_no));
                                ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout7.setError(ss1);
                                textInputLayout7.setErrorEnabled(true);
                                hasValidationError = true;
                                isValiDataValid = false;
                                showMessage = false;
                            } else {
                                textInputLayout7.setErrorEnabled(false);
                            }
                            break;
                        case "material_email":
                            TextInputLayout textInputLayout1 = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // Patterns.EMAIL_ADDRESS must match the whole value, so trailing text
                            // after an address makes it fail.
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(position).getValue()).matches()) {
                                textInputLayout1.setError("");
                                textInputLayout1.requestFocus();
                                SpannableString ss1=  new SpannableString(getString(R.string.please_enter_valid_email));
                                ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout1.setError(ss1);
                                textInputLayout1.setErrorEnabled(true);
                                hasValidationError = true;
                                isValiDataValid = false;
                                showMessage = false;
                            } else {
                                textInputLayout1.setErrorEnabled(false);
                            }
                            break;
                        // Plain email and password errors set a specific errorMessage but leave
                        // showMessage true, so the loop stops and that message is toasted.
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(position).getValue()).matches()) {
                                isValiDataValid = false;
                                errorMessage = getString(R.string.please_enter_valid_email);
                                hasValidationError = true;
                            }
                            break;
                        case "password":
                            // Fewer than 5 characters fails: abcd is rejected, abcde is accepted.
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && formModels.get(position).getValue().length() < 5) {
                                isValiDataValid = false;
                                errorMessage = getString(R.string.short_password_msg);
                                hasValidationError = true;
                            }
                            break;
                        case "material_password":
                            TextInputLayout textInputLayout6 = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && formModels.get(position).getValue().length() < 5) {
                                textInputLayout6.setError("");
                                textInputLayout6.requestFocus();
                                SpannableString ss1=  new SpannableString(getString(R.string.short_password_msg));
                                ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout6.setError(ss1);
                                textInputLayout6.setErrorEnabled(true);
                                hasValidationError = true;
                                isValiDataValid = false;
                                showMessage = false;
                            } else {
                                textInputLayout6.setErrorEnabled(false);
                            }
                            break;
                        case "confirm_password":
                            // confirm_password compares its trimmed text with the field at index
                            // dependent_on in formModels, so ' pass1 ' matches 'pass1'. A bad
                            // index or a null password throws, is reported, and the field counts
                            // as passing.
                            if(TextUtils.isEmpty(formModels.get(position).getValue()))
                                break;
                            try {
                                int password_position = formModels.get(position).getDependent_on();
                                FormModel passwordFormModel = formModels.get(password_position);
                                String password = passwordFormModel.getValue();
                                if (!formModels.get(position).getValue().trim().equals(password.trim())) {
                                    isValiDataValid = false;
                                    errorMessage = getString(R.string.unmatch_password_msg);
                                    hasValidationError = true;
                                }
                            }catch (Exception e){
                                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                            break;
                        case "material_confirm_password":
                            TextInputLayout textInputLayout5 = (TextInputLayout) formContainer.getChildAt(position).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // An empty material confirm field skips the match check entirely and
                            // leaves any earlier inline error on screen.
                            if(TextUtils.isEmpty(formModels.get(position).getValue()))
                                break;
                            try {
                                int password_position2 = formModels.get(position).getDependent_on();
                                FormModel passwordFormModel2 = formModels.get(password_position2);
                                String password2 = passwordFormModel2.getValue();
                                if (!formModels.get(position).getValue().trim().equals(password2.trim())) {
                                    textInputLayout5.setError("");
                                    textInputLayout5.requestFocus();
                                    SpannableString ss1=  new SpannableString(getString(R.string.unmatch_password_msg));
                                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    textInputLayout5.setError(ss1);
                                    textInputLayout5.setErrorEnabled(true);
                                    hasValidationError = true;
                                    isValiDataValid = false;
                                    showMessage = false;
                                } else {
                                    textInputLayout5.setErrorEnabled(false);
                                }
                            }catch (Exception e){
                                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                            break;
                    }
                    // Only this branch stops on a format error; optional fields below record the
                    // error and let the scan continue.
                    if (hasValidationError) {
                        break;
                    }
                }
                else {
                    // optional fields: errors are recorded but the remaining fields are still checked
                    switch (formModels.get(position).getInput_type()) {
                        case "contact_number":
                            // Optional contact_number: empty passes; otherwise the value must
                            // satisfy isGlobalPhoneNumber and be 10 to 13 characters long.
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && (!PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(position).getValue())
                                    || formModels.get(position).getValue().length() > 13 || formModels.get(position).getValue().length() < 10)) {
                                isValiDataValid = false;
                                errorMessage = getString(R.string.please_enter_valid_mobile_no);
                            }
                            break;
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(position).getValue()).matches()) {
                                isValiDataValid = false;
                                errorMessage = getString(R.string.please_enter_valid_email);
                            }
                            break;
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(position).getValue()) && formModels.get(position).getValue().length() < 5) {
                                isValiDataValid = false;
                                errorMessage = getString(R.string.short_password_msg);
                            }
                            break;
                        case "confirm_password":
                            if(TextUtils.isEmpty(formModels.get(position).getValue()))
                                break;
                            try {
                                int password_position = formModels.get(position).getDependent_on();
                                FormModel passwordFormModel = formModels.get(password_position);
                                String password = passwordFormModel.getValue();
                                // Optional confirm_password also rejects fewer than 5 characters
                                // before comparing, so abc reports short_password_msg even when it
                                // matches the password.
                                if (formModels.get(position).getValue().length() < 5) {
                                    isValiDataValid = false;
                                    errorMessage = getString(R.string.short_password_msg);
                                } else if (!formModels.get(position).getValue().trim().equals(password.trim())) {
                                    isValiDataValid = false;
                                    errorMessage = getString(R.string.unmatch_password_msg);
                                }
                            }catch (Exception e){
                                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                            break;
                    }
                }
                position = position + 1;
            }

            // The terms gate runs only after the fields pass, and only when the row and checkbox
            // are both visible and the box is unchecked; it marks the form invalid and toasts
            // which agreement is missing.
            if (isValiDataValid && (termsContainer.getVisibility() == View.VISIBLE && termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked())) {
                String tos = "";
                // tos becomes 'privacy_policy and terms_of_service ' when both URLs are stored, or
                // just the one that is, and is inserted into register_tos_error.
                if (!TextUtils.isEmpty(prefs.getString(getString(R.string.tag_privacy_url), ""))
                        ) {
                    tos = getString(R.string.privacy_policy);
                }
                if (!TextUtils.isEmpty(prefs.getString(getString(R.string.tag_tos_url), ""))) {
                    if (!TextUtils.isEmpty(tos)) {
                        tos = tos + " " + getString(R.string.and) + " " + getString(R.string.terms_of_service) + " ";
                    } else {
                        tos = getString(R.string.terms_of_service);
                    }
                }
                isValiDataValid = false;

                errorMessage = String.format(getString(R.string.register_tos_error), tos);
            }
            if (isValiDataValid) {
                Bundle bundle = new Bundle();
                // Swapping the button for the progress bar also blocks back presses until
                // handleRegisterResponse restores both.
                registerButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // TAG register routes the reply to handleRegisterResponse; the list key carries
                // the validated FormModel list.
                bundle.putSerializable("TAG", getResources().getString(R.string.register));
                bundle.putSerializable(getResources().getString(R.string.list), formModels);
                if(!TextUtils.isEmpty(mobileNumber)) {
                    bundle.putString("contact_number", mobileNumber);
                }

                // Sent as message type 20, the same type as the init request; only TAG tells the
                // two apart.
                sendMessage(20, bundle);
            } else if(showMessage) {
                showToast(errorMessage);
            }


        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the init reply. On success it fills the form text's %s placeholders, in order, with
     * the localized name, last name, email, password and confirm-password strings, parses the
     * result and builds the fields from its form array. On failure it toasts the service's
     * message. A parse error is reported and leaves the form unbuilt.
     */
    private void handleLogoutResponse(Message msg) {

        Bundle data = msg.getData();
        boolean requestSuccess = data.getBoolean("REQUEST_STATUS");
        if (requestSuccess) {
            String formString = data.getString(getString(R.string.list));
            try {

                // The first %s becomes the msg_name text, the second the last_name text, and so on
                // through register_confirm_pass.
                String s = String.format(formString, getString(R.string.msg_name), getString(R.string.last_name), getString(R.string.email), getString(R.string.password), getString(R.string.register_confirm_pass));
                JSONObject obj = new JSONObject(s);
                JSONArray array = obj.getJSONArray("form");
                buildForm(array);
            } catch (Exception e) {
                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        } else {
            String message;
            try {
                message = data.getString(getResources().getString(R.string.message));
                showToast(message);
            } catch (Exception e) {
                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Handles the register reply. The button and progress bar are restored first, so the user can
     * retry after any outcome. On success without hookUrl the screen finishes at once with the
     * register result; with hookUrl it posts customer data to the hook and lets the returned
     * actions decide. On failure the service's message is shown in a dialog.
     */
    private void handleRegisterResponse(Message msg) {
        registerButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        String message;
        Bundle data = msg.getData();
        boolean requestSuccess = data.getBoolean("REQUEST_STATUS");
        message = data.getString(getResources().getString(R.string.message));
        if (requestSuccess) {
            if (!TextUtils.isEmpty(hookUrl)) {
                try {

                    JSONObject obj = new JSONObject();
                    // Customer fields are added only when a user is logged in and the SDK holds a
                    // customer; otherwise an empty object is posted to the hook.
                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        obj.put("firstName", SDKUtility.getCustomer().firstName);
                        obj.put("lastName", SDKUtility.getCustomer().lastName);
                        obj.put("email", SDKUtility.getCustomer().email);
                        obj.put("screen", "login_register");
                        obj.put("event", "register");
                        // buildRequestParams contributes its customer_details object under the
                        // shopify_data key.
                        JSONObject customerObject = AppHelper.getInstance().buildRequestParams(getApplicationContext(), (AddressModel) null);
                        if(customerObject.has("customer_details")) {
                            obj.put("shopify_data", customerObject.getJSONObject("customer_details"));
                        }
                        // Script-supplied properties are merged last, so a page property named
                        // email overwrites the customer email set above.
                        for(Map.Entry<String, String> entry : customerProperties.entrySet()){
                            obj.put(entry.getKey().toString(), entry.getValue().toString());
                        }
                    }
                    // The request runs on a new thread and results are observed on the main
                    // thread, so the action handling below can touch views.
                    new JsonPostRequest(this, obj, hookUrl).execute2()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object i) {
                            handleResponse((String) i);

                        }

                        public void handleResponse(String response) {
                            try {
                                final JSONObject json = new JSONObject(response);
                                // A one-element array, so the dialog runnable, which runs later on
                                // the UI thread, can still write the redirect target.
                                final String[] redirect = {""};
                                if (json.has("actions")) {
                                    JSONArray actionsArray = json.getJSONArray("actions");
                                    boolean handledError = false;
                                    // Actions are handled in array order; one element can carry
                                    // several keys, and each key present is acted on.
                                    for (int j = 0; j < actionsArray.length(); j++) {
                                        // An error action sends message type 23 and shows a
                                        // dialog; a redirectTo in the very next element is
                                        // attached to that dialog's OK button.
                                        if (actionsArray.getJSONObject(j).has("error")) {
                                                Bundle logbundle = new Bundle();
                                                logbundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                                sendMessage(23, logbundle);
                                            final int k = j;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
                                                            builder.setMessage(actionsArray.getJSONObject(k).getString("error"));
                                                            builder.setCancelable(true);
                                                            // Example: [{error: Taken}, {redirectTo:
                                                            // loginscreen}] shows Taken and, on OK, returns the
                                                            // register result and finishes.
                                                            if( k + 1 < actionsArray.length() && actionsArray.getJSONObject(k+1).has("redirectTo"))
                                                            {
                                                                redirect[0] = actionsArray.getJSONObject(k+1).getString("redirectTo");
                                                            }
                                                            String temp = redirect[0];
                                                            builder.setPositiveButton("Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            if (!TextUtils.isEmpty(temp)) {
                                                                                if (temp.equals("loginscreen")) {
                                                                                    Intent result = new Intent();
                                                                                    result.putExtra("register", registerResultCode);
                                                                                    setResult(RESULT_OK, result);
                                                                                    finish();
                                                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                                }
                                                                            }
                                                                            dialog.cancel();
                                                                        }
                                                                    });

                                                            AlertDialog alert11 = builder.create();
                                                            alert11.show();
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                });

                                                // Once set, handledError stays true for the rest of
                                                // the loop, so later redirectTo entries are only
                                                // followed through the dialog.
                                                handledError = true;
                                        }
                                        if (!handledError) {
                                            // A standalone redirect to loginscreen returns the
                                            // source screen in the result instead of the register
                                            // code.
                                            if (actionsArray.getJSONObject(j).has("redirectTo") && actionsArray.getJSONObject(j).getString("redirectTo").equals("loginscreen")) {
                                                Intent result = new Intent();
                                                result.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                                                setResult(RESULT_OK, result);
                                                finish();
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }
                                        }
                                        // open_app ends registration like the no-hook path:
                                        // register result, finish, then the completion analytics.
                                        if (actionsArray.getJSONObject(j).has("open_app")) {
                                            actionsArray.getJSONObject(j).getString("open_app");

                                            Intent result = new Intent();
                                            result.putExtra("register", registerResultCode);
                                            setResult(RESULT_OK, result);
                                            finish();
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            stopLiveStreamTimer();
                                        }
                                        // open_browser shows the link in a Custom Tab with the
                                        // theme toolbar color, a title and a close icon; the
                                        // screen stays open underneath.
                                        if (actionsArray.getJSONObject(j).has("open_browser")) {
                                            String link = actionsArray.getJSONObject(j).getString("open_browser");
                                            Uri uri = Uri.parse(link);
                                            androidx.browser.customtabs.CustomTabsIntent.Builder intentBuilder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                            // set toolbar color and/or setting custom actions before invoking build()
                                            intentBuilder.setToolbarColor(appConfig.getThemeColor());
                                            intentBuilder.setShowTitle(true);
                                            intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.close_chrome_tab));
                                            intentBuilder.enableUrlBarHiding();
                                            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                                            // and launch the desired Url
                                            customTabsIntent.launchUrl(LoginRegisterActivity.this, uri);
                                            LoginRegisterActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                        // open_in_app starts MainActivityContainer with
                                        // feature_details JSON holding container_id 4, app_details
                                        // from buildAppDetails and the value as
                                        // elements_json.webview_url.
                                        if (actionsArray.getJSONObject(j).has("open_in_app")) {
                                            String code = actionsArray.getJSONObject(j).getString("open_in_app");
                                            AppHelper appHelper = new AppHelper();
                                            JSONObject mainJsonObject = new JSONObject();
                                            try {
                                                mainJsonObject.put("container_id", "4");
                                                JSONObject appDetailsJsonObject = appHelper.buildAppDetails(LoginRegisterActivity.this);

                                                mainJsonObject.put("app_details", appDetailsJsonObject);
                                                JSONObject elements_json_obj = new JSONObject();
                                                elements_json_obj.put("webview_url", code);
                                                mainJsonObject.put("elements_json", elements_json_obj);
                                                Intent container_intent = new Intent(LoginRegisterActivity.this, MainActivityContainer.class);
                                                container_intent.putExtra("feature_details", mainJsonObject.toString());
                                                LoginRegisterActivity.this.startActivity(container_intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // open_dialog loads the given URL in a cancelable in-app
                                        // web dialog on the UI thread.
                                        if (actionsArray.getJSONObject(j).has("open_dialog")) {
                                            String code = actionsArray.getJSONObject(j).getString("open_dialog");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showWebDialog(code);
                                                }
                                            });
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // Any failure while parsing or acting on the response clears the
                                // SDK's customer.
                                SDKUtility.getInstance(LoginRegisterActivity.this);
                                SDKUtility.setCustomer(null);
                            }

                        }

                        // A failed hook request sends message type 23 and clears the SDK customer;
                        // the screen stays open with the register button visible again.
                        @Override
                        public void onError(Throwable e) {
                            Bundle logbundle = new Bundle();
                            logbundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                            sendMessage(23, logbundle);
                            SDKUtility.getInstance(LoginRegisterActivity.this);
                            SDKUtility.setCustomer(null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } catch (Exception e) {

                }
            } else {
                Intent result = new Intent();
                result.putExtra("register", registerResultCode);
                setResult(RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                stopLiveStreamTimer();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }


    /**
     * Sends the registration-complete events: an analytics event with the stored first and last
     * name joined by one space (A and B give A B), email, id and source screen; a Facebook SDK
     * completion event carrying paymentAmount when that SDK is initialized; and one message type
     * 59 request for each enabled integration setting. Failures are reported with the client
     * credentials and never block finishing.
     */
    private void stopLiveStreamTimer() {
        try {
            Utility utility = Utility.getInstance(this);
            JSONObject obj = new JSONObject();
            String feature = getString(R.string.tag_analytics_register);
            String action = getString(R.string.action_register);
            obj.put(getString(R.string.tag_analytics_feature_name), feature);
            obj.put(getString(R.string.tag_analytics_action), action);
            HashMap<String, Object> values = new HashMap<String, Object>();
            String name = utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME");

            values.put(getString(R.string.tag_analytics_macro_cust_name), name);
            values.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            values.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            values.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            AnalyticsTracker.trackEvent(values, obj);

            //call facebook event
            if (FacebookSdk.isInitialized()) {
                Bundle params = new Bundle();
                params.putString("Identity", utility.getKeyValuePair("ID"));
                AnalyticsTracker.trackEvent("fb_mobile_complete_registration", paymentAmount, params);
            }

            // Each enabled setting gets its own bundle with TAG and type, the second also with a
            // param, both sent as message type 59.
            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle logBundle = new Bundle();
                logBundle.putString("TAG", "LIMESPOT");
                logBundle.putString(getString(R.string.type), "Users");
                sendMessage(59, logBundle);
            }

            if (AppConfig.KlaviyoSettings.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(getString(R.string.type), "User Login");
                bundle.putString(getString(R.string.param), "User Registration");
                sendMessage(59, bundle);
            }

        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId ,ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every outgoing message carries serviceMessenger3, which wraps MessageHandler, so the init
     * and register replies are dispatched there.
     */
    @Override
    public void sendMessage(int type, Bundle bundle) {
        sendMessageTo(type, bundle, serviceMessenger3);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        CrashReporter.logToCrashlytics(logPrefix + "onBackgroundServiceConnected");
        setStyledTitle(Html.fromHtml(getString(R.string.title_register)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.init));
        sendMessage(20, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = grantResults.length > 0;

        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
        }
        if (isGranted) {
            Logger.verbose("", "Permission: " + permissions[0] + "was " + grantResults[0]);

            // Code 2 (camera) records the permission and starts an image capture for result 403,
            // which onActivityResult turns into a file Uri.
            if (requestCode == cameraRequestCode) {
                saveBoolean(getString(R.string.has_camera_permission), true);
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(i, cameraRequestCode + 401);
                browseDialog.dismiss();
            }

            // Code 4 (files) opens an openable-content chooser for result 402, limited to images,
            // PDF, Word, PowerPoint, Excel and plain text.
            if (requestCode == cameraRequestCode + 2) {
                String[] mimeTypes = new String[]{"image/*", "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "text/plain"};
                String mimeTypesStr = "";
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                if (Build.VERSION.SDK_INT >= 19) {
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    for (String mimeType : mimeTypes) {
                        mimeTypesStr += mimeType + "|";
                    }
                    i.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                }

                i.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(i, "File Browser"), cameraRequestCode + 400);
                browseDialog.dismiss();
            }
        } else {
            // On denial the WebView callback is answered with null so the page's file input is
            // released, the camera flag is stored as false and an explanation dialog is shown.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            saveBoolean(getString(R.string.has_camera_permission), false);
            browseDialog.dismiss();
            showConfirmDialog(getString(R.string.no_file_browser_permission), false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 0 answers the page with null.
            if (requestCode == 0) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
                browseDialog.dismiss();
            } else if (requestCode == cameraRequestCode + 400) {
                if (fileChooserCallback == null)
                    return;
                Uri[] results = null;
                if (data != null && resultCode == RESULT_OK) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
                browseDialog.dismiss();
            } else if (requestCode == cameraRequestCode + 401) {
                if (fileChooserCallback == null) {
                    return;
                }
                Uri results[] = null;

                if (data != null && resultCode == RESULT_OK) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

                    String fileName = new Date().getTime() + ".jpg";
                    File file = new File(Environment.getExternalStorageDirectory(), fileName);
                    try {
                        FileOutputStream fo = new FileOutputStream(file);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    results = new Uri[]{Uri.fromFile(file)};
                }

                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
                browseDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pending file-input callback from an integration page; set by FileChooserClient and answered
     * then nulled by the denial, cancel and result paths.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Camera-or-files dialog built by buildAnalyticsBundles; the permission and result handlers
     * dismiss it, so they expect it to have been shown first.
     */
    private Dialog browseDialog;

    /**
     * Receives file-input requests from the integration web views. It only stores the callback;
     * the browse dialog appears when the page calls openFileChooser on the bridge.
     */
    class FileChooserClient extends WebChromeClient {

        public FileChooserClient() {
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null first, so only the newest
            // request stays open.
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }

            fileChooserCallback = filePathCallback;

            // Returning true tells the WebView the callback will be answered later.
            return true;
        }
    }

    /**
     * Added to integration pages as AndroidBridge; page scripts use it to report validation
     * errors, add customer fields for the hook request and open the file picker.
     */
    public class JavascriptBridge extends JsBridge {

        private Context context;

        public JavascriptBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Expects JSON such as {valid: false, id: zip, message: Bad code}: an invalid result with
         * a message is stored under its id, and a valid result removes that id. Input without
         * valid is ignored; a missing id or malformed JSON is swallowed.
         */
        @JavascriptInterface
        public void validateData(final String dataValues)
                throws java.lang.NoSuchFieldException,
                java.lang.IllegalArgumentException, IllegalAccessException {
            try {

                JSONObject dataObject = new JSONObject(dataValues);
                if(dataObject.has("valid")) {
                    boolean isValid = dataObject.getBoolean("valid");
                    String id = dataObject.getString("id");

                    if(isValid){
                        if(validationErrors.size() > 0) {
                            if (validationErrors.containsKey(id)) {
                                validationErrors.remove(id);
                            }
                        }
                    } else {
                        // An invalid result without a message records nothing, so it does not
                        // block submission.
                        if(dataObject.has("message")) {
                            String message = "";
                            message = dataObject.getString("message");
                            validationErrors.put(id, message);
                        }
                    }

                }

            } catch (Exception e) {
            }
        }
        /**
         * Stores a page-supplied pair for the hook request; a repeated key overwrites the earlier
         * value.
         */
        @JavascriptInterface
        public void addCustomerProperty(String key, String value)
                throws java.lang.NoSuchFieldException,
                java.lang.IllegalArgumentException, IllegalAccessException {
            customerProperties.put(key, value);
        }

        /**
         * Shows the camera-or-files dialog; the pick goes to whatever callback FileChooserClient
         * stored, and with none stored the results are dropped in onActivityResult.
         */
        @JavascriptInterface
        public void openFileChooser()
                throws java.lang.NoSuchFieldException,
                java.lang.IllegalArgumentException, IllegalAccessException {
            buildAnalyticsBundles();
        }

    }

    /**
     * Builds and shows the camera-or-files dialog. Each option only requests permissions; the real
     * capture or chooser launch happens in onRequestPermissionsResult under request code 2 or 4.
     */
    private void buildAnalyticsBundles() {
        try{

            browseDialog = new Dialog(this);
            browseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            browseDialog.setContentView(R.layout.browse_camera_or_gallery_image);

            RelativeLayout camera = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_camera_relativeLayout);
            RelativeLayout gallery = (RelativeLayout) browseDialog.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);

            TextView browseText = (TextView) browseDialog.findViewById(R.id.browse_btnPost_gallery_textView);
            browseText.setText(getString(R.string.file_browser));

            // defining camera on click listener
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Camera capture also asks for the storage permissions, because the photo is
                    // written to external storage before being returned.
                    String[] PERMISSIONS = {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,

                    };
                    androidx.core.app.ActivityCompat.requestPermissions(LoginRegisterActivity.this, PERMISSIONS, cameraRequestCode);
                }
            });
            // defining GALLERY on click listener
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] PERMISSIONS = {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    androidx.core.app.ActivityCompat.requestPermissions(LoginRegisterActivity.this, PERMISSIONS, cameraRequestCode + 2);
                }
            });

            // defining cancel on click listener
            browseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    } catch (Exception e) {
                    }
                }
            });

            // showing camera and gallery dialog box
            browseDialog.show();

        }catch(Exception e){
            // Failures while building the dialog are ignored, leaving any pending callback
            // unanswered.
            e.getMessage();
        }
    }

    /**
     * Shows the URL from an open_dialog action in a cancelable dialog with JavaScript on and the
     * progress bar hidden; with a WebViewClient set, links open inside the dialog's WebView.
     */
    private void showWebDialog(String url) {
        final Dialog webDialog = new Dialog(this);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.setContentView(R.layout.webview_integrations);
        webDialog.setCancelable( true );
        WebView webView1 = (WebView) webDialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar1 = (DotProgressBar) webDialog.findViewById(R.id.webview_1_progressBar);
        progressBar1.setVisibility(View.GONE);
        webView1.setVisibility(View.VISIBLE);
        webView1.setWebViewClient(new WebViewClient());
        webView1.loadUrl(url);
        WebSettings settings = webView1.getSettings();
        settings.setJavaScriptEnabled(true);
        webDialog.show();
    }

    /**
     * Gate run before field validation: when integration pages have reported errors, joins them
     * with <br/> (A and B give A<br/>B), shows them in a confirm dialog and returns false so
     * nothing is submitted. Messages appear in HashMap order, not in the order they arrived.
     */
    private boolean resetPaymentFlag() {
        if(validationErrors.size() > 0) {
            String err = "";
            Iterator iterator = validationErrors.keySet().iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                if(!TextUtils.isEmpty(err)) {
                    err = err + "<br/>";
                }

                err = err + validationErrors.get(key);
            }

            // If every stored message is an empty string, err stays empty and submission proceeds.
            if(!TextUtils.isEmpty(err)) {
                showConfirmDialog(err, false, null);
                return false;
            }
        }

        return true;
    }


    /**
     * Renders config integrations into integrationLayout. The layout is cleared first so a
     * repeated config does not duplicate views; then a WebView is built for each webview-type
     * entry and added only when its position is above_app_name. A null list or any failure stops
     * the loop silently.
     */
    public void requestLogout() {
        integrationLayout.removeAllViews();

        try {
            for(int i = 0; i < integrations.size(); ++i) {
                IntegrationsModel integrationsModel = integrations.get(i);
                String integrationType = integrationsModel.getType();

                View v = null;
                if (integrationType.equals("webview")) {
                    v = this.getLayoutInflater().inflate(R.layout.webview_integrations, null);
                    final DotProgressBar progress = (DotProgressBar)v.findViewById(R.id.webview_1_progressBar);
                    final WebView webView = (WebView)v.findViewById(R.id.webview_1_webview);
                    webView.setWebViewClient(new WebViewClient());
                    webView.addJavascriptInterface(new JavascriptBridge(this), "AndroidBridge");
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setSupportMultipleWindows(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    String htmlData = "";
                    String version = "";
                    if(!TextUtils.isEmpty(integrationsModel.getVersion())) {
                        version = integrationsModel.getVersion();
                    }

                    // Cached HTML is looked up under cart_webviews + integration id + version, so
                    // id 7 and version 2 give cart_webviews72; when found it is loaded with the
                    // integration value as base URL, otherwise that value is loaded as a URL.
                    if(!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                        String id = integrationsModel.getIntegration_id();
                        htmlData = this.prefs.getString("cart_webviews" + id + version, "");
                    }

                    if(TextUtils.isEmpty(htmlData)) {
                        webView.loadUrl(integrationsModel.getValue());
                    } else {
                        webView.loadDataWithBaseURL(integrationsModel.getValue(), htmlData, "text/html; charset=UTF-8", (String)null, (String)null);
                    }

                    ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                    JSONObject data = new JSONObject();
                    if(observerModelArrayList != null) {
                        int j = observerModelArrayList.size();
                    }

                    integrationsModel.setDetailsObject(v);
                    // Replaces the plain client set above; it reveals the page once loading
                    // finishes and keeps every navigation inside the WebView by returning false.
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            progress.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }

                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });
                }

                if(v != null && integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                    v.setTag(integrationsModel);
                    this.integrationLayout.setVisibility(View.VISIBLE);
                    this.integrationLayout.addView(v);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Loads screen configuration from two sources. The register config is fetched on an IO thread
     * and, when it arrives, toggles the native form and app name and renders integrations.
     * Meanwhile the cached login integrations JSON in prefs is read at once for restricted action
     * ids, hookUrl and the webviews shown below the register button. An empty or invalid cached
     * string makes the parse throw, which silently skips all of that.
     */
    private void openSearch(){
        try{
            GetConfigHandlerNew.INSTANCE.getRegisterConfig(getApplicationContext())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(
                            new io.reactivex.observers.DisposableObserver() {
                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel)o);
                                }

                                public void handleConfig(final ConfigModel model) {

                                    try {
                                        // object1 and object2 are used only when they are
                                        // Booleans; anything else keeps the true defaults.
                                        if (model.object1 != null && model.object1 instanceof Boolean) {
                                            showAppName = (boolean) model.object1;
                                        }

                                        if (model.object2 != null && model.object2 instanceof Boolean) {
                                            showNativeForm = (boolean) model.object2;
                                        }

                                        // With the native form hidden, the app-name flag is not
                                        // applied.
                                        if (!showNativeForm) {
                                            LinearLayout nativeLayout = findViewById(R.id.layout_register_native_linearlayout);
                                            nativeLayout.setVisibility(View.GONE);
                                        } else {
                                            if (!showAppName) {
                                                TextView appNameTextView = findViewById(R.id.layout_register_app_name);
                                                appNameTextView.setVisibility(View.GONE);
                                            }
                                        }

                                        // object3 is taken as the integration list; a non-empty
                                        // list is rendered by requestLogout.
                                        if (model.object3 != null) {
                                            integrations = (ArrayList<IntegrationsModel>) model.object3;
                                            if (integrations != null && integrations.size() > 0) {
                                                requestLogout();
                                            }
                                        }

                                    }catch (Exception e){

                                    }
                                }
                            }
                    );
            SharedPreferences prefs = this.prefs;
            // The key is the integrations string followed by the login analytics tag string.
            String key = this.getString(R.string.integrations) + this.getString(R.string.tag_analytics_login);
            String integrations = prefs.getString(key, "");
            JSONObject allIntegrationjson = null;
            allIntegrationjson = new JSONObject(integrations);
            String restrictedActionIdsString = this.prefs.getString("restricted_action_ids", "");
            if(!TextUtils.isEmpty(restrictedActionIdsString)) {
                JSONArray externalApiScriptHookArray1 = new JSONArray(restrictedActionIdsString);
                if(externalApiScriptHookArray1.length() > 0) {
                    restrictedActionIds = new ArrayList<>();

                    for(int mainObj = 0; mainObj < externalApiScriptHookArray1.length(); ++mainObj) {
                        String externalApiScriptHook = externalApiScriptHookArray1.getString(mainObj);
                        restrictedActionIds.add(externalApiScriptHook);
                    }
                }
            }

            // Without a scripts object setup ends here, leaving hookUrl null and adding no
            // webviews.
            if(allIntegrationjson.isNull("scripts")) {
                return;
            }

            JSONObject mainObj1 = allIntegrationjson.getJSONObject("scripts");
            if(!mainObj1.isNull("hooks") && mainObj1.getJSONArray("hooks").length() > 0) {
                JSONArray externalApiScriptHookArray = mainObj1.getJSONArray("hooks");

                // Every hook with call true overwrites hookUrl, so the last such hook wins; a hook
                // missing call or link throws and ends setup.
                for(int mainArray = 0; mainArray < externalApiScriptHookArray.length(); ++mainArray) {
                    JSONObject externalApiScriptHook1 = externalApiScriptHookArray.getJSONObject(mainArray);
                    if(externalApiScriptHook1.getBoolean("call")) {
                        this.hookUrl = externalApiScriptHook1.getString("link");
                    }
                }
            }

            if(mainObj1.isNull("webviews")) {
                return;
            }

            if(mainObj1.getJSONArray("webviews").length() <= 0) {
                return;
            }

            JSONArray jsonArray = mainObj1.getJSONArray("webviews");

            for(int index = 0; index < jsonArray.length(); ++index) {
                JSONObject webView = jsonArray.getJSONObject(index);
                // Each webview entry needs show, type, link and position, while id is optional;
                // only entries with show true and type webview are built.
                if(webView.getBoolean("show")) {
                    final String openDialogOrOpenApp;
                    if(webView.has("id")) {
                        openDialogOrOpenApp = webView.getString("id");
                    } else {
                        openDialogOrOpenApp = "";
                    }

                    String webViewText = webView.getString("type");
                    String web1 = webView.getString("link");
                    String view1 = webView.getString("position");

                    View view =  null;
                    if(webViewText.equals("webview")) {
                        final RelativeLayout bottomprogressBar = (RelativeLayout)this.findViewById(R.id.bottom_progressbar_layout);
                        // A restricted id hides the register button and shows the bottom progress
                        // bar until the page finishes, so registration cannot start while that
                        // page loads.
                        if(this.restrictedActionIds != null && this.restrictedActionIds.size() > 0 && !TextUtils.isEmpty(openDialogOrOpenApp) && this.restrictedActionIds.contains(openDialogOrOpenApp)) {
                            this.registerButton.setVisibility(View.GONE);
                            bottomprogressBar.setVisibility(View.VISIBLE);
                            bottomprogressBar.bringToFront();
                        }

                        view = this.layoutInflater.inflate(R.layout.webview_integrations, null);
                        DotProgressBar progress = (DotProgressBar)view.findViewById(R.id.webview_1_progressBar);
                        final WebView integrationWebView = (WebView)view.findViewById(R.id.webview_1_webview);
                        progress.setVisibility(View.GONE);
                        integrationWebView.setVisibility(View.VISIBLE);
                        integrationWebView.setWebViewClient(new WebViewClient());
                        // FileChooserClient plus the AndroidBridge interface let this page request
                        // files and report validation results.
                        integrationWebView.setWebChromeClient(new FileChooserClient());
                        WebSettings view2 = integrationWebView.getSettings();
                        view2.setJavaScriptEnabled(true);
                        integrationWebView.addJavascriptInterface(new JavascriptBridge(this), "AndroidBridge");
                        integrationWebView.loadUrl(web1);

                        // Replaces the plain client; on page finish it brings back the register
                        // button for restricted ids and always hides the bottom progress bar.
                        integrationWebView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                if(LoginRegisterActivity.this.restrictedActionIds != null && LoginRegisterActivity.this.restrictedActionIds.size() > 0 && !TextUtils.isEmpty(openDialogOrOpenApp) && LoginRegisterActivity.this.restrictedActionIds.contains(openDialogOrOpenApp)) {
                                    LoginRegisterActivity.this.registerButton.setVisibility(View.VISIBLE);
                                    bottomprogressBar.setVisibility(View.GONE);
                                }

                                bottomprogressBar.setVisibility(View.GONE);
                                integrationWebView.setVisibility(View.VISIBLE);

                            }
                        });
                    }

                    // Only below_register entries are added; entries with any other position are
                    // built and then discarded.
                    if(view != null && view1.equals("below_register")) {
                        this.integration.addView(view);
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

       if(referralReceiver != null) {
           androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
       }
    }

    /**
     * Prunes and sends the stored referral entries whenever the referral broadcast arrives. An
     * entry is kept when it has a ttl and referral_time + ttl is later than the current epoch
     * seconds; when either value is 0 or less the expiry is referral_time alone. Example:
     * referral_time 1000 and ttl 600 give 1600, kept at 1500 and dropped at 1700. Entries without
     * ttl are always dropped.
     */
    private void processReferralData() {
        try {
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            long nowSeconds = now.getTimeInMillis() / 1000;
            long referralTIme = prefs.getLong("referral_time", 0);
            String referralData = prefs.getString("referral_data", "");

            if(!TextUtils.isEmpty(referralData)) {
                JSONArray referralData_arr = new JSONArray(referralData);
                JSONArray toSendArray = new JSONArray();

                for(int i=0; i<referralData_arr.length(); i++) {
                    JSONObject json = referralData_arr.getJSONObject(i);
                    if(json.has("ttl")) {
                        long ttl = json.getLong("ttl");
                        long expiry = referralTIme;
                        if(referralTIme > 0 && ttl > 0) {
                            expiry += ttl;
                        }
                        if(expiry > nowSeconds) {
                            toSendArray.put(json);
                        }
                    }
                }

                // Kept entries are written back and committed at once; with none left, both keys
                // are removed by the commit at the end.
                SharedPreferences.Editor editor = prefs.edit();
                if(toSendArray.length() > 0) {
                    editor.putString("referral_data", toSendArray.toString()).commit();
                } else {
                    editor.remove("referral_data");
                    editor.remove("referral_time");
                }

                try {
                    // The request body holds path /referral, the kept entries as query and, for a
                    // logged-in customer, the request params under data; it is sent even when no
                    // entries remain.
                    JSONObject jsonObject = new JSONObject();
                    if (Utility.getInstance(LoginRegisterActivity.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        JSONObject requestParams = AppHelper.getInstance().buildRequestParams(getApplicationContext(), (AddressModel) null);
                        jsonObject.put("data", requestParams);
                    }
                    jsonObject.put("path", "/referral");
                    jsonObject.put("query", toSendArray);

                    String base_url = "https://scripts.example/referral-scripts/referral?store=";
                    // The endpoint is the fixed base followed by the store domain from clientInfo.
                    String urlForApi = base_url + AppConfig.clientInfo.getMyshopify_domain();

                    new JsonObjectPostRequestV2(getApplicationContext(), jsonObject, urlForApi).post()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object i) {
                            handleReferralResponse((JSONObject) i);

                        }

                        // The response is received but not used.
                        public void handleReferralResponse(JSONObject response) {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }

                // This commit applies the removals; the put branch has already committed.
                editor.commit();
            }
        }catch (Exception e) {}
    }

    /**
     * Routes service replies by their TAG string: init goes to handleLogoutResponse and register
     * to handleRegisterResponse; messages without a TAG, or with any other one, are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null && data.containsKey("TAG")) {
                String str1 = data.getString("TAG");
                if (str1.equalsIgnoreCase(getResources().getString(R.string.init))) {
                    handleLogoutResponse(msg);
                } else if (str1.equalsIgnoreCase(getResources().getString(R.string.register))) {
                    handleRegisterResponse(msg);
                }
            }

        }

    }

}
