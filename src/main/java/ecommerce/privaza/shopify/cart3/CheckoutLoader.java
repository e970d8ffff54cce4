/*
 * Refreshes the cached checkout through the storefront graph client, fetches its discount, writes
 * order details into a JSON result, and reports to either a task listener or a reply messenger.
 * When a checkout is already cached, load queries it again, keeps the old and new copies, and then
 * runs a DiscountRequest whose callbacks decide the outcome. When no checkout is cached, it falls
 * back to a checkout id kept in shared preferences. With shouldRetry set, a checkout that still
 * has no order is loaded again every two seconds, up to maxRetries times, and all attempts share
 * retryCount.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources.StringKeys;
import ecommerce.plobalapps.shopify.checkout.NodeCheckoutQuery;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;

import java.util.ArrayList;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.OrderDetailsItemModel;

public class CheckoutLoader {

	/**
	 * Message code used for the reply sent through replyMessenger.
	 */
	private int what;
	/**
	 * Receives the reply only when listener is null.
	 */
	private Messenger replyMessenger = null;
	private Context context = null;
	private SDKUtility sdkUtility;
	/**
	 * Collects the keys sent back to the caller. The constructor replaces a null argument with an
	 * empty object, so later puts always have an object to write to.
	 */
	private JSONObject result;
	/**
	 * Turns on the retry-until-order loop and also decides whether the result JSON and status
	 * texts go into replies.
	 */
	private boolean shouldRetry;
	/**
	 * Counts scheduled retries across every re-entry of load. With maxRetries at 3, the checkout
	 * is queried at most four times: the first call plus three retries, as retryCount goes 1, 2,
	 * 3, before deliverFailure.
	 */
	private int retryCount = 0;
	private int maxRetries = 3;
	/**
	 * Set to an empty string when shared preferences hold no checkout id.
	 */
	private String checkoutId = "";
	private TaskCallback listener;

	public CheckoutLoader(int what, Messenger replyMessenger, Context context, JSONObject result, boolean shouldRetry, String checkoutId, TaskCallback listener) {
		this.what = what;
		this.replyMessenger = replyMessenger;
		this.context = context;
		this.shouldRetry = shouldRetry;
		sdkUtility = SDKUtility.getInstance(context);
		this.result = result;
		if(this.result == null)
			this.result =  new JSONObject();
		this.checkoutId = checkoutId;
		this.listener = listener;
	}

	/**
	 * Also called again by the delayed retry runnables, so every retry reuses this instance's
	 * retryCount and result.
	 */
	public void load() {
		loadCheckout();
	}

	private void loadCheckout() {
		if (sdkUtility.getCheckoutNew() != null) {
			final CheckoutModel previousCheckout = sdkUtility.getCheckoutNew();
			// The query shape depends on the previous checkout: a null discountApplications
			// selects CheckoutQueryFields2 instead of CheckoutQueryFields.
			Storefront.CheckoutQueryDefinition queryDefinition = new CheckoutQueryFields();
			if(previousCheckout.discountApplications == null) {
				queryDefinition = new CheckoutQueryFields2();
			}
			// The query runs on an io thread and its results arrive on the main thread, which is
			// where the retry Handlers below are created.
			new NodeCheckoutQuery(SDKUtility.getNoCacheGraphClient()).queryCheckout(previousCheckout.id, queryDefinition).toObservable()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<CheckoutModel>() {
						@Override
						public void onNext(CheckoutModel checkout) {
							// The checkout from before the query is stored as the old copy before
							// the fresh one replaces it, so the cache holds both.
							sdkUtility.setCheckoutOld(previousCheckout);
							sdkUtility.setCheckoutNew(checkout);
							// Order name and id are cached only once the checkout carries an
							// order.
							if (checkout.order != null) {
								sdkUtility.setOrderName(checkout.order.name);
								sdkUtility.setOrderId(checkout.order.id.toString());
							}
							DiscountRequest discountRequest = new DiscountRequest(context, new ServiceCallbacks.ResponseCallback<CartDiscount>() {
								@Override
								public void onResponse(CartDiscount data) {
									if (data != null) {
										boolean isApplicable = data.applicable;
										if (previousCheckout != null && checkout != null) {
											try {
												// Example: a previous total of 49.99 and a new total
												// of 49.99 give 0, so the flag from the locally
												// stored discount wins. A new total of 39.99 gives
												// 10.0, and the server's applicable flag is kept.
												// Any exception here, such as a null total, also
												// keeps the server's flag.
												float priceDiff = previousCheckout.totalPrice.floatValue() - checkout.totalPrice.floatValue();
												// an unchanged total keeps the locally known discount state
												if (priceDiff == 0) {
													if (sdkUtility.getLocalDiscount() != null)
														isApplicable = sdkUtility.getLocalDiscount().isApplicable();
													else
														isApplicable = data.applicable;
												}
											} catch (Exception ex) {
											}
										}
										data.setApplicable(isApplicable);
									}
									// Stored even when data is null, which clears the local
									// discount for the next comparison.
									sdkUtility.setLocalDiscount(data);
									if (shouldRetry) {
										// A cached checkout that already has an order goes
										// straight to applyOrderInfo, which delivers the result.
										if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().order != null) {
											applyOrderInfo();
										} else {
											// retry until the checkout has an order
											if(retryCount < maxRetries) {
												retryCount++;
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														try {
															load();
														}catch(Exception e){

														}
													}
												}, 2000);

											} else {
												// Reached when the third retry still finds no order;
												// the caller gets a failure with no message.
												deliverFailure(null);
											}
										}
									} else
										deliverResult();
								}

								@Override
								public void onError(Throwable throwable) {
									// A failed discount lookup follows the same rules as a
									// successful one, so a discount error alone does not stop
									// order info from being delivered.
									if (shouldRetry) {
										if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().order != null) {
											applyOrderInfo();
										} else {
											if(retryCount < maxRetries) {
												retryCount++;
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														try {
															load();
														}catch(Exception e){
															
														}
													}
												}, 2000);

											} else {
												deliverFailure(null);
											}
										}
									} else
										deliverResult();
								}
							});
							// Started only after the new checkout is cached, because
							// DiscountRequest reads the checkout id through
							// SDKUtility.getCheckoutNew.
							discountRequest.requestDiscount();
						}

						@Override
						public void onError(Throwable e) {
							// A failed query still falls back to the cached checkout, which may
							// already carry an order from an earlier attempt. Without shouldRetry,
							// the error message goes straight to deliverFailure.
							if (shouldRetry) {
								if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().order != null) {
									applyOrderInfo();
								} else {
									if(retryCount < maxRetries) {
										retryCount++;
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												try {
													load();
												}catch(Exception e){

												}
											}
										}, 2000);

									} else {
										deliverFailure(e.getMessage());
									}
								}
							} else {
								deliverFailure(e.getMessage());
							}
						}

						@Override
						public void onComplete() {
						}

						@Override
						public void onSubscribe(Disposable disposable) {
						}
					});
		} else {
			// This local id shadows the field, so the query uses the id stored under checkout_id
			// in shared preferences, not the constructor argument.
			String checkoutId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("checkout_id", "");
			if (TextUtils.isEmpty(checkoutId)) {
				this.checkoutId = "";
				deliverResult();
			} else {
				// This fallback always uses CheckoutQueryFields, skips the discount request and
				// does not retry. It only chooses between order info and a plain result.
				CheckoutQueryFields queryFields = new CheckoutQueryFields();
				new NodeCheckoutQuery(SDKUtility.getNoCacheGraphClient()).queryCheckout(checkoutId, queryFields).toObservable()
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<CheckoutModel>() {
							@Override
							public void onNext(CheckoutModel checkout) {
								sdkUtility.setCheckoutNew(checkout);
								if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().order != null) {
									applyOrderInfo();
								} else {
									deliverResult();
								}
							}

							@Override
							public void onError(Throwable e) {
								deliverFailure(e.getMessage());
							}

							@Override
							public void onComplete() {
							}

							@Override
							public void onSubscribe(Disposable disposable) {
							}
						});
			}
		}
	}

	/**
	 * Adds the order name and details only when order.count is above zero. deliverResult still
	 * runs afterwards, even if filling the details throws.
	 */
	private void applyOrderInfo() {
		if (sdkUtility.getCheckoutNew().order.count.intValue() > 0) {
			try {
				result.put(context.getString(StringKeys.key_order_name), sdkUtility.getCheckoutNew().order.name);
				fillOrderDetails(sdkUtility.getCheckoutNew());
			} catch (Exception ex) {
				new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
			}
		}
		deliverResult();
	}

	/**
	 * Adds the discount amount when the stored discount is applicable, a card summary built from
	 * the session's order details, and the checkout web URL. If an exception occurs, it is
	 * reported and the keys added before it stay in place.
	 */
	private void fillOrderDetails(CheckoutModel checkoutModel) {
		try {
			AppSession session = AppSession.getInstance(context);
			ArrayList<OrderDetailsItemModel> orderDetails = session.getOrderDetails();
			CartDiscount discount = sdkUtility.getLocalDiscount();
			if (discount != null && discount.applicable)
				result.put(context.getString(StringKeys.key_discount_amount), discount.amount);
			Gson gson = new Gson();
			if (orderDetails != null) {
				StringBuilder shortString = new StringBuilder();
				for (int j = 0; j < orderDetails.size(); j++) {
					OrderDetailsItemModel order_detail = orderDetails.get(j);
					// Items whose id matches the credit card item id hold a JSON CreditCard in
					// their name. Their lastDigits are joined with plus signs: for example, cards
					// ending 1234 and 5678 give 1234+5678+, which is stored as (1234+5678).
					if (order_detail.getId() != null && order_detail.getId().equalsIgnoreCase(context.getString(StringKeys.credit_card_item_id))) {

						shortString.append(String.valueOf(gson.fromJson(order_detail.getName(), CheckoutModel.CreditCard.class).lastDigits));
						shortString.append("+");
					}
				}
				if (!TextUtils.isEmpty(shortString))
					result.put(context.getString(StringKeys.key_card_digits), "(" + removeTrailingSeparator(shortString.toString()) + ")");
			}
			result.put(context.getString(StringKeys.key_web_url), checkoutModel.webUrl);
		} catch (Exception e) {
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Drops the last character, whatever it is; null or empty input is returned unchanged.
	 */
	public String removeTrailingSeparator(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		return str.substring(0, str.length() - 1);
	}

	private void deliverResult() {
		try {
			Bundle bundle = new Bundle();
			// The result JSON and success texts go into the bundle only with shouldRetry.
			// Otherwise the messenger reply carries just REQUEST_STATUS true.
			if(shouldRetry) {
				result.put(context.getString(StringKeys.key_message), context.getString(StringKeys.checkout_success_message));
				result.put(context.getString(StringKeys.key_status), context.getString(StringKeys.status_success));
				bundle.putString(context.getString(StringKeys.key_result), result.toString());
			}
			// A listener takes precedence and receives the JSON object directly, with no bundle.
			if(listener == null) {
				Message msg = Message.obtain(null, what);
				bundle.putBoolean("REQUEST_STATUS", true);
				msg.setData(bundle);
				try {
					replyMessenger.send(msg);
				} catch (RemoteException ex) {
					ex.printStackTrace();
					new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
				}
			} else {
				listener.onTaskCompleted(result);
			}
		}catch (Exception ex){
			new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	private void deliverFailure(String message) {
		try {
			Logger.debug("appdebug", "Failed to login");
			Bundle bundle = new Bundle();
			// With shouldRetry, the failure is reported inside the result JSON and REQUEST_STATUS
			// stays true. Without it, the reply holds only REQUEST_STATUS false.
			if(shouldRetry) {
				String error = context.getResources().getString(StringKeys.checkout_failure_message);
				result.put(context.getString(StringKeys.key_message), error);
				result.put(context.getString(StringKeys.key_status), context.getString(StringKeys.status_failure));
				bundle.putString(context.getString(StringKeys.key_result),result.toString());
				bundle.putBoolean("REQUEST_STATUS", true);
			} else {
				bundle.putBoolean("REQUEST_STATUS", false);
			}
		 	if(listener == null) {
				Message msg = Message.obtain(null, what);
				msg.setData(bundle);
				replyMessenger.send(msg);
			} else {
				// The listener receives result, which holds the failure texts only when
				// shouldRetry is set.
				listener.onTaskFailed(result);
			}
		}catch (Exception ex){
			new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}
}
