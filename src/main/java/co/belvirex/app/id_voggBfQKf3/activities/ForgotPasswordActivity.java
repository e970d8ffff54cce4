/*
 * Lets a user request a password reset by email. requestPasswordReset, run by the reset button or
 * the keyboard's Done action, checks the address, shows the progress bar and sends message 52 with
 * the email. A message with what 52 delivered to the Messenger built on ResponseHandler reaches
 * handleResetResponse. That method hides the bar, clears the field on success and shows the
 * returned message in a toast. The bar's visibility also serves as the in-progress flag that
 * onBackPressed checks.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.textfield.TextInputLayout;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Wraps ResponseHandler; sendMessage hands it to sendMessageTo with every request.
     */
    private Messenger messenger;
    private EditText emailInput;
    private TextInputLayout emailLayout;
    private TextView resetButton;

    DotProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        messenger = new Messenger(new ResponseHandler());


        emailInput = (EditText) findViewById(R.id.editTxt_userinput);

        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and then submits, the same path the reset button takes.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    requestPasswordReset();
                    return true;
                }
                return false;
            }
        });

        emailLayout = (TextInputLayout) findViewById(R.id.userinput_TextInputLayout);
        resetButton = (TextView) findViewById(R.id.btn_reset);
        progressBar = (DotProgressBar) findViewById(R.id.btn_reset_progressBar);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPasswordReset();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void requestPasswordReset() {

        String email = emailInput.getText().toString().trim();
        // An empty address and a malformed one get separate errors on the input layout, and
        // neither sends a request. ErrorSpan sets the error text in the app's custom typeface.
        if (TextUtils.isEmpty(email)) {
            SpannableString s = new SpannableString(getString(R.string.please_enter_email));
            s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setError(s);
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            SpannableString s = new SpannableString(getString(R.string.please_enter_valid_email));
            s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setError(s);
            return;
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Clears any earlier validation error once the address passes.
        emailLayout.setError("");
        // Offline, only a toast is shown and the progress bar stays hidden, so back still works.
        if (connectivity.isConnected()) {
            //show progress bar
            progressBar.setVisibility(View.VISIBLE);

            Bundle data = new Bundle();
            // The email is stored under the text of R.string.email, and TAG carries the
            // forgot-password string.
            data.putString(getString(R.string.email), email);
            data.putString("TAG", getResources().getString(R.string.forgot_password));
            sendMessage(52, data);
        } else {
            showToast(getResources().getString(R.string.check_internet));
        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only while no request is in progress.
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
        }
    }

    private void handleResetResponse(Message msg) {
        try {
            // Hidden first, so a failure later in this method still lets back leave the screen.
            progressBar.setVisibility(View.GONE);
            Bundle b1 = msg.getData();
            // A missing REQUEST_STATUS reads as false, which keeps the typed address in the field.
            boolean reqStatus = b1.getBoolean("REQUEST_STATUS");
            if (reqStatus) {
                emailInput.setText("");
            }
            showToast(b1.getString(getString(R.string.message)));

        } catch (Exception ex) {
            // Errors are sent as a crash report with the client credentials instead of being
            // thrown.
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only a result for request code 1 whose OTP extra equals 10 closes this screen; a
            // missing extra reads as 0.
            if (requestCode == 1 && (data != null)) {
                int value = data.getIntExtra("OTP", 0);
                if (value == 10) {
                    finish();
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void sendMessage(int msgWhat, Bundle extras) {
        sendMessageTo(msgWhat, extras, messenger);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 52 is handled; any other message is ignored.
            switch (msg.what) {
                case 52:
                    handleResetResponse(msg);
                    break;
            }
        }
    }

    @Override
    protected void onServiceConnected(ComponentName className,
                                      IBinder service) {
        // Sets the screen title when the service connection callback fires.
        setStyledTitle(Html.fromHtml(getString(R.string.forgot_password)));
    }


}
