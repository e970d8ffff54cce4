/*
 * Loads published custom collections page by page and hands them to the app session. execute
 * advances the shared AppSession.currentPage and sends an authenticated GET whose result arrives
 * in onSuccess or onFailure. onSuccess passes the text to the inner CollectionParser, which turns
 * each published entry into a CategoryModel, adds the batch to the session lists and broadcasts a
 * category update. A page that yields nothing while AppSession.notifyEnabled is false triggers
 * another execute instead of a reply. Otherwise the Messenger gets a message coded with what after
 * a one second pause.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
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
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ResponseHandler;

public class CustomCollectionTask extends ResponseHandler {

    private static final String TAG = "l";
    private Messenger messenger = null;
    private Context context = null;
    private Utility utility;
    private AppSession session;
    /**
     * Message code for every reply sent through messenger, both from onFailure and from parse.
     */
    private int what;
    public CustomCollectionTask(int what, Messenger messenger, Context context) {

        this.what = what;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
        session = AppSession.getInstance(this.context);
    }


    /**
     * The shared page counter is advanced before each request, so it names the page being fetched,
     * and onFailure steps it back. Basic auth uses the app API key and token from Utility.
     */
    public void execute() {
        AsyncRequestSender asyncRequestSender = new AsyncRequestSender(this);
        asyncRequestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        AppSession.currentPage++;
        // The first page asks for up to 50 collections. When the counter is above 1, the value
        // passed to get is the counter itself as text, for example "2".
        String URL = utility.getURL(6)+"?limit=50";
        asyncRequestSender.get(AppSession.currentPage > 1 ? AppSession.currentPage+"" : URL);
        Logger.debug(TAG, "Called custom collection request Page no :" + AppSession.currentPage);
    }

    @Override
    public void onFailure(int responseCode, Header[] headers, byte[] bytes, Throwable throwable) {
        Logger.debug("shopify", "Failed to get the custom collection");
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        // The reply reports REQUEST_STATUS true even on this path, with collection_size 0.
        data.putBoolean("REQUEST_STATUS", true);
        data.putInt("collection_size", 0);
        // Undoes the increment from execute, so the counter returns to its value before the failed
        // request.
        AppSession.currentPage--;
        broadcastCategoryUpdate();
        session.setNotifyEnabled(true);
        try {
            message.setData(data);
            // The one second pause runs on the thread that delivers this callback, before the
            // reply is sent. An exception from sleep or send is passed to CrashReportTask.
            Thread.sleep(1000);
            messenger.send(message);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, byte[] response) {
        try {
            // The bytes are decoded with the platform default charset.
            String res = new String(response);
            CollectionParser parser = new CollectionParser(res);
            parser.parse();

        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }


    }

    /**
     * Parses one page of the response. The superclass also receives the raw JSON, but parse reads
     * only the local copy.
     */
    private class CollectionParser extends CheckoutTokenHolder {

        String json = null;

        CollectionParser(String json) {
            super(json);
            this.json = json;

        }

        public void parse() {
            ArrayList<CategoryModel> list = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(json);

                // A body without custom_collections leaves the notify flag unchanged and the list
                // empty, so the reply logic below still runs.
                if (!TextUtils.isEmpty(json) && !obj.isNull("custom_collections")) {
                    JSONArray smart_collections = obj.getJSONArray("custom_collections");
                    session.setReady(true);
                    // Notifications are enabled only for an empty page. A page with entries
                    // disables them, even if none of those entries turns out to be published.
                    if (smart_collections != null && smart_collections.length() == 0) {
                        session.setNotifyEnabled(true);
                    } else if (smart_collections.length() == 0) {
                        session.setNotifyEnabled(true);
                    } else {
                        session.setNotifyEnabled(false);
                    }

                    for (int i = 0; i < smart_collections.length(); i++) {
                        CategoryModel category = new CategoryModel();
                        JSONObject temp = smart_collections.getJSONObject(i);
                        String body_html = "";
                        String id = "";
                        String published_at = "";
                        String sort_order = "";
                        String title = "";
                        String updated_at = "";
                        // Missing or null fields stay as empty strings. An exception inside one
                        // entry is reported, that entry is skipped and the loop goes on.
                        try {
                            if (!temp.isNull("body_html")) {
                                body_html = temp.getString("body_html");
                            }
                            if (!temp.isNull("id")) {
                                id = temp.getString("id");
                            }
                            if (!temp.isNull("published_at")) {
                                published_at = temp.getString("published_at");
                            }
                            if (!temp.isNull("sort_order")) {
                                sort_order = temp.getString("sort_order");
                            }
                            if (!temp.isNull("title")) {
                                title = temp.getString("title");
                            }
                            if (!temp.isNull("updated_at")) {
                                updated_at = temp.getString("updated_at");
                            }

                            // Unpublished collections are skipped
                            if (!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")) {
                                category.setCategory_id(id);
                                category.setCategory_name(title);
                                category.setDescription(body_html);
                                category.setIsAvailable(true);
                                // Position is the index in the response array, and skipped entries
                                // still count: if entry 0 is unpublished, the first kept
                                // collection gets position 1.
                                category.setPosition(i);
                                category.setPublished_at(published_at);
                                category.setUpdated_at(updated_at);
                                category.setSortOrder(sort_order);
                                category.setCategoryType(context.getString(R.string.category_type_custom));
                                list.add(category);
                            }




                        } catch (Exception e) {
                            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        }
                    }
                }


                // With AppSession.notifyEnabled false and nothing published on this page, the next
                // page is fetched instead of replying. The message to messenger then comes from
                // that later parse or from onFailure.
                if (!AppSession.notifyEnabled && list.size() == 0) {
                    execute();
                    return;
                }
                // True only when the featured list is still empty before this page is appended.
                AppSession.reviewsLoaded = session.getFeaturedCategories().size() == 0 ? true : false;
                if(list.size()>0){
                    // Subcategories are replaced by this page alone, while featured and top
                    // categories grow by it.
                    session.setSubCategories(list);
                    session.getFeaturedCategories().addAll(list);
                    session.getTopCategories().addAll(list);
                    broadcastCategoryUpdate();
                }

                Message message = Message.obtain(null, what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", true);
                message.setData(data);
                // Same one second pause as in onFailure, here on the thread that runs parse.
                Thread.sleep(1000);
                messenger.send(message);
            } catch (Exception e) {
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }


        }
    }

    /**
     * Sends a broadcast with action category_broadcast and the custom-update type as its type
     * extra. It runs after a non-empty page and on every failure.
     */
    private void broadcastCategoryUpdate() {
        Intent intent = new Intent("category_broadcast");
        intent.putExtra("type", context.getString(R.string.category_update_custom));
        context.sendBroadcast(intent);
    }

}
