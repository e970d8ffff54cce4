/*
 * Loads the signed-in customer's profile through the Storefront GraphQL client and sends it to the
 * caller's Messenger as JSON, or sends an error message instead. start triggers the fetch, which
 * goes ahead only when SDKUtility holds a customer access token. The fetch callback then routes to
 * sendCustomerResult or sendErrorResult. Both replies use the same message what and carry a TAG of
 * the customer details key, so the receiver tells them apart by REQUEST_STATUS.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.account.CustomerFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.network.ResponseHandler;

public class CustomerDetailsFetcher extends ResponseHandler {
	private  Messenger replyMessenger = null;
	private Context context = null;
	private int messageWhat;
	private Utility utility;
	private SDKUtility sdkUtility;

	public CustomerDetailsFetcher(int messageWhat, Messenger mess,
			Context context) {
		this.messageWhat = messageWhat;
		replyMessenger = mess;
		this.context = context;
		utility=Utility.getInstance(this.context);
		sdkUtility=SDKUtility.getInstance(this.context);
	}
	public void start() {
		fetchCustomerDetails();
	}
	
	/**
	 * Without a token, the error path runs at once with an empty message, which sendErrorResult
	 * turns into the no-internet text or the customer-details error text.
	 */
	private void fetchCustomerDetails(){
		if(SDKUtility.getCustomerAccessToken()!=null){
			SDKUtility.getCustomer();
			CustomerFetcher customerFetcher=new CustomerFetcher(this.context, ClientFactory.create(),SDKUtility.getNoCacheGraphClient());
			customerFetcher.fetchCustomer(SDKUtility.getCustomerAccessToken(),new ServiceCallbacks.ResponseCallback() {
				@Override
				public void onResponse(Object response) {
					// The response is cast to CustomerModel, and a null response goes to the error
					// path.
					handleCustomer((CustomerModel) response);
				}

				public void handleCustomer(CustomerModel customer) {
					if(customer!=null) {
						Logger.debug("Login success",customer.name);
						sendCustomerResult(customer);
					} else {
						sendErrorResult("");
					}
				}

				@Override
				public void onError(Throwable error) {
					// A Throwable without a message passes null on; equalsIgnoreCase then throws
					// inside sendErrorResult's inner try, and the generic error text is sent.
					sendErrorResult(error.getMessage());
				}
			});
		}else{
			this.sendErrorResult("");
		}
	}

	private void sendCustomerResult(CustomerModel customerModel) {
		try {
			Message message = Message.obtain(null, 49);
			Bundle bundle = new Bundle();
			bundle.putString("TAG", context.getResources().getString(AppResources.StringKeys.customer_details_key));
			if (customerModel != null) {
				Gson g = new Gson();
				// The customer is stored in SDKUtility before the reply, and the bundle carries
				// the same model serialised by Gson under the customer details key.
				SDKUtility.setCustomer(customerModel);
				String result = g.toJson(customerModel);
				bundle.putString(context.getString(AppResources.StringKeys.customer_details_key), result);
				bundle.putBoolean("REQUEST_STATUS", true);
			} else {
				bundle.putBoolean("REQUEST_STATUS", false);
			}
			message.setData(bundle);
			replyMessenger.send(message);
		} catch (Exception e) {
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
		}

	}

	private void sendErrorResult(String error) {
		try {
			Logger.debug("appdebug", "Failed to get customer details");
			Message message = Message.obtain(null, 49);
			Bundle bundle = new Bundle();
			try {
				// A network-error message becomes the no-internet text when offline and the
				// generic text otherwise. An empty message becomes the no-internet text when
				// offline and the customer-details error text otherwise; for example, "" while
				// online sends the customer-details error text.
				if(error.equalsIgnoreCase(context.getString(AppResources.StringKeys.network_error_message))){
					if(!ConnectivityChecker.getInstance(context).isOnline ()){
						error  = context.getString(AppResources.StringKeys.no_internet_message);
					}else{
						error = context.getResources().getString(AppResources.StringKeys.generic_error_message);
					}

				}
				if(TextUtils.isEmpty(error)){
					if(!ConnectivityChecker.getInstance(context).isOnline ()){
						error  = context.getString(AppResources.StringKeys.no_internet_message);
					}else{
						error = context.getResources().getString(AppResources.StringKeys.customer_details_error_message);
					}
				}
			} catch (Exception e) {
				error=context.getResources().getString(AppResources.StringKeys.generic_error_message);
			}
			// Every error reply carries the normalised text under the error message key, along
			// with REQUEST_STATUS false and the TAG.
			bundle.putString(context.getResources().getString(AppResources.StringKeys.error_message_key), error);

			bundle.putBoolean("REQUEST_STATUS", false);
			bundle.putString("TAG", context.getResources().getString(AppResources.StringKeys.customer_details_key));
			message.setData(bundle);
			replyMessenger.send(message);
		} catch (Exception e) {
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
		}
	}
}
