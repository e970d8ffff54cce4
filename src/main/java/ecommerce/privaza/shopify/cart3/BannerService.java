/*
 * Fetches the home screen's slider and promo banners over HTTP, stores the usable ones in
 * AppSession and reports each banner kind to the reply messenger. requestBanners prepares the
 * request and returns an Observable that runs the call on subscription and hands the body to
 * handleResponse. handleResponse first calls saveBanners, which parses both arrays through
 * toBannerList, trims them to the configured limits and sets the bannersEmpty and
 * promoBannersEmpty flags. handleResponse then reads those flags to emit 2 for sliders, 3 for
 * promos or -1. loadBanners subscribes, sendResult turns each code into a success Message, and an
 * error goes to sendFailure's fallback path; the enabled switches read in the constructor decide
 * which branch each kind takes.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

public class BannerService {

    /**
     * Loads the slider and promo banners and reports each result through the reply messenger
     */

    private int requestCode;
    private Messenger replyMessenger = null;
    private Utility utility;
    private Context context = null;

    private ProductMapper categoryStore;
    /**
     * Set to true by saveBanners when the enabled slider list comes out empty or the response
     * cannot be parsed; nothing in the class sets it back to false, so it stays true for the rest
     * of the instance's life.
     */
    private boolean bannersEmpty = false;
    private boolean promoBannersEmpty = false;
    /**
     * Both switches are read from the app's SharedPreferences in the constructor and default to
     * true when the key is absent, so a later preference change only affects a new instance.
     */
    boolean promoEnabled = false;
    boolean bannersEnabled = false;

    public BannerService(int requestCode, Messenger replyMessenger, Context context) {

        this.requestCode = requestCode;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(context);
        categoryStore = new ProductMapper(this.context);
        // This is the same preferences file, named after the package, that saveBanners later reads
        // the banner limits from.
        SharedPreferences pref = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        promoEnabled = pref.getBoolean(this.context.getString(AppResources.StringKeys.promo_banners_enabled_key), true);
        bannersEnabled = pref.getBoolean(this.context.getString(AppResources.StringKeys.slider_banners_enabled_key), true);
    }

    public void loadBanners() {

        // subscribeOn puts the blocking HTTP call on the IO scheduler and observeOn delivers
        // onNext and onError on the main thread, so sendResult and sendFailure run there.
        requestBanners().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer code) {
                        // One response can produce up to two codes, one per banner kind; -1
                        // placeholders are dropped in sendResult.
                        sendResult(code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached on a non-success status, a network exception or an exception
                        // inside handleResponse; sendFailure then settles both banner kinds.
                        sendFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    private void sendResult(Integer code) {

        try {
            // -1 means that banner kind was already answered elsewhere, by a direct messenger post
            // or a fallback fetch, so nothing is sent. Otherwise the Message's what is the code (2
            // for sliders, 3 for promos) with REQUEST_STATUS true, and a failing send is
            // swallowed.
            if (code != -1) {

                Message msg = Message.obtain(null, code);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", true);
                msg.setData(b);
                replyMessenger.send(msg);
            }

        } catch (Exception e) {
        }

    }

    /**
     * The URL is built and the request prepared when this method is called, but the network call
     * only happens when the returned Observable is subscribed, once per subscription. Preview
     * builds add app=preview before the banner query string.
     */
    public Observable<Integer> requestBanners() {

        // Sets a permit-all StrictMode policy on the thread that calls this method.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url = null;

        if (AppConfig.clientInfo.is_preview_app()) {
            url = utility.getURL(19) + "&app=preview&" + context.getString(AppResources.StringKeys.banner_url_query);

        } else {
            url = utility.getURL(19) + "&" + context.getString(AppResources.StringKeys.banner_url_query);

        }

        Logger.debug("Customer URL", url);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();

        return Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                try {
                    // execute() blocks the subscribing thread until the response arrives, which is
                    // why loadBanners subscribes on the IO scheduler.
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();

                    if (success) {
                        String data = response.body().string();

                        // handleResponse emits its codes through this emitter; onComplete is never
                        // called here, so subscribers only see onNext or onError.
                        handleResponse(data, emitter);
                    }

                    // A non-2xx status is reported as an error with an empty message and the body
                    // is not read; loadBanners turns this into sendFailure.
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

    /**
     * Sliders (what 2) and promos (what 3) get the same treatment. An enabled kind falls back to a
     * collection fetch that replies through the same messenger, and a disabled kind gets a Message
     * with REQUEST_STATUS and SHOW both false. A RemoteException from the first send is reported
     * and does not stop the promo branch.
     */
    public void sendFailure() {
        Logger.debug("shopify", "Failed to get promo image");

        if (bannersEnabled) {
            new CollectionsRequest(2, replyMessenger, context).fetchCollections();
        } else {
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", false);
            b.putBoolean("SHOW", false);
            Message msg = Message.obtain(null, 2);
            msg.setData(b);

            try {
                replyMessenger.send(msg);
            } catch (RemoteException e) {
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                        "", getClass().getSimpleName()).execute();
            }
        }


        if (promoEnabled) {
            new CustomCollectionsFetcher(3, replyMessenger, context).fetchCollections();
        } else {
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", false);
            b.putBoolean("SHOW", false);
            Message msg = Message.obtain(null, 3);
            msg.setData(b);
            try {
                replyMessenger.send(msg);
            } catch (RemoteException e) {
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                        "", getClass().getSimpleName()).execute();
            }
        }
    }

    public void handleResponse(String response, ObservableEmitter<Integer> emitter) {

        try {

            // This must run first, because it fills AppSession and sets the empty flags that the
            // branches below read.
            saveBanners(response);

            if (bannersEnabled) {

                if (!bannersEmpty) {
                    emitter.onNext(2);

                } else {
                    // An empty slider list emits -1 so sendResult stays silent, and the collection
                    // fetcher answers for code 2 instead.
                    emitter.onNext(-1);

                    new CollectionsRequest(2, replyMessenger, context).fetchCollections();

                }
            } else {
                // Disabled sliders are answered directly here with REQUEST_STATUS and SHOW false;
                // the -1 keeps sendResult from also posting a success for code 2.
                emitter.onNext(-1);
                Message msg = Message.obtain(null, 2);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                b.putBoolean("SHOW", false);
                msg.setData(b);
                replyMessenger.send(msg);
            }

            // Promo handling mirrors the slider branch, using code 3 and the custom collections
            // fetcher.
            if (promoEnabled) {
                if (!promoBannersEmpty) {
                    emitter.onNext(3);

                } else {
                    emitter.onNext(-1);
                    new CustomCollectionsFetcher(3, replyMessenger, context).fetchCollections();
                }
            } else {
                emitter.onNext(-1);

                Message msg = Message.obtain(null, 3);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                b.putBoolean("SHOW", false);
                msg.setData(b);
                replyMessenger.send(msg);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a RemoteException from a direct send, becomes onError,
            // which loadBanners handles with sendFailure, and a crash report is filed.
            emitter.onError(new Throwable(""));
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    private void saveBanners(String response) {
        AppSession appsession = AppSession.getInstance(context);
        try {

            JSONObject json = new JSONObject(response);

            // Both keys must be present as arrays. If either is missing or the body is not JSON,
            // getJSONArray throws before anything is stored, and the catch marks every enabled
            // kind as empty.
            JSONArray sliders = json.getJSONArray("banners");
            JSONArray promo_banners = json.getJSONArray("promo_banners");

            if (bannersEnabled) {
                ArrayList<BannerModel> bannerList = toBannerList(sliders);

                if (bannerList.size() > 0) {

                    SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // A limit of -1, which is also the default when the key is absent, stores the
                    // whole list. Otherwise only the first count entries are kept: with 5 banners
                    // and a limit of 3, entries 0 to 2 are stored, and a list of 3 or fewer is
                    // stored as is.
                    int count = pref.getInt(context.getString(AppResources.StringKeys.slider_banner_limit_key), -1);
                    int arraySize = bannerList.size();

                    if (count == -1) {

                        appsession.setSliderBanners(bannerList);
                    } else {
                        if (arraySize > count) {
                            ArrayList<BannerModel> newBannerList = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                newBannerList.add(i, bannerList.get(i));

                            }
                            appsession.setSliderBanners(newBannerList);

                        } else {
                            appsession.setSliderBanners(bannerList);
                        }
                    }

                } else {
                    bannersEmpty = true;
                }
            }


            if (promoEnabled) {
                ArrayList<BannerModel> promo_banners_list = toBannerList(promo_banners);
                if (promo_banners_list.size() > 0) {

                    SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // Promo banners follow the same limit rules as sliders, with their own limit
                    // key and setHomeBanners as the destination.
                    int count = pref.getInt(context.getString(AppResources.StringKeys.promo_banner_limit_key), -1);
                    int array_size = promo_banners_list.size();

                    if (count == -1) {
                        appsession.setHomeBanners(promo_banners_list);
                    } else {
                        if (array_size > count) {

                            ArrayList<BannerModel> newBannerList = new ArrayList<>();

                            for (int i = 0; i < count; i++) {
                                newBannerList.add(i, promo_banners_list.get(i));

                            }
                            appsession.setHomeBanners(newBannerList);

                        } else {
                            appsession.setHomeBanners(promo_banners_list);
                        }
                    }

                } else {
                    promoBannersEmpty = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure marks each enabled kind empty, so handleResponse falls back to the
            // collection fetchers instead of emitting success codes.
            if (promoEnabled) {
                promoBannersEmpty = true;
            }

            if (bannersEnabled) {
                bannersEmpty = true;
            }
        }
    }


    /**
     * Builds one BannerModel per array entry that has an image, a recognised type and counts as
     * published; other entries are skipped. position keeps the index in the source array, so gaps
     * remain: if entry 1 of three is dropped, the kept entries have positions 0 and 2. A
     * JSONException stops the loop, files a crash report and returns the entries built so far.
     */
    private ArrayList<BannerModel> toBannerList(JSONArray sliders) {

        String id = "";
        String published_at = "";
        String title = "";
        String landing_url = "";
        String banner_type = "";
        String image_url = "";
        String sort_order = "";

        ArrayList<BannerModel> bannerModelArrayList = new ArrayList<>();

        try {
            for (int i = 0; i < sliders.length(); i++) {
                CategoryModel modelObject = new CategoryModel();
                JSONObject json = sliders.getJSONObject(i);

                // isNull is true both for a missing key and for a JSON null, so either case yields
                // an empty string.
                id = (!json.isNull("id")) ? json.getString("id") : "";
                published_at = (!json.isNull("published_at")) ? json.getString("published_at") : "";
                title = (!json.isNull("title")) ? json.getString("title") : "";
                landing_url = (!json.isNull("url")) ? json.getString("url") : "";
                banner_type = (!json.isNull("type")) ? json.getString("type") : "";
                image_url = (!json.isNull("image")) ? json.getString("image") : "";
                sort_order = (!json.isNull("sort_order")) ? json.getString("sort_order") : "";

                // Entries without an image URL are dropped before any other check.
                if (!TextUtils.isEmpty(image_url)) {

                    BannerModel bannerModel = new BannerModel();

                    // Link types map to the app's banner type strings, and page, http and blog
                    // links all become the web type. An unmatched type sets nothing, and the check
                    // below keeps an entry only when the model reports a type.
                    if (banner_type.equalsIgnoreCase("collection_link")) {
                        bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_collection));
                    } else if (banner_type.equalsIgnoreCase("product_link")) {
                        bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_product));
                    } else if (banner_type.equalsIgnoreCase("page_link")) {
                        bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_web));
                    } else if (banner_type.equalsIgnoreCase("http_link")) {
                        bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_web));
                    } else if (banner_type.equalsIgnoreCase("blog_link")) {
                        bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_web));
                    } else if (banner_type.equalsIgnoreCase(context.getString(AppResources.StringKeys.banner_type_custom))) {
                        bannerModel.setType_of_banner(context.getString(AppResources.StringKeys.banner_type_custom));
                    } else if (banner_type.equalsIgnoreCase("no_link")) {
                        bannerModel.setType_of_banner("no_link");
                    }

                    // A publish date is required except for http, blog and custom links, which
                    // count as published without one.
                    boolean isPublished = !TextUtils.isEmpty(published_at) ||
                            banner_type.equalsIgnoreCase("http_link") ||
                            banner_type.equalsIgnoreCase("blog_link") ||
                            banner_type.equalsIgnoreCase(context.getString(AppResources.StringKeys.banner_type_custom));

                    if (bannerModel.getType_of_banner() != null && isPublished) {

                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(image_url);
                        // The same ImageInfo instance is attached to both the category model and
                        // the banner model.
                        modelObject.setImageInfo(imageInfo);
                        bannerModel.setImageInfo(imageInfo);

                        bannerModel.setBanner_id(id);
                        bannerModel.setParent_id(id);
                        bannerModel.setBanner_name(title);
                        bannerModel.setIsAvailable(true);
                        bannerModel.setPosition(i);
                        bannerModel.setPublished_at(published_at);

                        //to attach store url to the landing_url
                        if (!landing_url.startsWith("http://") && !landing_url.startsWith("https://")) {
                            // A relative link such as /collections/x becomes the shop URL followed
                            // by /collections/x; an empty landing URL yields the shop URL alone.
                            bannerModel.setBanner_url(utility.getShop_url() + landing_url);
                        } else {
                            bannerModel.setBanner_url(landing_url);
                        }

                        modelObject.setCategory_id(id);
                        modelObject.setCategory_name(title);
                        modelObject.setIsAvailable(true);
                        modelObject.setPosition(i);
                        modelObject.setPublished_at(published_at);
                        modelObject.setSortOrder(sort_order);
                        // setCategoryTags receives the raw landing URL, not the prefixed one
                        // stored on the banner.
                        categoryStore.setCategoryTags(modelObject, landing_url);
                        bannerModel.setCategoryModel(modelObject);
                        bannerModelArrayList.add(bannerModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }

        return bannerModelArrayList;
    }
}
