/*
 * Reports one analytics event to the configured endpoint's api/track path as a GET request
 * carrying a Base64-encoded JSON payload. The call runs inside an RxJava Observable that emits the
 * caller's Bundle back on success. The event name comes from the ACTIVTY_LOG extra, and
 * customer_properties is always present: the logged-in customer, or for guests only the session
 * UUID when the settings are initialized. Events other than user login, registration and logout
 * read the ProductModel from OBJECT and an optional Variant from EXTRA to add product, image and
 * price properties. Those three user events carry only the storefront property.
 */
package ecommerce.privaza.shopify.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class TrackEvent {
    private AppSession session;
    private static final String TAG = TrackEvent.class.getSimpleName();
    private Context context = null;
    private Bundle args;

    public TrackEvent(Context context, Bundle args) {
        this.context = context;
        this.args = args;
        session = AppSession.getInstance(context.getApplicationContext());
    }

    public Observable<Bundle> send() {
        String url = AppConfig.KlaviyoSettings.endpoint + "api/track";
        final JSONObject klaviyoJsonObject = new JSONObject();
        try {
            // A missing ACTIVTY_LOG puts no event and leaves eventName null, so the equals check
            // below throws. The catch keeps the payload built up to that point.
            String eventName = args.getString("ACTIVTY_LOG");
            klaviyoJsonObject.put("event", eventName);
            klaviyoJsonObject.put("token", AppConfig.KlaviyoSettings.apiKey);
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                JSONObject customerPropertiesObject = new JSONObject();
                if(AppConfig.KlaviyoSettings.initialized) {
                    customerPropertiesObject.put("$id", session.getOrCreateUuid());
                } else {
                    customerPropertiesObject.put("$id", SDKUtility.getCustomer().id);
                }
                customerPropertiesObject.put("$email", SDKUtility.getCustomer().email);
                klaviyoJsonObject.put("customer_properties", customerPropertiesObject);
            } else{
                JSONObject customerPropertiesObject = new JSONObject();
                if(AppConfig.KlaviyoSettings.initialized) {
                    customerPropertiesObject.put("$id", session.getOrCreateUuid());
                }
                klaviyoJsonObject.put("customer_properties", customerPropertiesObject);
            }

            JSONObject propertiesObject = new JSONObject();
            propertiesObject.put("storefront", "pa_mobile_app");
            if(!(eventName.equals("User Login")||eventName.equals("User Registration")||eventName.equals("User Logout"))){
                ProductModel mProduct = args.getParcelable("OBJECT");
                String imageSource = "";
                Variant mVariant = null;
                // The Variant from EXTRA is used when present, otherwise the product's first
                // variant. An empty variant list throws here, and properties is then left out of
                // the payload.
                if(args.containsKey("EXTRA")){
                    mVariant = args.getParcelable("EXTRA");
                }else{
                    mVariant = mProduct.getVariantList().get(0);
                }

                // ImageURL is the first image of the chosen variant, or an empty string when it
                // has none.
                if(mVariant.getImageInfoArrayList()!=null) {
                    if(mVariant.getImageInfoArrayList().size()>0){
                        imageSource = mVariant.getImageInfoArrayList().get(0).getSrc();
                    }
                }
                propertiesObject.put("ProductName", mProduct.getTitle());
                propertiesObject.put("ProductID", mProduct.getProduct_id());
                propertiesObject.put("ImageURL", imageSource);
                propertiesObject.put("URL", mProduct.getProductURL());
                // Prices get two decimals, so 19.5 becomes "19.50". DecimalFormat follows the
                // default locale, so the separator can differ from a dot. CompareAtPrice is added
                // only when the original price is above zero.
                DecimalFormat df = new DecimalFormat("0.00");
                propertiesObject.put("Price", df.format(mVariant.getPrice()));
                if(mVariant.getOriginal_price() > 0){
                    propertiesObject.put("CompareAtPrice", df.format(mVariant.getOriginal_price()));
                }
            }
            klaviyoJsonObject.put("properties", propertiesObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The payload is sent base64-encoded in the "data" query parameter
        url = url + "?data="+ Base64.encodeToString(klaviyoJsonObject.toString().getBytes(),Base64.NO_WRAP);
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
        RequestBody emptyRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), klaviyoJsonObject.toString());
        // The request is a GET, so the payload travels only in the data query parameter built
        // above.
        final Request request = new Request.Builder().url(url).get().build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // Runs only on subscription and blocks the subscribing thread. Success needs a
                    // 2xx status and a body of exactly "1", otherwise onError gets an
                    // empty-message Throwable.
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String responseBody = response.body().string();
                        // A body of "1" means the request was accepted
                        if(responseBody.equals("1")){
                            emitter.onNext(args);
                        }else{
                            success = false;
                        }
                    }
                    if (!success) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        });
    }
}
