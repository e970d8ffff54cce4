/*
 * Runs the edit-profile form: it fills email and names from the logged-in customer, checks the
 * fields when the button is pressed, and sends the update through CustomerUpdateTask. On success
 * it stores the new details, logs an analytics event and finishes the activity with RESULT_OK. On
 * failure it restores the button and logs the same event with a failure message. populateFields
 * records the names found at load time in previousFirstName and previousLastName, and
 * trackProfileUpdate reports them as the earlier values.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.binding.ProfileEditBinding;
import co.belvirex.app.store.view.ErrorSpan;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart3.CustomerUpdateTask;

import java.util.LinkedHashMap;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;

public class EditProfileFragment extends BaseUpdateFragment {

    private ProfileEditBinding binding;
    private ErrorSpan errorSpan;
    /**
     * These stay "" until populateFields finds a logged-in customer. They are sent as the
     * "previous" names in the analytics event.
     */
    private String previousFirstName = "";
    private String previousLastName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_profile_info, container, false);
        binding.rootLayout.requestFocus();

        errorSpan = new ErrorSpan(AppConfig.customTypeface);

        // The arguments matter here only as placeholders. With overwriteSession false,
        // populateFields fills the fields from the customer object and ignores them.
        populateFields(previousFirstName, previousLastName, false);

        // Email is shown but cannot be edited. It is still checked for emptiness on submit.
        binding.editTextEmail.setEnabled(false);

        // Under the "capitalize" text style, labels and the button are upper-cased. The same style
        // also upper-cases the error messages below.
        if (!TextUtils.isEmpty(sessionManager.getAppTextStyle()) && sessionManager.getAppTextStyle().equalsIgnoreCase("capitalize")) {
            binding.txtEmail.setAllCaps(true);
            binding.txtFirstname.setAllCaps(true);
            binding.txtLastname.setAllCaps(true);
            binding.txtMobile.setAllCaps(true);
            binding.btnEditProfile.setAllCaps(true);
        }
        binding.editTextFirstname.setFilters(new InputFilter[]{sessionManager.capitalizeFilter()});
        binding.editTextLastname.setFilters(new InputFilter[]{sessionManager.capitalizeFilter()});

        binding.btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each later check runs only while valid is still true, so at most one error is
                // shown and focus goes to the first empty field. Example: empty email and empty
                // first name give only the email error, and the first-name layout's error is
                // switched off by its else branch.
                boolean valid = true;
                String emailValue = binding.editTextEmail.getText().toString();
                String firstNameValue = binding.editTextFirstname.getText().toString();
                String lastNameValue = binding.editTextLastname.getText().toString();
                String phoneNumberValue = binding.editTextMobile.getText().toString();


                //Email Validation
                if (TextUtils.isEmpty(emailValue)) {
                    valid = false;
                    binding.emailTextInputLayout.setError("");
                    binding.emailTextInputLayout.requestFocus();
                    // Under the "capitalize" style the message is upper-cased. ErrorSpan with the
                    // custom typeface is then applied to the whole text before it is set as the
                    // error.
                    String emailError = !TextUtils.isEmpty(sessionManager.getAppTextStyle()) && sessionManager.getAppTextStyle().equalsIgnoreCase("capitalize") ? getString(R.string.please_enter_email).toUpperCase() : getString(R.string.please_enter_email);
                    SpannableString s = new SpannableString(emailError);
                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.emailTextInputLayout.setError(s);
                    binding.emailTextInputLayout.setErrorEnabled(true);
                } else {
                    binding.emailTextInputLayout.setErrorEnabled(false);
                }

                //First nameValue Validation
                if (valid && TextUtils.isEmpty(firstNameValue)) {
                    valid = false;
                    binding.firstnameTextInputLayout.setError("");
                    binding.firstnameTextInputLayout.requestFocus();

                    String firstError = !TextUtils.isEmpty(sessionManager.getAppTextStyle()) && sessionManager.getAppTextStyle().equalsIgnoreCase("capitalize") ? getString(R.string.please_enter_firstname).toUpperCase() : getString(R.string.please_enter_firstname);
                    SpannableString s = new SpannableString(firstError);
                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.firstnameTextInputLayout.setError(s);
                    binding.firstnameTextInputLayout.setErrorEnabled(true);
                } else {
                    binding.firstnameTextInputLayout.setErrorEnabled(false);
                }

                //Last nameValue Validation
                if (valid && TextUtils.isEmpty(lastNameValue)) {
                    valid = false;
                    binding.lastnameTextInputLayout.setError("");
                    binding.lastnameTextInputLayout.requestFocus();
                    String lastError = !TextUtils.isEmpty(sessionManager.getAppTextStyle()) && sessionManager.getAppTextStyle().equalsIgnoreCase("capitalize") ? getString(R.string.please_enter_lastname).toUpperCase() : getString(R.string.please_enter_lastname);
                    SpannableString s = new SpannableString(lastError);
                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.lastnameTextInputLayout.setError(s);
                    binding.lastnameTextInputLayout.setErrorEnabled(true);
                } else {
                    binding.lastnameTextInputLayout.setErrorEnabled(false);
                }

                // The update is sent only when every check passed and the network is available.
                // Otherwise a toast reports no connection.
                if (valid) {
                    if (dataManager.isNetworkAvailable()) {
                        updateProfile(emailValue, firstNameValue, lastNameValue);
                    } else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                }
            }
        });

        sessionManager.setScreenTitle(getString(R.string.edit_profile), getActivity());

        return binding.getRoot();
    }

    /**
     * Does nothing unless a user is logged in and a customer object exists. The fields and
     * previous names always come from the customer object. The firstName and lastName arguments
     * reach storeUserDetails only when overwriteSession is true.
     */
    public void populateFields(String firstName, String lastName, boolean overwriteSession) {
        Utility utility = Utility.getInstance(activity);
        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            binding.editTextEmail.setText(SDKUtility.getCustomer().email);
            binding.editTextFirstname.setText(SDKUtility.getCustomer().firstName);
            binding.editTextLastname.setText(SDKUtility.getCustomer().lastName);
            previousFirstName = SDKUtility.getCustomer().firstName;
            previousLastName = SDKUtility.getCustomer().lastName;
            if (overwriteSession) {
                utility.storeUserDetails(SDKUtility.getCustomer().id, null, SDKUtility.getCustomer().email, firstName, lastName, "", SDKUtility.getCustomer());
            }
        }
    }

    /**
     * setLoading(false) hides the button and shows the progress bar while the task runs, so the
     * form cannot be submitted twice.
     */
    public void updateProfile(String email, String firstName, String lastName) {
        setLoading(false);
        CustomerUpdateTask customerUpdateTask = new CustomerUpdateTask(-1, null, activity, email, firstName, lastName, "", "", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                showCustomToast(activity.getString(R.string.profile_successfully_updated));

                setLoading(true);
                // The event is logged before populateFields runs, so the previous names still hold
                // their values from screen load.
                trackProfileUpdate("profile_updated", activity.getString(R.string.profile_successfully_updated), firstName, lastName);
                populateFields(firstName, lastName, true);

                Intent intent = new Intent();
                intent.putExtra("success", true);
                // The calling activity gets RESULT_OK with "success" set to true, and then this
                // activity closes with the slide animation.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }

            @Override
            public void onTaskFailed(Object object) {
                // On failure the button comes back, the form stays open, and the event is logged
                // with the failure message.
                setLoading(true);
                showCustomToast(activity.getString(R.string.profile_updated_failed));
                trackProfileUpdate("profile_updated", activity.getString(R.string.profile_updated_failed), firstName, lastName);

            }
        });

        customerUpdateTask.updateCustomer();

    }

    /**
     * true shows the submit button and hides the progress bar; false does the reverse.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            binding.btnEditProfile.setVisibility(View.VISIBLE);
            binding.btnEditProfileProgressBar.setVisibility(View.GONE);
        } else {
            binding.btnEditProfile.setVisibility(View.GONE);
            binding.btnEditProfileProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * LinkedHashMap keeps the properties in insertion order. Keys and values come from string
     * resources plus the names. Any exception is sent to CrashReportTask instead of being thrown.
     */
    private void trackProfileUpdate(String name, String message, String firstName, String lastName){
        try {
            LinkedHashMap<String, Object> eventProperty = new LinkedHashMap();
            eventProperty.put(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_account));
            eventProperty.put(activity.getString(R.string.title_edit_profile), message);
            eventProperty.put(activity.getString(R.string.first_name), firstName);
            eventProperty.put(activity.getString(R.string.last_name), lastName);
            eventProperty.put(activity.getString(R.string.previous_first_name), previousFirstName);
            eventProperty.put(activity.getString(R.string.previous_last_name), previousLastName);
            sessionManager.logEventMap(name, eventProperty);
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }



}
