/*
 * Looks up the exchange rate from the app's base currency to one target currency and stores it.
 * The constructor picks the target, the selected currency unless the bundle carries one under
 * "ID"; fetchCurrencyRates builds the request and returns an Observable that runs it on subscribe,
 * and parseCurrencyRates writes the rate into the currency model and preferences before the bundle
 * is emitted.
 */
package privaza.android.baselib.network.fetch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.CurrencyModel;

public class CurrencyRateFetcher {

    private Context context = null;
    private SharedPreferences preferences;
    private CurrencyModel  currency;
    private Bundle bundle;
    /**
     * A null bundle is replaced with an empty one, so the bundle later emitted is never null.
     */
    public CurrencyRateFetcher(Context context, Bundle bundle){
        this.context = context;
        preferences =  context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        currency = AppConfig.clientInfo.getSelectedCurrency();
        if (bundle == null){
            this.bundle = new Bundle();
        }else {
            if (bundle.containsKey("ID")){
                currency = bundle.getParcelable("ID");
            }
            this.bundle = bundle;
        }
    }

    public Observable<Bundle> fetchCurrencyRates(){

        String currencyValueURL = preferences.getString("CURRENCY_VALUES_URL","");
        // The URL is the stored prefix followed by the pair key, e.g. base USD and target EUR give
        // prefix + "USD_EUR"; with no stored prefix the builder below gets a URL it rejects with
        // IllegalArgumentException, thrown from this method rather than through the Observable.
        final String[] url = {currencyValueURL + AppConfig.clientInfo.getCurrency()+"_"+ currency.getCurrency_code()};

        Logger.debug("Customer URL",url[0]);
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url[0])
                .get()
                .build();

        // Nothing is sent until subscription, and the call blocks, so subscribers need a
        // background scheduler; each subscription repeats the request.
        return Observable.create( new ObservableOnSubscribe<Bundle>(){

            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        String result = response.body().string();
                        Bundle bundle = parseCurrencyRates(result);
                        // A null result (empty body or unparsable JSON) is turned into an error
                        // instead of an emission.
                        if (bundle != null) {
                            emitter.onNext(bundle);
                        }else {
                            isSuccess = false;
                        }
                    }

                    if (!isSuccess){
                        emitter.onError(new Throwable(""));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }

        });
    }

    /**
     * The JSON is looked up under the same pair key as the URL, e.g. {"USD_EUR":0.92} stores 0.92
     * under "EURCURRENCY_RATE" and updates the currency model in place. If the key is absent
     * nothing is stored, yet the bundle is still returned, so the caller emits it as a success.
     */
    public Bundle parseCurrencyRates(String response){
            try {
                if (!TextUtils.isEmpty(response)){
                    String baseCurrency = AppConfig.clientInfo.getCurrency() + "_" + currency.getCurrency_code();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has(baseCurrency)){

                        double value = jsonObject.getDouble(baseCurrency);
                        currency.setRate(value);
                        currency.setLastUpdatedTime(System.currentTimeMillis());
                        currency.setApiCalled(false);

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(currency.getCurrency_code()+"CURRENCY_RATE", String.valueOf(value));
                        editor.commit();
                    }

                    return bundle;
                }
            }catch (Exception e){
                // A parse failure starts a crash report and returns null, which the subscriber
                // turns into onError.
                e.printStackTrace();
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", getClass().getSimpleName()).execute();
            }
        return null;
    }


}
