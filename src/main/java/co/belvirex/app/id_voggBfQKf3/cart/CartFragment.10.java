package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.browser.customtabs.CustomTabsIntent;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import com.google.gson.Gson;
import ecommerce.privaza.shopify.products.fetch.VariantFetcher;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    private DotProgressBar progressBar;

    /*overlay shown while the cart is being updated*/
    private RelativeLayout loadingLayout;

    private boolean addedFromScript;


    TextView messageView;
    private AppActionListener actionListener;

    private HashMap<String, String> errorMessages;
    private HashMap<String, String> orderAttributes;
    private String extraMessage, extraMessageColor;

    private HashMap<String, String> lineItemMessages;


    private ImageConfigModel imageConfig;
    private AppSession cartController;

    long lastUpdateTime;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private View rootView = null;
    float cartSubtotal;
    float cartDiscount;
    float cartTotal;
    boolean isCartLoaded;
    boolean isCartUpdating;


    class ItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            if (position != null && position >= 0) {
                CartFragment.this.new CartItemDialog(CartFragment.this,position).show();
            }
        }
    }

    // Methods called from the JavaScript of the cart's web views.
    public class CartWebBridge extends JsBridge {

        private Context context;
        private Dialog dialog;


        public CartWebBridge(Context activity) {
            super(activity);
            this.context = activity;
        }

        public CartWebBridge(Context activity, Dialog dialog) {
            super(activity);
            this.dialog = dialog;
            this.context = activity;
        }

        @android.webkit.JavascriptInterface
        public void validateData(String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {

            try {
                JSONObject jsonObject = new JSONObject(dataObject);
                if (jsonObject.has("valid")) {
                    boolean isValid = jsonObject.getBoolean("valid");
                    String idString = jsonObject.getString("id");
                    if (isValid) {
                        if (errorMessages.size() > 0) {
                            if (errorMessages.containsKey(idString)) {
                                errorMessages.remove(idString);
                            }
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            errorMessages.put(idString, message);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }


        @android.webkit.JavascriptInterface
        public void setMessage(final String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                final JSONObject jsonObject = new JSONObject(dataObject);
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");

                if (message == null) {
                    message = "";
                }

                if (type.equals("line_item")) {
                    final String lineItemId = jsonObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(lineItemId)) {
                        final String message_temp = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            if (item.getLine_item_unique_id().equals(lineItemId)) {
                                                JSONObject obj = new JSONObject();
                                                obj.put("message", message_temp);
                                                if (!jsonObject.isNull("color")) {
                                                    String color = jsonObject.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        obj.put("color", color);
                                                    }
                                                }
                                                lineItemMessages.put(item.getVariant_id(), obj.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                } else {
                    if (type.equals("cart")) {
                        String position = jsonObject.getString("position");
                        switch (position) {
                            case "top":
                                RelativeLayout relativeLayout = rootView.findViewById(R.id.shopping_cart_extra_message);
                                TextView messageView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                                if (!TextUtils.isEmpty(message)) {
                                    if (!jsonObject.isNull("color")) {
                                        String color = jsonObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            messageView.setTextColor(Color.parseColor(color));
                                        }
                                    }
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    messageView.setText(message);
                                } else {
                                    relativeLayout.setVisibility(View.GONE);

                                }


                                break;
                            case "bottom":
                                if (!TextUtils.isEmpty(message)) {
                                    if (!jsonObject.isNull("color")) {
                                        String color = jsonObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            extraMessageColor = color;
                                        }
                                    }
                                    extraMessage = message;
                                } else {
                                    extraMessage = "";

                                }
                                break;
                        }

                    }

                }
            } catch (Exception ignored) {

            }

        }

        @android.webkit.JavascriptInterface
        public void setQuantity(final String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {

                JSONObject jsonObject = new JSONObject(dataObject);
                if (jsonObject.has("quantity")) {
                    String selectedQuantity = jsonObject.getString("quantity");
                    final String lineItemId = jsonObject.getString("line_item_id");

                    if (!TextUtils.isEmpty(selectedQuantity) && !TextUtils.isEmpty(lineItemId)) {
                        final int quantity = Integer.parseInt(selectedQuantity);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            if (item.getLine_item_unique_id().equals(lineItemId)) {
                                                updateCartItem(i, quantity, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }


        @android.webkit.JavascriptInterface
        public void ctaClick(final String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {

                final JSONObject jsonObject = new JSONObject(dataObject);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(dataObject)) {
                            try {
                                if (!jsonObject.isNull("cta_type")) {

                                    if (jsonObject.getString("cta_type").equals("place_order")) {
                                        if (!jsonObject.isNull("type")) {

                                            if (jsonObject.getString("type").equals("add_extra_product")) {
                                                String variantId = "";
                                                String productId = "";
                                                if (!jsonObject.isNull("variant_id")) {
                                                    variantId = jsonObject.getString("variant_id");
                                                }
                                                if (!jsonObject.isNull("product_id")) {
                                                    productId = jsonObject.getString("product_id");
                                                }
                                                if (!TextUtils.isEmpty(variantId)) {
                                                    ShoppingCartItem item = new ShoppingCartItem();
                                                    item.setVariant_id(variantId);

                                                    ProductModel productModel = new ProductModel();
                                                    productModel.setProduct_id(productId);
                                                    int quantity = 1;

                                                    if (!jsonObject.isNull("quantity")) {
                                                        quantity = jsonObject.getInt("quantity");
                                                    }
                                                    item.setProduct(productModel);
                                                    item.setQuantity(quantity);
                                                    trackCartItems();
                                                    validateCartItem(item);
                                                } else {
                                                    trackCartItems();
                                                    validateCartItem(null);
                                                }
                                            } else {
                                                trackCartItems();
                                                validateCartItem(null);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
            } catch (Exception e) {

            }
        }


        @android.webkit.JavascriptInterface
        public void addOrderAttributeProperty(final String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {

                JSONObject object = new JSONObject(dataObject);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String value = object.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception ignored) {

                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            } catch (Exception ignored) {

            }
        }

        @android.webkit.JavascriptInterface
        public void removeOrderAttributeProperty(String property) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            if (orderAttributes.containsKey(property)) {
                orderAttributes.remove(property);
                if (orderAttributes.size() == 0) {
                    orderAttributes = new HashMap<>();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void openURLNew(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(dataObject);
                String linkType = "";
                String url = "";
                if (jsonObject.has("type")) {
                    linkType = jsonObject.getString("type");
                }
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (linkType) {
                        case "in_app":
                            final AppHelper appHelper = new AppHelper();
                            JSONObject params = new JSONObject();
                            try {
                                String titleValue = "";
                                if (!jsonObject.isNull("title")) {
                                    titleValue = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(titleValue)) {
                                    params.put("feature_name", titleValue);
                                } else {
                                    params.put("feature_name","");
                                }
                                params.put("container_id", "4");
                                params.put("app_details", appHelper.getAppDetails(activity));

                                JSONObject elementJson = new JSONObject();
                                elementJson.put("webview_url", url);
                                params.put("elements_json", elementJson);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", params.toString());
                                startActivity(intent);
                            } catch (JSONException jExc) {
                                jExc.printStackTrace();
                            }
                            break;
                        case "browser":
                            Uri target = Uri.parse(url);
                            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.a(sessionManager.getThemeColor());
                            builder.a(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back));
                            builder.a();
                            final CustomTabsIntent customTabsIntent = builder.b();
                            customTabsIntent.launchUrl(activity, target);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "dialog":
                            final String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebView(dialogUrl);
                                }
                            });
                            break;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void redirectTo(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                String screenToOpen = "";
                JSONObject dataJson = new JSONObject(dataObject);
                if (dataJson.has("app_feature_id")) {
                    screenToOpen = dataJson.getString("app_feature_id");
                }
                switch (screenToOpen) {
                    case "previousmenu":
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            activity.finish();
                        }
                        break;

                }


            } catch (Exception ignored) {

            }
        }


        @android.webkit.JavascriptInterface
        public void addToCart(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                Logger.debug("CarPg-","addtocart....."+dataObject);

                JSONObject dataJson = new JSONObject(dataObject);
                if (!dataJson.isNull("variant_id")) {
                    String variantId = dataJson.getString("variant_id");
                    int requestedQuantity = 1;
                    String productType = "";
                    if (!dataJson.isNull("quantity")) {
                        requestedQuantity = dataJson.getInt("quantity");
                    }
                    if (!dataJson.isNull("product_type")) {
                        productType = dataJson.getString("product_type");
                    }
                    final LinkedHashMap<String, String> attributeMap = new LinkedHashMap<>();
                    if (!dataJson.isNull("attributes")) {
                        JSONObject attributeJson = dataJson.getJSONObject("attributes");
                        Iterator<String> keys = attributeJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {

                                String value = attributeJson.getString(key);
                                attributeMap.put(key, value);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    final String productType2 = productType;
                    final int quantityToOrder = requestedQuantity;

                    final VariantFetcher variantFetcher = new VariantFetcher(SDKUtility.graphClient(), activity.getApplicationContext());
                    variantFetcher.getProductsByVariantId(variantId).b().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).c(new io.a.f.a_2<ArrayList<ProductModel>>() {

                        @Override
                        public void onNext(ArrayList<ProductModel> productModels) {
                            addProducts(productModels);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        public void addProducts(ArrayList<ProductModel> productModelList) {
                            try {

                                final Gson gson = new Gson();
                                ProductModel productModel = null;
                                for (int i = 0; i < productModelList.size(); i++) {
                                    try {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        productModel = productModelList.get(i);
                                        if (!TextUtils.isEmpty(productType2)) {
                                            productModel.setProduct_type(productType2);
                                        }
                                        productModel.setJsonObject(gson.toJson(productModel));

                                        final ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(productModel);
                                        cartItem.setQuantity(quantityToOrder);
                                        cartItem.setSelling_plan_id("");
                                        cartItem.setSelling_plan_name("");
                                        cartItem.setAvailQuantity(-1);
                                        cartItem.setVariantIndex(0);
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                        if (attributeMap.size() > 0) {
                                            cartItem.setCustomAttributes(attributeMap);
                                        }
                                        final Bundle bundle = new Bundle();

                                        // -1 means the item is not in the cart yet
                                        int oldQuantity = cartController.getQuantityInCart(cartItem);


                                        if (oldQuantity == -1) {
                                            bundle.putString("TAG", getString(R.string.add));
                                        } else {
                                            bundle.putString("TAG", getString(R.string.tag_update));
                                        }
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                        bundle.putBoolean("IS_FROM_SCRIPT", true);
                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                        addedFromScript = true;
                                        openScreen(9, bundle);
                                    } catch (Exception ignored) {

                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        }
                    });
                }


            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void removeFromCart(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                Logger.debug("CarPg-","addtocartRemove....."+dataObject);

                JSONObject dataJson = new JSONObject(dataObject);
                if (!dataJson.isNull("variant_id")) {
                    String variantId = dataJson.getString("variant_id");
                    final LinkedHashMap<String, String> attributeMap = new LinkedHashMap<>();
                    if (!dataJson.isNull("attributes")) {
                        JSONObject attributeJson = dataJson.getJSONObject("attributes");
                        Iterator<String> keys = attributeJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {

                                String value = attributeJson.getString(key);
                                attributeMap.put(key, value);
                            } catch (Exception ignored) {

                            }
                        }
                    }

                    final ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(context);
                    final ShoppingCartItem cartItem = databaseHelper.findCartItemByAttributes(variantId, attributeMap);
                    if (cartItem != null) {
                        com.clevertap.android.sdk.al.a(new Runnable() {
                                 @Override
                                 public void run() {
                                     progressBar.setVisibility(View.VISIBLE);
                                     loadingLayout.setVisibility(View.VISIBLE);
                                     loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                     final Bundle bundle = new Bundle();
                                     bundle.putBoolean("send_order_details", true);
                                     bundle.putString("TAG", activity.getString(R.string.delete));
                                     bundle.putParcelable(activity.getString(R.string.cart_item), cartItem);
                                     bundle.putString("source_screen", activity.getString(R.string.cart));
                                     openScreen(9, bundle);
                                 }
                             }

                        );
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
