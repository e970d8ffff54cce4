package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart3.AddressTask;
import ecommerce.privaza.shopify.cart3.AddressTask2;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.privaza.shopify.cart3.LoginHandler;
import ecommerce.privaza.shopify.image.ProductMapper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class RequestHandler implements Config {

    private static Context mContext;
    private static AppSession appDataHandler;

    /**
     * Builds the home screen layout list from the server arrangement array, one LayoutModel per
     * entry whose "show" flag is not false. A failure part way returns the entries built so far
     * rather than throwing.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray jsonArray) {

        ArrayList<LayoutModel> arrayList = new ArrayList<LayoutModel>();
        DynamicLayoutUtility util = DynamicLayoutUtility.getInstance();
        ShopifyDatabaseHelper mDbHelper = null;
        Utility utility = null;
        ProductMapper productMapper = null;
        int oFFSET = 0;
        try {
            mDbHelper = new ShopifyDatabaseHelper(mContext);
            utility = Utility.getInstance(mContext);
            productMapper = new ProductMapper(mContext);
            // Only menu type "7" gets the search bar row, and every later position is shifted by
            // one to make room for it.
            if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7")) {
                LayoutModel layoutModel = new LayoutModel();
                layoutModel.setType("HOME_DUMMY_SEARCH_BAR");
                layoutModel.setPosition(0);
                arrayList.add(layoutModel);
                oFFSET = 1;// the search bar takes position 0
            }
        } catch (Exception e) {
            // If the helpers cannot be created, nothing from the array is read, so the result
            // holds at most the search bar row.
            return arrayList;
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jobj = jsonArray.getJSONObject(i);
                // entries without a "show" flag are shown
                boolean show = true;
                if (!jobj.isNull("show")) {
                    show = jobj.getBoolean("show");
                }
                if (show) {
                    LayoutModel layoutModel = new LayoutModel();
                    // Position comes from the array index, not from the count of shown entries, so
                    // hidden entries leave gaps. With the search bar present, hidden entry 1 and
                    // shown entry 2 give positions 0 and 3.
                    layoutModel.setPosition(i + oFFSET);
                    int limit = 0;
                    if (!jobj.isNull("limit"))
                        limit = jobj.getInt("limit");
                    layoutModel.setLimit(limit);
                    // The limit from the server is kept as the original limit before any clamping
                    // below lowers the working limit.
                    layoutModel.setOriginalLimit(limit);
                    String type = "";
                    if (!jobj.isNull("type"))
                        type = jobj.getString("type");
                    layoutModel.setType(type);
                    String id = "";
                    if (!jobj.isNull("id"))
                        id = jobj.getString("id");

                    layoutModel.setId(id);

                    layoutModel.setLayout_id(jobj.isNull("layout_id") ? "" : jobj.getString("layout_id"));

                    layoutModel.setName(jobj.isNull("name") ? "" : jobj.getString("name"));

                    layoutModel.setUrl(jobj.isNull("url") ? "" : jobj.getString("url"));

                    boolean disable_cache = false;
                    if (!jobj.isNull("cache_disabled"))
                        disable_cache = jobj.getBoolean("cache_disabled");
                    layoutModel.setCache_disabled(disable_cache);

                    // Unknown or empty types still produce a row with the common fields only.
                    switch (type) {
                        case "banner":
                            layoutModel.setList(util.getBannerList(mContext, utility, productMapper, jobj));
                            // A missing banner list forces the limit to 0, so the row shows
                            // nothing.
                            if (layoutModel.getList() == null)
                                layoutModel.setLimit(0);
                            else {
                                // The limit is capped at the number of banners parsed. A limit of
                                // 10 with 4 banners becomes 4, and a limit of 2 stays 2.
                                int half = layoutModel.getList().size();
                                if (layoutModel.getLimit() > half)
                                    layoutModel.setLimit(half);
                            }
                            if (!jobj.isNull("slide_time")) {
                                layoutModel.setTimer(jobj.getString("slide_time"));
                            }
                            break;
                        case "promo":
                        case "animated_promo":
                            // Same clamping as the banner case, with no slide timer.
                            layoutModel.setList(util.getBannerList(mContext, utility, productMapper, jobj));
                            if (layoutModel.getList() == null)
                                layoutModel.setLimit(0);
                            else {
                                int half = layoutModel.getList().size();
                                if (layoutModel.getLimit() > half)
                                    layoutModel.setLimit(half);
                            }
                            break;
                        case "announcement_promo":
                            // Same clamping as the banner case, with no slide timer.
                            layoutModel.setList(util.getBannerList(mContext, utility, productMapper, jobj));
                            if (layoutModel.getList() == null)
                                layoutModel.setLimit(0);
                            else {
                                int half = layoutModel.getList().size();
                                if (layoutModel.getLimit() > half)
                                    layoutModel.setLimit(half);
                            }
                            break;
                        case "staggered":
                            ArrayList<LayoutModel> staggeredList = new ArrayList<LayoutModel>();
                            // A staggered entry without a "data" array throws here, which ends the
                            // whole parse and returns the rows built so far.
                            JSONArray data = jobj.getJSONArray("data");
                            for (int k = 0; k < data.length(); k++) {
                                JSONObject innerjObj = data.getJSONObject(k);
                                LayoutModel layoutModel1 = new LayoutModel();
                                // an inner entry without its own limit keeps the last limit read
                                if (!innerjObj.isNull("limit"))
                                    limit = innerjObj.getInt("limit");
                                // With an outer limit of 6 and inner entries giving limits 3, none
                                // and 5, the three inner limits become 3, 3 and 5 before clamping.
                                layoutModel1.setLimit(limit);
                                layoutModel1.setList(util.getBannerList(mContext, utility, productMapper, innerjObj));
                                if (layoutModel1.getList() == null)
                                    layoutModel1.setLimit(0);
                                else {
                                    int half = layoutModel1.getList().size();
                                    if (layoutModel1.getLimit() > half)
                                        layoutModel1.setLimit(half);
                                }
                                staggeredList.add(layoutModel1);
                            }
                            // Child rows get no position, type or id; only the limit and banner
                            // list are set on them.
                            layoutModel.setLayoutModels(staggeredList);
                            break;
                        case "productcollection":
                            ArrayList<ProductModel> products = null;
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if (!jobj.isNull("sort_type"))
                                categoryModel.setSortOrder(jobj.getString("sort_type"));

                            layoutModel.setCategoryModel(categoryModel);
                            // Products come from the locally cached value stored under the
                            // collection id, so a collection never cached yields no products here.
                            products = productMapper.parseProducts(mDbHelper.getKeyValue(id), mContext.getString(AppResources.string.key_products));
                            layoutModel.setProductModel(products);
                            if (products != null) {
                                int half = products.size();
                                // The limit is lowered only when at least one product was found.
                                // An empty cached list leaves the server limit as it is, unlike
                                // the banner cases, which drop it to 0.
                                if (layoutModel.getLimit() > half && half > 0)
                                    layoutModel.setLimit(half);
                            }
                            break;
                        case "products":
                            // Here the id holds the list of product ids, and the cached value is
                            // looked up under that whole string.
                            products = productMapper.parseProducts(mDbHelper.getKeyValue(id), mContext.getString(AppResources.string.key_products));
                            if (products != null) {
                                //Keep the products in the order of their ids
                                products = utility.sortProductsByIds(id, products);

                                // Products are attached only when the cache lookup returned a
                                // list, so this row can carry no product model at all.
                                layoutModel.setProductModel(products);
                                int half = products.size();
                                if (layoutModel.getLimit() > half && half > 0)
                                    layoutModel.setLimit(half);
                            }
                            break;

                        case "limespot":
                            if (!jobj.isNull("end_point"))
                                layoutModel.setExtra_details(jobj.getString("end_point"));
                            ArrayList<ProductModel> products1 = null;
                            categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if (!jobj.isNull("sort_type"))
                                categoryModel.setSortOrder(jobj.getString("sort_type"));

                            layoutModel.setCategoryModel(categoryModel);
                            // With no id, the end point becomes the lookup id. This only affects
                            // the cache key built below, because the category model already holds
                            // the empty id.
                            if (TextUtils.isEmpty(id))
                                id = layoutModel.getExtra_details();
                            // With caching disabled, no products are attached and the limit is
                            // left as sent by the server.
                            if (!disable_cache) {
                                // The cache key is the type joined with the id, so a "limespot"
                                // row and a collection with the same id do not share cached
                                // products.
                                products1 = productMapper.parseProducts(mDbHelper.getKeyValue(layoutModel.getType() + id), mContext.getString(AppResources.string.key_products));
                                layoutModel.setProductModel(products1);
                                if (products1 != null) {
                                    int half = products1.size();
                                    if (layoutModel.getLimit() > half && half > 0)
                                        layoutModel.setLimit(half);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    arrayList.add(layoutModel);
                }
            }
        } catch (Exception e) {
            // Any parse error stops at the failing entry and keeps the rows added before it.
            return arrayList;

        }
        return arrayList;
    }

    /**
     * Dispatches an address or checkout request by the "TAG" string in its bundle and replies to
     * msg.replyTo. A tag that matches no branch gets no reply at all.
     */
    private void _handleAddressRequest(Message msg) {

        Bundle reqBundle = msg.getData();
        if (reqBundle != null) {
            // TAG must be present: a bundle without it throws on the first comparison, outside
            // every try block here.
            String TAG = reqBundle.getString("TAG");
            // An empty or absent email selects the logged-in customer path below; a non-empty
            // email selects the path keyed by that email.
            String emailId = reqBundle.containsKey(mContext.getString(AppResources.string.key_email)) ? reqBundle.getString(mContext.getString(AppResources.string.key_email)) : "";
            if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_address_list))) {
                try {
                    if (TextUtils.isEmpty(emailId)) {
                        // With no email, the customer record is fetched to get the address list
                        // instead of querying by email.
                        LoginHandler loginHandler = new LoginHandler(msg.what, msg.replyTo, mContext, TAG, null);
                        loginHandler.fetchCustomer();
                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setEmail(emailId);
                        AddressTask addressTask = new AddressTask(msg.what, msg.replyTo, mContext, addressModel, TAG, null);
                        addressTask.execute9();
                    }
                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_set_address))
                    || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_save_address))
                    || TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_apply_address))) {
                try {
                    if (TextUtils.isEmpty(emailId)) {
                        // With no email, the address to send is the one already selected in the
                        // session, and any address in the request bundle is ignored.
                        AddressModel addressModel = appDataHandler.getSelectedAddress();
                        AddressTask2 addressTask2 = new AddressTask2(msg.what, msg.replyTo,
                                mContext, addressModel, TAG, null);
                        addressTask2.execute();
                    } else {
                        // With an email, the address comes from the request bundle. It is passed
                        // on as is, even if absent.
                        AddressModel addressModel = reqBundle.getParcelable(mContext.getResources().getString(AppResources.string.key_address));
                        AddressTask addressTask = new AddressTask(msg.what, msg.replyTo, mContext, addressModel, TAG, null);
                        addressTask.execute9();
                    }
                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_checkout_details))) {
                try {

                    // This reply is built locally with no network call, and both flags are always
                    // true.
                    Message message = Message.obtain(null, msg.what);
                    JSONObject jsonObject = new JSONObject();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", mContext.getString(AppResources.string.tag_checkout_details));
                    jsonObject.put(mContext.getString(AppResources.string.key_shipping_required), true);//set this always true
                    jsonObject.put(mContext.getString(AppResources.string.key_billing_required), true);//set this always true
                    bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_shipping_methods))) {
                try {

                    // Shipping methods, payment methods and shipping zones all reply with success
                    // and an empty list under their own tag key, so the caller gets a valid but
                    // empty result.
                    Message message = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    bundle.putSerializable(mContext.getString(AppResources.string.tag_shipping_methods), new ArrayList<>());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_payment_methods))) {
                try {

                    Message message = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    bundle.putSerializable(mContext.getString(AppResources.string.tag_payment_methods), new ArrayList<>());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            } else if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.string.tag_shipping_zones))) {
                try {

                    Message message = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", TAG);
                    bundle.putSerializable(mContext.getString(AppResources.string.tag_shipping_zones), new ArrayList<>());
                    message.setData(bundle);
                    msg.replyTo.send(message);

                } catch (Exception e) {
                    new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
                }
            }
        } else {
            // A request without a data bundle gets a failure reply carrying only REQUEST_STATUS
            // false, with no TAG.
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Replies with the two cart display flags read from the app's shared preferences. Each flag
     * defaults to true when it has never been stored.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);

            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            boolean _show_shipping_right_bottom = sharedpreferences.getBoolean(mContext.getString(AppResources.string.pref_show_shipping_right_bottom), true);
            boolean _show_amout_cart = sharedpreferences.getBoolean(mContext.getString(AppResources.string.pref_show_amount_cart), true);
            jsonObject.put(mContext.getString(AppResources.string.key_show_shipping_right_bottom), _show_shipping_right_bottom);
            jsonObject.put(mContext.getString(AppResources.string.key_show_amount_cart), _show_amout_cart);
            // The flags travel as JSON under the checkout details key. This reply carries no TAG
            // entry.
            bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the order confirmation sent after payment. When the SDK key and app id are both set,
     * CheckoutLoader takes the reply over and this method sends nothing itself.
     */
    private void _handlePaymentSuccessRequest(Message msg) {
        // reqBundle is used without a null check, so a message with no data throws and ends in a
        // crash report with no reply.
        Bundle reqBundle = msg.getData();
        try {
            Message message = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(AppResources.string.tag_checkout_details));

            Utility utility = Utility.getInstance(mContext);
            // The SDK counts as enabled only when both the API key and the app id are non-empty.
            // The same test is repeated below.
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {/* When the SDK is enabled the checkout id comes from the current SDK checkout*/
                String checkout_id = SDKUtility.getInstance(mContext).getCheckoutNew().checkoutId;
                jsonObject.put(mContext.getString(AppResources.string.key_checkout_id), checkout_id);
            }
            SharedPreferences sharedpreferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            boolean subcribe_for_newsletter = false;
            // A guest checkout always sends false; only a logged-in user's stored choice,
            // defaulting to false, is used.
            if (utility.IsUserLoggedIn()) {
                subcribe_for_newsletter = sharedpreferences.getBoolean(mContext.getString(AppResources.string.subcribe_for_newsletter), false);
                jsonObject.put(mContext.getString(AppResources.string.key_subscribe_for_newsletter), subcribe_for_newsletter);//coming from user choice
            } else {
                jsonObject.put(mContext.getString(AppResources.string.key_subscribe_for_newsletter), false);
            }

            // A payment transaction id in the request is used as the order id when the SDK is off.
            if (reqBundle.containsKey(mContext.getString(AppResources.string.key_payment_transaction_id))) {
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {/* When the SDK is enabled the order details are loaded from the checkout*/
                    CheckoutLoader loader = new CheckoutLoader(msg.what, msg.replyTo, mContext, jsonObject, true, "", null);
                    loader.load();
                } else {
                    // The transaction id is sent as the order id.
                    jsonObject.put(mContext.getString(AppResources.string.key_order_id), reqBundle.getString(mContext.getString(AppResources.string.key_payment_transaction_id)));//Actual Order Id
                    jsonObject.put(mContext.getString(AppResources.string.key_additional_message), mContext.getString(AppResources.string.order_placed_additional_msg));//order placed additional msg
                    bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            } else {

                // Without a transaction id, the SDK path is the same loader call as above.
                if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {/* When the SDK is enabled the order details are loaded from the checkout*/
                    CheckoutLoader loader = new CheckoutLoader(msg.what, msg.replyTo, mContext, jsonObject, true, "", null);
                    loader.load();

                } else {
                    // With no transaction id and no SDK, a placeholder order id and the general
                    // order placed message are sent.
                    jsonObject.put(mContext.getString(AppResources.string.key_order_id), mContext.getString(AppResources.string.order_id_placeholder));
                    jsonObject.put(mContext.getString(AppResources.string.key_additional_message), mContext.getString(AppResources.string.order_placed_message));//order placed additional msg
                    bundle.putString(mContext.getString(AppResources.string.tag_checkout_details), jsonObject.toString());
                    message.setData(bundle);
                    msg.replyTo.send(message);
                }
            }

        } catch (Exception e) {
            // Any failure, including a send to a dead replyTo, is only reported, so the caller
            // gets no reply.
            new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id(), "" , getClass().getSimpleName()).execute();
        }
    }


}
