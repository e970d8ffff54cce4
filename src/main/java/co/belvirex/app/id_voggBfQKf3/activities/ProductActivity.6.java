package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.id_voggBfQKf3.cart.VariantChooserFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.f.b.t;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callbacks.ListScrollListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity implements ListScrollListener {
    public AppHelper appHelper;
    private AlertDialog loadingDialog;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> collectionsByPosition;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private LayoutModel layoutModel;
    private Messenger messenger;
    private DotProgressBar progressBar;
    private LinearLayout containerLayout = null;
    TextView headerTextView = null;
    TextView subHeaderTextView = null;
    SortClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener filterClickListener = null;
    private ArrayList<ProductModel> products = null;
    /**
     * Stays empty unless a caller sets it; an empty id is not replaced with anything in the shown
     * code.
     */
    private String collectionId = "";
    private boolean showOutOfStock = true;
    private String collectionTitle = "";
    String sourcePage = "";
    private String layoutType = "1";
    /**
     * -1 means no ad slots; any other value n puts an ad row after every n product rows (see
     * getItemViewType).
     */
    private int adInterval = -1;
    private boolean showPrice = true;
    private boolean showCompareAtPrice = true;
    private boolean showDiscount = true;
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.loadPageConfig();
            ProductActivity.this.openLiveStreamList();
        }
    };

    /**
     * Dispatches replies by msg.what: 9 logout, 10 item changed, 12 sort, 33 filter, 34 defaults,
     * 59 product data. Any other code falls through to the base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i == 9) {
                ProductActivity.this.handleLogoutResponse(msg);
            } else if (i == 10) {
                ProductActivity.this.handleItemChanged(msg);
            } else if (i == 12) {
                ProductActivity.this.handleSortResponse(msg);
            } else if (i != 33) {
                if (i != 34) {
                    if (i != 59) {
                        super.handleMessage(msg);
                    } else {
                        ProductActivity.this.handleProductResponse(msg);
                    }
                } else {
                    ProductActivity.this.handleDefaultsResponse(msg);
                }
            } else {
                ProductActivity.this.handleFilterResponse(msg);
            }
        }
    }

    /**
     * Handles the add-to-cart tap on a listing row. The row's adapter position must be set as the
     * view tag, and a tap on a view with no tag is ignored.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * Only read when addAsUpdate is false. A value above 0 turns the add into a cart update
         * carrying that quantity.
         */
        private int quantity;
        boolean addAsUpdate;

        public AddToCartClickListener(boolean addAsUpdate2) {
            this.addAsUpdate = addAsUpdate2;
        }

        public void setQuantity(int q) {
            this.quantity = q;
        }

        @Override
        public void onClick(View v) {
            boolean showVariantOptions;
            String selectedOptions;
            // The tag is used directly as an index into products, so it must match the product
            // list index and not a position shifted by header or extra rows.
            final Integer position = (Integer) v.getTag();
            if (position != null) {
                if (!ProductActivity.this.connectivity.isConnected()) {
                    ProductActivity productActivity = ProductActivity.this;
                    productActivity.showToast(productActivity.getResources().getString(co.belvirex.app.store.R.string.internet_unavailble));
                } else if (ProductActivity.this.products != null && ProductActivity.this.products.size() > 0) {
                    final ProductModel product = (ProductModel) ProductActivity.this.products.get(position.intValue());
                    CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                    // Builds "\nOption : Value" lines from the first variant, pairing the
                    // product's options and the variant's options by index. The product option
                    // list must have at least as many entries as the variant option list.
                    String selectedOptions2 = "";
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        Variant variant = product.getVariantList().get(0);
                        ArrayList<ProductOptions> optionList = product.getOptionList();
                        ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                        if (!(variantOptions == null || optionList == null || variantOptions.size() <= 0 || optionList.size() <= 0)) {
                            for (int i = 0; i < variantOptions.size(); i++) {
                                selectedOptions2 = selectedOptions2 + "\n" + optionList.get(i).getName() + " : " + variantOptions.get(i).getName();
                            }
                        }
                    }
                    // An add (addAsUpdate false) always uses the default-title text, which later
                    // forces the direct-add branch and skips the chooser.
                    if (!this.addAsUpdate) {
                        selectedOptions = ProductActivity.this.getResources().getString(co.belvirex.app.store.R.string.default_title_value);
                    } else {
                        selectedOptions = selectedOptions2;
                    }
                    // Decides from the listing settings whether the variant chooser is shown or the product is added directly
                    if (AppConfig.appSettings != null) {
                        try {
                            String option = AppConfig.appSettings.getString("variant_options_display_type");
                            switch (option) {
                                case "hide_single_variant":
                                    // With "hide_single_variant", the chooser appears only when
                                    // there are two or more variants.
                                    showVariantOptions = product.getVariantList() != null && product.getVariantList().size() >= 2;
                                    break;
                                case "hide":
                                    showVariantOptions = false;
                                    break;
                                // With "hide_listed_options", the chooser is hidden only when
                                // every product option name appears in option_list. A product with
                                // no options counts as fully listed, so the chooser is hidden. A
                                // null or empty option_list shows the chooser.
                                case "hide_listed_options":
                                    if (AppConfig.appSettings.isNull("option_list")) {
                                        showVariantOptions = true;
                                    } else {
                                        JSONArray optionListArray = AppConfig.appSettings.getJSONArray("option_list");
                                        if (optionListArray.length() > 0) {
                                            ArrayList<ProductOptions> productOptions = product.getOptionList();
                                            boolean allOptionsListed = true;
                                            if (productOptions != null && productOptions.size() > 0) {
                                                for (int i2 = 0; i2 < productOptions.size() && allOptionsListed; i2++) {
                                                    boolean listed = false;
                                                    for (int j = 0; j < optionListArray.length(); j++) {
                                                        if (optionListArray.getString(j).equals(productOptions.get(i2).getName())) {
                                                            listed = true;
                                                            break;
                                                        }
                                                    }
                                                    allOptionsListed = listed;
                                                }
                                            }
                                            showVariantOptions = !allOptionsListed;
                                        } else {
                                            showVariantOptions = true;
                                        }
                                    }
                                    break;
                                default:
                                    showVariantOptions = true;
                                    break;
                            }
                        } catch (Exception e) {
                            showVariantOptions = true;
                        }
                    } else {
                        showVariantOptions = true;
                    }
                    // The chooser path needs both real option text (not the default title) and
                    // showVariantOptions. Otherwise the product goes to the direct-add or
                    // subscription path below.
                    if (!selectedOptions.contains(ProductActivity.this.getResources().getString(co.belvirex.app.store.R.string.default_title_value)) && showVariantOptions) {
                        if (product.isOutOfStock) {
                            ProductActivity productActivity2 = ProductActivity.this;
                            productActivity2.showToast(productActivity2.getString(co.belvirex.app.store.R.string.no_quantity));
                        } else if (!product.isAllDetailsAvailable()) {
                            // If details are incomplete, the full product is fetched first. The
                            // chooser then opens from the callback, and only if the fetched
                            // product has options.
                            ProductActivity.this.loadingDialog.show();
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = ProductActivity.this.metafieldIdentifiers;
                            ProductActivity.this.appHelper.fetchProduct(ProductActivity.this.getApplicationContext(), product, configModel, ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_plp), new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object object) {
                                    if (ProductActivity.this.loadingDialog != null || ProductActivity.this.loadingDialog.isShowing()) {
                                        ProductActivity.this.loadingDialog.dismiss();
                                    }
                                    if (object != null && (object instanceof ProductModel)) {
                                        ProductModel productModel = (ProductModel) object;
                                        productModel.setIsAllDetailsAvailable(true);
                                        if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                            // Swaps the fully loaded product into the same list
                                            // slot so later taps skip the fetch.
                                            ProductActivity.this.products.remove(product);
                                            ProductActivity.this.products.add(position.intValue(), productModel);
                                            VariantChooserFragment fragment = new VariantChooserFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("SOURCE PAGE", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_plp));
                                            bundle.putParcelable("TAG", productModel);
                                            bundle.putBoolean(ProductActivity.this.getString(co.belvirex.app.store.R.string.json_key_show_out_of_stock_products), ProductActivity.this.showOutOfStock);
                                            fragment.setArguments(bundle);
                                            fragment.a(ProductActivity.this.getSupportFragmentManager(), fragment.getTag());
                                        }
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object object) {
                                    if (ProductActivity.this.loadingDialog != null || ProductActivity.this.loadingDialog.isShowing()) {
                                        ProductActivity.this.loadingDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            // This marks the product as complete without loading anything. The
                            // check below then opens the chooser with the data already held.
                            product.setIsAllDetailsAvailable(true);
                        }
                        if (product != null && product.isAllDetailsAvailable() && product.getOptionList() != null && product.getOptionList().size() > 0) {
                            VariantChooserFragment fragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(ProductActivity.this.getString(co.belvirex.app.store.R.string.json_key_show_out_of_stock_products), ProductActivity.this.showOutOfStock);
                            bundle.putParcelable("TAG", product);
                            bundle.putString("SOURCE PAGE", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_plp));
                            fragment.setArguments(bundle);
                            fragment.a(ProductActivity.this.getSupportFragmentManager(), fragment.getTag());
                        }
                    } else if (!ProductActivity.this.isSubscriptionEnabled() || product.getVariantList().size() != 1 || product.isOutOfStock || product.getVariantList().get(0).getVariantSubscriptionPlanModel() == null) {
                        // A direct add always takes the first variant with quantity 1 and no
                        // selling plan.
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setProduct(product);
                        shoppingCartItem.setSelling_plan_id("");
                        shoppingCartItem.setAvailableForSale(true);
                        shoppingCartItem.setQuantity(1);
                        shoppingCartItem.setVariantIndex(0);
                        shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("TAG", ProductActivity.this.getString(co.belvirex.app.store.R.string.add));
                        // The update request sends the listener quantity as the item quantity, and
                        // quantity + 1 under "ID". For example, quantity 2 sends quantity 2 and ID
                        // 3.
                        if (!this.addAsUpdate && this.quantity > 0) {
                            shoppingCartItem.setQuantity(this.quantity);
                            bundle2.putString("TAG", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_update));
                            bundle2.putInt("ID", this.quantity + 1);
                        }
                        bundle2.putString(ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_feature_name), ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_productlisting));
                        bundle2.putParcelable(ProductActivity.this.getString(co.belvirex.app.store.R.string.cart_item), shoppingCartItem);
                        // An empty sourcePage falls back to the category analytics tag.
                        if (TextUtils.isEmpty(ProductActivity.this.sourcePage)) {
                            bundle2.putString("SOURCE PAGE", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_category));
                        } else {
                            bundle2.putString("SOURCE PAGE", ProductActivity.this.sourcePage);
                        }
                        // The SOURCE extra is sent only for a "limespot" layout that has non-empty
                        // extra details.
                        if (!(ProductActivity.this.layoutModel == null || !ProductActivity.this.layoutModel.getType().equals("limespot") || TextUtils.isEmpty(ProductActivity.this.layoutModel.getExtra_details()))) {
                            bundle2.putString("SOURCE", String.valueOf(ProductActivity.this.layoutModel.getExtra_details()));
                        }
                        bundle2.putInt("product_position", position.intValue());
                        // Code 9 sends the cart request to the service; replies come back through
                        // MessageHandler.
                        ProductActivity.this.sendMessage(9, bundle2);
                    } else {
                        VariantChooserFragment fragment2 = new VariantChooserFragment();
                        Bundle bundle3 = new Bundle();
                        bundle3.putParcelable("TAG", product);
                        bundle3.putBoolean(ProductActivity.this.getString(co.belvirex.app.store.R.string.json_key_show_out_of_stock_products), ProductActivity.this.showOutOfStock);
                        fragment2.setArguments(bundle3);
                        fragment2.a(ProductActivity.this.getSupportFragmentManager(), fragment2.getTag());
                    }
                }
            }
        }
    }

    /**
     * Adapter rows run in this order: an optional header at position 0, then product rows,
     * optional collection rows keyed by adapter position, optional ad rows, and a footer at the
     * end.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure here, such as a missing tag or an out-of-range index, is caught
                    // and reported rather than crashing the tap.
                    int position = ((Integer) v.getTag()).intValue();
                    ProductModel productModel = (ProductModel) ProductActivity.this.products.get(position);
                    CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    StoreHelper.instance.shareProduct(ProductActivity.this, productModel, ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_productlisting));
                } catch (Exception ex) {
                    new CrashReportTask(ProductActivity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute(new String[0]).execute(new String[0]);
                }
            }
        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View view) {
                super(view);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                ((RelativeLayout) view.findViewById(co.belvirex.app.store.R.id.home_dummy_layout)).setLayoutParams(new RelativeLayout.LayoutParams(-1, (int) ProductActivity.this.getResources().getDimension(co.belvirex.app.store.R.dimen.top_margin_60)));
            }
        }

        private final Context context;
        private final View rootView;
        private t imageLoader;
        private final int columnCount = 1;
        private int headerCount = 0;
        private int extraItemCount = 0;
        private Bitmap placeholderBitmap = null;
        private Bitmap likedBitmap = null;
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener shareListener = null;
        private ShareClickListener shareClickListener = null;
        private String alignment = "center";
        private String actionsPLP;

        public ProductAdapter(View root, Context context2) {
            this.context = context2;
            this.rootView = root;
            this.imageLoader = ImageLoader.create(context2);
            this.placeholderBitmap = BitmapFactory.decodeResource(context2.getResources(), 2131231191);
            this.likedBitmap = BitmapFactory.decodeResource(context2.getResources(), 2131231192);
            this.likedBitmap = PlobalFunctions.tintBitmap(this.likedBitmap);
            this.shareListener = new WishListClickListener();
            // true makes the listing's add taps follow the option-text path instead of the update
            // path.
            this.addToCartListener = new AddToCartClickListener(true);
            this.shareClickListener = new ShareClickListener();
            this.actionsPLP = ProductActivity.this.prefs.getString(ProductActivity.this.getString(co.belvirex.app.store.R.string.product_actions_plp), "");
            // Each setting is read only when its JSON object exists and the key is non-null. Any
            // read error keeps the current default.
            if (AppConfig.productListingConfig != null) {
                if (!(AppConfig.productListingConfig.gridConfigJsonObject == null || AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id"))) {
                    try {
                        // This writes to the activity's field, so building an adapter changes
                        // layoutType for the whole activity.
                        ProductActivity.this.layoutType = AppConfig.productListingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (!(AppConfig.productListingConfig.gridConfigJsonObject == null || AppConfig.productListingConfig.gridConfigJsonObject.isNull("content_alignment"))) {
                    try {
                        this.alignment = AppConfig.productListingConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e2) {
                    }
                }
                if (!(AppConfig.productListingConfig.percentageConfigJsonObject == null || AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show"))) {
                    try {
                        ProductActivity.this.showDiscount = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e3) {
                    }
                }
                if (!(AppConfig.productListingConfig.originalPriceConfigJsonObject == null || AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show"))) {
                    try {
                        ProductActivity.this.showCompareAtPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e4) {
                    }
                }
                if (!(AppConfig.productListingConfig.priceConfigJsonObject == null || AppConfig.productListingConfig.priceConfigJsonObject.isNull("show"))) {
                    try {
                        ProductActivity.this.showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e5) {
                    }
                }
            }
            // The counts are fixed when the adapter is built. Later changes to hasHeader or
            // collectionsByPosition are not reflected until a new adapter is created.
            if (ProductActivity.this.hasHeader) {
                this.headerCount = 1;
            }
            if (ProductActivity.this.collectionsByPosition != null && ProductActivity.this.collectionsByPosition.size() > 0) {
                this.extraItemCount = ProductActivity.this.collectionsByPosition.size();
            }
        }

        public boolean isHeaderPosition(int position) {
            return ProductActivity.this.hasHeader && position == 0;
        }

        /**
         * With no products, position 0 is the footer. Otherwise the footer sits right after
         * products, header and extras. For example, 10 products, a header and 2 collections put
         * the footer at 13.
         */
        public boolean isFooterPosition(int position) {
            if (ProductActivity.this.products == null || ProductActivity.this.products.size() <= 0) {
                return position == 0;
            }
            if (position == ProductActivity.this.products.size() + this.headerCount + this.extraItemCount) {
                return true;
            }
            return false;
        }

        /**
         * Type codes: 0 header, 1 product, 2 footer, 3 ad, 4 collection. Header and footer are
         * checked before ads so they are never replaced.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            }
            if (isFooterPosition(position)) {
                return 2;
            }
            if (ProductActivity.this.adInterval == -1) {
                return getExtraViewType(position);
            }
            // p is a 1-based row count used for ad spacing. With no header, position 0 gives p =
            // 1.
            int p = position + 1;
            if (ProductActivity.this.hasHeader) {
                p--;
            }
            // On non-collection rows, all extra rows are subtracted, not only those above this
            // position.
            if (ProductActivity.this.collectionsByPosition != null && ProductActivity.this.collectionsByPosition.size() > 0 && !ProductActivity.this.collectionsByPosition.containsKey(Integer.valueOf(position))) {
                p -= this.extraItemCount;
            }
            // Every (adInterval + 1)th counted row becomes an ad. For example, with adInterval 4,
            // p = 5, 10, 15 and so on are ads. A collection row can also land on an ad slot,
            // because this check runs before getExtraViewType.
            if (p % (ProductActivity.this.adInterval + 1) == 0) {
                return 3;
            }
            return getExtraViewType(position);
        }

        /**
         * Returns 4 for positions registered in collectionsByPosition, and 1 for everything else.
         */
        private int getExtraViewType(int position) {
            if (ProductActivity.this.collectionsByPosition == null || !ProductActivity.this.collectionsByPosition.containsKey(Integer.valueOf(position))) {
                return 1;
            }
            return 4;
        }
    }
}
