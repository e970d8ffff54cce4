package co.belvirex.app.id_voggBfQKf3.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.algolia.AlgoliaSearchManager;

import io.a.h_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.BundleListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseActivity implements BundleListener {
    AlertDialog alertDialog = null;
    FilterClickListener sortClickListener = null;
    public static ProductActivity instance;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    private String tag = "";
    private String sortBy = "";
    private ArrayList<MetaFieldModel> metaFields;
    private boolean isLoading = false;
    private boolean productsEnd = false;
    private boolean filtersApplied = false;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private RecyclerView productRecyclerView;
    private DotProgressBar bottomLoader;
    private TextView endMessage;
    private String title;
    public AppHelper appConfig4;
    private BottomSheetDialog bottomSheet;
    private IntegrationsModel appIntegrations;
    private RelativeLayout buttonsLayout;
    private ImageView filterIcon;
    private ImageView headerIconRight;
    private RelativeLayout contentLayout;
    private Button retryButton;
    private boolean hasError;
    private View buttonsDivider;
    private DotProgressBar progressBar;
    TextView firstLabel = null;
    TextView secondLabel = null;

    /**
     * Loads one page of a category through the search manager and hands it to showProducts. The
     * result is observed on a different scheduler from the one it is subscribed on. Errors and
     * completion are ignored, so a failed request leaves the loader state exactly as it was.
     */
    private void loadCategoryProducts(final CategoryModel categoryModel, String s) {
        AlgoliaSearchManager.getInstance().getProducts(getApplicationContext(), categoryModel.getCategory_id(),
                categoryModel.getHandle(), sortBy, appIntegrations, s, getString(R.string.source_screen_search),
                6).a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b()).c(new h_2() {
            @Override
            public void onNext(Object o) {
                handleResponse((ConfigModel) o);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(io.a.b.b_2 d) {
                // Registering the subscription in disposables lets it be cleared together with the
                // activity's other work.
                disposables.a(d);
            }

            // Only a non-empty JSON status object in object2 with REQUEST_STATUS true reaches
            // showProducts. An unsuccessful or empty response is dropped here without clearing
            // isLoading.
            public void handleResponse(ConfigModel response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.object2 != null)
                        jsonObject = (JSONObject) response.object2;

                    if (jsonObject != null && jsonObject.length() > 0) {
                        boolean success = jsonObject.getBoolean("REQUEST_STATUS");

                        if (jsonObject.has(getString(R.string.keywords))) {
                            // The keywords value is read, but the result is discarded.
                            jsonObject.getString(getString(R.string.keywords));
                        }
                        if (success) {

                            if (jsonObject.has("products_end")) {
                                // productsEnd keeps its previous value when the response omits the
                                // flag. It is written again in showProducts from the same value.
                                productsEnd = jsonObject.getBoolean("products_end");
                            }

                            // These locals shadow the fields of the same names. The page list and
                            // tag go to showProducts, which appends them to the field list.
                            ArrayList<ProductModel> products = null;
                            if (response.object1 != null) {
                                products = (ArrayList<ProductModel>) response.object1;
                            }

                            String tag = "";
                            if (jsonObject.has("TAG")) {
                                tag = jsonObject.getString("TAG");
                            }

                            // Metafields are fetched only when identifiers are configured. The
                            // adapter is refreshed when they arrive, which can be after the
                            // products are already shown.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appConfig4.fetchMetafields(getApplicationContext(), products, disposables,
                                        hasError, false, metafieldIdentifiers, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object o) {
                                                if (productAdapter != null) {
                                                    productAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object o) {

                                            }
                                        });
                            }

                            // The activity title is passed as the message, so the styled title is
                            // reapplied on every page.
                            showProducts(true, title, products, productsEnd, tag);
                        }
                    }
                } catch (Exception ignore) {

                }
            }
        });
    }

    private LinearLayout footerLayout2 = null;
    private LinearLayout footerLayout = null;

    /**
     * Central handler for a loaded page. It clears the loaders, appends the products to the list
     * and decides between the end message, the empty message, the error message and another load.
     * When success is false, message is used as the error text instead of as a title.
     */
    private void showProducts(boolean success, String message, ArrayList<ProductModel> products, boolean productsEnd, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            // The flag is cleared first so that the loadProducts calls further down can start a
            // new request.
            isLoading = false;
            bottomLoader.setVisibility(View.GONE);
            if (success) {
                this.productsEnd = productsEnd;
                this.tag = tag;
                if (!TextUtils.isEmpty(message)) {
                    setStyledTitle(Html.fromHtml(message));
                }

                if (products != null && products.size() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    // The page is appended and never replaces the list. With 20 items shown and 10
                    // more received, the list holds 30 before the refresh.
                    this.products.addAll(products);

                    refreshProductList(false);
                    if (productsEnd) {
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(getString(R.string.product_list_end));
                    }
                } else {
                    // An empty page after earlier pages either ends the list or asks for the next
                    // page. The bottom loader stays visible while that request runs.
                    if (this.products != null && this.products.size() >= 1) {
                        if (productsEnd) {
                            endMessage.setVisibility(View.VISIBLE);
                            endMessage.setText(getString(R.string.product_list_end));
                        } else {
                            loadProducts();
                            bottomLoader.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // An empty first page with productsEnd set means the category or filter
                        // has nothing. The empty message depends on filtersApplied, and the
                        // sort/filter bars are hidden.
                        if (productsEnd) {
                            String msg;
                            if (filtersApplied) {
                                msg = getString(R.string.no_prod_for_filter);
                            } else {
                                msg = getString(R.string.no_prod_for_category);
                            }
                            showEmptyMessage(msg);
                            retryButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            // An empty first page without productsEnd requests again. If the
                            // server keeps returning empty pages without ending, this repeats.
                            loadProducts();
                            bottomLoader.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // A failure after items are already shown keeps them visible and turns the end
                // label into an error note. Only a failure on an empty list shows the full-screen
                // message.
                if (this.products != null && this.products.size() >= 1) {
                    bottomLoader.setVisibility(View.GONE);
                    endMessage.setVisibility(View.VISIBLE);
                    endMessage.setText(R.string.popular_product_end_error);
                } else {
                    if (filtersApplied) {
                        showEmptyMessage(message);
                    } else {
                        showErrorMessage(message);
                    }
                    retryButton.setVisibility(View.GONE);
                }
            }
            resetPaymentFlag();
        } catch (Exception ex) {
            // Any exception while updating views is sent as a crash report rather than thrown.
            // updateListVisibility still runs afterwards.
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute();
        }
        updateListVisibility();

    }

    /**
     * Applies the first matching sticker from the "product_image_sticker" preference, a JSON
     * array, to a product image. Each entry needs show true and a non-null, non-empty conditions
     * array. A malformed config or any unexpected error is swallowed, which leaves the views as
     * they were.
     */
    public void applyProductStickers(LinearLayout maskLayout, ImageView imageSticker, TextView textSticker, Variant selectedVariant, ProductModel product,
                                     ImageView imageViewProduct, DotProgressBar bottomLoader) {
        try {
            String stickerConfig = PreferenceUtils.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerConfig)) {
                JSONArray jsonArrayProductStickers = new JSONArray(stickerConfig);
                for (int i = 0; i < jsonArrayProductStickers.length(); i++) {
                    JSONObject jsonObjectProductSticker = jsonArrayProductStickers.getJSONObject(i);
                    if (jsonObjectProductSticker.has("show") && jsonObjectProductSticker.getBoolean("show")
                            && !jsonObjectProductSticker.isNull("conditions")) {

                        JSONArray conditions = jsonObjectProductSticker.getJSONArray("conditions");
                        if (conditions.length() > 0) {
                            if (selectedVariant == null) {
                                // Without a selected variant, the first variant is matched. An
                                // empty variant list throws here, and the outer catch then skips
                                // all stickers.
                                selectedVariant = product.getVariantList().get(0);
                            }

                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = selectedVariant;
                            configModel.object2 = product;

                            boolean match = appConfig4.matchesConditions(conditions, configModel);
                            if (match) {
                                // The mask is shown and the text sticker hidden before the image
                                // loads. The image view itself becomes visible only after a
                                // successful load.
                                maskLayout.setVisibility(View.VISIBLE);
                                textSticker.setVisibility(View.GONE);
                                maskLayout.bringToFront();

                                if (jsonObjectProductSticker.has("type")) {
                                    String stickerType = jsonObjectProductSticker.getString("type");
                                    if (!TextUtils.isEmpty(stickerType) && stickerType.equalsIgnoreCase("image")) {
                                        String image = jsonObjectProductSticker.getString("url");
                                        if (!TextUtils.isEmpty(image)) {
                                            // The caller's bottomLoader doubles as the sticker
                                            // spinner and is hidden on both success and error.
                                            bottomLoader.setVisibility(View.VISIBLE);
                                            ImageLoader.with(this.getApplicationContext())
                                                    .a(image)
                                                    .a(imageSticker, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {
                                                            imageSticker.setVisibility(View.VISIBLE);
                                                            bottomLoader.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            bottomLoader.setVisibility(View.GONE);
                                                        }
                                                    });

                                        }
                                    }
                                }
                                if (jsonObjectProductSticker.has("position")) {
                                    String alignment = jsonObjectProductSticker.getString("position");
                                    StoreHelper.Companion.alignStickerToProduct(maskLayout, alignment, imageViewProduct);
                                }
                                try {
                                    if (jsonObjectProductSticker.has("image_layout")) {
                                        JSONObject imageData = jsonObjectProductSticker.getJSONObject("image_layout");
                                        // Both sizes are scaled from the product image width, so
                                        // the sticker keeps the product's proportions. For
                                        // example, with a width of 300 px and multipliers 0.25 and
                                        // 0.2, the sticker is 75 × 60. A width of MATCH_PARENT or
                                        // WRAP_CONTENT is negative and gives negative sizes.
                                        double imageWidth = imageViewProduct.getLayoutParams().width;
                                        int newWidth = 0;
                                        int newheight = 0;
                                        if (imageData.has("width_multiplier")) {
                                            newWidth = (int) (imageWidth * imageData.getDouble("width_multiplier"));
                                            imageSticker.getLayoutParams().width = newWidth;
                                        }
                                        if (imageData.has("height_multiplier")) {
                                            newheight = (int) (imageWidth * imageData.getDouble("height_multiplier"));
                                            imageSticker.getLayoutParams().height = newheight;
                                        }
                                        // the first sticker with a sized image is the one shown
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // A later non-matching entry hides the mask that an earlier match
                                // showed, unless that earlier entry returned through image_layout.
                                maskLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Lists the sort option names in a bottom sheet. Positions must line up with sortItems, since
     * a click indexes sortItems by the same position.
     */
    private class SortAdapter extends RecyclerView.Adapter {

        private ArrayList<String> names;

        public SortAdapter(ArrayList<String> names) {
            this.names = names;
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            SortViewHolder sortViewHolder = inflateSortItem(viewGroup, i);
            return sortViewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindSortItem((SortViewHolder) viewHolder, i);
        }

        public SortViewHolder inflateSortItem(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_text, null);
            SortViewHolder viewHolder = new SortViewHolder(itemView);
            return viewHolder;
        }

        public void bindSortItem(final SortViewHolder viewHolder, final int i) {
            viewHolder.itemText.setText(names.get(i));
            // There is no else branch to hide the icon, so a recycled holder can keep a stale
            // check mark.
            if (selectedSortIndex != -1 && selectedSortIndex == i) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.selectedIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (connectivity.isConnected()) {
                            String id = "";
                            // id holds the previously selected sort's id. It is compared with the
                            // new sort_by below, so choosing the option whose id equals the
                            // current sort_by clears the sort (toggle off).
                            if (selectedSortIndex != -1) {
                                id = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = i;
                            } else {
                                selectedSortIndex = i;
                            }
                            sortBy = sortItems.get(selectedSortIndex).getSort_by();
                            if (!TextUtils.isEmpty(id)) {
                                if (id.equalsIgnoreCase(sortBy)) {
                                    sortBy = "";
                                    selectedSortIndex = -1;
                                }
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            bottomLoader.setVisibility(View.GONE);

                            // The list is reset before loading so the next page starts fresh under
                            // the new order instead of being appended to the old results.
                            resetProductList();
                            loadProducts();
                            if (!TextUtils.isEmpty(sortBy)) {
                                // The toast is shown only when a sort remains selected. After a
                                // toggle-off, selectedSortIndex is -1 and is not read.
                                showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            }
                            trackSortSelection(names.get(i).toString());
                            if (bottomSheet != null && bottomSheet.isShowing()) {
                                bottomSheet.dismiss();
                            }
                        } else {
                            showToast(getString(R.string.internet_unavailble));
                        }

                        // Analytics bundles are built even when offline and no sort was applied.
                        buildAnalyticsBundles();
                    } catch (Exception e) {
                    }
                }
            });
        }

        public class SortViewHolder extends RecyclerView.ViewHolder {

            TextView itemText;
            ConstraintLayout itemLayout;
            ImageView selectedIcon;

            public SortViewHolder(View itemView) {
                super(itemView);
                itemLayout = (ConstraintLayout) itemView.findViewById(R.id.sort_list_item_main);
                itemText = itemView.findViewById(R.id.txtListItem);
                selectedIcon = (ImageView) itemView.findViewById(R.id.imgview_selected);
            }
        }
    }

    private LinearLayout bottomBar;
    private LinearLayout bottomSortView;

    private LinearLayout listContainer;
    private LinearLayout topLayout;

    private String layoutId = "version_1";

    /**
     * Sizes and places the sort/filter bar. The "version_1" layout uses the 45 dimension height
     * and white footers, and the "position" preference then pins the bar to the top or the bottom.
     * The list margin uses the bar height so the list does not sit under the bar.
     */
    public void requestLogout() {
        int margin = (int) getResources().getDimension(R.dimen.top_margin_60);
        int width = (int) getResources().getDimension(R.dimen.top_margin_1);

        if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase("version_1")) {
            margin = (int) getResources().getDimension(R.dimen.top_margin_45);
            filterIcon.setVisibility(View.VISIBLE);
            headerIconRight.setVisibility(View.VISIBLE);
            buttonsLayout.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = buttonsDivider.getLayoutParams();
            params.width = width;
            params.height = margin;
            buttonsDivider.setLayoutParams(params);
            buttonsLayout.getLayoutParams().height = margin;
            // New params replace the existing ones, so the switch below edits these params and not
            // the layout's originals. Other values leave the bar where the XML put it.
            RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomBarParams.height = margin;
            bottomBar.setLayoutParams(bottomBarParams);
            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            footerLayout2.setBackgroundColor(getResources().getColor(R.color.white));
            footerLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        String position = PreferenceUtils.getString("position", "bottom");
        switch (position) {
            case "top":
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParamsList = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsList.topMargin = margin;
                listContainer.setLayoutParams(layoutParamsList);

                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Only the top position moves the content layout below the bar. The bottom
                // position keeps its original placement.
                contentParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                contentLayout.setLayoutParams(contentParams);
                break;
            case "bottom":
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams layoutParamsList2 = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsList2.bottomMargin = margin;
                listContainer.setLayoutParams(layoutParamsList2);
                break;
        }
    }

    public void setupToolbar() {
        // Values other than "top" and "bottom" change neither view's visibility.
        String position = PreferenceUtils.getString("position", "bottom");

        switch (position) {
            case "bottom":
                bottomSortView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                break;
            case "top":
                topLayout.setVisibility(View.VISIBLE);
                bottomSortView.setVisibility(View.GONE);
                break;
        }
    }

    private void addBannerView(LinearLayout linearLayout, JSONObject shelfObject) {
        linearLayout.setVisibility(View.VISIBLE);
        // Old banner views are removed so repeated calls show exactly one banner.
        linearLayout.removeAllViews();
        linearLayout.addView(appConfig4.createShelfImage(this, shelfObject, metaFields));
    }

    @Override
    public void onBundleReceived(Bundle deferrredData) {
        handleRequestResult(deferrredData);
    }

    /**
     * Returns the last stored instance, which can be null or an activity that has already been
     * destroyed.
     */
    public static ProductActivity openSearch() {
        return instance;
    }


    public void refreshProducts(ArrayList<ProductModel> products) {
        appConfig4.fetchMetafields(getApplicationContext(), products, disposables, hasError, false,
                metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }

    private void loadMoreProducts(ArrayList<ProductModel> products) {
        appConfig4.fetchVariantPrices(this, products, "", disposables, true,
                true, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object o) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object o) {
                    }
                });
    }

    /**
     * Same as refreshProducts, but passes true in the flag position where the other calls pass
     * false.
     */
    public void replaceProducts(ArrayList<ProductModel> products) {
        appConfig4.fetchMetafields(getApplicationContext(), products, disposables, hasError, true,
                metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }
}
