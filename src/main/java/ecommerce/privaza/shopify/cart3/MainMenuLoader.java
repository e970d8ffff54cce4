/*
 * Downloads the shop's navigation menus as a JSON array and turns the menu whose handle is
 * "main-menu" into a tree of CategoryModel entries. It stores that tree in the AppSession instance
 * and broadcasts which layout was built. fetchCustomers wraps a blocking OkHttp GET in an
 * Observable whose subscriber passes the body to parseResponse. parseResponse calls processMenu,
 * which reads mobile_categories_enabled and hands the main-menu links either to
 * saveMobileCategories, whose recursive buildCategoryTree follows nested menus to any depth, or to
 * saveWebCategories, which goes two levels deep. parseResponse then reports success only if the
 * session holds top categories.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.CategoryModel;

/**
 * Each instance keeps the mobile flag and the last mobile category list between calls, while the
 * parsed menu itself is published through the AppSession instance obtained in the constructor.
 */
public class MainMenuLoader {

    private Context context = null;
    private Utility utility;
    /**
     * Set from the main-menu object in processMenu and never reset between calls, so a response
     * without a main-menu entry keeps the value from an earlier response and picks the broadcast
     * type from it.
     */
    boolean mobileCategoriesEnabled = false;

    /**
     * Filled by saveMobileCategories with the top-level entry of every main-menu link;
     * buildCategoryTree and saveWebCategories build their results in local lists of the same name
     * instead.
     */
    private ArrayList<CategoryModel> categories;

    /**
     * Shared session store: holds the top categories that parseResponse reads back, the
     * subcategories, and the cart-loaded and ready flags.
     */
    private AppSession categoryCache;
    /**
     * Used only for setCategoryTags, which is called on a category once its url is known.
     */
    private ProductMapper categoryStore;

    /**
     * Takes the context for string resources, broadcasts and the singletons below; nothing is
     * fetched until the Observable from fetchCustomers is subscribed.
     */
    public MainMenuLoader(Context context) {
        this.context = context;
        utility = Utility.getInstance(context);
        categoryStore = new ProductMapper(this.context);
        categoryCache = AppSession.getInstance(this.context);
    }

    public Observable<Bundle> fetchCustomers() {
        // Lifts the StrictMode limits on the calling thread, so if the Observable is subscribed on
        // that same thread the blocking network call below is not rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The preview build adds app=preview before the query parameters from the string resource;
        // otherwise those parameters follow the base URL from getURL(15) directly.
        String url = "";
        if (AppConfig.clientInfo.is_preview_app()) {
            url = utility.getURL(15) + "&app=" + "preview" + "&" + context.getString(AppResources.StringKeys.customerParams);
        } else {
            url = utility.getURL(15) + "&" + context.getString(AppResources.StringKeys.customerParams);
        }

        Logger.debug("Customer URL", url);
        // A new client per call; the request is built now but only executed when the Observable is
        // subscribed, once per subscription.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();


        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) throws Exception {
                try {
                    // Runs synchronously on whichever thread subscribes.
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        String result = response.body().string();
                        // A null Bundle means parseResponse caught an exception; it is routed to
                        // the same error path as an HTTP failure.
                        Bundle b = parseResponse(result);
                        if (b != null) {
                            e.onNext(b);
                        } else {
                            isSuccess = false;
                        }
                    }
                    // Reached for a non-2xx status or a null parse result; the error carries an
                    // empty message, so subscribers cannot tell these two cases apart.
                    if (!isSuccess) {
                        e.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    // Network and body-reading failures, and anything else thrown above, are
                    // passed to the subscriber unchanged.
                    ex.printStackTrace();
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Returns a Bundle whose REQUEST_STATUS is true when the session has at least one top category
     * after processing, false when it has none, and null if an exception escapes this method.
     */
    public Bundle parseResponse(String res) {
        try {
            // Both static session flags are raised before parsing; guestMode is lowered again
            // below when no categories result.
            AppSession.trialMode = true;
            AppSession.guestMode = true;
            // process "menu"
            processMenu(res);

            Bundle b = new Bundle();
            // REQUEST STATUS
            if (categoryCache.getTopCategories().size() == 0) {
                // No top categories: the cart-loaded flag is cleared regardless of what
                // processMenu stored from mobile_categories_enabled, and guest mode is turned off.
                b.putBoolean("REQUEST_STATUS", false);
                categoryCache.setCartLoaded(false);
                AppSession.guestMode = false;
            } else {
                b.putBoolean("REQUEST_STATUS", true);
            }
            return b;
        } catch (Exception e) {
            // Only reached for exceptions outside processMenu, which catches its own; for example,
            // if getTopCategories returned null, the size call would throw here and fetchCustomers
            // would emit an error.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            return null;
        }
    }


    /**
     * Expects a top-level JSON array of menu objects, each with a handle; an invalid body or a
     * menu lacking a handle throws, is crash-reported, and no broadcast is sent.
     */
    private void processMenu(String menuResponse) {
        try {
            JSONArray menuArray = new JSONArray(menuResponse);
            JSONArray mainMenulinksArray = null;
            // An empty array skips all parsing but still reaches the broadcast below with the
            // current flag values.
            if (menuArray.length() > 0) {

                for (int i = 0; i < menuArray.length(); i++) {
                    JSONObject mainObj = menuArray.getJSONObject(i);

                    String handle = mainObj.getString("handle");
                    // Matched case-insensitively; if several menus carry this handle, the last
                    // one's flag and links win, and getBoolean throws when
                    // mobile_categories_enabled is missing.
                    if (handle.equalsIgnoreCase("main-menu")) {

                        mobileCategoriesEnabled = mainObj.getBoolean("mobile_categories_enabled");
                        // The cart-loaded flag starts as the mobile flag; saveMobileCategories or
                        // parseResponse may clear it later.
                        categoryCache.setCartLoaded(mobileCategoriesEnabled);

                        mainMenulinksArray = mainObj.getJSONArray("links");
                    }

                }

                // Without a main-menu entry neither save method runs, so the session categories
                // from an earlier response stay as they were.
                if (mainMenulinksArray != null) {
                    if (mobileCategoriesEnabled) {
                        saveMobileCategories(menuArray, mainMenulinksArray);
                    } else {
                        saveWebCategories(menuArray, mainMenulinksArray);
                    }
                }
            }

            // Sent after the save calls return; the extras are the layout type string from
            // resources and the current cart-loaded flag.
            Intent i = new Intent("category_broadcast");

            if (mobileCategoriesEnabled) {
                i.putExtra("type", context.getString(AppResources.StringKeys.mobileCategoriesType));

            } else {
                i.putExtra("type", context.getString(AppResources.StringKeys.webCategoriesType));
            }
            i.putExtra(context.getString(AppResources.StringKeys.cartLoadedKey), categoryCache.getCartLoaded());

            context.sendBroadcast(i);

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Replaces the top categories with one tree per main-menu link; a JSONException aborts the
     * method, while other exceptions reach processMenu's catch.
     */
    private void saveMobileCategories(JSONArray menuArray, JSONArray mainMenulinksArray) {
        String handle = null;
        try {
            ArrayList<CategoryModel> existingCateogories = categoryCache.getTopCategories();

            // Cleared before any link is parsed, so the isNew check below always sees an empty
            // list.
            existingCateogories.clear();


            // Reassigned per call, so entries from a previous response are dropped.
            categories = new ArrayList<CategoryModel>();
            for (int i = 0; i < mainMenulinksArray.length(); i++) {
                JSONObject linkobj = mainMenulinksArray.getJSONObject(i);
                CategoryModel categoryObj = new CategoryModel();

                String type = linkobj.getString("type");

                // handle is declared outside the loop, so a link without a handle reuses the
                // previous link's handle, or null for the first link.
                if (linkobj.has("handle")) {
                    handle = linkobj.getString("handle");
                }
                // Each top-level link starts with an empty path of visited handles, which
                // buildCategoryTree uses to stop cycles.
                ArrayList<String> handles = new ArrayList<>();

                categoryObj.setHandle(handle);
                //find handle in menu array

                ArrayList<CategoryModel> subcategories = buildCategoryTree(menuArray, categoryObj, linkobj, handles);

                // Adds at most one entry per link: the resolved node, or nothing when the link
                // cannot be placed.
                categories.addAll(subcategories);
            }

            //update model only if there are no existing categories
            boolean isNew = (existingCateogories.size() > 0 ? false : true);
            // existingCateogories was cleared above, so its size is 0 and isNew is true on every
            // call that gets here.
            if (isNew) {

                if (categories.size() > 0) {

                    categoryCache.setSubCategories(categories);
                    categoryCache.setTopCategories(categories);
                    // Marks the session data as not ready after each new store.
                    categoryCache.setReady(false);

                } else {

                    // No link produced a category, so the cart-loaded flag is cleared and the
                    // session categories are not replaced.
                    categoryCache.setCartLoaded(false);
                }
            }
        } catch (JSONException e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute(new String[0]);
        }
    }


    /**
     * Resolves one node: finds the menu whose handle equals categoryObj's handle, fills the node
     * from linkobj (top-level call) or from that menu (recursive call, linkobj null), and turns
     * each of the menu's links into a child, recursing into the child's own menu. handles is the
     * chain of handles already on the current path, and a node whose handle is on it is never
     * matched. Returns a list holding categoryObj, or an empty list when nothing could be placed.
     */
    private ArrayList<CategoryModel> buildCategoryTree(JSONArray menuArray, CategoryModel categoryObj, JSONObject linkobj, ArrayList<String> handles) {
        ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();

        try {
            boolean isDone = false;

            for (int j = 0; j < menuArray.length(); j++) {
                JSONObject menuObj = menuArray.getJSONObject(j);
                String menuObjHandle = menuObj.getString("handle");
                // The test does not depend on j, so a handle already on the path makes every
                // iteration skip and leaves the node unresolved; for example, menu a linking to a
                // gives a child call with handles [a], which returns an empty list.
                if (handles.contains(categoryObj.getHandle())) {
                    continue;
                } else if (menuObjHandle.equalsIgnoreCase(categoryObj.getHandle())) {


                    // fetch all handles computed till now in recursion
                    ArrayList<String> allHandles = new ArrayList<>();
                    // A fresh copy per match, so each child's recursion sees this node's path
                    // without the handles of its siblings.
                    for (int i = 0; i < handles.size(); i++) {
                        allHandles.add(handles.get(i));
                    }
                    allHandles.add(categoryObj.getHandle());
                    String objId = "";
                    String objTitle = "";
                    String objUrl = "";
                    String objSortOrder = "";

                    // linkobj is null for recursive calls, so nested nodes take their fields from
                    // their own menu object.
                    if (linkobj != null) {

                        if (linkobj.has("id")) {
                            objId = linkobj.getString("id");
                        }

                        // isNull is true for a missing or JSON-null title, leaving the title empty
                        // in both cases.
                        if (!linkobj.isNull("title")) {
                            objTitle = linkobj.getString("title");
                        }
                        if (linkobj.has("url")) {
                            objUrl = linkobj.getString("url");
                        }
                        if (linkobj.has("sort_order")) {
                            objSortOrder = linkobj.getString("sort_order");
                        }
                    } else {

                        if (menuObj.has("id")) {
                            objId = menuObj.getString("id");
                        }
                        if (!menuObj.isNull("title")) {
                            objTitle = menuObj.getString("title");
                        }
                        if (menuObj.has("url")) {
                            objUrl = menuObj.getString("url");
                        }
                        if (menuObj.has("sort_order")) {
                            objSortOrder = menuObj.getString("sort_order");
                        }

                    }

                    // Parent and category id start as the same id; if the menu has any sub links,
                    // the loop below overwrites them with the last sub link's id.
                    categoryObj.setParent_id(objId);
                    categoryObj.setCategory_id(objId);
                    categoryObj.setCategory_name(objTitle);
                    categoryObj.setTags(objUrl);
                    categoryStore.setCategoryTags(categoryObj, objUrl);
                    categoryObj.setSortOrder(objSortOrder);

                    // Example: link shop (collection_link, id 1) whose menu lists one collection
                    // link shoes (id 2) with no menu of its own yields node shop with both ids 2
                    // and one leaf child shoes with parent id -1.
                    if (menuObj.has("links")) {

                        JSONArray linksArray = menuObj.getJSONArray("links");
                        ArrayList<CategoryModel> subCategoryList = new ArrayList<>();
                        if (linksArray.length() > 0) {
                            //Linear recursion


                            for (int k = 0; k < linksArray.length(); k++) {

                                JSONObject subLinkObj = linksArray.getJSONObject(k);
                                // Overwritten on each pass, so after the loop both ids of this
                                // node hold the id of its last link.
                                categoryObj.setParent_id(subLinkObj.getString("id"));
                                categoryObj.setCategory_id(subLinkObj.getString("id"));

                                // getString throws if a sub link lacks handle, type, url, id or
                                // title; the outer catch then returns an empty list, because this
                                // node has not been added yet.
                                String handle = subLinkObj.getString("handle");
                                String type = subLinkObj.getString("type");
                                String url = subLinkObj.getString("url");

                                CategoryModel subCategoryObj = new CategoryModel();
                                subCategoryObj.setParent_id(subLinkObj.getString("id"));
                                subCategoryObj.setCategory_id(subLinkObj.getString("id"));
                                subCategoryObj.setCategory_name(subLinkObj.getString("title"));
                                subCategoryObj.setTags(subLinkObj.getString("url"));
                                subCategoryObj.setHandle(handle);
                                if (subLinkObj.has("sort_order")) {
                                    subCategoryObj.setSortOrder(subLinkObj.getString("sort_order"));
                                }

                                // Recurses with linkobj null and this node's path; the result
                                // holds subCategoryObj when its own menu resolved it, and is empty
                                // otherwise.
                                ArrayList<CategoryModel> anotherSubCategoryList = buildCategoryTree(menuArray, subCategoryObj, null, allHandles);

                                // A child with its own resolved menu is appended as a branch
                                // through the returned list.
                                if (anotherSubCategoryList.size() >= 1) {
                                    if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0) {
                                        ArrayList<CategoryModel> existingSubCatgories = categoryObj.getSubCategories();
                                        existingSubCatgories.addAll(anotherSubCategoryList);
                                        categoryObj.setSubCategories(existingSubCatgories);
                                    } else {
                                        categoryObj.setSubCategories(anotherSubCategoryList);
                                    }
                                } else {

                                    // A leaf: parent id -1 marks it as having no menu of its own,
                                    // and only the collection, page/http and product types below
                                    // are kept, so any other type is dropped.
                                    subCategoryObj.setParent_id("-1");
                                    subCategoryObj.setCategory_id(subLinkObj.getString("id"));

                                    if (type.equalsIgnoreCase("collection_link")) {
                                        subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.collectionLinkType));
                                        categoryStore.setCategoryTags(subCategoryObj, url);

                                        // Appends to an existing non-empty list; otherwise starts
                                        // this call's subCategoryList, which later leaves of the
                                        // same node then extend through the first branch.
                                        if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0) {
                                            ArrayList<CategoryModel> existingSubCatgories = categoryObj.getSubCategories();
                                            existingSubCatgories.add(subCategoryObj);
                                            categoryObj.setSubCategories(existingSubCatgories);
                                        } else {
                                            subCategoryList.add(subCategoryObj);
                                            categoryObj.setSubCategories(subCategoryList);
                                        }
                                    } else if (type.equalsIgnoreCase("page_link") || type.equalsIgnoreCase("http_link")) {
                                        subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));
                                        if (url.startsWith("http://") || url.startsWith("https://")) {
                                            subCategoryObj.setTags(url);
                                        } else {
                                            subCategoryObj.setTags("http://" + utility.getShop_url() + url);
                                        }
                                        categoryStore.setCategoryTags(subCategoryObj, url);
                                        if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0) {
                                            ArrayList<CategoryModel> existingSubCatgories = categoryObj.getSubCategories();
                                            existingSubCatgories.add(subCategoryObj);
                                            categoryObj.setSubCategories(existingSubCatgories);
                                        } else {
                                            subCategoryList.add(subCategoryObj);
                                            categoryObj.setSubCategories(subCategoryList);
                                        }
                                    } else if (type.equalsIgnoreCase("product_link")) {
                                        subCategoryObj.setParent_id("-1");
                                        categoryStore.setCategoryTags(subCategoryObj, url);
                                        subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.productLinkType));
                                        categoryStore.setCategoryTags(subCategoryObj, url);
                                        // A product leaf gets the empty list returned by the
                                        // recursion as its children.
                                        subCategoryObj.setSubCategories(anotherSubCategoryList);


                                        if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0) {
                                            ArrayList<CategoryModel> existingSubCatgories = categoryObj.getSubCategories();
                                            existingSubCatgories.add(subCategoryObj);
                                            categoryObj.setSubCategories(existingSubCatgories);
                                        } else {
                                            subCategoryList.add(subCategoryObj);
                                            categoryObj.setSubCategories(subCategoryList);
                                        }
                                    }


                                }

                            }
                        } else {
                            // no sub links: fall back to the link's own data below
                            break;
                        }

                    } else {
                        // menu without links: keep looking through the remaining menus
                        continue;
                    }

                    // A node with children is kept; without children but with a non-empty type it
                    // is kept only if that type equals one of the four link-type strings, else
                    // dropped; with no type the loop ends unresolved and the fallback below
                    // rebuilds it from linkobj.
                    if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0) {
                        categories.add(categoryObj);
                    } else if (!TextUtils.isEmpty(categoryObj.getCategoryType())) {
                        if (categoryObj.getCategoryType().equalsIgnoreCase("collection_link") || categoryObj.getCategoryType().equalsIgnoreCase("page_link") | categoryObj.getCategoryType().equalsIgnoreCase("http_link") | categoryObj.getCategoryType().equalsIgnoreCase("product_link")) {

                            categories.add(categoryObj);
                        }
                    } else {
                        // no sub categories and no type: fall back to the link's own data below
                        break;
                    }
                    // Marks the node handled so the fallback is skipped, even when the type check
                    // above dropped it.
                    isDone = true;
                    break;
                }
            }
            // Fallback for top-level links only, since recursive calls pass a null linkobj: used
            // when no menu matched, the matched menu had an empty links array, or the node ended
            // with neither children nor a type.
            if (!isDone) {
                if (linkobj != null) {
                    String id = "";
                    String title = "";
                    String tag = "";
                    String type = "";
                    String sortOrder = "";

                    if (linkobj.has("id")) {
                        id = linkobj.getString("id");
                    }
                    if (linkobj.has("title")) {
                        title = linkobj.getString("title");
                    }
                    if (linkobj.has("url")) {
                        tag = linkobj.getString("url");
                    }
                    if (linkobj.has("type")) {
                        type = linkobj.getString("type");
                    }
                    if (linkobj.has("sort_order")) {
                        sortOrder = linkobj.getString("sort_order");
                    }

                    // Overwrites the fields set by a partial match above; a link of any other type
                    // is not added, so the result stays empty.
                    categoryObj.setParent_id("-1");
                    categoryObj.setCategory_id(id);
                    categoryObj.setCategory_name(title);

                    if (type.equalsIgnoreCase("collection_link")) {
                        categoryObj.setCategoryType(context.getString(AppResources.StringKeys.collectionLinkType));
                        categoryObj.setTags(tag);
                        categoryObj.setSortOrder(sortOrder);
                        categoryStore.setCategoryTags(categoryObj, tag);
                        categories.add(categoryObj);
                    } else if (type.equalsIgnoreCase("product_link")) {
                        categoryObj.setCategoryType(context.getString(AppResources.StringKeys.productLinkType));
                        categoryObj.setTags(tag);
                        categoryObj.setSortOrder(sortOrder);
                        categoryStore.setCategoryTags(categoryObj, tag);
                        categories.add(categoryObj);
                    } else if (type.equalsIgnoreCase("http_link")) {
                        categoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));
                        if (tag.startsWith("http://") || tag.startsWith("https://")) {
                            categoryObj.setTags(tag);
                        } else {
                            categoryObj.setTags("http://" + utility.getShop_url() + tag);
                        }
                        categoryObj.setSortOrder(sortOrder);
                        categoryStore.setCategoryTags(categoryObj, tag);
                        categories.add(categoryObj);
                    } else if (type.equalsIgnoreCase("page_link")) {
                        categoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));
                        if (tag.startsWith("http://") || tag.startsWith("https://")) {
                            categoryObj.setTags(tag);
                        } else {
                            categoryObj.setTags("http://" + utility.getShop_url() + tag);
                        }
                        categoryObj.setSortOrder(sortOrder);
                        categoryStore.setCategoryTags(categoryObj, tag);
                        categories.add(categoryObj);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Crash-reported and swallowed, so the caller receives whatever was added before the
            // failure.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute(new String[0]);
        }
        return categories;
    }


    /**
     * Builds a two-level tree: each main-menu link becomes a top category, and the links of the
     * menu with the same handle become its children without further recursion. Required fields are
     * read with getString, so any missing one raises a JSONException that aborts the whole method
     * before anything is stored.
     */
    private void saveWebCategories(JSONArray menuArray, JSONArray mainMenulinksArray) {
        try {

            ArrayList<CategoryModel> existingCateogories = categoryCache.getTopCategories();

            existingCateogories.clear();

            // Declared outside the loop; id, title, url and sort_order are reset for each link
            // when missing, but handle is not, so a link without a handle reuses the previous
            // one's, or null for the first.
            String type = "";
            String id = "";
            String handle = null;
            String title = "";
            String url = "";
            String sort_order = "";
            ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();

            for (int j = 0; j < mainMenulinksArray.length(); j++) {
                ArrayList<CategoryModel> web_categories = new ArrayList<CategoryModel>();
                JSONObject linkobj = mainMenulinksArray.getJSONObject(j);

                type = linkobj.getString("type");

                if (linkobj.has("id")) {
                    id = linkobj.getString("id");
                } else {
                    id = "";
                }
                if (linkobj.has("handle")) {
                    handle = linkobj.getString("handle");
                }
                if (linkobj.has("title")) {
                    title = linkobj.getString("title");
                } else {
                    title = "";
                }
                if (linkobj.has("url")) {
                    url = linkobj.getString("url");
                } else {
                    url = "";
                }
                if (linkobj.has("type")) {
                    type = linkobj.getString("type");
                }
                if (linkobj.has("sort_order")) {
                    sort_order = linkobj.getString("sort_order");
                } else {
                    sort_order = "";
                }


                CategoryModel categoryObj = new CategoryModel();

                // Every menu is scanned; equalsIgnoreCase with a null handle is false, and when
                // several menus share the handle, the last one's children replace the earlier ones
                // at setSubCategories below.
                for (int k = 0; k < menuArray.length(); k++) {

                    JSONObject menuObj = menuArray.getJSONObject(k);
                    if (menuObj.getString("handle").equalsIgnoreCase(handle)) {
                        // Parent id 0 marks a top-level entry on this path, while the mobile tree
                        // uses -1 for leaves.
                        categoryObj.setParent_id("0");
                        categoryObj.setCategory_id(id);
                        categoryObj.setCategory_name(title);
                        categoryObj.setHandle(handle);
                        categoryObj.setTags(url);
                        categoryStore.setCategoryTags(categoryObj, url);
                        categoryObj.setSortOrder(sort_order);


                        if (type.equalsIgnoreCase("collection_link")) {

                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.collectionLinkType));

                        } else if (type.equalsIgnoreCase("product_link")) {
                            categoryObj.setParent_id("0");
                            categoryObj.setCategory_id(id);
                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.productLinkType));

                        } else if (type.equalsIgnoreCase("page_link") || type.equalsIgnoreCase("http_link")) {


                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));

                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                categoryObj.setTags(url);
                            } else {
                                categoryObj.setTags("http://" + utility.getShop_url() + url);
                            }
                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));

                        }


                        ArrayList<CategoryModel> subCategoryList = new ArrayList<>();
                        // getJSONArray throws if the matched menu has no links key, aborting the
                        // method.
                        JSONArray linksArray = menuObj.getJSONArray("links");
                        if (linksArray.length() > 0) {


                            for (int l = 0; l < linksArray.length(); l++) {
                                JSONObject subLinkObj = linksArray.getJSONObject(l);
                                String url_sub = subLinkObj.getString("url");
                                String type_sub = subLinkObj.getString("type");
                                CategoryModel subCategoryObj = new CategoryModel();



                                String title_sub = subLinkObj.getString("title");
                                String handle_sub = subLinkObj.getString("handle");
                                // sort_order is required for sub links here, while the top-level
                                // link treats it as optional.
                                String sort_sub = subLinkObj.getString("sort_order");
                                String id_sub = "";
                                if (subLinkObj.has("id")) {
                                    id_sub = subLinkObj.getString("id");
                                }
                                // Children point at the top link's id as their parent.
                                subCategoryObj.setParent_id(id);
                                subCategoryObj.setCategory_name(title_sub);
                                subCategoryObj.setCategory_id(id_sub);
                                subCategoryObj.setHandle(handle_sub);
                                subCategoryObj.setTags(url_sub);
                                categoryStore.setCategoryTags(subCategoryObj, url_sub);
                                subCategoryObj.setSortOrder(sort_sub);

                                // Sub links of any other type are skipped.
                                if (type_sub.equalsIgnoreCase("collection_link")) {
                                    subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.collectionLinkType));
                                    subCategoryList.add(subCategoryObj);
                                } else if (type_sub.equalsIgnoreCase("product_link")) {
                                    subCategoryObj.setCategory_id(id_sub);

                                    subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.productLinkType));
                                    subCategoryList.add(subCategoryObj);
                                } else if (type_sub.equalsIgnoreCase("page_link") || type_sub.equalsIgnoreCase("http_link")) {
                                    subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));

                                    if (url_sub.startsWith("http://") || url_sub.startsWith("https://")) {
                                        subCategoryObj.setTags(url_sub);
                                    } else {
                                        subCategoryObj.setTags("http://" + utility.getShop_url() + url_sub);
                                    }
                                    subCategoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));
                                    subCategoryList.add(subCategoryObj);

                                }

                            }

                        }

                        // Set even when empty, so a matched menu with an empty links array leaves
                        // an empty, non-null child list.
                        categoryObj.setSubCategories(subCategoryList);
                    }
                }

                //add the category only if no existing category has this handle as its id
                boolean isNew = true;
                // existingCateogories was cleared at the start, so this loop has nothing to
                // compare and isNew stays true.
                if (existingCateogories.size() > 0) {
                    for (int k = 0; k < existingCateogories.size(); k++) {
                        if (handle.equalsIgnoreCase(existingCateogories.get(k).getCategory_id())) {
                            isNew = false;
                            break;
                        }
                    }
                }
                if (isNew) {
                    // A matched menu always sets the parent id to 0, so this branch fills entries
                    // from the link alone when no menu matched and the new model's parent id is
                    // empty.
                    if (TextUtils.isEmpty(categoryObj.getParent_id())) {
                        categoryObj.setParent_id("0");
                        categoryObj.setCategory_id(id);
                        categoryObj.setCategory_name(title);
                        categoryObj.setHandle(handle);
                        categoryObj.setTags(url);
                        categoryStore.setCategoryTags(categoryObj, url);
                        categoryObj.setSortOrder(sort_order);

                        if (type.equalsIgnoreCase("collection_link")) {

                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.collectionLinkType));

                        } else if (type.equalsIgnoreCase("product_link")) {
                            categoryObj.setParent_id("0");
                            categoryObj.setCategory_id(id);
                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.productLinkType));

                        } else if (type.equalsIgnoreCase("page_link") || type.equalsIgnoreCase("http_link")) {


                            categoryObj.setCategoryType(context.getString(AppResources.StringKeys.pageLinkType));
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                categoryObj.setTags(url);
                            } else {
                                categoryObj.setTags("http://" + utility.getShop_url() + url);
                            }

                        }
                        // Kept when it has children or a non-empty type; a link with no menu and
                        // an unknown type gets no type here.
                        if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0){
                            web_categories.add(categoryObj);
                        } else if (!TextUtils.isEmpty(categoryObj.getCategoryType())){
                            web_categories.add(categoryObj);
                        }
                    } else {
                        // A matched entry is kept when it has children; otherwise it is kept only
                        // if its type is non-null.
                        if (categoryObj.getSubCategories() != null && categoryObj.getSubCategories().size() > 0) {
                            web_categories.add(categoryObj);
                        } else if (categoryObj.getCategoryType() != null) {
                            web_categories.add(categoryObj);
                        }

                    }
                }

                if (web_categories.size() > 0) {

                    categories.addAll(web_categories);
                }
            }


            // Unlike the mobile path, an empty result does not clear the cart-loaded flag here.
            if (categories.size() > 0) {

                categoryCache.setSubCategories(categories);
                categoryCache.setTopCategories(categories);
                categoryCache.setReady(false);

            }
        } catch (JSONException e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute(new String[0]);
        }
    }


}
