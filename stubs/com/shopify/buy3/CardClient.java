// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3), which is not served:
// sends card details to a card vault URL (POST {"credit_card":{...}} as JSON) and hands back the
// vault token from the reply's "id", or the error.
package com.shopify.buy3;

import android.os.Handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CardClient {
    private final OkHttpClient httpClient;

    public CardClient() {
        this(new OkHttpClient());
    }

    public CardClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public CreditCardVaultCall vault(CreditCard creditCard, String vaultServerUrl) {
        JsonObject card = new JsonObject();
        card.addProperty("number", creditCard.number);
        card.addProperty("first_name", creditCard.firstName);
        card.addProperty("last_name", creditCard.lastName);
        card.addProperty("month", creditCard.expireMonth);
        card.addProperty("year", creditCard.expireYear);
        card.addProperty("verification_value", creditCard.verificationCode);
        JsonObject body = new JsonObject();
        body.add("credit_card", card);
        return new CreditCardVaultCall(body.toString(), vaultServerUrl);
    }

    public final class CreditCardVaultCall {
        private final String body;
        private final String url;
        private Call call;

        CreditCardVaultCall(String body, String url) {
            this.body = body;
            this.url = url;
        }

        public void cancel() {
            if (call != null) call.cancel();
        }

        public CreditCardVaultCall enqueue(Handler callbackHandler, Function1<CardVaultResult, Unit> callback) {
            Request request;
            try {
                request = new Request.Builder().url(url)
                        .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                        .build();
            } catch (IllegalArgumentException e) {
                deliver(callbackHandler, callback, new CardVaultResult.Failure(e));
                return this;
            }
            call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, IOException e) {
                    if (!c.isCanceled()) deliver(callbackHandler, callback, new CardVaultResult.Failure(e));
                }

                @Override
                public void onResponse(Call c, Response response) {
                    CardVaultResult result;
                    try (Response r = response) {
                        String text = r.body() != null ? r.body().string() : "";
                        if (!r.isSuccessful()) {
                            result = new CardVaultResult.Failure(new IOException("HTTP(" + r.code() + ") " + text));
                        } else {
                            result = new CardVaultResult.Success(JsonParser.parseString(text).getAsJsonObject().get("id").getAsString());
                        }
                    } catch (Exception e) {
                        result = new CardVaultResult.Failure(e);
                    }
                    deliver(callbackHandler, callback, result);
                }
            });
            return this;
        }
    }

    private static void deliver(Handler handler, Function1<CardVaultResult, Unit> callback, CardVaultResult result) {
        if (handler != null) handler.post(() -> callback.invoke(result));
        else callback.invoke(result);
    }
}
