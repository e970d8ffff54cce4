/*
 * Downloads the store's page list and turns it into a Bundle holding a JSON array of the pages to
 * show. fetchPages prepares a GET request whose URL ends in the app API key and token joined by a
 * colon, and the returned Observable runs it on whatever thread subscribes. The body goes through
 * parsePages, which calls filterPages to keep published, non-hidden pages and to make relative
 * page URLs absolute. A Bundle goes to onNext, while a non-success status, a null from parsePages
 * or any exception goes to onError.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;

public class PageListLoader {

    /**
     * Fetches the store's pages and keeps the published ones that are not hidden
     */

    private Utility utility;

    private Context context = null;
    private static final String TAG = "ag";
    private PlobalFunctions helper;

    public PageListLoader(Context context) {
        this.context = context;
        utility = Utility.getInstance(context);
        this.helper = PlobalFunctions.getInstance(this.context);
    }

    public Observable<Bundle> fetchPages() {

        String url = utility.getURL(20) + utility.getApp_api_key() + ":" + utility.getApp_token();

        // the full url carries the api key and token, so only the base is logged
        Logger.debug("Customer URL", utility.getURL(20));

        OkHttpClient client = new OkHttpClient();

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {

            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {

                try {

                    // execute() blocks, and this class sets no scheduler, so the caller's
                    // subscribeOn decides which thread waits on the network.
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();

                    if (success) {
                        String data = response.body().string();

                        Bundle result = parsePages(data);

                        // parsePages returns null only for an empty body or an exception, and both
                        // end in onError here rather than in an empty result.
                        if (result != null) {
                            emitter.onNext(result);
                        } else {
                            success = false;
                        }
                    }

                    if (!success) {
                        emitter.onError(new Throwable(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    public Bundle parsePages(String page_list) {

        try {
            if (!TextUtils.isEmpty(page_list)) {
                Bundle b = new Bundle();

                page_list = filterPages(page_list);

                // A pages array with no survivors still gives "[]", which sets REQUEST_STATUS
                // true. A null from filterPages, caused by a missing pages key or a parse error,
                // sets it false, and this Bundle is still returned.
                if (!TextUtils.isEmpty(page_list)) {
                    b.putBoolean("REQUEST_STATUS", true);
                    // The filtered array is carried as a string under the TAG key.
                    b.putString("TAG", page_list);

                } else
                    b.putBoolean("REQUEST_STATUS", false);

                return b;
            }

        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
        return null;
    }

    private String filterPages(String page_list) {
        String formattedPageList = null;

        try {

            JSONObject json = new JSONObject(page_list);

            if (json.has("pages")) {
                JSONArray pages = json.getJSONArray("pages");
                JSONArray pages_filtered = new JSONArray();

                for (int x = 0; x < pages.length(); x++) {
                    // A page whose published_at is missing or JSON null is left out.
                    if (!pages.getJSONObject(x).isNull("published_at")) {
                        pages_filtered.put(pages.getJSONObject(x));
                    }

                    //to attach store url to the url property
                    if (pages.getJSONObject(x).has("url") && !pages.getJSONObject(x).isNull("url")) {
                        String url = pages.getJSONObject(x).getString("url");
                        if (url.startsWith("/")) {
                            url = utility.getShop_url() + url;

                            if (!url.contains("http"))
                                url = "https://" + url;

                            if (AppConfig.RestartState.restartPending && !TextUtils.isEmpty("")
                                    && AppConfig.clientInfo.getSelectedLanguage() != null) {
                                if (!TextUtils.isEmpty(helper.getPrimaryLocale())) {
                                    if (!helper.getPrimaryLocale().equalsIgnoreCase(AppConfig.clientInfo.getSelectedLanguage().getCountry_code()))
                                        url = url.replace(AppConfig.clientInfo.getMyshopify_domain() + "/",
                                                AppConfig.clientInfo.getMyshopify_domain() + "/" + AppConfig.clientInfo.getSelectedLanguage().getCountry_code() + "/");
                                }
                            }
                            // The object in pages_filtered is the same instance, so this rewrite
                            // still shows up in the output even though the page was added before
                            // it.
                            pages.getJSONObject(x).put("url", url);
                        }
                    }

                }

                JSONArray filteredJSONArry = new JSONArray();

                for (int i = 0; i < pages_filtered.length(); i++) {

                    // A page without a handle is kept; for one with a handle, helper.isPageHidden
                    // decides.
                    if (pages_filtered.getJSONObject(i).has("handle")) {
                        if (!helper.isPageHidden(pages_filtered.getJSONObject(i).getString("handle"))) {
                            filteredJSONArry.put(pages_filtered.getJSONObject(i));
                        }
                    } else {
                        filteredJSONArry.put(pages_filtered.getJSONObject(i));
                    }

                }

                formattedPageList = filteredJSONArry.toString();

            }

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
        }


        // The result is null on a missing pages key or any exception, and parsePages maps that to
        // REQUEST_STATUS false.
        return formattedPageList;
    }


}
