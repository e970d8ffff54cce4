/*
 * Shows a store's categories as a list or a two-column grid, with an error view and retry button
 * for failures. onCreateView reads the fragment arguments, wires the views, and then calls
 * fetchCategories, which requests the category config on an io thread and handles the result on
 * the main thread. If the config carries URL data, loadCategoriesFromUrl downloads the category
 * array from that URL. Otherwise the layout models come straight from the config. Both routes end
 * in populateRecyclerView, which picks a layout manager or falls back to showError. The callbacks
 * share the fields layoutModels, layoutId, categoryConfig and usesUrlConfig, and a local
 * "init_update_broadcast" starts the same fetch again.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.CategoryRecyclerAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import ecommerce.privaza.shopify.search.ConfigRequest;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.GetConfigHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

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
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * activity, dataManager, sessionManager and fadeAnimation are not declared in this class, so they
 * are inherited from BaseUpdateFragment.
 */
public class CategoryFragment2 extends BaseUpdateFragment {
    private RecyclerView recyclerView;
    private DotProgressBar progressBar;
    private DotProgressBar loadMoreProgressBar;
    private View errorView;
    private TextView errorText;
    private AppSession helper;
    /**
     * Rows handed to the adapter. They can come from the arguments, from config object2, or from a
     * URL response converted by DynamicLayoutUtility; the retry button checks this list for null
     * or empty.
     */
    private ArrayList<LayoutModel> layoutModels;
    private String appFeatureId;
    /**
     * Replaced with a new adapter on every populateRecyclerView call.
     */
    private CategoryRecyclerAdapter adapter = null;
    /**
     * Passed to the adapter; it is true unless the arguments mark this screen as a subcategory.
     */
    private boolean includeAll = true;
    /**
     * Set to true once a config response carries object4 URL data, and not set back to false in
     * this class. While true, later config responses do not populate the list directly, and the
     * retry button is allowed to refetch.
     */
    private boolean usesUrlConfig;
    /**
     * Chooses the layout manager in populateRecyclerView. It starts from the arguments and, on
     * non-subcategory screens, is replaced by config object3 when that is present.
     */
    private String layoutId;
    /**
     * When true, config responses leave layoutId, layoutModels and categoryConfig untouched and
     * their URL data is ignored, so the list built from the arguments is shown.
     */
    private boolean isSubcategory;
    /**
     * A slash-separated string whose numeric segments pick one top-level category in
     * loadCategoriesFromUrl.
     */
    private String path;
    private CategoryConfigModel categoryConfig;

    /**
     * The hosting activity cast to AppActionListener; a selected category's title is passed to it
     * through loadLogo.
     */
    private AppActionListener host;

    private Messenger messenger;

    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }

    // Reload categories when an init update is broadcast.
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds the same request as onCreateView, except that app_feature_id is added only
            // when the field is non-empty.
            JSONObject jsonObjectFeaturesList = new JSONObject();
            try {
                jsonObjectFeaturesList.put("TAG", getString(R.string.category_tab));
                jsonObjectFeaturesList.put("send_list", true);
                if (!TextUtils.isEmpty(appFeatureId)) {
                    jsonObjectFeaturesList.put("app_feature_id", appFeatureId);
                }
            } catch (Exception e) {
                // If a put fails, the exception is dropped and the request is still sent with
                // whatever keys were already added.
                String s = e.getMessage();
            }
            fetchCategories(jsonObjectFeaturesList);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics("CtgPg-onCreateView");
        // Defaults to an empty list, so the size checks in the retry handler work when no list is
        // passed in; getParcelableArrayList may replace it below.
        layoutModels = new ArrayList<>();
        host = (AppActionListener) activity;
        Bundle bundle = getArguments();

        // The preloaded list and its CategoryConfigModel are read together, under the list key
        // only.
        if (bundle != null && bundle.containsKey(getString(R.string.list))) {
            layoutModels = bundle.getParcelableArrayList(getString(R.string.list));
            categoryConfig = bundle.getParcelable(getString(R.string.config));
        }
        if (bundle != null && bundle.containsKey("app_feature_id")) {
            appFeatureId = bundle.getString("app_feature_id");
        }
        if (bundle != null && bundle.containsKey("layout_id")) {
            layoutId = bundle.getString("layout_id");
        }
        if (bundle != null && bundle.containsKey("isSubcategory")) {
            isSubcategory = bundle.getBoolean("isSubcategory");
        }
        if (bundle != null && bundle.containsKey("path")) {
            path = bundle.getString("path");
        }
        // A subcategory screen passes includeAll as false to the adapter.
        if (isSubcategory) {
            includeAll = false;
        }

        helper = AppSession.getInstance(activity);

        messenger = new Messenger(new ReplyHandler());
        // Inflated without a parent; the returned view becomes the fragment's root.
        View contentView = inflater.inflate(R.layout.categories_page_34, null);

        recyclerView = contentView.findViewById(R.id.recyclerview_itemCategories);

        progressBar = (DotProgressBar) contentView.findViewById(R.id.category_progressBar);

        errorView = contentView.findViewById(R.id.error_CategoriesPage);
        errorText = (TextView) contentView.findViewById(R.id.error_screen_description);
        // The footer layout is inflated so that its progress bar can be hidden along with the
        // other indicators; this method does not attach the footer anywhere.
        View footView = inflater.inflate(R.layout.load_more_footer, null);
        loadMoreProgressBar = (DotProgressBar) footView.findViewById(R.id.load_more_progressBar);

        Button retryButton = (Button) contentView.findViewById(R.id.error_screen_retry_btn);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CrashReporter.logToCrashlytics("CtgPg-btn_retry_error");
                // The session is reset only when nothing is loaded and all three static AppSession
                // flags are set.
                if (layoutModels.size() == 0 && AppSession.trialMode && AppSession.notifyEnabled && AppSession.dataLoaded) {
                    helper.resetSession();

                }

                // A refetch happens only on URL-config screens, with a connection and no rows
                // loaded. For example, after a config without object4, usesUrlConfig stays false
                // and a tap only plays the fade animation.
                if (usesUrlConfig && dataManager.isConnected() && (layoutModels == null || layoutModels.size() == 0)) {
                    JSONObject jsonObjectFeaturesList = new JSONObject();
                    try {
                        jsonObjectFeaturesList.put("TAG", getString(R.string.category_tab));
                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            // Re-reads the argument, replacing any app_feature_id held in the
                            // field; the key is put even when the argument is missing and the
                            // value is null.
                            appFeatureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
                            jsonObjectFeaturesList.put("app_feature_id", appFeatureId);
                        }
                        jsonObjectFeaturesList.put("send_list", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    fetchCategories(jsonObjectFeaturesList);
                }
                v.startAnimation(fadeAnimation);
            }
        });
        // Initial request: the category tab tag, send_list set to true, and the app_feature_id
        // argument whenever arguments exist.
        JSONObject jsonObjectFeaturesList = new JSONObject();
        try {
            jsonObjectFeaturesList.put("TAG", getString(R.string.category_tab));
            Bundle bundle1 = getArguments();
            if (bundle1 != null) {
                appFeatureId = bundle1.containsKey("app_feature_id") ? bundle1.getString("app_feature_id") : null;
                jsonObjectFeaturesList.put("app_feature_id", appFeatureId);
            }
            jsonObjectFeaturesList.put("send_list", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result arrives asynchronously on the main thread. All views above must already be
        // assigned because the callbacks show or hide them.
        fetchCategories(jsonObjectFeaturesList);

        // Registered on every onCreateView call and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("init_update_broadcast"));
        sessionManager.trackScreen(getString(R.string.tag_analytics_category), getActivity());
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only logs the resume event and clears the static MainMenuTypeThree.hasMenuPosition flag;
        // the if simply sets the flag to false when it is true.
        CrashReporter.logToCrashlytics("CtgPg-onResume");

        Logger.debug("CtgPg-", "onResume");

        if (MainMenuTypeThree.hasMenuPosition) {
            MainMenuTypeThree.hasMenuPosition = false;
        }
    }

    /**
     * Public entry point whose only effect is logging the category screen-view analytics event
     * through setupToolbar.
     */
    public void checkForUpdate() {
        setupToolbar();
    }

    /**
     * Does no toolbar work. It builds a JSON payload with the feature name and the action, plus a
     * platform macro map, and logs both through sessionManager; a failure is sent to
     * CrashReportTask with an empty key argument.
     */
    private void setupToolbar() {
        try {
            JSONObject jsonObject = new JSONObject();
            String screenName = getString(R.string.tag_analytics_category);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> viewParam = new HashMap<>();
            viewParam.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.logEvent(viewParam, jsonObject);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e,
                    AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Hides the error view and both progress bars first, so exactly one of the list or the error
     * view ends up visible. The parameters shadow the fields of the same names.
     */
    private void populateRecyclerView(boolean includeAll, String layoutId) {
        CrashReporter.logToCrashlytics("CtgPg-populateRecyclerViewList");
        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // A null or empty list shows the no_category_store message instead.
        if (layoutModels != null && layoutModels.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // The match is case-insensitive. Both category_3 and category_5 get a vertical
            // LinearLayoutManager, whatever the theme says.
            if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3))) {
                adapter = new CategoryRecyclerAdapter(getActivity(), layoutModels, includeAll, categoryConfig, layoutId, appFeatureId);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            } else if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5))) {
                adapter = new CategoryRecyclerAdapter(getActivity(), layoutModels, includeAll, categoryConfig, layoutId, appFeatureId);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            } else if (categoryConfig.getTheme_model().getLayout_type().equalsIgnoreCase("list")) {
                adapter = new CategoryRecyclerAdapter(getActivity(), layoutModels, includeAll, categoryConfig, layoutId, appFeatureId);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            } else {
                adapter = new CategoryRecyclerAdapter(getActivity(), layoutModels, includeAll, categoryConfig, layoutId, appFeatureId);
                // Any other layout type gives a two-column grid.
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);

                try {
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {

                            // Banners and promos take the full row width.
                            switch (layoutModels.get(position).getType()) {
                                case "banner":
                                    return 2;
                                case "promo":
                                    return 2;
                            }
                            // Every other row type takes one column. For example, the types
                            // banner, cat, cat, promo give three rows: the banner alone, the two
                            // cats side by side, then the promo alone.
                            return 1;
                        }
                    });
                } catch (Exception e) {
                    // If setting the lookup throws, the message is discarded and the grid is still
                    // applied with default one-column spans.
                    String s = e.getMessage();
                }

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            }



        } else {
            showError(getString(R.string.no_category_store));
        }
    }




    /*
     * Shows the error view with the given message.
     * */
    private void showError(final String errorMessage) {
        CrashReporter.logToCrashlytics("CtgPg-showErrorIfNoCategories");

        if (isAdded()) {
            loadMoreProgressBar.setVisibility(View.GONE);
            errorText.setText(errorMessage);
            errorView.setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unregister is wrapped so that an exception during teardown is only printed.
        try {
            CrashReporter.logToCrashlytics("CtgPg-onDestroy");

            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends the config request for the category tab with the given JSON payload. The work is
     * subscribed on an io thread and delivered on the main thread; each emitted ConfigModel goes
     * to handleConfig.
     */
    private void fetchCategories(JSONObject jsonObject) {
        new GetConfigHandler(activity, getString(R.string.category_tab), jsonObject).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object object) {
                        handleConfig((ConfigModel) object);
                    }

                    // Reads the config slots: object3 holds the layout id, object4 the URL JSON,
                    // object1 the CategoryConfigModel and object2 the list of layout models. Any
                    // exception is sent to CrashReportTask.
                    public void handleConfig(ConfigModel configModel) {
                        try {
                            if (isAdded()) {
                                if (!isSubcategory) {
                                    // layoutId is assigned before the URL load starts, so
                                    // loadCategoriesFromUrl receives the configured value.
                                    if (configModel.object3 != null)
                                        layoutId = (String) configModel.object3;

                                    if (configModel.object4 != null) {
                                        JSONObject urlData = (JSONObject) configModel.object4;
                                        usesUrlConfig = true;
                                        if (!urlData.isNull("url")) {
                                            // The URL result is delivered on the main thread only
                                            // after this callback returns, so categoryConfig,
                                            // assigned just below, is already set when
                                            // populateRecyclerView reads it.
                                            loadCategoriesFromUrl(urlData.getString("url"), layoutId);
                                            if (configModel.object1 != null)
                                                categoryConfig = (CategoryConfigModel) configModel.object1;
                                        } else {
                                            // usesUrlConfig has already been set to true, so a
                                            // null url leaves the error view shown and the direct
                                            // population below skipped.
                                            showError(getString(R.string.no_category_store));
                                        }
                                    }
                                }

                                // On URL-config screens, population is left to the URL callback.
                                if (!usesUrlConfig) {
                                    if (!isSubcategory) {
                                        if (configModel.object2 != null)
                                            layoutModels = (ArrayList<LayoutModel>) configModel.object2;

                                        if (configModel.object1 != null)
                                            categoryConfig = (CategoryConfigModel) configModel.object1;
                                    }

                                    // On subcategory screens, this shows the list and config that
                                    // came in with the arguments.
                                    populateRecyclerView(includeAll, layoutId);


                                }

                            }
                        } catch (Exception e) {
                            // Reported with the ClientCredentials id and key, unlike setupToolbar.
                            new CrashReportTask(activity, e,
                                    ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            // Any failure of the config request shows the generic no-categories
                            // message.
                            showError(getString(R.string.no_category_store));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The layoutId parameter is final so the inner observer can read it, and it shadows the field.
     * Offline gives internet_unavailble, and an empty url gives no_category_store.
     */
    private void loadCategoriesFromUrl(String url, final String layoutId) {
        if (dataManager.isConnected()) {
            if (!TextUtils.isEmpty(url)) {
                new ConfigRequest(activity, url).fetchConfig()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new Observer() {
                            @Override
                            public void onNext(Object object) {
                                handleCategories((ConfigModel) object);
                            }

                            // object2 holds the raw category JSONArray; DynamicLayoutUtility
                            // converts it into layout models with the "-1" argument.
                            public void handleCategories(ConfigModel configModel) {
                                if (isAdded()) {
                                    if (configModel.object2 != null) {
                                        JSONArray jaCategories = (JSONArray) configModel.object2;
                                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                                        // A non-subcategory screen with a path shows the children
                                        // of one chosen category; otherwise the whole array is
                                        // shown.
                                        if (!isSubcategory) {
                                            if (!TextUtils.isEmpty(path)) {
                                                // Path segments that are numbers select a top-level category by index.
                                                String[] paths = path.split("/");
                                                // Starts at index 1, so the first segment, which is
                                                // empty for a leading slash, is skipped. For
                                                // example, "/2" splits into "" and "2", selecting
                                                // categories[2], and in "/shop/1" the "shop" segment
                                                // is skipped and categories[1] is used.
                                                for (int p = 1; p < paths.length; p++) {
                                                    String pathId = paths[p];
                                                    try {
                                                        if (!pathId.matches("[0-9]+")) continue;

                                                        if (jaCategories != null && jaCategories.length() > 0) {
                                                            Integer categorySelection = Integer.parseInt(pathId);
                                                            // The first numeric segment decides the outcome. An
                                                            // index past the end, or an empty array, returns
                                                            // without changing the views.
                                                            if (categorySelection < jaCategories.length()) {
                                                                JSONArray jaChildren = jaCategories.getJSONObject(categorySelection).getJSONArray("items");

                                                                // If the chosen category has no items, the previous
                                                                // layoutModels stay in place and are shown.
                                                                if (jaChildren.length() > 0) {
                                                                    layoutModels = dynamicLayoutUtility.getCategoryElementsList(activity, jaChildren, "-1");
                                                                }

                                                                // The selected category's title is passed to the
                                                                // host with an empty first argument.
                                                                host.loadLogo("", jaCategories.getJSONObject(categorySelection).getString("title"));

                                                                // This passes the resource string rather than
                                                                // layoutId; the two differ only in letter case, so
                                                                // the same branch is taken in populateRecyclerView.
                                                                if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(activity.getString(R.string.layout_id_category_3))) {
                                                                    populateRecyclerView(includeAll, getString(R.string.layout_id_category_3));
                                                                } else {
                                                                    populateRecyclerView(includeAll, layoutId);
                                                                }
                                                                return;

                                                            } else {
                                                                return;
                                                            }

                                                        } else {
                                                            return;
                                                        }

                                                    } catch (Exception ex) {

                                                    }
                                                }


                                            } else {
                                                layoutModels = dynamicLayoutUtility.getCategoryElementsList(activity, jaCategories, "-1");
                                                if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(activity.getString(R.string.layout_id_category_3))) {
                                                    populateRecyclerView(includeAll, getString(R.string.layout_id_category_3));
                                                } else {
                                                    populateRecyclerView(includeAll, layoutId);
                                                }
                                            }
                                        } else {
                                            // Subcategory screens ignore path and convert the
                                            // whole array.
                                            layoutModels = dynamicLayoutUtility.getCategoryElementsList(activity, jaCategories, "-1");
                                            if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase(activity.getString(R.string.layout_id_category_3))) {
                                                populateRecyclerView(includeAll, getString(R.string.layout_id_category_3));
                                            } else {
                                                populateRecyclerView(includeAll, layoutId);
                                            }
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed URL request shows the generic no-categories message.
                                if (isAdded()) {

                                    showError(getString(R.string.no_category_store));
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });

            } else {
                if (isAdded()) {
                    showError(getString(R.string.no_category_store));
                }
            }
        } else {
            if (isAdded()) {
                showError(getString(R.string.internet_unavailble));
            }
        }
    }


}
