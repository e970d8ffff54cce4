/*
 * Wraps the Storefront cart GraphQL operations (create, add, update and remove lines, discount
 * codes, buyer identity, fetch) as RxJava Singles that each emit the app's Cart model. Every
 * public method builds its input objects, passes CartService a lambda that selects the shared
 * cartQuery fields plus the user error fields, maps the payload with ModelMapper.toCartModel, and
 * turns a ClientException into an ErrorModel. All methods except createCart act on cartId, which
 * the constructor reads from stored preferences. createCart, addLines and updateLines merge each
 * item's own attributes with default line item attributes that readDefaultAttributes parses from
 * the stored app settings JSON.
 */
package ecommerce.privaza.shopify.cart4;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart.CartService;
import ecommerce.privaza.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.ErrorModel;
import ecommerce.plobalapps.shopify.service.query.CartQueryFields;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.ResourceIds;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;

public final class CartRepository {
    /**
     * Every network call goes through this CartService, built around the GraphClient passed to the
     * constructor.
     */
    private final CartService storefrontClient;
    /**
     * Starts empty and is set in the constructor from the CART_ID preference, defaulting to ""
     * when nothing is stored; createCart does not write the new cart's id here.
     */
    String cartId = "";
    Context context;
    PrefsStore prefs = PrefsStore.getInstance();
    SDKUtility sdkUtility;
    /**
     * One selection set reused by every mutation payload and by fetchCart, so each response
     * carries the same cart fields for ModelMapper.toCartModel.
     */
    Storefront.CartQueryDefinition cartQuery;
    ShopifyDatabaseHelper localStore;

    public CartRepository(Context context, GraphClient storefrontClient) {
        this.storefrontClient = new CartService(storefrontClient);
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        cartQuery = new CartQueryFields(context);
        localStore = new ShopifyDatabaseHelper(context);
        // Reads the stored cart id from the preference file named after the package; this runs
        // once per repository instance.
        cartId = prefs.getString(context, context.getPackageName(), context.getResources().getString(AppResources.StringKeys.CART_ID), "");
    }
    /**
     * Builds one CartLineInput per item that is available for sale and silently skips the rest, so
     * a list with only unavailable items still sends a cart with no lines.
     */
    public Single<Cart> createCart(List<ShoppingCartItem> lineItems, String note, ArrayList<IntegrationsModel> integrations, HashMap<String,String> custom_attributes) {
        // Buyer identity country is attached only when this preference flag is set; it defaults to
        // false.
        boolean buyerIdentity = prefs.getBoolean(context,context.getPackageName(),context.getString(AppResources.StringKeys.BUYER_IDENTITY_ENABLED),false);
       HashMap<String,String> default_over_ride= null;
        Pair<HashMap<String,String>, HashMap<String,String>> attrbtes;
        // readDefaultAttributes returns null when settings are missing or unreadable, and
        // Pair(null, null) when default_attributes is null; only the line item map (first) is used
        // here, the order map (second) is ignored.
        if (context!=null && (attrbtes = readDefaultAttributes(context))!=null) {
            // The map came from Gson with Object values, so despite its declared type its values
            // may be Double, Boolean or nested maps at runtime.
            default_over_ride = (HashMap) attrbtes.first;
        }


        // The empty-list check runs after the defaults are read but before any line input is
        // built.
        Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty");
        List<Storefront.CartLineInput> itemList = new ArrayList<>();
        for (int i = 0; i < lineItems.size(); i++) {
            ShoppingCartItem entry = lineItems.get(i);
                if (entry.isAvailableForSale()) {
                    // Builds the variant's global ID from the ProductVariant prefix and the stored
                    // variant id, trimming surrounding whitespace.
                    String variant_id = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", entry.getVariant_id()).trim();
                    Storefront.CartLineInput item = new Storefront.CartLineInput(new ID(variant_id));
                    item.setQuantity(entry.getQuantity());
                    // A selling plan ID is set only for a non-null, non-empty id; otherwise the
                    // field is left unset.
                    if (entry.getSelling_plan_id()!=null && !entry.getSelling_plan_id().isEmpty()){
                        String selling_plan_id = IDutility.getEndPointwithID("gid://shopify/SellingPlan/",entry.getSelling_plan_id());
                        item.setSellingPlanIdInput(Input.value(new ID(selling_plan_id)));
                    }
                    // The item's own attributes go in first and the defaults are appended; keys
                    // present in both are not merged, so both entries are sent.
                    List<Storefront.AttributeInput> attributeInputs = new ArrayList<>();
                    if (entry.getCustomAttributes()!=null && entry.getCustomAttributes().size()>0){
                        HashMap<String,String> itemAttributes = entry.getCustomAttributes();
                        for (String key : itemAttributes.keySet()) {
                            attributeInputs.add(new Storefront.AttributeInput(key,itemAttributes.get(key)));
                        }

                    }
                    // The same defaults are appended to every line of the cart.
                    if (default_over_ride!=null){
                        for (String key: default_over_ride.keySet()) {
                            {
                                Object sanitizedValue = default_over_ride.get(key);
                                // Filters out non-string values from the Gson map; for defaults
                                // {"source":"app","version":2} the number arrives as Double 2.0
                                // and is skipped, so only "source" is added.
                                if (sanitizedValue instanceof String)
                                    try {
                                        attributeInputs.add(new Storefront.AttributeInput(key,String.valueOf(sanitizedValue)));
                                    }
                                    catch (Exception exs){
                                        exs.printStackTrace();
                                    }
                            }

                        }
                    }
                    // Attributes are set only when at least one exists, so lines without any leave
                    // the field unset.
                    if (!attributeInputs.isEmpty())
                        item.setAttributes(attributeInputs);
                    itemList.add(item);
                }

        }
        Storefront.CartInput input = new Storefront.CartInput();

        // Country comes from the selected currency; without a selected currency the cart is
        // created with no buyer identity.
        if (buyerIdentity && AppConfig.clientInfo.getSelectedCurrency() != null)
            input.setBuyerIdentity(new Storefront.CartBuyerIdentityInput().setCountryCode(Storefront.CountryCode.fromGraphQl(AppConfig.clientInfo.getSelectedCurrency().getCountryCode())));

        input.setLines(itemList);
        // The discount code held by the Cart singleton is applied at creation only when it is
        // non-empty.
        if (Cart.getInstance()!=null && !Cart.getInstance().discountCode.isEmpty()){
            List<String> discountCodes = new ArrayList<>();
            discountCodes.add(Cart.getInstance().discountCode);
            input.setDiscountCodes(discountCodes);
        }
        // Errors from the call are routed through toCartCreateError, so a ClientException reaches
        // subscribers as an ErrorModel carrying the same message.
        return storefrontClient.createCart(input, query -> buildCartCreateQuery(query) )
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toCartCreateError(error));

    }

    /**
     * Requests the full cart fields plus the message of each user error in the create payload.
     */
    private void buildCartCreateQuery(Storefront.CartCreatePayloadQuery query) {
        query.cart(cartQuery)
                .userErrors(error -> cartCreateErrorQuery(error));
    }
    /**
     * Selecting a field on the query builder only adds it to the request; here just the message is
     * requested, not the code.
     */
    private static void cartCreateErrorQuery(Storefront.CartUserErrorQuery error) {
        error.message();
    }

    /**
     * Only ClientException is converted; any other Throwable is re-emitted unchanged.
     */
    private static SingleSource toCartCreateError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }
    /**
     * Sends a one-element list containing the given code for the cart in cartId.
     */
    public Single<Cart> applyDiscountCode(String discountCode){
        List<String> coupons = new ArrayList<>();
        coupons.add(discountCode);
        // The explicit cast gives the lambda its target definition type for the
        // updateDiscountCodes call.
        return storefrontClient.updateDiscountCodes(cartId, coupons,(Storefront.CartDiscountCodesUpdatePayloadQueryDefinition) query -> buildDiscountQuery(query))
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toDiscountError(error));
    }

    private void buildDiscountQuery(Storefront.CartDiscountCodesUpdatePayloadQuery query) {
        query.cart(cartQuery)
                .userErrors(error -> discountErrorQuery(error));
    }
    private static void discountErrorQuery(Storefront.CartUserErrorQuery error) {
        // Requests both the message and the code of each user error.
        error.message().code();
    }

    private static SingleSource toDiscountError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }
    /**
     * Unlike createCart, there is no empty-list check; items not available for sale are skipped,
     * and an empty result is still sent.
     */
    public Single<Cart> addLines(List<ShoppingCartItem> lineItems){
        HashMap<String,String> default_over_ride= null;
        Pair<HashMap<String,String>, HashMap<String,String>> attrbtes;
        if (context!=null && (attrbtes = readDefaultAttributes(context))!=null){
            default_over_ride = (HashMap) attrbtes.first;
        }
        List<Storefront.CartLineInput> itemList = new ArrayList<>();
        for (int i = 0; i < lineItems.size(); i++) {
            ShoppingCartItem entry = lineItems.get(i);
            if (entry.isAvailableForSale()) {
                // Same variant ID construction as createCart except that the result is not
                // trimmed.
                String variant_id = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", entry.getVariant_id());
                Storefront.CartLineInput item = new Storefront.CartLineInput(new ID(variant_id));
                item.setQuantity(entry.getQuantity());
                if (entry.getSelling_plan_id()!=null && !entry.getSelling_plan_id().isEmpty()){
                    String selling_plan_id = IDutility.getEndPointwithID("gid://shopify/SellingPlan/",entry.getSelling_plan_id());
                    item.setSellingPlanIdInput(Input.value(new ID(selling_plan_id)));
                }
                List<Storefront.AttributeInput> attributeInputs = new ArrayList<>();
                if (entry.getCustomAttributes()!=null && entry.getCustomAttributes().size()>0){
                    HashMap<String,String> itemAttributes = entry.getCustomAttributes();
                    for (String key : itemAttributes.keySet()) {
                        attributeInputs.add(new Storefront.AttributeInput(key,itemAttributes.get(key)));
                    }

                }
                if (default_over_ride!=null){
                    for (String key: default_over_ride.keySet()) {
                        {
                            Object sanitizedValue = default_over_ride.get(key);
                            if (sanitizedValue instanceof String)
                                try {
                                    attributeInputs.add(new Storefront.AttributeInput(key,String.valueOf(sanitizedValue)));
                                }
                                catch (Exception exs){
                                    exs.printStackTrace();
                                }
                        }

                    }
                }
                if (!attributeInputs.isEmpty())
                    item.setAttributes(attributeInputs);
                itemList.add(item);
            }

        }
        // addCartLines takes the lines before the cart id, while removeCartLines and
        // updateBuyerIdentity take the cart id first.
        return  storefrontClient.addCartLines(itemList,cartId,(Storefront.CartLinesAddPayloadQueryDefinition) query -> buildAddLinesQuery(query))
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toAddLinesError(error));
    }

    private void buildAddLinesQuery(Storefront.CartLinesAddPayloadQuery query) {
        query.cart(cartQuery)
                .userErrors(error -> addLinesErrorQuery(error));
    }

    private static void addLinesErrorQuery(Storefront.CartUserErrorQuery query) {
        query.message().code();
    }
    private static SingleSource toAddLinesError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }
    /**
     * Every item yields an update input; there is no availability filter here, unlike createCart
     * and addLines.
     */
    public Single<Cart> updateLines(List<ShoppingCartItem> lineItems){
        HashMap<String,String> default_over_ride= null;
        Pair<HashMap<String,String>, HashMap<String,String>> attrbtes;
        if (context!=null && (attrbtes = readDefaultAttributes(context))!=null){
            default_over_ride = (HashMap) attrbtes.first;
        }
        List<Storefront.CartLineUpdateInput> itemList = new ArrayList<>();
        for (int i = 0; i < lineItems.size(); i++) {
            ShoppingCartItem item = lineItems.get(i);
            // Lines are addressed by cart line id, not variant id; a missing line id becomes an ID
            // built from an empty string.
            String id = item.getCartLineItemId()!=null?item.getCartLineItemId():"";
            Storefront.CartLineUpdateInput lineInput = new Storefront.CartLineUpdateInput(new ID(id));
            // The new quantity is always sent, alongside an optional selling plan and the merged
            // attributes.
            lineInput.setQuantity(item.getQuantity());
            if (item.getSelling_plan_id()!=null && !item.getSelling_plan_id().isEmpty()){
                String selling_plan_id = IDutility.getEndPointwithID("gid://shopify/SellingPlan/",item.getSelling_plan_id());
                lineInput.setSellingPlanIdInput(Input.value(new ID(selling_plan_id)));
            }
            List<Storefront.AttributeInput> attributeInputs = new ArrayList<>();
            if (item.getCustomAttributes()!=null && item.getCustomAttributes().size()>0){
                HashMap<String,String> itemAttributes = item.getCustomAttributes();
                for (String key : itemAttributes.keySet()) {
                    attributeInputs.add(new Storefront.AttributeInput(key,itemAttributes.get(key)));
                }

            }
            // Defaults are appended on update as well, so each update resends them next to the
            // item's own attributes.
            if (default_over_ride!=null){
                for (String key: default_over_ride.keySet()) {
                    {
                        Object sanitizedValue = default_over_ride.get(key);
                        if (sanitizedValue instanceof String)
                            try {
                                attributeInputs.add(new Storefront.AttributeInput(key,String.valueOf(sanitizedValue)));
                            }
                            catch (Exception exs){
                                exs.printStackTrace();
                            }
                    }

                }
            }
            if (!attributeInputs.isEmpty())
                lineInput.setAttributes(attributeInputs);
            itemList.add(lineInput);

        }
        // Updates the lines of the cart in cartId and maps the result like the other mutations.
        return  storefrontClient.updateCartLines(itemList,cartId,(Storefront.CartLinesUpdatePayloadQueryDefinition) query -> buildUpdateLinesQuery(query))
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toUpdateLinesError(error));
    }

    private void buildUpdateLinesQuery(Storefront.CartLinesUpdatePayloadQuery query) {
        query.cart(cartQuery)
                .userErrors(error -> updateLinesErrorQuery(error));
    }

    private static void updateLinesErrorQuery(Storefront.CartUserErrorQuery query) {
        query.message().code();
    }
    private static SingleSource toUpdateLinesError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }

    /**
     * Same selection as the other payloads: full cart fields plus user error message and code.
     */
    private void buildRemoveLinesQuery(Storefront.CartLinesRemovePayloadQuery query) {
        query.cart(cartQuery)
                .userErrors(error -> removeLinesErrorQuery(error));
    }
    private static void removeLinesErrorQuery(Storefront.CartUserErrorQuery query) {
        query.message().code();
    }
    /**
     * Takes already-built line IDs, so callers must pass cart line IDs rather than variant ids.
     */
    public Single<Cart> removeLines(List<ID> lineItems){
        return  storefrontClient.removeCartLines(cartId,lineItems,(Storefront.CartLinesRemovePayloadQueryDefinition) query -> buildRemoveLinesQuery(query))
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toRemoveLinesError(error));
    }

    private static SingleSource toRemoveLinesError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }
    /**
     * The input holds a country code only when a currency with a non-null country code is
     * selected; otherwise an empty buyer identity input is sent.
     */
    public Single<Cart> updateBuyerIdentity(){
        Storefront.CartBuyerIdentityInput buyerIdentityInput = new Storefront.CartBuyerIdentityInput();
        if (AppConfig.clientInfo.getSelectedCurrency()!=null && AppConfig.clientInfo.getSelectedCurrency().getCountryCode()!=null) {
            // fromGraphQl converts the stored country code string to the Storefront CountryCode
            // enum.
            Storefront.CountryCode countryCode = Storefront.CountryCode.fromGraphQl(AppConfig.clientInfo.getSelectedCurrency().getCountryCode());
            buyerIdentityInput.setCountryCode(countryCode);
        }

        return  storefrontClient.updateBuyerIdentity(cartId,buyerIdentityInput,query -> buildBuyerIdentityQuery(query))
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toBuyerIdentityError(error));
    }

    private void buildBuyerIdentityQuery(Storefront.CartBuyerIdentityUpdatePayloadQuery query) {
        query.cart(cartQuery)
                .userErrors(error -> buyerIdentityErrorQuery(error));
    }
    private static void buyerIdentityErrorQuery(Storefront.CartUserErrorQuery query) {
        query.message().code();
    }
    private static SingleSource toBuyerIdentityError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }
    /**
     * Queries the cart in cartId with the shared cartQuery selection, with no mutation payload or
     * user errors involved.
     */
    public Single<Cart> fetchCart() {

        return storefrontClient.getCart(cartId,cartQuery)
                .map(ModelMapper::toCartModel)
                .onErrorResumeNext(error -> toFetchCartError(error));

    }

    /**
     * Same conversion as the mutation error handlers: ClientException becomes ErrorModel, anything
     * else passes through.
     */
    private static SingleSource toFetchCartError(Throwable throwable) throws Exception {
        if (throwable instanceof ClientException) {
            return Single.error(new ErrorModel(throwable.getMessage()));
        }
        return Single.error(throwable);
    }
    // Reads the default line item and order attributes from the stored app settings response
    private Pair<HashMap<String,String>, HashMap<String,String>> readDefaultAttributes(Context context) {
        // Reads the raw settings response from the preference file named after the package,
        // defaulting to an empty string.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String response = pref.getString(context.getResources().getString(ResourceIds.StringKeys.APP_SETTINGS_RESPONSE), "");
        try {
            // Returns null for an empty response, a non-zero error, any missing or null level on
            // the path app.dependency_json.ecomm.settings.global, or any parse failure.
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws if "error" is absent or not numeric; the outer catch then turns
                // this into a null result.
                if (jsonObject.getInt("error") == 0) {
                    JSONObject jsonObj = jsonObject.getJSONObject("app");
                    if (!jsonObj.isNull("dependency_json")) {
                        JSONObject dependency_json = jsonObj.getJSONObject("dependency_json");
                        if (!dependency_json.isNull("ecomm")) {
                            JSONObject ecomm = dependency_json.getJSONObject("ecomm");
                            if (!ecomm.isNull("settings")) {
                                JSONObject setting = ecomm.getJSONObject("settings");
                                // Uses has() rather than isNull(), so a JSON null "global" passes
                                // this test, getJSONObject throws, and the method returns null.
                                if (setting.has("global")) {
                                    JSONObject global = setting.getJSONObject("global");
                                    // A null default_attributes gives Pair(null, null) rather than
                                    // null, so callers see a pair whose maps are both null.
                                    if (!global.isNull("default_attributes")){
                                        Gson gson = new Gson();
                                        // Values are read as Object, so the maps' declared String
                                        // values are unchecked and callers must test each value's
                                        // type.
                                        Type stringObjectMap = new TypeToken<HashMap<String, Object>>(){}.getType();
                                        JSONObject default_attributes = global.getJSONObject("default_attributes");
                                        try {
                                            // Each half is optional: an absent or non-object
                                            // lineitem_attributes or order_attributes leaves that
                                            // element of the pair null.
                                            JSONObject lineitem_attributes = default_attributes.optJSONObject("lineitem_attributes");
                                            HashMap<String,String> lineItem= null;
                                            if (lineitem_attributes!=null)
                                                lineItem= gson.fromJson(lineitem_attributes.toString(),stringObjectMap);


                                            JSONObject order_attributes = default_attributes.optJSONObject("order_attributes");
                                            HashMap<String,String> orderItem= null;
                                            if (order_attributes!=null)
                                                orderItem= gson.fromJson(order_attributes.toString(),stringObjectMap);
                                            return new Pair<>(lineItem,orderItem);
                                        }
                                        catch (Exception ye){
                                            ye.printStackTrace();
                                        }
                                    }
                                    else
                                        return new Pair(null,null);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }
}
