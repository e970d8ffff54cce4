/*
 * Turns the app's JSON layout configuration into model objects for the navigation drawer and the
 * home screen. getArrangementList walks the home arrangement array and hands each shown element to
 * getHomeLayoutModel. That method switches on the element's type and fills banners through
 * getBannerList, nested shelves through getShelfList, and product lists from values cached in
 * ShopifyDatabaseHelper. getDrawerArrangementList runs drawer parsing inside an RxJava Observable
 * on the io scheduler; it calls getCategoryElementsList, whose category entries come from
 * getCategoryType, and getCategoryType recurses back into getCategoryElementsList for "group"
 * items. Most methods catch parsing errors themselves and return what they had built before the
 * failure instead of throwing.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Holds no per-call state of its own: every method works only on its arguments, the cached values
 * it reads and AppConfig.clientInfo, so one shared instance serves all callers.
 */
public class DynamicLayoutUtility {
    /**
     * Created by the first getInstance call and then reused for the rest of the process.
     */
    private static DynamicLayoutUtility instance;

    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private DynamicLayoutUtility() {

    }

    /**
     * Returns the shared instance and creates it on the first call; later calls return that same
     * object.
     */
    public static DynamicLayoutUtility getInstance() {
        if (instance == null)
            instance = new DynamicLayoutUtility();
        return instance;
    }

    /**
     * Builds one LayoutModel for each drawer element whose "show" is true, keeping array order.
     * The type string picks how the element is filled: promo gets a banner list, category and
     * app_feature get a CategoryModel, and multi_store gets a CategoryModel plus a marker in its
     * extra details. Any other type is still added, with only type, limit and layout id set.
     * parentId is passed down to getCategoryType, so group children can record their parent.
     */
    public ArrayList<LayoutModel> getCategoryElementsList(Context context, JSONArray jsonArray, String parentId) {
        ArrayList<LayoutModel> layoutModelsList = new ArrayList<>();
        // The four constants map type strings to cases of the second switch. They must stay final
        // locals with constant initializers, because Java accepts only constant expressions as
        // case labels.
        final int status_drawer_banner = 0;
        final int status_drawer_category = 1;
        final int status_drawer_app_feature = 2;
        final int status_drawer_multi_store = 3;

        try {
            // Utility and ProductMapper are created once here and shared by every banner parsed in
            // the loop below.
            Utility utility = Utility.getInstance(context);
            ProductMapper productMapper = new ProductMapper(context);
            for (int count = 0; count < jsonArray.length(); count++) {
                LayoutModel layoutModel = new LayoutModel();

                JSONObject jsonObject = jsonArray.getJSONObject(count);
                // A missing type becomes "", so the string switch falls to default; switching on a
                // null String would throw a NullPointerException. The model's own type is set only
                // when the key exists.
                String type = jsonObject.isNull("type") ? "" : jsonObject.getString("type");
                if (!jsonObject.isNull("type"))
                    layoutModel.setType(type);
                // The limit defaults to 0 when absent and may be lowered again below once the
                // banner count is known.
                layoutModel.setLimit((jsonObject.isNull("limit") ? 0 : jsonObject.getInt("limit")));
                layoutModel.setLayout_id(jsonObject.isNull("layout_id") ? "" : jsonObject.getString("layout_id"));

                // A missing or null "show" counts as false, so only explicitly shown elements are
                // kept. Home elements in getArrangementList use the opposite default.
                if (jsonObject.isNull("show") ? false : jsonObject.getBoolean("show")) {
                    int status;
                    switch (type) {
                        case "promo":
                            status = status_drawer_banner;
                            break;

                        case "category":
                            status = status_drawer_category;
                            break;

                        case "app_feature":
                            status = status_drawer_app_feature;
                            break;

                        case "multi_store":
                            status = status_drawer_multi_store;
                            break;

                        default:
                            // -1 matches no case in the next switch, so an unknown type skips all
                            // filling but the element is still added to the list.
                            status = -1;
                            break;
                    }

                    switch (status) {
                        case status_drawer_banner:
                            layoutModel.setList(getBannerList(context, utility, productMapper, jsonObject));
                            // Clamps the limit to the number of banners actually kept. For
                            // example, limit 5 with 3 shown, unexpired banners becomes 3, while a
                            // limit of 2 stays 2.
                            if (layoutModel.getList() == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = layoutModel.getList().size();
                                if (layoutModel.getLimit() > size)
                                    layoutModel.setLimit(size);
                            }
                            break;

                        case status_drawer_category:
                        case status_drawer_app_feature:
                            // Category and app_feature items share the same parsing. count is the
                            // raw array index and includes hidden elements, so if element 0 is
                            // hidden, element 1 still gets position 1.
                            layoutModel.setCategoryModel(getCategoryType(context, count, jsonObject, parentId));
                            break;

                        case status_drawer_multi_store:
                            // The "multi_store" text in extra details is what marks this entry
                            // apart from a plain category, since the CategoryModel is built the
                            // same way.
                            layoutModel.setExtra_details("multi_store");
                            layoutModel.setCategoryModel(getCategoryType(context, count, jsonObject, parentId));
                            break;
                    }

                    layoutModelsList.add(layoutModel);
                }

            }

        } catch (Exception ex) {
        }
        // If any element fails to parse, the loop stops there and the list holds only the elements
        // that came before it.
        return layoutModelsList;
    }


    //parse drawer categories as categoryModel
    public CategoryModel getCategoryType(Context context, int position, JSONObject category, String parentId) {

        // Builds a CategoryModel from one drawer item. The position is set before the try, so it
        // survives even when a later field fails to parse. The result is returned either way, with
        // every field set up to the point of failure.
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.setPosition(position);
        try {
            // Both "url" and "page" link types are rewritten to the app's web link type string, so
            // the comparisons below need to check only one value.
            String type = category.isNull("link_type") ? "" : category.getString("link_type");

            if (type.equals("url") || type.equals("page"))
                type = context.getString(AppResources.StringKeys.webLinkType);

            categoryModel.setCategoryType(type);

            String id = category.isNull("id") ? "" : category.getString("id");
            // Only web-link items copy the id into tags as well. Other types leave tags unset
            // here, although every type still gets the id as its category id.
            if (categoryModel.getCategoryType().equals(context.getString(AppResources.StringKeys.webLinkType))) {
                categoryModel.setTags(id);
            }

            // has() is also true when the key maps to JSON null. In that case getJSONObject
            // throws, and the catch leaves every later field of this item unset.
            if (category.has("configuration")) {
                // Only bg_color, text_color and icon_color are read from the configuration. A null
                // result leaves the model's theme untouched.
                ThemeModel themeModel = getDrawerThemeConfig(category.getJSONObject("configuration"));
                if (themeModel != null)
                    categoryModel.setThemeModel(themeModel);
            }

            // The icon object is stored as-is for the caller to interpret; it is not parsed here.
            if (category.has("icon")) {
                categoryModel.setIconJsonObject(category.getJSONObject("icon"));
            }

            categoryModel.setCategory_id(id);

            categoryModel.setCategory_name(category.isNull("title") ? "" : category.getString("title"));

            if (!category.isNull("subtitle")) {
                String subtitle = category.getString("subtitle");
                categoryModel.setSub_title(subtitle);
            }

            // The same configuration is also kept as text. getString on an object value returns
            // its JSON text.
            if (!category.isNull("configuration")) {
                categoryModel.setConfigurationJsonObject(category.getString("configuration"));
            }

            // A non-empty title_color creates a separate ThemeModel holding only the text colour.
            // It goes through setTheme_model, which is a different setter from the setThemeModel
            // used for the configuration above.
            if (!category.isNull("title_color")) {
                String color = category.getString("title_color");
                if (!TextUtils.isEmpty(color)) {
                    ThemeModel themeModel = new ThemeModel();
                    themeModel.setText_color(color);
                    categoryModel.setTheme_model(themeModel);
                }
            }


            if (!category.isNull("tags")) {
                String tags = category.getString("tags");
                if (!TextUtils.isEmpty(tags)) {
                    // Tags are lowercased and split on commas before ProductMapper converts them.
                    // For example, "Sale, New" becomes "sale" and " new", with the space kept
                    // because nothing trims it.
                    String[] tagList = tags.toLowerCase().split(",");
                    ProductMapper productMapper = new ProductMapper(context);
                    categoryModel.setTagsForCategory(productMapper.toTagList(tagList));
                }
            }

            // Only the src of the ImageInfo is set, taken straight from thumbnail_url.
            if (!category.isNull("thumbnail_url")) {
                String thumbnail_url = category.getString("thumbnail_url");
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(thumbnail_url);
                categoryModel.setImageInfo(imageInfo);
            }

            // A missing sort_type is stored as "" rather than left unset.
            String sortOrder = category.isNull("sort_type") ? "" : category.getString("sort_type");
            categoryModel.setSortOrder(sortOrder);


            // Only "group" items recurse. Their items are parsed by getCategoryElementsList with
            // this item's id as parentId, so each child points to this group, and the group itself
            // takes the parentId it was given. Every other type gets parent "-1".
            if (categoryModel.getCategoryType().equals("group")) {

                JSONArray jsonArray;
                if (category.has("items")) {
                    jsonArray = category.getJSONArray("items");
                } else {
                    jsonArray = new JSONArray();
                }

                // Recursion depth follows the JSON nesting. An empty or missing items array leaves
                // the sub-layout list unset, but the group still gets its parent id.
                if (jsonArray.length() > 0) {
                    //iterate to get child within json (recursive)
                    categoryModel.setSubCategorieLayoutModels(getCategoryElementsList(context, jsonArray, categoryModel.getCategory_id()));

                }
                categoryModel.setParent_id(parentId);
            } else
                categoryModel.setParent_id("-1");

        } catch (Exception ex) {

        }
        // On a parse error, the partly filled model is returned rather than null.
        return categoryModel;

    }

    /**
     * Copies up to three colour strings from a drawer item's configuration. Absent or null keys
     * stay unset on the model. A null argument returns null.
     */
    public ThemeModel getDrawerThemeConfig(JSONObject themeInfo) {
        if (themeInfo == null) {
            return null;
        }

        try {
            ThemeModel themeModel = new ThemeModel();
            if (!themeInfo.isNull("bg_color")) {
                themeModel.setBg_color(themeInfo.getString("bg_color"));
            }
            if (!themeInfo.isNull("text_color")) {
                themeModel.setText_color(themeInfo.getString("text_color"));
            }
            if (!themeInfo.isNull("icon_color")) {
                themeModel.setIcon_color(themeInfo.getString("icon_color"));
            }

            return themeModel;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Builds per-category display settings with a three-step fallback: the themeInfo value when
     * present and not null, otherwise the value from baseConfig, otherwise unset. show_sub_title
     * and show_title default to true, and subcategories_on_plp to false, when neither source gives
     * a value. If baseConfig is given but its theme model is null, a fallback lookup throws and
     * the method returns null.
     */
    public CategoryConfigModel getCategoryThemeConfig(JSONObject themeInfo, CategoryConfigModel baseConfig) {
        if (themeInfo == null) {
            return null;
        }

        try {
            CategoryConfigModel model = new CategoryConfigModel();
            ThemeModel themeModel = new ThemeModel();

            // Theme Model for each category
            if (!themeInfo.isNull("bg_color")) {
                themeModel.setBg_color(themeInfo.getString("bg_color"));
            } else if (baseConfig != null) {
                themeModel.setBg_color(baseConfig.getTheme_model().getBg_color());
            }

            // The JSON key names differ from the model fields. title_color fills text_color,
            // subtitle_color fills secondary text colour, nav_icon_color fills icon colour and
            // layout fills layout type.
            if (!themeInfo.isNull("title_color")) {
                themeModel.setText_color(themeInfo.getString("title_color"));
            } else if (baseConfig != null) {
                themeModel.setText_color(baseConfig.getTheme_model().getText_color());
            }

            if (!themeInfo.isNull("subtitle_color")) {
                themeModel.setSecondary_text_color(themeInfo.getString("subtitle_color"));
            } else if (baseConfig != null) {
                themeModel.setSecondary_text_color(baseConfig.getTheme_model().getSecondary_text_color());
            }

            if (!themeInfo.isNull("nav_icon_color")) {
                themeModel.setIcon_color(themeInfo.getString("nav_icon_color"));
            } else if (baseConfig != null) {
                themeModel.setIcon_color(baseConfig.getTheme_model().getIcon_color());
            }

            if (!themeInfo.isNull("layout")) {
                themeModel.setLayout_type(themeInfo.getString("layout"));
            } else if (baseConfig != null) {
                themeModel.setLayout_type(baseConfig.getTheme_model().getLayout_type());
            }

            // other config
            if (!themeInfo.isNull("show_thumbnail_on_root")) {
                model.setShow_thumbnail_on_root(themeInfo.getBoolean("show_thumbnail_on_root"));
            } else if (baseConfig != null) {
                model.setShow_thumbnail_on_root(baseConfig.isShow_thumbnail_on_root());
            }
            if (!themeInfo.isNull("show_thumbnail_on_children")) {
                model.setShow_thumbnail_on_children(themeInfo.getBoolean("show_thumbnail_on_children"));
            } else if (baseConfig != null) {
                model.setShow_thumbnail_on_children(baseConfig.isShow_thumbnail_on_children());
            }
            if (!themeInfo.isNull("thumbnail_type")) {
                model.setThumbnail_type(themeInfo.getString("thumbnail_type"));
            } else if (baseConfig != null) {
                model.setThumbnail_type(baseConfig.getThumbnail_type());
            }
            if (!themeInfo.isNull("thumbnail_view_type")) {
                model.setThumbnail_view_type(themeInfo.getString("thumbnail_view_type"));
            } else if (baseConfig != null) {
                model.setThumbnail_view_type(baseConfig.getThumbnail_view_type());
            }
            if (!themeInfo.isNull("title_max_line_count")) {
                model.setTitle_max_line_count(themeInfo.getInt("title_max_line_count"));
            } else if (baseConfig != null) {
                model.setTitle_max_line_count(baseConfig.getTitle_max_line_count());
            }

            if (!themeInfo.isNull("show_sub_title")) {
                model.setShow_sub_title(themeInfo.getBoolean("show_sub_title"));
            } else if (baseConfig != null) {
                model.setShow_sub_title(baseConfig.isShow_sub_title());
            } else {
                model.setShow_sub_title(true);
            }

            if (!themeInfo.isNull("show_title")) {
                model.setShow_title(themeInfo.getBoolean("show_title"));
            } else if (baseConfig != null) {
                model.setShow_title(baseConfig.isShow_title());
            } else {
                model.setShow_title(true);
            }

            // subcategories_on_plp is an object whose "show" flag is read. An object without
            // "show" sets false rather than inheriting from baseConfig.
            if (!themeInfo.isNull("subcategories_on_plp")) {
                JSONObject subObj = themeInfo.getJSONObject("subcategories_on_plp");
                boolean data = false;
                if (subObj.has("show")) {
                    data = subObj.getBoolean("show");
                }
                model.setIs_Subcategories_on_plp(data);
            } else if (baseConfig != null) {
                model.setIs_Subcategories_on_plp(baseConfig.isIs_Subcategories_on_plp());
            } else {
                model.setIs_Subcategories_on_plp(false);
            }

            // The theme model is attached last, so it carries every colour and layout value
            // resolved above.
            model.setTheme_model(themeModel);

            return model;

        } catch (Exception ex) {
        }

        // Reached only when a getter throws, for example when a boolean key holds a non-boolean
        // string.
        return null;
    }

    //parse the "data" array of the json object into a bannerModel arraylist
    public ArrayList<BannerModel> getBannerList(Context context, Utility utility, ProductMapper productMapper, JSONObject jsonArray) {
        // Reads the "data" array of the given object and returns a BannerModel for each entry that
        // is shown, has a non-empty image_url and has not expired. bId advances only for kept
        // banners, while the category position uses the raw index c. For entries [shown, hidden,
        // shown], the banner positions are 0 and 1 but the second banner's category position is 2.
        ArrayList<BannerModel> bannerModelArrayList = new ArrayList<>();
        try {
            // A missing or non-array "data" throws here, and the empty list is returned.
            JSONArray jArray = jsonArray.getJSONArray("data");
            int bId = 0;

            for (int c = 0; c < jArray.length(); c++) {
                JSONObject banner = jArray.getJSONObject(c);

                BannerModel bannerModel = new BannerModel();

                // A missing "show" counts as false, so such banners are skipped.
                boolean show = banner.isNull("show") ? false : banner.getBoolean("show");
                if (show) {
                    String bannerName = banner.isNull("title") ? "" : banner.getString("title");
                    bannerModel.setBanner_name(bannerName);


                    // banner_id is preferred over id. If neither exists, the banner id is "".
                    String bannerId = "";
                    if (!banner.isNull("banner_id")) {
                        bannerId = banner.getString("banner_id");
                    } else if (!banner.isNull("id")) {
                        bannerId = banner.getString("id");
                    }
                    bannerModel.setBanner_id(bannerId);

                    String bannerUrl;
                    bannerUrl = banner.isNull("image_url") ? "" : banner.getString("image_url");

                    // Entries with an empty image_url are dropped entirely, even when shown.
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        bannerModel.setBanner_url(bannerUrl);


                        // The "url" field is not a link here. It is handed to setCategoryTags as
                        // the tag source for category and collection banners.
                        String categoryTags = banner.isNull("url") ? "" : banner.getString("url");
                        String web_url = banner.isNull("web_url") ? "" : banner.getString("web_url");
                        bannerModel.setWeb_url(web_url);
                        // sort_order is used only when a CategoryModel is built below.
                        String sort_order = banner.isNull("sort_order") ? "" : banner.getString("sort_order");

                        String bannerType;
                        bannerType = banner.isNull("link_type") ? "" : banner.getString("link_type");
                        bannerModel.setType_of_banner(bannerType);

                        String view_type;
                        view_type = banner.isNull("view_type") ? "" : banner.getString("view_type");
                        bannerModel.setView_type(view_type);

                        String image_type;
                        if (!banner.isNull("image_type")) {
                            image_type = banner.getString("image_type");
                            bannerModel.setImage_type(image_type);
                        }

                        String handle = "";
                        if (!banner.isNull("handle")) {
                            handle = banner.getString("handle");
                        }

                        String tags = "";
                        if (!banner.isNull("tags")) {
                            tags = banner.getString("tags");
                        }

                        // start_time is only stored. Unlike end_time, it does not filter banners
                        // here.
                        if(!banner.isNull("start_time")){
                            bannerModel.setStart_time(banner.getString("start_time"));
                        }

                        // end_time is read as epoch milliseconds. Formatting it with second
                        // precision and parsing it back drops the milliseconds, so 1500 becomes
                        // 1000. When the current time is later, continue skips the banner before
                        // it gets a position. A non-numeric end_time throws NumberFormatException,
                        // which is caught, and the banner is kept.
                        if (!banner.isNull("end_time")) {
                            String end_time = banner.getString("end_time");
                            bannerModel.setEnd_time(end_time);
                            if (!TextUtils.isEmpty(end_time)) {
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    String date = sdf.format(Long.parseLong(end_time));
                                    Date d = sdf.parse(date);

                                    // A Date is an instant, so the GMT calendar here just supplies
                                    // the current time for the comparison.
                                    Date cDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                                    if (cDate.after(d)) {
                                        continue;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }


                        bannerModel.setPosition(bId);
                        if (bannerType.equalsIgnoreCase(context.getString(AppResources.StringKeys.categoryLinkType))
                                || bannerType.equalsIgnoreCase(context.getString(AppResources.StringKeys.collectionLinkType))) {
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(bannerId);
                            categoryModel.setCategory_name(bannerName);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(c);
                            categoryModel.setSortOrder(sort_order);

                            if (bannerUrl.startsWith("http://") || bannerUrl.startsWith("https://")) {
                                bannerModel.setBanner_url(bannerUrl);
                            } else {
                                bannerModel.setBanner_url(utility.getShop_url() + bannerUrl);
                            }

                            productMapper.setCategoryTags(categoryModel, categoryTags);
                            bannerModel.setCategoryModel(categoryModel);
                        }
                        // Always true at this point, since only shown entries reach here.
                        bannerModel.setIsAvailable(show);

                        bannerModelArrayList.add(bannerModel);
                        // Incremented only after a banner is added, so expired or imageless
                        // entries leave no gap in positions.
                        bId = bId + 1;
                    }
                }

            }

        } catch (Exception ex) {
        }
        // A failure partway through returns the banners parsed before it.
        return bannerModelArrayList;
    }

    /**
     * Builds the home-screen layout list. When the menu theme shows search on top, or the menu
     * type is "7", a placeholder HOME_DUMMY_SEARCH_BAR layout takes position 0 and every element
     * shifts by one. Element positions come from the raw array index, so hidden elements leave
     * gaps: with element 1 hidden and no search bar, the positions are 0 and 2.
     */
    public ArrayList<LayoutModel> getArrangementList(Context context, JSONArray jsonArray) {
        ArrayList<LayoutModel> layoutList = new ArrayList<>();
        try {

            // One database helper is shared by every element's cache lookups.
            ShopifyDatabaseHelper shopifyDatabaseHelper = new ShopifyDatabaseHelper(context);

            int menuSearchFixed = 0;

            ThemeModel menuThemeModel = AppConfig.clientInfo.getMenuThemeModel();
            if ((menuThemeModel != null && AppConfig.clientInfo.getMenuThemeModel().isShow_search_on_top()) ||
                    (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7"))) {
                LayoutModel layoutModel = new LayoutModel();
                layoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                layoutModel.setPosition(0);
                layoutList.add(layoutModel);
                menuSearchFixed = 1;
            }

            for (int position = 0; position < jsonArray.length(); position++) {
                JSONObject elementObjects = jsonArray.getJSONObject(position);

                // Unlike drawer elements, a missing "show" means shown; only an explicit false
                // hides an element.
                boolean show = elementObjects.isNull("show") ? true : elementObjects.getBoolean("show");
                if (show) {
                    LayoutModel layoutModel = new LayoutModel();
                    layoutModel.setPosition(position + menuSearchFixed);
                    // The result may be a different object or null for shelf types, because
                    // getShelfList can replace or discard the model. Null results are left out.
                    layoutModel = getHomeLayoutModel(context, layoutModel, elementObjects, shopifyDatabaseHelper);
                    if (layoutModel != null) {
                        layoutList.add(layoutModel);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return layoutList;

    }


    /**
     * Fills the fields common to every home element, then switches on the type to add
     * type-specific data. It usually returns the same layoutModel it was given. The shelf cases
     * may return the object produced by getShelfList, which can be null. A parse error ends the
     * work early and returns whatever was set so far.
     */
    public LayoutModel getHomeLayoutModel(Context context, LayoutModel layoutModel, JSONObject jsonObject, ShopifyDatabaseHelper shopifyDatabaseHelper) {
        try {
            Utility utility = Utility.getInstance(context);
            ProductMapper productMapper = ProductMapper.getInstance(context);

            int limit = jsonObject.isNull("limit") ? 0 : jsonObject.getInt("limit");
            layoutModel.setLimit(limit);
            // The configured limit is also kept as the original, since later steps may lower the
            // working limit to the item count.
            layoutModel.setOriginalLimit(limit);
            String type = jsonObject.isNull("type") ? "" : jsonObject.getString("type");
            layoutModel.setType(type);

            String id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
            layoutModel.setId(id);

            String layout_id = jsonObject.isNull("layout_id") ? "" : jsonObject.getString("layout_id");
            layoutModel.setLayout_id(layout_id);

            String name = jsonObject.isNull("name") ? "" : jsonObject.getString("name");
            layoutModel.setName(name);

            String url = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
            layoutModel.setUrl(url);

            boolean cache_disabled = jsonObject.isNull("cache_disabled") ? false : jsonObject.getBoolean("cache_disabled");
            layoutModel.setCache_disabled(cache_disabled);

            // Read for every element but applied only in the productcollection and products cases.
            int selected_postion = jsonObject.isNull("selected_position") ? 0 : jsonObject.getInt("selected_position");

            if (jsonObject.has("view_more")) {
                JSONObject object = jsonObject.getJSONObject("view_more");
                layoutModel.setExtra_details_object(object);
            }

            int row = jsonObject.isNull("row_count") ? 0 : jsonObject.getInt("row_count");
            layoutModel.setRowCount(row);

            String bg_color = jsonObject.isNull("bg_color") ? "" : jsonObject.getString("bg_color");
            layoutModel.setBg_color(bg_color);


            if (!jsonObject.isNull("configuration")) {
                layoutModel.setConfigurationBanner(jsonObject.getJSONObject("configuration"));
            }

            switch (type) {
                // Products come from the value cached under the element id and are parsed with the
                // product data key. The limit is clamped only when the cache holds at least one
                // product: limit 10 with 4 cached becomes 4, and with none cached it stays 10.
                case "productcollection":
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setCategory_id(id);
                    categoryModel.setTags("");
                    if (!jsonObject.isNull("sort_type")) {
                        String sortOrder = jsonObject.getString("sort_type");
                        categoryModel.setSortOrder(sortOrder);
                    }
                    layoutModel.setSelected_postion(selected_postion);
                    layoutModel.setCategoryModel(categoryModel);
                    ArrayList<ProductModel> productModels = productMapper.parseProducts(
                            shopifyDatabaseHelper.getKeyValue(id),
                            context.getString(AppResources.StringKeys.productDataKey)
                    );
                    layoutModel.setProductModel(productModels);

                    if (productModels != null) {
                        int size = productModels.size();
                        if (layoutModel.getLimit() > size && size > 0)
                            layoutModel.setLimit(size);
                    }
                    break;

                // Both promo types share the banner parsing and limit clamping used by the drawer.
                case "promo":
                case "animated_promo":
                    layoutModel.setList(getBannerList(context, utility, productMapper, jsonObject));
                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int size = layoutModel.getList().size();
                        if (layoutModel.getLimit() > size)
                            layoutModel.setLimit(size);
                    }
                    break;

                case "products":
                    ArrayList<ProductModel> productModelList = productMapper.parseProducts(
                            shopifyDatabaseHelper.getKeyValue(id),
                            context.getString(AppResources.StringKeys.productDataKey)
                    );
                    layoutModel.setSelected_postion(selected_postion);
                    if (productModelList != null) {
                        // Products are reordered by sortProductsByIds using the same id string
                        // that served as the cache key. An empty cache result leaves the product
                        // model unset.
                        productModelList = utility.sortProductsByIds(id, productModelList);
                        layoutModel.setProductModel(productModelList);

                        int size = productModelList.size();
                        if (layoutModel.getLimit() > size && size > 0)
                            layoutModel.setLimit(size);
                    }
                    break;

                case "banner":

                    // indicator_position is wrapped in a one-key JSON object and stored as text in
                    // extra details. It is only stored when present.
                    String indicator_position = "";
                    if (!jsonObject.isNull("indicator_position")) {
                        indicator_position = jsonObject.getString("indicator_position");
                        JSONObject jsonObjectExtra = new JSONObject();
                        jsonObjectExtra.put("indicator_position", indicator_position);
                        layoutModel.setExtra_details(jsonObjectExtra.toString());
                    }

                    layoutModel.setList(getBannerList(context, utility, productMapper, jsonObject));

                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int size = layoutModel.getList().size();
                        if (layoutModel.getLimit() > size)
                            layoutModel.setLimit(size);
                    }

                    // slide_time is stored as a string without parsing; interpreting it is left to
                    // the model's user.
                    String slide_time = "";
                    if (!jsonObject.isNull("slide_time")) {
                        slide_time = jsonObject.getString("slide_time");
                        layoutModel.setTimer(slide_time);
                    }
                    break;

                case "banner_grid":
                    // display_title defaults to false when missing or null.
                    boolean displayTitle = jsonObject.isNull("display_title") ? false : jsonObject.getBoolean("display_title");
                    layoutModel.setDisplay_title(displayTitle);

                    layoutModel.setList(getBannerList(context, utility, productMapper, jsonObject));

                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int size = layoutModel.getList().size();
                        if (layoutModel.getLimit() > size)
                            layoutModel.setLimit(size);
                    }
                    break;


                // The url was already set in the common section; this case only sets it again when
                // the key exists.
                case "data_source_api":
                    if (jsonObject.has("url")) {
                        layoutModel.setUrl(jsonObject.getString("url"));
                    }
                    break;

                // Only the alignment value "fit" is recorded. Any other alignment leaves extra
                // details unset.
                case "announcement_promo": {
                    if (!jsonObject.isNull("alignment_type")) {
                        String alignment_type = jsonObject.getString("alignment_type");
                        if (!TextUtils.isEmpty(alignment_type) && alignment_type.equals("fit")) {
                            JSONObject jsonObjectExtra = new JSONObject();
                            jsonObjectExtra.put("layout_alignment_type", alignment_type);
                            layoutModel.setExtra_details(jsonObjectExtra.toString());
                        }

                    }
                    layoutModel.setList(getBannerList(context, utility, productMapper, jsonObject));
                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int size = layoutModel.getList().size();
                        if (layoutModel.getLimit() > size)
                            layoutModel.setLimit(size);
                    }
                    break;
                }

                // Unlike the banner case, the extra JSON is always stored, as "{}" when neither id
                // nor indicator_position is present.
                case "card_banner":
                    JSONObject jsonObjectExtra = new JSONObject();
                    String feature_id = "";
                    if (jsonObject.has("id")) {
                        feature_id = jsonObject.getString("id");
                        jsonObjectExtra.put("feature_link", feature_id);
                    }

                    String indicator_position1 = "";
                    if (jsonObject.has("indicator_position")) {
                        indicator_position1 = jsonObject.getString("indicator_position");
                        jsonObjectExtra.put("indicator_position", indicator_position1);
                    }

                    layoutModel.setExtra_details(jsonObjectExtra.toString());
                    layoutModel.setList(getBannerList(context, utility, productMapper, jsonObject));

                    if (layoutModel.getList() == null) {
                        layoutModel.setLimit(0);
                    } else {
                        int size = layoutModel.getList().size();
                        if (layoutModel.getLimit() > size)
                            layoutModel.setLimit(size);
                    }
                    break;

                case "webview":
                    // The request method defaults to POST when request_method is missing or null.
                    String request_method = "POST";
                    if (!jsonObject.isNull("request_method")) {
                        request_method = jsonObject.getString("request_method");
                    }
                    layoutModel.setExtra_details(request_method);
                    break;

                // The category keeps the element's original id. If that id is empty, the end point
                // stands in for it in the cache key, which is the type followed by the id, so id
                // "abc" reads the key "limespotabc". With cache_disabled, no cached products are
                // loaded.
                case "limespot": {
                    String limespotEndPoint = "";
                    if (!jsonObject.isNull("end_point")) {
                        limespotEndPoint = jsonObject.getString("end_point");
                        layoutModel.setExtra_details(limespotEndPoint);
                    }
                    CategoryModel categoryModel2 = new CategoryModel();
                    categoryModel2.setCategory_id(id);
                    categoryModel2.setTags("");
                    if (!jsonObject.isNull("sort_type")) {
                        String sortOrder = jsonObject.getString("sort_type");
                        categoryModel2.setSortOrder(sortOrder);

                    }
                    layoutModel.setCategoryModel(categoryModel2);

                    // This runs after the CategoryModel is built, so the category keeps the
                    // original, possibly empty, id.
                    if (TextUtils.isEmpty(id)) {
                        id = layoutModel.getExtra_details();
                    }

                    if (!cache_disabled) {
                        ArrayList<ProductModel> productModelList2 = productMapper.parseProducts(
                                shopifyDatabaseHelper.getKeyValue(layoutModel.getType() + id),
                                context.getString(AppResources.StringKeys.productDataKey)
                        );

                        layoutModel.setProductModel(productModelList2);

                        if (productModelList2 != null) {
                            int size = productModelList2.size();
                            if (layoutModel.getLimit() > size && size > 0)
                                layoutModel.setLimit(size);
                        }
                    }
                    break;
                }

                // Only the end point is recorded. No products or category are prepared for this
                // type here.
                case "nosto": {
                    String nostoEndPoint = "";
                    if (!jsonObject.isNull("end_point")) {
                        nostoEndPoint = jsonObject.getString("end_point");
                        layoutModel.setExtra_details(nostoEndPoint);
                    }

                    break;
                }

                // When "data" has entries, each becomes a child layout whose limit also serves as
                // its shelf multiplier, filled by getShelfList. Null children are dropped. With no
                // entries, the element itself goes through getShelfList, which may return null,
                // and then getArrangementList drops it.
                case "banner_dynamic_shelf":
                    String indicator_position2 = "";
                    if (!jsonObject.isNull("indicator_position")) {
                        indicator_position2 = jsonObject.getString("indicator_position");
                        JSONObject jsonObjectExtra1 = new JSONObject();
                        jsonObjectExtra1.put("indicator_position", indicator_position2);
                        layoutModel.setExtra_details(jsonObjectExtra1.toString());
                    }

                    String slide_time1 = "";
                    if (!jsonObject.isNull("slide_time")) {
                        slide_time1 = jsonObject.getString("slide_time");
                        layoutModel.setTimer(slide_time1);
                    }
                    int shelf_multiplier = jsonObject.isNull("shelf_multiplier") ? 0 : jsonObject.getInt("shelf_multiplier");
                    layoutModel.setShelf_multiplier(shelf_multiplier);
                    boolean isShelfAvailable = false;
                    if (!jsonObject.isNull("data")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        isShelfAvailable = array.length() > 0;
                    }

                    if (isShelfAvailable) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        final int length = jsonArray.length();
                        ArrayList<LayoutModel> layoutModelList = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            LayoutModel l = new LayoutModel();
                            int limit1 = jObject.isNull("limit") ? 0 : jObject.getInt("limit");
                            l.setLimit(limit1);
                            l.setShelf_multiplier(limit1);
                            l = getShelfList(context, utility, productMapper, jObject, l);
                            if (l != null) {
                                layoutModelList.add(l);
                            }
                        }
                        layoutModel.setLayoutModels(layoutModelList);

                        // Both branches end with break, so control never falls through into the
                        // dynamic_shelf case below.
                        break;
                    } else {
                        layoutModel = getShelfList(context, utility, productMapper, jsonObject, layoutModel);
                        break;
                    }
                case "dynamic_shelf":
                    layoutModel = getShelfList(context, utility, productMapper, jsonObject, layoutModel);
                    break;

                // Each "data" entry becomes a child layout with its own banner list. A missing
                // "data" throws, and the catch returns the element with only its common fields.
                // With an outer limit of 4 and items whose limits are [absent, 2, absent], the
                // children get 4, 2 and 2 before clamping.
                case "staggered": {
                    ArrayList<LayoutModel> layoutModelList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        LayoutModel l = new LayoutModel();
                        // an item without its own limit keeps the last limit seen
                        if (!jObject.isNull("limit")) {
                            limit = jObject.getInt("limit");
                        }
                        l.setLimit(limit);
                        l.setList(getBannerList(context, utility, productMapper, jObject));
                        if (l.getList() == null) {
                            l.setLimit(0);
                        } else {
                            int size = l.getList().size();
                            if (l.getLimit() > size)
                                l.setLimit(size);
                        }
                        layoutModelList.add(l);
                    }
                    layoutModel.setLayoutModels(layoutModelList);
                    break;
                }

                // Only entries whose "show" is true become tabs. A hidden tab does not update the
                // carried limit, since the limit is read inside the check. For outer limit 3 and
                // tabs [hidden with 5, shown without limit], the shown tab gets 3.
                case "tab_banner":
                    ArrayList<LayoutModel> layoutModelList1 = new ArrayList<>();
                    JSONArray jsonArray2 = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject jObject = jsonArray2.getJSONObject(i);
                        LayoutModel l = new LayoutModel();
                        boolean isActive = jObject.isNull("show") ? false : jObject.getBoolean("show");
                        if (isActive) {
                            // an item without its own limit keeps the last limit seen
                            if (!jObject.isNull("limit")) {
                                limit = jObject.getInt("limit");
                            }
                            l.setLimit(limit);
                            l.setName(jObject.isNull("name") ? "" : jObject.getString("name"));
                            l.setList(getBannerList(context, utility, productMapper, jObject));
                            if (l.getList() == null) {
                                l.setLimit(0);
                            } else {
                                int size = l.getList().size();
                                if (l.getLimit() > size)
                                    l.setLimit(size);
                            }
                            layoutModelList1.add(l);
                        }

                    }
                    layoutModel.setLayoutModels(layoutModelList1);
                    break;

                // Unknown types keep only the common fields set above.
                default:
                    break;
            }

        } catch (Exception ex) {
        }

        // May be null when getShelfList rejected a shelf element.
        return layoutModel;
    }


    //Dynamic Shelf parent, child and sub child navigation
    public LayoutModel getShelfList(Context context, Utility utility, ProductMapper productMapper, JSONObject jsonObject, LayoutModel layoutModel) {
        // Turns a shelf object into a layout tree. When its "data" has entries, each entry becomes
        // a child: an entry with its own non-empty "data" gets a banner list, and any other entry
        // is parsed again by this method as a leaf. When "data" is missing or empty, the object
        // itself is a leaf, returned with one banner, or null when it is hidden or has no image.
        try {

            boolean isChildAvailable = false;
            int length = 0;

            //if data array is not null and length > 0
            if (!jsonObject.isNull("data")) {
                // Both the flag and the length come from the same array, so length 0 here means
                // the leaf path below will run.
                JSONArray array = jsonObject.getJSONArray("data");
                isChildAvailable = array.length() > 0;
                length = array.length();
            }


            //set layout list along with layout
            if (isChildAvailable) {

                final int length1 = length;
                ArrayList<LayoutModel> layoutModelList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int k = 0; k < length1; k++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(k);

                    int size = 0;
                    LayoutModel layoutModel1 = new LayoutModel();
                    if (!jsonObject1.isNull("data")) {
                        JSONArray array = jsonObject1.getJSONArray("data");
                        size = array.length();
                    }

                    // The limit doubles as the child's shelf multiplier, as in the
                    // banner_dynamic_shelf case.
                    int limit = jsonObject1.isNull("limit") ? 0 : jsonObject1.getInt("limit");
                    layoutModel1.setLimit(limit);
                    layoutModel1.setShelf_multiplier(limit);


                    // Unlike the other callers of getBannerList, this path does not clamp the
                    // child's limit to the number of banners.
                    if (size > 0) {
                        layoutModel1.setList(getBannerList(context, utility, productMapper, jsonObject1));
                        if (layoutModel1.getList() == null) {
                            layoutModel1.setLimit(0);
                        }
                    } else {
                        // This branch runs only when the entry's "data" is missing or empty, so
                        // the recursive call always takes the leaf path and goes just one level
                        // deep. A null result is left out of the children.
                        layoutModel1 = getShelfList(context, utility, productMapper, jsonObject1, layoutModel1);
                    }

                    if (layoutModel1 != null) {
                        layoutModelList.add(layoutModel1);
                    }
                }
                layoutModel.setLayoutModels(layoutModelList);
            }


            //if length is zero set banner data and return layoutModel
            if (length == 0) {
                // A leaf is kept only when "show" is explicitly true and image_url is non-empty;
                // otherwise null tells the caller to discard it.
                boolean showBanner = jsonObject.isNull("show") ? false : jsonObject.getBoolean("show");
                if (!showBanner) {
                    return null;
                }
                BannerModel bannerModel = new BannerModel();
                String bannerId = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
                bannerModel.setBanner_id(bannerId);

                String bannerName = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
                bannerModel.setBanner_name(bannerName);

                String bannerUrl;
                bannerUrl = jsonObject.isNull("image_url") ? "" : jsonObject.getString("image_url");

                if (!TextUtils.isEmpty(bannerUrl)) {
                    bannerModel.setBanner_url(bannerUrl);

                    String categoryTags = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
                    String web_url = jsonObject.isNull("web_url") ? "" : jsonObject.getString("web_url");
                    bannerModel.setWeb_url(web_url);

                    String sort_order = jsonObject.isNull("sort_order") ? "" : jsonObject.getString("sort_order");

                    String bannerType;
                    bannerType = jsonObject.isNull("link_type") ? "" : jsonObject.getString("link_type");
                    bannerModel.setType_of_banner(bannerType);

                    // A leaf holds a single banner, so both the banner and its category get
                    // position 0.
                    bannerModel.setPosition(0);
                    // Same rule as in getBannerList: category and collection links get a
                    // CategoryModel, and a relative image URL is prefixed with the shop URL.
                    if (bannerType.equalsIgnoreCase(context.getString(AppResources.StringKeys.categoryLinkType))
                            || bannerType.equalsIgnoreCase(context.getString(AppResources.StringKeys.collectionLinkType))) {
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setCategory_id(bannerId);
                        categoryModel.setCategory_name(bannerName);
                        categoryModel.setIsAvailable(true);
                        categoryModel.setPosition(0);
                        categoryModel.setSortOrder(sort_order);

                        if (bannerUrl.startsWith("http://") || bannerUrl.startsWith("https://")) {
                            bannerModel.setBanner_url(bannerUrl);
                        } else {
                            bannerModel.setBanner_url(utility.getShop_url() + bannerUrl);
                        }

                        productMapper.setCategoryTags(categoryModel, categoryTags);
                        bannerModel.setCategoryModel(categoryModel);
                    }
                    bannerModel.setIsAvailable(showBanner);

                    ArrayList<BannerModel> bannerModelList = new ArrayList<>();
                    bannerModelList.add(bannerModel);
                    layoutModel.setList(bannerModelList);
                } else {
                    // A shown leaf without an image is discarded the same way as a hidden one.
                    return null;
                }


            }


        } catch (Exception ex) {
        }

        // On a parse error, the model is returned with whatever was set before the failure.
        return layoutModel;
    }

    // builds the drawer layouts and theme from the drawer json
    public Observable<ConfigModel> getDrawerArrangementList(Context context, JSONObject jsonObject) {

        // Nothing is parsed until subscription, and then the work runs on the io scheduler. It
        // emits one ConfigModel: object2 always holds the drawer theme, object3 holds the category
        // settings when "configuration" exists, and object1 holds the layouts only when at least
        // one was built. The root arrangement uses "0" as the parent id for group children.
        return makeObservable(() -> {
            ConfigModel configModel = new ConfigModel();

            ArrayList<LayoutModel> arrayList = new ArrayList<>();
            ThemeModel themeModel = new ThemeModel();
            if (jsonObject.has("text_color")) {
                themeModel.setText_color(jsonObject.getString("text_color"));
            }
            if (jsonObject.has("bg_color")) {
                themeModel.setBg_color(jsonObject.getString("bg_color"));
            }
            if (jsonObject.has("submenu_levels")) {
                // submenu_levels is read with getInt, so a non-numeric value throws out of the
                // callable and reaches the subscriber as an error.
                themeModel.setSubmenu_levels(jsonObject.getInt("submenu_levels"));
            }
            if (jsonObject.has("icon_color")) {
                themeModel.setIcon_color(jsonObject.getString("icon_color"));
            }

            if (jsonObject.has("configuration")) {
                // With no base config, missing flags fall back to the defaults: show title and
                // subtitle true, subcategories on the product list false.
                CategoryConfigModel configModel1 = getCategoryThemeConfig(jsonObject.getJSONObject("configuration"), null);
                configModel.object3 = configModel1;
            }

            // A missing or non-array "arrangement" is caught here, so the theme is still emitted,
            // just without layouts.
            try {
                arrayList = getCategoryElementsList(context, jsonObject.getJSONArray("arrangement"), "0");
            } catch (Exception ex) {
                ex.getMessage();
            }

            if (arrayList.size() > 0) {
                configModel.object1 = arrayList;
            }
            configModel.object2 = themeModel;

            return configModel;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Wraps a Callable so that each subscription calls it again, emits its single result and
     * completes. An exception thrown by call is passed to the subscriber's onError by
     * Observable.create. A null result would also end in onError, because RxJava 2 rejects null
     * values in onNext.
     */
    private <T> Observable<T> makeObservable(final Callable<T> func) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                emitter.onNext(func.call());
                emitter.onComplete();
            }
        });
    }


}
