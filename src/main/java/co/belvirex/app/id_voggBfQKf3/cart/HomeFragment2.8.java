package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.products.fetch.VariantFetcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeFragment2 extends BaseUpdateFragment {

    boolean isRefreshing = false;

    public boolean isLoaded = false;
    public boolean isPaused2 = false;
    public ArrayList<LayoutModel> layoutModels;
    private int screenWidth;

    private Utility utility;

    private ProgressDialog progressDialog = null;

    int pageIndex = 0;
    private AppHelper appUtils;

    private AppActionListener dataHelper;

    private final Messenger messenger = new Messenger(new MessageHandler());

    private ImageConfigModel imageConfig;

    public class HomeJsInterface extends JsBridge {
        private Context context;

        public HomeJsInterface(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String featureId = "";
                JSONObject request = new JSONObject(data);
                if (request.has("app_feature_id")) {
                    featureId = request.getString("app_feature_id");
                }
                switch (featureId) {
                    case "loginscreen":
                        Intent loginIntent = new Intent(HomeFragment2.this.activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(HomeFragment2.this.getString(R.string.tag_analytics_macro_source_screen),
                                HomeFragment2.this.getString(R.string.tag_source_screen_my_profile));
                        HomeFragment2.this.startActivityForResult(loginIntent, 201);
                        HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    case "registerscreen":
                        Intent registerIntent = new Intent(HomeFragment2.this.activity, LoginRegisterActivity.class);
                        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        HomeFragment2.this.startActivityForResult(registerIntent, 202);
                        HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        @JavascriptInterface
        public void addToCart(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                new VariantFetcher(SDKUtility.graphClient(), HomeFragment2.this.activity.getApplicationContext())
                        .withQuery(data).fetch()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                            @Override
                            public void onNext(ArrayList<ProductModel> list) {
                                try {
                                    for (int i = 0; i < list.size(); i++) {
                                        try {
                                            ProductModel model = list.get(i);
                                            ShoppingCartItem item = new ShoppingCartItem();
                                            item.setProduct(model);
                                            item.setQuantity(1);
                                            item.setVariantIndex(0);
                                            item.setVariant_id(((Variant) model.getVariantList().get(0)).getVariants_Id());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", HomeFragment2.this.getString(R.string.add));
                                            bundle.putString("SOURCE PAGE",
                                                    HomeFragment2.this.getString(R.string.tag_analytics_cart));
                                            bundle.putParcelable(HomeFragment2.this.getString(R.string.cart_item), item);
                                            HomeFragment2.this.sendRequest(9, bundle);
                                        } catch (Exception e) {
                                            //do nothing
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        });
            } catch (Exception e) {
                //do nothing
            }
        }

        @JavascriptInterface
        public void openCart() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject featureDetails = new JSONObject();
                featureDetails.put("feature_name",
                        HomeFragment2.this.sessionManager.getFeatureName(HomeFragment2.this.getString(R.string.config_shop_cart)));
                featureDetails.put("container_id", "2");
                Intent intent = new Intent(HomeFragment2.this.activity.getApplicationContext(),
                        MainActivityContainer.class);
                intent.putExtra("feature_details", featureDetails.toString());
                HomeFragment2.this.startActivity(intent);
                HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                //do nothing
            }
        }

        @JavascriptInterface
        public void openURLNew(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject request = new JSONObject(data);
                String type;
                if (request.has("type")) {
                    type = request.getString("type");
                } else {
                    type = "";
                }
                String url;
                if (request.has("url")) {
                    url = request.getString("url");
                } else {
                    url = "";
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(HomeFragment2.this.sessionManager.getHeaderBgColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(HomeFragment2.this.getResources(), R.drawable.arrow_left));
                            builder.a();
                            builder.build().launchUrl(HomeFragment2.this.activity, uri);
                            HomeFragment2.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;

                        case "in_app":
                            JSONObject feature = new JSONObject();
                            try {
                                String title;
                                if (!request.isNull("title")) {
                                    title = request.getString("title");
                                } else {
                                    title = "";
                                }
                                String requestMethod;
                                if (request.has("request_method")) {
                                    requestMethod = request.getString("request_method");
                                } else {
                                    requestMethod = "";
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    feature.put("feature_name", title);
                                } else {
                                    feature.put("feature_name", "");
                                }
                                feature.put("container_id", "4");
                                feature.put("app_details", HomeFragment2.this.appUtils.buildAppDetails(HomeFragment2.this.activity));
                                JSONObject elemJson;
                                if (!TextUtils.isEmpty(requestMethod) && requestMethod.equalsIgnoreCase("POST")) {
                                    elemJson = HomeFragment2.this.appUtils.buildRequestParams(
                                            HomeFragment2.this.activity.getApplicationContext(), (AddressModel) null);
                                    try {
                                        elemJson.put("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain());
                                        elemJson.put("screen", "home_page");
                                        elemJson.put("request_method", requestMethod);
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                } else {
                                    elemJson = new JSONObject();
                                }
                                elemJson.put("webview_url", url);
                                elemJson.put("url", url);
                                feature.put("elements_json", elemJson);
                                Intent intent = new Intent(HomeFragment2.this.activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature.toString());
                                HomeFragment2.this.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleAddToCartReply(msg);
                    break;

                case 10:
                    handleWishlistReply(msg);
                    break;

                case 55:
                    handleProductListReply(msg);
                    break;

                case 59:
                    handleProductReply(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_PRODUCT_ITEM = 1;
        private static final int VIEW_TYPE_FOOTER_ITEM = 2;

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    int position = (Integer) view.getTag();
                    ProductModel model = products.get(position);
                    CrashReporter.log(logPrefix
                            + "product_action_LinearLayout-ShareProductClickListener-id-" + model.getProduct_id());
                    StoreHelper.Companion.shareProduct(activity, model, getString(R.string.tag_analytics_home));
                } catch (Exception ex) {
                    new CrashReportTask(activity, ex, ClientCredentials.appId,
                            ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        }

        private Bitmap placeholderBitmap = null;
        private Bitmap likedIcon = null;
        private WishListClickListener handler = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int viewMode = 0;
        private String displayType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        private boolean showDiscount = true;
        private String textAlignment = "center";
        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private String actionsLabel;

        public ProductAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            this.layout = layoutModel;
            placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.placeholder_image);
            likedIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bookmark_filled_light_red);
            likedIcon = sessionManager.tintBitmap(likedIcon);
            handler = new WishListClickListener(layoutModel.getPosition());
            addToCartListener = new AddToCartClickListener(layoutModel, true);

            shareListener = new ShareClickListener();

            actionsLabel = prefs.getString(
                    getString(R.string.product_actions_home), "");

            //product listing config settings
            if (AppConfig.productListingConfig != null) {
                if (!layoutModel.getLayout_id().equals("2")) {
                    if (AppConfig.productListingConfig.gridConfigJsonObject != null
                            && !AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            displayType = AppConfig.productListingConfig.gridConfigJsonObject
                                    .getString("layout_id");
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    if (AppConfig.productListingConfig.gridConfigJsonObject != null
                            && !AppConfig.productListingConfig.gridConfigJsonObject
                            .isNull("content_alignment")) {
                        try {
                            textAlignment = AppConfig.productListingConfig.gridConfigJsonObject
                                    .getString("content_alignment");
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }

                if (AppConfig.productListingConfig.percentageConfigJsonObject != null
                        && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {

                    try {
                        showDiscount = AppConfig.productListingConfig.percentageConfigJsonObject
                                .getBoolean("show");
                    } catch (Exception e) {
                        // do nothing
                    }

                }

                if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null
                        && !AppConfig.productListingConfig.originalPriceConfigJsonObject
                        .isNull("show")) {

                    try {
                        showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject
                                .getBoolean("show");
                    } catch (Exception e) {
                        // do nothing
                    }

                }

                if (AppConfig.productListingConfig.priceConfigJsonObject != null
                        && !AppConfig.productListingConfig.priceConfigJsonObject
                        .isNull("show")) {

                    try {
                        showPrice = AppConfig.productListingConfig.priceConfigJsonObject
                                .getBoolean("show");
                    } catch (Exception e) {
                        // do nothing
                    }

                }
            }

        }

        public ProductAdapter(LayoutModel layoutModel, int viewMode) {
            this(layoutModel);
            this.viewMode = viewMode;
        }

        @Override
        public int getItemViewType(int position) {
            if (isLimitReached(position)) {
                return VIEW_TYPE_FOOTER_ITEM;
            } else {
                return VIEW_TYPE_PRODUCT_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {
            View v = null;
            int height = -1, width = -1;
            switch (viewType) {
                case VIEW_TYPE_PRODUCT_ITEM:
                    switch (layout.getLayout_id()) {
                            case "horizontal_scroll":
                                height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                width = height;
                                if (imageConfig != null) {
                                    switch (imageConfig.getImage_view_type()) {
                                        case "vertical": {
                                            height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                            break;
                                        }
                                        case "square": {
                                            height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                            break;
                                        }
                                        default: {
                                            // do nothing
                                        }
                                    }
                                }

                                if (displayType.equals("2")) {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                } else {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null, false);
                                }

                                return new ProductViewHolder(v, width, height);
                        case "2":
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = (int) (width * 1.5);
                                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                        break;
                                    }
                                    case "square": {
                                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        height = width;
                                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                        break;
                                    }
                                    default: {
                                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                                    }
                                }
                            } else {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                            }
                            return new ProductViewHolder(v, width, height);
                        case "1":
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        width = screenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        height = (int) ((screenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)) * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        if (displayType.equals("2")) {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                        } else {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null, false);
                                        }
                                        break;
                                    }
                                    case "square": {
                                        width = screenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                        height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        if (displayType.equals("2")) {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                        } else {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_1, null, false);
                                        }
                                        break;
                                    }
                                    default: {
                                        if (displayType.equals("2")) {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                        } else {
                                            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null, false);
                                        }
                                    }
                                }
                            } else {
                                if (displayType.equals("2")) {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                                } else {
                                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item, null, false);
                                }
                            }

                            return new ProductViewHolder(v, width, height);

                        case "horizontal_carousel":
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            width = height;
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    case "square": {
                                        height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    default: {
                                        // do nothing
                                    }
                                }
                            }

                            if (displayType.equals("2")) {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                            } else {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null, false);
                            }

                            return new ProductViewHolder(v, width, height);

                        case "horizontal_grid":
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            width = height;
                            if (imageConfig != null) {
                                switch (imageConfig.getImage_view_type()) {
                                    case "vertical": {
                                        height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    case "square": {
                                        height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                        break;
                                    }
                                    default: {
                                        // do nothing
                                    }
                                }
                            }

                            if (displayType.equals("2")) {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_item_2, null, false);
                            } else {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_card_item, null, false);
                            }

                            return new ProductViewHolder(v, width, height);

                        default:
                            break;
                    }
                    return new ProductViewHolder(v, width, height);

                case VIEW_TYPE_FOOTER_ITEM:
                    height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    width = height;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "vertical": {
                                height = (int) (height * 1.5) - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                                break;
                            }
                            case "square": {
                                height = height - (int) (activity.getResources().getDimension(R.dimen.item_margin) * 2.5);
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                                break;
                            }
                            default: {
                                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                            }
                        }
                    } else {
                        v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_grid_footer_card_item, null, false);
                    }

                    return new HomeFragment2.CollectionViewHolder(v, width, height);
                default:
                    break;
            }

            return null;
        }

        public boolean isLimitReached(int position) {
            if (layout.getLimit() > 0 && position == layout.getLimit()) {
                return true;
            } else {
                return false;
            }
        }

    }
}
