package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.MessageSender;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

/**
 * Product listing screen that loads products through a bound service, and applies sort and filter
 * choices and cart results to the list.
 */
public class ProductActivity extends BaseActivity implements MessageSender {
    private RecyclerView productRecyclerView;
    private DotProgressBar bottomLoader;
    private TextView endMessage;
    private String title;
    public AppHelper appHelper;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> collectionsByPosition;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ImageView filterIcon;
    private ImageView headerIconRight;
    private RelativeLayout contentLayout;
    private LayoutModel layoutModel;
    private Messenger messenger9;
    private DotProgressBar progressBar;
    TextView headerTextView = null;
    TextView subtitleTextView = null;
    FilterClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    ProductActivity.SortClickListener sortClickListener = null;
    /**
     * -1 means no sort option is chosen. The sort dialog, its toggle logic and updateSortIndicator
     * all treat -1 this way.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    /**
     * An empty string is the first page. resetProductList sets it back to empty so the next load
     * starts over.
     */
    private String pageNumber = "";
    private boolean isLoading = false;
    private String categoryId = "";
    private String sortBy = "";
    private boolean showItemCount = false;
    private boolean isFilterApplied = false;
    /**
     * Set in onResume and read in onPause to measure how long the screen stayed visible. Only used
     * while the personalizer is enabled.
     */
    private long lastRequestTime = 0L;
    private String analyticsSource = "";
    String sourcePage = "";
    /**
     * Only "version_1" and "version_2" change the sort and filter indicators. Any other value
     * leaves them as they are.
     */
    private String layoutId = "version_1";
    /**
     * Page config is reloaded before the content, so the refreshed content is built with the new
     * config.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPageConfig();
            refreshContent();
        }
    };

    /**
     * Sends each service reply to its handler by message.what. Unknown codes go to the default
     * Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 59:
                    handleProductResponse(message);
                    break;

                case 10:
                    handleItemChanged(message);
                    break;

                case 9:
                    handleCartResponse(message);
                    break;

                case 12:
                    handleSortResponse(message);
                    break;

                case 34:
                    handleDefaultsResponse(message);
                    break;

                case 33:
                    handleFilterResponse(message);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logToCrashlytics("PLPg-onActivityResult-requestCode-" + requestCode);

        // Result from the sort/filter screen. A returned list always replaces the current filters,
        // even an empty one, and then triggers a reload.
        if (requestCode == 101) {
            if (data != null) {
                if (data.hasExtra("sort_order"))
                    sortBy = data.getStringExtra("sort_order");

                if (data.hasExtra(getString(R.string.list))) {
                    filters = data.getParcelableArrayListExtra(getString(R.string.list));
                    if (filters != null && filters.size() > 0) {
                        // Filtering counts as applied when at least one filter has a selected
                        // value. For example, three filters with counts 0, 2 and 0 give true.
                        boolean b = false;
                        for (int i1 = 0; i1 < filters.size(); i1++) {
                            if (filters.get(i1).getValues_selected_count() > 0) {
                                b = true;
                                break;
                            }
                        }
                        isFilterApplied = b;
                    } else {
                        isFilterApplied = false;
                    }

                    // reset products model and reload
                    resetProductList();
                    loadProducts();
                    bottomLoader.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    endMessage.setVisibility(View.GONE);

                    updateFilterIndicator();
                } else if (filters == null || filters.size() == 0) {
                    isFilterApplied = false;
                    updateFilterIndicator();
                }
            }
        }

        // Sends message 10 with the product listing feature name. The result data is not used
        // here.
        if (requestCode == 201) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendMessage(10, bundle);
        }
    }


    /**
     * In version_1 the chosen state is shown by colour, in version_2 by a bold typeface.
     * Exceptions are reported and do not reach the caller.
     */
    private void updateSortIndicator() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        headerTextView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        headerIconRight.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        headerTextView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        headerIconRight.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        headerTextView.setTypeface(AppConfig.customTypeface, Typeface.BOLD);
                    } else {
                        headerTextView.setTypeface(AppConfig.customTypeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same scheme as updateSortIndicator, driven by isFilterApplied and applied to the subtitle
     * and filter icon.
     */
    private void updateFilterIndicator() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (isFilterApplied) {
                        subtitleTextView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleTextView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }

                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (isFilterApplied) {
                        subtitleTextView.setTypeface(AppConfig.customTypeface, Typeface.BOLD);
                    } else {
                        subtitleTextView.setTypeface(AppConfig.customTypeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows when returning to the screen, so changes made on other screens show up.
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();

        CrashReporter.logToCrashlytics("PLPg-onResume");
        if (AppConfig.PersonalizerSettings.personalizerEnabled) {
            // Starts the visibility timer that onPause reads.
            lastRequestTime = System.currentTimeMillis();
        }

        trackProductListingScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (AppConfig.PersonalizerSettings.personalizerEnabled) {
            long diff = System.currentTimeMillis() - lastRequestTime;
            // elapsed seconds, taken within the current minute
            long secondDiff = ((diff / 1000) % 60);
            if (secondDiff > 5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);

                bundle.putString("CollectionTimeSpend", String.valueOf(secondDiff));
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);

                // The "SOURCE" entry is added only for a limespot layout that has extra details.
                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }

                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");

                sendMessage(59, bundle);
            }
        }
    }

    private void trackProductListingScreen() {
        try {
            final JSONObject attributes = new JSONObject();
            String val = getString(R.string.tag_analytics_productlisting);

            attributes.put(getString(R.string.tag_analytics_feature_name), val);
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            final HashMap<String, Object> macroProp = new HashMap<>();
            macroProp.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.b(macroProp, attributes);

        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    AppConfig.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName()).execute();
        }
    }


    private void showSortDialog() {
        ArrayList<String> valueList = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            valueList.add((sortItems.get(i)).getName());
        }
        final CharSequence[] items = valueList.toArray(new CharSequence[valueList.size()]);
        final AlertDialog.Builder builder;
        // From Lollipop on, the Material light alert theme is used. Older versions fall back to
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }
        builder.setTitle(getString(R.string.sort));
        // selectedSortIndex pre-checks the current option. -1 leaves nothing checked.
        builder.setSingleChoiceItems(items, selectedSortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemPosition) {
                CrashReporter.logToCrashlytics("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);
                if (connectivity.a()) {
                    String selectedSortValue = "";
                    // Keeps the id of the previously chosen item before the index moves to the new
                    // choice.
                    if (selectedSortIndex != -1) {
                        selectedSortValue = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex = itemPosition;
                    } else {
                        selectedSortIndex = itemPosition;
                    }

                    sortBy = sortItems.get(selectedSortIndex).getSort_by();
                    // If the previous item's id matches the new sort_by value, ignoring case, the
                    // sort is cleared and the index set back to -1. This lets the user undo a sort
                    // by choosing it again.
                    if (!TextUtils.isEmpty(selectedSortValue) && selectedSortValue.equalsIgnoreCase(sortBy)) {
                        sortBy = "";
                        selectedSortIndex = -1;
                    }

                    // The list is hidden and the full-screen loader shown while the list reloads
                    // from page one.
                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    bottomLoader.setVisibility(View.GONE);

                    resetProductList();
                    loadProducts();
                    // The toast is shown only while a sort is active. After a sort is cleared,
                    // selectedSortIndex is -1 and must not be used as an index.
                    if (!TextUtils.isEmpty(sortBy)) {
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                    }
                    // Tracks the tapped item's name, taken from items, even when that tap cleared
                    // the sort.
                    trackSortSelection(items[itemPosition].toString());
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // alertDialog is assigned in showSortDialog before the dialog is shown, so it is
                // set by the time a click arrives.
                alertDialog.dismiss();
                updateSortIndicator();
            }
        });
        alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        alertDialog.show();
    }

    /**
     * Clears the loaded pages and cancels pending requests through disposables. Any exception here
     * is ignored. If products is null, clear() throws first, so pageNumber is not reset.
     */
    private void resetProductList() {
        try {
            if (productRecyclerView != null) {
                productRecyclerView.f();
            }

            disposables.a();
            products.clear();
            pageNumber = "";

            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception inner) {
            // do nothing
        }
    }

    private void trackSortSelection(String sortName) {
        // Tracking Sort Selection
        try {
            JSONObject attributes = new JSONObject();
            attributes.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));

            final HashMap<String, Object> macroProp = new HashMap<>();
            macroProp.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroProp.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macroProp.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macroProp.put(getString(R.string.tag_analytics_macro_sorting_option), sortName);
            AnalyticsTracker.a(macroProp, attributes);
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrashReporter.logToCrashlytics("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Shows search results passed in the intent. When no results are passed, the activity closes
     * with the back transition.
     */
    private void handleSearchIntent(Intent intent) {
        try {

            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));

            }
            setToolbarTitle(title);

            // Results are read from the extras with the product_list key.
            products = (ArrayList<ProductModel>) intent.getExtras().getParcelable(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {
                refreshProductList(false);

                // refresh list
                if (products.size() > 0) {
                    if (showItemCount)
                        toolbar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {

            categoryId = intent.getStringExtra("ID");

            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));

                // When the category has an id, its handle is cleared.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }

            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));

            }

            if (intent.hasExtra("SOURCE PAGE"))
                sourcePage = intent.getStringExtra("SOURCE PAGE");


            if (!TextUtils.isEmpty(title) ) {
                // The title may contain HTML markup, so it is rendered as styled text.
                setStyledTitle(Html.fromHtml(title));
            } else {
                setTitle("");
            }



            if (intent.hasExtra("TAG"))
                analyticsSource = intent.getStringExtra("TAG");
            progressBar.setVisibility(View.VISIBLE);

            // A LIMESPOT source loads from the "LIMESPOT" layout extra. Any other source asks for
            // defaults and page config, then for sort options.
            if (analyticsSource.equals("LIMESPOT")) {
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                bundle.putString("ID", layoutModel.getId());
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendMessage(59, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendMessage(34, bundle);
                //Page Config
                loadPageConfig();

                Bundle bundle1 = new Bundle();
                sendMessage(12, bundle1);
            }

            // Logs a view for the personalizer. It is paired with the time-spent entry sent from
            // onPause.
            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);
                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                bundle.putString("ACTIVTY_LOG", "CollectionView");
                sendMessage(59, bundle);
            }


        }
        // Runs for both search and category entry.
        AnalyticsTracker.a(getString(R.string.tag_analytics_plp), this);
    }

    private void loadProducts() {
        try {
            if (connectivity.a()) {
                CrashReporter.logToCrashlytics("PLPg-callProductList-popular_products_page_number-" + pageNumber);
                // Set before the fetch starts. Only the offline branch clears it here.
                isLoading = true;

                // The full-screen loader is used only for the first page. Later pages keep the
                // loaded list visible.
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                fetchProducts();

            } else {
                showToast(getString(R.string.check_internet));

                isLoading = false;
                bottomLoader.setVisibility(View.GONE);
                endMessage.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int id, Bundle bundle) {
        // All requests go through messenger9, the messenger for the bound service.
        sendMessageTo(id, bundle, messenger9);
    }


    /**
     * Exceptions here are ignored. handleRequestResult also reports its own exceptions.
     */
    private void handleCartResponse(Message message) {
        try {
            handleRequestResult(message.getData());
        } catch (Exception e) {
            //do nothing
        }
    }

    private void handleRequestResult(Bundle bundle) {
        try {
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                int position = -1;
                if (bundle.containsKey("product_position")) {
                    position = bundle.getInt("product_position");
                    // Maps a product index to an adapter position. A header adds 1, and a
                    // collection row at that position adds 1 more. For example, index 3 with a
                    // header becomes 4, and becomes 5 if a collection sits at 4.
                    if (hasHeader)
                        position = position + 1;
                    if (collectionsByPosition != null && collectionsByPosition.size() > 0) {
                        if (collectionsByPosition.containsKey(position))
                            position = position + 1;
                    }

                }

                // Tags are compared ignoring case against string resources. An unknown tag changes
                // nothing.
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (requestStatus) {
                        updateCartCount();
                        // The list is redrawn only when the reply named a product position. The
                        // cart count updates in either case.
                        if (position != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                    if (bundle.containsKey(getString(R.string.add)))
                        showToast(bundle.getString(getString(R.string.add)));
                    if (bundle.containsKey("REQUEST_STATUS")) {
                        bundle.getBoolean("REQUEST_STATUS");
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (requestStatus) {
                        updateCartCount();
                        if (position != -1) {
                            productAdapter.notifyDataSetChanged();
                        }

                    } else if (bundle.containsKey(getString(R.string.tag_update))) {
                        showToast(bundle.getString(getString(R.string.tag_update)));
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (requestStatus) {
                        updateCartCount();
                        if (position != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

}
