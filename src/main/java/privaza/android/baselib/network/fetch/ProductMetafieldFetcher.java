/*
 * Fetches translated product metadata from a metafields CDN and puts it into the caller's bundle.
 * fetchMetafields builds the URL from the app key, the optional product "ID", the selected
 * language namespace and a file chosen by "TYPE", then returns an Observable that, on subscribe,
 * runs the GET, parses the body according to the same TYPE into "Title" and "Description" entries
 * and emits the bundle. For the full type, applyTranslations also copies translated option names
 * and values onto the ProductModel stored under "OBJECT".
 */
package privaza.android.baselib.network.fetch;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductMetafieldFetcher {
    private Bundle bundle;
    /**
     * The bundle is both input and output: results are written into the same object the caller
     * passed, or into a new one when it is null.
     */
    public ProductMetafieldFetcher (Context context, Bundle bundle){
        if (bundle == null){
            this.bundle = new Bundle();
        }else {
            this.bundle = bundle;
        }
    }

    public Observable<Bundle> fetchMetafields(){
            // For example, app key k, ID 123, namespace fr and TYPE MEAT_TYPE_TITLE give
            // .../LIVE/k/metafields/product/123/fr/title/all.json.
            String metafieldUrl = "https://metafields-cdn.example/LIVE/"+ AppConfig.clientInfo.getApp_key()+"/metafields/product/";
        if (bundle.containsKey("ID")){
            metafieldUrl = metafieldUrl + bundle.getString("ID")+"/";
        }

        if (AppConfig.clientInfo.getSelectedLanguage() != null){
            metafieldUrl = metafieldUrl + AppConfig.clientInfo.getSelectedLanguage().getLanguage_namespace()+"/";
        }

        // Without a TYPE, or with any other value, the URL stops at the directory and no file is
        // appended.
        if (bundle.containsKey("TYPE")){
            String type = bundle.getString("TYPE");
            switch (type){
                case "MEAT_TYPE_TITLE":
                    metafieldUrl = metafieldUrl+"title/all.json";
                    break;

                case "MEAT_TYPE_TITLE_DESC":
                    metafieldUrl = metafieldUrl +"all.json";
                    break;

                case "MEAT_TYPE_ALL":
                    metafieldUrl = metafieldUrl +"translated.json";
                    break;
            }
        }
        Logger.debug("Customer URL",metafieldUrl);
        // Each of connect, write and read may take up to one minute.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1,TimeUnit.MINUTES)
                .build();
        final Request request = new Request.Builder()
                .url(metafieldUrl)
                .get()
                .build();
        // The request runs blocking at subscription time, once per subscriber, so subscribe on a
        // background scheduler.
        return Observable.create(new ObservableOnSubscribe<Bundle>(){

            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        String result = response.body().string();
                        // If TYPE is missing, getString returns null and switching on it throws
                        // NullPointerException, which the catch turns into onError; an unknown
                        // TYPE skips parsing and the bundle is emitted unchanged.
                        switch (bundle.getString("TYPE")){
                            case "MEAT_TYPE_TITLE":
                            {
                                // Title type: the body is a JSON array and only the first
                                // element's value is used; an empty array leaves Title unset.
                                JSONArray metafieldArray = new JSONArray(result);
                                if (metafieldArray.length() > 0){
                                    JSONObject jsonObject = metafieldArray.getJSONObject(0);
                                    bundle.putString("Title", jsonObject.getString("value"));
                                }

                            }
                                break;

                            case "MEAT_TYPE_TITLE_DESC":
                            {
                                // Entries whose key is missing or JSON null are skipped; if the
                                // title or description key repeats, the last entry wins.
                                JSONArray metafieldArray = new JSONArray(result);
                                if (metafieldArray.length() > 0){
                                    for (int i = 0; i < metafieldArray.length(); i++) {
                                        JSONObject jsonObject = metafieldArray.getJSONObject(i);
                                        if (!jsonObject.isNull("key")) {
                                            String key = jsonObject.getString("key");
                                            switch (key) {
                                                case "title":
                                                    bundle.putString("Title", jsonObject.getString("value"));
                                                    break;

                                                case "description":
                                                    bundle.putString("Description", jsonObject.getString("value"));
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                             break;

                            case "MEAT_TYPE_ALL":
                            {
                                // Full type: the body is one object whose title and body_html fill
                                // Title and Description, and whose translated_options and variants
                                // feed applyTranslations.
                                JSONObject metafieldObject = new JSONObject(result);
                                if (metafieldObject.has("title")){
                                    bundle.putString("Title",metafieldObject.getString("title"));
                                }

                                if (metafieldObject.has("body_html")){
                                    bundle.putString("Description", metafieldObject.getString("body_html"));
                                }

                                if (bundle.containsKey("OBJECT")){
                                    ProductModel productModel = bundle.getParcelable("OBJECT");
                                    applyTranslations(metafieldObject,productModel);
                                }
                            }
                             break;
                        }

                        // The bundle is emitted even when none of the expected fields were found.
                        emitter.onNext(bundle);
                    }

                    if (!isSuccess){
                        // A non-2xx status becomes an error with an empty message.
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
     * Writes translations into the model's objects in place. Options are matched by position and
     * only when the model has exactly as many options as translated_options; the variant pass sits
     * inside that check, so a count mismatch skips variants too. Any exception is swallowed,
     * leaving whatever was set before it.
     */
    private void applyTranslations(JSONObject object, ProductModel model){
        try {
            ArrayList<ProductOptions> optionsList = model.getOptionList();
                JSONArray translatedOptionsArray = object.getJSONArray("translated_options");
                if (optionsList.size() == translatedOptionsArray.length()){
                    for (int i = 0; i < optionsList.size(); i++){
                        JSONObject translatedOption = translatedOptionsArray.getJSONObject(i);
                        // optString gives an empty name when the entry has none, while a missing
                        // values array throws and ends the whole pass.
                        String translated_name = translatedOption.optString("name");
                        ArrayList<String> translated_values = new ArrayList<>();
                        JSONArray valuesArray = translatedOption.getJSONArray("values");
                        if (valuesArray != null){
                            int length = valuesArray.length();
                            if (length != 0){
                                for (int v = 0; v < length; v++){
                                    translated_values.add(valuesArray.optString(v));
                                }
                            }
                        }

                        ProductOptions productOption = optionsList.get(i);
                        productOption.setTranslated_name(translated_name);
                        productOption.setTranslated_values(translated_values);
                    }

                ArrayList<Variant> variants = model.getVariantList();
                // A missing variants array throws and ends the pass. Each model variant is
                // searched for by id among the translated variants; translated option1, option2
                // and option3 rename the variant's options at positions 0, 1 and 2 when those
                // positions exist.
                JSONArray translatedVariants = object.getJSONArray("variants");
                        Variant variant;
                        for (int i = 0; i < variants.size(); i++){
                            variant = variants.get(i);
                            ArrayList<ProductOptions> optionList = variant.getOptionList();
                            for (int n = 0; n < translatedVariants.length(); n++){
                                JSONObject translatedVariant = translatedVariants.getJSONObject(n);
                                if (variant.getVariants_Id().equals(translatedVariant.getString("id"))){
                                    String option_1 = "";
                                    // JSON null is treated as absent, and the text "null" is also
                                    // rejected below, so neither overwrites an existing name.
                                    if (!translatedVariant.isNull("option1"))
                                         option_1 = translatedVariant.optString("option1");

                                    String option_2 = "";
                                    if (!translatedVariant.isNull("option2"))
                                       option_2 = translatedVariant.optString("option2");

                                    String option_3 = "";
                                    if (!translatedVariant.isNull("option3"))
                                       option_3 = translatedVariant.optString("option3");

                                    if (!TextUtils.isEmpty(option_1) && !option_1.equalsIgnoreCase("null")){
                                        if (optionList.size() > 0){
                                            ProductOptions productOption = optionList.get(0);
                                            productOption.setTranslated_name(option_1);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(option_2) && !option_2.equalsIgnoreCase("null")){
                                        if (optionList.size() > 1){
                                            ProductOptions productOption = optionList.get(1);
                                            productOption.setTranslated_name(option_2);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(option_3) && !option_3.equalsIgnoreCase("null")){
                                        if (optionList.size() > 2){
                                            ProductOptions productOption = optionList.get(2);
                                            productOption.setTranslated_name(option_3);
                                        }
                                    }

                                    // The first translated variant with a matching id is used;
                                    // later duplicates are ignored.
                                    break;
                                }
                            }
                        }
                }
        }catch (Exception e){

        }
    }
}
