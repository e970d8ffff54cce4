/*
 * Shows a form for adding or editing a postal address, built at run time from a JSON field list
 * kept in shared preferences, and hands the finished address off through sendMessage. When
 * onServiceConnected runs, it picks the address to prefill and then either builds the form at once
 * or first requests the country list (message 51) and builds it in handleFormResponse when the
 * reply comes. Each field's FormModel in formFields holds the field's current value, and text
 * watchers and spinner listeners keep it up to date. openSearch validates those values, and
 * openLiveStreamList turns them into an AddressModel sent as message 22. MessageHandler routes
 * replies by their what code, and handleSaveResponse closes the screen once a save succeeds.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import co.belvirex.app.store.R;

import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.model.FormModel;

/**
 * Holds the form state that the view builders, the validation pass and the reply handlers all
 * share. Every method runs on the main thread through lifecycle callbacks, listeners or
 * MessageHandler.
 */
public class EditAddressActivity extends BaseActivity {
    /**
     * Prefix for this screen's breadcrumbs, so onCreate logs "AdLPg-onCreate". The session-expiry
     * handlers near the end log their breadcrumb without it.
     */
    private String logPrefix = "AdLPg-";
    /**
     * Container for the generated field views. Its children follow formFields order but can be
     * fewer, because a field with an unknown input_type or a failed builder gets no view.
     */
    private LinearLayout formLayout;
    private Button submitButton;
    private LayoutInflater layoutInflater;
    /**
     * One FormModel per element of the JSON form array, in the same order. Position i here is the
     * index that the builders, the listeners and dependent_on refer to, and each entry's value
     * mirrors what its view currently shows.
     */
    private ArrayList<FormModel> formFields;
    /**
     * Shown while a save is in flight and cancelled by handleSaveResponse or handleLogoutResponse.
     * It is made non-cancelable in onCreate, so back cannot dismiss it mid-request.
     */
    private ProgressDialog progressDialog = null;
    private String defaultCountry = "India";
    /**
     * Stays empty unless the launching intent carries the guest_email extra. A non-empty value
     * sends the address through addAddress, with this value as both user id and email. An empty
     * value sends it through saveAddressLocally.
     */
    private String guestEmail = "";
    /**
     * Country list from the reply to message 51. It stays empty until that reply arrives, and
     * while it is empty the country drop-down falls back to a plain text field.
     */
    ArrayList<CountryModel> countries;
    /**
     * Provinces of the currently selected country, replaced each time a country is picked. When
     * non-empty, its first entry is a header named with the state field's label.
     */
    ArrayList<CountryModel> states;
    ArrayList<FormModel> cities;
    /**
     * Filled only from a what=25 reply whose TAG equals the pincode string.
     */
    ArrayList<FormModel> pincodes;
    /**
     * Messenger wrapping a MessageHandler. sendMessage passes it along with every outgoing
     * request.
     */
    private Messenger serviceMessenger2;
    /**
     * Overlay that covers the form while the country list loads. Its empty click listener swallows
     * taps while it is visible.
     */
    private RelativeLayout transparentView;
    /**
     * Set only in onServiceConnected when the TAG extra is the edit string. It selects the update
     * TAG when saving and makes openLiveStreamList overwrite the existing address object instead
     * of creating a new one.
     */
    private boolean editing;
    /**
     * Address parcel from the intent in guest edit mode. Whenever both this and serverAddress are
     * set, this one is used to prefill fields and to preselect the country.
     */
    private AddressModel passedAddress;
    /**
     * In signed-in edit mode this is AppSession's selected address, or a Gson parse of the
     * intent's address_model string when the favorite extra is present. A country and state
     * prefilled from it are shown locked.
     */
    private AddressModel serverAddress;
    /**
     * Last address handed to addAddress or saveAddressLocally; the add result returns it to the
     * caller.
     */
    private AddressModel savedAddress;
    private boolean loadFromServer = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen event is recorded each time the
        // user comes back to this screen, not only on first open.
        requestLogout();
    }

    /**
     * Records a screen-view analytics event. The event object carries the feature name and the
     * action, and the macro map carries the platform. Any failure is reported through
     * CrashReportTask instead of being thrown to the lifecycle caller.
     */
    private void requestLogout() {
        try {
            JSONObject eventProperty = new JSONObject();
            eventProperty.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_add_edit_address));
            eventProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macroProperty = new HashMap<>();
            macroProperty.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            AnalyticsTracker.trackEvent(macroProperty, eventProperty);
        } catch (Exception ex) {
            new CrashReportTask(this, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity and plays the same
        // slide-out animation used when a save succeeds.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        CrashReporter.logToCrashlytics(logPrefix + "onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getString returns null when the key is absent, and TextUtils.isEmpty treats
            // null like empty. A launch without guest_email therefore takes the signed-in path
            // later.
            guestEmail = extras.getString(getResources().getString(R.string.guest_email));
        }
        // The lists start empty rather than null, so the builders can test their sizes before any
        // reply has arrived.
        countries = new ArrayList<>();
        states = new ArrayList<>();
        cities = new ArrayList<>();
        pincodes = new ArrayList<>();
        layoutInflater = getLayoutInflater();
        formFields = new ArrayList<>();
        // Binds formLayout and submitButton. This must run before onServiceConnected, which sets
        // the submit button's label and builds views into formLayout.
        setupToolbar();
        // Handler() binds to the looper of the thread that creates it, which is the main thread
        // here, so the reply handlers may touch views directly.
        serviceMessenger2 = new Messenger(new MessageHandler());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        transparentView = (RelativeLayout) findViewById(R.id.product_details_transparent_view);
        // The empty listener makes the overlay consume every tap, so nothing underneath can be
        // pressed while it is visible.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ignore
            }
        });
    }

    /**
     * Routes replies by what. Code 51 carries the country list for the form, 25 a pincode list,
     * and 22 the outcome of an add or update or a states list. Codes without a case are ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 51:
                    handleFormResponse(msg);
                    break;
                case 25:
                    handleLogoutResponse(msg);
                    break;
                case 22:
                    handleSaveResponse(msg);
                    break;
            }
        }
    }

    /**
     * Rebuilds the form from scratch: it clears formFields and every child view, then for each
     * JSON element records a FormModel and adds the view that its input_type calls for. input_type
     * and label are mandatory; when one is missing, getString throws, the catch reports it, and
     * the element gets neither a field nor a view. All other keys are optional.
     */
    private void buildForm(JSONArray formArr) {
        CrashReporter.logToCrashlytics(logPrefix + "initForm");
        // Hides the loading overlay, because the form is about to become visible.
        transparentView.setVisibility(View.GONE);
        formFields.clear();
        formLayout.removeAllViews();
        for (int i = 0; i < formArr.length(); i++) {
            try {
                View v = null;
                FormModel field = new FormModel();
                JSONObject formObj = formArr.getJSONObject(i);
                String type = formObj.getString("input_type");
                String label = formObj.getString("label");
                if (formObj.has("required")) {
                    field.setRequired(formObj.getBoolean("required"));
                }
                if (formObj.has("id")) {
                    field.setId(formObj.getString("id"));
                }
                if (formObj.has("min")) {
                    field.setMinimum_range(formObj.getString("min"));
                }
                if (formObj.has("max")) {
                    field.setMaximum_range(formObj.getString("max"));
                }
                // dependent_on is a formFields index. The confirm-password checks compare this
                // field's value against the value stored at that index.
                if (formObj.has("dependent_on")) {
                    field.setDependent_on(formObj.getInt("dependent_on"));
                }
                // org.json's isNull is true both for an absent key and for an explicit JSON null,
                // so either case leaves default_values unset.
                if (!formObj.isNull("default_values")) {
                    field.setDefault_values(formObj.getString("default_values"));
                }

                field.setLabel(label);
                field.setInput_type(type);
                // The field is added before its view is built, because every builder looks the
                // field up again by the same index i.
                formFields.add(field);

                // Plain kinds get a bare EditText, while material_* kinds get a TextInputLayout
                // that validation can put error text on. Any other type leaves v null, so the
                // field exists with no view and nothing ever updates its value.
                switch (type) {
                    case "email":
                        v = buildEditText(i);
                        break;

                    case "material_email":
                        v = buildMaterialEditText(i);
                        break;
                    case "number":
                        v = buildEditText(i);
                        break;
                    case "text":
                        v = buildEditText(i);
                        break;
                    case "password":
                        v = buildEditText(i);
                        break;
                    case "material_password":
                        v = buildMaterialEditText(i);
                        break;
                    case "confirm_password":
                        v = buildEditText(i);
                        break;
                    case "material_confirm_password":
                        v = buildMaterialEditText(i);
                        break;
                    case "mobile_no":
                        v = buildEditText(i);
                        break;
                    case "midtext":
                        v = buildMidTextField(i);
                        break;
                    case "submit":
                        v = buildSubmitButton(i);
                        break;
                    case "material_name":
                        v = buildMaterialEditText(i);
                        break;
                    case "material_last_name":
                        v = buildMaterialEditText(i);
                        break;
                    case "drop_down":
                        // A drop_down element without an id produces no view at all.
                        if (formObj.has("id")) {
                            String dropDownid = formObj.getString("id");
                            v = buildDropDown(i, dropDownid);
                        }
                        break;
                }
                if (v != null) {
                    // The tag links the view back to its FormModel, and indexOfFieldView uses this
                    // link to find the view again.
                    v.setTag(field);
                    if (!type.equals("time")) {
                        formLayout.addView(v);
                    }
                }
            } catch (Exception ex) {
                new CrashReportTask(this, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Chooses the widget for a drop_down field by id. In edit mode (TAG extra equal to the edit
     * string), country and state become text fields showing the saved values. Otherwise each
     * becomes a spinner when its list is loaded, and a text field when it is not. Any other id
     * returns null. An exception is printed, and the finally block still returns whatever v held,
     * possibly null.
     */
    private View buildDropDown(int index, String dropDownid) {
        View v = null;
        try {
            // Read on every call, so the edit-mode check also applies when the country listener
            // rebuilds the state view.
            String tag = getIntent().getStringExtra("TAG");
            if (dropDownid.equalsIgnoreCase("country")) {
                if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.edit))) {
                    v = buildEditText(index);
                } else if (countries != null && countries.size() > 0) {
                    v = buildCountrySpinner(index, countries);
                } else {
                    v = buildEditText(index);
                }
            } else if (dropDownid.equalsIgnoreCase("state")) {
                if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.edit))) {
                    // In edit mode the state text field is made optional, so the form can be saved
                    // with it left blank.
                    formFields.get(index).setRequired(false);
                    v = buildEditText(index);
                } else if (states != null && states.size() > 0) {
                    v = buildStateSpinner(index, states);
                } else {
                    v = buildEditText(index);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return v;
        }
    }

    /**
     * Builds the country spinner and applies the initial selection. Countries named in the field's
     * default_values (comma-separated, matched ignoring case) move to the top in that order. For
     * example, with "India,Nepal" and the list [Austria, India, Brazil, Nepal], the loop collects
     * India and then Nepal, giving [India, Nepal, Austria, Brazil]. Unmatched names are skipped.
     * The list passed in, which is the countries field, is reordered in place.
     */
    private View buildCountrySpinner(final int index, ArrayList<CountryModel> countries) {
        View v = null;
        try {
            String default_value = formFields.get(index).getDefault_values();
            if (!TextUtils.isEmpty(default_value)) {
                String[] defaultCountryArr = default_value.split(",");
                ArrayList<CountryModel> Objects = new ArrayList<>();
                for (int i = 0; i < defaultCountryArr.length; i++) {
                    for (int k = 0; k < countries.size(); k++) {
                        CountryModel data = countries.get(k);
                        if (data.getName().equalsIgnoreCase(defaultCountryArr[i])) {
                            Objects.add(data);
                            // Removing at k and breaking immediately keeps the inner loop's index
                            // valid, and it means each name moves at most one entry.
                            countries.remove(k);
                            break;
                        }
                    }
                }
                // Inserts the collected entries at the front, keeping their default_values order.
                countries.addAll(0, Objects);
            }
            // Inflated without a parent, so the layout params with the top margin are set by hand
            // before the view goes into formLayout.
            v = layoutInflater.inflate(R.layout.ui_spinner, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_20), 0, 0);
            v.setLayoutParams(layoutParams);
            final Spinner spinner = (Spinner) v.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);
            // countryItems mirrors countries position for position, so a spinner position indexes
            // both lists.
            ArrayList<String> countryItems = new ArrayList<>();
            for (int i = 0; i < countries.size(); i++) {
                countryItems.add(countries.get(i).getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditAddressActivity.this, R.layout.ui_spinner_textview, countryItems);
            spinner.setAdapter(adapter);
            // Fires on each country choice, including the initial selection the Spinner reports
            // once it is laid out. It stores the country name, replaces states with that country's
            // provinces, and swaps the state field's view in place. The new view is a required
            // state spinner when provinces exist, and a blank optional text field when they do
            // not.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        // This is the reordered list passed to this method, the same one the
                        // adapter's item names came from.
                        CountryModel country = countries.get(position);
                        formFields.get(index).setValue(country.getName());
                        states = country.getProvinces();
                        if (states != null && states.size() > 0) {
                            for (int k = 0; k < formFields.size(); k++) {
                                if (formFields.get(k).getId().equalsIgnoreCase("state")) {
                                    CountryModel state = new CountryModel();
                                    state.setName(formFields.get(k).getLabel());
                                    // The header sits at position 0, so the state spinner opens on
                                    // a prompt. The check stops a second header from being added
                                    // when the list already begins with one, as it does after the
                                    // initial setup below.
                                    if (!states.get(0).getName().equalsIgnoreCase(formFields.get(k).getLabel())) {
                                        states.add(0, state);
                                    }
                                    formFields.get(k).setRequired(true);
                                    // Replaces the state view, found by its field tag, in place.
                                    int pos = indexOfFieldView(formFields.get(k));
                                    // The old view is removed before the new one is added at the
                                    // same position, so the order of the form's children is
                                    // unchanged.
                                    formLayout.removeViewAt(pos);
                                    // Goes through buildDropDown rather than buildStateSpinner, so
                                    // that edit mode still yields a text field.
                                    View v = buildDropDown(k, "state");
                                    v.setTag(formFields.get(k));
                                    formLayout.addView(v, pos);
                                    break;
                                }
                            }
                        } else {
                            for (int k = 0; k < formFields.size(); k++) {
                                if (formFields.get(k).getId().equalsIgnoreCase("state")) {
                                    // The old state belonged to the previous country, so its value
                                    // is cleared along with the view.
                                    formFields.get(k).setValue("");
                                    formFields.get(k).setRequired(false);
                                    int pos = indexOfFieldView(formFields.get(k));
                                    formLayout.removeViewAt(pos);
                                    View v = buildEditText(k);
                                    v.setTag(formFields.get(k));
                                    formLayout.addView(v, pos);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        new CrashReportTask(EditAddressActivity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, EditAddressActivity.this.getClass().getSimpleName()).execute();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Initial selection, applied once while building. With no address country, the first
            // item (after the default_values reordering) becomes the value. The state field's
            // required flag then follows whether that country has provinces, and buildForm builds
            // the state view afterwards if the state element comes later in the array. With an
            // address country, the matching item is selected and the listener does the rest.
            if (countries != null && countries.size() > 0) {
                String selectedCountry = "";
                if (passedAddress != null) {
                    selectedCountry = passedAddress.getCountry();
                } else if (serverAddress != null) {
                    selectedCountry = serverAddress.getCountry();
                }
                if (TextUtils.isEmpty(selectedCountry)) {
                    // The spinner has not been shown yet, so its selected position is the initial
                    // first item.
                    CountryModel country = countries.get(spinner.getSelectedItemPosition());
                    formFields.get(index).setValue(country.getName());
                    states = country.getProvinces();
                    if (states != null && states.size() > 0) {
                        for (int k = 0; k < formFields.size(); k++) {
                            if (formFields.get(k).getId().equalsIgnoreCase("state")) {
                                CountryModel state = new CountryModel();
                                state.setName(formFields.get(k).getLabel());
                                // The header is added here, before the state spinner is built, so
                                // the spinner's position 0 is the label prompt.
                                states.add(0, state);
                                formFields.get(k).setRequired(true);
                                break;
                            }
                        }
                    } else {
                        for (int k = 0; k < formFields.size(); k++) {
                            if (formFields.get(k).getId().equalsIgnoreCase("state")) {
                                formFields.get(k).setRequired(false);
                                break;
                            }
                        }
                    }
                } else {
                    // Names are compared ignoring case. If nothing matches, the initial first item
                    // stays selected.
                    for (int p = 0; p < countryItems.size(); p++) {
                        String country = countryItems.get(p);
                        if (country.equalsIgnoreCase(selectedCountry)) {
                            spinner.setSelection(p);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            ex.printStackTrace();
            // On failure null is returned, and buildForm then adds no view for this field.
            v = null;
        }
        return v;
    }

    /**
     * Finds a field's view by reference equality on the tag set when the view was added. Child
     * positions in formLayout do not follow formFields indices once some fields lack views, so the
     * index cannot be used directly. Returns -1 when no child carries that field.
     */
    private int indexOfFieldView(FormModel field) {
        for (int c = 0; c < formLayout.getChildCount(); c++) {
            if (formLayout.getChildAt(c).getTag() == field) {
                return c;
            }
        }
        return -1;
    }

    /**
     * Builds a state spinner from the given list, whose position 0 is the header entry. Picking
     * the header clears the field's value, so a required state field fails validation until a real
     * province is chosen. Any other position stores that province's name.
     */
    private View buildStateSpinner(final int index, final ArrayList<CountryModel> states) {
        View v = null;

        try {
            v = layoutInflater.inflate(R.layout.ui_spinner, null);
            LinearLayout.LayoutParams lp_edt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp_edt.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_20), 0, 0);
            v.setLayoutParams(lp_edt);
            final Spinner spinner = (Spinner) v.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);
            // Holds the state names in the same order as states, so spinner positions index the
            // list passed in.
            ArrayList<String> countries = new ArrayList<>();
            for (int i = 0; i < states.size(); i++) {
                countries.add(states.get(i).getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditAddressActivity.this, R.layout.ui_spinner_textview, countries);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (position == 0) {
                            formFields.get(index).setValue("");
                        } else {
                            // Reads from the list captured at build time, which is the one this
                            // spinner's adapter shows, even if the states field is replaced later.
                            CountryModel country = states.get(position);
                            formFields.get(index).setValue(country.getName());
                        }
                    } catch (Exception ex) {
                        new CrashReportTask(EditAddressActivity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, EditAddressActivity.this.getClass().getSimpleName()).execute();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            return v;

        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the midtext view. It gets no prefill and no layout params, and like the other text
     * builders it copies every edit into the field's FormModel.
     */
    private View buildMidTextField(final int index) {
        View v = layoutInflater.inflate(R.layout.ui_midtext, null);
        EditText midField = v.findViewById(R.id.ui_midText);
        midField.setHint(formFields.get(index).getLabel());
        if (formFields.get(index).getInput_type().equalsIgnoreCase("mobile_no")) {
            midField.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("email")) {
            midField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("number")) {
            midField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        midField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Replaces the stored value on each change, so validation reads the FormModel
                // rather than the view.
                formFields.get(index).setValue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    /**
     * Builds a plain text field: it prefills from the address being edited, sets the keyboard type
     * from input_type, and mirrors edits into formFields.get(index). For each known id,
     * passedAddress is used when set, otherwise serverAddress. With neither, the field starts
     * empty and its value stays unset until the user types. Ids outside the switch get no prefill.
     */
    private View buildEditText(final int index) {
        View v = layoutInflater.inflate(R.layout.ui_edittext, null);
        EditText editText = v.findViewById(R.id.ui_editText);
        editText.setHint(formFields.get(index).getLabel());
        LinearLayout.LayoutParams lp_edt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_edt.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_20), 0, 0);
        v.setLayoutParams(lp_edt);
        // The id decides which address property, if any, is shown in the field.
        String fieldId = formFields.get(index).getId();
        switch (fieldId) {
            case "first_name": {
                if (passedAddress != null) {
                    String fname = passedAddress.getFirst_name();
                    // setText runs before the TextWatcher is attached, so the prefilled text is
                    // copied into the FormModel by hand here.
                    editText.setText(fname);
                    formFields.get(index).setValue(fname);
                } else if (serverAddress != null) {
                    String fname = serverAddress.getFirst_name();
                    editText.setText(fname);
                    formFields.get(index).setValue(fname);
                }
                break;
            }
            case "last_name": {
                if (passedAddress != null) {
                    String lname = passedAddress.getLast_name();
                    editText.setText(lname);
                    formFields.get(index).setValue(lname);
                } else if (serverAddress != null) {
                    String lname = serverAddress.getLast_name();
                    editText.setText(lname);
                    formFields.get(index).setValue(lname);
                }
                break;
            }
            case "contact_number": {
                if (passedAddress != null) {
                    String mobno = passedAddress.getMobile();
                    editText.setText(mobno);
                    formFields.get(index).setValue(mobno);
                } else if (serverAddress != null) {
                    String mobno = serverAddress.getMobile();
                    editText.setText(mobno);
                    formFields.get(index).setValue(mobno);
                }
                break;
            }
            case "address1": {
                if (passedAddress != null) {
                    String address1 = passedAddress.getAddress1();
                    editText.setText(address1);
                    formFields.get(index).setValue(address1);
                } else if (serverAddress != null) {
                    String address1 = serverAddress.getAddress1();
                    editText.setText(address1);
                    formFields.get(index).setValue(address1);
                }
                break;
            }
            case "address2": {
                if (passedAddress != null) {
                    String address2 = passedAddress.getAddress2();
                    editText.setText(address2);
                    formFields.get(index).setValue(address2);
                } else if (serverAddress != null) {
                    String address2 = serverAddress.getAddress2();
                    editText.setText(address2);
                    formFields.get(index).setValue(address2);
                }
                break;
            }
            case "company": {
                if (passedAddress != null) {
                    String company = passedAddress.getCompany();
                    editText.setText(company);
                    formFields.get(index).setValue(company);
                } else if (serverAddress != null) {
                    String company = serverAddress.getCompany();
                    editText.setText(company);
                    formFields.get(index).setValue(company);
                }
                break;
            }
            case "zipcode": {
                if (passedAddress != null) {
                    String zip = passedAddress.getPincode();
                    editText.setText(zip);
                    formFields.get(index).setValue(zip);
                }
                // As with the other ids, passedAddress takes priority over serverAddress.
                else if (serverAddress != null) {
                    String zip = serverAddress.getPincode();
                    editText.setText(zip);
                    formFields.get(index).setValue(zip);
                }
                break;
            }
            case "city": {
                if (passedAddress != null) {
                    String city = passedAddress.getCity();
                    editText.setText(city);
                    formFields.get(index).setValue(city);
                } else if (serverAddress != null) {
                    String city = serverAddress.getCity();
                    editText.setText(city);
                    formFields.get(index).setValue(city);
                }
                break;
            }
            case "state": {
                if (passedAddress != null) {
                    String state = passedAddress.getState();
                    editText.setText(state);
                    formFields.get(index).setValue(state);
                } else if (serverAddress != null) {
                    String state = serverAddress.getState();
                    editText.setText(state);
                    formFields.get(index).setValue(state);
                    // A state taken from serverAddress is shown locked, while one from
                    // passedAddress stays editable.
                    editText.setEnabled(false);
                }
                break;
            }
            case "country": {
                if (passedAddress != null) {
                    String country = passedAddress.getCountry();
                    editText.setText(country);
                    formFields.get(index).setValue(country);
                } else if (serverAddress != null) {
                    String country = serverAddress.getCountry();
                    editText.setText(country);
                    // The same lock applies to a country taken from serverAddress.
                    editText.setEnabled(false);
                    formFields.get(index).setValue(country);
                }
                break;
            }
        }
        // Keyboard type follows input_type: phone pad for mobile_no, hidden characters for the
        // password kinds, an email keyboard without suggestions for email, and digits for number.
        // Text and any other type keep the layout's default.
        if (formFields.get(index).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("password") || formFields.get(index).getInput_type().equalsIgnoreCase("confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke replaces the stored value. index is the field's position in
                // formFields, captured when the view was built.
                formFields.get(index).setValue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    /**
     * Builds the form's own button, with its label passed through AnalyticsTracker.formatLabel.
     * The layout's submitButton is the one wired to submitClickListener.
     */
    private View buildSubmitButton(final int index) {
        View v = layoutInflater.inflate(co.belvirex.app.store.R.layout.ui_button, null);
        Button button = v.findViewById(R.id.ui_button);
        button.setText(AnalyticsTracker.formatLabel(formFields.get(index).getLabel()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    /**
     * Builds a field wrapped in a TextInputLayout. The hint is set on the layout, so validation
     * can later show its error text there. Keyboard type and maximum length follow input_type: 40
     * characters for the password kinds, 255 for the email and name kinds, and no limit otherwise.
     */
    private View buildMaterialEditText(final int index) {
        View v = layoutInflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout textInputLayout = v.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText editText = (EditText) v.findViewById(R.id.ui_Material_EditText_EditText);
        textInputLayout.setHint(formFields.get(index).getLabel());
        String fieldId = formFields.get(index).getId();
        switch (fieldId) {
            case "name":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formFields.get(index).setValue("");
                }
                break;
            case "lastname":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formFields.get(index).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formFields.get(index).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formFields.get(index).setValue("");
                }
                break;
            case "mobile_no":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formFields.get(index).setValue("");
                }
                break;
        }
        if (formFields.get(index).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("password") ||
                formFields.get(index).getInput_type().equalsIgnoreCase("confirm_password") ||
                formFields.get(index).getInput_type().equalsIgnoreCase("material_password") ||
                formFields.get(index).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            // LengthFilter cuts typed or pasted text at the limit, so pasting 50 characters keeps
            // only the first 40.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("email") || formFields.get(index).getInput_type().equalsIgnoreCase("material_email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("name") || formFields.get(index).getInput_type().equalsIgnoreCase("material_name")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        } else if (formFields.get(index).getInput_type().equalsIgnoreCase("lastname") || formFields.get(index).getInput_type().equalsIgnoreCase("material_last_name")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            editText.setTextAppearance(EditAddressActivity.this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the FormModel value in step with the text, which openSearch reads when it
                // marks this field's TextInputLayout.
                formFields.get(index).setValue(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder binder) {
        try {
            setStyledTitle(Html.fromHtml(getString(R.string.title_add_address)));
            Intent intent = getIntent();
            String source = intent.getStringExtra("TAG");
            if (!TextUtils.isEmpty(source)) {
                if (source.equalsIgnoreCase(getString(R.string.edit))) {
                    setStyledTitle(Html.fromHtml(getString(R.string.title_edit_address)));
                    if (!intent.hasExtra(getString(R.string.guest_email))) {
                        serverAddress = AppSession.getInstance(this).getSelectedAddress();
                        loadFromServer = false;
                    } else {
                        passedAddress = intent.getParcelableExtra(getString(R.string.address_model));
                    }
                    if (intent.hasExtra(getString(R.string.favorite))) {
                        Gson gson = new Gson();
                        serverAddress = gson.fromJson(intent.getStringExtra(getString(R.string.address_model)), AddressModel.class);
                    }
                    // submitButton was bound in setupToolbar during onCreate; for edits its label
                    // changes to the save string.
                    submitButton.setText(getString(R.string.save));
                    editing = true;
                }
            }
            String formData = "";
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The form definition is a JSON object stored under tag_user_addresses, holding a
            // "form" array. An empty or missing string fails to parse, the catch reports it, and
            // no form is built.
            formData = prefs.getString(getString(R.string.tag_user_addresses), "");
            JSONArray formArr = new JSONObject(formData).getJSONArray("form");
            // A country drop-down needs the country list first. The white overlay covers the
            // screen, message 51 goes out with an empty bundle, and handleFormResponse builds the
            // form from the reply. Without one, the form is built immediately.
            if (hasCountryDropDown(formArr)) {
                transparentView.setVisibility(View.VISIBLE);
                transparentView.setBackgroundColor(Color.WHITE);
                Bundle bundle = new Bundle();
                sendMessage(51, bundle);
            } else {
                buildForm(formArr);
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns true when an element has id "country" and input_type "drop_down", both compared
     * ignoring case. getString throws if an element before the match lacks either key; the catch
     * reports it and the finally returns false, so the form is then built without waiting for
     * countries.
     */
    private boolean hasCountryDropDown(JSONArray formArr) {
        boolean val = false;
        try {
            for (int i = 0; i < formArr.length(); i++) {
                JSONObject formObj = formArr.getJSONObject(i);
                String type = formObj.getString("input_type");
                String id = formObj.getString("id");
                if (id.equalsIgnoreCase("country") && type.equalsIgnoreCase("drop_down")) {
                    val = true;
                    break;
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        } finally {
            return val;
        }
    }

    /**
     * Binds the form container and the layout's submit button. It runs from onCreate, before any
     * form fields exist.
     */
    private void setupToolbar() {
        CrashReporter.logToCrashlytics(logPrefix + "initializeIds");
        formLayout = findViewById(R.id.layout_editaddress_details);
        submitButton = findViewById(R.id.editaddressactivity_submit_button);
        submitButton.setOnClickListener(submitClickListener);
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CrashReporter.logToCrashlytics(logPrefix + "mbtnlistener");
            // Validation runs only once a form exists, so a tap while the country list is still
            // loading does nothing.
            if (formFields != null && formFields.size() > 0) {
                openSearch();
            }
        }
    };

    /**
     * Validates formFields in order and usually stops at the first field that blocks the save.
     * Each value is first trimmed and stored back. A required empty field stops the loop: material
     * kinds get an error on their TextInputLayout, and other kinds set the message to please_enter
     * followed by the label, so a field labelled "City" yields please_enter plus "City". Filled
     * fields are then checked for format. If every check passes, openLiveStreamList builds and
     * sends the address.
     */
    private void openSearch() {
        try {
            CrashReporter.logToCrashlytics(logPrefix + "checkEditAddress");
            // hasError stays true unless an error has already been shown on a TextInputLayout.
            // When it stays true, a failed check is reported as a toast.
            boolean hasError = true;
            boolean isAllValid = true;
            String validationMessage = "";
            for (int i = 0; i < formFields.size(); i++) {
                //trim value before validating the data
                String msg = formFields.get(i).getValue();
                // Trimming is written back into the FormModel, so both the checks below and the
                // saved address use the trimmed text.
                if (msg != null) {
                    msg = msg.trim();
                    formFields.get(i).setValue(msg);
                }
                // Reset for each field, so the message that ends up shown belongs to the field
                // being checked.
                validationMessage = getString(R.string.please_enter);
                if (formFields.get(i).isRequired() && TextUtils.isEmpty(formFields.get(i).getValue())) {
                    if (formFields.get(i).getInput_type().equals("material_name")) {
                        TextInputLayout textInputLayout = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError(getString(R.string.please_enter_firstname));
                        textInputLayout.setErrorEnabled(true);
                    } else if (formFields.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout textInputLayout = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError(getString(R.string.please_enter_lastname));
                        textInputLayout.setErrorEnabled(true);
                    } else if (formFields.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout textInputLayout = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError(getString(R.string.please_enter_email));
                        textInputLayout.setErrorEnabled(true);
                    } else if (formFields.get(i).getInput_type().equals("material_password")) {
                        TextInputLayout textInputLayout = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError(getString(R.string.please_enter_password));
                        textInputLayout.setErrorEnabled(true);
                    } else if (formFields.get(i).getInput_type().equals("material_confirm_password")) {
                        TextInputLayout textInputLayout = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError(getString(R.string.please_enter_confirm_password));
                        textInputLayout.setErrorEnabled(true);
                    } else {
                        // This break leaves the for loop with hasError still true, so the toast
                        // shows this text.
                        validationMessage = validationMessage + formFields.get(i).getLabel();
                        isAllValid = false;
                        break;
                    }
                    // Reached only by the material kinds above, whose error is already displayed
                    // on the field, so the toast is suppressed.
                    hasError = false;
                    isAllValid = false;
                    break;
                } else if (formFields.get(i).isRequired() && !TextUtils.isEmpty(formFields.get(i).getValue())) {
                    // set when this field stops the validation loop
                    boolean fieldInvalid = false;
                    switch (formFields.get(i).getInput_type()) {
                        case "mobile_no":
                            //mobile no validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && !AnalyticsTracker.isValidMobile(formFields.get(i).getValue())) {
                                fieldInvalid = true;
                                isAllValid = false;
                                validationMessage = getString(R.string.please_enter_valid_mobile_no);
                            }
                            break;

                        case "email":
                            //email validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && !android.util.Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()) {
                                fieldInvalid = true;
                                isAllValid = false;
                                validationMessage = getString(R.string.please_enter_valid_email);
                            }
                            break;

                        case "password":
                            //password validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && formFields.get(i).getValue().length() < 5) {
                                fieldInvalid = true;
                                isAllValid = false;
                                validationMessage = getString(R.string.short_password_msg);
                            }
                            break;

                        case "confirm_password":
                            //confirm_password validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                                try {
                                    // dependent_on gives the formFields index of the password this
                                    // value must equal. Both sides are trimmed before comparing,
                                    // and a failure in the lookup is reported without marking the
                                    // field invalid.
                                    int parentIndex = formFields.get(i).getDependent_on();
                                    String value = formFields.get(parentIndex).getValue();
                                    if (!formFields.get(i).getValue().trim().equals(value.trim())) {
                                        fieldInvalid = true;
                                        isAllValid = false;
                                        validationMessage = getString(R.string.unmatch_password_msg);
                                    }
                                } catch (Exception e) {
                                    new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;

                        case "material_name":
                            // The material cases expect the field's view to contain
                            // ui_Material_EditText_TextInputLayout. A non-material view gives
                            // null here, and the outer catch reports it.
                            TextInputLayout textInputLayout1 = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formFields.get(i).getValue())) {
                                String errorMsg = getString(R.string.please_enter_valid_name);
                                textInputLayout1.setError(errorMsg);
                                textInputLayout1.setErrorEnabled(true);
                                fieldInvalid = true;
                                isAllValid = false;
                                hasError = false;
                            } else {
                                // Clears any error left on the field from a previous attempt.
                                textInputLayout1.setErrorEnabled(false);

                            }
                            break;
                        case "material_last_name":
                            TextInputLayout textInputLayout2 = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formFields.get(i).getValue())) {
                                String errorMsg = getString(R.string.please_enter_valid_lastname);
                                textInputLayout2.setError(errorMsg);
                                textInputLayout2.setErrorEnabled(true);
                                fieldInvalid = true;
                                isAllValid = false;
                                hasError = false;
                            } else {
                                textInputLayout2.setErrorEnabled(false);

                            }
                            break;
                        //check for material valid email
                        case "material_email":
                            TextInputLayout textInputLayoutEmail = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            //email validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()) {
                                fieldInvalid = true;
                                isAllValid = false;
                                hasError = false;
                                textInputLayoutEmail.setError(getString(R.string.please_enter_valid_email));
                                textInputLayoutEmail.setErrorEnabled(true);
                            } else {
                                textInputLayoutEmail.setErrorEnabled(false);
                            }
                            break;

                        //check for material valid password
                        case "material_password":
                            TextInputLayout textInputLayoutPassword = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            //password validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && formFields.get(i).getValue().length() < 5) {
                                fieldInvalid = true;
                                isAllValid = false;
                                hasError = false;
                                textInputLayoutPassword.setError(getString(R.string.short_password_msg));
                                textInputLayoutPassword.setErrorEnabled(true);
                            } else {
                                textInputLayoutPassword.setErrorEnabled(false);
                            }
                            break;

                        //check for confirm password
                        case "material_confirm_password":
                            TextInputLayout textInputLayoutConfirmPassword = (TextInputLayout) formLayout.getChildAt(indexOfFieldView(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            //confirm_password validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                                try {
                                    int parentIndex = formFields.get(i).getDependent_on();
                                    String value = formFields.get(parentIndex).getValue();
                                    // Compares against the field at dependent_on. A match clears
                                    // the error shown on this field.
                                    if (!formFields.get(i).getValue().trim().equals(value.trim())) {
                                        fieldInvalid = true;
                                        isAllValid = false;
                                        hasError = false;
                                        textInputLayoutConfirmPassword.setError(getString(R.string.unmatch_password_msg));
                                        textInputLayoutConfirmPassword.setErrorEnabled(true);
                                    } else {
                                        textInputLayoutConfirmPassword.setErrorEnabled(false);

                                    }
                                } catch (Exception e) {
                                    new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                    // Stops the loop at this field so that its message is the one shown.
                    if (fieldInvalid) {
                        break;
                    }
                } else {
                    // set when this field stops the validation loop
                    boolean fieldInvalid = false;
                    // Optional fields, and required ones not caught above, get format checks only
                    // when a value was typed. Here email, password and confirm_password clear
                    // isAllValid without stopping the loop, so a later failing field can replace
                    // the message; either way the save does not run.
                    switch (formFields.get(i).getInput_type()) {
                        case "mobile_no":
                            //mobile no validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && formFields.get(i).getValue().length() > 0 && !AnalyticsTracker.isValidMobile(formFields.get(i).getValue())) {
                                fieldInvalid = true;
                                isAllValid = false;
                                validationMessage = getString(R.string.please_enter_valid_mobile_no);
                            }
                            break;

                        case "email":
                            //email validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && !android.util.Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()) {
                                isAllValid = false;
                                validationMessage = getString(R.string.please_enter_valid_email);
                            }
                            break;

                        case "password":
                            //password validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && formFields.get(i).getValue().length() < 5) {
                                isAllValid = false;
                                validationMessage = getString(R.string.short_password_msg);
                            }
                            break;

                        case "confirm_password":
                            //confirm_password validation
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                                try {
                                    int parentIndex = formFields.get(i).getDependent_on();
                                    String value = formFields.get(parentIndex).getValue();
                                    // The length is checked before the match, so a short confirm
                                    // value reports the length message even when it also differs
                                    // from the password.
                                    if (formFields.get(i).getValue().length() < 5) {
                                        validationMessage = getString(R.string.short_password_msg);
                                        isAllValid = false;
                                        // This break leaves only the switch, and the loop moves on
                                        // to the next field.
                                        break;
                                    }
                                    if (!formFields.get(i).getValue().trim().equals(value.trim())) {
                                        isAllValid = false;
                                        validationMessage = getString(R.string.unmatch_password_msg);
                                        break;
                                    }
                                } catch (Exception e) {
                                    new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                    if (fieldInvalid) {
                        break;
                    }
                }
            }
            // When isAllValid is false and hasError is false, nothing more is shown, because the
            // error already sits on a field.
            if (isAllValid) {
                openLiveStreamList();
            } else {
                if (hasError) {
                    showToast(validationMessage);
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Requires a network connection; without one it only shows a toast. It gathers the trimmed
     * values by field id, ignoring ids outside the switch and leaving "" for any id the form
     * lacks. Signed-in users (empty guestEmail) then save through saveAddressLocally, and guests
     * through addAddress. In edit mode the existing address object is updated in place, so
     * properties the form does not set keep their values; otherwise a new AddressModel is filled.
     */
    private void openLiveStreamList() {
        CrashReporter.logToCrashlytics(logPrefix + "validateInputData");
        if (NetworkUtils.isNetworkAvailable()) {
            String fname = "";
            String lname = "";
            String mobile = "";
            String add1 = "";
            String add2 = "";
            String country = "";
            String state = "";
            String zipcode = "";
            String company = "";
            String city = "";
            for (int i = 0; i < formFields.size(); i++) {
                FormModel form = formFields.get(i);
                // The isEmpty check guards null values before trim is called.
                if (!TextUtils.isEmpty(form.getValue())) {
                    form.setValue(form.getValue().trim());
                }
                String id = form.getId();
                switch (id) {
                    case "first_name":
                        fname = form.getValue();
                        break;
                    case "last_name":
                        lname = form.getValue();
                        break;
                    case "contact_number":
                        mobile = form.getValue();
                        break;
                    case "address1":
                        add1 = form.getValue();
                        break;
                    case "address2":
                        add2 = form.getValue();
                        break;
                    case "company":
                        company = form.getValue();
                        break;
                    case "country":
                        country = form.getValue();
                        break;
                    case "city":
                        city = form.getValue();
                        break;
                    case "state":
                        state = form.getValue();
                        break;
                    case "zipcode":
                        zipcode = form.getValue();
                        break;
                }
            }
            if (TextUtils.isEmpty(guestEmail)) {
                // In signed-in edit mode, serverAddress is updated and saved, and the method
                // returns before a new model is made.
                if (editing && serverAddress != null) {
                    serverAddress.setFirst_name(fname);
                    serverAddress.setLast_name(lname);
                    serverAddress.setMobile(mobile);
                    serverAddress.setAddress1(add1);
                    serverAddress.setAddress2(add2);
                    serverAddress.setCompany(company);
                    serverAddress.setCity(city);
                    serverAddress.setState(state);
                    serverAddress.setCountry(country);
                    serverAddress.setPincode(zipcode);
                    saveAddressLocally(serverAddress);
                    return;
                }
                AddressModel address = new AddressModel();
                address.setFirst_name(fname);
                address.setLast_name(lname);
                address.setMobile(mobile);
                address.setAddress1(add1);
                address.setAddress2(add2);
                address.setCompany(company);
                address.setCity(city);
                address.setState(state);
                address.setCountry(country);
                address.setPincode(zipcode);
                saveAddressLocally(address);
            } else {
                // In guest edit mode, the intent's address parcel is updated in place and resent.
                if (editing && passedAddress != null) {
                    passedAddress.setFirst_name(fname);
                    passedAddress.setLast_name(lname);
                    passedAddress.setMobile(mobile);
                    passedAddress.setAddress1(add1);
                    passedAddress.setAddress2(add2);
                    passedAddress.setCompany(company);
                    passedAddress.setCity(city);
                    passedAddress.setState(state);
                    passedAddress.setCountry(country);
                    passedAddress.setPincode(zipcode);
                    addAddress(passedAddress);
                    return;
                }
                AddressModel address = new AddressModel();
                // For a guest, the email serves as both user id and email.
                address.setUser_id(guestEmail);
                address.setFirst_name(fname);
                address.setLast_name(lname);
                address.setEmail(guestEmail);
                address.setMobile(mobile);
                address.setAddress1(add1);
                address.setAddress2(add2);
                address.setCompany(company);
                address.setCity(city);
                address.setState(state);
                address.setCountry(country);
                address.setPincode(zipcode);
                addAddress(address);
            }
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Sends the address as message 22, with TAG update or add, the user id under guest_email, and
     * the parcel under address_model. The progress dialog stays up until handleSaveResponse
     * cancels it.
     */
    private void addAddress(AddressModel model) {
        Bundle b = new Bundle();
        progressDialog.setTitle(getString(R.string.adding_address));
        progressDialog.setMessage(getString(R.string.please_wait));
        if (editing) {
            b.putString("TAG", getString(R.string.tag_update));
        } else {
            b.putString("TAG", getString(R.string.add));
        }
        // Kept so that the add result can hand this address back to the caller.
        savedAddress = model;
        b.putString(getString(R.string.guest_email), model.getUser_id());
        b.putParcelable(getString(R.string.address_model), model);
        progressDialog.show();
        sendMessage(22, b);
    }

    /**
     * Signed-in path: stores the address as AppSession's selected address, then sends message 22
     * carrying only the TAG, with no address in the bundle. The progress dialog is shown first and
     * is cancelled by the reply.
     */
    private void saveAddressLocally(AddressModel model) {
        try {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            Bundle b = new Bundle();
            if (editing) {
                b.putString("TAG", getString(R.string.tag_update));
            } else {
                b.putString("TAG", getString(R.string.add));
            }
            AppSession.getInstance(this).setSelectedAddress(model);
            savedAddress = model;
            sendMessage(22, b);
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int key, Bundle b) {
        sendMessageTo(key, b, serviceMessenger2);
    }

    /**
     * Handles what=25: cancels the progress dialog and, when the TAG is the pincode string and the
     * request succeeded, keeps the pincode list from the bundle. Other TAGs are ignored.
     */
    private void handleLogoutResponse(Message msg) {
        progressDialog.cancel();
        try {
            Bundle b = msg.getData();
            String type = b.getString("TAG");
            // Bundle.getBoolean returns false for a missing key, so an absent status counts as
            // failure.
            boolean success = b.getBoolean("REQUEST_STATUS");
            if (type.equalsIgnoreCase(getString(R.string.pincode))) {
                if (success) {
                    if (b.containsKey(getString(R.string.pincode))) {
                        pincodes = (ArrayList<FormModel>) b.getSerializable(getString(R.string.pincode));
                    }
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, "zepo", "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the country-list reply. On success it stores the countries. On failure with a TAG,
     * it shows the retry dialog with the reply's message. On failure without a TAG, it builds the
     * form anyway, and if the country list is still empty the country drop-down becomes a text
     * field.
     */
    private void handleFormResponse(Message msg) {
        // Hides the overlay first; choosing try again in the error dialog shows it again.
        transparentView.setVisibility(View.GONE);
        try {
            boolean hasError = true;
            String message = "";
            Bundle b = msg.getData();
            boolean success = b.getBoolean("REQUEST_STATUS");
            if (success) {
                hasError = false;
                if (b.containsKey(getString(R.string.country_list))) {
                    countries = (ArrayList<CountryModel>) b.getSerializable(getString(R.string.country_list));
                }
            } else {
                if (b.containsKey("TAG")) {
                    message = b.getString(getString(R.string.message));
                } else {
                    hasError = false;
                }
            }
            if (hasError) {
                showErrorDialog(message);
            } else {
                try {
                    String formData = "";
                    SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    formData = prefs.getString(getString(R.string.tag_user_addresses), "");
                    // The form definition is read again from preferences rather than kept from
                    // onServiceConnected, and buildForm clears any earlier views before
                    // rebuilding.
                    JSONArray formArr = new JSONObject(formData).getJSONArray("form");
                    buildForm(formArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, "zepo", "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Modal retry dialog. Try again resends message 51 and restores the white overlay, and close
     * finishes the activity. Being non-cancelable, it cannot be dismissed any other way.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle b = new Bundle();
                            sendMessage(51, b);
                            transparentView.setVisibility(View.VISIBLE);
                            transparentView.setBackgroundColor(Color.WHITE);
                        } catch (Exception ex) {
                            new CrashReportTask(EditAddressActivity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    }
                })

                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles what=22 replies by TAG. For add, success returns RESULT_OK with the add flag, the
     * launching intent's address_type, and savedAddress, then finishes. For update, success only
     * shows a toast and finishes. A failure whose message contains the access-denied string
     * broadcasts logout_broadcast and asks for confirmation; confirming sends message 23, returns
     * the access-denied flag and finishes. Other failures show the message as a toast. A states
     * TAG replaces the states list.
     */
    private void handleSaveResponse(Message msg) {
        progressDialog.cancel();
        try {
            Bundle b = msg.getData();
            String type = b.getString("TAG");
            boolean success = b.getBoolean("REQUEST_STATUS");
            if (type.equalsIgnoreCase(getString(R.string.add))) {
                String message = b.getString(getString(R.string.add));
                if (success) {
                    showToast(getResources().getString(R.string.address_add_message));
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.putExtra(getString(R.string.add), true);
                    // The screen that opened the form for an address type reads that type and the address back.
                    broadcastIntent.putExtra("address_type", getIntent().getStringExtra("address_type"));
                    broadcastIntent.putExtra("address", savedAddress);
                    setResult(RESULT_OK, broadcastIntent);
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                } else {
                    // The reply's text is stored under the add key. The access-denied test is a
                    // substring match on it.
                    if (message.contains(getString(R.string.tag_access_denied))) {
                        sendBroadcast(new Intent("logout_broadcast"));
                        showConfirmDialog(getString(R.string.session_expire), false, new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                                Bundle b = new Bundle();
                                b.putString(getString(R.string.tag_analytics_macro_source_screen),
                                        getString(R.string.tag_analytics_value_my_profile));
                                sendMessage(23, b);
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.putExtra(getString(R.string.tag_access_denied), true);
                                setResult(RESULT_OK, broadcastIntent);
                                finish();
                            }
                        });
                    } else {
                        showToast(message);
                    }
                }
            } else if (type.equalsIgnoreCase(getString(R.string.tag_update))) {
                String message = b.getString(getString(R.string.tag_update));
                if (success) {
                    showToast(getResources().getString(R.string.address_update_msg));
                    // Update success sets no result, so the caller gets the default
                    // RESULT_CANCELED with no data.
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                } else {
                    // The update branch uses the same access-denied handling as add, reading its
                    // text from the update key.
                    if (message.contains(getString(R.string.tag_access_denied))) {
                        sendBroadcast(new Intent("logout_broadcast"));
                        showConfirmDialog(getString(R.string.session_expire), false, new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                                Bundle b = new Bundle();
                                b.putString(getString(R.string.tag_analytics_macro_source_screen),
                                        getString(R.string.tag_analytics_value_my_profile));
                                sendMessage(23, b);
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.putExtra(getString(R.string.tag_access_denied), true);
                                setResult(RESULT_OK, broadcastIntent);
                                finish();
                            }
                        });
                    } else {
                        showToast(message);
                    }
                }
            } else if (type.equalsIgnoreCase(getString(R.string.countries))) {
                if (success) {
                    if (b.containsKey(getString(R.string.countries))) {
                    }
                }
            } else if (type.equalsIgnoreCase(getString(R.string.states))) {
                if (success) {
                    if (b.containsKey(getString(R.string.states))) {
                        // The list is stored exactly as received, without the header entry that
                        // the country listener adds.
                        states = (ArrayList<CountryModel>) b.getSerializable(getString(R.string.states));
                    }
                }
            } else if (type.equalsIgnoreCase(getString(R.string.cities))) {

            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, "zepo", "", getClass().getSimpleName()).execute();
        }
    }
}
