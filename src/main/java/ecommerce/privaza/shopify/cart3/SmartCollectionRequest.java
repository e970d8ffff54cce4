/*
 * Loads the store's smart collections page by page and merges the published ones that are not yet
 * top categories into the session's category lists. requestCollections raises the page counter
 * shared in AppSession and fetches a page. onSuccess hands the body to SmartCollectionParser,
 * which either requests another page or updates the session, sends category_broadcast, and replies
 * to the messenger. onFailure undoes the page increase, marks the session loaded, and replies as
 * well. Each reply waits one second by sleeping on the calling thread.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources.StringKeys;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.cart3.CheckoutTokenHolder;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ResponseHandler;

public class SmartCollectionRequest extends ResponseHandler {
	/**
	 * Message code for each reply sent through replyMessenger.
	 */
	private int what;
	private Messenger replyMessenger = null;
	private Context context = null;
	private Utility utility;

	public SmartCollectionRequest(int what, Messenger replyMessenger,
			Context context) {
		this.what = what;
		this.replyMessenger = replyMessenger;
		this.context = context;
		utility = Utility.getInstance(context);
	}

	public void requestCollections() {
		AsyncRequestSender client = new AsyncRequestSender(this);
		client.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
		AppSession session = AppSession.getInstance(context);
		// Raised before the URL is built, so a first call that finds the counter at 0 moves it to
		// 1 and keeps the base URL with limit=50.
		session.totalPages++;
		String url = utility.getURL(1);
		url = url + "?limit=50";
		// after the first page only the page number is requested
		if (AppSession.totalPages > 1) {
			url = "" + AppSession.totalPages;
		}

		client.get(url);
		Logger.debug("CustomCollectionHandler", "Called smart collection request Page no :"+AppSession.totalPages);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		try{
		Logger.debug("shopify", "Failed to get the custom collection");
			// A failed page still gets REQUEST_STATUS true with collection_size 0. The counter
			// decrease undoes the increase made by requestCollections, and the session is marked
			// loaded before listeners are notified.
			Message msg = Message.obtain(null, what);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", true);
			bundle.putInt("collection_size", 0);
			AppSession session = AppSession.getInstance(context);
			session.totalPages--;
			msg.setData(bundle);
			session.setDataLoaded(true);
			sendCategoryBroadcast();
			// Blocks the thread running this callback for one second before the reply is sent.
			Thread.sleep(1000);
			replyMessenger.send(msg);
		}catch(Exception e){
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName()).execute();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			// Parse errors are caught inside parseCollections, so this catch only reports
			// exceptions from building the string or the parser.
			String response = new String(responseBody);
			SmartCollectionParser request = new SmartCollectionParser(response);
			request.parseCollections();
		} catch (Exception e) {
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Listeners receive action category_broadcast with the smart collection type string as the
	 * type extra.
	 */
	private void sendCategoryBroadcast() {
		Intent intent = new Intent("category_broadcast");
		intent.putExtra("type",context.getString(StringKeys.smart_collection_broadcast_type));
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps the raw page JSON for parseCollections; the same text is also passed to the
	 * CheckoutTokenHolder constructor.
	 */
	private class SmartCollectionParser extends CheckoutTokenHolder{
		String json = null;

		SmartCollectionParser(String json) {
			super(json);
			this.json = json;
		}

		public void parseCollections() {
			ArrayList<CategoryModel> smartCategories = new ArrayList<CategoryModel>();
			AppSession session = AppSession.getInstance(context);
			ArrayList<CategoryModel> mainCategories = session
					.getTopCategories();
			try {
				JSONObject rootjson = new JSONObject(json);
				JSONArray collectionJson = rootjson
						.getJSONArray("smart_collections");
				
				session.setReady(true);
				int size = collectionJson.length();
				// An empty page marks the session loaded. A page with any collections clears the
				// flag, so a page made up only of duplicates can lead to another request below.
				if (collectionJson != null && collectionJson.length() == 0) {
					session.setDataLoaded(true);
				} else if (collectionJson.length() < 1) {
					session.setDataLoaded(true);
				} else {
					session.setDataLoaded(false);
				}
				int i = 0;
				// The do-while acts as an index loop. For a page of size 2, the passes with i at 0
				// and 1 parse a collection and continue, and the pass with i at 2 falls through to
				// the completion code, which ends with break.
				do {
					if (i < size) {
						boolean present = false;
						CategoryModel category = new CategoryModel();
						BannerModel banner = new BannerModel();
						JSONObject collection = collectionJson.getJSONObject(i);

						// Absent or null fields default to empty strings.
						String body = "";
						if (!collection.isNull("body_html"))
							body = collection
									.getString("body_html");

						String id = "";
						if (!collection.isNull("id"))
							id = collection
									.getString("id");

						String published_at = "";
						if (!collection
								.isNull("published_at")) {
							published_at = collection
									.getString("published_at");
						}

						String sort_order = "";
						if (!collection
								.isNull("sort_order"))
							sort_order = collection
									.getString("sort_order");

						String title = "";
						if (!collection
								.isNull("title"))
							title = collection
									.getString("title");

						String updated_at = "";
						if (!collection
								.isNull("updated_at"))
							updated_at = collection
									.getString("updated_at");

						try{
						// Collections without a publish date, including the literal text null, are
						// skipped.
						if (!TextUtils.isEmpty(published_at)) {
							if(!published_at.equalsIgnoreCase("null")) {
								category.setCategory_id(id);
								category.setCategory_name(title);
								category.setDescription(body);
								category.setIsAvailable(true);
								// Position is the index within this page, so it restarts at 0 on
								// each page.
								category.setPosition(i);
								category.setPublished_at(published_at);
								category.setUpdated_at(updated_at);
								category.setSortOrder(sort_order);
								category.setCategoryType(context.getString(StringKeys.smart_collection_category_type));
								if (mainCategories.size() > 0) {
									for (int position = 0; position < mainCategories
											.size(); position++) {
										// A case-insensitive id match against an existing top
										// category marks the collection as a duplicate, and it is
										// left out.
										if (id.equalsIgnoreCase(mainCategories
												.get(position)
												.getCategory_id())) {
											present = true;
											break;
										}
									}
		
									if (!present)
										smartCategories.add(category);
								} else {
									smartCategories.add(category);
								}
							}
						}
						}catch(Exception e){
							new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName()).execute();
						}
						i++;
						continue;
					}

					// Example: a page whose collections are all already top categories leaves the
					// list empty and the session not loaded, so the next page is requested and
					// this call sends no reply.
					if (!AppSession.dataLoaded	&& smartCategories.size() == 0) {
						requestCollections();
						break;
					}
					session.reviewsLoaded = false;
					// Computed from the menu list before the new categories are appended below.
					session.authenticated = session.getMenuCategories()
							.size() == 0;

					if (smartCategories.size() > 0) {
						// New categories replace the sub-category list and are appended to both
						// the menu and top lists.
						session.setSubCategories(smartCategories);
						session.getMenuCategories().addAll(smartCategories);
						session.getTopCategories().addAll(smartCategories);
						sendCategoryBroadcast();
					} else {
						// When nothing is new and there are no top categories at all, the
						// sub-categories are cleared and listeners are still notified.
						if (session.dataLoaded) {
							if (session.getTopCategories().size() == 0) {
								session.getSubCategories().clear();
								sendCategoryBroadcast();
							}
						}
					}
					// A parsed page gets REQUEST_STATUS true after a one-second sleep.
					Message msg = Message.obtain(null, what);
					Bundle bundle = new Bundle();
					bundle.putBoolean("REQUEST_STATUS", true);
					msg.setData(bundle);
					Thread.sleep(1000);
					replyMessenger.send(msg);
					break;

				} while (true);
			} catch (Exception ex) {
				new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName()).execute();
			}
		}
	}
}
