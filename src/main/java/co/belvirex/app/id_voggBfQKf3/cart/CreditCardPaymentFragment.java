/*
 * Shows a bottom-sheet form for card number, cardholder name, expiry and CVV, plus a choice
 * between the checkout's shipping address and a separately picked billing address. onCreateView
 * reads the fragment arguments first, then wires the views, a formatting watcher on the expiry
 * field and the pay-now handler. Pay-now checks the fields in a fixed order. A card that passes
 * either goes to CheckoutHandler with the chosen address, or, in single-page mode, goes back to
 * the host activity as JSON through loadLogo. A PaymentModel failure opens a web checkout activity
 * under request code 301, and onActivityResult finishes that case the same way as a direct
 * success.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.cart3.CheckoutHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.PaymentModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.PaymentOptionsModel;

/**
 * Bottom sheet whose host activity must implement AppActionListener, because onCreateView casts
 * the activity to that type and sends its results there.
 */
public class CreditCardPaymentFragment extends BottomSheetDialogFragment {
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout cardNumberLayout;
    private TextInputLayout expiryLayout;
    private TextInputLayout cvvLayout;
    private PaymentOptionsModel paymentOptions;
    /**
     * Defaults to false when the argument is absent; it is forwarded to the completion page and
     * the web checkout so they know the purchase began from buy-now.
     */
    private boolean fromBuyNow = false;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText expiryField;
    private EditText cardNumberField;
    private EditText cvvField;
    private ImageView sameShippingImage;
    private ImageView differentImage;
    private android.widget.RelativeLayout sameShippingLayout;
    private android.widget.RelativeLayout differentLayout;
    private android.widget.RelativeLayout addressLayout;
    private android.widget.TextView billingDifferentTextView;
    private android.widget.TextView selectedAddressText;
    private ImageView billingEditImage;
    /**
     * True while billing uses the checkout's shipping address; it becomes false only once a
     * billingAddress exists, either from the "different" row click or from setBillingAddress.
     */
    private boolean useSameBilling = true;
    /**
     * Stays null until setBillingAddress is called; while null, tapping the "different" row opens
     * the address picker instead of switching the selection.
     */
    private AddressModel billingAddress;
    private String guestEmail;
    /**
     * Optional JSON with keys number, firstName, lastName, expireMonth, expireYear and
     * verificationCode, the same keys the single-page branch of pay-now writes, used to refill the
     * form.
     */
    private String cardData;
    /**
     * Used only in single-page mode: false relabels the button to "add payment", and the value is
     * sent back as placeOrderPayment.
     */
    private boolean paymentType;
    private android.widget.TextView payNowButton;
    private FragmentActivity activity;
    private AppActionListener checkoutListener;
    private ecommerce.privaza.shopify.common.SDKUtility sdkUtility;
    /**
     * When true, the billing address section is hidden and pay-now hands the card back to the host
     * instead of creating a checkout.
     */
    private boolean singlePageCheckout;
    private DotProgressBar payNowProgressBar;
    private PlobalFunctions analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_card_payment, container, false);
        // The animation and show listener are attached to the dialog here, so this runs only while
        // a dialog exists, which holds for this bottom-sheet fragment.
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Forces the sheet to the expanded state on show so the whole form is visible at once
        // instead of the default partly-opened height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Each value is read only if its key is present, so a missing key keeps the field default:
        // false for the booleans, null for the strings and payment options.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(getString(R.string.tag_payment_model))) {
                paymentOptions = bundle.getParcelable(getString(R.string.tag_payment_model));
            }
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                fromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now), false);
            }
            if (bundle.containsKey(getString(R.string.guest_email))) {
                guestEmail = bundle.getString(getString(R.string.guest_email));
            }
            if (bundle.containsKey("single_page_checkout")) {
                singlePageCheckout = bundle.getBoolean("single_page_checkout");
            }
            if (bundle.containsKey("paymentType")) {
                paymentType = bundle.getBoolean("paymentType");
            }
            if (bundle.containsKey("card_data")) {
                cardData = bundle.getString("card_data");
            }
        }
        activity = getActivity();
        // Throws ClassCastException if the hosting activity does not implement AppActionListener.
        checkoutListener = ((AppActionListener) activity);
        analytics = PlobalFunctions.getInstance(activity);
        // One span instance, built from AppConfig.customTypeface, is reused for every error
        // message in the form.
        ErrorSpan errorSpan = new ErrorSpan(AppConfig.customTypeface);

        billingEditImage = view.findViewById(R.id.credit_card_billing_address_edit_imageView);
        sameShippingImage = view.findViewById(R.id.credit_card_billing_same_shipping_image);
        differentImage = view.findViewById(R.id.credit_card_billing_different_image);
        billingDifferentTextView = view.findViewById(R.id.credit_card_billing_different_TextView);
        sameShippingLayout = view.findViewById(R.id.credit_card_billing_same_shipping_RelativeLayout);
        differentLayout = view.findViewById(R.id.credit_card_billing_different_RelativeLayout);
        selectedAddressText = view.findViewById(R.id.credit_card_billing_selected_address_textview);
        expiryField = view.findViewById(R.id.EditText_expire_date);
        expiryLayout = view.findViewById(R.id.txtinput_expiry_date);

        sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());
        addressLayout = view.findViewById(R.id.credit_card_billing_address_relativeLayout);
        // In single-page mode the billing section is hidden and the address is never sent, so
        // useSameBilling keeps its initial true.
        if (singlePageCheckout) {
            addressLayout.setVisibility(View.GONE);
        }

        // Needs activity to be set first, because updateBillingSelection resolves tint colours
        // through it.
        updateBillingSelection();
        sameShippingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back to the shipping address keeps billingAddress, so choosing
                // "different" again reuses it without reopening the picker.
                useSameBilling = true;
                billingEditImage.setVisibility(View.GONE);
                billingDifferentTextView.setText(getString(R.string.use_different_billing_address));
                selectedAddressText.setVisibility(View.GONE);
                updateBillingSelection();
            }
        });

        differentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an address already chosen, only the display and radio state change here;
                // otherwise the picker opens and the selection stays on shipping until
                // setBillingAddress runs.
                if (billingAddress != null) {
                    useSameBilling = false;
                    billingEditImage.setVisibility(View.VISIBLE);
                    selectedAddressText.setVisibility(View.VISIBLE);
                    billingDifferentTextView.setText(billingAddress.getFirst_name() + " " + billingAddress.getLast_name());
                    updateBillingSelection();
                } else {
                    openAddressPicker();
                }
            }
        });

        // Formats expiry as MM/YY while typing. Calling setText inside onTextChanged fires this
        // watcher again, so each branch produces text whose re-entry (start 0, count equal to the
        // new length) matches no branch.
        expiryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                //"06/19"
                if (text.contains("/") && ((start + count == 1) || (start + count == 2))) {
                    expiryField.setText(text.substring(start + 1, text.length()));
                } else if (start == 1 && ((start + count) == 2) && !text.contains("/")) {
                    if (Integer.parseInt(text) > 12) {
                        expiryLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_valid_month));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        expiryLayout.setError(errorMessage);
                        // Capping the length at 2 stops the user from typing a year after an
                        // invalid month until they edit the month.
                        expiryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(expiryField.getWindowToken(), 0);
                    } else {
                        expiryLayout.setErrorEnabled(false);
                        expiryLayout.setError("");
                        // Raises the cap back to 5, the length of "MM/YY", after any earlier
                        // 2-character cap.
                        expiryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                        String substr = text + "/";
                        expiryField.setText(substr);
                        expiryField.setSelection(expiryField.getText().length());
                    }
                } else if (start == 2 && (start - before) == 1 && !text.contains("/")) {
                    expiryField.setText(text.substring(0, 1));
                    expiryField.setSelection(expiryField.getText().length());
                } else if (start == 4 && ((start + count) == 5) && text.contains("/")) {
                    String s1 = text.split("/")[1];
                    SimpleDateFormat format = new SimpleDateFormat("yy");
                    Date date = Calendar.getInstance().getTime();
                    String dateStr = format.format(date);
                    System.out.println(dateStr);
                    int year = Integer.parseInt(s1);
                    int currentYearTwoDigit = Integer.parseInt(dateStr);
                    // The upper bound is exclusive, so if the "yy" format gives 30, only years 30
                    // through 39 are accepted.
                    int authorisedYear = Integer.parseInt(dateStr) + 10;
                    if (year >= currentYearTwoDigit && year < authorisedYear) {
                        expiryLayout.setErrorEnabled(false);
                        expiryLayout.setError("");
                        expiryField.setSelection(expiryField.getText().length());
                    } else {
                        expiryLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_valid_year));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        expiryLayout.setError(errorMessage);
                        InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(expiryField.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardNumberLayout = view.findViewById(R.id.txtView_card_number);
        cardNumberField = view.findViewById(R.id.editTxt_card_number);
        firstNameLayout = view.findViewById(R.id.txtView_credit_card_firstname);
        firstNameField = view.findViewById(R.id.editTxt_card_firstname);
        lastNameLayout = view.findViewById(R.id.txtView_credit_card_lastname);
        lastNameField = view.findViewById(R.id.editTxt_card_lastname);
        cvvLayout = view.findViewById(R.id.txtinput_cvv);
        cvvField = view.findViewById(R.id.EditText_cvv);
        payNowButton = view.findViewById(R.id.btn_pay_now);
        payNowProgressBar = view.findViewById(R.id.btn_pay_now_progressBar);
        // The label change depends on paymentType only in single-page mode; the all-caps style
        // applies to every single-page case.
        if (singlePageCheckout) {
            if (!paymentType) {
                payNowButton.setText(R.string.add_payment);
            }
            payNowButton.setAllCaps(true);
        }

        // Refills the form from earlier card JSON. A four-digit stored year such as "2028" is
        // shown as "06/28", and that setText re-enters the watcher with start 0, so no
        // reformatting happens. If the JSON is malformed, the fields set before the exception keep
        // their values.
        if (!TextUtils.isEmpty(cardData)) {
            try {
                JSONObject jsonObject = new JSONObject(cardData);
                if (jsonObject.has("number"))
                    cardNumberField.setText(jsonObject.getString("number"));
                if (jsonObject.has("firstName"))
                    firstNameField.setText(jsonObject.getString("firstName"));
                if (jsonObject.has("lastName"))
                    lastNameField.setText(jsonObject.getString("lastName"));
                if (jsonObject.has("expireMonth") && jsonObject.has("expireYear")) {
                    String expiryMonth = jsonObject.getString("expireMonth");
                    String expiryYear = jsonObject.getString("expireYear");
                    String expiryText = expiryMonth + "/" + toTwoDigitYear(expiryYear);
                    expiryField.setText(expiryText);
                }
                if (jsonObject.has("verificationCode"))
                    cvvField.setText(jsonObject.getString("verificationCode"));
            } catch (Exception ignored) {
            }
        }

        payNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole handler is wrapped so that any exception, for example from building
                // the JSON, only resets the loading state and shows no message.
                try {
                    CrashReporter.logToCrashlytics("CredPg-pay_now_click_listener");
                    String cvv = cvvField.getText().toString().trim();
                    String number = cardNumberField.getText().toString().trim();

                    // Checks run in a fixed order: card number present, card number at most 19
                    // characters, first name, last name, expiry, CVV present, CVV length. Only the
                    // first failing field shows an error, and only the final else clears every
                    // layout's error.
                    if (isFieldEmpty(cardNumberField)) {
                        cardNumberLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_card_number));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cardNumberLayout.setError(errorMessage);
                    } else if (number.length() > 19) {
                        cardNumberLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_valid_card_number));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cardNumberLayout.setError(errorMessage);
                    } else if (isFieldEmpty(firstNameField)) {
                        cardNumberLayout.setErrorEnabled(false);
                        cardNumberLayout.setError("");
                        firstNameLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_firstname));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        firstNameLayout.setError(errorMessage);
                        firstNameField.requestFocus();
                    } else if (isFieldEmpty(lastNameField)) {
                        firstNameLayout.setErrorEnabled(false);
                        firstNameLayout.setError("");
                        lastNameLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_lastname));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lastNameLayout.setError(errorMessage);
                        lastNameField.requestFocus();
                    } else if (isFieldEmpty(expiryField) || expiryField.getText().toString().split("/").length < 2) {
                        expiryLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_valid_month_year));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        expiryLayout.setError(errorMessage);
                    } else if (isFieldEmpty(cvvField)) {
                        lastNameLayout.setErrorEnabled(false);
                        lastNameLayout.setError("");
                        SpannableString errorMessage = new SpannableString(getString(R.string.please_enter_cvv_nuymber));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cvvLayout.setError(errorMessage);
                        cvvField.requestFocus();
                    } else if (cvv.length() < 3 || cvv.length() > 4) {
                        SpannableString errorMessage = new SpannableString(getString(R.string.msg_verify_cvv_number));
                        errorMessage.setSpan(errorSpan, 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cvvLayout.setError(errorMessage);
                        cvvField.requestFocus();
                    } else {
                        cardNumberLayout.setErrorEnabled(false);
                        cardNumberLayout.setError("");
                        firstNameLayout.setErrorEnabled(false);
                        firstNameLayout.setError("");
                        lastNameLayout.setErrorEnabled(false);
                        lastNameLayout.setError("");
                        cvvLayout.setErrorEnabled(false);
                        cvvLayout.setError("");
                        expiryLayout.setErrorEnabled(false);
                        expiryLayout.setError("");

                        String firstName = firstNameField.getText().toString().trim();
                        String lastName = lastNameField.getText().toString().trim();
                        String expiryText = expiryField.getText().toString();
                        // The month is kept as typed and the year gets the "20" prefix, so "06/28"
                        // becomes month "06" and year "2028".
                        String[] expiryend = expiryText.split("/");
                        String expiryMonth = expiryend[0];
                        String expiryYear = "20" + expiryend[1];
                        com.shopify.buy3.CreditCard creditCardRequest = new com.shopify.buy3.CreditCard(number,
                                firstName,
                                lastName,
                                expiryMonth,
                                expiryYear,
                                cvv);

                        // The Gson JSON of the card goes into the request bundle under
                        // tag_model_json, with TAG set to the add string, for CheckoutHandler.
                        String cardDataJson = new Gson().toJson(creditCardRequest);
                        if (!singlePageCheckout) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_model_json), cardDataJson);
                            // Loading is shown before the asynchronous call, and both callbacks
                            // switch it off again.
                            setPayNowLoading(true);
                            // The checkout's shipping address is the default; it is replaced by
                            // the converted billing address only when "different" is selected and
                            // an address exists.
                            CheckoutModel.ShippingAddress shippingAddress = SDKUtility.getInstance(activity.getApplicationContext()).getCheckoutNew().shippingAddress;
                            if (!useSameBilling && billingAddress != null) {
                                shippingAddress = toCheckoutAddress(billingAddress);
                            }
                            // On success, the payment options (if any) and the buy-now flag go to
                            // the "checkout_complete_page" action, and the sheet closes.
                            new CheckoutHandler(-1, null, activity.getApplicationContext(), bundle, shippingAddress, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object response) {
                                    setPayNowLoading(false);
                                    Bundle bundle = new Bundle();
                                    if (paymentOptions != null) {
                                        bundle.putParcelable(activity.getString(R.string.tag_payment_model), paymentOptions);
                                    }
                                    bundle.putBoolean(activity.getString(R.string.tag_is_from_buy_now), fromBuyNow);
                                    checkoutListener.onActionWithExtras("checkout_complete_page", bundle);
                                    dismiss();
                                }

                                @Override
                                public void onTaskFailed(Object error) {
                                    setPayNowLoading(false);
                                    // A PaymentModel error means the payment must continue in a
                                    // web page, so openWebCheckout starts it with that model
                                    // instead of showing an error.
                                    if (error != null && error instanceof PaymentModel) {
                                        openWebCheckout((PaymentModel) error);
                                    } else {
                                        // The message stays empty when the error is null or its
                                        // text is blank; in that case no dialog is shown, but the
                                        // failure is still reported to all three analytics calls
                                        // below.
                                        String errorMessage = "";
                                        if (error != null && !TextUtils.isEmpty(error.toString())) {
                                            showErrorDialog(error.toString());
                                            errorMessage = error.toString();
                                        }

                                        LinkedHashMap<String, Object> eventProperties = new LinkedHashMap<>();
                                        eventProperties.put("Message", errorMessage);
                                        eventProperties.put("Type", "Shopify Validation");
                                        analytics.trackEvent("Credit Card Payment Failed", eventProperties);

                                        Bundle eventBundle = new Bundle();
                                        eventBundle.putString("message", errorMessage);
                                        eventBundle.putString("type", "Shopify Validation");
                                        analytics.logEventBundle("credit_card_payment_failed", eventBundle);

                                        Map<String, Object> eventMap = new HashMap<>();
                                        eventMap.put("message", errorMessage);
                                        eventMap.put("type", "Shopify Validation");
                                        analytics.logEventMap("credit_card_payment_failed", eventMap);
                                    }
                                }
                            }).createCheckout();
                        } else {
                            // Single-page mode makes no network call here. The card, with a
                            // four-digit expireYear, goes to the host under "credit_card_details"
                            // using the same keys that the prefill step reads, plus
                            // placeOrderPayment.
                            JSONObject cardDetails = new JSONObject();
                            cardDetails.put("firstName", firstName);
                            cardDetails.put("lastName", lastName);
                            cardDetails.put("expireMonth", expiryMonth);
                            cardDetails.put("expireYear", expiryYear);
                            cardDetails.put("number", number);
                            cardDetails.put("verificationCode", cvv);
                            cardDetails.put("placeOrderPayment", paymentType);

                            checkoutListener.loadLogo("credit_card_details", cardDetails.toString());
                            setPayNowLoading(false);
                            dismiss();
                        }

                        // Runs right after either path starts, before any asynchronous checkout
                        // result arrives.
                        trackPaymentInitiated();
                    }
                } catch (Exception e) {
                    setPayNowLoading(false);
                }

            }
        });
        billingEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddressPicker();
            }
        });
        analytics.trackScreen(getString(R.string.tag_analytics_credit_card), getActivity());
        return view;
    }

    /**
     * Preselects the current billing address if one exists and passes the guest email only when it
     * is non-empty; the picker is shown on the activity's fragment manager, not this fragment's
     * child manager.
     */
    public void openAddressPicker() {
        CheckoutAddressListFragment checkoutAddressListFragment = new CheckoutAddressListFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(guestEmail))
            bundle.putString(getString(R.string.guest_email), guestEmail);
        if (billingAddress != null) {
            bundle.putParcelable(getString(R.string.selected_address), billingAddress);
        }
        bundle.putString("source_screen", "checkout_credit_card_page");
        checkoutAddressListFragment.setArguments(bundle);
        checkoutAddressListFragment.show(activity.getSupportFragmentManager(), checkoutAddressListFragment.getTag());
    }

    /**
     * The Facebook payment-info event is sent only when that SDK is initialized, with value -1.0
     * and no parameters; the other three events carry no properties.
     */
    private void trackPaymentInitiated() {

        if (com.facebook.FacebookSdk.isInitialized()) {
            Bundle params = new Bundle();
            analytics.logEvent("fb_mobile_add_payment_info", -1.0, params);
        }

        analytics.trackEvent("Credit Card Payment Initiated", (LinkedHashMap<String, Object>) null);

        Bundle eventBundle = new Bundle();
        analytics.logEventBundle("Credit Card Payment Initiated", eventBundle);

        analytics.logEventMap("Credit Card Payment Initiated", (Map<String, Object>) null);
    }

    /**
     * Text made only of whitespace counts as empty because of the trim.
     */
    public boolean isFieldEmpty(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.length() == 0;
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it; any exception while
     * building or showing it is swallowed, so a failed checkout cannot crash here.
     */
    private void showErrorDialog(String message) {
        try {
            CrashReporter.logToCrashlytics("CredPg-showDialogWithMessage");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(activity.getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Maps the picker's model onto the checkout address: mobile becomes phone, pincode becomes zip
     * and state becomes province. A null input gives null.
     */
    private CheckoutModel.ShippingAddress toCheckoutAddress(AddressModel addressModel) {
        if (addressModel != null) {
            String id = addressModel.getId();
            String address1 = addressModel.getAddress1();
            String address2 = addressModel.getAddress2();
            String phone = addressModel.getMobile();
            String company = addressModel.getCompany();
            String lastName = addressModel.getLast_name();
            String firstName = addressModel.getFirst_name();
            String zip = addressModel.getPincode();
            String country = addressModel.getCountry();
            String city = addressModel.getCity();
            String province = addressModel.getState();
            // The constructor takes firstName before lastName, which is the reverse of the order
            // in which they were read above.
            return new CheckoutModel.ShippingAddress(id, address1, address2, phone, company, firstName, lastName, zip, country, city, province);
        } else {
            return null;
        }
    }

    /**
     * Acts as a two-option radio group: the selected row gets ic_radio_selected tinted with the
     * toolbar colour, and the other gets the bordered circle tinted with the grid colour.
     */
    private void updateBillingSelection() {
        if (useSameBilling) {
            sameShippingImage.setImageResource(R.drawable.ic_radio_selected);
            sameShippingImage.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
            differentImage.setImageResource(R.drawable.circle_with_border_drawable);
            differentImage.setColorFilter(ContextCompat.getColor(activity, R.color.grid_background_color));
        } else {
            differentImage.setImageResource(R.drawable.ic_radio_selected);
            differentImage.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
            sameShippingImage.setImageResource(R.drawable.circle_with_border_drawable);
            sameShippingImage.setColorFilter(ContextCompat.getColor(activity, R.color.grid_background_color));
        }
    }

    /**
     * Needs the view to exist because it touches billingEditImage and the address text views. Only
     * a switch from shipping to billing updates the radio state; the address display is refreshed
     * on every call.
     */
    public void setBillingAddress(AddressModel billingAddress) {
        this.billingAddress = billingAddress;
        if (useSameBilling) {
            useSameBilling = false;
            billingEditImage.setVisibility(View.VISIBLE);
            updateBillingSelection();
        }
        showSelectedAddress(billingAddress);
    }

    /**
     * Builds a multi-line summary; billingAddress must not be null. With empty company and
     * address2, address1 "A1", city "C", state "S", pincode "P", country "N" and mobile "M", the
     * result is "A1, C, S - P, N" followed by a new line and "M".
     */
    private void showSelectedAddress(AddressModel billingAddress) {
        String address = "";
        if (!TextUtils.isEmpty(billingAddress.getCompany()))
            address = billingAddress.getCompany();

        if (!TextUtils.isEmpty(address)) {
            address = address + "\n";
        }
        address = address + billingAddress.getAddress1();
        if (!TextUtils.isEmpty(billingAddress.getAddress2())) {
            address = address + ", " + billingAddress.getAddress2();
        }
        if (!TextUtils.isEmpty(billingAddress.getState())) {
            address = address + ", " + billingAddress.getCity() + ", " + billingAddress.getState();
        } else {
            address = address + ", " + billingAddress.getCity();
        }
        if (!TextUtils.isEmpty(billingAddress.getPincode())) {
            address = address + " - " + billingAddress.getPincode();
        }
        address = address + ", " + billingAddress.getCountry();
        if (!TextUtils.isEmpty(billingAddress.getMobile())) {
            address = address + "\n" + billingAddress.getMobile();
        }
        selectedAddressText.setVisibility(View.VISIBLE);
        selectedAddressText.setText(address);
        billingDifferentTextView.setText(billingAddress.getFirst_name() + " " + billingAddress.getLast_name());
    }

    /**
     * Launches the container activity with a checkout feature whose webview_url comes from the
     * PaymentModel. The model is passed again under "extra_details", with TYPE "3d-secure".
     * Starting it from the fragment with code 301 sends the result to this fragment's
     * onActivityResult.
     */
    private void openWebCheckout(PaymentModel error) {
        try {
            CrashReporter.logToCrashlytics("CredPg-callWebCheckOut");
            JSONObject featureDetailsObject = new JSONObject();
            featureDetailsObject.put("feature_name", getString(R.string.title_checkout));
            featureDetailsObject.put("container_id", "1");
            Intent intent = new Intent(activity, MainActivityContainer.class);
            JSONObject elementsJson = new JSONObject();
            elementsJson.put("webview_url", error.webUrl);
            featureDetailsObject.put("elements_json", elementsJson);
            intent.putExtra("feature_details", featureDetailsObject.toString());
            intent.putExtra("payment_amount", 0);
            intent.putExtra(getString(R.string.tag_payment_model), paymentOptions);
            Bundle newBundle = new Bundle();
            newBundle.putString("TYPE", "3d-secure");
            newBundle.putParcelable("extra_details", error);
            intent.putExtra("TAG", newBundle);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
            startActivityForResult(intent, 301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }

    /**
     * Only request code 301 with a result carrying a "url" extra counts as a completed payment;
     * any other result, including a cancel with no data, leaves the sheet open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics("CredPg-onActivityResult-requestCode" + String.valueOf(requestCode));
            if (requestCode == 301) {
                if (data != null && data.hasExtra("url")) {
                    Bundle bundle = new Bundle();
                    if (paymentOptions != null) {
                        bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptions);
                    }
                    bundle.putBoolean(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                    checkoutListener.onActionWithExtras("checkout_complete_page", bundle);
                    dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the last two characters of longer input, so "2028" gives "28", while "28" or "7" is
     * returned unchanged.
     */
    public String toTwoDigitYear(String year) {
        return year.length() > 2 ? year.substring(year.length() - 2) : year;
    }

    /**
     * Hiding the button while the progress bar shows means pay-now cannot be tapped again until
     * loading is switched off.
     */
    public void setPayNowLoading(boolean isLoading) {
        if (isLoading) {
            payNowProgressBar.setVisibility(View.VISIBLE);
            payNowButton.setVisibility(View.GONE);
        } else {
            payNowProgressBar.setVisibility(View.GONE);
            payNowButton.setVisibility(View.VISIBLE);
        }
    }
}
