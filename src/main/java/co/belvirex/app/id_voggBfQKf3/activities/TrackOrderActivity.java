/*
 * Shows the signed-in customer's past orders and lets them open each order's tracking page or put
 * its items back in the cart. When the base activity reports the service connection, the screen
 * either asks the service for the order list with message 48, or sends a guest to LoginActivity
 * and reloads when login succeeds. The reply comes back through ResponseHandler, which fills
 * OrdersAdapter or shows an empty, offline or retry state. A config stream read in onCreate sets
 * myOrderConfig and reorderEnabled, which the adapter reads whenever a row is bound or tapped.
 * Taps leave through MainActivityContainer, a Custom Tab, or cart messages sent to the service.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.LineItem;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Screen state is kept in fields that both the activity and its inner adapter read, so adapter
 * rows follow config flags that arrive asynchronously after creation.
 */
public class TrackOrderActivity extends BaseActivity {

    /**
     * Reply channel passed with every outgoing service message; it is built in initViews around
     * ResponseHandler, so replies are handled on the thread that ran onCreate.
     */
    private Messenger messenger;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager = null;
    /**
     * Created lazily on the first reorder tap and reused afterwards; reorder dismisses it once its
     * cart messages have been sent.
     */
    private AlertDialog progressDialog;
    private DotProgressBar progressBar;
    private RelativeLayout errorScreenView;
    private TextView errorDescriptionView, errorTitleView;
    private ImageView errorImageView;
    private Button retryButton;
    /**
     * Replaced by a new adapter every time a non-empty order list arrives, rather than being
     * updated in place.
     */
    private TrackOrderActivity.OrdersAdapter adapter = null;
    /**
     * Starts false and is only ever set to true, when the config's second object has a "reorder"
     * key; rows bound before that config arrives keep the reorder button hidden.
     */
    private boolean reorderEnabled;
    /**
     * Read once in onCreate from preferences; it chooses between currency-aware formatting with
     * the order's currency code and plain price formatting.
     */
    private boolean shopifyCurrencyEnabled;
    /**
     * Stays null until the config stream delivers a JSONObject; while it is null, tracking taps
     * use the order's customer URL and may open it in a Custom Tab.
     */
    private JSONObject myOrderConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because initViews looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        CrashReporter.logToCrashlytics("OdrPg-onCreate");
        initViews();
        // The config is fetched on the io scheduler and delivered on the main thread, so the
        // fields set in applyConfig are only touched from the UI thread. Because the call is
        // asynchronous, the lines after it run before any config is known.
        GetConfigHandlerNew.INSTANCE.getMyOrderConfig(getApplicationContext()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() { }

                    @Override
                    public void onNext(Object o) {
                        applyConfig((ConfigModel) o);
                    }

                    // A null model changes nothing, and any object that is not a JSONObject is
                    // ignored. Only the presence of the "reorder" key matters here, not its value.
                    public void applyConfig(ConfigModel o) {
                        if(o != null)
                        {
                            if (o.object1 != null && o.object1 instanceof JSONObject){
                                myOrderConfig = (JSONObject) o.object1;
                            }

                            if (o.object2 != null && o.object2 instanceof JSONObject) {
                                if(((JSONObject) o.object2).has("reorder"))
                                {
                                    reorderEnabled = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onSubscribe(Disposable d) { }
                });
        // Must be set before any row is bound, because onBindViewHolder reads it to format totals
        // and line prices.
        shopifyCurrencyEnabled = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);
        appConfig.trackFeatureVisit(getString(R.string.tag_analytics_trackorder),TrackOrderActivity.this);
        // A launch intent that carries webview_url forwards that URL at once to the container
        // activity, on top of this screen, while this screen still loads its own list.
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("webview_url")) {
            openInWebView(intent.getStringExtra("webview_url"));
        }
    }

    @Override
    protected void onResume() {
        // Screen analytics are sent on every resume, not only on first creation, so returning from
        // a tracking page counts as another visit.
        super.onResume();
        CrashReporter.logToCrashlytics("OdrPg-onResume");
        sendScreenAnalytics();
    }


    /**
     * initialize view and adapter
     */
    private void initViews() {
        CrashReporter.logToCrashlytics("OdrPg-initializeIDS");
        // The messenger wraps a Handler made here during onCreate, which ties its replies to this
        // thread's looper.
        messenger = new Messenger(new ResponseHandler());
        errorScreenView = (RelativeLayout) findViewById(R.id.error_screen_view);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        errorDescriptionView = (TextView) findViewById(R.id.error_screen_description);
        errorTitleView = (TextView) findViewById(R.id.error_screen_title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_track_order);
        errorImageView = (ImageView) findViewById(R.id.error_screen_purpose_image);
        // The adapter built here starts with an empty list and is not attached to the
        // RecyclerView; handleOrdersResponse attaches the real one.
        ArrayList<CustomerModel.OrderModel> ordersList = new ArrayList<CustomerModel.OrderModel>();
        adapter = new TrackOrderActivity.OrdersAdapter(TrackOrderActivity.this, ordersList);
        progressBar = findViewById(R.id.track_order_progressBar);
        layoutManager = new LinearLayoutManager(TrackOrderActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Fixed size is declared because the list's own bounds do not change when rows are added
        // or removed.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Builds a screen event with the feature name and action under localized string keys, plus a
     * platform field. Any exception is handed to CrashReportTask instead of being thrown.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject valuesToSend = new JSONObject();
            String gType = getString(R.string.tag_analytics_trackorder);
            valuesToSend.put(getString(R.string.tag_analytics_feature_name), gType);
            valuesToSend.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> commonAnalyticFields = new HashMap<>();
            commonAnalyticFields.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appConfig.sendScreenAnalytics(commonAnalyticFields, valuesToSend);
        } catch (Exception e) {
            new CrashReportTask(this, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after the base back handling so that it replaces the
        // default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public void sendMessage(int msgId, Bundle data) {
        // Every request from this screen, including reorder's cart messages, carries this
        // activity's messenger as its reply channel.
        sendMessageTo(msgId, data, this.messenger);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // Loading needs both a logged-in flag and a cached customer. If either is missing and OTP
        // login does not take over, the user is sent to login with request code 201. When
        // checkOtpLogin returns true, nothing more is started here.
        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            loadOrders();
        } else if (!MyApplication.getInstance().checkOtpLogin(TrackOrderActivity.this)) {

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders));
            intent.putExtra("is_guest_login", false);
            startActivityForResult(intent, 201);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
        // The title is set on every service connection, whichever branch ran above.
        setStyledTitle(Html.fromHtml(getString(R.string.my_orders)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for request 201 when the result extra "login" equals 10; a cancelled login
        // or any other value leaves the screen as it was.
        if (requestCode == 201 && data != null && data.getIntExtra("login", 0) == 10) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectivity.isConnected()) {
                        loadOrders();
                    } else {
                        // Offline after login just reveals the error screen, without changing its
                        // text or retry button.
                        errorScreenView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Success needs REQUEST_STATUS true. The list is read only when the bundle also has a TAG key,
     * and it is stored under the localized order_history string. A null or empty list shows the
     * empty-orders state. On failure the retry view is always shown, and an access-denied message
     * also triggers logout handling.
     */
    private void handleOrdersResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                progressBar.setVisibility(View.GONE);
                errorScreenView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (bundle.containsKey("TAG")) {
                    // The list arrives as a Serializable and is cast without a check; a type
                    // mismatch lands in the catch below and is reported.
                    ArrayList<CustomerModel.OrderModel> listDatas = (ArrayList<CustomerModel.OrderModel>) bundle.getSerializable(getResources().getString(R.string.order_history));
                    if (listDatas != null && listDatas.size() > 0) {
                        adapter = new OrdersAdapter(TrackOrderActivity.this, listDatas);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        showErrorView(false);
                    }
                }
            } else {
                if (bundle.containsKey(getResources().getString(R.string.message)) && bundle.getString(getResources().getString(R.string.message)).contains(getString(R.string.tag_access_denied))) {
                    // Logout is broadcast before the dialog appears, so other listeners react even
                    // if the user never confirms.
                    sendBroadcast(new Intent("logout_broadcast"));
                    showConfirmDialog(getString(R.string.session_expire), false, new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            CrashReporter.logToCrashlytics("Base-logout-setOnClickListener");
                            Bundle data = new Bundle();
                            data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                            // On confirmation, message 23 is sent with my-profile as the source
                            // screen, and then this activity finishes.
                            sendMessage(23, data);
                            finish();
                        }
                    });
                }
                // Runs after the session dialog too, so the retry view sits behind it.
                showErrorView(true);
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * When connected, the error view is hidden, the spinner shown, and message 48 sent with TAG
     * order_list; ResponseHandler's case 48 receives the reply. When offline, a toast and the
     * offline state are shown and nothing is sent.
     */
    private void loadOrders() {
        if (connectivity.isConnected()) {
            errorScreenView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            Bundle data = new Bundle();
            data.putString("TAG", getString(R.string.order_list));
            sendMessage(48, data);
        } else {
            showToast(getString(R.string.internet_unavailble));
            showErrorView(false);
        }
    }

    /**
     * showRetryView true means a failed request: the retry button is shown and the description is
     * left as it is. False means either no orders while connected, with the empty-order text and
     * image, or no connection, with the retry button and a check-internet message. The title is
     * hidden in every case.
     */
    private void showErrorView(boolean showRetryView) {
        CrashReporter.logToCrashlytics("OdrPg-showErrorView-isShowretryView" + showRetryView);
        progressBar.setVisibility(View.GONE);
        errorScreenView.setVisibility(View.VISIBLE);
        errorImageView.invalidate();
        if (showRetryView) {
            retryButton.setVisibility(View.VISIBLE);
            errorTitleView.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            errorTitleView.setVisibility(View.GONE);
            if (connectivity.isConnected()) {
                errorDescriptionView.setText(getString(R.string.no_track_order));
                errorImageView.setImageResource(R.drawable.empty_order);
            } else {
                retryButton.setVisibility(View.VISIBLE);
                errorDescriptionView.setText(getString(R.string.check_internet));
            }
        }
        // The listener is replaced on each call, so only the most recent one is active. A tap
        // while offline only updates the text and does not retry.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectivity.isConnected()) {
                    loadOrders();
                } else {
                    errorDescriptionView.setText(getString(R.string.check_internet));
                }
                v.startAnimation(fadeAnimation);
            }
        });
    }

    /**
     * Only what == 48 is handled here; replies with any other id, such as those for reorder's cart
     * messages, are ignored.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 48:
                    handleOrdersResponse(msg);
                    break;
            }
        }
    }

    /**
     * Sent only when a tracking URL opens in a Custom Tab. It records the order number and total
     * price as strings under the order-id and cart-amount keys.
     */
    private void sendOrderAnalytics(CustomerModel.OrderModel orderModel) {
        try {
            JSONObject dataObject = new JSONObject();
            dataObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_trackorder));
            dataObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_track_order));
            HashMap<String, Object> commonFields = new HashMap<>();
            commonFields.put(getString(R.string.tag_analytics_macro_order_id), String.valueOf(orderModel.orderNumber));
            commonFields.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(orderModel.getTotalPrice()));
            commonFields.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders));
            appConfig.sendEventAnalytics(commonFields, dataObject);
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Wraps the URL into a feature_details JSON for MainActivityContainer with container_id "4", a
     * single-space feature name and is_deeplink true. The URL itself goes inside elements_json. A
     * JSON failure is printed and nothing is started.
     */
    private void openInWebView(String webviewUrl) {
        try {
            JSONObject featureDetails = new JSONObject();
            featureDetails.put("feature_name", " ");
            featureDetails.put("container_id", "4");
            featureDetails.put("app_details", AppHelper.getInstance().buildAppDetails(this));
            featureDetails.put("is_deeplink", true);
            JSONObject elements = new JSONObject();
            elements.put("webview_url", webviewUrl);
            featureDetails.put("elements_json", elements);
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", featureDetails.toString());
            startActivity(intent);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Resolves the default handler for an ACTION_VIEW of the URL and compares its package with
     * this app's. When no activity resolves, the package stays null, so the result is false and
     * the URL goes to a Custom Tab.
     */
    private boolean isHandledByThisApp(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String resolvedPackageName = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            resolvedPackageName = resolveInfo.activityInfo.packageName;
        }
        return TextUtils.equals(getPackageName(), resolvedPackageName);
    }

    /**
     * Each row shows one order's header, its statuses, one inflated view per line item, and the
     * track and reorder controls. The click handlers capture the bound order and read the
     * activity's config fields when tapped, not when bound.
     */
    public class OrdersAdapter extends RecyclerView.Adapter {
        private String emptyText = "";
        private final Context context;
        private ArrayList<CustomerModel.OrderModel> orders;
        private Picasso imageLoader;

        public OrdersAdapter(Context context, ArrayList<CustomerModel.OrderModel> orderList) {
            this.context = context;
            imageLoader = ImageLoader.get(context);
            this.orders = orderList;
        }

        /**
         * position and itemView are kept on the holder; onBindViewHolder stores the position and
         * sets the holder as the row's tag.
         */
        public class OrderViewHolder extends RecyclerView.ViewHolder {
            int position;

            TextView orderIdView;
            TextView dateView;
            TextView totalView;
            RelativeLayout relativeCell;
            TextView separatorView;
            TextView itemCountView;
            TextView financialStatusView;
            TextView fulfillmentStatusView;
            LinearLayout itemListContainer;
            RelativeLayout trackOrderLayout;
            RelativeLayout viewMoreLayout;
            RelativeLayout progressBarLayout;
            TextView viewMoreTextView;
            ImageView viewMoreIcon;
            ImageView trackIcon;
            View itemView;

            public OrderViewHolder(View view) {
                super(view);
                this.itemView = view;
                relativeCell = view.findViewById(R.id.relative_myorder_cell);
                orderIdView = view.findViewById(R.id.textview_orderId);
                dateView = view.findViewById(R.id.textview_order_date);
                totalView = view.findViewById(R.id.textview_order_total);
                separatorView = view.findViewById(R.id.textview_line_seperator);
                itemCountView = view.findViewById(R.id.textview_order_item);
                financialStatusView = view.findViewById(R.id.textView_financialStatus);
                fulfillmentStatusView = view.findViewById(R.id.textView_fulfillmentStatus);
                viewMoreTextView = view.findViewById(R.id.textview_view_more);
                viewMoreIcon = view.findViewById(R.id.imageview_view_more);
                trackIcon = view.findViewById(R.id.imageview_track_order);
                itemListContainer = view.findViewById(R.id.linearLayout_order_list);
                trackOrderLayout = view.findViewById(R.id.relative_order_track_order);
                viewMoreLayout = view.findViewById(R.id.relative_order_view_more);
                progressBarLayout = view.findViewById(R.id.layout_order_progress_bar);
                // Status views are only made visible here and never hidden, so when a flag is off
                // the layout's default visibility applies.
                if (appConfig.isFinancialStatusVisible()) {
                    financialStatusView.setVisibility(View.VISIBLE);
                }
                if (appConfig.isFulfillmentStatusVisible()) {
                    fulfillmentStatusView.setVisibility(View.VISIBLE);
                }
                viewMoreIcon.setImageResource(R.drawable.ic_expand);
                viewMoreIcon.setColorFilter(ContextCompat.getColor(TrackOrderActivity.this, R.color.black));
                trackIcon.setColorFilter(ContextCompat.getColor(TrackOrderActivity.this, R.color.black));
                // The view-more controls are relabelled once per holder as the repeat-order
                // action, with an expand icon tinted black.
                viewMoreTextView.setText(getString(R.string.repeat_order));
            }
        }

        @Override
        public TrackOrderActivity.OrdersAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TrackOrderActivity.OrdersAdapter.OrderViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) TrackOrderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent.
            View rowLayout = inflater.inflate(R.layout.my_orders_layout, null);
            holder = new TrackOrderActivity.OrdersAdapter.OrderViewHolder(rowLayout);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            TrackOrderActivity.OrdersAdapter.OrderViewHolder listItemHolder = (TrackOrderActivity.OrdersAdapter.OrderViewHolder) holder;
            listItemHolder.progressBarLayout.setVisibility(View.GONE);
            listItemHolder.relativeCell.setVisibility(View.VISIBLE);
            final CustomerModel.OrderModel order = this.orders.get(position);
            // The order number is placed into the localized order-number format. The date always
            // uses a day, full month name and four-digit year pattern.
            listItemHolder.orderIdView.setText(String.format(getResources().getString(R.string.myorders_tab_order_no), order.orderNumber));
            Date date = order.getOrderDate();
            String dateString = new SimpleDateFormat("dd-MMMM-yyyy").format(date);
            listItemHolder.dateView.setText(getResources().getString(R.string.ordered_on) + " " + dateString);
            List<LineItem> orderedList = order.getLineItems();
            listItemHolder.itemCountView.setText(getResources().getString(R.string.item) + " " + orderedList.size());
            // compareTo ignores scale, so a total of 0.00 also counts as zero and the total line
            // is blanked; 12.50 gives the order-total label followed by the formatted amount.
            if (order.getTotalPrice().compareTo(new BigDecimal(0)) != 0) {
                if (shopifyCurrencyEnabled) {
                    listItemHolder.totalView.setText(getResources().getString(R.string.order_total) + " " + appConfig.formatCurrency(order.getCurrencyCode(), order.getTotalPrice().toString()));
                } else {
                    listItemHolder.totalView.setText(getResources().getString(R.string.order_total) + " " + appConfig.formatPrice(String.valueOf(order.getTotalPrice())));
                }
            } else {
                listItemHolder.totalView.setText("");
            }
            if (order.getFinancialStatus() != null) {
                // The status is lowercased before capitalizeWords. replaceAll then turns every
                // underscore in the whole HTML string into a space, so a value such as
                // partially_refunded shows with a space instead of an underscore.
                String title = getString(R.string.payment_status) + " : <font color='#000000'><strong> "
                        + appConfig.capitalizeWords(order.getFinancialStatus().toLowerCase()) + "</strong></font>";
                listItemHolder.financialStatusView.setText(Html.fromHtml(title.replaceAll("_", " ")));
            } else {
                listItemHolder.financialStatusView.setText("");
            }
            if (order.getFulfillmentStatus() != null) {
                String title = getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> "
                        + appConfig.capitalizeWords(order.getFulfillmentStatus().toLowerCase()) + "</strong></font>";
                listItemHolder.fulfillmentStatusView.setText(Html.fromHtml(title.replaceAll("_", " ")));
            } else {
                listItemHolder.fulfillmentStatusView.setText("");
            }
            // Recycled rows still hold the item views of their previous order, so the container is
            // emptied before new ones are added.
            listItemHolder.itemListContainer.removeAllViews();
            if (orderedList != null && orderedList.size() != 0) {
                for (int i = 0; i < orderedList.size(); i++) {
                    LayoutInflater inflater = (LayoutInflater) TrackOrderActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.order_item, null);
                    ImageView imageView = (ImageView) v.findViewById(R.id.imageView_product);
                    TextView productNameView = (TextView) v.findViewById(R.id.textview_product_name);
                    TextView productVariantView = (TextView) v.findViewById(R.id.textview_product_variant);
                    TextView productQuantityView = (TextView) v.findViewById(R.id.textview_quantity);
                    TextView productPriceView = (TextView) v.findViewById(R.id.textView_product_price);
                    View lineSeparatorView = v.findViewById(R.id.view_order_item);
                    productNameView.setText(orderedList.get(i).title);
                    // An empty or null variant title hides the variant line completely instead of
                    // leaving a blank line.
                    if (!TextUtils.isEmpty(orderedList.get(i).variantTitle)) {
                        productVariantView.setVisibility(View.VISIBLE);
                        productVariantView.setText(orderedList.get(i).variantTitle);
                    } else {
                        productVariantView.setVisibility(View.GONE);
                    }
                    // The quantity is passed as a string into the localized quantity format.
                    productQuantityView.setText(String.format(getString(R.string.msg_quantity), String.valueOf(orderedList.get(i).quantity)));

                    // A zero price leaves the price view unset, and since each item view is
                    // freshly inflated it shows the layout default.
                    if (orderedList.get(i).price.compareTo(new BigDecimal(0)) != 0) {
                        if (shopifyCurrencyEnabled) {
                            productPriceView.setText(appConfig.formatCurrency(order.getCurrencyCode(), String.valueOf(orderedList.get(i).price)));
                        } else {
                            productPriceView.setText(appConfig.formatPrice(String.valueOf(orderedList.get(i).price)));
                        }
                    }
                    // Separators go between items only; with three items they show under items 0
                    // and 1 and are hidden under item 2.
                    if (i != (orderedList.size() - 1)) {
                        lineSeparatorView.setVisibility(View.VISIBLE);
                    } else {
                        lineSeparatorView.setVisibility(View.GONE);
                    }
                    listItemHolder.itemListContainer.addView(v);
                }
            }
            // The reorder control and its separator are set both ways on every bind, so a recycled
            // row never keeps a stale state.
            if (reorderEnabled) {
                listItemHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                listItemHolder.separatorView.setVisibility(View.VISIBLE);

                listItemHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown before reorder runs, and reorder dismisses it at the
                        // end.
                        if (progressDialog == null)
                            progressDialog = StoreHelper.instance.createProgressDialog(TrackOrderActivity.this, getString(R.string.please_wait), getLayoutInflater());
                        progressDialog.show();
                        reorder(order);
                    }
                });

            } else {
                listItemHolder.viewMoreLayout.setVisibility(View.GONE);
                listItemHolder.separatorView.setVisibility(View.GONE);
            }

            listItemHolder.trackOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashReporter.logToCrashlytics("OdrPg-listItemHolder-relative_order_track_order-order-id-#" + order.orderNumber);
                    // The customer URL is the default; the config branch may replace it, and the
                    // fallback branch uses it directly.
                    String trackingUrl = order.customerUrl;
                    // Once config is present, the tap always opens MainActivityContainer in
                    // container "4", never a Custom Tab, and sends no order analytics. A missing
                    // tracking_type throws, the outer catch absorbs it, and nothing opens.
                    if(myOrderConfig != null)
                    {
                        try {
                            String trackingType = myOrderConfig.getString("tracking_type");
                            JSONObject featureObject = new JSONObject();
                            JSONObject pluginOrder = new JSONObject();
                            // statusUrl switches to the order's status URL. customerUrl and any
                            // unknown type keep the customer URL. customUrl builds a URL from the
                            // script template.
                            switch(trackingType)
                            {
                                case "statusUrl":
                                {
                                    trackingUrl = order.statusUrl;
                                    break;
                                }
                                case "customerUrl":
                                {
                                    break;
                                }
                                case "customUrl":
                                {
                                    // With no script or no script url, customUrl keeps the
                                    // customer URL.
                                    if(!myOrderConfig.isNull("script"))
                                    {
                                        JSONObject script = myOrderConfig.getJSONObject("script");
                                        if(!script.isNull("url"))
                                        {
                                            String url = script.getString("url");
                                            // Each placeholder is replaced wherever it occurs; for
                                            // example, a template of status/REPLACE_ORDER_ID with
                                            // orderId 1001 becomes status/1001.
                                            if(url.contains("REPLACE_STATUS_URL"))
                                            {
                                                url = url.replace("REPLACE_STATUS_URL",order.statusUrl);
                                            }
                                            if(url.contains("REPLACE_ORDER_ID"))
                                            {
                                                url = url.replace("REPLACE_ORDER_ID",String.valueOf(order.orderId));
                                            }
                                            if(url.contains("REPLACE_CUSTOMER_URL"))
                                            {
                                                url = url.replace("REPLACE_CUSTOMER_URL",order.customerUrl);
                                            }
                                            trackingUrl = url;
                                            // The request method from the script travels next to
                                            // the URL in elements_json; without it, only
                                            // webview_url is sent.
                                            if(script.has("request_method"))
                                            {
                                               pluginOrder.put("request_method",script.getString("request_method"));
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            try {
                                // The order number becomes the feature name, so the container is
                                // labelled with this order.
                                featureObject.put("feature_name", order.orderNumber);
                                featureObject.put("container_id", "4");
                                pluginOrder.put("webview_url", trackingUrl);
                                featureObject.put("elements_json", pluginOrder);
                                Intent intent = new Intent(TrackOrderActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureObject.toString());
                                startActivity(intent);
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    else if (!TextUtils.isEmpty(trackingUrl)) {
                        if (isHandledByThisApp(trackingUrl)) {
                            openInWebView(trackingUrl);
                        } else {
                            Uri webpage = Uri.parse(trackingUrl);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(appConfig.getPrimaryColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_back));
                            builder.enableUrlBarHiding();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(TrackOrderActivity.this, webpage);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            sendOrderAnalytics(order);
                        }
                    }
                }
            });

            // Saves the bound position and sets the holder as the view's tag, so code holding only
            // the row view can get back to its holder.
            listItemHolder.position = position;
            listItemHolder.itemView.setTag(listItemHolder);
        }


        @Override
        public int getItemCount() {
            // A null list and an empty list both count as zero rows.
            if ((this.orders != null) && (this.orders.size() > 0)) {
                return this.orders.size();
            }
            return 0;
        }
    }

    /**
     * Each line item with a non-empty variant id becomes a one-variant product and cart item, sent
     * with message 9 and TAG add. Items without a variant id are skipped. Only if at least one
     * item was sent do analytics run and the cart container opens. The progress dialog is
     * dismissed either way.
     */
    private void reorder(CustomerModel.OrderModel orderModel) {
        boolean showCart = false;
        List<LineItem> lineItems = orderModel.getLineItems();
        if (lineItems != null && lineItems.size() != 0) {
            Gson gson = new Gson();
            for (int i = 0; i < lineItems.size(); i++) {
                LineItem lineItem = lineItems.get(i);
                if (!TextUtils.isEmpty(lineItem.variantId)) {

                    ProductModel product = new ProductModel();
                    product.setProduct_id(lineItem.productId);
                    // The product gets a fixed publish value and a single variant with the stock
                    // check turned off, so that the line's original price and variant are carried
                    // over.
                    product.setPublished_at("PublishedAt");
                    product.setTitle(lineItem.title);
                    Variant variant = new Variant();
                    variant.setVariants_Id(lineItem.variantId);
                    variant.setTitle(lineItem.variantTitle);
                    variant.setQuantityCheck(false);
                    variant.setPrice(lineItem.price.floatValue());
                    ArrayList<Variant> variantList = new ArrayList<>();
                    variantList.add(variant);
                    product.setVariantList(variantList);
                    // The product is serialized with Gson and stored on itself before it is
                    // wrapped in the cart item.
                    product.setJsonObject(gson.toJson(product));
                    ShoppingCartItem cart = new ShoppingCartItem();
                    cart.setProduct(product);
                    cart.setQuantity(lineItem.quantity);
                    // Index 0 points at the only variant in variantList.
                    cart.setVariantIndex(0);
                    cart.setVariant_id(lineItem.variantId);
                    if (lineItem.customAttributes.size() > 0) {
                        // Custom attributes are copied into a LinkedHashMap, which keeps their
                        // order; when there are none, the cart item's attributes are left unset.
                        cart.setCustomAttributes(new LinkedHashMap<>(lineItem.customAttributes));
                    }
                    Bundle d = new Bundle();
                    d.putString("TAG", getString(R.string.add));
                    d.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder));
                    // Each item is sent with is_added_to_cart false and this screen as the source
                    // page.
                    d.putBoolean("is_added_to_cart", false);
                    d.putParcelable(getString(R.string.cart_item), cart);
                    sendMessage(9, d);
                    showCart = true;
                }
            }
        }
        try {
            if (showCart) {
                eventLogger.sendReOrderAnalytics(TrackOrderActivity.this, String.valueOf(orderModel.orderNumber));
                JSONObject featureObject = new JSONObject();
                featureObject.put("feature_name", appConfig.getFeatureName(getString(R.string.config_shop_cart)));
                // Container "2", with the configured shop-cart feature name, opens the cart screen
                // after the items have been queued.
                featureObject.put("container_id", "2");
                Intent shopCartIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                shopCartIntent.putExtra("feature_details", featureObject.toString());
                startActivity(shopCartIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
            // Dismissing the dialog sits inside the try, so it runs whether or not the cart
            // opened.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
