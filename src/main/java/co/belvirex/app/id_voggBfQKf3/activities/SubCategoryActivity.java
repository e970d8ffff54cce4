/*
 * Shows the children of one category as a list and lets the user walk down the category tree
 * without leaving this screen. The starting category arrives as a parcelable intent extra, read in
 * onServiceConnected, and prepareSubCategoryList draws its children through CategoryAdapter once
 * they are present on the model. Clicking a row either pushes the current category onto
 * categoryStack and redraws with the clicked one, or opens the product list, a product detail page
 * or a custom browser tab, depending on the row's type and parent id. Back pops categoryStack
 * before leaving, and clicks and screen views are reported to analytics.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;

public class SubCategoryActivity extends BaseActivity {

    /**
     * Category whose children are on screen; replaced when the user drills in and restored from
     * categoryStack on back, and null until onServiceConnected finds the extra.
     */
    private CategoryModel currentCategory;
    private RecyclerView recyclerView;
    private ImageView headerImage;
    /**
     * Children of currentCategory as last drawn; the adapter holds this same list, and the click
     * handler indexes into it by click position.
     */
    private ArrayList<CategoryModel> subCategories;
    private AppSession dataManager;
    private DotProgressBar progressBar;
    /**
     * Ancestors visited on this screen, oldest at index 0; the top entry is where back returns to.
     */
    private Stack<CategoryModel> categoryStack;
    private AppHelper productHelper;
    /**
     * Wraps IncomingHandler and is handed to sendMessageTo with every outgoing message from
     * sendMessage.
     */
    private Messenger serviceMessenger4;

    private View errorView;
    private Button retryButton;
    private TextView errorDescription;
    /**
     * Prefix for every CrashReporter breadcrumb from this screen, so log entries can be traced to
     * it.
     */
    private final String logTag = "SubCtgPg-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subcategories_page);
        CrashReporter.logToCrashlytics(logTag + "onCreate");

        serviceMessenger4 = new Messenger(new IncomingHandler());
        // Must be set before initViews, which passes it to AppSession.getInstance.
        context = getApplicationContext();
        initViews();
    }

    /**
     * Sets up the empty back stack, the list, the progress and error views and the retry button;
     * it needs context to be set already.
     */
    private void initViews() {
        categoryStack = new Stack<>();
        recyclerView = (RecyclerView) findViewById(R.id.explist_itemCategories);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SubCategoryActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        progressBar = (DotProgressBar) findViewById(R.id.category_progressBar);

        dataManager = AppSession.getInstance(context);
        headerImage = (ImageView) recyclerView.findViewById(R.id.categoriesPage_header_image);
        productHelper = AppHelper.getInstance();

        errorView = (View) findViewById(R.id.error_CategoriesPage);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) findViewById(R.id.error_screen_description);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                arg0.startAnimation(fadeAnimation);
                CrashReporter.logToCrashlytics(logTag + "mBtnRetry");
                // Retry reloads only when a connection exists; otherwise it keeps the error view
                // up with the check-internet text and hides both the list and the progress bar.
                if (connectivity.isConnected()) {
                    errorView.setVisibility(View.GONE);
                    prepareSubCategoryList();
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorDescription.setText(getResources().getString(R.string.check_internet));
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the application context from onCreate. Inside CategoryAdapter, the adapter's own
     * context field shadows this one.
     */
    private Context context = null;

    @Override
    public void sendMessage(int messageCode, Bundle data) {
        // Supplies this activity's messenger to the shared BaseActivity send path.
        sendMessageTo(messageCode, data, serviceMessenger4);
    }

    /**
     * Receives messages delivered to serviceMessenger4 and dispatches on msg.what.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }

    /**
     * The list is first built here, once the background service is bound, not in onCreate. If the
     * intent or its category extra is missing, currentCategory stays null and
     * prepareSubCategoryList draws nothing. Any exception is reported through CrashReportTask, not
     * thrown.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        try {

            CrashReporter.logToCrashlytics(logTag + "onBackgroundServiceConnected");
            Intent launchIntent = getIntent();
            if (launchIntent != null) {
                // The key is the categorymodel string resource, the same key this screen uses when
                // it starts ProductActivity.
                currentCategory = launchIntent.getParcelableExtra(context.getString(R.string.categorymodel));
                if (currentCategory != null) {
                    setStyledTitle(Html.fromHtml(currentCategory.getCategory_name()));
                }
            }
            prepareSubCategoryList();


        } catch (Exception e) {
            new CrashReportTask(SubCategoryActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics(logTag + "onResume");
        // The flag is a one-shot: it is cleared before the reload so later resumes don't reload
        // again. setupToolbar below still runs on every resume.
        if (MainMenuTypeThree.hasMenuPosition) {
            MainMenuTypeThree.hasMenuPosition = false;
            prepareSubCategoryList();
        }

        setupToolbar();
    }

    /**
     * Reports a screen view to analytics: one map carries the screen-name and platform macros, and
     * the JSON object carries feature name and action.
     */
    private void setupToolbar() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put(getString(R.string.tag_analytics_macro_screen_name), getString(R.string.tag_analytics_macro_sub_category));
            JSONObject params2 = new JSONObject();
            String screenName = getString(R.string.tag_analytics_category);

            params2.put(getString(R.string.tag_analytics_feature_name), screenName);
            params2.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            params.put(getString(R.string.tag_analytics_macro_platform),getString(R.string.tag_analytics_macro_value_platform));

            appConfig.trackScreenView(params,params2);
        } catch (Exception e) {
            // This handler reports with the app id from AppConfig.clientInfo and an empty key,
            // unlike the ClientCredentials pair used elsewhere in this file.
            new CrashReportTask(SubCategoryActivity.this, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Does nothing when currentCategory is null. When its children are null, it only shows the
     * progress bar and the list is not redrawn. When the children are present, even if empty, they
     * replace subCategories and a fresh adapter is built.
     */
    private void prepareSubCategoryList() {

        CrashReporter.logToCrashlytics(logTag + "prepareSubCategoryList");

        if (null != currentCategory) {
            setStyledTitle(Html.fromHtml(currentCategory.getCategory_name()));
            // A null child list means the children are not loaded. An empty list takes the else
            // branch and draws zero rows.
            if (null == currentCategory.getSubCategories()) {
                progressBar.setVisibility(View.VISIBLE);
                Bundle b = new Bundle();
                b.putParcelable("TAG", currentCategory);
            } else {
                progressBar.setVisibility(View.GONE);
                subCategories = currentCategory.getSubCategories();
                showSubCategories();
            }

        }
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so the list always
     * reflects the current subCategories reference.
     */
    private void showSubCategories() {
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new CategoryAdapter(this, subCategories);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The list counts as empty when it is null or has no items. In that case the error view is
     * shown with whatever description text was last set, and the list and progress bar are hidden.
     */
    private void showErrorIfEmpty() {
        if (null == subCategories || (null != subCategories && subCategories.size() <= 0)) {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else {
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: after A then B then C, the stack holds [A, B] and C is current. One back makes
        // B current with [A] left, the next makes A current with [], and a third leaves the
        // activity with the slide-out animation.
        if (!categoryStack.isEmpty()) {
            // Reading the last index and then removing it behaves like pop().
            currentCategory = categoryStack.get(categoryStack.size() - 1);
            categoryStack.remove(categoryStack.size() - 1);
            prepareSubCategoryList();
            // Runs after prepareSubCategoryList so it checks the list that was just drawn.
            showErrorIfEmpty();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    /**
     * Callback from a row's view holder to the handler bound for that row. In this file
     * isLongClick is always false.
     */
    public interface ItemClickListener {

        public void onItemClick(View view, int position, boolean isLongClick);
    }

    // Adapter that lists the sub-categories of the current category
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        /**
         * Same list object as the activity's subCategories at construction; getItemCount needs it
         * non-null, which prepareSubCategoryList guarantees by building the adapter only from a
         * non-null child list.
         */
        private ArrayList<CategoryModel> categories = null;
        /**
         * Set to the activity passed in showSubCategories. It shadows the activity's application
         * context, so inside the adapter and its click handlers context means the activity.
         */
        private Context context;
        private String tag = "CategoryAdapter";

        /**
         * Makes the whole row clickable and forwards each click, with its position, to the
         * listener set at bind time.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView titleView;
            private ItemClickListener listener;
            private ImageView iconView;

            public CategoryViewHolder(View view) {
                super(view);

                // Add click listener to the list item
                titleView = (TextView) itemView.findViewById(R.id.txtListItem);
                iconView = (ImageView) itemView.findViewById(R.id.imgview_subcategory);
                itemView.setOnClickListener(this);
            }

            // Sets the callback for clicks on this item
            public void setListener(ItemClickListener listener) {
                // Replaced on every bind, so a recycled holder reports clicks to the handler for
                // the row it now shows.
                this.listener = listener;
            }

            // Our extension of onClickListener is triggered to pass on a onClick event
            @Override
            public void onClick(View view) {
                // The listener must be set before a click arrives; onBindViewHolder sets it for
                // each row it binds.
                listener.onItemClick(view, getPosition(), false);
            }
        }

        // This is the constructor for our adapter which
        // takes in an ArrayList of data objects to be
        // displayed in the list
        public CategoryAdapter(Context context, ArrayList<CategoryModel> categories) {
            this.context = context;
            this.categories = categories;
        }

        // This method simply returns the number of items
        // that will be in the list
        public int getItemCount() {
            return categories.size();
        }

        // This method gets triggered when the layout manager
        // needs a new UI item to display
        public CategoryViewHolder onCreateViewHolder(ViewGroup parentView, int position) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View listItem = LayoutInflater.from(parentView.getContext())
                    .inflate(R.layout.list_item_subcategory, parentView, false);
            return new CategoryViewHolder(listItem);
        }

        // This method simply associates the data
        // associated with a particular position
        // in our list with a viewholder
        public void onBindViewHolder(CategoryViewHolder holder, int position) {

            try {
                // If any getter below throws, such as a null parent id, the catch at the end
                // reports it and the row stays partly bound, without a fresh listener.
                final CategoryModel category = categories.get(position);

                final String listItem = category.getCategory_name();
                // Rows whose parent id is "-1" show no icon; every other row shows it.
                if (category.getParent_id().equalsIgnoreCase("-1")) {
                    holder.iconView.setVisibility(View.GONE);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                }
                holder.titleView.setText(Html.fromHtml(listItem));

                // A new handler per bind captures this row's category, which the branches below
                // read for the type, tags and child check.
                holder.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position, boolean isLongClick) {
                        try {

                            // The click position indexes subCategories, while category comes from
                            // the bind position. Both point into the same list, since the adapter
                            // was built over subCategories.
                            final CategoryModel clickedCategory = subCategories.get(position);
                            if (null != clickedCategory) {
                                CrashReporter.logToCrashlytics(logTag +
                                        "holder-onClick-name-" + clickedCategory.getCategory_name());
                                // Read from the bound row and used only when that row has no
                                // children; a null type would throw there and be reported by the
                                // outer catch.
                                String mCategoryType = category.getCategoryType();
                                // Builds a path of names joined by "_". Example: stack [Men,
                                // Shoes] and clicked Boots gives "_Men_Shoes_Boots".
                                String categoryStackName = "";

                                // Runs before currentCategory is reassigned below, so the parent
                                // recorded is the category still on screen.
                                trackCategoryClick(currentCategory, clickedCategory);

                                // A row with at least one child drills in: the current category is
                                // pushed and the clicked one becomes current.
                                if (null != category.getSubCategories() && category.getSubCategories().size() > 0) {
                                    //push in stack
                                    categoryStack.push(currentCategory);

                                    currentCategory = clickedCategory;
                                    setStyledTitle(Html.fromHtml(clickedCategory.getCategory_name()));

                                    // Children not loaded yet need a connection. If connected, the
                                    // list is hidden and prepareSubCategoryList shows only the
                                    // progress bar; if offline, the check-internet error is shown.
                                    if (null == clickedCategory.getSubCategories()) {
                                        if (connectivity.isConnected()) {
                                            recyclerView.setVisibility(View.GONE);
                                            prepareSubCategoryList();

                                        } else {
                                            errorView.setVisibility(View.VISIBLE);
                                            errorDescription.setText(getResources().getString(R.string.check_internet));
                                            recyclerView.setVisibility(View.GONE);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // The list is hidden first, and showSubCategories, reached
                                        // through prepareSubCategoryList, shows it again with the
                                        // new adapter.
                                        recyclerView.setVisibility(View.GONE);
                                        // update list
                                        prepareSubCategoryList();
                                    }
                                    try {

                                        if (!(categoryStack.size() == 0)) {

                                            for (int i = 0; i < categoryStack.size(); i++) {
                                                categoryStackName = categoryStackName + ("_" + categoryStack.get(i).getCategory_name());
                                            }
                                            categoryStackName = categoryStackName + "_" + clickedCategory.getCategory_name();


                                        }
                                    } catch (Exception e) {
                                        new CrashReportTask(SubCategoryActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                    }

                                } else {
                                    // A row without children is dispatched on its type, compared
                                    // case-insensitively to the category, product and webview
                                    // strings. Any other type does nothing beyond the click
                                    // tracking above.
                                    if (mCategoryType.equalsIgnoreCase(context.getString(R.string.category))) {

                                        // A category row whose parent id is not "-1" is treated as
                                        // another level on this screen; a parent id of "-1" opens
                                        // ProductActivity instead.
                                        if (!clickedCategory.getParent_id().equalsIgnoreCase("-1")) {

                                            //push in stack
                                            categoryStack.push(currentCategory);

                                            currentCategory = clickedCategory;
                                            setStyledTitle(Html.fromHtml(clickedCategory.getCategory_name()));

                                            if (null == clickedCategory.getSubCategories()) {
                                                if (connectivity.isConnected()) {
                                                    recyclerView.setVisibility(View.GONE);
                                                    prepareSubCategoryList();

                                                } else {
                                                    errorView.setVisibility(View.VISIBLE);
                                                    errorDescription.setText(getResources().getString(R.string.check_internet));
                                                    recyclerView.setVisibility(View.GONE);
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            } else {
                                                recyclerView.setVisibility(View.GONE);
                                                // update list
                                                prepareSubCategoryList();
                                            }
                                            try {

                                                if (!(categoryStack.size() == 0)) {

                                                    for (int i = 0; i < categoryStack.size(); i++) {
                                                        categoryStackName = categoryStackName + ("_" + categoryStack.get(i).getCategory_name());
                                                    }
                                                    categoryStackName = categoryStackName + "_" + clickedCategory.getCategory_name();


                                                }
                                            } catch (Exception e) {
                                                new CrashReportTask(SubCategoryActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                            }

                                        } else {
                                            //New Activity
                                            Intent beginIntent = new Intent(SubCategoryActivity.this, ProductActivity.class);
                                            // The category is passed under the categorymodel key,
                                            // the key onServiceConnected reads, together with its
                                            // id under "ID" and its name under the title key.
                                            beginIntent.putExtra("ID", clickedCategory.getCategory_id());
                                            beginIntent.putExtra(SubCategoryActivity.this.getString(R.string.title), clickedCategory.getCategory_name());
                                            beginIntent.putExtra(SubCategoryActivity.this.getString(R.string.categorymodel), clickedCategory);
                                            startActivity(beginIntent);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            try {

                                                if (!(categoryStack.size() == 0)) {

                                                    for (int i = 0; i < categoryStack.size(); i++) {
                                                        categoryStackName = categoryStackName + ("_" + categoryStack.get(i).getCategory_name());
                                                    }
                                                    categoryStackName = categoryStackName + "_" + clickedCategory.getCategory_name();

                                                } else {
                                                    // With an empty stack the path starts with the
                                                    // current category's name and has no leading "_".
                                                    // Example: current Men and clicked Boots gives
                                                    // "Men_Boots".
                                                    categoryStackName = currentCategory.getCategory_name() + "_" + clickedCategory.getCategory_name();
                                                }
                                            } catch (Exception e) {
                                                new CrashReportTask(SubCategoryActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                            }
                                        }

                                    } else if (mCategoryType.equalsIgnoreCase(context.getString(R.string.product))) {
                                        try {
                                            //Open product details page
                                            Intent productDetails = new Intent(context, ProductDetailsActivity.class);
                                            // The bound category is converted to a product through
                                            // AppHelper and sent under "TAG" with an "ID" of 0. It
                                            // starts from the adapter's context, which is this
                                            // activity.
                                            productDetails.putExtra("TAG", productHelper.categoryToProduct(category));
                                            productDetails.putExtra("ID", 0);
                                            context.startActivity(productDetails);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        } catch (Exception e) {
                                            new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                        }
                                    } else if (mCategoryType.equalsIgnoreCase(context.getString(R.string.webview))) {
                                        try {
                                            // The link is kept in the category's tags; an empty or
                                            // null value means the click opens nothing.
                                            String WebsiteLink = category.getTags();
                                            if (!TextUtils.isEmpty(WebsiteLink)) {
                                                // The link passes through appConfig.formatUrl before
                                                // parsing, so it can be stored in a shorter form.
                                                String WebsiteLinkCompleted = appConfig.formatUrl(WebsiteLink);
                                                Uri webpage = Uri.parse(WebsiteLinkCompleted);
                                                //analytics for web clicks
                                                trackCategoryView(getString(R.string.tag_analytics_webview));

                                                androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                                // The custom tab's toolbar uses the app's toolbar
                                                // color, shows the page title and hides its URL bar
                                                // on scroll.
                                                builder.setToolbarColor(appConfig.getToolbarColor());
                                                builder.setShowTitle(true);
                                                // drawable shown as the close button of the custom tab
                                                Bitmap backButton = BitmapFactory.decodeResource(context.getResources(), 2131230825);
                                                builder.setCloseButtonIcon(backButton);
                                                builder.enableUrlBarHiding();

                                                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();


                                                // Launched from the activity, not the application
                                                // context, so the tab opens on top of this screen
                                                // with the slide-in animation.
                                                customTabsIntent.launchUrl(SubCategoryActivity.this, webpage);
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }

                                        } catch (Exception e) {
                                            new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            new CrashReportTask(SubCategoryActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    }
                });
            } catch (Exception e) {
                new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replaced with a new instance on every showSubCategories call.
     */
    private CategoryAdapter adapter = null;

    /**
     * Reports a screen view whose feature name is title, with only the platform macro, and is used
     * for web-link clicks. A failure is reported with an empty key, like setupToolbar.
     */
    private void trackCategoryView(String title) {
        try {


            JSONObject params2 = new JSONObject();
            params2.put(getString(R.string.tag_analytics_feature_name), title);
            params2.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> params1 = new HashMap<>();
            params1.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            appConfig.trackScreenView(params1,params2);
        } catch (Exception e) {
            new CrashReportTask(SubCategoryActivity.this, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the click to analytics with the parent's id and name, plus the sub-category's when it
     * is non-null. A null parentCategory throws before anything is sent, and the exception is
     * reported instead.
     */
    private void trackCategoryClick(CategoryModel parentCategory, CategoryModel subCategory) {

        try {
            HashMap<String, Object> params1 = new HashMap<>();
            Map<String, String> propertyValue = new HashMap<>();
            Bundle params = new Bundle();
            params1.put(getString(R.string.tag_analytics_macro_category_id), parentCategory.getCategory_id());
            params1.put(getString(R.string.tag_analytics_macro_category_name), parentCategory.getCategory_name());
            if (subCategory != null) {
                params1.put(getString(R.string.tag_analytics_macro_sub_category_id), subCategory.getCategory_id());
                params1.put(getString(R.string.tag_analytics_macro_sub_category_name), subCategory.getCategory_name());
                params.putString("sub_category_id", subCategory.getCategory_id());
                params.putString("sub_category_name", subCategory.getCategory_name());
                propertyValue.put("sub_category_id", subCategory.getCategory_id());
                propertyValue.put("sub_category_name", subCategory.getCategory_name());
            }

            JSONObject attrs = new JSONObject();
            attrs.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_category));
            attrs.put(getString(R.string.tag_analytics_action), getString(R.string.action_subcategory_click));
            // Only params1 and attrs reach the analytics call.
            appConfig.trackEvent(params1,attrs);

            // The content-view event is logged only when the FacebookSdk has already been
            // initialized. It describes the parent category, adds the handle only when it is
            // non-empty, and passes -1.0 as the value.
            if (FacebookSdk.isInitialized()) {
                Bundle fbparams = new Bundle();
                fbparams.putString("fb_content_type", context.getString(R.string.category));
                fbparams.putString("fb_content_id", parentCategory.getCategory_id());
                fbparams.putString("Title", parentCategory.getCategory_name());

                if (!TextUtils.isEmpty(parentCategory.getHandle())) {
                    fbparams.putString("Handle", parentCategory.getHandle());
                }

                appConfig.logEvent("fb_mobile_content_view", -1.0, fbparams);
            }
        } catch (Exception e) {
            new CrashReportTask(SubCategoryActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }


}
