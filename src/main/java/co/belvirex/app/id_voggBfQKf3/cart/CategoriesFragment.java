/*
 * Displays store categories in either a RecyclerView or an ExpandableListView, picking the widget
 * from a saved display-type string, and routes taps on categories and the banner to product lists,
 * product details or a browser view. Requests go to the hosting BaseActivity through sendRequest
 * with this fragment's Messenger, and replies come back to MessageHandler keyed by msg.what.
 * Separately, a broadcast carrying a "type" extra delivers the loaded categories through
 * handleBroadcastType. The shared AppSession instance and static AppSession flags hold the
 * category lists, paging counters and a listing-loaded flag; callCategoriesApi sets that flag
 * before it sends and each reply clears it, so only one request is pending at a time. The last
 * list shown is saved as JSON under "category_json" with its display type, which lets
 * displayCachedResponse redraw it before the network answers, and a changed list is held back
 * behind a new-updates label until the user taps it.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.adapters.CategoryAdapter;
import co.belvirex.app.id_voggBfQKf3.adapters.CategoryExpandableAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;

/**
 * Shows the store categories as a list or as an expandable list.
 */
public class CategoriesFragment extends BaseUpdateFragment {

    /**
     * Flat-list adapter, rebuilt on each populateRecyclerView call rather than refreshed.
     */
    private CategoryAdapter categoryAdapter=null;
    /**
     * Expandable-list adapter, rebuilt on each populateExpandableList call.
     */
    private CategoryExpandableAdapter expandableAdapter = null;
    /**
     * The inflated list header that holds the banner image; hiding it removes the whole banner row
     * from the expandable list.
     */
    private View bannerContainer;

    private ImageView bannerImage;
    /**
     * Backing list given to whichever adapter is built; every load path clears it or appends to it
     * and then calls populateCategories.
     */
    private ArrayList<CategoryModel> categories;
    private RecyclerView categoryRecyclerView;
    private DotProgressBar progressBar;
    private ExpandableListView expandableList=null;
    /**
     * Shared AppSession instance. Its listing-loaded flag marks a request in flight, its
     * getWishListLoaded flag marks an update that is held back, and getAllCategories with
     * getStoreId keep the list and type to redraw while that update waits.
     */
    private AppSession categoryCache;

    private View errorView;
    private TextView errorDescription;
    /**
     * Reply channel passed with every request, so answers for this fragment reach MessageHandler.
     */
    private Messenger messenger;

    /**
     * Registered in onCreateView; unregistered in onDestroy, or when onCreateView runs again.
     */
    private CategoryBroadcastReceiver categoryReceiver;

    private TextView newUpdatesText;
    private DotProgressBar loadMoreProgressBar;
    private Gson gson;
    private BannerModel banner;
    /**
     * Set in handleBroadcastType from the saved display type before anything new is saved, so it
     * names the type of the list that was on screen before the broadcast.
     */
    private String newUpdatesTag;

    private AppHelper productUtils;

    /**
     * Tapping the label clears the pending flag first, so displayCachedResponse below takes its
     * normal branch and reads the newly saved type and JSON instead of the held snapshot.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.logToCrashlytics("CtgPg-new_updates_available_clicked");

            newUpdatesText.setVisibility(View.INVISIBLE);
            categoryCache.setWishListLoaded(false);
            // An empty saved type means the last broadcast wiped the saves because the new list
            // was empty, so the only thing left to show is the no-categories error.
            if (TextUtils.isEmpty(readString(getString(R.string.current_category_displayed_from), ""))){
                categories.clear();
                showError(getString(R.string.no_category_store));
            }else {
                displayCachedResponse();
                callCategoriesApi();
            }
            // The snapshot is read only while the pending flag is set, so it is dropped once the
            // redraw is done.
            categoryCache.getAllCategories().clear();
            categoryCache.setStoreId("");

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics("CtgPg-onCreateView");
        gson = new Gson();
        productUtils = AppHelper.getInstance();
        // Without this, a view created again would leave the earlier receiver registered next to
        // the new one, and each broadcast would be handled twice.
        if (categoryReceiver != null) {
            activity.unregisterReceiver(categoryReceiver);
        }
        categoryReceiver = new CategoryBroadcastReceiver();
        // Registered as not exported, so only broadcasts from inside the app with the action
        // "category_broadcast" reach onReceive.
        ContextCompat.registerReceiver(activity, categoryReceiver, new IntentFilter(
                "category_broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        categoryCache = AppSession.getInstance(activity);
        // MessageHandler uses the no-argument Handler constructor, so it is bound to the looper of
        // the thread that runs onCreateView, which is the main thread. Reply handling can
        // therefore touch views directly.
        messenger = new Messenger(new MessageHandler());
        View rootview = inflater.inflate(R.layout.categories_page_n_level, null);
        categories = new ArrayList<>();
        newUpdatesText = (TextView)rootview.findViewById(R.id.category_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        categoryRecyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerview_itemCategories);
        expandableList=(ExpandableListView) rootview.findViewById(R.id.explist_itemCategories);

        progressBar = (DotProgressBar)rootview.findViewById(R.id.category_progressBar);
        errorView = rootview.findViewById(R.id.error_CategoriesPage);
        errorDescription = (TextView) rootview.findViewById(R.id.error_screen_description);
        View headerLayout = inflater.inflate(R.layout.categories_page_list_header, null);

        bannerContainer = headerLayout;
        bannerImage = headerLayout.findViewById(R.id.categoriesPage_header_image);

        View footerLayout = inflater.inflate(R.layout.load_more_footer, null);
        loadMoreProgressBar = (DotProgressBar)footerLayout.findViewById(R.id.load_more_progressBar);
        // The header carries the banner and the footer carries the load-more progress bar. Both
        // are attached before any adapter is set on the list.
        expandableList.addHeaderView(headerLayout);
        expandableList.addFooterView(footerLayout);
        Button retryBtn = (Button)rootview.findViewById(R.id.error_screen_retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("CtgPg-btn_retry_error");
                if (categories.size() == 0 && (AppSession.trialMode && AppSession.notifyEnabled && AppSession.dataLoaded)) {
                    categoryCache.resetSession();
                }
                // Even after a reset, callCategoriesApi does nothing while a request is in flight
                // or an update is held back.
                callCategoriesApi();
                v.startAnimation(fadeAnimation);
            }
        });
        // The banner stays hidden until handleBannerResponse delivers a banner that has image
        // info.
        hideBanner();
        sessionManager.trackScreen(getString(R.string.tag_analytics_category),getActivity());
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        CrashReporter.logToCrashlytics("CtgPg-onResume");
        Logger.debug("CtgPg-","onResume");
        // Redraws from the saved data first so the screen is not blank. callCategoriesApi then
        // asks for fresh data and shows the full-screen spinner only if this left the list empty.
        displayCachedResponse();
        callCategoriesApi();
        if (MainMenuTypeThree.hasMenuPosition)
            MainMenuTypeThree.hasMenuPosition = false;
    }

    /**
     * Public entry point that only logs the screen view; it requests no data.
     */
    public void checkForUpdate(){ sendScreenAnalytics();}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if the receiver is already unregistered, so the call is wrapped to
        // keep onDestroy from failing.
        try {
            CrashReporter.logToCrashlytics("CtgPg-onDestroy");

            if(categoryReceiver != null){
                activity.unregisterReceiver(categoryReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fills categories from three sources in order: the held snapshot when an update is pending,
     * then the in-memory top categories, then the saved "category_json" string. The first source
     * that has data is drawn with its display type.
     */
    private void displayCachedResponse() {
        CrashReporter.logToCrashlytics("CtgPg-displayCachedResponse");
        Logger.debug("CtgPg-","displayCachedResponse()");
        // While an update is held back, the snapshot is redrawn under the type stored with it and
        // the label stays visible, so new data is not shown before the user taps.
        if (categoryCache.getWishListLoaded()){
            categories.clear();
            categories.addAll(categoryCache.getAllCategories());
            newUpdatesText.setVisibility(View.VISIBLE);
            newUpdatesTag = categoryCache.getStoreId();
            Logger.debug("CtgPg-","Displaying new updates available : "+newUpdatesTag);
            populateCategories(newUpdatesTag);
        }else {
            newUpdatesText.setVisibility(View.INVISIBLE);
            String displayedFrom = readString(getString(R.string.current_category_displayed_from),"");
            ArrayList<CategoryModel> categoryModels = categoryCache.getTopCategories();
            if (categoryModels.size()>0){
                categories.clear();
                categories.addAll(categoryModels);
                Logger.debug("CtgPg-","Displaying available categories : "+displayedFrom);
                populateCategories(displayedFrom);
                // The footer spinner shows only while a request is in flight and there are rows to
                // sit under. An empty in-memory list skips this branch completely.
                if (categoryCache.getListingLoaded()) {
                    if (categories.size() > 0) {
                        loadMoreProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadMoreProgressBar.setVisibility(View.GONE);
                }
            } else {
                // Last resort: the JSON written by handleBroadcastType, parsed back into a list
                // through a Gson TypeToken.
                String json = readString("category_json","");
                if (!TextUtils.isEmpty(json)){
                    Type type = new TypeToken<ArrayList<CategoryModel>>(){}.getType();
                    ArrayList<CategoryModel> categoryModels1 = gson.fromJson(json,type);
                    // clearApiVariables also clears the listing-loaded flag, so the check below
                    // always hides the footer here. For example, restoring a list of 12 categories
                    // leaves the footer GONE and lets callCategoriesApi start again at its first
                    // branch.
                    clearApiVariables();
                    categories.addAll(categoryModels1);
                    // Refilling top categories means the next call to this method takes the
                    // in-memory branch instead of parsing the JSON again.
                    categoryCache.getTopCategories().addAll(categoryModels1);
                    Logger.debug("CtgPg-","Displaying cached response : "+displayedFrom);
                    populateCategories(displayedFrom);
                    if (categoryCache.getListingLoaded()) {
                        if (categories.size() > 0) {
                            loadMoreProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadMoreProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    categories.clear();
                    // With nothing to show, the error appears only when no request is in flight
                    // and AppSession.dataLoaded is set. Otherwise the list is left empty for the
                    // pending reply to fill.
                    if (!categoryCache.getListingLoaded() && AppSession.dataLoaded ) {
                        showError(getString(R.string.no_category_store));
                    }
                }
            }
        }
    }


    /**
     * Clear all the variables maintain based on the categories page data loaded. Using this method
     * we can get set back to initial state for further requests.
     */
    private void clearApiVariables(){
        // Empties the visible list first so that nothing stale mixes with what is restored next.
        this.categories.clear();

        CrashReporter.logToCrashlytics("CtgPg-clearCategoriesAPIVariables");
        // Resets the static mode flags and page counters that callCategoriesApi and
        // handleBroadcastType read. With trialMode false, the next callCategoriesApi sends request
        // 4.
        AppSession.trialMode = false;
        AppSession.guestMode = false;
        categoryCache.getTopCategories().clear();
        AppSession.totalPages = 0;
        AppSession.currentPage = 0;
        AppSession.notifyEnabled = false;
        categoryCache.getFeaturedCategories().clear();
        AppSession.dataLoaded = false;
        categoryCache.getMenuCategories().clear();
        // Clearing the in-flight flag lets the next callCategoriesApi send at once.
        categoryCache.setListingLoaded(false);
    }

    /**
     * Sends request with below parameters from the main activity.
     * @param reqType int request id.
     * @param bundle Bundle with request details.
     */
    public void sendRequest(int reqType, Bundle bundle) {
        // When the fragment is detached, nothing is sent.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(reqType, bundle, messenger);
        }
    }


    /**
     * Handler which handles all the responses from the main activity related to the Fragment.
     */
    private class MessageHandler extends Handler {

        /**
         * Codes 4, 39 and 40 are the ids callCategoriesApi passes to sendRequest, and 19 carries
         * the banner. Any other code is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            //handle responses from main activity over here

            switch (msg.what) {

                case 40:
                    handleSmartCollectionResponse(msg);
                    break;

                case 39:
                    handleCustomCollectionResponse(msg);
                    break;

                case 4:
                    handleCategoryResponse(msg);
                    break;

                case 19:
                    handleBannerResponse(msg);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Handles the categories response; calls the categories API again when the request failed.
     *
     * @param msg Message with data and request status
     */
    private void handleCategoryResponse(Message msg) {
        try {
            Logger.debug("CtgPg-","_handleCategoryResponse");
            // The in-flight flag is cleared whatever the outcome, so a failed reply does not block
            // later requests.
            categoryCache.setListingLoaded(false);
            // Replies can arrive after the fragment is detached; the isAdded check keeps a
            // detached fragment from starting new requests.
            if (isAdded()){
                boolean reqStatus = msg.getData().getBoolean("REQUEST_STATUS");
                // A failure with getCartLoaded false sends the request again at once. Each failure
                // repeats this, until one succeeds or that flag changes.
                if (!categoryCache.getCartLoaded() && !reqStatus){
                    callCategoriesApi();
                }
            }
        } catch (Exception e) {
            // Failures are reported through CrashReportTask instead of thrown, so the handler
            // keeps working for later replies.
            new CrashReportTask(activity, e,ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Logs the categories screen view through the analytics module.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The screen name doubles as the feature name, and the action is the generic screens
            // tag, with the platform macro attached.
            String screenName = getString(R.string.tag_analytics_category);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), screenName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            sessionManager.trackScreen(macros,jsonObject);
        } catch (Exception ex){
            // This path reports under AppConfig's app id with an empty key, unlike the handlers
            // that use ClientCredentials.
            new CrashReportTask(getActivity(), ex, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }

    }

    private void handleSmartCollectionResponse(Message msg){
        // Only hides the footer and frees the in-flight flag; nothing is re-requested here, so the
        // next page comes from scrolling, resume or retry.
        loadMoreProgressBar.setVisibility(View.GONE);
        Logger.debug("CtgPg-","_handleSmartCollectionResponce");
        if (isAdded()){
            categoryCache.setListingLoaded(false);
        }
    }

    private void handleBannerResponse(Message msg){
        try {
            if (isAdded()){
                Bundle bundle = msg.getData();
                boolean reqStatus = bundle.getBoolean("REQUEST_STATUS");
                if (reqStatus) {
                    // The banner is read from the reply bundle under the key held in the
                    // get_banners resource string. A null banner, or one without image info, hides
                    // the header.
                    banner = (BannerModel) bundle.getSerializable(getString(R.string.get_banners));
                    if (banner != null && banner.getImageInfo()!=null){
                        showBanner();
                    } else {
                        hideBanner();
                    }
                } else {
                    hideBanner();
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    private void handleCustomCollectionResponse(Message msg){
        loadMoreProgressBar.setVisibility(View.GONE);
        // Unlike the smart-collection reply, this one frees the in-flight flag even when detached.
        // While attached it requests again at once, and callCategoriesApi then picks whichever
        // branch the current AppSession state selects.
        categoryCache.setListingLoaded(false);
        Logger.debug("CtgPg-","_handleCustomCollectionResponce");
        if (isAdded()){
            callCategoriesApi();
        }
    }

    private void populateCategories(String broadcastType){
        try {
            CrashReporter.logToCrashlytics("CtgPg-populateCategories");
            // The -1 default means an empty or unknown type draws nothing, so whatever view was
            // visible before stays on screen.
            int caseId = -1;
            Logger.debug("CtgPg-","populateCategories " +broadcastType);
            // For example, "category_custom_categories" maps to 2 and draws the expandable list,
            // while "category_mobile_categories" maps to 0 and draws the flat list.
            switch (broadcastType) {
                case "category_mobile_categories":
                    caseId = 0;
                    break;
                case "category_main_menu":
                    caseId = 1;
                    break;
                case "category_custom_categories":
                    caseId = 2;
                    break;
                case "category_smart_categories":
                    caseId = 3;
                    break;
            }
            switch (caseId) {
                case 0: // recycler view list
                    populateRecyclerView();
                    break;
                case 1:
                case 2:
                case 3: // expandable list
                    populateExpandableList();
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // Exceptions here, including a null type reaching the switch, are reported instead of
            // thrown.
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

     /* Shows the categories in the recycler view.
    */
    private void populateRecyclerView() {
        CrashReporter.logToCrashlytics("CtgPg-populateRecyclerViewList");
        // Drawing always clears the error, the footer and the full-screen spinner.
        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The widgets are swapped only when there are rows; an empty list keeps the visibility
        // that callCategoriesApi or showError set.
        if (categories.size()>0) {
            categoryRecyclerView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        }

        // A new adapter and a new layout manager are created on every call, so each redraw starts
        // again from the top of the list.
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        categoryRecyclerView.setLayoutManager(mLayoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

     /* Shows the categories in the expandable list and handles the
     *  group and child clicks.
     */
    private void populateExpandableList() {
        CrashReporter.logToCrashlytics("CtgPg-populateExpandableList");
        errorView.setVisibility(View.GONE);
        loadMoreProgressBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Same rule as the flat list: the expandable list is revealed only when there are rows to
        // show.
        if (categories.size()>0) {
            expandableList.setVisibility(View.VISIBLE);
            categoryRecyclerView.setVisibility(View.GONE);
        }


        // Setting a new adapter collapses any expanded groups, because their expansion state
        // belongs to the old adapter.
        expandableAdapter = new CategoryExpandableAdapter(getActivity(), categories);
        expandableList.setAdapter(expandableAdapter);

        //scroll listener to load more categories.
        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                loadMoreOnScroll(firstVisibleItem, visibleItemCount);
            }
        });

        // Listview Group click listener over here
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    // groupPosition indexes categories directly, because the adapter was built
                    // over this same list.
                    CategoryModel category = categories.get(groupPosition);

                    if (category == null) return false;
                    CrashReporter.logToCrashlytics("CtgPg-ev_categories-onGroupClick-"+category.getCategory_id());

                    // A group with children only expands or collapses. Returning true consumes the
                    // click so the list does not toggle it a second time, and the click is tracked
                    // only when the group expands.
                    if (category.getSubCategories() != null
                            && category.getSubCategories().size() > 0) {
                        if (parent.isGroupExpanded(groupPosition)) {
                            parent.collapseGroup(groupPosition);
                        } else {
                            parent.expandGroup(groupPosition);
                            try {
                                trackCategoryClick(category,null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                    // Leaf groups are routed by categoryType, compared without case to the
                    // category, product and webview strings. Any other type opens nothing.
                    if (category.getCategoryType().equalsIgnoreCase(getString(R.string.category))) {
                        try {
                            trackCategoryClick(category,null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent categoryIntent = new Intent(activity, ProductActivity.class);
                            categoryIntent.putExtra("ID", category.getCategory_id());
                            categoryIntent.putExtra(getString(R.string.title), category.getCategory_name());
                            // The tags field is blanked on the model before it goes into the
                            // extras, so its content is not carried to ProductActivity.
                            category.setTags("");
                            categoryIntent.putExtra(getString(R.string.categorymodel), category);
                            activity.startActivity(categoryIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception ex) {
                            new CrashReportTask(activity, ex, ClientCredentials.appId,
                                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    } else if (category.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {

                        try {
                            trackCategoryClick(category,null);
                            Intent categoryIntent = new Intent(activity, ProductDetailsActivity.class);
                            // The product screen receives a product built from the category by
                            // productUtils under "TAG", with ID 0 instead of a category id.
                            categoryIntent.putExtra("TAG", productUtils.categoryToProduct(category));
                            categoryIntent.putExtra("ID", 0);
                            startActivity(categoryIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception ex) {
                            new CrashReportTask(activity, ex, ClientCredentials.appId,
                                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    } else if (category.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                        try {
                            // For webview entries the tags field holds the URL. An empty value or
                            // the literal text "null" opens nothing.
                            String url = category.getTags();
                            if ((!TextUtils.isEmpty(category.getTags())) &&
                                    !category.getTags().equalsIgnoreCase("null")) {
                                url = category.getTags();
                                if (!TextUtils.isEmpty(url)) {
                                    trackAnalyticsEvent(getString(R.string.tag_analytics_webview));
                                    trackCategoryClick(category,null);
                                    Uri uri = Uri.parse(url);

                                    // Opens the URL in a Custom Tab with the session toolbar
                                    // colour, the page title, a left-arrow close icon and a URL
                                    // bar that hides on scroll.
                                    androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                    builder.setToolbarColor(sessionManager.getToolbarColor());
                                    builder.setShowTitle(true);
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left));
                                    builder.enableUrlBarHiding();
                                    androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(getActivity(), uri);
                                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } catch (Exception ex) {
                            new CrashReportTask(getActivity(), ex, ClientCredentials.appId,
                                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    }

                } catch (Exception e){
                    new CrashReportTask(activity, e, ClientCredentials.appId,
                            ClientCredentials.apiKey, getClass().getSimpleName()).execute();

                }
                // Returning false for leaf groups leaves the list's default handling in place
                // after navigation.
                return false;
            }
        });

        // Listview Child click listener over here
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                try {
                    CategoryModel subCategory = null;
                    // A group without children has no child rows, so the else branch returns false
                    // without handling the click.
                    if (categories.get(groupPosition).getSubCategories() != null &&
                            categories.get(groupPosition).getSubCategories().size() > 0) {
                        // childPosition indexes the group's sub-category list.
                        subCategory = categories.get(groupPosition).getSubCategories().get(childPosition);
                        if (subCategory == null) return false;
                        CrashReporter.logToCrashlytics("CtgPg-ev_categories-onChildClick-"+subCategory.getCategory_id());
                    } else{
                        return false;
                    }

                    // Children use the same type routing as leaf groups.
                    if (subCategory.getCategoryType().equalsIgnoreCase(getString(R.string.category))) {
                        try {
                            // Child clicks report both the parent and the child, which switches
                            // the analytics action to the subcategory action.
                            trackCategoryClick(categories.get(groupPosition),subCategory);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Intent categoryIntent = new Intent(activity, ProductActivity.class);
                            categoryIntent.putExtra("ID", subCategory.getCategory_id());
                            categoryIntent.putExtra(getString(R.string.title), subCategory.getCategory_name());
                            // As for groups, the child's tags are blanked before the model goes
                            // into the extras.
                            subCategory.setTags("");
                            categoryIntent.putExtra(getString(R.string.categorymodel), subCategory);
                            activity.startActivity(categoryIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception ex) {
                            new CrashReportTask(activity, ex, ClientCredentials.appId,
                                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    } else if (subCategory.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                        try {
                            trackCategoryClick(categories.get(groupPosition),subCategory);
                            Intent categoryIntent = new Intent(activity, ProductDetailsActivity.class);
                            categoryIntent.putExtra("TAG", productUtils.categoryToProduct(subCategory));
                            categoryIntent.putExtra("ID", 0);
                            startActivity(categoryIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception ex) {
                            new CrashReportTask(activity, ex, ClientCredentials.appId,
                                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    } else if (subCategory.getCategoryType()
                            .equalsIgnoreCase(getString(R.string.webview))) {
                        String url ;
                        try {
                            // The child's tags field is read as the URL, with the same empty and
                            // "null" checks as for groups.
                            url = subCategory.getTags();
                            if ((!TextUtils.isEmpty(subCategory.getTags())) &&
                                    !subCategory.getTags().equalsIgnoreCase("null")) {
                                url = subCategory.getTags();
                                if (!TextUtils.isEmpty(url)) {
                                    trackAnalyticsEvent(getString(R.string.tag_analytics_webview));
                                    trackCategoryClick(categories.get(groupPosition),subCategory);
                                    Uri uri = Uri.parse(url);

                                    androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                    builder.setToolbarColor(sessionManager.getToolbarColor());
                                    builder.setShowTitle(true);
                                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left));
                                    builder.enableUrlBarHiding();
                                    androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(getActivity(), uri);

                                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        } catch (Exception ex) {
                            new CrashReportTask(getActivity(), ex, ClientCredentials.appId,
                                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    }
                } catch (Exception e){
                    new CrashReportTask(activity, e, ClientCredentials.appId,
                            ClientCredentials.apiKey, getClass().getSimpleName()).execute();

                }
                return false;
            }
        });
    }

    /**
     * Decides whether the list is close enough to its end to fetch more rows.
     */
    private void loadMoreOnScroll(final int firstVisibleItem, final int visibleItemCount){
        try {
            // Paging runs only while isReady holds and no update is held back, so rows are never
            // appended to a snapshot the user has not accepted.
            if (categoryCache.isReady() && !categoryCache.getWishListLoaded()) {
                if (categories == null) return;
                // Requests more when the last visible row is within three rows of the end. For
                // example, first 10 and visible 8 give 21, which is at least a list size of 20, so
                // a call is made; with 30 categories no call is made.
                if (firstVisibleItem + visibleItemCount + 3 >= categories.size()) {
                    callCategoriesApi();
                }
            }
        } catch (Exception e){
            new CrashReportTask(activity, e, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();

        }
    }

    /**
     * Sends at most one request and chooses it from AppSession state: request 4 outside trialMode;
     * in trialMode and not guestMode, request 39 while isNotifyEnabled is false, or request 40
     * while it is true and isDataLoaded is false. Every other state sends nothing.
     */
    private void callCategoriesApi(){
        CrashReporter.logToCrashlytics("CtgPg-callCategoriesAPI");
        // The size is taken before anything is sent, so the spinner choice below reflects the list
        // as it was when the call began.
        int categoriesSize = categories.size();
        // Nothing happens while a request is in flight or an update is held back. This guard is
        // what keeps scroll callbacks from flooding requests.
        if (!categoryCache.getListingLoaded() && !categoryCache.getWishListLoaded()) {
            if (dataManager.isOnline()) {
                boolean isRequestCalled = false;
                if (!AppSession.trialMode) {
                    // The flag is set before sending, and every reply handler clears it again.
                    categoryCache.setListingLoaded(true);
                    Logger.debug("CtgPg-","Called category request");
                    isRequestCalled = true;
                    sendRequest(4, null);
                }else {
                    // In guestMode, trialMode sends nothing at all, and isRequestCalled stays
                    // false.
                    if (!AppSession.guestMode) {
                        if (!categoryCache.isNotifyEnabled()) {
                            // When rows already exist, the footer shows instead of the full-screen
                            // spinner.
                            if (categoriesSize > 0) {
                                loadMoreProgressBar.setVisibility(View.VISIBLE);
                            }
                            categoryCache.setListingLoaded(true);
                            isRequestCalled = true;
                            Logger.debug("CtgPg-","Called custom collection request Page no : "+(AppSession.currentPage+1));
                            sendRequest(39, null);
                        } else {
                            // Once isDataLoaded is set, no further request 40 is sent.
                            if (!categoryCache.isDataLoaded()) {
                                if (categoriesSize > 0) {
                                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                                }
                                categoryCache.setListingLoaded(true);
                                isRequestCalled = true;
                                Logger.debug("CtgPg-","Called smart collection request Page no : "+(AppSession.totalPages+1));
                                sendRequest(40,null);
                            }
                        }
                    }
                }
                // If a request went out, an empty list gets the full-screen spinner with both
                // lists hidden, while a filled list keeps its rows. For example, 0 rows shows the
                // spinner and 15 rows shows only the footer.
                if (isRequestCalled) {
                    if (categoriesSize == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        categoryRecyclerView.setVisibility(View.INVISIBLE);
                        expandableList.setVisibility(View.INVISIBLE);
                    }
                    errorView.setVisibility(View.GONE);
                }
            } else {
                // Offline, the error screen replaces the content only when there is nothing to
                // show, but the toast appears in every case.
                if (categoriesSize == 0){
                    showError(getString(R.string.check_internet));
                }

                showCustomToast(getResources().getString(R.string.check_internet));
            }

        }

    }

    /**
     * Logs a screen event whose feature name is the given branchName. It is used here for webview
     * opens.
     */
    private void trackAnalyticsEvent(String branchName){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(getString(R.string.tag_analytics_feature_name), branchName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            sessionManager.trackScreen(macros,jsonObject);
        } catch (Exception ex){
            new CrashReportTask(getActivity(), ex, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs a click with the parent category's id and name. A non-null subCategory adds its id and
     * name and switches the action to the subcategory click.
     */
    private void trackCategoryClick(CategoryModel category, CategoryModel subCategory) {
        try {
            HashMap<String,Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_category_id), category.getCategory_id());
            macros.put(getString(R.string.tag_analytics_macro_category_name), category.getCategory_name());
            if (subCategory != null) {
                macros.put(getString(R.string.tag_analytics_macro_sub_category_id), subCategory.getCategory_id());
                macros.put(getString(R.string.tag_analytics_macro_sub_category_name), subCategory.getCategory_name());
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name),
                    getString(R.string.tag_analytics_category));
            if (subCategory != null) {
                jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_subcategory_click));
            } else {
                jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_category_click));
            }

            sessionManager.trackEvent(macros,jsonObject);

            // Logs the content view only when the FacebookSdk.isInitialized() check passes. The extras always use the
            // parent category, even for a child click.
            if (com.facebook.FacebookSdk.isInitialized()) {
                Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", getString(R.string.category));
                parameters.putString("fb_content_id", category.getCategory_id());
                parameters.putString("Title", category.getCategory_name());
                if (!TextUtils.isEmpty(category.getHandle())) {
                    parameters.putString("Handle", category.getHandle());
                }
                sessionManager.logEvent("fb_mobile_content_view", -1.0, parameters);
            }

        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the header, wires the banner's tap routing and loads the image. An image load failure
     * hides the header again.
     */
    private void showBanner(){
        ImageInfo imageInfo = banner.getImageInfo();
        if (imageInfo!=null){
            bannerImage.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            // The listener is set before the image loads, so taps work as soon as the view is
            // visible.
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Routing follows type_of_banner compared without case to the category,
                        // product and webview strings; other types do nothing on tap.
                        if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                            CategoryModel category = banner.getCategoryModel();
                            Intent categoryIntent = new Intent(view.getContext(), ProductActivity.class);
                            // ProductActivity receives the banner's own id and name. The category
                            // model is added only when the banner carries one.
                            categoryIntent.putExtra("ID", banner.getBanner_id());
                            categoryIntent.putExtra(getString(R.string.title), banner.getBanner_name());
                            if (category != null){
                                categoryIntent.putExtra(getString(R.string.categorymodel), category);
                            }
                            startActivity(categoryIntent);

                        } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                Intent categoryIntent = new Intent(activity, ProductDetailsActivity.class);
                                // productUtils builds the product from the banner, and ID 0 is
                                // passed.
                                categoryIntent.putExtra("TAG", productUtils.bannerToProduct(banner));
                                categoryIntent.putExtra("ID", 0);
                                startActivity(categoryIntent);
                            } catch (Exception ex) {
                                new CrashReportTask(activity, ex, ClientCredentials.appId,
                                        ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                            }
                        } else if (banner.getType_of_banner()
                                .equalsIgnoreCase(getString(R.string.webview))){
                            try {
                                // An empty banner URL opens nothing.
                                if (!TextUtils.isEmpty(banner.getBanner_url())){
                                    // Packs the banner name, the app details from productUtils and
                                    // the URL into a JSON string. MainActivityContainer receives
                                    // this string as "feature_details".
                                    JSONObject elements = new JSONObject();
                                    elements.put("feature_name", banner.getBanner_name());
                                    elements.put("container_id", "4");
                                    elements.put("app_details",productUtils.buildAppDetails(activity));
                                    JSONObject details = new JSONObject();
                                    details.put("webview_url",banner.getBanner_url());
                                    elements.put("elements_json",details);
                                    Intent webview = new Intent(activity, MainActivityContainer.class);
                                    webview.putExtra("feature_details",elements.toString());
                                    startActivity(webview);
                                }
                            } catch (Exception ex){
                                new CrashReportTask(getActivity(), ex, ClientCredentials.appId,
                                        ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                            }
                        }
                    } catch (Exception ex){
                        new CrashReportTask(getActivity(), ex, ClientCredentials.appId,
                                ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                }
            });
            // The image is loaded with a Picasso callback. On error the header is hidden, so no
            // empty slot remains above the list.
            ImageLoader.with(getActivity())
                    .load(imageInfo.getSrc())
                    .into(bannerImage, new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            bannerImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            hideBanner();
                        }
                    });



        } else {
            hideBanner();
        }

    }

    /**
     * Hides both the header container and the image.
     */
    private void hideBanner(){
        bannerContainer.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
    }

    /**
     * Updates error screen with given error message.
     * Called when the categories page has no data to show.
     *
     * @param errorMsg String, error message
     */
    private void showError(String errorMsg) {
        CrashReporter.logToCrashlytics("CtgPg-showErrorIfNoCategories");
        // Skipped when detached. Otherwise the error screen replaces both lists and every spinner.
        if (isAdded()) {
            loadMoreProgressBar.setVisibility(View.GONE);

            errorDescription.setText(errorMsg);
            errorView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }


    /*
    *  Receives category updates and refreshes the displayed categories.
    */
    public class CategoryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CrashReporter.logToCrashlytics("CtgPg-MyBroadcastReceiver-onReceive");
            String type = intent.getStringExtra("type");
            Logger.debug("CtgPg-","Broadcasted "+type);
            handleBroadcastType(type);
            // When the broadcast left an update held back, the current list is saved with the
            // display type that was shown before. displayCachedResponse then keeps redrawing that
            // list, for example on resume, until the label is tapped.
            if (categoryCache.getWishListLoaded()){
                categoryCache.setStoreId(newUpdatesTag);
                categoryCache.getAllCategories().clear();
                categoryCache.getAllCategories().addAll(categories);
            }
        }
    }

    /**
     * Compares the freshly loaded categories with the saved JSON and, by type, either shows them,
     * appends them, saves them, or holds them back behind the new-updates label. Returns without
     * redrawing when the update is held back or a retry was started.
     */
    private void handleBroadcastType(String type){
        // The new data comes from getSubCategories; its Gson string is compared with the saved
        // "category_json" text to detect a change.
        ArrayList<CategoryModel> models = categoryCache.getSubCategories();
        String json = gson.toJson(models);
        String json1 = readString("category_json","");
        // Read before any save below, so it still names the previously displayed type.
        newUpdatesTag = readString(getString(R.string.current_category_displayed_from),"");
        switch (type){
            case "category_mobile_categories":
            case "category_main_menu":
                // With nothing saved, an empty result triggers another request and draws nothing.
                // A non-empty result is saved and appended.
                if (TextUtils.isEmpty(json1)){
                    if (models.size() == 0){
                        // call again till it was get populated
                        callCategoriesApi();
                        return;
                    } else {
                        saveDisplayedFrom(type);
                        saveString("category_json",json);
                        categories.addAll(models);
                    }
                } else {
                    // The same JSON replaces the list with identical data, so a redraw changes
                    // nothing on screen.
                    if (json1.equals(json)){
                        categories.clear();
                        categories.addAll(models);
                    } else {
                        // The saved list changed. If the new one is empty, the saves are wiped,
                        // the update is flagged, and the old type is still used for the redraw
                        // below.
                        if (models.size() == 0){
                            type = readString(getString(R.string.current_category_displayed_from),"");
                            saveDisplayedFrom("");
                            saveString("category_json","");
                            newUpdatesText.setVisibility(View.VISIBLE);
                            categoryCache.setWishListLoaded(true);
                        } else {
                            // A non-empty change is saved but not drawn; the old list stays until
                            // the label is tapped. For example, saved 5 categories and new 6
                            // produce different strings, so this path runs.
                            saveDisplayedFrom(type);
                            saveString("category_json",json);
                            newUpdatesText.setVisibility(View.VISIBLE);
                            categoryCache.setWishListLoaded(true);
                            return;
                        }
                    }
                }
                break;
            case "category_smart_categories":
            case "category_custom_categories":
                Logger.debug("CtgPg-","Page cPageNo : "+AppSession.currentPage);
                Logger.debug("CtgPg-","Page sPageNo : "+AppSession.totalPages);
                // A switch between display types, as decided by checkNewUpdates, only saves the
                // new list (or wipes the saves when it is empty) and returns without drawing.
                if (checkNewUpdates(newUpdatesTag,type)){
                    // new updates available
                    if (models.size() == 0){
                        saveDisplayedFrom("");
                        saveString("category_json","");
                    } else {
                        saveDisplayedFrom(type);
                        saveString("category_json",json);
                    }

                    return;
                } else if (AppSession.reviewsLoaded) {
                        // no new updates
                        if (TextUtils.isEmpty(json1)) {
                            // With AppSession.reviewsLoaded set, the rules match the main-menu
                            // case: nothing saved means show and save, the same JSON means
                            // refresh, and different JSON means hold back without saving.
                            categories.clear();
                            categories.addAll(models);
                            saveDisplayedFrom(type);
                            saveString("category_json", json);
                        } else {
                            if (json1.equals(json)) {
                                Logger.debug("CtgPg-","Json is same");
                                categories.clear();
                                categories.addAll(models);
                            } else {
                                Logger.debug("CtgPg-","Json Changed");
                                newUpdatesText.setVisibility(View.VISIBLE);
                               categoryCache.setWishListLoaded(true);
                            }
                        }
                } else if (categoryCache.getFeaturedCategories().size() == 0
                        && AppSession.authenticated) {
                    // In this branch an empty result never overwrites the saves, and a changed
                    // non-empty list is saved and held back.
                    if (TextUtils.isEmpty(json1)) {
                        if (models.size() > 0) {
                            categories.clear();
                            categories.addAll(models);
                            saveDisplayedFrom(type);
                            saveString("category_json", json);
                        }
                    } else {
                        if (json1.equals(json)) {
                            Logger.debug("CtgPg-","Json is same");
                            categories.clear();
                            categories.addAll(models);
                        } else {
                            if (models.size() > 0) {
                                Logger.debug("CtgPg-","Json Changed");
                                newUpdatesText.setVisibility(View.VISIBLE);
                                categoryCache.setWishListLoaded(true);
                                saveDisplayedFrom(type);
                                saveString("category_json", json);
                                return;
                            } else {
                                Logger.debug("CtgPg-","Json Changed");
                                newUpdatesText.setVisibility(View.VISIBLE);
                                categoryCache.setWishListLoaded(true);
                                saveDisplayedFrom("");
                                saveString("category_json", "");
                            }
                        }
                        }
                } else {
                    // When none of the conditions hold, the new rows are appended to the list
                    // already shown.
                    categories.addAll(models);
                }
                // An empty smart-category result, with AppSession.dataLoaded set and no top
                // categories, shows the no-categories error instead of an empty list.
                if (type.equals("category_smart_categories") && categories.size() == 0 &&
                        AppSession.dataLoaded && categoryCache.getTopCategories().size() == 0){
                    showError(getString(R.string.no_category_store));
                    return;
                }
                break;
            default:
                break;
        }
        // Reached only when the list should be drawn now; type may have been replaced with the
        // previously saved type above.
        populateCategories(type);
    }



    /**
     * True when a non-empty prev differs from current and current is not the smart-categories
     * resource string; for that string, featured categories must also be empty and
     * AppSession.authenticated set. For example, prev "category_main_menu" and current
     * "category_custom_categories" give true. A true result also shows the label and sets the
     * pending flag.
     */
    public boolean checkNewUpdates(String prev,String current){
        boolean newUpdate;
        newUpdate = (!TextUtils.isEmpty(prev) && !prev.equals(current) &&
                (!current.equals(getString(R.string.category_smart_categories)) ||
                        (categoryCache.getFeaturedCategories().size() == 0 && AppSession.authenticated)));
        if (newUpdate){
            newUpdatesText.setVisibility(View.VISIBLE);
            Logger.debug("CtgPg-","New updates availalbe");
            categoryCache.setWishListLoaded(true);
        }
        return newUpdate;
    }

    /**
     * Stored under the key read by displayCachedResponse, handleBroadcastType and the new-updates
     * tap, so all of them agree on which widget draws the saved list.
     */
    private void saveDisplayedFrom(String displayedFrom){
        saveString(getString(R.string.current_category_displayed_from),displayedFrom);
    }

}
