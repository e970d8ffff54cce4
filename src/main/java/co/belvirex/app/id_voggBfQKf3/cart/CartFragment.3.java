package co.belvirex.app.id_voggBfQKf3.cart;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {
    private RelativeLayout loadingLayout;
    private DotProgressBar progressBar;

    private LayoutInflater inflater;

    private AppHelper cartDataBuilder;

    TextView messageView;
    boolean isVisible;

    BroadcastReceiver cartUpdateReceiver;

    privaza.android.baselib.analytics.PrefsStore loader;
    private ArrayList<ShoppingCartItem> cartItems;
    float subtotal;
    float paymentAmount;
    float touchSlop;
    private RecyclerView cartRecyclerView;

    // forms
    private LinearLayout integrationsContainer;
    private Button checkoutButton;
    private HashMap<String, String> orderAttributes;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrations,integrationsList;
    private ArrayList<String> cartWarnings;
    private HashMap<String,Boolean> completionStatus;
    private LinearLayout aboveTotalContainer, belowTotalContainer, aboveLineItemIntegrationLayout;
    private boolean fragmentVisible;

    private ImageConfigModel imageConfig;
    private AppActionListener appActionListener;



    private void handleCouponMessage(Message msg) {
        try {
            if(isAdded()){

                Bundle b = msg.getData();
                boolean requestStatus = b.getBoolean("REQUEST_STATUS");
                b.getBoolean("remove_coupon_code");
                if (b.containsKey("TAG")) {
                    String tag = b.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);

                        if (!requestStatus){
                            showCustomToast(b.getString(getString(R.string.message)));
                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {

                    }
                }
            }else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            ensureSavedState();
        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            task.execute();
        }
    }



    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg) {
            Integer pos = (Integer) arg.getTag();

            if (pos != null && pos >= 0) {
                CartItemDialog cartItemDialog = new CartItemDialog(CartFragment.this, pos);
                cartItemDialog.show();
            }
        }
    }



    // --------------> Login<--------------
    private void handleLoginMessage(Message msg) {
        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");

            if (b.containsKey("TAG")) {
                String tag = b.getString("TAG");

                if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {

                    if (b.getBoolean(getString(R.string.is_user_loged_in))) {
                        boolean isConnected = NetworkUtils.isNetworkAvailable();
                        if (isConnected) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }

                    } else {

                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())){
                            Intent in = new Intent(activity, LoginActivity.class);
                            in.putExtra("payment_amount", paymentAmount);
                            in.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(in, 303);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                    }
                }
            }
        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            task.execute();
        }
    }

    private void handleOrderDetailsMessage(Message msg) {

        if(isAdded()){

            try {
                Bundle b = msg.getData();
                boolean status = b.getBoolean("REQUEST_STATUS");

                cartRecyclerView.setVisibility(View.VISIBLE);

                if (status) {
                    if (b.containsKey(getString(R.string.cart_order_details))) {
                        status = b.getBoolean(getString(R.string.cart_order_details));
                        openProductList();
                    }
                }
            } catch (Exception e) {
                CrashReportTask task = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
                task.execute();
            }
    }
    }



    // ----------------> Forms<---------------

    public void populateFormIntegrations() {
        integrationsContainer.removeAllViews();

        try {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);

                View view = null;

                switch (integration.getType()) {
                    case "local_delivery":
                        view = buildLocalDeliveryView(integration);
                        break;

                    case "text":
                        TextView textView = new TextView(activity);
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(lparams);
                        textView.setText(Html.fromHtml(integration.getLabel()));
                        int maxLine = (Integer) integration.getDetailsObject();
                        if (maxLine > 0){
                            applyExpandableText(textView,maxLine,getString(R.string.view_more),integration.getLabel(),maxLine);
                        }

                        view = textView;
                        break;

                    case "checkbox": {
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        final TextView checkboxTextView = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        RelativeLayout layoutRelative = (RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);

                        checkboxTextView.setText(Html.fromHtml(integration.getLabel()));
                        checkboxTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        if (!TextUtils.isEmpty(integration.getValue())) {
                            checkBox.setChecked(true);
                        }
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    if (orderAttributes.containsKey(integration.getId()))
                                        orderAttributes.remove(integration.getId());

                                    integration.setValue("");
                                }
                            }
                        });
                        checkboxTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean b = !checkBox.isChecked();
                                checkBox.setChecked(b);
                            }
                        });
                    }
                    break;

                    case "note": {
                        view = inflater.inflate(R.layout.ui_material_midtext, null);

                        TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        final EditText text = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);

                        text.setHint(integration.getLabel());
                        text.setText(integration.getValue());

                        text.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (!TextUtils.isEmpty(textInputLayout.getError())){
                                    textInputLayout.setErrorEnabled(false);
                                    textInputLayout.setError(null);
                                }
                                integration.setValue(charSequence.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        text.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                if (text.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                                        v.getParent().requestDisallowInterceptTouchEvent(false);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                        break;
                    }
                    default:
                        break;
                }

                if (view != null) {
                    view.setTag(integration);
                    integrationsContainer.addView(view);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }



    public void populateWebviewIntegrations() {

        try {
            if (fragmentVisible) return;
            if (aboveLineItemIntegrations == null || aboveLineItemIntegrations.size() <= 0) return;

            View view;

            belowTotalContainer.removeAllViews();
            aboveTotalContainer.removeAllViews();
            aboveLineItemIntegrationLayout.removeAllViews();
            fragmentVisible = true;

            for (int i = 0; i < aboveLineItemIntegrations.size(); i++) {
                final IntegrationsModel integration = aboveLineItemIntegrations.get(i);
                view =null;

                switch (integration.getType()) {

                    case "webview":
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                        progressBar.setVisibility(View.GONE);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);

                        webView.addJavascriptInterface(new CartWebBridge(getContext()),"AndroidBridge");
                        String version = !TextUtils.isEmpty(integration.getVersion())?integration.getVersion():"";
                        String data="";
                        if (!TextUtils.isEmpty(integration.getIntegration_id())){
                            String ids = integration.getIntegration_id();
                            // cached page content, keyed by integration id and version
                            data = preferences.getString("cart_webviews"+ids+version,"");
                        }



                        if (TextUtils.isEmpty(data)) {
                            webView.loadUrl(integration.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integration.getValue(), data, "text/html; charset=UTF-8", null, null);
                        }
                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                        new JSONObject();

                        integration.setDetailsObject(view);

                        if (observerModelArrayList !=null && observerModelArrayList.size()>0){
                            if (!integrationsList.contains(integration)) {
                                integrationsList.add(integration);
                            }
                        }
                        if (cartWarnings!=null && cartWarnings.size()>0){
                            if(!TextUtils.isEmpty(integration.getIntegration_id()) && cartWarnings.contains(integration.getIntegration_id())){
                                checkoutButton.setVisibility(View.GONE);
                                completionStatus.put(integration.getIntegration_id(),false);
                            }
                        }
                        webView.setWebViewClient(new WebViewClient(){
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webView.setVisibility(View.VISIBLE);
                                dispatchEvent("onload");
                                if (cartWarnings!=null && cartWarnings.size()>0) {
                                    if(!TextUtils.isEmpty(integration.getIntegration_id()) && cartWarnings.contains(integration.getIntegration_id())){
                                        completionStatus.put(integration.getIntegration_id(),true);
                                        updateLoadingState();
                                    }
                                }

                            }
                        });

                        webView.setWebChromeClient(new WebChromeClient());

                        break;
                }


                if (view != null) {
                    if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                        view.setTag(integration);
                        aboveTotalContainer.setVisibility(View.VISIBLE);
                        aboveTotalContainer.addView(view);
                    }else if(integration.getPosition().equalsIgnoreCase("above_line_items")){
                        view.setTag(integration);

                        aboveLineItemIntegrationLayout.setVisibility(View.VISIBLE);
                        aboveLineItemIntegrationLayout.addView(view);
                    }else {
                        view.setTag(integration);
                        belowTotalContainer.setVisibility(View.VISIBLE);
                        belowTotalContainer.addView(view);
                    }

                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }


    private void loadProducts(ArrayList<ProductModel> arrayList, ProductGridAdapter productGridAdapter) {


        cartDataBuilder.fetchVariantPrices(activity.getApplicationContext(), arrayList, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (productGridAdapter != null) {
                    productGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object result) {

            }
        });
    }

}
