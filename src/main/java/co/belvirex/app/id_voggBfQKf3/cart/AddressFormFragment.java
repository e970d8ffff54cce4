/*
 * Builds an address form at runtime inside a bottom sheet from a JSON field list in shared
 * preferences, prefills it from an address being edited, and saves it through one of two address
 * tasks. Each parsed field becomes a FormModel in formFields, and its view carries that model as
 * its tag, so later code finds views by tag and reads input from models that text watchers and
 * spinner listeners keep current. Fetched countries feed a country spinner that rebuilds the state
 * field; Places predictions and a reverse geocoder can fill address fields, and optional server
 * validation runs before local checks and submission.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.AddressAutocompleteAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.ApiRequester;
import ecommerce.privaza.shopify.cart3.AddressTask;
import ecommerce.privaza.shopify.cart3.AddressTask2;
import ecommerce.privaza.shopify.cart3.CountryFetcher;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.model.FormModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Relies on the inherited activity, dataManager and sessionManager members. Every field view goes
 * into formContainer in form order, and the index handed to each create method is a position in
 * formFields, not a position in the container.
 */
public class AddressFormFragment extends BaseBottomSheetFragment {
    private LayoutInflater inflater;
    private LinearLayout formContainer;
    private String logTag = "AdLPg-";
    private AddressModel savedAddress;
    /**
     * Holds one model per parsed JSON entry, in form order. This includes entries that get no
     * view, such as submit, time or unknown types. Because of that, an index from initForm is
     * valid here even when the container holds fewer views. Listeners write the values, and
     * validation and submission trim them in place.
     */
    private ArrayList<FormModel> formFields;
    /**
     * Set only when the TAG argument equals the edit string. It decides the edit title, the
     * locked-field handling in the create methods, the email prefill and whether an update is
     * requested on save.
     */
    private boolean editMode;
    /**
     * The parcelable address being edited. Prefill reads from it, and submitForm writes the new
     * values back into this same object before saving it.
     */
    private AddressModel editAddress;
    private TextView submitButton;
    private DotProgressBar submitProgressBar;
    private DotProgressBar progressBar;
    /**
     * Replaced by the CountryFetcher result before the form is built. createCountrySpinner
     * reorders this same list in place, so a spinner position indexes straight into it.
     */
    ArrayList<CountryModel> countries;
    /**
     * Province list of the country currently selected. When it is non-empty, index 0 is a header
     * entry named after the state field's label. An empty list makes the state field a plain text
     * field.
     */
    ArrayList<CountryModel> provinces;
    /**
     * Counts country spinner selection events. Focus moves to the next field only from the second
     * event on, so the first event, which includes the one a Spinner reports for its initial item,
     * does not pull focus.
     */
    private int spinnerSelections = 0;
    private TextView titleView;
    private String addressType;
    private AppHelper appConfig;
    private String sourceScreen;
    /**
     * Set when the state field is swapped for a text field. The next focus loss of a text field
     * then clears the flag instead of calling the validation API.
     */
    private boolean skipFocusValidation;
    private CartCallbacks addressListener;
    /**
     * Email passed in the arguments. It also seeds userEmail, and saveAddress compares the saved
     * user id against it to choose between add and update.
     */
    private String guestEmail;
    /**
     * When true, initForm puts an email field ahead of the configured fields. onCreateView forces
     * it to false for billing addresses.
     */
    private boolean addEmail;
    /**
     * Template for the added email field. It is either built by createEmailField or passed
     * serialized under guest_from_email, which is checked later and so wins when both arguments
     * are present.
     */
    private FormModel guestFormModel;

    /**
     * Created only when an autocomplete field is built while Places is initialized.
     * placeClickListener and clearAddressFields read it.
     */
    private AddressAutocompleteAdapter placesAdapter;
    private PlacesClient placesClient;
    /**
     * Starts as the guest email. submitForm overwrites it with the value of a field whose id is
     * email, and a non-empty value sends the save through saveAddress instead of
     * saveAddressWithProgress.
     */
    private String userEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the arguments, loads the form definition and wires the submit button. The form may be
     * built later, from the country fetch callback, so field views can appear after this method
     * returns; progressBar shows until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        final View rootView = inflater.inflate(R.layout.fragment_add_address, container, false);
        // The host activity must implement CartCallbacks, because the cast throws
        // ClassCastException otherwise. Every save result and the cancel event are reported
        // through this listener.
        addressListener = (CartCallbacks) activity;
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // When the sheet is shown, its behavior is set to expanded, so the whole form opens at
        // once instead of at the collapsed peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        appConfig = AppHelper.getInstance();
        titleView = rootView.findViewById(R.id.add_address_title_textView);

        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey(getString(R.string.guest_email))) {
                guestEmail = b.getString(getString(R.string.guest_email));
                userEmail = guestEmail;
            }

            // A true add_email builds the default required email field. The serialized model under
            // guest_from_email, checked next, replaces it when present.
            if (b.containsKey("add_email")) {
                addEmail = b.getBoolean("add_email");
                if (addEmail) {
                    guestFormModel = createEmailField();
                }
            }

            if (b.containsKey("guest_from_email")) {
                guestFormModel = (FormModel) b.getSerializable("guest_from_email");
            }

            // Edit mode needs TAG to equal the edit string, ignoring case. The address comes from
            // the parcelable stored under the address_model string key, and the title changes to
            // the edit title.
            if (b.containsKey("TAG")) {
                String tagEvent = b.getString("TAG");
                if (!TextUtils.isEmpty(tagEvent) && tagEvent.equalsIgnoreCase(getString(R.string.edit))) {
                    editAddress = (AddressModel) b.getParcelable(getString(R.string.address_model));
                    editMode = true;
                    titleView.setText(R.string.title_edit_address);
                }
            }

            if (b.containsKey("source_screen")) {
                sourceScreen = b.getString("source_screen");
            }

            if (b.containsKey("address_type")) {
                addressType = b.getString("address_type");
            }

            // Runs after every argument is read, so a billing address never shows the email field,
            // even when add_email was true. guestFormModel stays set, but initForm skips it
            // because addEmail is false.
            if (!TextUtils.isEmpty(addressType) && addressType.equals("billing_address")) {
                addEmail = false;
            }
        }

        // Fresh lists each time the view is created. The fetch result replaces countries only when
        // it is not null, so a failed or empty fetch leaves this empty list in place.
        this.formFields = new ArrayList<>();
        countries = new ArrayList<>();
        provinces = new ArrayList<>();

        formContainer = rootView.findViewById(R.id.layout_editaddress_details);
        submitButton = rootView.findViewById(R.id.editaddressactivity_submit_button);
        submitProgressBar = rootView.findViewById(R.id.editaddressactivity_submit_button_progressBar);

        progressBar = rootView.findViewById(R.id.add_address_progressbar);

        // The form definition is a JSON object in the app's private preferences, stored under the
        // tag_user_addresses string. If that entry cannot be parsed, the catch below leaves
        // formFields empty, so submit finds no fields and does nothing.
        SharedPreferences dataPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String addressFormJson = dataPref.getString(getString(R.string.tag_user_addresses), "");
        try {
            JSONObject addressFormJsonObject = new JSONObject(addressFormJson);

            // form_validation is kept only when its enabled flag is true. A non-null
            // formValidation turns on server checks on focus loss, on spinner picks and before
            // submit.
            if (!addressFormJsonObject.isNull("form_validation")) {
                JSONObject validationJSONObject = addressFormJsonObject.getJSONObject("form_validation");
                if (validationJSONObject.getBoolean("enabled")) {
                    formValidation = validationJSONObject;
                }
            }

            // Countries are fetched only when some entry has id country and type drop_down. Each
            // path ends in initForm, so the form still appears after a failed fetch or while
            // offline; the country field then falls back to a text field because countries stays
            // empty.
            final JSONArray formFieldJsonArray = addressFormJsonObject.getJSONArray("form");
            if (hasCountryField(formFieldJsonArray)) {
                if (dataManager.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    Bundle b3 = new Bundle();
                    CountryFetcher c = new CountryFetcher(activity.getApplicationContext(), b3);
                    // The fetch runs on the io scheduler and delivers on the main thread, because
                    // initForm creates and adds views. onNext and onError both build the form, so
                    // the progress bar does not hang.
                    c.fetchCountries().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<CountryModel>>() {
                                @Override
                                public void onNext(ArrayList<CountryModel> countryModels) {
                                    progressBar.setVisibility(View.GONE);
                                    if (countryModels != null) {
                                        countries = countryModels;
                                    }
                                    initForm(formFieldJsonArray);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    initForm(formFieldJsonArray);
                                }

                                @Override
                                public void onComplete() { }
                            });
                } else {
                    // showToast here shows a modal dialog, not a toast, and the form is built
                    // right after without country data.
                    showToast(getString(R.string.check_internet));
                    initForm(formFieldJsonArray);
                }
            } else {
                initForm(formFieldJsonArray);
            }

        } catch (Exception ignored) {

        }

        // With validation on, the server checks the whole form first (index -1), and local
        // validateFields runs from onTaskCompleted, which is also called when the request errors.
        // A server message leads to onTaskFailed, which does nothing more, so that message dialog
        // is the only result. Offline, validateThroughApi only shows a dialog and never calls
        // back, so nothing is submitted.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formValidation != null) {
                    validateThroughApi(-1, null, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object obj) {
                            if (formFields != null && formFields.size() > 0) {
                                validateFields();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object error) { }
                    });
                } else {
                    if (formFields != null && formFields.size() > 0) {
                        validateFields();
                    }
                }
            }
        });


        // Records the screen view under the address analytics tag each time the view is created.
        sessionManager.logScreenView(getString(R.string.tag_analytics_address), getActivity());

        return rootView;
    }

    /**
     * Validation config that must hold at least url and headers, which validateThroughApi reads.
     * When null, no server validation happens anywhere in the form.
     */
    private JSONObject formValidation;

    /**
     * Clears formFields and the container before rebuilding, so a second call does not duplicate
     * fields. Entry i of the array used, which may be prefixed with the email entry, becomes
     * formFields index i, and that index is what each create method receives.
     */
    private void initForm(JSONArray formFieldJsonArray) {
        CrashReporter.logToCrashlytics(logTag + "initForm");
        progressBar.setVisibility(View.GONE);
        formFields.clear();
        formContainer.setVisibility(View.VISIBLE);
        formContainer.removeAllViews();

        JSONArray tempArray = formFieldJsonArray;

        // The email model is turned back into JSON and placed ahead of the configured entries, so
        // it takes index 0 and every configured field shifts up by one. In edit mode its default
        // value is the current userEmail. If building the array throws, the configured array is
        // used without the email field.
        if (addEmail && guestFormModel != null) {
            try {
                JSONArray updatedArray = new JSONArray();
                JSONObject emailObject = new JSONObject();
                emailObject.put("label", guestFormModel.getLabel());
                emailObject.put("input_type", guestFormModel.getInput_type());
                emailObject.put("required", guestFormModel.isRequired());
                emailObject.put("id", guestFormModel.getId());

                if (editMode) {
                    emailObject.put("default_values", userEmail);
                }
                updatedArray.put(emailObject);
                for (int k = 0; k < formFieldJsonArray.length(); k++) {
                    updatedArray.put(formFieldJsonArray.getJSONObject(k));
                }
                tempArray = updatedArray;
            } catch (Exception ignored) {

            }
        }

        // Each entry needs input_type and label. Optional keys fill required, id, min, max,
        // dependent_on, key, editable_while_address_modification and default_values on the model.
        // An exception anywhere in an entry is swallowed by the catch at the end of the loop body,
        // and the loop moves on to the next entry.
        for (int i = 0; i < tempArray.length(); i++) {
            try {
                View view;
                FormModel formModel = new FormModel();
                JSONObject fieldJsonObject = tempArray.getJSONObject(i);
                String inputType = fieldJsonObject.getString("input_type");
                String label = fieldJsonObject.getString("label");
                if (fieldJsonObject.has("required")) {
                    formModel.setRequired(fieldJsonObject.getBoolean("required"));
                }
                if (fieldJsonObject.has("id")) {
                    formModel.setId(fieldJsonObject.getString("id"));
                }
                if (fieldJsonObject.has("min")) {
                    formModel.setMinimum_range(fieldJsonObject.getString("min"));
                }

                if (fieldJsonObject.has("max")) {
                    formModel.setMaximum_range(fieldJsonObject.getString("max"));
                }
                if (fieldJsonObject.has("dependent_on")) {
                    formModel.setDependent_on(fieldJsonObject.getInt("dependent_on"));
                }
                if ((!fieldJsonObject.isNull("key"))) {
                    formModel.setKey(fieldJsonObject.getString("key"));
                }

                if (fieldJsonObject.has("editable_while_address_modification")) {
                    formModel.setEditable_while_address_modification(fieldJsonObject.getBoolean("editable_while_address_modification"));
                }

                if ((!fieldJsonObject.isNull("default_values"))) {
                    formModel.setDefault_values(fieldJsonObject.getString("default_values"));
                }

                formModel.setLabel(label);
                formModel.setInput_type(inputType);
                // Added before its view is built, so the create methods can fetch it with
                // formFields.get(i). Entries that end up with no view stay in the list and still
                // take part in validation and submission.
                formFields.add(formModel);


                // drop_down fields go to createDropdownField by id. email, number, mobile_no,
                // password and confirm_password share the edit text builder, which picks the
                // keyboard from the input type. submit, time and unrecognised types get no view.
                switch (inputType) {
                    case "text":
                        String inputType_text = "";
                        if (!fieldJsonObject.isNull("autocomplete") && !TextUtils.isEmpty(inputType_text)) {
                            inputType_text = "autocomplete";
                        }else {
                            inputType_text = "EditTextView";
                        }

                        if (inputType_text.equals("EditTextView")) {
                            view = createEditTextField(i);
                        } else {
                            view = createAutocompleteField(i);
                        }

                        break;

                    case "drop_down":
                        if (fieldJsonObject.has("id")) {
                            view = createDropdownField(i, fieldJsonObject.getString("id"));
                        } else {
                            view = null;
                        }
                        break;

                    case "email":
                        view = createEditTextField(i);
                        break;

                    case "number":
                        view = createEditTextField(i);
                        break;

                    case "mobile_no":
                        view = createEditTextField(i);
                        break;

                    case "password":
                        view = createEditTextField(i);
                        break;

                    case "confirm_password":
                        view = createEditTextField(i);
                        break;

                    case "submit":
                        view = null;
                        break;

                    case "time":
                        view = null;
                        break;

                    case "midtext":
                        view = createMidtextField(i);
                        break;

                    default:
                        view = null;
                        break;
                }
                // The tag links each view back to its model. containerIndexOf, clearAddressFields
                // and fillAddressFromPlace all find fields through it, comparing by object
                // identity.
                if (view != null) {
                    view.setTag(formModel);
                    if (!inputType.equals("time")){
                        formContainer.addView(view);
                    }
                }

            } catch (Exception ignored) {

            }
        }
    }

    /**
     * A field that may not be changed while modifying an address gets a plain edit text in edit
     * mode. Otherwise an AutoCompleteTextView is inflated with the label as hint, and when Places
     * is initialized it is wired to a Places client, an adapter given the fetched countries, and
     * placeClickListener.
     */
    private View createAutocompleteField(int i) {
        final FormModel formModel = formFields.get(i);
        boolean do_create_autocomplete_field = true;
        View view = null;

        if (!formModel.isEditable_while_address_modification() && editMode) {
            view = createEditTextField(i);
            do_create_autocomplete_field = false;
        }

        if (do_create_autocomplete_field) {
            view = inflater.inflate(R.layout.ui_autocomplete, null);
            AutoCompleteTextView autoCompleteTextView = view.findViewById(R.id.ui_autocomplete);
            autoCompleteTextView.setHint(formModel.getLabel());


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params);


            String gKey = "";
            if (!Places.isInitialized() && !TextUtils.isEmpty(gKey)) {
                Places.initialize(getContext(), gKey);
            }
            if (Places.isInitialized()) {
                placesClient = Places.createClient(activity);

                // A threshold of 1 starts suggestions after the first typed character.
                autoCompleteTextView.setThreshold(1);
                autoCompleteTextView.setOnItemClickListener(placeClickListener);
                placesAdapter = new AddressAutocompleteAdapter(activity, placesClient, countries);
                autoCompleteTextView.setAdapter(placesAdapter);

                // Mirrors every text change into the field's model, including text put in when a
                // prediction is picked, so submitForm sees the latest value.
                autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        formModel.setValue(s.toString());
                    }


                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }

        return view;
    }

    /**
     * Returns a spinner or a fallback edit text for the ids country and state, compared ignoring
     * case. Any other id returns null, so such drop-down fields get no view. A thrown exception is
     * printed or swallowed and also leaves the result null.
     */
    private View createDropdownField(final int i, String id) {
        View viewCreated = null;
        try {
            if (id.equalsIgnoreCase("country")) {
                boolean do_create_country_spinner = true;
                // A locked field in edit mode shows as a text field holding the saved value. For
                // state it is also made optional, so the saved value is not demanded again by
                // validation.
                if (editMode && !formFields.get(i).isEditable_while_address_modification()) {
                    viewCreated = createEditTextField(i);
                    do_create_country_spinner = false;
                }
                if (do_create_country_spinner) {
                    // A spinner needs the fetched list. Without it the country is typed into a
                    // text field, and later country-based province handling does not apply.
                    if (countries != null && countries.size() > 0) {
                        viewCreated = createCountrySpinner(i, countries);
                    } else {
                        viewCreated = createEditTextField(i);
                    }
                }
            } else if (id.equalsIgnoreCase("state")) {
                boolean do_create_state_spinner = true;
                if (editMode && !formFields.get(i).isEditable_while_address_modification()) {
                    viewCreated = createEditTextField(i);
                    do_create_state_spinner = false;
                    formFields.get(i).setRequired(false);
                }
                if (do_create_state_spinner) {
                    // provinces is non-empty here only when a country spinner built earlier in the
                    // same pass, or a later country pick, has loaded it. So at build time a state
                    // spinner appears only when the country entry comes before the state entry in
                    // the JSON; otherwise the country listener swaps the view later.
                    if (provinces != null && provinces.size() > 0) {
                        viewCreated = createStateSpinner(i, provinces);
                    } else {
                        viewCreated = createEditTextField(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {

        }
        return viewCreated;
    }

    /**
     * Walks the fields in form order and stops at the first failure, so only one problem is
     * reported at a time. Values are trimmed in place first. A required empty field fails. A
     * filled email must match Patterns.EMAIL_ADDRESS and a filled mobile_no must pass
     * sessionManager.isValidMobileNumber, whether or not the field is required.
     */
    private void validateFields() {
        try {
            CrashReporter.logToCrashlytics(logTag + "checkEditAddress");
            String toastMessage = "";
            boolean isValid = true;
            // material fields show their error inline, so no dialog follows for them
            boolean showMessage = true;
            for (int i = 0; i < formFields.size(); i++) {
                if ((formFields.get(i).getValue() != null)) {
                    formFields.get(i).setValue(formFields.get(i).getValue().trim());
                }
                // Reset for each field, so the message names only the failing field. Example: a
                // required empty field labelled City* produces the please_enter text, a space,
                // then city, since the star is removed and the label is lower-cased.
                toastMessage = getString(R.string.please_enter);
                if (formFields.get(i).isRequired() && TextUtils.isEmpty(formFields.get(i).getValue())) {
                    isValid = false;
                    // Material-style fields look up their TextInputLayout in the view tagged
                    // with their FormModel.
                    if (formFields.get(i).getInput_type().equals("material_name")) {
                        TextInputLayout til = (TextInputLayout) formContainer.getChildAt(containerIndexOf(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        til.setError(getString(R.string.please_enter_firstname));
                        til.setErrorEnabled(true);

                    } else if (formFields.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout til = (TextInputLayout) formContainer.getChildAt(containerIndexOf(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        til.setError(getString(R.string.please_enter_lastname));
                        til.setErrorEnabled(true);

                    } else if (formFields.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout til = (TextInputLayout) formContainer.getChildAt(containerIndexOf(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        til.setError(getString(R.string.please_enter_email));
                        til.setErrorEnabled(true);

                    } else {
                        // For a non-material field this break leaves the loop before showMessage
                        // is cleared, so the dialog with the field name is shown.
                        toastMessage += " " + formFields.get(i).getLabel().replace("*", "").toLowerCase();
                        break;
                    }
                    showMessage = false;
                    break;
                } else if (formFields.get(i).isRequired() && !TextUtils.isEmpty(formFields.get(i).getValue())) {
                    int current = -1;
                    switch (formFields.get(i).getInput_type()) {
                        case "email":
                            current = 3;
                            break;
                        case "mobile_no":
                            current = 2;
                            break;
                        case "material_name":
                            current = 0;
                            break;
                        case "material_last_name":
                            current = 1;
                            break;
                        case "material_email":
                            current = 4;
                            break;
                    }
                    boolean stop = false;
                    switch (current) {
                        case 0:
                            TextInputLayout til = (TextInputLayout) formContainer.getChildAt(containerIndexOf(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formFields.get(i).getValue())) {
                                isValid = false;
                                showMessage = false;
                                stop = true;

                                til.setError(getString(R.string.please_enter_valid_name));
                                til.setErrorEnabled(true);
                            } else {
                                til.setErrorEnabled(false);
                            }
                            break;
                        case 1:
                            til = (TextInputLayout) formContainer.getChildAt(containerIndexOf(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formFields.get(i).getValue())) {
                                isValid = false;
                                showMessage = false;
                                stop = true;

                                til.setError(getString(R.string.please_enter_valid_lastname));
                                til.setErrorEnabled(true);
                            } else {

                                til.setErrorEnabled(false);
                            }
                            break;
                        // A mobile number that fails the session manager's rule replaces the
                        // message with the invalid-mobile text and ends the walk.
                        case 2:
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                                if (!sessionManager.isValidMobileNumber(formFields.get(i).getValue())) {
                                    isValid = false;
                                    stop = true;

                                    toastMessage = getString(R.string.please_enter_valid_mobile_no);
                                }
                            }
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                                if (!Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()) {
                                    isValid = false;
                                    stop = true;
                                    toastMessage = getString(R.string.please_enter_valid_email);
                                }
                            }
                            break;
                        // The material email is checked against the same pattern. A failure shows
                        // the error inline on its TextInputLayout, and a valid value clears any
                        // earlier error.
                        case 4:
                            til = (TextInputLayout) formContainer.getChildAt(containerIndexOf(formFields.get(i))).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())
                                    && !Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()) {
                                isValid = false;
                                showMessage = false;
                                stop = true;
                                til.setError(getString(R.string.please_enter_valid_email));
                                til.setErrorEnabled(true);
                            } else {
                                til.setErrorEnabled(false);
                            }
                            break;
                    }
                    // Leaves the loop at the first invalid value, so the fields after it are
                    // neither trimmed nor checked on this pass.
                    if (stop) {
                        break;
                    }
                } else if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                    int current = -1;
                    switch (formFields.get(i).getInput_type()) {
                        case "email":
                            current = 1;
                            break;
                        case "mobile_no":
                            current = 0;
                            break;
                    }
                    boolean stop = false;
                    switch (current) {
                        case 0:
                            if (!TextUtils.isEmpty(formFields.get(i).getValue()) && formFields.get(i).getValue().length() > 0) {
                                if (!sessionManager.isValidMobileNumber(formFields.get(i).getValue())) {
                                    isValid = false;
                                    stop = true;
                                    toastMessage = getString(R.string.please_enter_valid_mobile_no);
                                }
                            }
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(formFields.get(i).getValue())) {
                                if (!Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()) {
                                    isValid = false;
                                    stop = true;
                                    toastMessage = getString(R.string.please_enter_valid_email);
                                }
                            }
                            break;
                    }
                    if (stop) {
                        break;
                    }
                }
            }

            // One outcome per tap: either submitForm runs, or a single dialog shows the message of
            // the first failure, or nothing more happens when a material field already shows its
            // error inline.
            if (isValid) {
                submitForm();
            } else if (showMessage) {
                showToast(toastMessage);
            }
        } catch (Exception ignored) {

        }
        return;
    }

    /**
     * Builds the country spinner over the shared countries list, with preferred countries moved to
     * the front. Its listener stores each pick and rebuilds the state field as a spinner or a text
     * field. It then picks a starting item: the edited country by name, or, with no saved name,
     * the current item, whose provinces decide whether state is required. Returns null on any
     * exception.
     */
    private View createCountrySpinner(final int i, final ArrayList<CountryModel> countries) {
        try {
            final FormModel formModel = formFields.get(i);

            // default_values holds a comma-separated list of preferred names, matched ignoring
            // case but not trimmed, so a space after a comma keeps the next name from matching.
            // Example: India,Canada against [Australia, Canada, India] collects [India, Canada]
            // and leaves [Australia]; after addAll at index 0 the order is India, Canada,
            // Australia. Names with no match are skipped.
            String preferredCountries = formModel.getDefault_values();
            if (!TextUtils.isEmpty(preferredCountries)) {
                String[] countryArray = preferredCountries.split(",");
                ArrayList<CountryModel> list = new ArrayList<>();
                for (int j = 0; j < countryArray.length; j++) {

                    for (int k = 0; k < countries.size(); k++) {
                        CountryModel curCountry = countries.get(k);
                        if (curCountry.getName().equalsIgnoreCase( countryArray[j])) {
                            list.add(curCountry);
                            // The inner loop breaks right after the removal, so shifted indexes
                            // are never read. The list changed is the one passed in, the countries
                            // field, so the new order persists for later lookups by position.
                            countries.remove(k);
                            break;
                        }
                    }
                }

                countries.addAll(0, list);
            }

            View v = inflater.inflate(R.layout.ui_spinner, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);
            Spinner spinner = (Spinner) v.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);

            // Names are taken in the same order as countries, so a spinner position maps straight
            // to a CountryModel.
            ArrayList<String> countryNames = new ArrayList();
            for (int j = 0; j < countries.size(); j++) {
                countryNames.add(countries.get(j).getName());
            }
            spinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.ui_spinner_textview, countryNames));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Incremented on every selection event, including programmatic ones from
                        // setSelection in this method and in fillAddressFromPlace.
                        spinnerSelections = spinnerSelections + 1;

                        CountryModel selectedCountry = countries.get(position);


                        // A per-field server check with a null callback: its only effect is a
                        // message dialog when the server reports a problem for the country id.
                        if (formValidation != null) {
                            validateThroughApi(i, formModel, null);
                        }

                        formFields.get(i).setValue(selectedCountry.getName());
                        // provinces now points at the selected country's own list, so the header
                        // added below stays in that list. The name check keeps a repeated pick of
                        // the same country from adding a second header. Example: label State* and
                        // [Alabama, Alaska] become [State*, Alabama, Alaska], and position 0 of
                        // the state spinner leaves the value empty.
                        provinces = selectedCountry.getProvinces();
                        if (provinces != null && provinces.size() > 0) {
                            for (int j = 0; j < formFields.size(); j++) {
                                if (formFields.get(j).getId().equalsIgnoreCase("state")) {
                                    FormModel formModel1 = formFields.get(j);
                                    CountryModel provinceModel = new CountryModel();
                                    provinceModel.setName(formModel1.getLabel());
                                    if (!provinces.get(0).getName().
                                            equalsIgnoreCase(formFields.get(j).getLabel())) {
                                        provinces.add(0, provinceModel);
                                    }
                                    // State becomes required whenever the country has provinces,
                                    // so the header entry blocks submission until a real province
                                    // is picked.
                                    formModel1.setRequired(true);
                                    // The state view is swapped in place at its container position,
                                    // so the fields keep their order in the container.
                                    int viewIndex = containerIndexOf(formModel1);
                                    // If no view carries the state model, containerIndexOf gives
                                    // -1, removeViewAt throws, and the catch below prints the
                                    // error without swapping the view.
                                    formContainer.removeViewAt(viewIndex);

                                    View stateView = createDropdownField(j, "state");
                                    // The new view gets the same model as its tag, so later
                                    // lookups by tag still find the state field.
                                    stateView.setTag(formModel1);
                                    formContainer.addView(stateView,viewIndex);
                                    if (spinnerSelections > 1) {
                                        // Focus moves to the view right after the country field's
                                        // view, so a user pick carries straight on to the next
                                        // input.
                                        View focusedView = formContainer.getChildAt(containerIndexOf(formModel) + 1);
                                        focusedView.requestFocus();
                                    }
                                    break;
                                }
                            }
                        } else {
                            // A country without provinces turns state into an optional, empty text
                            // field. skipFocusValidation is set so that the next focus loss of a
                            // text field skips the server check.
                            for (int j = 0; j < formFields.size(); j++) {
                                if (formFields.get(j).getId().equalsIgnoreCase("state")) {
                                    formFields.get(j).setValue("");
                                    formFields.get(j).setRequired(false);
                                    skipFocusValidation = true;

                                    int viewIndex = containerIndexOf(formFields.get(j));
                                    formContainer.removeViewAt(viewIndex);
                                    View stateView = createEditTextField(j);
                                    stateView.setTag(formFields.get(j));
                                    formContainer.addView(stateView,viewIndex);
                                    skipFocusValidation = true;
                                    if (spinnerSelections > 1) {
                                        View focusedView = formContainer.getChildAt(containerIndexOf(formModel) + 1);
                                        focusedView.requestFocus();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Chooses the starting item once the listener is installed. Without any countries the
            // spinner is empty and this step is skipped.
            if (countries != null && countries.size() > 0) {
                String countryName = "";
                if (editAddress != null) {
                    countryName = editAddress.getCountry();
                } else if (savedAddress != null) {
                    countryName = savedAddress.getCountry();
                }
                // With no saved country, the current item sets the value and the state rules. A
                // header is added here without the duplicate check, and that check in the listener
                // keeps the listener's first call from adding another header to the same list.
                if (TextUtils.isEmpty(countryName)) {
                    CountryModel selectedCountry = countries.get(spinner.getSelectedItemPosition());
                    formFields.get(i).setValue(selectedCountry.getName());
                    provinces = selectedCountry.getProvinces();
                    if (provinces != null && provinces.size() > 0) {
                        for (int j = 0; j < formFields.size(); j++) {
                            if (formFields.get(j).getId().equalsIgnoreCase("state")) {
                                CountryModel provinceModel = new CountryModel();
                                provinceModel.setName(formFields.get(j).getLabel());
                                provinces.add(0, provinceModel);
                                formFields.get(j).setRequired(true);
                                break;
                            }
                        }
                    } else {
                        for (int j = 0; j < formFields.size(); j++) {
                            if (formFields.get(j).getId().equalsIgnoreCase("state")) {
                                formFields.get(j).setRequired(false);
                                break;
                            }
                        }
                    }
                } else {
                    // With a saved country, its position is selected by a case-insensitive name
                    // match. The listener then stores it and rebuilds the state field.
                    for (int j = 0; j < countryNames.size(); j++) {
                        if (countryNames.get(j).equalsIgnoreCase(countryName)) {
                            spinner.setSelection(j);
                            break;
                        }
                    }
                }
            }

            return v;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the container position of the view tagged with this exact model object, compared by
     * identity rather than equals, or -1 when none matches. It is needed because entries without
     * views make formFields indexes differ from container positions. Example: if entry 2 is a
     * submit entry, the view of entry 3 sits at position 2.
     */
    private int containerIndexOf(FormModel model) {
        for (int k = 0; k < formContainer.getChildCount(); k++) {
            if (formContainer.getChildAt(k).getTag() == model) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Spinner over the given province list. Position 0 is treated as the header and stores an
     * empty value; any other position stores that province's name after an optional server check.
     * In edit mode it preselects the saved state by a case-insensitive name match.
     */
    private View createStateSpinner(final int i, final ArrayList<CountryModel> tempProvinces) {
        try {
            View v = inflater.inflate(R.layout.ui_spinner, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);
            Spinner spinner = v.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);

            ArrayList<String> countryNames = new ArrayList();
            for (int j = 0; j < tempProvinces.size(); j++) {
                countryNames.add(tempProvinces.get(j).getName());
            }
            spinner.setAdapter(new ArrayAdapter<String>(activity, R.layout.ui_spinner_textview, countryNames));

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Storing an empty value for the header means a required state fails local
                        // validation until a real province is chosen.
                        if (position == 0) {
                            formFields.get(i).setValue("");
                        } else {
                            CountryModel selectedProvince = tempProvinces.get(position);

                            if (formValidation != null) {
                                validateThroughApi(i, formFields.get(i), null);
                            }

                            formFields.get(i).setValue(selectedProvince.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Runs only in edit mode. Outside edit mode the spinner keeps its first item, the
            // header, and the listener stores an empty value.
            if (editMode && tempProvinces != null && tempProvinces.size() > 0) {
                String provinceName = "";
                if (editAddress != null) {
                    provinceName = editAddress.getState();
                } else if (savedAddress != null) {
                    provinceName = savedAddress.getState();
                }
                // With no saved state name, the current entry's name is stored, provinces is
                // switched to that entry's own list, and the same header and required-flag rules
                // as for a country are applied.
                if (TextUtils.isEmpty(provinceName)) {
                    CountryModel selectedProvince = tempProvinces.get(spinner.getSelectedItemPosition());
                    formFields.get(i).setValue(selectedProvince.getName());
                    provinces = selectedProvince.getProvinces();
                    if (provinces != null && provinces.size() > 0) {
                        for (int j = 0; j < formFields.size(); j++) {
                            if (formFields.get(j).getId().equalsIgnoreCase("state")) {
                                CountryModel provinceModel = new CountryModel();
                                provinceModel.setName(formFields.get(j).getLabel());
                                provinces.add(0, provinceModel);
                                formFields.get(j).setRequired(true);
                                break;
                            }
                        }
                    } else {
                        for (int j = 0; j < formFields.size(); j++) {
                            if (formFields.get(j).getId().equalsIgnoreCase("state")) {
                                formFields.get(j).setRequired(false);
                                break;
                            }
                        }
                    }
                } else {
                    for (int j = 0; j < countryNames.size(); j++) {
                        if (countryNames.get(j).equalsIgnoreCase(provinceName)) {
                            spinner.setSelection(j);
                            break;
                        }
                    }
                }
            }

            return v;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Field for the midtext type. It has its label as hint and a keyboard chosen by input type,
     * and it is not prefilled. Typing is mirrored into the model at index i.
     */
    private View createMidtextField(final int i) {
        View v = inflater.inflate(R.layout.ui_midtext, null);
        EditText editText = (EditText) v.findViewById(R.id.ui_midText);
        editText.setHint(formFields.get(i).getLabel());
        if (formFields.get(i).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formFields.get(i).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formFields.get(i).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formFields.get(i).setValue(s.toString());
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    /**
     * Builds the common text field. It prefills by field id from editAddress, or from savedAddress
     * when there is no edited address, and sets keyboard and text style by input type. With server
     * validation on, the field is checked when it loses focus. It is also the fallback for locked
     * or list-less country, state and autocomplete fields.
     */
    private View createEditTextField(final int i) {
        View v = inflater.inflate(R.layout.ui_edittext_address, null);
        EditText editText = (EditText) v.findViewById(R.id.ui_editText);
        editText.setTextColor(getResources().getColor(R.color.address_text_color));
        editText.setHint(formFields.get(i).getLabel());
        final FormModel formModel = formFields.get(i);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        v.setLayoutParams(params);

        switch (formFields.get(i).getId()) {
            case ("address1"):
                // Prefill sets both the text and the model, because the text watcher is attached
                // further down and so does not see this initial text.
                if (editAddress != null) {
                    String address1 = editAddress.getAddress1();
                    editText.setText(address1);
                    formFields.get(i).setValue(address1);
                } else {
                    if (savedAddress != null) {
                        String address1 = savedAddress.getAddress1();
                        editText.setText(address1);
                        formFields.get(i).setValue(address1);
                    }
                }
                break;
            case ("address2"):
                if (editAddress != null) {
                    String address2 = editAddress.getAddress2();
                    editText.setText(address2);
                    formFields.get(i).setValue(address2);
                } else {
                    if (savedAddress != null) {
                        String address2 = savedAddress.getAddress2();
                        editText.setText(address2);
                        formFields.get(i).setValue(address2);
                    }
                }
                break;

            case ("company"):
                if (editAddress != null) {
                    String company = editAddress.getCompany();
                    editText.setText(company);
                    formFields.get(i).setValue(company);
                } else {
                    if (savedAddress != null) {
                        String company = savedAddress.getCompany();
                        editText.setText(company);
                        formFields.get(i).setValue(company);
                    }
                }
                break;

            case ("city"):
                if (editAddress != null) {
                    String city = editAddress.getCity();
                    editText.setText(city);
                    formFields.get(i).setValue(city);
                } else {
                    if (savedAddress != null) {
                        String city = savedAddress.getCity();
                        editText.setText(city);
                        formFields.get(i).setValue(city);
                    }
                }
                break;

            case ("state"):
                if (editAddress != null) {
                    String state = editAddress.getState();
                    editText.setText(state);
                    // State and country are disabled when they may not be changed while modifying,
                    // so the saved value stays as it is.
                    if (!formFields.get(i).isEditable_while_address_modification()){
                        editText.setEnabled(false);
                    }
                    formFields.get(i).setValue(state);
                } else {
                    if (savedAddress != null) {
                        String state = savedAddress.getState();
                        editText.setText(state);
                        formFields.get(i).setValue(state);
                        if (!formFields.get(i).isEditable_while_address_modification()){
                            editText.setEnabled(false);
                        }
                    }
                }
                break;

            case ("zipcode"):

                // Zip code order: the configured default when not editing, then the edited
                // address, then savedAddress. Each step overwrites the one before, so savedAddress
                // wins when both addresses are set.
                if (!editMode && formFields.get(i).getDefault_values() != null) {
                    if (!TextUtils.isEmpty(formFields.get(i).getDefault_values())) {
                        editText.setText(formFields.get(i).getDefault_values());
                        formFields.get(i).setValue(formFields.get(i).getDefault_values());
                    }
                }

                if (editAddress != null) {
                    String zipCode = editAddress.getPincode();
                    editText.setText(zipCode);
                    formFields.get(i).setValue(zipCode);
                }
                if (savedAddress != null) {
                    String zipCode = savedAddress.getPincode();
                    editText.setText(zipCode);
                    formFields.get(i).setValue(zipCode);
                }
                break;

            case ("country"):
                if (editAddress != null) {
                    String country = editAddress.getCountry();
                    editText.setText(country);
                    if (!formFields.get(i).isEditable_while_address_modification()){
                        editText.setEnabled(false);
                    }
                    formFields.get(i).setValue(country);
                } else {
                    if (savedAddress != null) {
                        String country = savedAddress.getCountry();
                        editText.setText(country);
                        if (!formFields.get(i).isEditable_while_address_modification()){
                            editText.setEnabled(false);
                        }
                        formFields.get(i).setValue(country);
                    }
                }
                break;

            case ("contact_number"):
                if (editAddress != null) {
                    String contactNumber = editAddress.getMobile();
                    editText.setText(contactNumber);
                    formFields.get(i).setValue(contactNumber);
                } else {
                    if (savedAddress != null) {
                        String contactNumber = savedAddress.getMobile();
                        editText.setText(contactNumber);
                        formFields.get(i).setValue(contactNumber);
                    }
                }
                break;

            case ("first_name"):
                if (editAddress != null) {
                    String fName = editAddress.getFirst_name();
                    editText.setText(fName);
                    formFields.get(i).setValue(fName);
                } else {
                    if (savedAddress != null) {
                        String fName = savedAddress.getFirst_name();
                        editText.setText(fName);
                        formFields.get(i).setValue(fName);
                    }
                }
                break;

            case ("last_name"):
                if (editAddress != null) {
                    String lName = editAddress.getLast_name();
                    editText.setText(lName);
                    formFields.get(i).setValue(lName);
                } else {
                    if (savedAddress != null) {
                        String lName = savedAddress.getLast_name();
                        editText.setText(lName);
                        formFields.get(i).setValue(lName);
                    }
                }
                break;
        }
        if (formFields.get(i).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(activity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
        } else if (formFields.get(i).getInput_type().equalsIgnoreCase("password") || formFields.get(i).getInput_type().equalsIgnoreCase("confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(activity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
        } else if (formFields.get(i).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setTextAppearance(activity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
            // The email field shows userEmail only in edit mode. For a new address it starts empty
            // unless the user types into it.
            if (!TextUtils.isEmpty(userEmail) && editMode) {
                editText.setText(userEmail);
                formFields.get(i).setValue(userEmail);
            }
        } else if (formFields.get(i).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(activity, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.address_placeholder_text_color));
        }


        // Attached after prefill, so prefilled text is not echoed back. From here on, each edit
        // replaces the model's value.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModel.setValue(s.toString());
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Listens only for focus loss. One loss right after a state field swap is skipped via
        // skipFocusValidation, and that flag is cleared at the same moment.
        if (formValidation != null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (!skipFocusValidation) {
                            validateThroughApi(i, formModel, null);
                        } else {
                            skipFocusValidation = false;
                        }
                    }
                }
            });
        }

        return v;
    }

    /**
     * Sends every field to the configured URL and shows a server message. i is -1 for a whole-form
     * check with formModel null; otherwise it is the index of the field whose message is wanted. A
     * given callback gets onTaskFailed after a message and onTaskCompleted otherwise, including on
     * request error. Offline, or when building the request throws, it is never called.
     */
    private void validateThroughApi(final int i, final FormModel formModel, final TaskCallback callback) {
        CrashReporter.logToCrashlytics(logTag + "validateThroughAPI");
        if (dataManager.isNetworkAvailable()) {
            try {
                JSONArray formJsonDataArray = new JSONArray();
                for (int j = 0; j < formFields.size(); j++) {
                    FormModel fieldModel = formFields.get(j);
                    // Trimming writes back into the model, so the trimmed value persists after the
                    // call.
                    if (!TextUtils.isEmpty(fieldModel.getValue())) {
                        fieldModel.setValue(fieldModel.getValue().trim());
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", fieldModel.getLabel());
                    jsonObject.put("required", fieldModel.isRequired());
                    jsonObject.put("id", fieldModel.getId());
                    jsonObject.put("input_type", fieldModel.getInput_type());
                    // A null value leaves the value key out, since JSONObject.put with a null
                    // value removes the name.
                    jsonObject.put("value", fieldModel.getValue());

                    formJsonDataArray.put(jsonObject);

                }

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("form", formJsonDataArray);
                // The currency and language blocks come from AppHelper, and languages is added
                // only when buildLanguageJson returns an object.
                jsonBody.put("currency", appConfig.buildCurrencyJson());

                JSONObject languageObject = appConfig.buildLanguageJson();
                if (languageObject != null) {
                    jsonBody.put("languages", languageObject);
                }

                ApiRequester ap = new ApiRequester(activity.getApplicationContext());
                // url and headers must both be present in form_validation. A missing key throws,
                // the outer catch swallows it, and no request or callback happens.
                String url = formValidation.getString("url");
                JSONObject headers = formValidation.getJSONObject("headers");
                ap.postJson(url, jsonBody, headers).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String response) {
                        handleValidationResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onTaskCompleted(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    public void handleValidationResponse(String response) {
                        try {
                            JSONObject validationResultJsonObject = new JSONObject(response);
                            boolean isInvalid = false;
                            // The whole-form check reads only the first key in the response, so at
                            // most one field's message is shown. A response with no keys throws on
                            // next, the catch drops it, and the callback is not called. Example:
                            // {"city":{"message":"Unknown"}} shows Unknown and fails the callback.
                            if (i == -1) {
                                Iterator<String> iterator = validationResultJsonObject.keys();
                                JSONObject fieldRatingObject = validationResultJsonObject.getJSONObject(iterator.next());
                                if (fieldRatingObject.has("message")) {
                                    String error = fieldRatingObject.getString("message");
                                    showToast(error);
                                    isInvalid = true;
                                }
                            } else {
                                // A per-field check looks only under the field's own id and
                                // ignores messages for other fields.
                                if (validationResultJsonObject.has(formModel.getId())) {
                                    JSONObject fieldRatingObject = validationResultJsonObject.getJSONObject(formModel.getId());
                                    if (fieldRatingObject.has("message")) {
                                        String error = fieldRatingObject.getString("message");
                                        showToast(error);
                                        isInvalid = true;
                                    }
                                }
                            }

                            // No message means success, so an empty or unrelated response still
                            // lets the submit flow continue.
                            if (isInvalid) {
                                if (callback != null) {
                                    callback.onTaskFailed(null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onTaskCompleted(null);
                                }
                            }

                        } catch (Exception ignored) {

                        }
                    }
                });
            } catch (Exception ignored) {

            }
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Copies trimmed field values into an address by field id. Ids not listed are ignored, and ids
     * absent from the form stay empty strings. In edit mode editAddress itself is updated and
     * sent; otherwise a new AddressModel is built.
     */
    private void submitForm() {
        CrashReporter.logToCrashlytics(logTag + "validateInputData");

        if (dataManager.isNetworkAvailable()) {
            String address1 = "";
            String address2 = "";
            String city = "";
            String state = "";
            String country = "";
            String zipCode = "";
            String contactNumber = "";
            String lastName = "";
            String firstName = "";
            String company = "";
            for (int i = 0; i < formFields.size(); i++) {
                FormModel formModel = formFields.get(i);
                if (!TextUtils.isEmpty(formModel.getValue())) {
                    formModel.setValue(formModel.getValue().trim());
                }
                switch (formModel.getId()) {
                    case "address1":
                        address1 = formModel.getValue();
                        break;

                    case "address2":
                        address2 = formModel.getValue();
                        break;

                    case "company":
                        company = formModel.getValue();
                        break;

                    case "city":
                        city = formModel.getValue();
                        break;

                    case "state":
                        state = formModel.getValue();
                        break;

                    case "country":
                        country = formModel.getValue();
                        break;

                    case "zipcode":
                        zipCode = formModel.getValue();
                        break;

                    case "contact_number":
                        contactNumber = formModel.getValue();
                        break;


                    case "first_name":
                        firstName = formModel.getValue();
                        break;

                    case "last_name":
                        lastName = formModel.getValue();
                        break;


                    case "email":
                        userEmail = formModel.getValue();
                        break;
                }
            }

            // userEmail can come from the arguments as well as from a field, so a guest email
            // passed in also routes the save through saveAddress.
            if (!TextUtils.isEmpty(userEmail)) {
                if (editMode && editAddress != null) {
                    editAddress.setFirst_name(firstName);
                    editAddress.setLast_name(lastName);
                    editAddress.setMobile(contactNumber);
                    editAddress.setAddress1(address1);
                    editAddress.setAddress2(address2);
                    editAddress.setCompany(company);
                    editAddress.setCity(city);
                    editAddress.setState(state);
                    editAddress.setCountry(country);
                    editAddress.setPincode(zipCode);
                    editAddress.setEmail(userEmail);
                    // The user id follows a changed email only when the email field was added to
                    // the form.
                    if (addEmail && !editAddress.getUser_id().equalsIgnoreCase(userEmail)) {
                        editAddress.setUser_id(userEmail);
                    }
                    AddressModel newAddressModel = editAddress;
                    saveAddress(newAddressModel);
                } else {
                    AddressModel newAddressModel = new AddressModel();
                    newAddressModel.setUser_id(userEmail);
                    newAddressModel.setFirst_name(firstName);
                    newAddressModel.setLast_name(lastName);
                    newAddressModel.setEmail(userEmail);
                    newAddressModel.setMobile(contactNumber);
                    newAddressModel.setAddress1(address1);
                    newAddressModel.setAddress2(address2);
                    newAddressModel.setCompany(company);
                    newAddressModel.setCity(city);
                    newAddressModel.setState(state);
                    newAddressModel.setCountry(country);
                    newAddressModel.setPincode(zipCode);
                    saveAddress(newAddressModel);
                }
            } else {
                if (editMode && editAddress != null) {
                    editAddress.setFirst_name(firstName);
                    editAddress.setLast_name(lastName);
                    editAddress.setMobile(contactNumber);
                    editAddress.setAddress1(address1);
                    editAddress.setAddress2(address2);
                    editAddress.setCompany(company);
                    editAddress.setCity(city);
                    editAddress.setState(state);
                    editAddress.setCountry(country);
                    editAddress.setPincode(zipCode);
                    AddressModel newAddressModel = editAddress;
                    saveAddressWithProgress(newAddressModel);
                } else {
                    AddressModel newAddressModel = new AddressModel();
                    newAddressModel.setFirst_name(firstName);
                    newAddressModel.setLast_name(lastName);
                    newAddressModel.setMobile(contactNumber);
                    newAddressModel.setAddress1(address1);
                    newAddressModel.setAddress2(address2);
                    newAddressModel.setCompany(company);
                    newAddressModel.setCity(city);
                    newAddressModel.setState(state);
                    newAddressModel.setCountry(country);
                    newAddressModel.setPincode(zipCode);
                    saveAddressWithProgress(newAddressModel);
                }
            }
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Saves through AddressTask and reports the saved address to the host. Update is requested
     * only in edit mode, and only when no email field was added or the user id still equals the
     * guest email. Example: in add-email mode, changing the email sets the user id to the new
     * value, the comparison fails, and the edited address is sent as an add.
     */
    private void saveAddress(final AddressModel newAddressModel) {
        String addOrUpdate = getString(R.string.add);
        if ((addEmail && newAddressModel.getUser_id().equalsIgnoreCase(guestEmail)) || !addEmail) {
            if (editMode) {
                addOrUpdate = getString(R.string.tag_update);
            }
        }

        AddressTask addressTask = new AddressTask(-1, null, activity.getApplicationContext(), newAddressModel, addOrUpdate, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object obj) {
                if (obj != null) {
                    try {
                        // A success payload is expected to be a long id. Any other type throws
                        // ClassCastException, which is caught, so the model keeps its previous id.
                        long id = (long) obj;
                        newAddressModel.setId(String.valueOf(id));
                    } catch (Exception ignored) {

                    }
                }
                showToast(getResources().getString(R.string.address_add_message));
                // Event key by source: checkout_credit_card_page uses
                // credit_card_page_update_billing_address, checkout_single_page_2 uses
                // addressType, and anything else uses address_shipping_page_update_address.
                if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_credit_card_page")) {
                    addressListener.onValueChanged("credit_card_page_update_billing_address", newAddressModel);
                } else if(!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page_2")){
                    addressListener.onValueChanged(addressType, newAddressModel);
                }else {
                    addressListener.onValueChanged("address_shipping_page_update_address", newAddressModel);
                }
                // After notifying the host, an address_broadcast intent is sent, and then the
                // sheet closes.
                Intent intent = new Intent("address_broadcast");
                activity.sendBroadcast(intent);
                AddressFormFragment.this.dismiss();
            }

            @Override
            public void onTaskFailed(Object obj) {
                // An access-denied error sends logout_broadcast and shows a dialog that cannot be
                // cancelled; its OK closes both the dialog and the sheet. Other errors are shown
                // as messages, and a null or empty error is ignored.
                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                    String error = obj.toString();
                    if (error.contains(getString(R.string.tag_access_denied))) {
                        Intent intent = new Intent("logout_broadcast");
                        activity.sendBroadcast(intent);
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                        builder1.setMessage(getString(R.string.session_expire));
                        builder1.setCancelable(false);
                        builder1.setPositiveButton(
                                getString(R.string.Ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                                        AddressFormFragment.this.dismiss();
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    } else {
                        showToast(error);
                    }
                }
            }
        });
        addressTask.execute();
    }

    /**
     * Same flow through AddressTask2, except that update is requested whenever edit mode is on.
     * The submit button is hidden behind the progress bar until either callback restores it; an
     * invisible view receives no taps, so no second save can start meanwhile.
     */
    private void saveAddressWithProgress(final AddressModel newAddressModel) {
        try {

            submitButton.setVisibility(View.INVISIBLE);
            submitProgressBar.setVisibility(View.VISIBLE);
            String addOrUpdate = getString(R.string.add);
            if (editMode) {
                addOrUpdate = getString(R.string.tag_update);
            }

            AddressTask2 addressTask2 = new AddressTask2(-1, null, activity.getApplicationContext(), newAddressModel, addOrUpdate, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {
                    submitButton.setVisibility(View.VISIBLE);
                    submitProgressBar.setVisibility(View.INVISIBLE);
                    showToast(getResources().getString(R.string.address_add_message));

                    // Passes on the object returned by the task when there is one, else the local
                    // model. Event keys: the credit card page uses
                    // credit_card_page_update_billing_address, the four profile screen names use
                    // sourceScreen itself, account uses show_address_list, both single-page
                    // checkouts use addressType, and anything else uses
                    // address_shipping_page_update_address.
                    if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_credit_card_page")) {
                        if (obj != null) {
                            addressListener.onValueChanged("credit_card_page_update_billing_address", obj);
                        } else {
                            addressListener.onValueChanged("credit_card_page_update_billing_address", newAddressModel);
                        }
                    } else if (!TextUtils.isEmpty(sourceScreen) && (sourceScreen.equals("user_profile_page") || sourceScreen.equals("user_profile_page_update_address"))) {
                        if (obj != null) {
                            addressListener.onValueChanged(sourceScreen, obj);
                        } else {
                            addressListener.onValueChanged(sourceScreen, newAddressModel);
                        }
                    } else if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("user_profile_page_35")) {
                        if (obj != null) {
                            addressListener.onValueChanged(sourceScreen, obj);
                        } else {
                            addressListener.onValueChanged(sourceScreen, newAddressModel);
                        }
                    } else if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("user_profile_page_update_address_35")) {
                        if (obj != null) {
                            addressListener.onValueChanged(sourceScreen, obj);
                        } else {
                            addressListener.onValueChanged(sourceScreen, newAddressModel);
                        }
                    }else if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("account")) {
                        if (obj != null) {
                            addressListener.onValueChanged("show_address_list", obj);
                        } else {
                            addressListener.onValueChanged("show_address_list", newAddressModel);
                        }
                    }else if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page_2")){
                        if (obj != null) {
                            addressListener.onValueChanged(addressType, obj);
                        } else {
                            addressListener.onValueChanged(addressType, newAddressModel);
                        }
                    } else if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("checkout_single_page")){
                        if (obj != null) {
                            addressListener.onValueChanged(addressType, obj);
                        } else {
                            addressListener.onValueChanged(addressType, newAddressModel);
                        }
                    } else {
                        if (obj != null) {
                            addressListener.onValueChanged("address_shipping_page_update_address", obj);
                        } else {
                            addressListener.onValueChanged("address_shipping_page_update_address", newAddressModel);
                        }
                    }

                    AddressFormFragment.this.dismiss();
                }

                @Override
                public void onTaskFailed(Object obj) {
                    // Both callbacks restore the button first, so a failed save lets the user
                    // submit again.
                    submitButton.setVisibility(View.VISIBLE);
                    submitProgressBar.setVisibility(View.INVISIBLE);
                    if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                        String error = obj.toString();
                        if (error.contains(getString(R.string.tag_access_denied))) {
                            Intent intent = new Intent("logout_broadcast");
                            activity.sendBroadcast(intent);
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                            builder1.setMessage(getString(R.string.session_expire));
                            builder1.setCancelable(false);
                            builder1.setPositiveButton(
                                    getString(R.string.Ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                                            AddressFormFragment.this.dismiss();
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else {
                            showToast(error);
                        }
                    }
                }
            });
            addressTask2.execute();
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows a modal AlertDialog instead of a toast. The message is parsed as HTML, a single OK
     * button closes it, and back or outside taps cannot close it.
     */
    @Override
    protected void showToast(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        builder1.setMessage(Html.fromHtml(message));
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * True when any entry has id country, ignoring case, and input type drop_down. An entry
     * without id or input_type throws and ends the scan with false, even if a later entry would
     * match.
     */
    private boolean hasCountryField(JSONArray jsonArray) {
        boolean hasCountryField = false;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fieldJsonObject = jsonArray.getJSONObject(i);
                String inputType = fieldJsonObject.getString("input_type");
                String id = fieldJsonObject.getString("id");
                if (id.equalsIgnoreCase("country") && inputType.equalsIgnoreCase("drop_down")) {
                    hasCountryField = true;
                    break;
                }
            }
        } catch (Exception ignored) {

        }
        return hasCountryField;
    }


    /**
     * Called when the user cancels the sheet by back press or an outside tap, not by the dismiss
     * calls after a save. Unless the sheet was opened from checkout_shipping_page, it tells the
     * host to show its address list, passing an empty address.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (TextUtils.isEmpty(sourceScreen) || !sourceScreen.equals("checkout_shipping_page")) {
            addressListener.onValueChanged("address_shipping_page_display_addresses", new AddressModel());
        }
    }

    /**
     * Turns a picked prediction into full place details and fills the form from them. A failed
     * fetch clears the address fields.
     */
    private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                AddressAutocompleteAdapter.Prediction item = placesAdapter.getPrediction(position);
                if (item != null) {
                    String placeId = item.placeId.toString();
                    // LAT_LNG is requested because fillAddressFromPlace falls back to reverse
                    // geocoding the location when no postal code component comes back.
                    List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LAT_LNG);
                    FetchPlaceRequest request = null;
                    if (placeId != null) {
                        request = FetchPlaceRequest.builder(placeId, placeFields)
                                .build();
                    }
                    if (request != null) {
                        placesClient.fetchPlace(request).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<FetchPlaceResponse>() {
                            @Override
                            public void onSuccess(FetchPlaceResponse response) {
                                onPlaceFetched(response);
                            }

                            void onPlaceFetched(FetchPlaceResponse fetchPlaceResponse) {
                                Place place = fetchPlaceResponse.getPlace();
                                place.getAddressComponents().asList();

                                fillAddressFromPlace(place);

                            }
                        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                clearAddressFields();
                            }
                        });
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Handles the result of the Places Autocomplete activity. Success fills the form and logs the
     * place name and id; an error result logs the status and clears the fields, as does
     * cancelling. Results for other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 202) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    fillAddressFromPlace(place);

                    Logger.info(logTag, "Place: " + place.getName() + ", " + place.getId());
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Logger.info(logTag, status.getStatusMessage());
                    clearAddressFields();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    clearAddressFields();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Empties the prediction adapter and the address1, address2, zipcode and city fields, both on
     * screen and in their models. Fields are found through the model tag on each container child,
     * and address1 is looked up as the autocomplete view.
     */
    private void clearAddressFields() {
        placesAdapter.clear();

        if (formFields != null && formFields.size() > 0 && formContainer != null) {
            for (int i = 0; i < formContainer.getChildCount(); i++) {
                View childView = formContainer.getChildAt(i);
                FormModel formModel = (FormModel) childView.getTag();
                if (formModel != null) {
                    String fElementId = formModel.getId();
                    switch (fElementId) {
                        case "address1":
                            AutoCompleteTextView autoCompleteTextView = childView.findViewById(R.id.ui_autocomplete);
                            autoCompleteTextView.setText("");
                            formModel.setValue("");
                            break;
                        case "address2":
                            EditText editText = childView.findViewById(R.id.ui_editText);
                            editText.setText("");
                            formModel.setValue("");
                            break;
                        case "zipcode":
                            editText = childView.findViewById(R.id.ui_editText);
                            editText.setText("");
                            formModel.setValue("");
                            break;
                        case "city":
                            editText = childView.findViewById(R.id.ui_editText);
                            editText.setText("");
                            formModel.setValue("");
                            break;
                        case "state":
                            // State is cleared only when it is a text field. With provinces loaded
                            // it is a spinner and keeps its selection.
                            if (provinces == null || provinces.size() == 0) {
                                editText = childView.findViewById(R.id.ui_editText);
                                editText.setText("");
                                formModel.setValue("");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps Places address components onto the form. If the place's country is not among the
     * fetched countries, a dialog whose OK clears the address fields is shown. Otherwise the
     * country is selected, address2 is joined from street parts, and after a short delay state,
     * city and zip code are filled.
     */
    private void fillAddressFromPlace(Place place) {
        if (place.getAddressComponents() != null) {
            if (formFields != null && formFields.size() > 0 && formContainer != null) {

                final Place placeFinal = place;
                List<AddressComponent> addressComponents = place.getAddressComponents().asList();
                String address2 = "";

                // stays false unless a supported country component is found
                boolean countryExists = false;

                final Map<String, FormModel> addressFields = new HashMap<>();

                for (int i = 0; i < addressComponents.size(); i++) {
                    AddressComponent component = addressComponents.get(i);
                    List<String> componentTypes = component.getTypes();
                    // Components without any type are skipped.
                    if (componentTypes.size() > 0) {
                        FormModel addressField = new FormModel();
                        String fieldName = component.getName();
                        String addressType = "";
                        // Only the first type is read, so each component is stored under that type
                        // alone. A later component with the same first type replaces an earlier
                        // one in the map.
                        for (int j = 0; j < 1; j++) {
                            String type = componentTypes.get(j);
                            addressType = type;

                            if (type.equals("country")) {
                                // The long name must equal a fetched country name exactly,
                                // including case. With no fetched countries, any country component
                                // passes.
                                if (countries != null && countries.size() > 0) {
                                    for (int k = 0; k < countries.size(); k++) {
                                        if (countries.get(k).getName().equals(fieldName)) {
                                            countryExists = true;
                                            break;
                                        }
                                    }
                                } else {
                                    countryExists = true;
                                }
                            }

                            addressField.setInput_type(type);
                            addressField.setValue(fieldName);
                            // The short name is stored as id, so these temporary models are never
                            // matched against form ids; only their input type and value are read
                            // later.
                            addressField.setId(component.getShortName());

                        }


                        addressFields.put(addressType, addressField);

                    }
                }

                // countryExists is also false when the place has no country component, so such
                // places get the not-supported dialog as well.
                if (!countryExists) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.country_not_supported))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    clearAddressFields();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Selecting the spinner item triggers the country listener, which stores the
                    // value and rebuilds the state field; a text country field only gets the name
                    // typed in. Then address2, zipcode, city and a text state are emptied, so
                    // values from an earlier pick do not remain.
                    if (addressFields.containsKey("country")) {
                        FormModel modelCountry = addressFields.get("country");
                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                            View childView = formContainer.getChildAt(i);
                            FormModel formModel = (FormModel) childView.getTag();
                            if (formModel != null) {
                                String fElementId = formModel.getId();
                                switch (fElementId) {
                                    case "country":
                                        if (countries != null && countries.size() > 0) {
                                            for (int k = 0; k < countries.size(); k++) {
                                                if (countries.get(k).getName().equals(modelCountry.getValue())) {
                                                    Spinner spinner = childView.findViewById(R.id.ui_spinner);
                                                    spinner.setSelection(k);
                                                    break;
                                                }
                                            }
                                        } else {
                                            EditText editText = childView.findViewById(R.id.ui_editText);
                                            editText.setText(modelCountry.getValue());
                                        }
                                        break;
                                }
                            }
                        }

                        // Removed so the delayed loop below has no country entry to handle.
                        addressFields.remove("country");
                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                            View childView = formContainer.getChildAt(i);
                            FormModel formModel = (FormModel) childView.getTag();
                            if (formModel != null) {
                                String fElementId = formModel.getId();
                                switch (fElementId) {
                                    case "address2":
                                        EditText editText = childView.findViewById(R.id.ui_editText);
                                        editText.setText("");
                                        formModel.setValue("");
                                        break;
                                    case "zipcode":
                                        editText = childView.findViewById(R.id.ui_editText);
                                        editText.setText("");
                                        formModel.setValue("");
                                        break;
                                    case "city":
                                        editText = childView.findViewById(R.id.ui_editText);
                                        editText.setText("");
                                        formModel.setValue("");
                                        break;
                                    case "state":
                                        if (provinces == null || provinces.size() == 0) {
                                            editText = childView.findViewById(R.id.ui_editText);
                                            editText.setText("");
                                            formModel.setValue("");
                                        }
                                        break;
                                }
                            }
                        }

                    }

                    // address2 is built in the order route, then sublocality_level_2, then
                    // sublocality_level_1, joined with a comma and a space. Example: Main St,
                    // Block A and Downtown give Main St, Block A, Downtown. Each part is removed
                    // from the map once used.
                    if (addressFields.containsKey("route") || addressFields.containsKey("sublocality_level_1") || addressFields.containsKey("sublocality_level_2")) {
                        if (addressFields.containsKey("route")) {
                            FormModel model = addressFields.get("route");
                            address2 = model.getValue();
                            addressFields.remove("route");
                        }
                        if (addressFields.containsKey("sublocality_level_2")) {
                            FormModel model = addressFields.get("sublocality_level_2");
                            if (!TextUtils.isEmpty(address2)) {
                                address2 = address2 + ", " + model.getValue();
                            } else {
                                address2 = model.getValue();
                            }
                            addressFields.remove("sublocality_level_2");
                        }
                        if (addressFields.containsKey("sublocality_level_1")) {
                            FormModel model = addressFields.get("sublocality_level_1");
                            if (!TextUtils.isEmpty(address2)) {
                                address2 = address2 + ", " + model.getValue();
                            } else {
                                address2 = model.getValue();
                            }
                            addressFields.remove("sublocality_level_1");
                        }

                        // Only the first address2 field is filled, after which the scan stops.
                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                            View childView = formContainer.getChildAt(i);
                            FormModel formModel = (FormModel) childView.getTag();
                            boolean isInputSet = false;
                            if (formModel != null) {
                                String fElementId = formModel.getId();
                                switch (fElementId) {
                                    case "address2":
                                        EditText editText = childView.findViewById(R.id.ui_editText);
                                        editText.setText(address2);
                                        formModel.setValue(address2);
                                        isInputSet = true;
                                        break;
                                }
                            }
                            if (isInputSet) {
                                break;
                            }
                        }
                    }


                    // The remaining fills run after 300 ms, so state lookups use the view and
                    // province list as they stand after the country change had time to rebuild
                    // them. The map and place are captured as final locals for this delayed run.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isZipSet = false;
                            for (Map.Entry<String, FormModel> entry : addressFields.entrySet()) {
                                FormModel model = entry.getValue();
                                switch (model.getInput_type()) {
                                    // State is picked by an exact, case-sensitive name match in
                                    // the province spinner, or typed when state is a text field. A
                                    // name with no match leaves the spinner as it is.
                                    case "administrative_area_level_1":

                                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                                            View childView = formContainer.getChildAt(i);
                                            FormModel formModel = (FormModel) childView.getTag();
                                            if (formModel != null) {
                                                String fElementId = formModel.getId();
                                                switch (fElementId) {
                                                    case "state":
                                                        if (provinces != null && provinces.size() > 0) {
                                                            for (int k = 0; k < provinces.size(); k++) {
                                                                if (provinces.get(k).getName().equals(model.getValue())) {
                                                                    Spinner spinner = childView.findViewById(R.id.ui_spinner);
                                                                    spinner.setSelection(k);
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            EditText editText = childView.findViewById(R.id.ui_editText);
                                                            editText.setText(model.getValue());
                                                            formModel.setValue(model.getValue());
                                                        }
                                                        break;
                                                }
                                            }
                                        }

                                        break;
                                    // City is filled by name, and focus moves to it while the soft
                                    // keyboard is hidden, so the form stays readable without an
                                    // open keyboard.
                                    case "locality":

                                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                                            View childView = formContainer.getChildAt(i);
                                            FormModel formModel = (FormModel) childView.getTag();
                                            if (formModel != null) {
                                                String fElementId = formModel.getId();
                                                switch (fElementId) {
                                                    case "city":
                                                        EditText editText = childView.findViewById(R.id.ui_editText);
                                                        editText.setText(model.getValue());
                                                        formModel.setValue(model.getValue());
                                                        // Requesting focus here means the previously focused
                                                        // text field loses focus, which can run its server
                                                        // check when validation is on.
                                                        editText.requestFocus();

                                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                    // Marks the zip as set, so the geocoder fallback below is
                                    // skipped.
                                    case "postal_code":

                                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                                            View childView = formContainer.getChildAt(i);
                                            FormModel formModel = (FormModel) childView.getTag();
                                            if (formModel != null) {
                                                String fElementId = formModel.getId();
                                                switch (fElementId) {
                                                    case "zipcode":
                                                        EditText editText = childView.findViewById(R.id.ui_editText);
                                                        editText.setText(model.getValue());
                                                        formModel.setValue(model.getValue());
                                                        isZipSet = true;
                                                        break;
                                                }
                                            }
                                        }
                                        break;
                                }
                            }

                            // Without a postal_code component, the place's coordinates are reverse
                            // geocoded for one result, and its postal code fills zipcode. With no
                            // result, or no location, an exception is thrown and swallowed, and
                            // zipcode keeps the empty value set earlier.
                            if (!isZipSet) {
                                try {
                                    Geocoder geocoder;
                                    List<Address> addresses;
                                    geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                    LatLng latLng = placeFinal.getLatLng();
                                    addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                                    if (addresses.get(0).getPostalCode() != null) {
                                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                                            View childView = formContainer.getChildAt(i);
                                            FormModel formModel = (FormModel) childView.getTag();
                                            if (formModel != null) {
                                                String fElementId = formModel.getId();
                                                switch (fElementId) {
                                                    case "zipcode":
                                                        EditText editText = childView.findViewById(R.id.ui_editText);
                                                        String zipcode = addresses.get(0).getPostalCode();
                                                        editText.setText(zipcode);
                                                        formModel.setValue(zipcode);

                                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < formContainer.getChildCount(); i++) {
                                            View childView = formContainer.getChildAt(i);
                                            FormModel formModel = (FormModel) childView.getTag();
                                            if (formModel != null) {
                                                String fElementId = formModel.getId();
                                                switch (fElementId) {
                                                    case "zipcode":
                                                        EditText editText = childView.findViewById(R.id.ui_editText);
                                                        // When the geocoded address has no postal code, the
                                                        // field's configured default is used, which may be
                                                        // null and then gives an empty field.
                                                        String defaultZip = formModel.getDefault_values();
                                                        editText.setText(defaultZip);
                                                        formModel.setValue(defaultZip);
                                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Template for the guest email field: required, with id and input type email, and a label
     * ending in a star, which validateFields strips when it names the field in a message.
     */
    public FormModel createEmailField() {
        FormModel formModel = new FormModel();
        formModel.setLabel(getString(R.string.email) + "*");
        formModel.setId("email");
        formModel.setInput_type("email");
        formModel.setRequired(true);
        return formModel;
    }
}
