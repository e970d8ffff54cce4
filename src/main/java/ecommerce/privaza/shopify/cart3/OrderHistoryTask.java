/*
 * Loads the logged-in customer's order list and reports it. With a non-empty access token, orders
 * are fetched over the network using orderKey. Without one, the orders cached on SDKUtility's
 * customer are used. If neither source is available, an error is reported. Results go to the
 * TaskCallback when set; otherwise they go to the Messenger with what code 48, an order_history
 * TAG and REQUEST_STATUS. The first constructor suits Messenger mode and leaves orderKey null. The
 * second suits callback mode and leaves the messenger null.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CustomerOrdersFetcher;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;

import java.io.Serializable;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.network.ResponseHandler;

public class OrderHistoryTask extends ResponseHandler {
    private int messageWhat;
    private Context context = null;
    private Messenger messenger = null;
    private Utility utility;
    private SDKUtility sdkUtility;
    private String orderKey;
    private TaskCallback callback;

    public OrderHistoryTask(int messageWhat, Messenger messenger, Context context) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(this.context);
    }

    public OrderHistoryTask(Context context, String orderKey, TaskCallback callback) {
        this.context = context;
        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(this.context);
        this.callback = callback;
        this.orderKey = orderKey;
    }
    /**
     * Starts the task: same as execute().
     */
    public void start() {
        execute();
    }


    public void execute() {
        fetchOrderHistory();
    }

    private void fetchOrderHistory() {
        // Both a non-null token object and a non-empty token string are required before the
        // network path is taken.
        if (SDKUtility.getCustomerAccessToken() != null && !TextUtils.isEmpty(SDKUtility.getCustomerAccessToken().accessToken)) {
            // The fetch uses the no-cache client, so the order list is never served from the
            // GraphQL cache.
            new CustomerOrdersFetcher(context, ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient()).fetchOrders(SDKUtility.getCustomerAccessToken(), orderKey, new ServiceCallbacks.ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    handleResult((ConfigModel) o);
                }

                public void handleResult(ConfigModel customerOrdersModel) {
                    sendResult(customerOrdersModel);
                }

                @Override
                public void onError(Throwable throwable) {
                    // The throwable's message may be null. sendError treats null like empty and
                    // substitutes a connectivity-based text.
                    sendError(throwable.getMessage());
                }
            });
        } else {
            // This is the offline fallback: cached customer orders are wrapped in a ConfigModel so
            // that sendResult can read them from object1.
            if (SDKUtility.getCustomer() != null && SDKUtility.getCustomer().orders != null) {
                ConfigModel model = new ConfigModel();
                model.object1 = SDKUtility.getCustomer().orders;
                sendResult(model);
            } else {
                // An empty message makes sendError choose between the internet_not_available and
                // connection_error texts.
                sendError("");
            }


        }
    }

    private void sendResult(ConfigModel configModel) {
        try {
            // object1 must hold a List, or the cast throws and the exception goes to
            // CrashReportTask without any reply. Callback mode passes the whole ConfigModel, not
            // just the list.
            List list = (List) configModel.object1;
            if (callback == null) {
                // The what code is the constant 48, whatever value was passed to the constructor.
                Message message = Message.obtain(null, 48);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", context.getString(R.string.order_history));
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putSerializable(context.getString(R.string.orders), (Serializable) list);
                message.setData(bundle);
                messenger.send(message);
            } else {
                callback.onTaskCompleted(configModel);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void sendError(String message) {
        try {
            Logger.debug("appdebug", "Failed to get order history");
            // A message matching the order_null resource is rewritten to internet_not_available
            // when offline and to no_orders when online.
            if (message != null && message.equalsIgnoreCase(context.getString(R.string.order_null))) {
                if (!ConnectivityChecker.getInstance(context).isOnline()) {
                    message = context.getString(R.string.internet_not_available);
                } else {
                    message = context.getResources().getString(R.string.no_orders);
                }
            }
            // Example: sendError("") while online results in the connection_error text, and while
            // offline in internet_not_available.
            if (TextUtils.isEmpty(message)) {
                if (!ConnectivityChecker.getInstance(context).isOnline()) {
                    message = context.getString(R.string.internet_not_available);
                } else {
                    message = context.getResources().getString(R.string.connection_error);
                }
            }
            if (callback == null) {
                Message msg = Message.obtain(null, 48);
                Bundle bundle = new Bundle();
                // The reason goes under the failure_reason key. Unlike the success bundle, the
                // failure bundle has no orders entry.
                bundle.putString(context.getResources().getString(R.string.failure_reason), message);
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("TAG", context.getString(R.string.order_history));
                msg.setData(bundle);
                messenger.send(msg);
            } else {
                callback.onTaskFailed(message);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
