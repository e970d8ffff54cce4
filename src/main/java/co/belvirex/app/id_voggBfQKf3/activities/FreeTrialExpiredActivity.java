/*
 * Screen shown after a free trial ends, holding two panels in one layout: the trial message with
 * contact-us and logout buttons, and a contact form. The message text and preview code come from
 * the launching Intent's extras. Submitting the form validates the email and mobile, shows a
 * non-cancelable progress dialog and sends message 54 with the details. Replies with what 54 reach
 * handleContactResponse through ContactHandler; on success it shows the server's message and
 * switches back to the trial panel. Logout wipes the app's SharedPreferences, sends messages 24
 * and 23, and replaces this screen with ReviewActivity.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import org.json.JSONObject;

public class FreeTrialExpiredActivity extends BaseActivity {

    private TextView headerView, messageView;
    private Button contactUsButton, logoutButton, submitButton;
    private EditText emailInput, mobileInput;
    private String message, errorCode, errorMessage;
    /**
     * Wraps ContactHandler; sendMessage passes it with every request.
     */
    private Messenger messenger6;
    private AppHelper appDetailsHelper;
    private String previewCode;
    private RelativeLayout contactUsLayout, freeTrialLayout;
    private TextView contactHeaderView;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial_expired);

        // Must run first: the listeners and setText below use the views it looks up, and it
        // creates progressDialog.
        initViews();

        messenger6 = new Messenger(new ContactHandler());
        appDetailsHelper = AppHelper.getInstance();

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            message = extras.getString(getString(R.string.message));
            errorMessage = extras.getString(getString(R.string.id_error_msg));
            errorCode = extras.getString(getString(R.string.error_code));
            // Defaults to an empty string when the extra is absent; it is sent with each contact
            // request.
            previewCode = extras.getString(getString(R.string.preview_activity_preview_code), "");
        }
        // Without extras message is null, which leaves the view empty.
        messageView.setText(message);

        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactUs(true);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() wipes every key in the package-named preferences, and commit() writes
                // synchronously before the messages are sent.
                SharedPreferences sp = getSharedPreferences(getPackageName(),
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                Bundle extras = new Bundle();
                extras.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                Bundle b = null;
                // Message 24 carries no extras; message 23 carries the analytics source-screen
                // value for more pages.
                FreeTrialExpiredActivity.this.sendMessage(24, b);
                FreeTrialExpiredActivity.this.sendMessage(23, extras);
                Intent i = new Intent(FreeTrialExpiredActivity.this, ReviewActivity.class);
                // finish() comes before startActivity, so ReviewActivity takes this screen's place
                // rather than opening on top of it.
                finish();
                startActivity(i);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectivity.isConnected()) {
                    submitContactRequest();
                } else {
                    showToast(getResources().getString(R.string.check_internet));
                }
            }
        });


    }

    @Override
    public void sendMessage(int msgWhat, Bundle extras) {
        sendMessageTo(msgWhat, extras, messenger6);
    }


    void submitContactRequest() {
        String email = emailInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();

        // Checks run in order and stop at the first failure, each with its own toast: empty email,
        // invalid email, invalid mobile.
        if (email.isEmpty()) {
            showToast(getString(R.string.please_enter_email));
            return;
        }

        if (!AnalyticsTracker.isValidEmail(email.toString())) {
            showToast(getString(R.string.please_enter_valid_email));
            return;
        }



        if (!AnalyticsTracker.isValidMobile(mobile)) {
            showToast(getString(R.string.please_enter_valid_mobile_no_type2));
            return;
        }

        // The dialog cannot be cancelled, so it stays until handleContactResponse dismisses it.
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();

        Bundle data = new Bundle();

        data.putString(getResources().getString(R.string.email), email);
        data.putString(getResources().getString(R.string.id_phone), mobile);
        data.putString(getResources().getString(R.string.preview_activity_preview_code), previewCode);
        // App details travel as the string form of AppHelper's buildAppDetails result.
        data.putString("app_details", appDetailsHelper.buildAppDetails(this).toString());

        sendMessage(54, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // toolbar comes from BaseActivity; this screen hides it.
        toolbar.setVisibility(View.GONE);
    }

    private void initViews() {

        contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
        freeTrialLayout = (RelativeLayout) findViewById(R.id.rl_free_trial_exp);
        // Starts on the trial panel with the contact form hidden.
        freeTrialLayout.setVisibility(View.VISIBLE);
        contactUsLayout.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        headerView = findViewById(R.id.tvHeader);
        messageView = findViewById(R.id.tvMessage);
        contactHeaderView = findViewById(R.id.tvContactUsHeader);

        contactUsButton = findViewById(R.id.btnContactUs);
        logoutButton = findViewById(R.id.btnLogout);
        submitButton = findViewById(R.id.btnSubmit);

        emailInput = findViewById(R.id.etEmail);
        mobileInput = findViewById(R.id.etMobile);
    }



    @Override
    public void onBackPressed() {
        // Back only returns from the contact form to the trial panel; on the trial panel it does
        // nothing, so back cannot leave this screen.
        if(freeTrialLayout.getVisibility()!=View.VISIBLE){
            showContactUs(false);
        }
    }

    private void handleContactResponse(Message msg) {
        try {
            Bundle b1 = msg.getData();
            boolean reqStatus = b1.getBoolean("REQUEST_STATUS");
            String response = b1.getString("RESPONSE");

            // Dismissed before any check, so every return path closes the dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A failed request or an empty body gives the generic error.
            if (!reqStatus || TextUtils.isEmpty(response)) {
                showToast(getString(R.string.unexpected_error));
                return;
            }

            JSONObject jsonObject = new JSONObject(response);


            // getInt throws when error or status is missing or not numeric; the catch below then
            // shows the generic error.
            final int error = jsonObject.getInt("error");
            final int status = jsonObject.getInt("status");

            // Success needs both status 200 and error 0; for example, status 200 with error 1 goes
            // to the else branch.
            if (status == 200 && error == 0) {

                String msg2show = jsonObject.getString("message");
                messageView.setText(msg2show);
                mobileInput.setText("");
                emailInput.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailInput.getApplicationWindowToken(), 0);
                showContactUs(false);

            } else {
                // This toast shows the message from the launching Intent, not text from the
                // response.
                showToast(message);
            }

        } catch (Exception ex) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showToast(getString(R.string.unexpected_error));
            ex.printStackTrace();
        }
    }

    @Override
    protected void onServiceConnected(ComponentName className,
                                      IBinder service) {
        super.onServiceConnected(className, service);
        setStyledTitle(Html.fromHtml(getString(R.string.title_free_trial_expired)));
    }


    /**
     * Shows exactly one of the two panels: true shows the contact form, false shows the trial
     * message.
     */
    private void showContactUs(boolean show) {
        if (show) {

            freeTrialLayout.setVisibility(View.GONE);
            contactUsLayout.setVisibility(View.VISIBLE);
        } else {
            freeTrialLayout.setVisibility(View.VISIBLE);
            contactUsLayout.setVisibility(View.GONE);

        }
    }

    private class ContactHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 54 is handled here; any other message goes to Handler's default.
            switch (msg.what) {

                case 54:
                    handleContactResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }


}
