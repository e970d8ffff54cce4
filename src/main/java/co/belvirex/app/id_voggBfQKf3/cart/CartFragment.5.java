package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CheckoutUpdater;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.android.material.textfield.TextInputLayout;
import ecommerce.privaza.shopify.cart3.CheckoutTask2;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks
{
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private Bundle savedBundle;
    private RecyclerView cartRecyclerView = null;
    private LayoutInflater inflater = null;
    private boolean isInForeground;
    private boolean isLoadingIntegrations;
    private boolean fromPlaceOrder;
    private AppActionListener appActionListener;
    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String,String> orderAttributes;
    private String cartValidState;
    private String cartId;
    private boolean hasLimitedStock;
    private HashMap<String,String> checkoutHooks;
    private Utility utility;
    float paymentAmount;
    private boolean hasSubscriptionItems;
    private ImageConfigModel imageConfig;
    float touchSlop;
    float subtotal;
    SDKUtility sdkUtility;
    boolean isVisible;
    PrefsStore loader;
    BroadcastReceiver broadcastReceiver;
    View.OnClickListener clickListener;
    private View buildLocalDeliveryView(IntegrationsModel integrationsModel) {
        View view = inflater.inflate(R.layout.cart_local_delivery,null);
        CartLocalDeliveryModel details = ((CartLocalDeliveryModel) integrationsModel.getDetailsObject());
        final EditText ui_date_btn = view.findViewById(R.id.ui_datepicker_btn);
        final EditText ui_time_btn = view.findViewById(R.id.ui_timepicker_btn);
        TextInputLayout ui_date_text_input = view.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout ui_time_text_input = view.findViewById(R.id.ui_timePicker_textinput);
        DotProgressBar ui_time_progress_bar = view.findViewById(R.id.ui_timepicker_btn_progress);
        final String  displayDate = details.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate)) {
            ui_date_btn.setText(displayDate);
        }
        ui_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // A stored "yyyy/M/d" date opens the picker on that day. If it is not three
                // numbers or will not parse, the picker opens on today.
                if(!TextUtils.isEmpty(displayDate)) {
                    try {
                        String[] dateArray = displayDate.split("/");
                        if (dateArray.length == 3) {
                            year  = Integer.parseInt(dateArray[0]);
                            // The stored month counts from 1 but Calendar counts from 0, so
                            // "2024/3/5" opens on month index 2.
                            month = (Integer.parseInt(dateArray[1]) - 1);
                            day   = Integer.parseInt(dateArray[2]);
                        }
                    } catch (Exception ex) {

                    }
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth,int selectedday) {

                        Calendar cal = new GregorianCalendar(new Locale("en"));
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        final String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime()).toString();

                        // The display date uses a 1-based month with no zero padding, for example
                        // "2024/3/5". This is the same format the opening click parses back.
                        final String displayIntegrationDate = selectedyear +"/"+(selectedmonth + 1) + "/" + selectedday;
                        // Picking the date that is already stored changes nothing. The chosen time
                        // slot and order attribute are then kept.
                        if(TextUtils.isEmpty(details.getSelected_display_date()) || !(details.getSelected_display_date().equals(displayIntegrationDate))) {
                            // Builds a text such as "Tue Mar 5 2024 " with a trailing space. The
                            // chosen time is later appended after it with " between ".
                            String formatted_date = new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime()) + " " + month + " " + selectedday + " " + selectedyear + " ";
                            ui_date_btn.setText(displayIntegrationDate);
                            details.setSelected_date(formatted_date);
                            details.setSelected_display_date(displayIntegrationDate);
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG",getString(R.string.cart));
                            bundle.putString(getString(R.string.type),"local_delivery");
                            bundle.putSerializable("local_delivery",integrationsModel);
                            // Screen 59 gets the delivery integration, which presumably fetches
                            // time slots for the new date. Until then the time field stays
                            // disabled and shows the progress bar.
                            openScreen(59, bundle);
                            ui_time_progress_bar.setVisibility(View.VISIBLE);
                            ui_time_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ui_time_btn.setText(getString(R.string.select_time_text));
                            ui_time_btn.setEnabled(false);
                            // A new date makes the old time slot invalid. The time, the order
                            // attribute and the integration value are cleared so a stale slot is
                            // never submitted.
                            details.setSelected_time("");
                            if(orderAttributes.containsKey(integrationsModel.getId())) {
                                orderAttributes.remove(integrationsModel.getId());
                            }
                            integrationsModel.setValue("");
                            ArrayList<String> timeList = details.getTimeListArrayList();
                            // The same list object is captured by the time click handler, so
                            // clearing it here also empties what that dialog offers.
                            if (timeList!=null && timeList.size() >0) {
                                timeList.clear();
                            }

                        }
                    }
                }, year, month, day);
                // The minimum date sits one second before now, so today can still be picked while
                // past days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000); //  1000 = 1sec
                datePickerDialog.show();
            }
        });

        if(!TextUtils.isEmpty(details.getSelected_time())){
            ui_time_btn.setText(details.getSelected_time());
        }

        // This reference is shared with the date handler above and read again each time the time
        // button is clicked.
        final ArrayList<String> timeList = details.getTimeListArrayList();

        if(timeList!=null && timeList.size()>0) {
            ui_time_btn.setEnabled(true);
        }
        else{
            ui_time_btn.setEnabled(false);
        }

        ui_time_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 opens the single-choice list with no row selected. That happens
                // when no time is stored or the stored time is no longer offered.
                int index = -1;
                if (!TextUtils.isEmpty(details.getSelected_time())) {
                    for (int i = 0; i < timeList.size(); i++) {
                        if (details.getSelected_time().equals(timeList.get(i))) {
                            index = i;
                            break;
                        }
                    }
                }
                CharSequence[] cs = timeList.toArray(new CharSequence[timeList.size()]);

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setSingleChoiceItems(cs, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The slot text is changed from "to" to "and", so "9 to 11" becomes "9 and
                        // 11". Together with the stored date this reads "... between 9 and 11".
                        // Because of this change the stored time never matches the raw list entry
                        // when the dialog reopens.
                        final String time = timeList.get(which).replace("to", "and");

                        if (TextUtils.isEmpty(details.getSelected_time()) || !(time.equals(details.getSelected_time()))) {
                            ui_time_btn.setText(time);
                            details.setSelected_time(time);
                            integrationsModel.setValue(details.getSelected_date() + " between " + time);
                            // The order attribute is keyed by the integration id and holds the
                            // same text as the integration value.
                            orderAttributes.put(integrationsModel.getId(), details.getSelected_date() + " between " + time);
                            // A set time clears any earlier validation error on the time field and
                            // resets its text colour to black.
                            if(!TextUtils.isEmpty(ui_time_text_input.getError())) {
                                ui_time_text_input.setErrorEnabled(false);
                                ui_time_text_input.setError(null);
                                ui_time_btn.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return view;
    }
    class ItemClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // The row position is read from the view tag. A missing tag or a negative tag opens no
            // dialog.
            Integer pos=(Integer)v.getTag();
            if(pos!=null && pos>=0) {
                new CartItemDialog(CartFragment.this,pos).show();
            }
        }
    }
    /**
     * Shortens the text to linedShow lines and adds an action link. A linedShow of 0 keeps one
     * line. A linedShow of -1 shows the full text plus the action.
     */
    public void applyExpandableText(final TextView textView, final int linedShow, final String actionText, final String showingText,final int collapsedView){
        // The first call stores the untruncated text in the tag, and later calls leave that tag as
        // it is.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself on the first layout pass, so the truncation runs
                // once for each call and does not loop when setText causes a new layout.
                obs.removeGlobalOnLayoutListener(this);
                if (linedShow == 0) {
                    String text ="";
                    int lineEnd = textView.getLayout().getLineEnd(0);
                    // Cuts the text so that the action label fits at the end of the line. This
                    // assumes the line is longer than the label, otherwise the end index comes out
                    // negative.
                    text = textView.getText().subSequence(0, lineEnd - actionText.length()+1) + " " +actionText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, linedShow, actionText,
                                    showingText,collapsedView), TextView.BufferType.SPANNABLE);
                }else if (linedShow > 0 && textView.getLineCount() > linedShow) {
                    String text ="";
                    int lineEnd = textView.getLayout().getLineEnd(linedShow-1);
                    text = textView.getText().subSequence(0, lineEnd - actionText.length()+1) + " " +actionText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                    addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, linedShow, actionText,
                            showingText,collapsedView), TextView.BufferType.SPANNABLE);
                } else if (linedShow > 0 && textView.getLineCount() <= linedShow) {
                    textView.setText(showingText);
                } else {
                    String text = showingText + " " + actionText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, linedShow, actionText,
                                    showingText,collapsedView), TextView.BufferType.SPANNABLE);
                }
            }
        });
    }
    /**
     * Makes the first place where toDisplay appears clickable. If the label is not in the text,
     * the text is returned without a link.
     */
    private SpannableStringBuilder addViewMoreSpan(Spanned spanString, final TextView tv, final int dataLength,
                                                   String toDisplay, final String originalText,final int collapsedView) {
        final String showingText = spanString.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanString);
        if (!showingText.contains(toDisplay)) {
            return ssb;
        }
        ssb.setSpan(new ClickableSpan() {
                        @Override public void onClick(View tv1) {
                            tv.setLayoutParams(tv.getLayoutParams());
                            tv.invalidate();
                            // A click toggles the state. An expanded view (-1) collapses back to
                            // collapsedView lines, and a collapsed view expands with a "view less"
                            // link.
                            if (dataLength != -1) {
                                applyExpandableText(tv, -1, getString(R.string.view_less), originalText,collapsedView);
                            } else {
                                applyExpandableText(tv, collapsedView, getString(R.string.view_more), originalText,collapsedView);
                            }
                        }
                    }, showingText.indexOf(toDisplay), showingText.indexOf(toDisplay) + toDisplay.length(),
                0);
        return ssb;
    }
    private void refreshCartAdapter(Bundle b)
    {
        CrashReporter.logToCrashlytics("CarPg-handleProductOutOfStock");
        try {
            // The adapter is only rebuilt for a successful response tagged as a list response. The
            // state is saved first so that fromPlaceOrder is kept across recreation.
            if (b.getBoolean("REQUEST_STATUS") && b.containsKey("TAG")) {
                if (b.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    fromPlaceOrder = true;
                    saveCartState();
                    cartAdapter = new CartAdapter(fromPlaceOrder);
                    cartRecyclerView.setAdapter(cartAdapter);
                }
            }
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }


    private void onCartValidated(Message msg)
    {
        try {
            SharedPreferences sharedPreferencesForCart =  activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            boolean isWebCheckout = sharedPreferencesForCart.getBoolean(getActivity().getString(R.string.tag_isWebCheckout),false);
            // On web checkout the validation message is never read. The flow goes either to login,
            // when an account is required and nobody is signed in, or straight to starting
            // checkout.
            if(isWebCheckout)
            {
                if((utility.getCustomerAccountSettings() != null) &&
                        utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))
                        && (SDKUtility.getCustomer()==null)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", checkoutHooks);
                    }
                    if(orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes",orderAttributes);
                    }
                    if(integrations!=null && integrations.size()>0) {
                        intent.putExtra(getString(R.string.integrations),integrations);
                    }
                    intent.putExtra("is_guest_login", false);
                    // Request code 304 marks a return from the login that web checkout requires.
                    startActivityForResult(intent, 304);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    cartId = sdkUtility.getCart().cartUrl;
                    startCheckout();
                    return;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            Bundle b = msg.getData();
            final boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            // The message needs a "TAG" entry, since a missing one fails here and ends up in the
            // crash report below.
            if (b.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                if (requestStatus) {
                    cartValidState = b.getString(getString(R.string.cartValid));

                    if (cartValidState.equalsIgnoreCase("true")) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                        // A cart without subscription items leaves cartId empty and opens screen
                        // 16. Subscription carts keep the cart URL and go through checkout or
                        // login.
                        if (!hasSubscriptionItems) {
                            cartId = "";
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            openScreen(16, bundle);
                            return;
                        } else {
                            cartId = sdkUtility.getCart().cartUrl;
                            if (utility.IsUserLoggedIn() && (SDKUtility.getCustomer()!=null)) {
                                checkout(true);
                                return;
                            } else {
                                // Login opens only when the OTP login check returns false.
                                // Otherwise nothing more is done here.
                                if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if(orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes",orderAttributes);
                                    }
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    // Request code 201 marks a return from the subscription
                                    // checkout login.
                                    startActivityForResult(intent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    } else {
                        if (b.containsKey(getString(R.string.message))) {
                            showRetryPopup(b.getString(getString(R.string.message)));
                        }
                        return;
                    }
                } else {
                    // A failed validation while integrations are still loading refreshes the
                    // screen instead of showing the retry popup.
                    if (!isLoadingIntegrations) {
                        if (b.containsKey(getString(R.string.message))) {
                            showRetryPopup(b.getString(getString(R.string.message)));
                        }
                    } else {
                        onFragmentVisible(true);
                    }
                }
            }
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }
    private void startCheckout(){
        // The checkout is prefilled only for a signed-in customer with a default address or an
        // existing checkout. All other cases go through submitOrder(false).
        if(SDKUtility.getCustomer()!=null && (SDKUtility.getCustomer().defaultAddress != null || sdkUtility.getCheckoutNew()!=null)){
            // Subscription carts drop any existing checkout and go straight to checkout, skipping
            // both the updater and createCheckout.
            if(hasSubscriptionItems) {
                if(sdkUtility.getCheckoutNew()!=null) {
                    sdkUtility.clearCheckOut();
                }
                checkout(false);
                return;
            }
            CheckoutUpdater checkoutUpdater = new CheckoutUpdater();
            checkoutUpdater.start(sdkUtility, activity, integrations, orderAttributes
                    , SDKUtility.getCustomer().defaultAddress, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {
                            checkout(false);
                        }

                        @Override
                        public void onTaskFailed(Object object) {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            submitOrder(true);
                        } // end of on task failed
                    });
        }
        else {
            if(hasSubscriptionItems) {
                if(sdkUtility.getCheckoutNew()!=null) {
                    sdkUtility.clearCheckOut();
                }
                checkout(false);
                return;
            }
            submitOrder(false);
        }
    }
    private void submitOrder(boolean activateCartId){
        CheckoutTask2 checkoutTask = new CheckoutTask2(-1, null, activity.getApplicationContext(), integrations,
                orderAttributes,"", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                checkout(false);
            }
            @Override
            public void onTaskFailed(Object object) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                showCheckoutError(object.toString());
            }
        });
        checkoutTask.createCheckout();
    }
    private void openPaymentPage(boolean isWebCheckout){
        try {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
            paymentOptionsModel.setName("Other");
            paymentOptionsModel.setId("other");
            // The "Other" payment option is saved only for native checkout, keyed by the current
            // checkout id.
            if(!isWebCheckout && (sdkUtility.getCheckoutNew()!=null)) {
                AppConfig.isConfigured = false;
                sessionManager.savePaymentOption(sdkUtility.getCheckoutNew().checkoutId,paymentOptionsModel);
            }
            JSONObject featureObject = new JSONObject();
            featureObject.put("feature_name", getString(R.string.title_checkout));
            featureObject.put("container_id", "1");
            JSONObject customobject = new JSONObject();
            customobject.put("webview_url", sdkUtility.getCart().cartUrl);
            // The cart URL is only passed to the container for web or subscription checkout.
            if(isWebCheckout || hasSubscriptionItems) {
                featureObject.put("elements_json", customobject);
            }
            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", featureObject.toString());
            intent.putExtra("payment_amount", paymentAmount);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_payment_model),paymentOptionsModel);
            intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
            // Request code 301 marks a return from the payment page.
            startActivityForResult(intent,301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveCartState();
            // This makes sure a bundle exists even after a failure inside saveCartState.
            ensureSavedState();
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }
    private void saveCartState() {
        if (savedBundle == null) {
            savedBundle = new Bundle();
        }
        savedBundle.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        savedBundle.putSerializable("Synclist", cartItems);
    }
    private void ensureSavedState() {
        try {
            if (savedBundle==null)
                savedBundle = new Bundle();
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId,
                    ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null value here, on first creation, is turned into a new bundle the next time the
        // state is saved.
        savedBundle = savedInstanceState;
    }
    @Override
    public void onStop() {
        super.onStop();
        isInForeground = false;
    }
    private boolean hasOutOfStockItems()
    {
        try {
            CrashReporter.logToCrashlytics("CarPg-checkForOutOfStockItems");
            hasLimitedStock = false;
            // Returns true at the first item that cannot be bought. hasLimitedStock only records,
            // without stopping, that some quantity is above the stock.
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem originalItem = cartItems.get(i);
                Variant variant = utility.getVariantByVariantId(originalItem.getVariant_id(), originalItem.getProduct().getVariantList());
                if (!originalItem.isAvailableForSale()) {
                    return true;
                }
                // An available quantity of -1 means the stock is not tracked, so those items are
                // never marked as limited.
                if(( originalItem.getAvailQuantity() != -1) && originalItem.getAvailQuantity() < originalItem.getQuantity()
                        && !hasLimitedStock) {
                    hasLimitedStock = true;
                }
                // The rules run in order, and each later one overrides the earlier ones. A known
                // positive stock clears the flag, a stock of 0 sets it, and a subscription-only
                // item with no selling plan is always out of stock.
                boolean outOfStock = !(originalItem.getAvailQuantity() == -1);
                if(!variant.isQuantityCheck()){
                    outOfStock = false;
                }
                // While the screen is in the foreground, any variant that has quantity checking
                // counts as out of stock at this step.
                if(isInForeground){
                    if(variant.isQuantityCheck()){
                        outOfStock = true;
                    }
                }
                if (originalItem.getAvailQuantity() == 0)
                    outOfStock = true;
                else if (originalItem.getAvailQuantity() > 0)
                    outOfStock = false;

                // a subscription-only item without a selling plan counts as unavailable
                if (TextUtils.isEmpty(originalItem.getSelling_plan_id()) && originalItem.getSubscriptionOnly().equals("1")) {
                    outOfStock = true;
                }

                if (outOfStock)
                    return true;
            }
        }catch (Exception ex) {
            new CrashReportTask(getActivity(), ex, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
        return false;
    }
}
