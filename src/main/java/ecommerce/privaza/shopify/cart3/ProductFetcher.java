/*
 * Loads products by id from the URL that Utility.getURL returns for 18. The products are filtered
 * with the stored query through ProductMapper and reordered to follow the requested ids.
 * fetchProducts builds a client with one-minute timeouts and a Basic-auth header from Utility's
 * key and token, and returns an Observable that makes the blocking call on each subscription. It
 * emits a map with the sorted list under "list" and the raw body under "response". An unsuccessful
 * status, an empty body or a parse failure becomes an error.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.ResponseHandler;

import ecommerce.privaza.shopify.image.ProductMapper;

public class ProductFetcher extends ResponseHandler {

    private Context context = null;
    private Utility utility;
    /**
     * Used twice: appended as-is to the query string, and passed to sortProductsByIds to order the
     * results.
     */
    private String ids;
    /**
     * Filter query handed to ProductMapper.filterProducts when parsing.
     */
    public final String query;


    public ProductFetcher(Context context,String ids,String query) {
        this.context = context;
        utility = Utility.getInstance(context);
        this.ids = ids;
        this.query = query;
    }

    public Observable<LinkedHashMap<String, Object>> fetchProducts() {

        String productsUrl = utility.getURL(18);
        // Example: ids "11,22" gives a URL ending in "?ids=11,22".
        productsUrl = productsUrl + "?ids=" + ids;
        final String finalProductsUrl = productsUrl;
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(new ProductAuthenticator()).build();
        final Request request = new Request.Builder()
                .url(finalProductsUrl)
                .addHeader("Authorization", "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP))
                .get()
                .build();
        return Observable.create(new ObservableOnSubscribe<LinkedHashMap<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<LinkedHashMap<String, Object>> emitter) throws Exception {

                try {
                    Response response = client.newCall(request).execute();
                    boolean responseStatus = response.isSuccessful();

                    if (responseStatus) {
                        String responseString = response.body().string();
                        LinkedHashMap<String, Object> responseObj = parseProducts(responseString);
                        // A null from parseProducts, which happens for an empty body or an
                        // exception, is reported as an error with an empty message.
                        if (responseObj != null) {
                            emitter.onNext(responseObj);
                        } else {
                            responseStatus = false;
                        }
                    }
                    if (!responseStatus) {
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
     * Public, so a stored response body can be turned into the same "list" and "response" map
     * without a network call.
     */
    public LinkedHashMap<String, Object> parseProducts(String values) {
        try {
            if (!TextUtils.isEmpty(values)) {
                ProductMapper productMapper = new ProductMapper(context);
                ArrayList<ProductModel> productArrayList = productMapper.filterProducts(query, null, values);
                // The filtered list is reordered to follow the order of ids, so callers get
                // products in the order they asked for.
                ArrayList<ProductModel> productModels = utility.sortProductsByIds(ids, productArrayList);
                LinkedHashMap<String, Object> returnList = new LinkedHashMap<>();
                returnList.put("list", productModels);
                returnList.put("response", values);
                return returnList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class ProductAuthenticator implements Authenticator {

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // The first request already carries this same credential, so a challenge normally ends
            // with null and no retry. A retry happens only if Utility's key or token changed after
            // the request was built.
            String credential = "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP);
            String authHeader = response.request().header("Authorization");
            // Give up when these credentials were already rejected
            if (credential.equals(authHeader)) {
                return null;
            }
            return response.request().newBuilder().header("Authorization", credential).build();
        }
    }
}
