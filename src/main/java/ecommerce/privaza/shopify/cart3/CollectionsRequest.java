/*
 * Fetches the shop's smart collections over HTTP with basic-auth credentials from Utility, and
 * turns each published collection that has an image into a slider banner. AsyncRequestSender calls
 * back onSuccess or onFailure on this handler. onSuccess parses and stores the banners in
 * AppSession before sending a Message with code messageWhat and a REQUEST_STATUS flag, so a
 * receiver can read the new banners as soon as the message arrives. Replies go only through the
 * Messenger; there is no callback path.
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

public class CollectionsRequest extends ResponseHandler{
    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private Utility utility;

    public CollectionsRequest(int messageWhat, Messenger replyTo, Context context) {
        this.messageWhat=messageWhat;
        this.messenger = replyTo;
        this.context = context;
        utility = Utility.getInstance(context);
    }

    public void fetchCollections(){
        AsyncRequestSender asyncRequestSender = new AsyncRequestSender(this);
        asyncRequestSender.setBasicAuth(utility.getApp_api_key(),utility.getApp_token());
        // Requests the URL that Utility returns for 1, using the app API key and token.
        asyncRequestSender.get(utility.getURL(1));
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Logger.debug("shopify","Failed to get the smart collection");
        Message msg = Message.obtain(null, messageWhat);
        Bundle b = new Bundle();
        b.putBoolean("REQUEST_STATUS",false);
        msg.setData(b);
        try{
            messenger.send(msg);
        }catch (RemoteException e) {
            e.printStackTrace();
            new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The body is decoded with the platform default charset.
            String result = new String(responseBody);
            CollectionParser collectionParser = new CollectionParser(result);
            collectionParser.parseAndSave();
            Message msg = Message.obtain(null, messageWhat);
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS",true);
            msg.setData(b);
            // If parsing or sending throws here, no message is sent at all, and the exception goes
            // only to the crash report.
            messenger.send(msg);
        }catch (Exception e){
            e.printStackTrace();
            new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }


    /**
     * An inner class, so it uses the outer request's context. It keeps the raw JSON in its own
     * field for parsing.
     */
    class CollectionParser extends CheckoutTokenHolder {

        String json = null;
        CollectionParser(String result) {
            super(result);
            json = result;
        }

        public void parseAndSave() {
            ArrayList<BannerModel> banners = new ArrayList<BannerModel>();
            AppSession appSession = AppSession.getInstance(context);
            try {
                JSONObject obj = new JSONObject(json);
                // A missing or non-array "smart_collections" throws, and the catch at the end
                // leaves the banner list empty; that empty list still replaces the stored banners.
                JSONArray collectionArray = obj.getJSONArray("smart_collections");
                for(int index=0;index < collectionArray.length();index++){
                    try {
                        CategoryModel category = new CategoryModel();
                        BannerModel banner = new BannerModel();
                        JSONObject jsonObject = collectionArray.getJSONObject(index);
                        String description = "";
                        // isNull is also true for an absent key, so missing and null fields both
                        // become "".
                        if(!jsonObject.isNull("body_html"))
                            description = jsonObject.getString("body_html");
                        String id = "";
                        if(!jsonObject.isNull("id"))
                            id = jsonObject.getString("id");
                        String published_at = "";
                        if(!jsonObject.isNull("published_at"))
                            published_at = jsonObject.getString("published_at");
                        String title = "";
                        if(!jsonObject.isNull("title"))
                            title = jsonObject.getString("title");
                        String updated_at = "";
                        if(!jsonObject.isNull("updated_at"))
                            updated_at = jsonObject.getString("updated_at");
                        String sort_order = "";
                        if(!jsonObject.isNull("sort_order"))
                            sort_order = jsonObject.getString("sort_order");

                        try {
                            ImageInfo imageInfo = new ImageInfo();
                            // only collections with an image become banners
                            if (jsonObject.has("image")) {
                                JSONObject imageObj = jsonObject.getJSONObject("image");
                                String imgCreatedAt = "";
                                if(!imageObj.isNull("created_at"))
                                    imgCreatedAt = imageObj.getString("created_at");
                                String src = "";
                                if(!imageObj.isNull("src"))
                                    src = imageObj.getString("src");

                                imageInfo.setCreated_at(imgCreatedAt);
                                imageInfo.setSrc(src);
                                category.setImageInfo(imageInfo);
                                banner.setImageInfo(imageInfo);

                                banner.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_collection));
                                banner.setBanner_id(id);
                                banner.setParent_id(id);
                                banner.setBanner_name(title);
                                banner.setDescription(description);
                                banner.setIsAvailable(true);
                                // Position is the index in the server array, so skipped items
                                // leave gaps in the positions.
                                banner.setPosition(index);
                                banner.setPublished_at(published_at);
                                banner.setUpdated_at(updated_at);

                                category.setCategory_id(id);
                                category.setCategory_name(title);
                                category.setDescription(description);
                                category.setIsAvailable(true);
                                category.setPosition(index);
                                category.setPublished_at(published_at);
                                category.setUpdated_at(updated_at);
                                category.setSortOrder(sort_order);
                                banner.setCategoryModel(category);
                                // Collections with an empty published_at, or the literal text
                                // "null", are dropped. Their category exists only inside the
                                // banner, so it is dropped as well.
                                if(!TextUtils.isEmpty(published_at)){
                                    if(!published_at.equalsIgnoreCase("null"))
                                        banners.add(banner);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        // Reached when an array element is not an object; the loop stops, but
                        // banners gathered so far are kept.
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
            }

            if(banners.size()>0){
                SharedPreferences prefs = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
                // -1 means no limit on the number of slider banners
                int bannerCount = prefs.getInt(context.getString(AppResources.StringKeys.pref_banner_limit), -1);
                int banners_count = banners.size();
                // Example: with a limit of 5, eight banners are cut to the first five, and three
                // banners are kept whole. A limit of 0 stores an empty list.
                if(bannerCount == -1){
                    appSession.setSliderBanners(banners);
                }else if(banners_count > bannerCount){
                    ArrayList<BannerModel> bannerList = new ArrayList<BannerModel>();
                    for (int index = 0; index < bannerCount; index++) {
                        bannerList.add(index, banners.get(index));
                    }
                    appSession.setSliderBanners(bannerList);
                }else{
                    appSession.setSliderBanners(banners);
                }
            }else{
                // An empty result still overwrites whatever slider banners were stored before.
                appSession.setSliderBanners(banners);
            }
        }
    }
}
