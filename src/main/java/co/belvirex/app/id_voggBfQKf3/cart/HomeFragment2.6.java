package co.belvirex.app.id_voggBfQKf3.cart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.DataHelper;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;
import com.f.b.Callback;
import com.f.b.Picasso;
import com.shopify.buy3.Storefront;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;

// Home screen fragment that renders the configured layout sections.
public class HomeFragment2 extends BaseUpdateFragment {
    public ArrayList<LayoutModel> layoutModels;
    boolean isRefreshing = false;
    private AppHelper appUtils;
    private RecyclerView recyclerView;
    private String analyticsPrefix = "HomPgNew-";
    private HomeAdapter adapter;
    private DataHelper dataHelper;
    private View emptyView;
    private AppSession cartManager;
    private boolean isPaused = false;
    public boolean isLoaded = false;
    public boolean isPaused2 = false;
    private String appFeatureId;
    /**
     * View holders for the product sections, keyed by the section position as a decimal string.
     * Every response handler looks up its holder with String.valueOf(model.getPosition()), so the
     * keys must use that same form.
     */
    private LinkedHashMap<String, HomeAdapter.CollectionProductViewHolder> cachedViews;
    /**
     * Index of the section the loading pass is currently on. A section advances it only when the
     * section's own position equals this value and it came back empty or failed, so it moves
     * forward one section at a time.
     */
    private int currentPosition = 0;
    private ProgressDialog progressDialog = null;
    private AlertDialog alertDialog;
    int index = 0;
    private boolean showVideo;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * All replies to sendRequest3 arrive on this messenger and are dispatched by MessageHandler,
     * so they run on the thread that created the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    private boolean isWishlistRequestPending = false;

    /**
     * Loads an image at a square size equal to the item height. If that fails, it retries once
     * without the explicit resize and only while the fragment is attached. On a second failure, or
     * when there is no image, it shows the no-image drawable. The gray background is skipped when
     * transparentBackground is "1".
     */
    private void loadImage(final Picasso picassoWithCache, final ImageView bannerImageView,
                           final DotProgressBar progressBar, final ImageInfo imageInfo,
                           final String transparentBackground) {
        if (imageInfo != null) {
            int size = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            picassoWithCache
                    .a(imageInfo.getSrc())
                    .a(size, size)
                    .a(new ImageResizeTransform(activity.getApplicationContext(), size, size))
                    .c()
                    .a(bannerImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                picassoWithCache
                                        .a(imageInfo.getSrc())
                                        .a(new ImageResizeTransform(activity.getApplicationContext(), size, size))
                                        .a(bannerImageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onError() {
                                                if (!transparentBackground.equals("1")) {
                                                    bannerImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                }

                                                progressBar.setVisibility(View.GONE);
                                                bannerImageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);


                                            }
                                        });
                            }
                        }
                    });
        } else {
            if (!transparentBackground.equals("1")) {
                bannerImageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            }
            bannerImageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);

            progressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // Receivers are unregistered before super.onDestroy(). A failure to unregister is
            // ignored so that teardown always reaches the superclass.
            CrashReporter.logToCrashlytics(analyticsPrefix + "onDestroy");

            androidx.i.a.LocalBroadcastManager.getInstance(activity).unregisterReceiver(homeInitReceiver);
            androidx.i.a.LocalBroadcastManager.getInstance(activity).unregisterReceiver(limespotReceiver);

        } catch (Exception ex) {
        }
        super.onDestroy();

    }

    /**
     * Handles replies for the NewArrival, YouMayLike and Popular sections. Any other type falls
     * through the switch with no effect. Every exception is swallowed, so if the holder for the
     * section's position is not cached yet, the reply is silently lost.
     */
    private void handleSectionProductsResponse(final Message message) {
        try {
            Bundle bundle = message.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            switch (bundle.getString(getString(R.string.type))) {
                case "NewArrival":
                case "YouMayLike":
                case "Popular": {
                    LayoutModel model = bundle.getParcelable("layout_model");
                    final HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(model.getPosition()));

                    if (isSuccess) {
                        CrashReporter.logToCrashlytics(analyticsPrefix + "_handleProductResponse");

                        Logger.debug(analyticsPrefix, "Name : " + model.getName());
                        Logger.debug(analyticsPrefix, "Size : " + model.getProductModel().size());
                        holder.adapter.setProducts(model);
                        holder.adapter.notifyDataSetChanged();
                        // A section with products hides its spinner. A section with no products is
                        // hidden, and the loading position moves past it so that later sections
                        // can continue.
                        if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Metafields are fetched only when identifiers are configured. On
                            // completion the whole section adapter is refreshed, and a failure
                            // leaves the products shown without metafields.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appUtils.fetchMetafields(activity.getApplicationContext(), model.getProductModel(), null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object result) {
                                        if (holder.adapter != null)
                                            holder.adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                    }
                                });
                            }

                        } else {

                            if (model.getPosition() == currentPosition) {
                                currentPosition = currentPosition + 1;
                            }
                            holder.contentLayout.setVisibility(View.GONE);
                        }
                        // On success only is_request_sent is cleared. is_api_request_sent stays
                        // set, so the section is not requested again. On failure both flags are
                        // cleared so the section can be retried.
                        model.setIs_request_sent(false);
                    } else {
                        model.setIs_request_sent(false);
                        model.setIs_api_request_sent(false);
                        if (model.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                }
            }
            cacheArrangementIfComplete(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Same flow as handleSectionProductsResponse, but for any product list. This variant also
     * scrolls the carousel to the saved selection. It is ignored once the fragment is detached,
     * and its errors are reported rather than swallowed.
     */
    private void handleProductListResponse(final Message message) {
        Logger.debug(analyticsPrefix, "_handleProductResponse");
        if (isAdded()) {
            try {
                Bundle bundle = message.getData();
                final LayoutModel model = bundle.getParcelable("layout_model");
                final HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(model.getPosition()));
                boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
                Logger.debug(analyticsPrefix, "didReceiveProductList : " + isSuccess);
                if (isSuccess) {
                    CrashReporter.logToCrashlytics(analyticsPrefix + "_handleProductResponse");

                    Logger.debug(analyticsPrefix, "Name : " + model.getName());
                    Logger.debug(analyticsPrefix, "Size : " + model.getProductModel().size());

                    holder.adapter.setProducts(model);
                    holder.adapter.notifyDataSetChanged();
                    if (holder.centerZoomRecyclerView != null) {
                        // The scroll waits 200 ms so that it runs after notifyDataSetChanged has
                        // laid out the new items. Scrolling right away could target views that do
                        // not exist yet.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.centerZoomRecyclerView.c(model.getSelected_postion());
                            }
                        }, 200);
                    }
                    if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {

                        if (model.getPosition() == currentPosition) {
                            currentPosition = currentPosition + 1;
                        }
                        holder.contentLayout.setVisibility(View.GONE);
                    }
                    model.setIs_request_sent(false);
                } else {
                    model.setIs_request_sent(false);
                    model.setIs_api_request_sent(false);
                    if (model.getPosition() == currentPosition) {
                        currentPosition = currentPosition + 1;
                    }

                    holder.contentLayout.setVisibility(View.GONE);
                }
                cacheArrangementIfComplete(true);

            } catch (Exception ex) {
                new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Counts the sections that are settled and needs no more loading. When every section is
     * counted, it clears the stored arrangement for this feature and calls
     * populateRecyclerView(null), which shows the error state instead of the list. For example,
     * with 5 sections where 1 is the search bar and 4 are banners of limit 0, cached reaches 5 and
     * the error view is shown.
     */
    private void cacheArrangementIfComplete(boolean checkProducts) {
        if (layoutModels != null) {
            int size = layoutModels.size();

            int cached = 0;
            for (int i = 0; i < size; i++) {
                LayoutModel model = layoutModels.get(i);
                // The search bar has no content of its own, so it always counts as settled.
                if (model.getType().equalsIgnoreCase("HOME_DUMMY_SEARCH_BAR")) {
                    cached++;

                    continue;
                }
                //check product count in banner
                if (model.getType().equalsIgnoreCase("card_banner") || model.getType().equalsIgnoreCase("banner") || model.getType().equalsIgnoreCase("promo") || model.getType().equalsIgnoreCase("announcement_promo")
                        || model.getType().equalsIgnoreCase("staggered") || model.getType().equalsIgnoreCase("dynamic_shelf") || model.getType().equalsIgnoreCase("banner_dynamic_shelf")) {

                    // A banner-like section counts as settled only when its limit is 0. Its
                    // product list is never checked here.
                    if (model.getLimit() == 0) {

                        cached++;
                    }

                } else {
                    // A product section counts as settled when its limit is 0, or, if
                    // checkProducts is set, when it has no products and no request is outstanding.
                    // If getProductModel() is null while a request is outstanding, the second
                    // check dereferences null and throws.
                    if (model.getLimit() == 0 ||
                            (checkProducts &&
                                    ((model.getProductModel() == null
                                            && !model.isIs_request_sent())
                                    || (model.getProductModel().isEmpty()
                                    && !model.isIs_request_sent()))
                            )) {
                        cached++;
                    }
                }

            }

            // Every section is settled: clear the cached arrangement and refresh the list
            if (cached == size) {

                saveStringToPreference("caching", "home_arrangement" + appFeatureId, "");
                populateRecyclerView(null);
            }
        }
    }

    private void handleActionMessage(final Message message) {
        try {
            handleActionResult(message.getData());
        } catch (Exception ex) {
        }
    }

    /**
     * Any pending progress or alert dialog is dismissed first, even when the bundle has no TAG and
     * the method returns early. R.string.add shows its message whatever the outcome.
     * R.string.tag_update shows its message only on failure. R.string.delete shows nothing.
     */
    public void handleActionResult(final Bundle bundle) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (!bundle.containsKey("TAG"))
                return;
            String action = bundle.getString("TAG");
            if (action.equalsIgnoreCase(getString(R.string.add))) {
                if (isSuccess) {
                    try {
                        dataHelper.setupToolbar();
                        // If the holder or item is missing, it is ignored here so that the toast
                        // below still shows. The update and delete branches have no such guard, so
                        // the outer catch reports them instead.
                        HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                        holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
                    } catch (Exception ex) {
                    }
                }
                if (bundle.containsKey(getString(R.string.add))) {
                    String message = bundle.getString(getString(R.string.add));
                    showCustomToast(message);
                }
                if (bundle.containsKey("REQUEST_STATUS")) {
                    bundle.getBoolean("REQUEST_STATUS");
                }

            } else if (action.equalsIgnoreCase(getString(R.string.tag_update))) {
                if (isSuccess) {
                    dataHelper.setupToolbar();
                    HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                    holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
                } else {
                    if (bundle.containsKey(getString(R.string.tag_update))) {
                        String message = bundle.getString(getString(R.string.tag_update));
                        showCustomToast(message);
                    }
                }
            } else if (action.equalsIgnoreCase(getString(R.string.delete))) {
                if (isSuccess) {
                    dataHelper.setupToolbar();
                    HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                    holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            }
        } catch (Exception ex) {
            dismissDialogs();
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * A null or empty list always ends in the error state. A null list keeps the current
     * layoutModels but does not refresh them. The error message depends on whether the network is
     * available.
     */
    private void populateRecyclerView(ArrayList<LayoutModel> models) {
        if (models != null) {
            this.layoutModels = models;
        }
        if (models != null && models.size() > 0) {

            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            CrashReporter.logToCrashlytics(analyticsPrefix + "populateRecyclerView-arrayList-size-0");

            recyclerView.setVisibility(View.GONE);
            if (dataManager.isNetworkAvailable()) {
                showError(getString(R.string.error_msg));
            } else {
                showError(getString(R.string.check_internet));
            }
        }
    }

    private void handleWishlistMessage(final Message message) {
        try {
            final Bundle bundle = message.getData();

            final boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (isSuccess) {
                // The toast shows only when no wishlist request is flagged pending. An ID other
                // than -1 means the item was removed, and -1 means it was added. The product row
                // is refreshed in either case.
                if (!isWishlistRequestPending) {
                    if (bundle.getInt("ID") != -1) {
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                    }
                    isWishlistRequestPending = false;
                }

                HomeAdapter.CollectionProductViewHolder holder = cachedViews.get(String.valueOf(bundle.getInt("adapter_position")));
                holder.adapter.notifyItemChanged(bundle.getInt("product_position"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the layouts come from the API, a resume goes through populateRecyclerView(null).
        // Otherwise only the existing adapter is redrawn.
        if (hasApiLayouts()) {
            populateRecyclerView(null);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a request to the hosting BaseActivity with replies routed to this fragment's
     * messenger. Type 2 requests are dropped while paused. The type name is used only for the
     * debug log, and nothing is sent once the fragment is detached.
     */
    public void sendRequest3(int type, Bundle bundle) {
        final String typeName;
        if (type == 2 && isPaused) {
            return;
        }
        if (type == 11) {
            typeName = "MORE_PAGE_INFO_REQUEST";
        } else if (type == 38) {
            typeName = "MORE_PAGE_MORE_REQUEST";
        } else if (type == 29) {
            typeName = "PRODUCT_TITLE_REQUEST";
        } else if (type == 2) {
            typeName = "TOP_BANNER_DATA";
        } else if (type == 10) {
            typeName = "WISHLIST_REQUEST";
        } else if (type == 18) {
            typeName = "HOME_FEATURED_PRODUCT_REQUEST";
        } else {
            typeName = "NOT FOUND";

        }
        Logger.debug(analyticsPrefix, "sendRequest : " + typeName);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(type, bundle, messenger);
        }
    }


    /**
     * Routes replies by msg.what: 9 goes to cart actions, 10 to wishlist, 55 to product lists, and
     * 59 to section products. Any other code goes to the default Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 9:
                    handleActionMessage(msg);
                    break;

                case 10:
                    handleWishlistMessage(msg);
                    break;

                case 55:
                    handleProductListResponse(msg);
                    break;

                case 59:
                    handleSectionProductsResponse(msg);
                    break;



                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    /**
     * The barcode scanner opens only when it is enabled and the camera permission is still held.
     * Otherwise the search container opens. A stored permission flag is first brought in line with
     * the current grant, but only if the flag already exists. If the flag is missing, it defaults
     * to true.
     */
    private void openSearch() {

        boolean isBarcodeEnabled = prefs.getBoolean(getString(R.string.barcode_scanner), false);
        String searchId = prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        if (isBarcodeEnabled) {
            int res = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (prefs.contains(getString(R.string.has_camera_permission))) {
                if (!prefs.getBoolean(getString(R.string.has_camera_permission), true) && res == PackageManager.PERMISSION_GRANTED) {
                    saveBoolean(getString(R.string.has_camera_permission), true);
                } else if (prefs.getBoolean(getString(R.string.has_camera_permission), true) && res == PackageManager.PERMISSION_DENIED) {
                    saveBoolean(getString(R.string.has_camera_permission), false);
                }
            }
            if (prefs.getBoolean(getString(R.string.has_camera_permission), true)) {
                {
                    Intent inte = new Intent(activity, BarcodeCaptureActivity.class);
                    inte.putExtra("AutoFocus", true);
                    inte.putExtra("UseFlash", false);
                    startActivity(inte);
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                    jsonObject.put("feature_name", getString(R.string.search));
                    Intent productIntent = new Intent(activity, MainActivityContainer.class);
                    productIntent.putExtra("feature_details", jsonObject.toString());
                    startActivity(productIntent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }

                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }

        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("container_id", "CONTAINER_SEARCH");
                jsonObject.put("feature_name", getString(R.string.search));
                Intent productIntent = new Intent(activity, MainActivityContainer.class);
                productIntent.putExtra("feature_details", jsonObject.toString());
                startActivity(productIntent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ex) {
            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    private void readShowVideoPreference() {
        showVideo = prefs.getBoolean(getString(R.string.show_video), false);
    }

}
