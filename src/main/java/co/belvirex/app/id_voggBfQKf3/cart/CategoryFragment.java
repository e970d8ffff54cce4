/*
 * Shows a store's categories in two panes: a left list one third of the display wide with the
 * top-level categories, and a right pane two thirds wide with the selected category's
 * subcategories. Categories come from the fragment arguments or from a config request. When that
 * config holds a URL, a second request fetches a JSON array of category groups, and an optional
 * path picks one group. Both responses arrive on the main thread and end in populateList, which
 * builds the left adapter and shows the remembered or first category through showSubCategories.
 * The async callbacks and the three adapters share categoryItems, selectedPosition and
 * selectedCategory, and a local broadcast runs the config request again.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.store.view.RoundRectCornerImageView;

import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.search.ConfigRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * sessionManager, dataManager and fadeAnimation are used below but are not declared in this class,
 * so they come from the BaseUpdateFragment class chain.
 */
public class CategoryFragment extends BaseUpdateFragment {
    private Messenger messenger;
    private RecyclerView itemsRecyclerView;
    private RecyclerView subItemsRecyclerView;
    private PAGridLayoutManager gridLayoutManager;
    /**
     * Top-level rows for the left list. The arguments, a config response or a URL response replace
     * the whole list, and both the retry check and populateList read it; an empty list means
     * nothing has loaded yet.
     */
    private ArrayList<LayoutModel> categoryItems;
    private CategoryTabAdapter tabAdapter;
    private CategoryGridAdapter subCategoryAdapter;
    /**
     * Index of the highlighted left row. It starts at 0, changes only when a row that has
     * subcategories is tapped, and is not reset when the list reloads.
     */
    private int selectedPosition = 0;
    private DotProgressBar progressBar;
    private DotProgressBar loadMoreProgressBar;
    private LinearLayout rightLayout;
    /**
     * When true, no response replaces categoryItems or categoryConfig, so the list passed in the
     * arguments is the one shown.
     */
    private boolean isSubcategory;
    private boolean showCategories = true;
    /**
     * The host activity cast in onCreateView; a host that does not implement AppActionListener
     * fails there with a ClassCastException.
     */
    private AppActionListener callback;
    /**
     * Captured once in onCreateView and reused by the async callbacks and click handlers for
     * requests, the broadcast registration and navigation.
     */
    private FragmentActivity activity2;

    private String featureId;
    private AppSession baseHelper;
    private String layoutId;
    private TextView categoryNameView;

    private View errorView;
    private TextView errorDescriptionView;
    private String path; // path is for identifying the level of current category

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, builds both panes, starts the first config request and registers
        // the update receiver before returning the view. The progress bar is hidden later, by
        // populateList or showError.
        CrashReporter.logToCrashlytics("CtgPg-onCreateView");
        categoryItems = new ArrayList<LayoutModel>();
        Bundle bundle = getArguments();
        activity2 = getActivity();
        callback = (AppActionListener) activity2;
        // The config is read only when the list key is present, so a config passed without a list
        // is ignored.
        if (bundle != null && bundle.containsKey(getString(R.string.list))) {
            categoryItems = bundle.getParcelableArrayList(getString(R.string.list));
            categoryConfig = bundle.getParcelable(getString(R.string.config));
        }

        if (bundle != null && bundle.containsKey("app_feature_id")) {
            featureId = bundle.getString("app_feature_id");
        }
        if (bundle != null && bundle.containsKey(getString(R.string.layout_id_category_3))) {
            layoutId = bundle.getString(getString(R.string.layout_id_category_3));
        }

        if (bundle != null && bundle.containsKey("isSubcategory")) {
            isSubcategory = bundle.getBoolean("isSubcategory");
        }
        if (bundle != null && bundle.containsKey("path")) {
            path = bundle.getString("path");
        }

        if (isSubcategory) {
            showCategories = false;
        }
        baseHelper = AppSession.getInstance(activity2);
        messenger = new Messenger(new MessageHandler());
        View fragment = inflater.inflate(R.layout.categories_page_45, null);
        itemsRecyclerView = (RecyclerView) fragment.findViewById(R.id.recyclerview_itemCategories);
        // Both widths go into the layout params before the first layout pass. The adapters read
        // the right list's width back from these params to size rows and images, so it must be set
        // before any adapter binds.
        itemsRecyclerView.getLayoutParams().width = getCategoryListWidth();
        subItemsRecyclerView = (RecyclerView) fragment.findViewById(R.id.recyclerview_itemSubCategories);
        subItemsRecyclerView.getLayoutParams().width = getSubCategoryListWidth();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        subItemsRecyclerView.setLayoutManager(linearLayoutManager);
        subItemsRecyclerView.setHasFixedSize(false);


        progressBar = (DotProgressBar) fragment.findViewById(R.id.category_progressBar);
        rightLayout = (LinearLayout) fragment.findViewById(R.id.layout_right);
        errorView = (View) fragment.findViewById(R.id.error_CategoriesPage);
        categoryNameView = (TextView) fragment.findViewById(R.id.textView_CategoryName);
        errorDescriptionView = (TextView) fragment.findViewById(R.id.error_screen_description);
        // The footer is inflated without a parent only to reach its progress bar, which
        // populateList and showError then hide.
        View loadMoreView = inflater.inflate(R.layout.load_more_footer, null);
        loadMoreProgressBar = (DotProgressBar) loadMoreView.findViewById(R.id.load_more_progressBar);
        Button btnRetry = (Button) fragment.findViewById(R.id.error_screen_retry_btn);
        btnRetry.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("CtgPg-btn_retry_error");
                // Resets the session only when nothing has loaded and the static AppSession flags
                // trialMode, notifyEnabled and dataLoaded are all set.
                if (categoryItems.size() == 0 && AppSession.trialMode && AppSession.notifyEnabled && AppSession.dataLoaded) {
                    baseHelper.resetSession();
                }
                // Retry requests again only after an earlier response has switched to URL mode,
                // only while online, and only while the list is still empty; in every other case
                // the tap just plays the fade animation.
                if (usesUrlConfig) {
                    if (dataManager.isNetworkAvailable() && (categoryItems == null || categoryItems.size() == 0)) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("TAG", getString(R.string.category_tab));
                            Bundle arguments = getArguments();
                            if (arguments != null) {
                                // The feature id is read again from the arguments. A missing key
                                // gives null, and JSONObject.put with a null value removes the
                                // key, so the request then carries no feature id.
                                featureId = arguments.containsKey("app_feature_id") ? arguments.getString("app_feature_id") : null;
                                json.put("app_feature_id", featureId);
                            }
                            json.put("send_list", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shown again here because showError hid it.
                        progressBar.setVisibility(View.VISIBLE);
                        requestCategories(json);
                    }
                }
                v.startAnimation(fadeAnimation);
            }
        });


        // Same request body as the retry path. It runs on every view creation, even when the
        // arguments already supplied a list, and unless isSubcategory is set a response with a
        // list replaces it.
        JSONObject json = new JSONObject();
        try {
            json.put("TAG", getString(R.string.category_tab));
            Bundle arguments = getArguments();
            if (arguments != null) {
                featureId = arguments.containsKey("app_feature_id") ? arguments.getString("app_feature_id") : null;
                json.put("app_feature_id", featureId);
            }
            json.put("send_list", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestCategories(json);

        // Registered against the activity and removed in onDestroy rather than onDestroyView, so
        // it stays active while the view is torn down and rebuilt.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity2).registerReceiver(initUpdateReceiver,
                new IntentFilter("init_update_broadcast"));

        // Records a screen view under the category analytics tag each time the view is created.
        sessionManager.trackScreen(getString(R.string.tag_analytics_category), getActivity());
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics("CtgPg-onResume");
        Logger.debug("CtgPg-", "onResume");
        // Consumes the static MainMenuTypeThree.hasMenuPosition flag: any resume of this screen
        // clears it.
        if (MainMenuTypeThree.hasMenuPosition) {
            MainMenuTypeThree.hasMenuPosition = false;
        }


    }

    /**
     * Public entry point that only delegates to setupToolbar; it reloads no data and changes no
     * view.
     */
    public void checkForUpdate() {
        setupToolbar();
    }

    /**
     * Builds an analytics event with the category tag as feature name, the screens tag as action,
     * and a macro map holding the platform value, then sends it through sessionManager. Any
     * exception, including getString on a detached fragment, goes to CrashReportTask instead of
     * being thrown.
     */
    private void setupToolbar() {
        try {
            JSONObject json = new JSONObject();
            String title = getString(R.string.tag_analytics_category);
            json.put(getString(R.string.tag_analytics_feature_name), title);
            json.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> hasMap = new HashMap<>();
            hasMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));


            sessionManager.trackEvent(hasMap, json);

        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Main-thread end point of every successful load. It hides the error view, footer and main
     * progress bar, shows the right pane, then fills the left list or falls back to the
     * empty-store message.
     */
    private void populateList() {
        CrashReporter.logToCrashlytics("CtgPg-populateRecyclerViewList");
        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        rightLayout.setVisibility(View.VISIBLE);
        if (categoryItems != null && categoryItems.size() > 0) {
            itemsRecyclerView.setVisibility(View.VISIBLE);

            // A new layout manager and adapter are made on each call, so every reload rebuilds the
            // left list from categoryItems instead of updating it in place.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            itemsRecyclerView.setLayoutManager(linearLayoutManager);
            itemsRecyclerView.setHasFixedSize(true);


            tabAdapter = new CategoryTabAdapter(categoryItems);
            itemsRecyclerView.setAdapter(tabAdapter);
            if (itemsRecyclerView != null && tabAdapter != null) {
                // Scrolls to the remembered row, which is row 0 on the first load.
                itemsRecyclerView.smoothScrollToPosition(selectedPosition);
            }

            // selectedCategory survives reloads, so a refresh keeps the right pane on the earlier
            // choice even if the new list no longer holds it. On the first load it is null, so row
            // 0's category is taken and remembered.
            if (selectedCategory != null) {
                showSubCategories(selectedCategory);
            } else {
                selectedCategory = categoryItems.get(0).getCategoryModel();
                showSubCategories(selectedCategory);
            }


        } else {
            showError(getString(R.string.no_category_store));
        }
    }

    /**
     * Called from async callbacks, so the view changes are skipped once the fragment is no longer
     * added. The right pane's visibility is left as it was.
     */
    private void showError(String error) {
        CrashReporter.logToCrashlytics("CtgPg-showErrorIfNoCategories");
        if (isAdded()) {
            loadMoreProgressBar.setVisibility(View.GONE);
            errorDescriptionView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            itemsRecyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try keeps any failure while unregistering from escaping the lifecycle callback.
        try {
            CrashReporter.logToCrashlytics("CtgPg-onDestroy");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity2).unregisterReceiver(initUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Passed to AppHelper.openCategory on every navigation. It comes from the arguments or from
     * object1 of a response, and stays null if neither supplies it.
     */
    private CategoryConfigModel categoryConfig;

    /**
     * Set to true when a config response carries object4 and never cleared in this class. From
     * then on, loading goes through loadCategoriesFromUrl and the retry button can request again.
     */
    private boolean usesUrlConfig;

    /**
     * subscribeOn runs the request on the io scheduler, and observeOn delivers onNext and onError
     * on the main thread, which the view updates in handleConfig and showError need. An error
     * shows the empty-store message; onComplete does nothing.
     */
    private void requestCategories(JSONObject json) {

        GetConfigHandler configHandler = new GetConfigHandler(activity2, getString(R.string.category_tab), json);

        configHandler.sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                showError(getString(R.string.no_category_store));
            }

            @Override
            public void onNext(ConfigModel configModel) {
                handleConfig(configModel);
            }

            // Reads ConfigModel's positional slots: object1 is the category config, object2 the
            // category list, object3 the layout id and object4 a JSON object with a url. A slot of
            // another type makes its cast throw, and the catch reports that through
            // CrashReportTask instead of crashing.
            private void handleConfig(ConfigModel configModel) {
                try {
                    // Nothing is done once the fragment is detached, since populateList and
                    // loadCategoriesFromUrl need its views and context.
                    if (isAdded()) {
                        if (!isSubcategory) {
                            if (configModel.object3 != null) {
                                layoutId = (String) configModel.object3;
                            }
                            if (configModel.object4 != null) {
                                // Any object4 switches to URL mode, even one whose url is null; in
                                // that case only the empty-store message shows.
                                JSONObject jsonObject = (JSONObject) configModel.object4;
                                usesUrlConfig = true;
                                if (!jsonObject.isNull("url")) {
                                    String url = jsonObject.getString("url");
                                    // The URL response is observed on the main thread, which is
                                    // busy running this callback, so it is handled only after this
                                    // method returns. By then categoryConfig below is already set.
                                    loadCategoriesFromUrl(url, layoutId);
                                    if (configModel.object1 != null) {
                                        categoryConfig = (CategoryConfigModel) configModel.object1;
                                    }
                                } else {
                                    showError(getString(R.string.no_category_store));
                                }
                            }
                        }
                        // Without URL mode, the list and config come straight from this response
                        // and the list is populated at once. With isSubcategory set, the argument
                        // list is shown unchanged.
                        if (!usesUrlConfig) {
                            if (!isSubcategory) {
                                if (configModel.object2 != null) {
                                    // A missing object2 keeps the current list, so populateList
                                    // may still show the argument list or the empty-store message.
                                    categoryItems = (ArrayList<LayoutModel>) configModel.object2;
                                }
                                if (configModel.object1 != null) {
                                    categoryConfig = (CategoryConfigModel) configModel.object1;

                                }
                            }
                            populateList();
                        }
                    }
                } catch (Exception e) {
                    new CrashReportTask(activity2, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        });
    }

    private void loadCategoriesFromUrl(String url, final String layout) {
        // Offline, the no-internet message shows and no request is made; an empty URL shows the
        // empty-store message.
        if (dataManager.isNetworkAvailable()) {
            if (!TextUtils.isEmpty(url)) {
                new ConfigRequest(activity2, url).fetchConfig().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.Observer<ConfigModel>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ConfigModel configModel) {
                        handleCategoryConfig(configModel);
                    }

                    private void handleCategoryConfig(ConfigModel configModel) {
                        // object2 is cast to a JSONArray of groups, each with a title and an items
                        // array. Without a path the whole array becomes the list; with a path, one
                        // group's items are used instead.
                        if (isAdded()) {
                            if (!isSubcategory) {
                                if (configModel.object2 != null) {
                                    JSONArray jsonArrayCategories = (JSONArray) configModel.object2;
                                    DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
                                    if (!TextUtils.isEmpty(path)) {
                                        // Example: path "/3" splits into "" and "3". Index 0 is
                                        // skipped, "3" is numeric, and group 3 is used when the
                                        // array has at least four groups.
                                        String[] levels = path.split("/");
                                        // only the first numeric level of the path selects the category group
                                        for (int i = 1; i < levels.length; i++) {
                                            String level = levels[i];
                                            // Non-numeric segments are skipped. If no segment is
                                            // numeric, or the array is null or empty, the loop
                                            // ends without populating and nothing on screen
                                            // changes.
                                            if (level.matches("[0-9]+")) {
                                                if (jsonArrayCategories != null && jsonArrayCategories.length() > 0) {

                                                    try {
                                                        // A digit string too large for an int makes parseInt
                                                        // throw. The catch then shows the empty-store
                                                        // message, and the loop goes on to any later
                                                        // segments instead of returning.
                                                        int position = Integer.parseInt(level);
                                                        if (position < jsonArrayCategories.length()) {
                                                            JSONArray levelItems = jsonArrayCategories.getJSONObject(position).getJSONArray("items");
                                                            // An empty items array keeps the previous
                                                            // categoryItems, yet the title is still sent and the
                                                            // list is populated again.
                                                            if (levelItems.length() > 0) {
                                                                categoryItems = layoutUtility.getCategoryElementsList(activity2, levelItems, "-1");
                                                            }
                                                            // Hands the group's title to the host through
                                                            // loadLogo, with an empty string as the first
                                                            // argument.
                                                            callback.loadLogo("", jsonArrayCategories.getJSONObject(position).getString("title"));
                                                            populateList();
                                                        }
                                                        // The method exits after the first numeric segment
                                                        // whether or not it was in range. If the index is
                                                        // too large, nothing is populated and the progress
                                                        // bar stays as it was; if reading the group throws,
                                                        // the empty-store message shows.
                                                        return;
                                                    } catch (Exception e) {
                                                        showError(getString(R.string.no_category_store));
                                                    }


                                                }
                                            }
                                        }
                                    } else {
                                        // Without a path, the whole group array goes to
                                        // getCategoryElementsList with the same "-1" argument used
                                        // for a single group.
                                        categoryItems = layoutUtility.getCategoryElementsList(activity2, jsonArrayCategories, "-1");
                                        populateList();
                                    }

                                }

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(getString(R.string.no_category_store));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                showError(getString(R.string.no_category_store));
            }
        } else {
            showError(getString(R.string.internet_unavailble));
        }


    }

    /**
     * Builds the request from the stored featureId rather than the arguments, leaving the key out
     * when it is empty, then reloads. It runs for every init_update_broadcast while registered.
     */
    private BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject json = new JSONObject();
            try {
                json.put("TAG", getString(R.string.category_tab));
                json.put("send_list", true);
                if (!TextUtils.isEmpty(featureId)) {
                    json.put("app_feature_id", featureId);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            requestCategories(json);
        }
    };

    private int getCategoryListWidth() {
        // System display metrics give the full display width, not the width of the fragment's
        // container.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels / 3;
        return width;
    }

    private int getSubCategoryListWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The division happens before the multiplication: 1001 / 3 * 2 is 333 * 2 = 666, while the
        // left list gets 333, so one pixel of a 1001 px display is left unassigned.
        int width = metrics.widthPixels / 3 * 2;
        return width;
    }

    /**
     * The category shown in the right pane. It is set on the first populate or when a row with
     * subcategories is tapped, and never cleared.
     */
    private CategoryModel selectedCategory;

    /**
     * Sets the right-pane heading to the category name and installs a new single-item
     * CategoryGridAdapter, so each call rebuilds the whole pane.
     */
    public void showSubCategories(CategoryModel category) {
        categoryNameView.setText(category.getCategory_name());
        subItemsRecyclerView.setVisibility(View.VISIBLE);
        subCategoryAdapter = new CategoryGridAdapter(category);
        subItemsRecyclerView.setAdapter(subCategoryAdapter);

    }

    /**
     * Adapter for the left list. It reads the fragment's selectedPosition to draw the highlight
     * and writes it when a row is tapped.
     */
    class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.CategoryTabViewHolder> {
        private ArrayList<LayoutModel> items;

        public CategoryTabAdapter(ArrayList<LayoutModel> list) {
            items = list;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public CategoryTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_txt, null);
            return new CategoryTabViewHolder(v);
        }

        public class CategoryTabViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView borderView;

            public CategoryTabViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.txtListItem);
                borderView = view.findViewById(R.id.textView_border);
            }
        }

        @Override
        public void onBindViewHolder(CategoryTabViewHolder holder, int position) {

            final LayoutModel layoutModel = items.get(position);

            try {
                final CategoryModel category = layoutModel.getCategoryModel();
                holder.titleView.setText(category.getCategory_name());

                // Both branches set the border, typeface and background, so a recycled holder
                // never keeps another row's highlight.
                if (selectedPosition == position) {
                    holder.borderView.setVisibility(View.VISIBLE);
                    holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
                } else {
                    holder.borderView.setVisibility(View.INVISIBLE);
                    holder.itemView.setBackgroundColor(Color.WHITE);
                    holder.titleView.setTypeface(Typeface.DEFAULT);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A row with children only switches the right pane and redraws the
                        // highlights through notifyDataSetChanged. A row without children
                        // navigates at once and leaves the selection as it was.
                        if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {
                            selectedPosition = position;
                            selectedCategory = category;
                            tabAdapter.notifyDataSetChanged();
                            showSubCategories(category);

                        } else {
                            AppHelper appHelper = AppHelper.getInstance();
                            CrashReporter.logToCrashlytics("CtgPg-setClickListener-name-" + category.getCategory_name());
                            appHelper.openCategory(activity2, category, categoryConfig, layoutId, "", featureId);
                        }
                    }
                });

            } catch (Exception e) {
                // A failure while binding is printed, and the row is left partly bound.
                e.printStackTrace();
            }
        }
    }

    /**
     * Right-pane adapter with exactly one item, which holds the whole layout of one category;
     * binding appends one child view per subcategory into subCategoryLayout.
     */
    class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.CategoryGridViewHolder> {

        private CategoryModel category;

        public CategoryGridAdapter(CategoryModel category) {
            this.category = category;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public CategoryGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_txt_image, null);
            return new CategoryGridViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CategoryGridViewHolder holder, int position) {

            try {

                // With subcategories, the holder's own image is hidden and each child gets a
                // block. Without them, the category's own image fills the pane and opens the
                // category when tapped.
                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {
                    holder.imageView.setVisibility(View.GONE);

                    final ArrayList<LayoutModel> subCategories = category.getSubCategorieLayoutModels();
                    // An exception anywhere in this loop ends it; children added before stay in
                    // the layout and the rest are skipped.
                    for (int index = 0; index < subCategories.size(); index++) {
                        ArrayList<LayoutModel> subCategoryGrandChildModels = new ArrayList<>();
                        LayoutModel subCategoryModel = subCategories.get(index);
                        final CategoryModel subCategory = subCategoryModel.getCategoryModel();
                        // A child with more than one grandchild becomes a heading plus a
                        // three-column grid of grandchildren. A child with zero or one grandchild
                        // becomes a single image tile that opens the child itself.
                        if (subCategory.getSubCategorieLayoutModels() != null && subCategory.getSubCategorieLayoutModels().size() > 1) {
                            final ArrayList<LayoutModel> grandSubCategories = subCategory.getSubCategorieLayoutModels();

                            View view = (View) getLayoutInflater().inflate(R.layout.item_recyclerview, null);
                            TextView headingView = view.findViewById(R.id.txtListItem);
                            headingView.setText(subCategory.getCategory_name());


                            RecyclerView gridRecyclerView = view.findViewById(R.id.product_recyclerview);
                            gridLayoutManager = new PAGridLayoutManager(activity2, 3);
                            gridRecyclerView.setLayoutManager(gridLayoutManager);
                            gridRecyclerView.setHasFixedSize(true);


                            // Example: with a right list 666 px wide and the dimension resolving
                            // to 30 px, rows are 636 px wide.
                            int listWidth = (int) (subItemsRecyclerView.getLayoutParams().width - getResources().getDimension(R.dimen.top_margin_10));
                            holder.subCategoryLayout.getLayoutParams().width = listWidth;
                            SubCategoryListAdapter adapter = new SubCategoryListAdapter(grandSubCategories);
                            gridRecyclerView.setAdapter(adapter);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_6);
                            view.setLayoutParams(layoutParams);

                            holder.subCategoryLayout.addView(view);

                        } else {
                            View view = (View) getLayoutInflater().inflate(R.layout.list_item_txt_image, null);
                            RoundRectCornerImageView imageView = view.findViewById(R.id.imgView_selected_category);
                            DotProgressBar progressBar = view.findViewById(R.id.category_progressBar);
                            // The tile is half as tall as the right list is wide, for example 666
                            // / 2 = 333 px.
                            int height = subItemsRecyclerView.getLayoutParams().width / 2;
                            int listWidth = (int) (subItemsRecyclerView.getLayoutParams().width - getResources().getDimension(R.dimen.top_margin_10));
                            holder.subCategoryLayout.getLayoutParams().width = listWidth;
                            imageView.getLayoutParams().height = height;
                            StoreHelper.instance.loadRoundCornerImage(getContext(), imageView, subCategory.getImageInfo().getSrc(), listWidth, height);
                            final AppHelper appHelper = AppHelper.getInstance();
                            view.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logToCrashlytics("CtgPg-setClickListener-name-" + subCategory.getCategory_name());
                                    appHelper.openCategory(activity2, subCategory, categoryConfig, layoutId, "", featureId);
                                }
                            });

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_6);
                            view.setLayoutParams(layoutParams);

                            holder.subCategoryLayout.addView(view);
                        }

                    }

                } else {
                    int height = subItemsRecyclerView.getLayoutParams().width / 2;
                    int width = subItemsRecyclerView.getLayoutParams().width;
                    int listWidth = (int) (width - getResources().getDimension(R.dimen.top_margin_10));
                    holder.imageView.getLayoutParams().height = height;
                    holder.imageView.getLayoutParams().width = listWidth;
                    // Without image info, the sized image view stays empty but still opens the
                    // category when tapped.
                    if (category.getImageInfo() != null)
                        StoreHelper.instance.loadImageOrGif(getContext(), holder.imageView, category.getImageInfo().getSrc());
                    final AppHelper appHelper = AppHelper.getInstance();
                    holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashReporter.logToCrashlytics("CtgPg-setClickListener-name-" + category.getCategory_name());
                            appHelper.openCategory(activity2, category, categoryConfig, layoutId, "", featureId);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("error", e.getMessage());
            }

        }

        /**
         * imageView serves the case without subcategories, and subCategoryLayout receives the
         * child blocks in the other case.
         */
        public class CategoryGridViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RecyclerView productRecyclerView;
            DotProgressBar progressBar;
            LinearLayout subCategoryLayout;

            public CategoryGridViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imgView_selected_category);
                progressBar = view.findViewById(R.id.category_progressBar);
                productRecyclerView = view.findViewById(R.id.product_recyclerview);
                subCategoryLayout = view.findViewById(R.id.layoutSubCategory);
            }
        }
    }

    /**
     * Grid adapter for the grandchildren under one heading block. Each cell shows a name and an
     * image, and opens that grandchild when tapped.
     */
    class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.SubCategoryListViewHolder> {
        private ArrayList<LayoutModel> items;

        public SubCategoryListAdapter(ArrayList<LayoutModel> list) {
            items = list;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public SubCategoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, null);

            return new SubCategoryListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SubCategoryListViewHolder holder, int position) {

            try {
                final CategoryModel category = items.get(position).getCategoryModel();
                final AppHelper appHelper = AppHelper.getInstance();

                holder.titleView.setText(category.getCategory_name());
                // The int division happens first: 666 / 3 = 222, times 1.25 = 277.5, cast to a 277
                // px image height.
                int listWidth = (int) (subItemsRecyclerView.getLayoutParams().width / 3 * 1.25);
                holder.imageView.getLayoutParams().height = listWidth;
                StoreHelper.instance.loadImageOrGif(getContext(), holder.imageView, category.getImageInfo().getSrc());
                holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashReporter.logToCrashlytics("CtgPg-setClickListener-name-" + category.getCategory_name());
                        appHelper.openCategory(activity2, category, categoryConfig, layoutId, "", featureId);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class SubCategoryListViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;
            DotProgressBar progressBar;

            public SubCategoryListViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.txtListItem);
                imageView = view.findViewById(R.id.imgView_selected_category);
                progressBar = view.findViewById(R.id.products_progressbar);
            }
        }
    }

    /**
     * Handler behind the messenger field. It reads the message code and takes no other action.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }
}
