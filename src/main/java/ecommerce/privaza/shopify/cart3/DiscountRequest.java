/*
 * Sends a basic-auth GET for the discount of the checkout currently cached in SDKUtility, then
 * maps the JSON reply onto the callback. requestDiscount builds the URL from that checkout's id.
 * The two ResponseHandler overrides then pass on either a CartDiscount, a null response, or an
 * error.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.service.model.CartDiscount;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ResponseHandler;

/**
* Fetches the discount applied to the current checkout over http
* and reports it to the callback.
*/
public class DiscountRequest extends ResponseHandler {


    private Utility mUtility;


    private Context context = null;

    private SDKUtility sdkUtility;
    /**
     * Gets onResponse with a discount, onResponse with null, or onError.
     */
    private ServiceCallbacks.ResponseCallback<CartDiscount> callback;

    public DiscountRequest(Context context, ServiceCallbacks.ResponseCallback<CartDiscount> callback) {
        this.context = context;
        mUtility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(this.context);
        this.callback = callback;
    }

    public void requestDiscount() {
        AsyncRequestSender requestSender = new AsyncRequestSender(this);
        requestSender.setBasicAuth(mUtility.getApp_api_key(),
                mUtility.getApp_token());
        String discount_url = mUtility.getURL(26);
        if(sdkUtility.getCheckoutNew() != null) {
            String checkout_id = sdkUtility.getCheckoutNew().id;
            if(checkout_id.contains("gid://shopify/Checkout/")){
                checkout_id = checkout_id.replace("gid://shopify/Checkout/","").split("\\?")[0] ;
                discount_url = discount_url + checkout_id + ".json";
            }
        }
        requestSender.get(discount_url);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error) {
      // The library's Throwable is passed through, unlike the failures below, which report null.
      callback.onError(error);
    }

    @Override
    public void onSuccess(int response_status, Header[] headers, byte[] response_body) {
        String response = null;
        try {
            response = new String(response_body);
            if (!TextUtils.isEmpty(response)) {
                JSONObject rootObject = new JSONObject(response);
                // A missing checkout object or an empty body counts as an error, while a checkout
                // without applied_discount is a normal null response.
                if (!rootObject.isNull("checkout")) {
                    JSONObject checkoutObject = rootObject.getJSONObject("checkout");
                    if(checkoutObject.isNull("applied_discount")) {
                    	callback.onResponse(null);
            	    } else{
                        JSONObject appliedDiscountObject = checkoutObject.getJSONObject("applied_discount");
                        // getBoolean and getString throw when a key is absent, which lands in the
                        // catch and reports onError(null).
                        boolean applicable = appliedDiscountObject.getBoolean("applicable");
                        String application_type = appliedDiscountObject.getString("application_type");
                        // automatic discounts are not reported
                        if (applicable && !application_type.equalsIgnoreCase("automatic")) {
                            // The discount keeps its amount as a string, together with the
                            // applicable flag and title; an inapplicable discount is reported as
                            // null.
                            CartDiscount discount = new CartDiscount(appliedDiscountObject.getString("amount"), applicable, appliedDiscountObject.getString("title"));
                            callback.onResponse(discount);
                        } else {
                            callback.onResponse(null);
                        }
                    }
                } else {
                	callback.onError(null);
            	}
            } else {
            	callback.onError(null);
        	}
        } catch (Exception e) {
        	
        	// An exception thrown inside callback.onResponse is also caught here, so onError can
        	// follow an onResponse for the same reply.
        	callback.onError(null);
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
