/*
 * Runs the guest checkout entry screen: it builds an input form from JSON sent back by a service,
 * checks the entered values, and then passes the guest email on to a checkout screen. When the
 * service connects, the class sends code 37 tagged init, and MessageHandler routes the reply to
 * handleInitResponse. That handler builds form rows whose text watchers keep the shared formModels
 * list current. The proceed button validates that list and sends code 16; the reply either starts
 * SinglePageCheckout2Activity for result 307 or sends code 43, whose reply opens a container
 * screen for result 301 that onActivityResult turns into a checkout screen. Separately, a remote
 * config stream hides header views and adds web view integrations, and the progress bar acts as
 * the busy flag that blocks back navigation.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Gets sendMessageTo, showToast, setStyledTitle and the onServiceConnected hook from its base
 * class chain; this class supplies the reply messenger and one handler for each reply code.
 */
public class GuestLoginActivity extends BaseActivity {
    private LinearLayout registerLayout;
    private Button proceedButton;
    /**
     * True when the caller passed the buy-now flag; it is sent with the view type request,
     * forwarded to the checkout screen, and chooses the source screen in the guest login event.
     */
    private boolean isFromBuyNow;
    /**
     * Used only as the value of the result extra that handleCloseResponse sets on a successful
     * reply.
     */
    private final int requestLimit = 10;
    private LayoutInflater inflater;
    /**
     * Holds one model per parsed form entry, in the order buildForm appended them. Text watchers
     * write each row's text into its model, validateAndProceed reads these values, and the first
     * entry's value is taken as the guest email.
     */
    private ArrayList<FormModel> formModels;
    private LinearLayout integrationLayout;
    /**
     * Amount read from the launching intent, defaulting to 0; it is only forwarded to later
     * screens and rounded for the buy-now purchase event.
     */
    private float paymentAmount;
    /**
     * Optional map from the intent, forwarded to SinglePageCheckout2Activity only when it is
     * non-null and non-empty.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Optional map from the intent, forwarded to SinglePageCheckout2Activity only when it is
     * non-null.
     */
    private HashMap<String, String> hooks;
    /**
     * Integrations passed in by the caller and forwarded to each checkout screen when non-empty;
     * these are separate from integrationModels, which come from the remote config.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Both flags default to true, so the header stays fully visible unless the config sends
     * Boolean false values.
     */
    private boolean showAppName = true;
    private boolean showLoginDetails = true;
    /**
     * Made visible only while a view type request is pending; onBackPressed checks it to refuse
     * leaving during the request.
     */
    private DotProgressBar progressBar;
    /**
     * Filled from the config's third object and drawn by showIntegrations.
     */
    private ArrayList<IntegrationsModel> integrationModels;

    /**
     * Reads the caller's extras, prepares the views and the reply messenger, and starts the config
     * fetch; the form itself is built later, from the service's init reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);
        CrashReporter.logToCrashlytics("GLGPg-onCreate");
        Intent intent = getIntent();
        // When the extra is missing, the buy-now flag keeps its default of false.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }

        // The integration list, hooks and order attributes are read only when present; otherwise
        // the fields stay null and the checkout intents leave them out.
        if (intent.hasExtra(getString(R.string.integrations))) {
            integrations = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
        }

        if (intent.hasExtra("hooks")) {
            hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
        }
        if (intent.hasExtra("order_attributes")) {
            orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
        }


        // The client's app name replaces the layout text only when it is non-empty.
        if (!TextUtils.isEmpty(AppConfig.clientInfo.getName()))
            ((TextView) findViewById(R.id.layout_guest_app_name)).setText(AppConfig.clientInfo.getName());

        Logger.debug("is_from_buy_now", getClass().getSimpleName() + " " + isFromBuyNow);

        // The model list and the inflater are created here so they exist before any service reply
        // reaches buildForm.
        formModels = new ArrayList<>();
        inflater = getLayoutInflater();
        // initViews runs before the config subscription because applyConfig may call
        // showIntegrations, which uses integrationLayout.
        initViews();
        // messenger7 is created here so it is already set when onServiceConnected sends the init
        // request.
        messenger7 = new Messenger(new MessageHandler());
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
        // The config is fetched on an io thread and delivered on the main thread, where
        // applyConfig touches views. Errors and completion are ignored, so a failed fetch leaves
        // the default flags and no integrations.
        GetConfigHandlerNew.INSTANCE.getGuestLoginConfig(getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                        applyConfig((ConfigModel) o);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Only Boolean values change the two flags; a null or a value of any other
                    // type keeps the default true.
                    public void applyConfig(ConfigModel configModel) {

                        try {
                            if (configModel.object1 != null) {
                                if (configModel.object1 instanceof Boolean) {
                                    showAppName = (Boolean) configModel.object1;
                                }
                            }
                            if (configModel.object2 != null) {
                                if (configModel.object2 instanceof Boolean) {
                                    showLoginDetails = (Boolean) configModel.object2;
                                }
                            }

                            // Hiding the login details takes precedence: when both flags are
                            // false, only the login details layout is hidden, because the app name
                            // check sits in the else branch.
                            if (!showLoginDetails) {
                                LinearLayout layout = findViewById(R.id.layout_login_details);
                                layout.setVisibility(View.GONE);
                            } else if (!showAppName) {
                                TextView appName = findViewById(R.id.layout_guest_app_name);
                                appName.setVisibility(View.GONE);
                            }

                            // A third object that is not an ArrayList throws a ClassCastException
                            // into the empty catch; the flag changes already applied stay in
                            // effect.
                            if (configModel.object3 != null) {
                                integrationModels = (ArrayList<IntegrationsModel>) configModel.object3;
                                if (integrationModels != null && integrationModels.size() > 0) {
                                    showIntegrations();
                                }
                            }

                        } catch (Exception ignored) {

                        }

                    }
                });

    }

    /**
     * Binds the views used throughout the class and wires the proceed button to
     * validateAndProceed; it must run before anything touches registerLayout, integrationLayout or
     * progressBar.
     */
    private void initViews() {
        CrashReporter.logToCrashlytics("GLGPg-initializeIDS");
        integrationLayout = findViewById(R.id.layout_login_integration_linearlayout);
        registerLayout = findViewById(R.id.layout_register_details);
        proceedButton = findViewById(R.id.btn_proceed);
        progressBar = findViewById(R.id.guest_login_progressBar);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndProceed();
            }
        });

    }

    /**
     * Sends a screen-tracking event on every resume, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics("GLGPg-onResume");
        openSearch();
    }

    /**
     * Sends a screen-tracking event with the guest-login feature name, the screens action and the
     * platform macro; any failure is reported through CrashReportTask instead of being thrown.
     */
    private void openSearch() {

        try {
            JSONObject properties = new JSONObject();
            String featureName = getString(R.string.tag_analytics_guest_login);
            properties.put(getString(R.string.tag_analytics_feature_name), featureName);

            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> eventProps = new HashMap<>();
            eventProps.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackScreen(eventProps, properties);

        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * While the progress bar is VISIBLE the press is swallowed; handleLogoutResponse makes it
     * INVISIBLE again when the reply arrives.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    /**
     * Rebuilds the form from scratch, dropping old models and rows first, so a repeated init reply
     * does not duplicate fields. Each entry needs input_type and label; required, id, min, max and
     * dependent_on are optional.
     */
    private void buildForm(JSONArray formJSONArray) {
        CrashReporter.logToCrashlytics("GLGPg-initForm");
        formModels.clear();
        try {
            registerLayout.removeAllViews();
        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        // Each entry is parsed inside its own try, so a bad entry is reported and skipped while
        // later entries continue.
        for (int i = 0; i < formJSONArray.length(); i++) {
            try {
                View view = null;
                FormModel model = new FormModel();
                JSONObject object = formJSONArray.getJSONObject(i);
                String inputType = object.getString("input_type");
                String label = object.getString("label");
                if (object.has("required"))
                    model.setRequired(object.getBoolean("required"));

                if (object.has("id"))
                    model.setId(object.getString("id"));

                if (object.has("min"))
                    model.setMinimum_range(object.getString("min"));

                if (object.has("max"))
                    model.setMaximum_range(object.getString("max"));

                if (object.has("dependent_on"))
                    model.setDependent_on(object.getInt("dependent_on"));

                model.setLabel(label);
                model.setInput_type(inputType);
                // The model is appended before the view factory runs because each factory reads
                // formModels at index i; that index matches the new model as long as every earlier
                // entry also appended its model.
                formModels.add(model);

                // Plain, password, confirm, email, number and mobile types get the plain EditText
                // row, and the material_ variants get the TextInputLayout row. Unknown types leave
                // view null, so the entry has a model but no row.
                switch (inputType) {
                    case "text":
                        view = createEditTextView(i);
                        break;
                    case "password":
                        view = createEditTextView(i);
                        break;
                    case "material_password":
                        view = createMaterialEditTextView(i);
                        break;
                    case "confirm_password":
                        view = createEditTextView(i);
                        break;
                    case "material_confirm_password":
                        view = createMaterialEditTextView(i);
                        break;
                    case "email":
                        view = createEditTextView(i);
                        break;
                    case "number":
                        view = createEditTextView(i);
                        break;
                    case "mobile_no":
                        view = createEditTextView(i);
                        break;
                    case "material_email":
                        view = createMaterialEditTextView(i);
                        break;
                    case "submit":
                        view = createButtonView(i);
                        break;
                    case "midtext":
                        view = createMidTextView(i);
                        break;
                }

                // Tagging each row with its model lets validation find the row from the model.
                if (view != null) {
                    view.setTag(model);
                    if (!inputType.equals("time")) {
                        registerLayout.addView(view);
                    }
                }
            } catch (Exception e) {
                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

            }
        }
    }

    /**
     * Builds the row for a midtext entry, with the label as hint and a watcher that stores the
     * text in the model at position.
     */
    private View createMidTextView(final int position) {
        View view = inflater.inflate(R.layout.ui_midtext, null);
        EditText editText = view.findViewById(R.id.ui_midText);
        editText.setHint(formModels.get(position).getLabel());
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged runs on every edit, so the model always holds the full current
                // text, never a partial change.
                formModels.get(position).setValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * Builds a plain EditText row hinted with the label. The switch on the entry's id throws on a
     * null id, so an entry without an id loses its row through buildForm's catch while its model
     * stays in formModels.
     */
    private View createEditTextView(final int position) {
        View view = inflater.inflate(R.layout.ui_edittext, null);
        EditText editText = view.findViewById(R.id.ui_editText);
        editText.setHint(formModels.get(position).getLabel());
        String value = "";
        String id = formModels.get(position).getId();
        switch (id) {
            case "name":
                value = "";
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "email":
                value = "";
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "mobile_no":
                value = "";

                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;

            case "password":
                value = "";

                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
        }

        // The input type, text style and hint color follow the entry's input_type. Password types
        // are masked, and email turns off suggestions; text and any other type keep the layout's
        // defaults.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                formModels.get(position).setValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * Builds the submit entry's row, with its label passed through AnalyticsTracker.formatLabel.
     */
    private View createButtonView(int position) {
        View view = inflater.inflate(R.layout.ui_button, null);
        Button button = view.findViewById(R.id.ui_button);
        button.setText(AnalyticsTracker.formatLabel(formModels.get(position).getLabel()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    /**
     * Builds a material row: the label goes on the TextInputLayout as its hint, and
     * validateAndProceed later sets errors on that same layout id. Compared with the plain row,
     * the password and email branches also accept the material_ input types.
     */
    private View createMaterialEditTextView(final int position) {
        View view = inflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout editTextLayout = view.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText editText = view.findViewById(R.id.ui_Material_EditText_EditText);
        editTextLayout.setHint(formModels.get(position).getLabel());
        String value = "";
        String id = formModels.get(position).getId();
        switch (id) {
            case "name":
                value = "";
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "email":
                value = "";
                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
            case "mobile_no":
                value = "";

                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;

            case "password":
                value = "";

                if (!TextUtils.isEmpty(value)) {
                    editText.setText(value);
                    formModels.get(position).setValue(value);
                }
                break;
        }

        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("material_password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.login_register_text_hint_color));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                formModels.get(position).setValue(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }


    // Validates the form fields; on success asks the service for the checkout view type.
    private void validateAndProceed() {
        // The loop stops at the first failing entry, so each press shows at most one error. For
        // example, a required text entry labelled Name and left empty produces a toast of the
        // please_enter string followed by Name.
        try {
            boolean isAllFieldsValidated = true;
            // showToast becomes false when the error is shown inline on a material email row
            // instead.
            boolean showToast = true;
            String toastErrorMsg = "";
            validation:
            for (int i = 0; i < formModels.size(); i++) {
                FormModel formModel = formModels.get(i);
                // The message is reset on each pass, so only the failing entry's label is
                // appended.
                toastErrorMsg = getString(R.string.please_enter);
                // Only required entries are checked; optional entries pass with whatever they
                // hold.
                if (formModel.isRequired() && TextUtils.isEmpty(formModel.getValue())) {
                    isAllFieldsValidated = false;
                    if (formModels.get(i).getInput_type().equals("material_email")) {
                        // Looks up the child view tagged with this entry's model, so earlier
                        // entries that added a model but no view do not shift the lookup.
                        View v = registerLayout.findViewWithTag(formModels.get(i));
                        TextInputLayout textInputLayout = v.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        SpannableString s = new SpannableString(getString(R.string.please_enter_email));
                        s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(s);
                        showToast = false;

                    } else {
                        toastErrorMsg += formModels.get(i).getLabel();
                    }

                    break;
                } else if (formModel.isRequired() && !TextUtils.isEmpty(formModel.getValue())) {
                    switch (formModels.get(i).getInput_type()) {
                        case "material_email":
                            // Uses the same lookup by model tag as the required-field branch
                            // above.
                            View view = registerLayout.findViewWithTag(formModels.get(i));
                            TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            // An address that does not match Patterns.EMAIL_ADDRESS shows an
                            // inline error and leaves the outer loop through its label. A valid
                            // address replaces any earlier error with empty text.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                SpannableString errorText = new SpannableString(getString(R.string.please_enter_valid_email));
                                errorText.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(errorText);
                                isAllFieldsValidated = false;
                                showToast = false;
                                break validation;
                            } else {
                                textInputLayout.setError("");
                            }
                            break;

                    }

                }

            }

            // On success the button gives way to the progress bar, which also blocks back, and
            // code 16 requests the view type along with the buy-now flag; handleLogoutResponse
            // handles the reply.
            if (isAllFieldsValidated) {
                proceedButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("ID", getString(R.string.get_view_type));
                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                sendMessage(16, bundle);
                try {
                    // Pushes the analytics profile with an empty email string.
                    pushCleverTapProfile("");
                } catch (Exception e) {
                    new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            } else {
                // On failure the button comes back, and a toast appears only when the error was
                // not shown inline.
                proceedButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                if (showToast)
                    showToast(toastErrorMsg);
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }

    /**
     * Sends the guest login event with the customer email; the source screen is buy-now when
     * isFromBuyNow is set, otherwise place-order.
     */
    private void trackGuestLogin(String emaiId) {
        try {
            Utility.getInstance(this);

            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_guest_login));
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_guest_login));

            HashMap<String, Object> eventProps = new HashMap<>();
            eventProps.put(getString(R.string.tag_analytics_macro_cust_email), emaiId);
            String screen = getString(R.string.tag_source_screen_place_order);
            if (isFromBuyNow) {
                screen = getString(R.string.tag_source_screen_buy_now);
            }
            eventProps.put(getString(R.string.tag_analytics_macro_source_screen), screen);
            AnalyticsTracker.trackEvent(eventProps, properties);

        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();

        }
    }

    /**
     * Pushes a profile update that holds the email and sets the email, push and SMS opt-ins to
     * true, then logs each pushed key and value at debug level.
     */
    private void pushCleverTapProfile(String emailId) {
        try {
            CleverTapAPI cleverTap = AppSession.getCleverTap(this);
            HashMap<String, Object> profileUpdate = new HashMap<>();
            profileUpdate.put("Email", emailId);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", true);
            profileUpdate.put("MSG-sms", true);
            cleverTap.pushProfile(profileUpdate);
            Logger.debug("Analytics", "Analytics : Clevertap");
            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                Logger.debug("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }

    }

    /**
     * Handles the two results this screen waits for, 301 and 307; any exception in either branch
     * is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            CrashReporter.logToCrashlytics("GLGPg-onActivityResult");
            // Result 301 comes from the container screen opened by handleCheckoutResponse; with
            // null data there is nothing to do.
            if (requestCode == 301) {
                if (null != data) {
                    String orderId = "";
                    if (data.hasExtra("orderId")) {
                        orderId = data.getStringExtra("orderId");
                    }

                    // A returned order id other than empty or "0" opens OnePageCheckoutActivity
                    // for that id. "0" is the value handleCheckoutResponse passes in, so it is
                    // treated the same as no id.
                    if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                        Bundle bundle = new Bundle();

                        // The returned payment model is used when present; otherwise a model named
                        // Other with id other is built.
                        if (data.hasExtra(getString(R.string.tag_payment_model))) {
                            PaymentOptionsModel paymentOptionsModel = data.getExtras().getParcelable(getString(R.string.tag_payment_model));
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                        } else {
                            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                            paymentOptionsModel.setName("Other");
                            paymentOptionsModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                        }
                        // Both checkout paths from a 301 result send the buy-now flag as false,
                        // whatever isFromBuyNow holds.
                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                        bundle.putString("orderId", orderId);
                        Intent i = new Intent(this, OnePageCheckoutActivity.class);
                        i.putExtra("payment_amount", paymentAmount);
                        if (integrations != null && integrations.size() > 0)
                            i.putExtra(getString(R.string.integrations), integrations);
                        i.putExtra(getString(R.string.type), "checkout_type_webview");
                        i.putExtra("EXTRA", bundle);
                        startActivity(i);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (data.hasExtra("url")) {
                        Intent intent = new Intent(this, SinglePageCheckout2Activity.class);
                        intent.putExtra("payment_amount", paymentAmount);
                        if (integrations != null && integrations.size() > 0)
                            intent.putExtra(getString(R.string.integrations), integrations);
                        Bundle bundle = new Bundle();
                        PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                        paymentOptionsModel.setName("Other");
                        paymentOptionsModel.setId("other");
                        bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                        intent.putExtra(getString(R.string.type), "checkout_type_webview");
                        intent.putExtra("EXTRA", bundle);
                        startActivity(intent);
                    }
                }
            } else if (requestCode == 307) {
                // Result 307 comes from SinglePageCheckout2Activity. A checkout failure is passed
                // up to the caller with RESULT_OK and this screen finishes; other returns without
                // a matching extra leave the screen open.
                if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                    Intent intent = new Intent();
                    // The validate list is copied only when the returned cartValid extra equals
                    // the string false, compared ignoring case.
                    if (data.hasExtra(getString(R.string.cartValid)) && data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                        intent.putExtra(getString(R.string.cartValid), "false");
                        intent.putExtra(getString(R.string.validate_list), data.getParcelableArrayListExtra(getString(R.string.validate_list)));
                    }
                    intent.putExtra(getString(R.string.tag_checkout_failure), true);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (data.hasExtra(getString(R.string.address_status)) && data.getIntExtra(getString(R.string.address_status), 0) == 11) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.tag_guest_status), 11);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Handles the view type reply to code 16. The button and progress bar are restored first, so
     * any reply, successful or not, re-enables the form. A false get_view_type flag sends the
     * email back to the service as code 43 with the webview tag. A true flag starts
     * SinglePageCheckout2Activity for result 307 with the email, hooks, attributes, amount and
     * integrations.
     */
    private void handleLogoutResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            proceedButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            if (requestStatus) {
                // Only replies whose ID is the view type request are acted on; any other
                // successful reply just restores the button.
                if (bundle.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                    if (!bundle.getBoolean(getString(R.string.get_view_type))) {
                        Bundle checkoutBundle = new Bundle();
                        if (integrations != null && integrations.size() > 0)
                            checkoutBundle.putSerializable(getString(R.string.integrations), integrations);
                        // The email is read from the first form entry, so the form has to list the
                        // email field first for the right value to be sent.
                        String email = formModels.get(0).getValue();
                        checkoutBundle.putString(getString(R.string.email), email);
                        checkoutBundle.putSerializable("TAG", getResources().getString(R.string.webview));
                        sendMessage(43, checkoutBundle);
                    } else {
                        String email = formModels.get(0).getValue();
                        Intent intent = new Intent(this, SinglePageCheckout2Activity.class);
                        intent.putExtra("is_guest_login", true);
                        intent.putExtra(getResources().getString(R.string.guest_email), email);
                        if (hooks != null) {
                            intent.putExtra("hooks", hooks);
                        }
                        if (orderAttributes != null && orderAttributes.size() != 0) {
                            intent.putExtra("order_attributes", orderAttributes);
                        }
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                        intent.putExtra("payment_amount", paymentAmount);
                        if (integrations != null && integrations.size() > 0)
                            intent.putExtra(getString(R.string.integrations), integrations);
                        startActivityForResult(intent, 307);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        trackGuestLogin(email);
                        if (isFromBuyNow) {
                            ShoppingCartItem pendingCartItem = AppSession.getInstance(this).getPendingCartItem();
                            // For buy-now, the purchase event gets the amount rounded to the
                            // nearest whole number, so 19.5 becomes 20, along with the pending
                            // cart item's quantity.
                            AnalyticsTracker.trackPurchase(this, Math.round(paymentAmount), pendingCartItem.getQuantity(), 1);
                        }
                    }
                }

            } else {
                // A failed reply shows a message only when the device is offline; other failures
                // just restore the button.
                if (!NetworkUtils.isOnline()) {
                    showToast(getString(R.string.check_internet));
                }
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Handles the reply to code 43. On success it opens the container screen on the checkout
     * feature with container id 1, order id "0" and a payment model named Other, and expects
     * result 301. On failure it shows the reply's message when one is present.
     */
    private void handleCheckoutResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (isSuccess) {
                PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                paymentOptionsModel.setName("Other");
                paymentOptionsModel.setId("other");
                JSONObject objFeature = new JSONObject();
                objFeature.put("feature_name", getString(R.string.title_checkout));
                objFeature.put("container_id", "1");
                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", objFeature.toString());
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra("orderId", "0");
                intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
                intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                startActivityForResult(intent, 301);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } else {
                if (bundle.containsKey(getString(R.string.message))) {
                    showToast(bundle.getString(getString(R.string.message)));
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles the reply to the init request: on success it fills the form JSON, parses it and
     * passes its form array to buildForm. A failed reply shows the service's message instead.
     */
    private void handleInitResponse(Message msg) {
        Bundle bundle = msg.getData();

        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        if (requestStatus) {
            String list = bundle.getString(getString(R.string.list));
            try {
                // String.format fills the list's placeholders with the email string; a malformed
                // pattern or invalid JSON throws, is reported, and buildForm is not called.
                String jsonStr = String.format(list, getString(R.string.email));
                JSONObject jsonObject = new JSONObject(jsonStr);
                buildForm(jsonObject.getJSONArray("form"));
            } catch (Exception e) {
                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

            }
        } else {
            try {
                showToast(bundle.getString(getResources().getString(R.string.message)));
            } catch (Exception e) {
                new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

            }
        }

    }

    /**
     * Handles any tagged reply whose TAG is not init. On success it finishes with RESULT_OK and
     * the GLGPg- extra set to requestLimit, which is 10; a non-empty message is shown as a toast
     * whether or not the request succeeded.
     */
    private void handleCloseResponse(Message msg) {
        Bundle bundle = msg.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        String toastMsg = bundle.getString(getResources().getString(R.string.message));
        if (requestStatus) {
            Intent intent = new Intent();
            intent.putExtra("GLGPg-", requestLimit);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
        if (!TextUtils.isEmpty(toastMsg)) {
            showToast(toastMsg);
        }
    }

    /**
     * Sends each request through sendMessageTo together with messenger7, the messenger backed by
     * MessageHandler.
     */
    @Override
    public void sendMessage(int msgCode, Bundle bundle) {
        sendMessageTo(msgCode, bundle, messenger7);
    }

    /**
     * After the service connects it sets the title and sends code 37 tagged init; the form stays
     * empty until that reply arrives.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        CrashReporter.logToCrashlytics("GLGPg-onBackgroundServiceConnected");
        setStyledTitle(Html.fromHtml(getString(R.string.title_checkout_as_guest)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.init));
        sendMessage(37, bundle);
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_guest_login), this);

    }

    /**
     * Created on the main thread in onCreate, so the no-argument Handler constructor binds it to
     * the main looper and its handlers can touch views.
     */
    private class MessageHandler extends Handler {

        /**
         * Dispatches by code: 43 goes to the checkout reply and 16 to the view type reply. Any
         * other code goes by its TAG, init to the form builder and any other tag to the close
         * handler; messages without a TAG are dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 43:
                    handleCheckoutResponse(msg);
                    break;
                case 16: {
                    handleLogoutResponse(msg);
                }
                break;
                default:
                    Bundle data = msg.getData();

                    if (data != null && data.containsKey("TAG")) {
                        if (data.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.init))) {
                            handleInitResponse(msg);
                        } else {
                            handleCloseResponse(msg);
                        }
                    }


            }
        }
    }

    /**
     * Created in onCreate and passed with every request by sendMessage.
     */
    private Messenger messenger7;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the inflated menu.
        return true;
    }


    // Adds the configured web view integrations that are placed above the app name.
    public void showIntegrations() {
        // Earlier integration rows are removed first, so a repeated config emission replaces them
        // instead of adding more.
        integrationLayout.removeAllViews();

        // A failure in any integration stops the remaining ones, and rows already added stay.
        try {
            for (int i = 0; i < integrationModels.size(); i++) {
                WebView mWebView;
                DotProgressBar progressBar;
                View wv = null;
                final IntegrationsModel key = integrationModels.get(i);
                // Only the webview type builds a row; other types leave wv null and add nothing.
                switch (key.getType()) {
                    case "webview":
                        wv = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        progressBar = wv.findViewById(R.id.webview_1_progressBar);
                        mWebView = wv.findViewById(R.id.webview_1_webview);
                        mWebView.setWebViewClient(new WebViewClient());
                        WebSettings webSettings = mWebView.getSettings();

                        // JavaScript, DOM storage and pages opening windows are enabled for the
                        // integration page.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setSupportMultipleWindows(true);
                        mWebView.getSettings().setDomStorageEnabled(true);
                        String version = "";
                        if (!TextUtils.isEmpty(key.getVersion()))
                            version = key.getVersion();
                        String webviewString = "";
                        // Cached HTML is looked up under cart_webviews plus the integration id
                        // plus the version. For example, id 42 with version 3 reads the key
                        // cart_webviews423, and an empty version gives cart_webviews42.
                        if (!TextUtils.isEmpty(key.getIntegration_id())) {
                            String integration_id = key.getIntegration_id();

                            String tag = "cart_webviews";
                            String ID = tag + integration_id + version;
                            webviewString = PreferenceUtils.getString(ID, "");
                        }

                        // With no cached HTML the integration URL loads directly; otherwise the
                        // cached page is rendered with that URL as its base, so relative links
                        // resolve against it.
                        if (TextUtils.isEmpty(webviewString))
                            mWebView.loadUrl(key.getValue());
                        else
                            mWebView.loadDataWithBaseURL(key.getValue(), webviewString, "text/html; charset=UTF-8", null, null);
                        ArrayList<ObserverModel> observers = key.getObserverModelArrayList();
                        JSONObject json = new JSONObject();
                        if (observers != null) {
                            observers.size();
                        }
                        key.setDetailsObject(wv);
                        // This client replaces the plain one set above. When the page finishes, it
                        // hides the row's spinner and shows the web view, and returning false from
                        // shouldOverrideUrlLoading keeps links inside the web view.
                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                progressBar.setVisibility(View.GONE);
                                mWebView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                        });
                        break;
                }
                if (wv != null) {
                    // Only rows positioned above_app_name are added, and the container becomes
                    // visible only once such a row exists.
                    if (key.getPosition().equalsIgnoreCase("above_app_name")) {
                        wv.setTag(key);
                        integrationLayout.setVisibility(View.VISIBLE);
                        integrationLayout.addView(wv);
                    }
                }

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

}
