/*
 * Signs a shopper in by phone number: the user picks a dial code, asks Firebase phone
 * authentication to send a one-time code, enters it, and the signed-in Firebase user's phone
 * number is then looked up through the store's customer search. onCreateView wires the views and
 * starts loading the dial-code list, which populateDialCodes turns into an AutoCompleteTextView
 * backed by the filtering DialCodeAdapter. Send goes through startPhoneVerification, whose
 * onCodeSent stores verificationId and resendToken and swaps to the code-entry layout; Verify and
 * automatic verification both end in signInWithCredential and then searchCustomerByPhone, which on
 * a response finishes the host activity with a result intent. The progress dialog, verificationId,
 * resendToken, countryCodeView and selectedDialIndex are fields shared by these callbacks, so
 * Verify and Resend depend on a code having been sent first.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import ecommerce.privaza.shopify.cart3.JsonPostRequest2;
import ecommerce.plobalapps.shopify.cart3.StringGetRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;

/**
 * The connection-failure listener is implemented only to satisfy the interface, and its callback
 * is empty. dataManager, sessionManager, prefs, activity and the toast and alert helpers are not
 * declared here, so they come from the superclass.
 */
public class PhoneLoginFragment extends BaseUpdateFragment implements GoogleApiClient.OnConnectionFailedListener {
    private LinearLayout layoutLoginPhone, layoutOtpEnter,spinnerView;
    private EditText phoneEditText, otpEditText;
    /**
     * verificationId is written by onCodeSent in both the send and the resend callbacks. Verify
     * hands it to getCredential unchanged, so it is still null if Verify runs before any code has
     * been sent.
     */
    private String verificationId, smsCode;
    /**
     * Replaced on every onCodeSent and passed to resendVerificationCode by the Resend view.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private TextView resendOtpView, sendOtpButton, verifyOtpButton,resendMessageView, verificationMessageView;
    /**
     * Created lazily by whichever step first needs it and then reused. Each Firebase and network
     * callback dismisses it only if it is showing, so repeated show and dismiss calls are
     * harmless.
     */
    private AlertDialog progressDialog;
    /**
     * -1 means no dial code is chosen, and Send refuses to start while it stays -1. It is set from
     * a "selected" entry in populateDialCodes, from a dropdown tap, and by setupToolbar.
     */
    private int selectedDialIndex=-1;
    private ProgressBar progressGetOtp,progressVerifyOtp;
    /**
     * Stays null until populateDialCodes has built the field. The Send handler tests for that null
     * and reloads the list instead of sending.
     */
    private AutoCompleteTextView countryCodeView;
    private View rootView;
    /**
     * Kept because populateDialCodes runs later, from a network callback, and needs an inflater
     * for the dial-code field.
     */
    private LayoutInflater inflater;
    private TextInputLayout phoneInputLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Every view used by the click handlers and callbacks is looked up here once and kept in
        // fields.
        rootView = layoutInflater.inflate(R.layout.fragment_firebase_phone_number_login, viewGroup, false);
        inflater=layoutInflater;
        phoneEditText = rootView.findViewById(R.id.editTxt_edit_phone_number);
        progressGetOtp = (ProgressBar)rootView.findViewById(R.id.progressbar_getotp);
        progressVerifyOtp = (ProgressBar)rootView.findViewById(R.id.progressbar_verify_otp);
        // Raises the progress bars above their siblings so overlapping layout content does not
        // hide them.
        progressGetOtp .bringToFront();
        progressVerifyOtp .bringToFront();
        otpEditText = rootView.findViewById(R.id.editTxt_edit_otp_number);
        phoneInputLayout = rootView.findViewById(R.id.phone_number_TextInputLayout);
        verificationMessageView = rootView.findViewById(R.id.txtView_verification_message);
        resendMessageView = rootView.findViewById(R.id.text_resend_message);
        // The "replace_string" placeholder in the resource text is swapped for a bold black HTML
        // fragment before Html.fromHtml parses it, so translations can place the emphasised word
        // anywhere.
        Spanned verificationText = Html.fromHtml(getString(R.string.send_otp_message).replace("replace_string", "<b><font color=\"#000000\">"+getString(R.string.one_time_password)+"</font></b>"));
        verificationMessageView.setText(verificationText);
        Spanned verifcationResendText = Html.fromHtml(getString(R.string.send_otp_after_message).replace("replace_string", "<b><font color=\"#000000\">"+getString(R.string.sms)+"</font></b>"));
        resendMessageView.setText(verifcationResendText);

        resendOtpView = rootView.findViewById(R.id.resend_otp);
        sendOtpButton = rootView.findViewById(R.id.btn_send_otp);
        verifyOtpButton = rootView.findViewById(R.id.btn_verify_otp);
        layoutLoginPhone = rootView.findViewById(R.id.layout_login_phone_number);
        layoutOtpEnter = rootView.findViewById(R.id.layout_login_otp_enter);
        spinnerView = rootView.findViewById(R.id.spinner_view);


        // Verify needs network and a non-empty code. It then builds a credential from whatever
        // verificationId the last onCodeSent stored.
        verifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataManager.isNetworkAvailable()) {

                    String verificationCode = otpEditText.getText().toString();
                    if (TextUtils.isEmpty(verificationCode)) {
                        showCustomToast(getString(R.string.enter_otp));
                        return;
                    }
                    signInWithVerificationCode(verificationId, verificationCode);
                } else {
                    showCustomToast(getString(R.string.check_internet));
                }
            }
        });


        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (dataManager.isNetworkAvailable()) {
                        String mNumber = phoneEditText.getText().toString();
                        // A null field means the dial list never loaded. This tap starts loading
                        // it and sends nothing, so the user must tap Send again.
                        if(countryCodeView== null){
                            checkForUpdate();
                            return;
                        }
                        // Recomputes selectedDialIndex from the cached dial list and the typed
                        // code before the index check below.
                        setupToolbar();
                        boolean isValidNumber = sessionManager.isValidMobileNumber(mNumber);
                        // Both the session manager's number check and a chosen dial-code index are
                        // required.
                        if (isValidNumber && selectedDialIndex > -1) {
                            if (progressDialog == null)
                                progressDialog = StoreHelper.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
                            progressDialog.show();
                            // The dial code and local number are joined with no separator, for
                            // example "+1" and "5550100" give "+15550100".
                            startPhoneVerification(countryCodeView.getText().toString()+mNumber);
                        } else {
                            showCustomToast(getString(R.string.please_enter_valid_mobile_no));
                        }
                    } else {
                        showCustomToast(getString(R.string.check_internet));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Resend checks the local number with the platform phone pattern, not with the session
        // manager's rule. It skips setupToolbar and reuses the token from the last onCodeSent.
        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataManager.isNetworkAvailable()) {
                    if (isValidPhoneNumber(phoneEditText.getText().toString().trim())) {
                        if (progressDialog == null)
                            progressDialog = StoreHelper.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
                        progressDialog.show();
                        resendVerificationCode(countryCodeView.getText().toString()+phoneEditText.getText().toString(), resendToken);
                    }
                } else {
                    showCustomToast(getString(R.string.check_internet));
                }
            }
        });

        // When offline here, the dial list loads later, when a Send tap finds countryCodeView
        // still null.
        if(dataManager.isNetworkAvailable())
            checkForUpdate();

        return rootView;
    }

    /**
     * Shows a connectivity toast when offline and the given message in an alert otherwise.
     */
    private void handleLoginFailure(String errorMessage){
        if (!dataManager.isNetworkAvailable()) {
            showCustomToast(getString(R.string.check_internet));
        } else {
            showAlertDialog(errorMessage,false,null);
        }
        // Also signs out of Facebook, but only when its SDK is initialised and a profile is
        // current.
        if (FacebookSdk.isInitialized() && com.facebook.Profile.getCurrentProfile() != null) {
            com.facebook.login.LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // ON Send OTP
    private void startPhoneVerification(String to) {
        // Each callback first checks isAdded(), because Firebase can answer after the fragment is
        // detached, when getString and view access would fail.
        final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verificationid, PhoneAuthProvider.ForceResendingToken token) {
                try {
                    if (isAdded()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // These two values are what Verify and Resend need later.
                        verificationId = verificationid;
                        resendToken = token;
                        // Hides number entry and shows the code field, cleared and focused for
                        // typing.
                        layoutLoginPhone.setVisibility(View.GONE);
                        layoutOtpEnter.setVisibility(View.VISIBLE);
                        otpEditText.setText("");
                        otpEditText.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                try {
                    if (isAdded()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        smsCode = phoneAuthCredential.getSmsCode();
                        signInWithCredential(phoneAuthCredential);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                super.onCodeAutoRetrievalTimeOut(s);
                try {
                    if (isAdded()) {
                        // If the number layout is still visible, onCodeSent never arrived, so the
                        // timeout is reported as a failed login.
                        if (layoutLoginPhone.getVisibility() == View.VISIBLE)
                            handleLoginFailure(getString(R.string.facebook_login_failed));

                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onVerificationFailed(FirebaseException fe) {
                try {
                    if (isAdded()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Returns to number entry. Only invalid-credential and too-many-requests
                        // errors get a message; any other exception just closes the dialog.
                        layoutLoginPhone.setVisibility(View.VISIBLE);
                        layoutOtpEnter.setVisibility(View.GONE);
                        if (fe instanceof FirebaseAuthInvalidCredentialsException) {
                            handleLoginFailure(getString(R.string.invalid_phone_number));
                        } else if (fe instanceof FirebaseTooManyRequestsException) {
                            handleLoginFailure(getString(R.string.login_attempts_limit));
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // The activity passed to setActivity is the one Firebase uses for any verification flow it
        // needs to run.
        PhoneAuthProvider.verifyPhoneNumber(
               PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance()).setPhoneNumber(to)
                        .setTimeout(0L, TimeUnit.SECONDS).setActivity(activity).setCallbacks(mCallbacks).build());
    }
    /**
     * Builds a credential from the stored verificationId and the typed code. Any exception is
     * swallowed, so nothing is reported if the credential cannot be built.
     */
    private void signInWithVerificationCode(String verificationid,String verificationCode) {
        try {
            if(progressDialog==null)
                progressDialog = StoreHelper.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            progressDialog.show();
            FirebaseAuth auth=FirebaseAuth.getInstance();
            final PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationid, verificationCode);
            // Keeps app verification on for this sign-in.
            auth.getFirebaseAuthSettings().setAppVerificationDisabledForTesting(false);
            signInWithCredential(credential);
        }catch (Exception e){
        }
    }

    /**
     * Repeats startPhoneVerification for the same number with the token from the last send
     * attached. Its callbacks differ in that a timeout only closes the dialog.
     */
    private void resendVerificationCode(String to, PhoneAuthProvider.ForceResendingToken resendToken) {
        try {
            final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onCodeSent(String verificationid, PhoneAuthProvider.ForceResendingToken token) {
                    try {
                        if (isAdded()) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();

                            verificationId = verificationid;
                            // Qualified because the parameter of the same name shadows the field,
                            // and the new token must go to the field.
                            PhoneLoginFragment.this.resendToken = token;
                            layoutLoginPhone.setVisibility(View.GONE);
                            layoutOtpEnter.setVisibility(View.VISIBLE);
                            otpEditText.setText("");
                            otpEditText.requestFocus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                    if (isAdded()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        smsCode = phoneAuthCredential.getSmsCode();
                        signInWithCredential(phoneAuthCredential);
                    }
                }

                @Override
                public void onCodeAutoRetrievalTimeOut(String s) {
                    // Unlike the first send, a timeout here reports no failure, since the
                    // code-entry layout is already shown.
                    super.onCodeAutoRetrievalTimeOut(s);
                    if (isAdded()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }

                @Override
                public void onVerificationFailed(FirebaseException fe) {
                    if (isAdded()) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        layoutLoginPhone.setVisibility(View.VISIBLE);
                        layoutOtpEnter.setVisibility(View.GONE);
                        if (fe instanceof FirebaseAuthInvalidCredentialsException) {
                            handleLoginFailure(getString(R.string.invalid_phone_number));
                        } else if (fe instanceof FirebaseTooManyRequestsException) {
                            handleLoginFailure(getString(R.string.login_attempts_limit));
                        }
                    }
                }
            };

            // setForceResendingToken links this request to the earlier send for the same number.
            PhoneAuthProvider.verifyPhoneNumber(
                    PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance()).setPhoneNumber(to)
                            .setTimeout(0L, TimeUnit.SECONDS).setActivity(activity).setCallbacks(mCallbacks).setForceResendingToken(resendToken).build());

        } catch (Exception e) {
        }
    }
    /**
     * Shared end point for typed codes and automatic verification. On success, the Firebase user's
     * phone number and uid go to the customer search.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            if(progressDialog==null)
                progressDialog = StoreHelper.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            progressDialog.show();
            // The activity-scoped listener is removed when the activity stops, so a result
            // arriving after that is not delivered here.
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity,new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            try {
                                if (isAdded()) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    if (task.isSuccessful()) {
                                        FirebaseUser user = task.getResult().getUser();
                                        // With a null user, the dialog closes and nothing further
                                        // happens.
                                        if (user != null) {
                                            String mNumber=user.getPhoneNumber();
                                            String customerId=user.getUid();
                                            searchCustomerByPhone(mNumber,customerId);
                                        }
                                    } else {
                                        handleLoginFailure(getString(R.string.otp_error));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        }catch (Exception e){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Signs out of Firebase when the fragment is destroyed, so its phone session does not
        // outlive the screen. The store login is carried by the result intent instead.
        FirebaseAuth.getInstance().signOut();
    }

    // Search Phone number in customer
    private void searchCustomerByPhone(final String mNumber, String customerId) {
        // Posts the Firebase phone number to the customer-search endpoint and turns the reply into
        // the activity's result. An existing customer gives login 10 with user_data; otherwise
        // login 11 carries the number, dial code and Firebase uid.
        try {
            if (progressDialog == null)
                progressDialog = StoreHelper.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            progressDialog.show();

            // The placeholder replace leaves the query equal to the phone number itself.
            String query = "mobile_number";
            query = query.replace("mobile_number", mNumber);

            JSONObject object = new JSONObject();
            object.put("query", query);
            JsonPostRequest2 postRequest2 = new JsonPostRequest2(activity, object, "https://api.example/scripts/customer-search");
            // subscribeOn runs the request on a new thread, and observeOn delivers onNext and
            // onError on the main thread, where the views and activity are touched.
            postRequest2.post()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull String response) {
                            try {
                                if (isAdded()) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    // A non-null parse of the reply means the number belongs to a
                                    // customer. getCustomerData is called again below to build the
                                    // extra.
                                    if (sessionManager.getCustomerData(response) != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("login", 10);
                                        intent.putExtra("user_data", sessionManager.getCustomerData(response).toString());
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("login", 11);
                                        intent.putExtra("mobile_number", mNumber);
                                        // The dial code is read from the field as it is now, not
                                        // as it was when the code was sent.
                                        intent.putExtra("code", countryCodeView.getText().toString());
                                        intent.putExtra("id", customerId);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            try {
                                if (isAdded()) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    // On a network or server error, the lookup result is unknown,
                                    // so the failure is reported and the user can try again.
                                    handleLoginFailure(getString(R.string.facebook_login_failed));
                                }
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
        }
    }
    /**
     * Fills the dial-code field from the JSON list cached in prefs under AppConfig.dialListKey.
     * When that cache is empty, it fetches the list for this shop's domain instead.
     */
    private void checkForUpdate(){
        try {
            String dialJson=prefs.getString(AppConfig.dialListKey,"");
            if(!TextUtils.isEmpty(dialJson)){
                populateDialCodes(dialJson);
            }else {
                String shopNameValue = AppConfig.clientInfo.getMyshopify_domain();
                // The base URL can be overridden by the scripts.api.base system property;
                // otherwise the built-in default is used.
                String URL = System.getProperty("scripts.api.base", "https://api.example") + "/scripts/dial_list?shop=" + shopNameValue;
                StringGetRequest stringGetRequest = new StringGetRequest(URL, activity);
                stringGetRequest.fetchString()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull String response) {
                                populateDialCodes(response);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                               // A failed fetch empties the container, so no dial-code field is
                               // shown and countryCodeView stays as it was.
                               spinnerView.removeAllViews();
                            }


                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }catch (Exception ex){
            // Any exception while reading prefs or starting the request also empties the
            // container.
            try {
                spinnerView.removeAllViews();
            }catch (Exception e){}

        }

    }
    /**
     * Null or empty input is rejected; anything else must fully match the platform's general
     * phone-number pattern.
     */
    private boolean isValidPhoneNumber(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return android.util.Patterns.PHONE.matcher(target).matches();
    }
    /**
     * Parses a JSON array of objects with optional "dial_code" and "selected" keys and rebuilds
     * the dial-code field. It replaces whatever view the container held. An empty array changes
     * nothing.
     */
    private void populateDialCodes(String response){
        try {
            JSONArray codeArray=new JSONArray(response);
            ArrayList<String> dialCodes= new ArrayList<>();

            if(codeArray.length()>0){
                spinnerView.removeAllViews();
                for (int i=0;i<codeArray.length();i++){
                    String value="";
                    JSONObject obj=codeArray.getJSONObject(i);
                    // Entries without dial_code are left out of the adapter list.
                    if(obj.has("dial_code")){
                        value=obj.getString("dial_code");
                        dialCodes.add(value);
                    }
                    // Only the first entry marked "selected" sets the default, and only when the
                    // user has not already chosen a code. The index counts only entries that
                    // have a dial_code, matching the adapter list.
                    if(selectedDialIndex==-1 && obj.has("dial_code") && obj.has("selected") && obj.getBoolean("selected"))
                        selectedDialIndex=dialCodes.size()-1;

                }

                // Inflated with no parent, so explicit wrap-content LayoutParams are set before
                // the view is added.
                View candidateLayout = inflater.inflate(R.layout.ui_autocompletetextview, null);
                LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lParams.setMargins(0, 0, 0, 0);
                candidateLayout.setLayoutParams(lParams);
                countryCodeView = candidateLayout.findViewById(R.id.autoCompleteTextView);
                countryCodeView.setBackground(null);
                DialCodeAdapter adapter=new DialCodeAdapter(activity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, dialCodes);
                // A threshold of 1 lets a single typed character trigger filtering.
                countryCodeView.setThreshold(1);
                countryCodeView.setAdapter(adapter);
                // Returning false lets the normal touch handling, such as focus and cursor, still
                // run after the dropdown opens.
                countryCodeView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        countryCodeView.showDropDown();
                        return false;
                    }
                });
                // Each text change re-filters the adapter with the field's full current text.
                TextWatcher textChangeWatcher=new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            adapter.getFilter().filter(countryCodeView.getText().toString());
                        }catch (Exception e){}
                    }
                };
                countryCodeView.addTextChangedListener(textChangeWatcher);
                countryCodeView.setAdapter(adapter);

                countryCodeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // pos is the row's position in the adapter's current, possibly filtered,
                        // list.
                        selectedDialIndex=pos;
                    }
                });

                if(selectedDialIndex>-1 ){
                    // Passing false sets the chosen code without running the filter or opening the
                    // dropdown.
                    countryCodeView.setText(countryCodeView.getAdapter().getItem(selectedDialIndex).toString(),false);
                }

                if(candidateLayout!=null) {
                    spinnerView.removeAllViews();
                    spinnerView.addView(candidateLayout);
                }
            }
        }catch (Exception e){
            // On any JSON or view error the container is emptied. countryCodeView may already
            // point to the new, detached field.
            spinnerView.removeAllViews();

        }
    }



    /**
     * Dial-code list for the AutoCompleteTextView. It keeps its own displayed list and master list
     * instead of ArrayAdapter's, and highlights the current query in each row.
     */
    public static class DialCodeAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> items;
        private ArrayList<String> allItems;
        LayoutInflater inflater;
        private DialCodeFilter filter;
        String currentQuery = "";

        public DialCodeAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            super(context, resource, textViewResourceId, objects);
            // The caller must pass an ArrayList, because of this cast. allItems is a separate
            // copy, so filtering, which swaps items, never loses entries.
            items = (ArrayList<String>) objects;
            allItems = new ArrayList<String>(items);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Count and items read the swapped-in filtered list, not the list handed to the
         * ArrayAdapter superclass.
         */
        public int getCount() {
            return items.size();
        }

        public String getDialCodeAt(int position) {
            return items.get(position);
        }

        public String getItem(int position) {
            return getDialCodeAt(position);
        }

        /**
         * Reuses convertView when it is given and colours the parts of the item that match the
         * last filter query.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String item = getDialCodeAt(position);
            Log.d("item", "" + item);
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
            }
            TextView labelTv = convertView.findViewById(android.R.id.text1);
            labelTv.setText(highlightMatch(currentQuery, item));
            return convertView;
        }

        /**
         * Created once and reused, so currentQuery and the master list stay tied to this adapter.
         */
        @NonNull
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new DialCodeFilter();
            }
            return filter;
        }

        /**
         * performFiltering builds a new list and publishResults swaps it into items. The Filter
         * base class runs the first on a worker thread and the second on the UI thread.
         */
        private class DialCodeFilter extends Filter {
            private Object lock = new Object();

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // Remembered for highlighting. A null prefix keeps the previous query.
                if (prefix != null) {
                    currentQuery = prefix.toString();
                }

                if (allItems == null) {
                    synchronized (lock) {
                        allItems = new ArrayList<String>(items);
                    }
                }

                // An empty prefix restores a copy of the full list.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        ArrayList<String> tmpItems = new ArrayList<String>(allItems);
                        results.values = tmpItems;
                        results.count = tmpItems.size();
                    }
                } else {
                    // Matching is a case-insensitive substring test, not a prefix test: "1" keeps
                    // "+1" and "+91" but drops "+44".
                    String searchStrLowerCase = prefix.toString().toLowerCase();

                    ArrayList<String> allItemValues = allItems;
                    int count = allItemValues.size();
                    ArrayList<String> newItems = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        String item = allItemValues.get(i);

                        if (item.toLowerCase().contains(searchStrLowerCase)) {
                            newItems.add(item);
                        }

                    }

                    results.values = newItems;
                    results.count = newItems.size();
                }

                return results;
            }

            /**
             * With no values, an empty list is shown. An empty result invalidates the data set
             * rather than just notifying a change.
             */
            @Override
            protected void publishResults(CharSequence prefix, FilterResults results) {
                if (results.values != null) {
                    items = (ArrayList<String>) results.values;
                } else {
                    items = new ArrayList<>();
                }

                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * Returns target with every match of query coloured. Accents are stripped from the search
         * copy, so "e" also matches "é". For query "4" and target "+44", spans cover 1 to 2 and
         * then 2 to 3, after which indexOf returns -1.
         */
        public static CharSequence highlightMatch(String query, String target) {
            String normalizedTarget = Normalizer.normalize(target, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                    .toLowerCase(Locale.ENGLISH);
            int startIndex = normalizedTarget.indexOf(query.toLowerCase(Locale.ENGLISH));
            // an empty query matches everywhere and would never advance the search
            if (startIndex < 0 || query.length() == 0) {
                return target;
            }

            Spannable sp = new SpannableString(target);

            while (startIndex >= 0) {
                // Stripping accents can make the search copy shorter than target, so the span
                // bounds are clamped to target's length.
                int start = Math.min(startIndex, target.length());
                int end = Math.min(startIndex + query.length(), target.length());
                ForegroundColorSpan color = new ForegroundColorSpan(0xFF000000);
                sp.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts at the end of this match, so matches do not overlap and
                // the loop ends.
                startIndex = normalizedTarget.indexOf(query, end);
            }

            return sp;
        }
    }
    /**
     * Sets selectedDialIndex from the cached dial list to the position of the last entry whose
     * dial_code contains the typed code. If nothing matches and no index was set, it falls back to
     * 0. The position counts every array entry, including those without dial_code.
     */
    private void setupToolbar(){
        try {
            String dialJson=prefs.getString(AppConfig.dialListKey,"");
            if(!TextUtils.isEmpty(dialJson)) {
                JSONArray codeArray=new JSONArray(dialJson);
                for (int i=0;i<codeArray.length();i++){
                    JSONObject obj=codeArray.getJSONObject(i);
                    if(obj.has("dial_code")){
                        String value=obj.getString("dial_code");
                        // With cached codes "+1" and "+91", typing "+1" matches only index 0,
                        // while typing "1" matches both, so index 1 wins.
                        if(value.contains(countryCodeView.getText().toString())){
                            selectedDialIndex=i;
                        }
                    }
                }
                if(selectedDialIndex==-1) selectedDialIndex=0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


}
