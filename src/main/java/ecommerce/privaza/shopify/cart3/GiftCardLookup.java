/*
 * Checks whether a gift card exists by searching the store's admin gift card endpoint for cards
 * whose last characters match the entered number. checkGiftCard builds an OkHttp client with
 * one-minute timeouts and a Basic-auth request, then returns an Observable that makes the blocking
 * call each time it is subscribed. It emits the original card number when the search lists at
 * least one card and errors otherwise. GiftCardAuthenticator answers an authentication challenge
 * by retrying once with the key and token from Utility.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.util.Base64;

import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

import privaza.android.baselib.network.ResponseHandler;

public class GiftCardLookup extends ResponseHandler {

    private Context context = null;
    private Utility utility;

    public GiftCardLookup(Context context) {
        this.context = context;
        utility = Utility.getInstance(context);
    }

    public Observable<String> checkGiftCard(final String cardNumber) {
        // Gift cards are searched by the last four characters only
        String lastCharacters = cardNumber;
        // Example: "ABCD1234EFGH" is searched as "EFGH"; a number of four characters or fewer is
        // sent whole.
        if (cardNumber.length() > 4) {
            lastCharacters = cardNumber.substring(cardNumber.length() - 4);
        }

        String storeUrl = "https://storefront.example" + "/admin/api/2022-10/gift_cards/search.json?query=last_characters:" + lastCharacters;
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(new GiftCardAuthenticator()).build();
        final Request request = new Request.Builder()
                .url(storeUrl)
                .addHeader("Authorization", "Basic " + Base64.encodeToString(("YOUR_API_KEY" + ":" + "YOUR_API_PASSWORD").getBytes(), Base64.NO_WRAP))
                .get()
                .build();
        // execute() blocks, so the thread is whichever one the subscriber chooses.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                try {
                    Response response = client.newCall(request).execute();

                    boolean responseStatus = response.isSuccessful();

                    if (responseStatus) {
                        String responseStr = response.body().string();
                        JSONObject responseObj = new JSONObject(responseStr);
                        // A missing, null or empty gift_cards array counts as not found, the same
                        // as an unsuccessful status.
                        if (responseObj.isNull("gift_cards") || responseObj.getJSONArray("gift_cards").length() <= 0) {
                            responseStatus = false;
                        }
                    }
                    if (responseStatus) {
                        // Emits the caller's full number rather than anything from the response;
                        // no completion signal follows.
                        emitter.onNext(cardNumber);
                    } else {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }


    class GiftCardAuthenticator implements Authenticator {

        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            // Credentials come from Utility, which differ from the header the request was first
            // built with, so one challenge leads to one retry with them.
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
