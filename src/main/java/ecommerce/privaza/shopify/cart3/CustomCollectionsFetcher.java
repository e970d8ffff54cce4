/*
 * Fetches the store's custom collections over HTTP with basic auth, turns each one that has an
 * image and a publish time into a home-screen banner stored in the app session, and reports the
 * outcome to the caller's Messenger. fetchCollections starts the asynchronous request, and then
 * onSuccess or onFailure runs as the ResponseHandler callback. onSuccess hands the raw body to the
 * inner CollectionsParser before it replies. Each reply is a Message whose what is the
 * constructor's messageWhat and whose bundle holds a REQUEST_STATUS boolean. The parser reads the
 * outer instance's Context.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.cart3.CheckoutTokenHolder;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ResponseHandler;

public class CustomCollectionsFetcher extends ResponseHandler {
	private  Messenger replyMessenger = null;
	private Context context = null;
	private Utility utility;
	/**
	 * Used as Message.what for both the success reply and the failure reply, so the receiver can
	 * match either one to this request.
	 */
	private int messageWhat;

	public CustomCollectionsFetcher(int messageWhat, Messenger mess,
			Context context) {
		this.messageWhat = messageWhat;
		replyMessenger = mess;
		this.context = context;
		utility=Utility.getInstance(this.context);
	}

	/**
	 * Sends the GET asynchronously and returns at once, with this object as the handler, so the
	 * result arrives later through onSuccess or onFailure.
	 */
	public void fetchCollections() {
		AsyncRequestSender rs = new AsyncRequestSender(this);
		rs.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
		rs.get(utility.getURL(6));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Logger.debug("shopify", "Failed to get the custom collection");
		// The failure reply carries only REQUEST_STATUS false; the status code, body and error are
		// not forwarded.
		Message msg = Message.obtain(null, this.messageWhat);
		Bundle bundle = new Bundle();
		bundle.putBoolean("REQUEST_STATUS", false);
		msg.setData(bundle);
		try {
			replyMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

		}

	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String json;
		try {
			json = new String(responseBody);
			CollectionsParser collectionsParser = new CollectionsParser(json);
			// Parsing and storing finish before the reply is built, so a receiver that sees
			// REQUEST_STATUS true finds the session banners already replaced; if anything in this
			// block throws, no reply is sent, only a crash report.
			collectionsParser.parseAndStore();
			Message msg = Message.obtain(null, this.messageWhat);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", true);
			msg.setData(bundle);
			replyMessenger.send(msg);

		} catch (Exception e) {
			e.printStackTrace();
			new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

		}
	}

	/**
	 * Passes the same JSON to the CheckoutTokenHolder constructor and keeps its own copy for
	 * parseAndStore.
	 */
	class CollectionsParser extends CheckoutTokenHolder{

		String json = null;

		CollectionsParser(String json) {
			super(json);
			this.json = json;
		}

		/**
		 * Walks custom_collections in array order, builds a BannerModel that wraps a CategoryModel
		 * for each element that has an image, and keeps a banner only when published_at is
		 * non-empty and not the text "null". The kept list, cut to a stored maximum when one is
		 * set, then goes to the session as the home banners, even when it is empty.
		 */
		public void parseAndStore() {
			ArrayList<CategoryModel> categoryList = new  ArrayList<CategoryModel>();
			int count = 0;
			ArrayList<BannerModel> bannerModels = new ArrayList<BannerModel>();
			AppSession cdSession = AppSession.getInstance(context);
			try{
			JSONObject root = new JSONObject(json);
			JSONArray categoryArray = root.getJSONArray("custom_collections");
			// A failure inside the image block is caught for that element alone and the loop goes
			// on; a failure reading the element itself leaves through the outer catch, and the
			// banners gathered so far are still stored.
			while (count < categoryArray.length()) {
				CategoryModel catModel = new CategoryModel();
				BannerModel bannerModel = new BannerModel();

				JSONObject current = categoryArray.getJSONObject(count);

				// Each field defaults to the empty string when it is absent or JSON null, since
				// isNull is true in both cases.
				String body_html = "";
				if (!current.isNull("body_html")) {
					body_html = current.getString("body_html");
				}

				String handle = "";
				if(!current.isNull("handle"))
					handle = current.getString("handle");
				String id = "";
				if (!current.isNull("id")) {
					id = current.getString("id");

				}


				String published_at = "";
				if(!current.isNull("published_at"))
					published_at = current.getString("published_at");
				String published_scope = "";
				if (!current.isNull("published_scope"))
					published_scope = current.getString("published_scope");
				String sort_order = "";
				if (!current.isNull("sort_order"))
					sort_order = current.getString("sort_order");
				String template_suffix ="";
				if(!current.isNull("template_suffix")){
					template_suffix = current.getString("template_suffix");
				}
				String title = "";
				if (!current.isNull("title")) {
					title = current.getString("title");
				}

				String updated_at = "";
				if (!current.isNull("updated_at")) {
					updated_at = current.getString("updated_at");
				}
				try {
					ImageInfo img = new ImageInfo();
					// Collections without an image are not turned into banners
					if (current.has("image")) {
						String createdAt = "";
						String src = "";

						// If image is JSON null or not an object this throws, and the catch below
						// skips the element.
						JSONObject catImage = current.getJSONObject("image");
						if (!catImage.isNull("created_at"))
							createdAt = catImage.getString("created_at");

						if (!catImage.isNull("src"))
							src = catImage.getString("src");

						img.setCreated_at(createdAt);
						img.setSrc(src);
						catModel.setImageInfo(img);

						bannerModel.setImageInfo(img);
						bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.collection_banner_type));
						bannerModel.setBanner_id(id);
						bannerModel.setParent_id(id);
						bannerModel.setBanner_name(title);
						bannerModel.setDescription(body_html);
						bannerModel.setIsAvailable(true);
						// The position is the index in the response, not in the kept list, so
						// skipped elements leave gaps; for example, keeping elements 0 and 2 gives
						// positions 0 and 2.
						bannerModel.setPosition(count);
						bannerModel.setPublished_at(published_at);
						bannerModel.setUpdated_at(updated_at);

						catModel.setCategory_id(id);
						catModel.setCategory_name(title);
						catModel.setDescription(body_html);
						catModel.setIsAvailable(true);
						catModel.setPosition(count);
						catModel.setPublished_at(published_at);
						catModel.setUpdated_at(updated_at);
						catModel.setSortOrder(sort_order);

						bannerModel.setCategoryModel(catModel);

						// Unpublished collections, whose published_at is empty or "null", are left
						// out of the banners while the loop goes on.
						if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")){
						}
						else{
							bannerModels.add(bannerModel);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

				}
				count++;

			}
			}  catch (JSONException e) {
				e.printStackTrace();
				new privaza.android.baselib.analytics.CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

			}
			if(bannerModels.size()>0){
				 SharedPreferences myPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	        // The value -1 means no maximum is stored, and then every kept banner is used.
	        int maxBannersHomeScreen = myPrefs.getInt(context.getString(AppResources.StringKeys.max_home_banners_key), -1);
			int remoteBannerCount = bannerModels.size();
			 if(maxBannersHomeScreen==-1){
				cdSession.setHomeBanners(bannerModels);
				    }
			 else {
				// Keep only the configured maximum number of home banners
				if (remoteBannerCount > maxBannersHomeScreen) {
					ArrayList<BannerModel> moduleBannerModel = new ArrayList<>();
					// Copies the first maxBannersHomeScreen entries in response order; for
					// example, 5 banners with a maximum of 3 keep indices 0 to 2, and a maximum of
					// 0 stores an empty list.
					for (int i = 0; i < maxBannersHomeScreen; i++) {
						moduleBannerModel.add(i, bannerModels.get(i));
					}
					cdSession.setHomeBanners(moduleBannerModel);
				} else {
					cdSession.setHomeBanners(bannerModels);
				}
			}
			}else{
				// With no banners, the session is still given the empty list.
				cdSession.setHomeBanners(bannerModels);
			}



		}

	}



}
