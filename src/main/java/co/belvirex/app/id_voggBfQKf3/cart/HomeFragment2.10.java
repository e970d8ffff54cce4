package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeFragment2 extends BaseUpdateFragment {

    public ArrayList<LayoutModel> layoutModels;
    private View emptyView;
    boolean isRefreshing = false;
    /**
     * Replies to sendRequest3 come back through this messenger and run on the handler's thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * This prefix starts every crash-log breadcrumb from this screen, so the entries can be told
     * apart from other pages.
     */
    private String analyticsPrefix = "HomPgNew-";

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AlertDialog alertDialog;
    private AppHelper appUtils;
    private ProgressDialog progressDialog = null;

    /**
     * This is passed to the variant chooser and decides whether out-of-stock variants are listed.
     */
    private boolean showOutOfStock = true;

    // Dispatches the replies that arrive through the messenger
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The cases match the request codes sent with sendRequest3: 9 for the cart and 10 for
            // the wishlist. Any other code falls through to the default Handler.
            switch (message.what) {
                case 55:
                    handleProductListResponse(message);
                    break;
                case 9:
                    handleActionMessage(message);
                    break;
                case 10:
                    handleWishlistMessage(message);
                    break;
                case 59:
                    handleSectionProductsResponse(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private Bitmap placeholderBitmap = null;
        private Bitmap likedIcon = null;
        private WishListClickListener wishListListener = null;
        private ShareClickListener shareListener = null;
        /**
         * This adds rows beyond the layout limit and counts only when products exist.
         */
        private int extraItemCount = 0;
        private String textAlignment = "center";

        public void setProducts(LayoutModel layout) {
            products = layout.getProductModel();
        }

        @Override
        public int getItemCount() {
            if (products == null || products.size() == 0) {
                return 0;
            }
            // The count is the layout limit plus extraItemCount, not the list size. A null or
            // empty product list always yields 0, so the layout is never read when there is
            // nothing to bind.
            return layout.getLimit() + extraItemCount;
        }

        public void onWishListClicked(int position, int ap, ImageView morandiMagnifyingglasballIcon) {
            // selectedIndex is a fragment field, so the reply handler can find the product. A
            // second tap before the reply overwrites it.
            selectedIndex = position;
            ProductModel product = products.get(selectedIndex);
            CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
            // With a local wishlist, the toast depends on whether the product is already listed.
            // The request is sent tagged "add" either way, and the receiver decides between add
            // and remove.
            if (!AppConfig.ApiSettings.serverWishlistEnabled) {
                if (cartManager.indexInWishList(product) != -1) {
                    showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                    // The pending flag is set on both paths, so it marks any wishlist request in
                    // flight, not just adds.
                    isWishlistRequestPending = true;
                } else {
                    showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                    isWishlistRequestPending = true;
                }
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.add));
                b.putInt("adapter_position", ap);
                b.putInt("product_position", selectedIndex);
                b.putParcelable(getString(R.string.wish_list), product);
                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest3(10, b);
            } else {
                // A server wishlist needs the network. Without one, the method returns before any
                // state or icon changes.
                if (!dataManager.isNetworkAvailable()) {
                    showCustomToast(getString(R.string.internet_unavailble));
                    return;
                }
                // A server wishlist also needs a logged-in user with a loaded customer. Otherwise
                // login opens with request code 201, and the result comes back to this fragment.
                if (Utility.getInstance(activity).IsUserLoggedIn() &&
                        SDKUtility.getCustomer() != null) {
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    b.putInt("adapter_position", ap);
                    b.putInt("product_position", selectedIndex);
                    b.putParcelable(getString(R.string.wish_list), product);
                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    // The server wishlist is keyed by the first variant, so the product must have
                    // at least one variant.
                    b.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                    sendRequest3(10, b);
                    // The icon tag records the shown state as "like" or "unlike". It is flipped
                    // right after the request is sent, before any reply, so the icon changes at
                    // once.
                    if (morandiMagnifyingglasballIcon.getTag().toString().equalsIgnoreCase("unlike")) {
                        morandiMagnifyingglasballIcon.setTag("like");
                        morandiMagnifyingglasballIcon.setImageBitmap(
                                BitmapFactory.decodeResource(activity.getResources(),
                                        R.drawable.morandi_magnifyingglasball_liked));
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                        isWishlistRequestPending = true;
                    } else {
                        morandiMagnifyingglasballIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.morandi_magnifyingglasball_unliked));
                        morandiMagnifyingglasballIcon.setTag("unlike");
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                        isWishlistRequestPending = true;
                    }

                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                    // The request is started from the fragment, not the activity, so
                    // onActivityResult with 201 arrives here.
                    HomeFragment2.this.startActivityForResult(intent, 201);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        }

        class AddToCartClickListener implements View.OnClickListener {

            private LayoutModel layout;
            int adapterPosition;
            private int quantity;
            boolean useDefaultTitle;

            public AddToCartClickListener(LayoutModel layout, boolean whetherToPickDefaultTitle) {
                // The section position is read once, when the listener is built. It is sent back
                // as "adapter_position" so the reply can find the section.
                this.adapterPosition = layout.getPosition();
                this.layout = layout;
                this.useDefaultTitle = whetherToPickDefaultTitle;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View v) {
                // The view tag holds the product index into products. A null tag makes the click
                // do nothing.
                Integer pos = (Integer) v.getTag();
                if (pos != null) {
                    if (dataManager.isNetworkAvailable()) {
                        String varientId = "";
                        if (products != null && products.size() > 0) {
                            // The index is taken from the tag at click time, not from
                            // adapterPosition, which identifies the layout section for the reply.
                            final ProductModel product = products.get(pos);
                            CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String variantTitle = "";
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant1 = product.getVariantList().get(0);
                                if (variant1.getVariants_Id() != null) {
                                    varientId = variant1.getVariants_Id();
                                }
                                variantTitle = buildVariantOptionsText(product, variant1);
                            }
                            String variantTitle2 = useDefaultTitle ? variantTitle : getResources().getString(R.string.default_title_value);
                            boolean toShowVariants = shouldShowVariantOptions(product);
                            // Add straight to the cart when there is nothing to choose
                            if ((!TextUtils.isEmpty(varientId) && variantTitle2.contains(getResources().getString(R.string.default_title_value))) || !toShowVariants) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem sci = new ShoppingCartItem();
                                sci.setProduct(product);
                                sci.setQuantity(1);
                                sci.setAvailableForSale(true);
                                sci.setSelling_plan_id("");
                                sci.setVariantIndex(0);
                                // The cart item always uses the first variant, at index 0,
                                // matching the variant checked above.
                                sci.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle b = new Bundle();
                                b.putString("TAG", getString(R.string.add));
                                // A positive quantity on a non-default-title listener turns the
                                // add into an update. The item carries that quantity and "ID" is
                                // one more than it, so quantity 2 sends TAG update with ID 3.
                                if (!useDefaultTitle && quantity > 0) {
                                    sci.setQuantity(quantity);
                                    b.putString("TAG", getString(R.string.tag_update));
                                    b.putInt("ID", quantity + 1);
                                }
                                b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                b.putParcelable(getString(R.string.cart_item), sci);
                                b.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                if (layout != null) {
                                    // Only "limespot" sections with non-empty extra details pass
                                    // those details on as "SOURCE".
                                    if (layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                        b.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                    }
                                }
                                b.putInt("adapter_position", adapterPosition);
                                b.putInt("product_position", pos);
                                // Code 9 is the cart request. Its reply comes back through
                                // MessageHandler as message.what 9.
                                sendRequest3(9, b);
                            } else {
                                if (product.isOutOfStock) {
                                    showCustomToast(getString(R.string.no_quantity));
                                } else if (!product.isAllDetailsAvailable()) {
                                    // The fetch dialog is not shown on a finishing activity.
                                    // Errors from show are printed and the fetch still proceeds.
                                    if (!requireActivity().isFinishing())
                                        try {
                                            alertDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    ConfigModel params = new ConfigModel();
                                    params.object1 = metafieldIdentifiers;
                                    // The metafield identifiers go along in object1, so the
                                    // fetched product includes those metafields.
                                    appUtils.fetchProduct(activity, product,
                                            params, getString(R.string.tag_analytics_home),
                                            new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object o) {
                                                    if (alertDialog != null || alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    if (progressDialog != null ||
                                                            progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    if (o != null) {
                                                        if (o instanceof ProductModel) {
                                                            ProductModel completeProductModel = (ProductModel) o;
                                                            // The flag is set before the product is stored, so
                                                            // the stored copy is never fetched again.
                                                            completeProductModel.setIsAllDetailsAvailable(true);
                                                            // The chooser is shown only when the fetched product
                                                            // has options. Otherwise the loading dialogs are
                                                            // just dismissed and nothing else happens.
                                                            if (completeProductModel.getOptionList() != null &&
                                                                    completeProductModel.getOptionList().size() >
                                                                            0) {
                                                                // The summary product is swapped for the fully
                                                                // fetched one at the same index, so position 3 stays
                                                                // position 3. Later taps on it then skip the fetch
                                                                // because its details are marked available.
                                                                products.remove(product);
                                                                products.add(pos, completeProductModel);
                                                                if (alertDialog != null ||
                                                                        alertDialog.isShowing()) {
                                                                    alertDialog.dismiss();
                                                                }
                                                                if (completeProductModel.getOptionList() != null &&
                                                                        completeProductModel.getOptionList().size() >
                                                                                0) {
                                                                    VariantChooserFragment dialogFragment = new VariantChooserFragment();
                                                                    Bundle args = new Bundle();
                                                                    args.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                    args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                                    args.putParcelable("TAG", completeProductModel);
                                                                    dialogFragment.setArguments(args);
                                                                    dialogFragment.show(activity.getSupportFragmentManager(),
                                                                            dialogFragment.getTag());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onTaskFailed(Object o) {
                                                    // On failure only the dialogs are closed. The
                                                    // product stays as it was and a later tap tries
                                                    // again.
                                                    dismissDialogs();
                                                }
                                            });
                                } else product.setIsAllDetailsAvailable(true);
                                // This opens the chooser only when the details were already at
                                // hand. After a fetch has started, the chooser is opened from
                                // onTaskCompleted instead.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        VariantChooserFragment dialogFragment = new VariantChooserFragment();
                                        Bundle args = new Bundle();
                                        args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        args.putParcelable("TAG", product);
                                        args.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        dialogFragment.setArguments(args);
                                        dialogFragment.show(activity.getSupportFragmentManager(),
                                                dialogFragment.getTag());
                                    }
                                }
                            }
                        }
                    } else {
                        // Without a network, any open dialogs are closed before the toast, so no
                        // spinner is left showing.
                        dismissDialogs();
                        showCustomToast(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        class WishListClickListener implements View.OnClickListener {

            int adapterPosition;

            public WishListClickListener(int adapterPosition) {
                this.adapterPosition = adapterPosition;
            }

            @Override
            public void onClick(View view) {
                // The tag must be an Integer product index. A missing tag throws here, unlike the
                // add-to-cart listener.
                selectedIndex = ((Integer) view.getTag()).intValue();
                ProductModel product = products.get(selectedIndex);
                CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                if (!AppConfig.ApiSettings.serverWishlistEnabled) {
                    if (cartManager.indexInWishList(product) != -1) {
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                        isWishlistRequestPending = true;
                    } else {
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                        isWishlistRequestPending = true;
                    }
                    Bundle b = new Bundle();
                    b.putString("TAG", getString(R.string.add));
                    b.putInt("adapter_position", adapterPosition);
                    b.putInt("product_position", selectedIndex);
                    b.putParcelable(getString(R.string.wish_list), product);
                    b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest3(10, b);
                } else {
                    // Here the icon is not changed locally. Its state is left for the reply to
                    // code 10.
                    if (!dataManager.isNetworkAvailable()) {
                        showCustomToast(getString(R.string.internet_unavailble));
                        return;
                    }
                    if (Utility.getInstance(activity).IsUserLoggedIn() &&
                            SDKUtility.getCustomer() != null) {
                        Bundle b = new Bundle();
                        b.putString("TAG", getString(R.string.add));
                        b.putInt("adapter_position", adapterPosition);
                        b.putInt("product_position", selectedIndex);
                        b.putParcelable(getString(R.string.wish_list), product);
                        b.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // As in onWishListClicked, the first variant's id identifies the product
                        // to the server wishlist.
                        b.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        sendRequest3(10, b);
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        HomeFragment2.this.startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure while sharing, such as a bad tag or index, is reported through
                    // CrashReportTask instead of crashing the list.
                    int position = (int) v.getTag();
                    ProductModel product = products.get(position);
                    CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    StoreHelper.instance.shareProduct(activity, product, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        }
    }

    private int selectedIndex = -1;
    private AppSession cartManager;
    public boolean isLoadedForCurrencyChange = false;
    public boolean isPaused2 = false;
    private boolean isWishlistRequestPending = false;

    private AppActionListener dataHelper;
    private Utility utility;

}
