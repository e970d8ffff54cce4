package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.plobalapps.shopify.service.product.ProductSearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.ResponseHandler;

/**
 * Looks up a product by barcode in two steps, first the ids from the search and then the full
 * products. It always answers on the messenger with what 57, never messageWhat.
 */
public class ProductByBarcodeTask extends ResponseHandler {

    private Messenger messenger = null;
    private Context context = null;
    private String barcode;
    private Bundle extras;
    private int messageWhat;
    private boolean allowLookup;

    public ProductByBarcodeTask(int messageWhat, Messenger messenger, Context context, String barcode, Bundle extras, boolean allowLookup) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.barcode = barcode;
        this.extras= extras;
        this.allowLookup = allowLookup;
    }

    public void fetchProducts() {
        // Without a graph client, this replies "not found" immediately, so the receiver always
        // gets an answer.
        if(SDKUtility.graphClient() != null){
            // An empty ConfigModel is passed to the search.
            ConfigModel mockConfig = new ConfigModel();
            new ProductSearch(ClientFactory.getInstance(),
                    SDKUtility.graphClient(),context,
                    context.getString(AppResources.StringKeys.productsKey),allowLookup)
                    .searchByBarcode(barcode, mockConfig, new ServiceCallbacks.ResponseCallback() {
                        @Override
                        public void onResponse(Object o) {
                            handleProducts((List<String>) o);
                        }

                        public void handleProducts(List<String> productList) {
                            findProductByBarcode(productList);
                        }

                        @Override
                        public void onError(Throwable e) {
                            sendNotFound();

                        }
                    });
        }else{
            sendNotFound();
        }

    }

    /**
     * The ids are joined with commas, so ["1","2"] becomes "1,2". An empty list gives an empty id
     * string.
     */
    private void findProductByBarcode(List<String> productList){
        try{
            String productIds = TextUtils.join(",", productList);
            ProductFetcher productByBarcode = new ProductFetcher(this.context, productIds, this.context.getString(AppResources.StringKeys.productsKey));
            productByBarcode.fetchProducts()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {

                        @Override
                        public void onNext(Object o) {
                            handleResult((LinkedHashMap<String, Object>) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try{
                                sendNotFound();
                            }catch (Exception err){
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        // The products are expected under the "list" key. A missing list or any
                        // other exception is swallowed, and then no message is sent at all.
                        public void handleResult(LinkedHashMap<String, Object> data) {
                            try{
                                Message message = Message.obtain(null, 57);
                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) data.get("list");
                                ProductModel element = null;
                                Bundle bundle = new Bundle();
                                // first product having a variant with the scanned barcode
                                for(int j=0; j < products.size(); j++){
                                    ProductModel p = products.get(j);
                                    ArrayList<Variant> vList = p.getVariantList();
                                    for (int k=0; k < vList.size(); k++){
                                        if(!TextUtils.isEmpty(vList.get(k).getBarcode())){
                                            if(barcode.equals(vList.get(k).getBarcode())){
                                                element = p;
                                                break;
                                            }
                                        }
                                    }
                                    if(element != null){
                                        break;
                                    }
                                }
                                bundle.putString(context.getString(AppResources.StringKeys.barcodeKey), barcode);

                                // The scanned barcode is echoed back in both the found and
                                // not-found replies.
                                if (element != null){
                                    bundle.putParcelable(context.getResources().getString(AppResources.StringKeys.dataKey), element);
                                    bundle.putBoolean("REQUEST_STATUS", true);
                                }else{
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                }
                                message.setData(bundle);
                                messenger.send(message);
                            }catch (Exception err){
                            }
                        }
                    });
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * The reason "no_api_call" lets the receiver tell this reply apart from a lookup that ran and
     * found nothing, which carries no reason.
     */
    private void sendNotFound(){
        try{
            Message message = Message.obtain(null, 57);
            Bundle bundle = new Bundle();
            bundle.putString(context.getString(AppResources.StringKeys.barcodeKey), barcode);
            bundle.putString(context.getString(AppResources.StringKeys.reasonKey), "no_api_call");
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            messenger.send(message);
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }
}
