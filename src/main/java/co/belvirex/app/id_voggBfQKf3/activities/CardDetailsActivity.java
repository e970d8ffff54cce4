/*
 * Collects credit card number, names, expiry and CVV, validates them in a fixed order, and sends
 * the card as JSON in a message of type 46 tagged "add". Replies reach a Messenger that wraps
 * ResponseHandler, which routes type 46 to handlePaymentResponse. That method shows a failure,
 * validation or error dialog and dismisses the progress dialog shown at submit. The screen also
 * shows a shipping address decoded from a JSON intent extra, fills the two expiry spinners, and
 * reports screen analytics on each resume. Exceptions in the UI paths are caught and sent through
 * CrashReportTask instead of being thrown.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.FontArrayAdapter;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.shopify.buy3.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import ecommerce.privaza.shopify.service.model.CheckoutModel;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.PaymentOptionsModel;

public class CardDetailsActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate. In this class only its name is used, for a debug log.
     */
    private PaymentOptionsModel paymentModel;

    private TextInputLayout cardNumberLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private EditText cardNumberEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private Spinner expiryMonthSpinner;
    private Spinner expiryYearSpinner;

    private EditText cvvEdit;
    private Button payNowButton;

    private ProgressDialog progressDialog = null;

    /**
     * A single span object styles the error text of every field; it is built from
     * AppConfig.customTypeface in onCreate before the views are bound.
     */
    private ErrorSpan errorSpan;

    private TextView deliveryToTextView, deliveryToAddressTextView, cityTextView, stateTextView, countryTextView, mobileNumberTextView;

    private boolean isFromBuyNow = false;

    /**
     * Forwards taps on the year arrow icon to the spinner, so the icon opens the dropdown just as
     * tapping the spinner itself does.
     */
    View.OnClickListener expiryYearIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.log("CredPg-perform_spinner_expiry_year_click");
            expiryYearSpinner.performClick();
        }
    };

    View.OnClickListener expiryMonthIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.log("CredPg-perform_spinner_expiry_month_click");
            expiryMonthSpinner.performClick();
        }
    };

    /**
     * Wraps a ResponseHandler; sendMessage passes it with every outgoing request.
     */
    private Messenger messenger;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment);
        CrashReporter.log("CredPg-onCreate");
        Intent intent = getIntent();

        // isFromBuyNow stays false when the intent is null or lacks the flag.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            this.isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }

        Logger.debug("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));

        // When the extra is absent, paymentModel stays null; getName is only called in the branch
        // where the extra was found.
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.debug("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.debug("payment_model", "Mode Not Received");
        }

        // Must exist before initViews wires the pay-now listener, because every field error
        // message in that listener uses it.
        errorSpan = new ErrorSpan(AppConfig.customTypeface);
        initViews();
        // Created before any request can be sent, because sendMessage is only reached from the
        // pay-now click.
        messenger = new Messenger(new ResponseHandler());

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.please_wait));
        // Non-cancelable, so the user cannot close it while a reply is pending;
        // handlePaymentResponse is the only place that cancels it.
        progressDialog.setCancelable(false);

        parseAddress(intent);
    }

    private void parseAddress(Intent intent) {

        if (intent != null) {
            try {
                // A missing extra gives null, and Gson returns null for null input, so showAddress
                // receives null and leaves the views as they are. Malformed JSON throws and is
                // reported by the catch.
                String addressJson = intent.getStringExtra(getString(R.string.address));
                Gson gson = new Gson();
                CheckoutModel.ShippingAddress shippingAddress = gson.fromJson(addressJson, CheckoutModel.ShippingAddress.class);
                showAddress(shippingAddress);
            } catch (Exception e) {
                new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void sendMessage(int type, Bundle bundle) {
        // Sends each request with this activity's messenger, which ties replies to
        // ResponseHandler.
        sendMessageTo(type, bundle, messenger);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // Uses the shared toolbar menu but drops its search action on this screen.
        menu.removeItem(R.id.action_search);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.log("CredPg-onResume");
        // Runs on every resume, so each return to this screen is reported again.
        sendScreenAnalytics();
    }

    private void initViews() {
        CrashReporter.log("CredPg-initComponents");
        cardNumberLayout = (TextInputLayout) findViewById(R.id.txtView_card_number);
        cardNumberEdit = (EditText) findViewById(R.id.editTxt_card_number);

        firstNameLayout = (TextInputLayout) findViewById(R.id.txtView_credit_card_firstname);
        firstNameEdit = (EditText) findViewById(R.id.editTxt_card_firstname);

        lastNameLayout = (TextInputLayout) findViewById(R.id.txtView_credit_card_lastname);
        lastNameEdit = (EditText) findViewById(R.id.editTxt_card_lastname);

        expiryMonthSpinner = (Spinner) findViewById(R.id.expiry_month_sp);
        // The spinner must be looked up first, because setupExpiryMonths sets its adapter on this
        // field.
        setupExpiryMonths();
        expiryYearSpinner = (Spinner) findViewById(R.id.expiry_year_sp);
        setupExpiryYears();
        cvvEdit = (EditText) findViewById(R.id.EditText_cvv);

        payNowButton = (Button) findViewById(R.id.btn_pay_now);
        assert payNowButton != null;
        payNowButton.setOnClickListener(payNowClickListener);

        deliveryToTextView = (TextView) findViewById(R.id.delivery_to_textview);
        deliveryToAddressTextView = (TextView) findViewById(R.id.delivery_to_address_textview);
        cityTextView = (TextView) findViewById(R.id.address_city_textview);
        stateTextView = (TextView) findViewById(R.id.address_state_textview);
        countryTextView = (TextView) findViewById(R.id.address_country_textview);
        mobileNumberTextView = (TextView) findViewById(R.id.mobile_number_value_textview);

        View expiryMonthIcon = findViewById(R.id.expiry_month_icon_iv);
        assert expiryMonthIcon != null;
        expiryMonthIcon.setOnClickListener(expiryMonthIconClickListener);
        View expiryYearIcon = findViewById(R.id.expiry_year_icon_iv);
        assert expiryYearIcon != null;
        expiryYearIcon.setOnClickListener(expiryYearIconClickListener);

    }

    /**
     * Fills the spinner with "1" to "12" in order, so position p holds month p+1; the pay-now
     * listener relies on this when it builds the month from the position.
     */
    private void setupExpiryMonths() {

        ArrayList<String> monthsList = new ArrayList<String>();

        for (int i = 1; i <= 12; i++) {
            monthsList.add(String.valueOf(i));
        }

        FontArrayAdapter timezonesAdp = new FontArrayAdapter(this, android.R.layout.simple_spinner_item, monthsList);
        timezonesAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiryMonthSpinner.setAdapter(timezonesAdp);
    }

    /**
     * Builds a JSON object with the feature name and action, plus a platform macro map, and passes
     * both to trackScreen. Any failure is reported rather than thrown, so analytics cannot stop
     * onResume.
     */
    private void sendScreenAnalytics() {
        /** analytics**/
        try {


            JSONObject params = new JSONObject();
            String action_name = getString(R.string.tag_analytics_credit_card);
            params.put(getString(R.string.tag_analytics_feature_name), action_name);
            params.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            stringObjectHashMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackScreen(stringObjectHashMap, params);

        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Adds years in ascending order as four-digit strings. Pay-now keeps only the last two
     * characters of the selected entry.
     */
    private void setupExpiryYears() {

        ArrayList<String> yearList = new ArrayList<String>();

        for (int i = 2019; i <= 2100; i++) {
            yearList.add(String.valueOf(i));
        }

        FontArrayAdapter timezonesAdp = new FontArrayAdapter(this, android.R.layout.simple_spinner_item, yearList);
        timezonesAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expiryYearSpinner.setAdapter(timezonesAdp);

    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // Sets the styled checkout title once the service connection is reported.
        setStyledTitle(Html.fromHtml(getString(R.string.title_checkout)));
    }


    /**
     * Acts only on messages whose TAG equals the "add" string, ignoring case. Checks run in this
     * order: checkout failure, payment failure, success, card validation errors, generic error
     * message. The first key found wins. The progress dialog is cancelled after any of these
     * branches, but a message with no TAG or a different TAG leaves it showing.
     */
    private void handlePaymentResponse(Message msg) {
        try {

            Bundle receivedMessageData = msg.getData();
            // getBoolean returns false when the key is missing, so a reply without a status counts
            // as not successful.
            boolean requestStatus = receivedMessageData.getBoolean("REQUEST_STATUS");
            if (receivedMessageData.containsKey("TAG")) {

                if (receivedMessageData.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {

                    if (receivedMessageData.containsKey(getString(R.string.tag_checkout_failure))) {
                        showCheckoutFailureDialog(receivedMessageData.getString(getString(R.string.tag_checkout_failure)));
                    } else if (receivedMessageData.containsKey(getString(R.string.tag_payment_failure))) {
                        // payment failures show no dialog here

                    } else if (requestStatus) {
                        // successful requests show no dialog here

                    } else if (receivedMessageData.containsKey(getString(R.string.tag_credit_card_error))) {
                        // The card errors come as a serialized list of FormModel entries, each
                        // shown as one row of the dialog.
                        ArrayList<FormModel> validateArray = (ArrayList<FormModel>) receivedMessageData.getSerializable(getString(R.string.tag_credit_card_error));
                        showValidationDialog(validateArray);
                    } else if (receivedMessageData.containsKey(getString(R.string.tag_error_message))) {
                        showMessageDialog(receivedMessageData.getString(getString(R.string.tag_error_message)));
                    }
                    progressDialog.cancel();
                }
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Non-cancelable, so OK is the only way out. OK returns RESULT_OK with the checkout-failure
     * flag set to true and closes this screen, letting the caller react to the failed checkout.
     */
    private void showCheckoutFailureDialog(String paymentFailureMessage) {
        try {
            CrashReporter.log("CredPg-showCheckoutFailurePopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setMessage(paymentFailureMessage);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.tag_checkout_failure), true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });

            builder.create().show();
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Lists each FormModel error in a custom, untitled dialog. Only the header button dismisses
     * it, because the dialog is non-cancelable.
     */
    private void showValidationDialog(ArrayList<FormModel> errorArray) {

        try {

            CrashReporter.log("CredPg-showDialogForValidate");
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_update_cart);
            dialog.setCancelable(false);

            ListView listView = (ListView) dialog.findViewById(R.id.updatecart_listview);
            Button headerButton = (Button) dialog.findViewById(R.id.header_msg_Button);

            headerButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            DialogItemAdapter adp = new DialogItemAdapter(errorArray);
            listView.setAdapter(adp);

            // show dialog box text
            dialog.show();

        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a single error message under the cart alert title; OK only dismisses it and leaves the
     * form as it was.
     */
    private void showMessageDialog(String errorMsg) {

        try {
            CrashReporter.log("CredPg-showDialogWithMessage");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(errorMsg);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * A null address leaves every view untouched. address2 is appended only when it is non-empty;
     * for example, "12 Main St" and "Apt 4" give "12 Main St, Apt 4". Country and country code are
     * joined with a space.
     */
    private void showAddress(CheckoutModel.ShippingAddress shippingAddress) {

        if (shippingAddress != null) {
            try {
                deliveryToTextView.setText(shippingAddress.firstName + " " + shippingAddress.lastName);
                deliveryToAddressTextView.setText(shippingAddress.address1);
                if (!TextUtils.isEmpty(shippingAddress.address2)) {
                    deliveryToAddressTextView.setText(deliveryToAddressTextView.getText().toString() + ", " + shippingAddress.address2);
                }
                cityTextView.setText(shippingAddress.city);
                stateTextView.setText(shippingAddress.province);
                countryTextView.setText(shippingAddress.country + " " + shippingAddress.countryCode);

                mobileNumberTextView.setText(shippingAddress.phone);
            } catch (Exception e) {
                new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
            }
        }
    }


    View.OnClickListener payNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                CrashReporter.log("CredPg-pay_now_click_listener");
                SpannableString str;
                String cvv = cvvEdit.getText().toString().trim();

                // Fields are checked in a fixed order, and the first failure shows its message and
                // returns, so later fields go unchecked. Each branch clears the previous field's
                // error, because reaching it means that field passed.
                if (isFieldEmpty(cardNumberEdit)) {
                    cardNumberLayout.setErrorEnabled(true);
                    str = new SpannableString(getString(R.string.please_enter_card_number));
                    str.setSpan(errorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardNumberLayout.setError(str);
                    return;
                } else if (cardNumberEdit.getText().toString().trim().length() > 19) {
                    cardNumberLayout.setErrorEnabled(true);
                    str = new SpannableString(getString(R.string.please_enter_valid_card_number));
                    str.setSpan(errorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cardNumberLayout.setError(str);
                    return;
                } else if (isFieldEmpty(firstNameEdit)) {
                    cardNumberLayout.setErrorEnabled(false);
                    cardNumberLayout.setError("");
                    firstNameLayout.setErrorEnabled(true);
                    str = new SpannableString(getString(R.string.please_enter_firstname));
                    str.setSpan(errorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    firstNameLayout.setError(str);
                    firstNameEdit.requestFocus();
                    return;
                } else if (isFieldEmpty(lastNameEdit)) {
                    firstNameLayout.setErrorEnabled(false);
                    firstNameLayout.setError("");
                    lastNameLayout.setErrorEnabled(true);
                    str = new SpannableString(getString(R.string.please_enter_lastname));
                    str.setSpan(errorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    lastNameLayout.setError(str);
                    lastNameEdit.requestFocus();
                    return;
                } else if (isFieldEmpty(cvvEdit)) {
                    lastNameLayout.setErrorEnabled(false);
                    lastNameLayout.setError("");
                    // CVV problems are reported as toasts, not as a layout error like the other
                    // fields.
                    showToast(getString(R.string.please_enter_cvv_nuymber));
                    cvvEdit.requestFocus();
                    return;
                } else if (cvv.length() < 3 || cvv.length() > 4) {
                    showToast(getString(R.string.msg_verify_cvv_number));
                    return;
                }
                // Every check passed, so the errors on all three layouts are cleared, including
                // any left from earlier attempts.
                cardNumberLayout.setErrorEnabled(false);
                cardNumberLayout.setError("");
                firstNameLayout.setErrorEnabled(false);
                firstNameLayout.setError("");
                lastNameLayout.setErrorEnabled(false);
                lastNameLayout.setError("");

                String card_number = cardNumberEdit.getText().toString().trim();
                String firstname = firstNameEdit.getText().toString().trim();
                String lastname = lastNameEdit.getText().toString().trim();

                // Derived from the position, not the item text: position 0 gives "1" and position
                // 11 gives "12".
                String month = String.valueOf(expiryMonthSpinner.getSelectedItemPosition() + 1);
                String year = expiryYearSpinner.getSelectedItem().toString().trim();
                // Keeps the last two characters; Math.max stops the start index from going
                // negative, so a one-character string such as "7" stays "7".
                year = year.substring(Math.max(year.length() - 2, 0));

                CreditCard creditCardRequest = new CreditCard(card_number, firstname, lastname, month, year, cvv);

                // The card is serialized with Gson and placed under tag_model_json, with TAG
                // "add". That TAG is what handlePaymentResponse checks, and code 46 is what
                // ResponseHandler dispatches.
                String cardModelJson = new Gson().toJson(creditCardRequest);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putString(getString(R.string.tag_model_json), cardModelJson);
                sendMessage(46, bundle);
                logAddPaymentInfo();
                // Shown after the request goes out; only handlePaymentResponse cancels it.
                progressDialog.show();
            }catch (Exception e){
                new CrashReportTask(CardDetailsActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, CardDetailsActivity.this.getClass().getSimpleName()).execute();
            }

        }
    };

    /**
     * The handler is created in onCreate, so it runs on that thread's looper. Codes other than 46
     * are ignored.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case 46:
                    handlePaymentResponse(msg);
                    break;
            }
        }
    }

    /**
     * Shows one row per FormModel. Rows are recycled through convertView, and each row's child
     * views are cached in an ItemViewHolder tag.
     */
    private class DialogItemAdapter extends BaseAdapter {

        private ArrayList<FormModel> items;

        public DialogItemAdapter(ArrayList<FormModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflate = getLayoutInflater();

            ItemViewHolder holder;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.dailog_update_cart_item, null);
                holder = new ItemViewHolder();
                holder.productNameView = (TextView) convertView.findViewById(R.id.productname_textview);
                holder.detailsLayout = (LinearLayout) convertView.findViewById(R.id.productdetail_linearlayout);
                convertView.setTag(holder);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The entry's id becomes the heading and its value the only detail line.
            FormModel cartItem = items.get(position);
            holder.productNameView.setText(cartItem.getId());
            ArrayList<String> detailsArrayList = new ArrayList<String>();
            detailsArrayList.add(cartItem.getValue());
            // A recycled row still holds the detail views of the entry it showed before, so they
            // are removed first; without this, detail lines from earlier rows would pile up.
            holder.detailsLayout.removeAllViews();

            for (int i = 0; i < detailsArrayList.size(); i++) {
                View rowView = inflate.inflate(R.layout.dialog_update_cart_item_row, null);
                TextView validate_textview = (TextView) rowView.findViewById(R.id.validate_textview);
                validate_textview.setText(detailsArrayList.get(i));

                holder.detailsLayout.addView(rowView);
            }

            return convertView;
        }

        private class ItemViewHolder {
            TextView productNameView;
            LinearLayout detailsLayout;
        }


    }


    /**
     * Logs the add-payment-info event with an empty parameter bundle, and only when the Facebook
     * SDK has been initialized.
     */
    private void logAddPaymentInfo() {

        if (FacebookSdk.isInitialized()) {
            Bundle parameters = new Bundle();
            AnalyticsTracker.trackEvent("fb_mobile_add_payment_info", -1.0, parameters);
        }
    }
}
