/*
 * Builds the field selection for a Storefront cart query. define first adds the cart-level fields:
 * discount allocations and codes, buyer identity, checkout URL, cost amounts and attributes. It
 * then reads a JSON setting from SharedPreferences whose "show" flag picks one of two line
 * selections. Both take the first 250 lines with merchandise, quantity, attributes and discount
 * allocations, and the variant used when the flag is on also selects each line's selling plan
 * allocation, its price adjustments and the plan details. The helpers are static and passed as
 * method references into the builder callbacks, so only define uses the Context.
 */
package ecommerce.plobalapps.shopify.service.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.shopify.buy3.Storefront.*;

import ecommerce.privaza.shopify.AppResources;

import org.json.JSONObject;

import privaza.android.baselib.analytics.Logger;

public final class CartQueryFields implements CartQueryDefinition {

    /**
     * Used only in define, to open the preferences and read the key prefix string resource.
     */
    private Context mContext;

    public CartQueryFields(Context context) {
        mContext = context;
    }

    @Override
    public void define(CartQuery root) {
        // The cart-level fields are fixed; only the lines selection added below depends on the
        // setting.
        root
                .discountAllocations(CartQueryFields::addDiscountAllocationFields)
                .discountCodes(CartQueryFields::addDiscountCodeFields)
                .buyerIdentity(CartQueryFields::addBuyerIdentityFields)
                .checkoutUrl()
                .cost(CartQueryFields::addCostFields)
                .attributes(CartQueryFields::addAttributeFields);


        // Stays false when the setting is missing, empty, not a JSON object, lacks "show", or
        // holds a value that is not a boolean.
        boolean isSubscriptionEnabled = false;

        // The preferences file is named after the app's package and opened in private mode.
        SharedPreferences sharedPreferences = mContext.
                getSharedPreferences(
                        mContext.getPackageName(),
                        Context.MODE_PRIVATE);


        // The key is the prefix resource followed by "subscription", so a prefix "app_" gives
        // "app_subscription".
        String sharedPrefsKeyInner = mContext.getString(AppResources.StringKeys.prefsKeyPrefix) + "subscription";
        // The empty-string default lets the isEmpty check below skip parsing when the key was
        // never written.
        String subscriptionConfig = sharedPreferences.getString(sharedPrefsKeyInner, "");


        if (!TextUtils.isEmpty(subscriptionConfig)) {
            try {
                // For example, {"show":true} turns the subscription lines on, while {"show":false}
                // or {} leaves them off.
                JSONObject subscriptionJsonObj = new JSONObject(subscriptionConfig);
                if (subscriptionJsonObj.has("show")) {
                    // org.json getBoolean accepts a boolean or the strings "true" and "false".
                    // Anything else throws, the catch swallows the exception and the flag stays
                    // false.
                    isSubscriptionEnabled = subscriptionJsonObj.getBoolean("show");
                }
            } catch (Exception e) {
                //ignore
            }

        }

        applyLinesQuery(root, isSubscriptionEnabled);
    }

    /**
     * Selects the allocated amount with its currency, then inline fragments add the title for
     * automatic and custom allocations.
     */
    private static void addDiscountAllocationFields(CartDiscountAllocationQuery query) {
        query
                .discountedAmount(CartQueryFields::addMoneyFields)
                .onCartAutomaticDiscountAllocation(CartQueryFields::addAutomaticDiscountFields)
                .onCartCustomDiscountAllocation(CartQueryFields::addCustomDiscountFields);
    }

    private static void addMoneyFields(MoneyV2Query query) {
        query.amount().currencyCode();
    }

    /**
     * Selects the amount only, without a currency code, plus the discount title.
     */
    private static void addAutomaticDiscountFields(CartAutomaticDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .title();
    }

    private static void addCustomDiscountFields(CartCustomDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .title();
    }

    /**
     * Whether each code applies to the cart, and the code text itself.
     */
    private static void addDiscountCodeFields(CartDiscountCodeQuery query) {
        query
                .applicable()
                .code();
    }

    /**
     * Selects the buyer's customer record and country code.
     */
    private static void addBuyerIdentityFields(CartBuyerIdentityQuery query) {
        query
                .customer(CartQueryFields::addCustomerFields)
                .countryCode();
    }

    private static void addCustomerFields(CustomerQuery query) {
        query
                .id()
                .email()
                .firstName()
                .lastName();
    }

    /**
     * All four totals select the amount without currencyCode, unlike addMoneyFields.
     */
    private static void addCostFields(CartCostQuery query) {
        query
                .subtotalAmount(MoneyV2Query::amount)
                .totalTaxAmount(MoneyV2Query::amount)
                .totalAmount(MoneyV2Query::amount)
                .totalDutyAmount(MoneyV2Query::amount);
    }

    private static void addAttributeFields(AttributeQuery query) {
        query
                .key()
                .value();
    }

    /**
     * Adds exactly one lines selection per define call, after logging the flag at verbose level.
     */
    private void applyLinesQuery(CartQuery query, boolean isSubscriptionEnabled) {
        Logger.verbose("isSubscriptionEnabled", "" + isSubscriptionEnabled);
        if (isSubscriptionEnabled) {
            // The lines arguments and the connection fields go through separate callbacks: the
            // first limits the page, the second chooses the edge and node fields.
            query.lines(CartQueryFields::limitSubscriptionLines, CartQueryFields::addSubscriptionLineEdges);
        } else {
            query.lines(CartQueryFields::limitLines, CartQueryFields::addLineEdges);
        }
    }

    /**
     * Requests at most the first 250 lines, so a larger cart returns only those.
     */
    private static void limitSubscriptionLines(CartQuery.LinesArguments args) {
        args.first(250);
    }

    private static void addSubscriptionLineEdges(CartLineConnectionQuery query) {
        query.edges(CartQueryFields::addSubscriptionLineNode);
    }

    private static void addSubscriptionLineNode(CartLineEdgeQuery query) {
        query.node(CartQueryFields::addSubscriptionLineFields);
    }

    /**
     * Matches addLineFields except for the added sellingPlanAllocation.
     */
    private static void addSubscriptionLineFields(CartLineQuery query) {
        query
                .merchandise(CartQueryFields::addSubscriptionMerchandiseFields)
                .quantity()
                .attributes(CartQueryFields::addSubscriptionAttributeFields)
                .discountAllocations(CartQueryFields::addSubscriptionDiscountAllocationFields)
                .sellingPlanAllocation(CartQueryFields::addSellingPlanAllocationFields)
        ;
    }

    private static void addSubscriptionMerchandiseFields(MerchandiseQuery query) {
        query.onProductVariant(CartQueryFields::addSubscriptionVariantFields);
    }

    private static void addSubscriptionProductFields(ProductQuery query) {
        query
                .productType().title();
    }

    /**
     * Selects the variant title, availability, stock flag and price amount, plus the product's
     * type and title through addSubscriptionProductFields.
     */
    private static void addSubscriptionVariantFields(ProductVariantQuery query) {
        query
                .title()
                .availableForSale()
                .currentlyNotInStock()
                .price(MoneyV2Query::amount)
                .product(CartQueryFields::addSubscriptionProductFields);
    }

    private static void addSubscriptionAttributeFields(AttributeQuery query) {
        query
                .key()
                .value();
    }

    private static void addSubscriptionAutomaticDiscountFields(CartAutomaticDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .title();
    }

    private static void addSubscriptionCustomDiscountFields(CartCustomDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .title();
    }

    private static void addSubscriptionDiscountAllocationFields(CartDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .onCartAutomaticDiscountAllocation(CartQueryFields::addSubscriptionAutomaticDiscountFields)
                .onCartCustomDiscountAllocation(CartQueryFields::addSubscriptionCustomDiscountFields);
    }

    /**
     * Selects the price adjustments of each allocation (price, per-delivery price and compare-at
     * price) plus the selling plan itself.
     */
    private static void addSellingPlanAllocationFields(SellingPlanAllocationQuery query) {
        query
                .priceAdjustments(CartQueryFields::addPlanPriceAdjustmentFields)
                .sellingPlan(CartQueryFields::addSellingPlanFields);
    }

    private static void addPlanPriceAdjustmentFields(SellingPlanAllocationPriceAdjustmentQuery query) {
        query
                .price(MoneyV2Query::amount)
                .perDeliveryPrice(MoneyV2Query::amount)
                .compareAtPrice(MoneyV2Query::amount);
    }

    private static void addSellingPlanOptionFields(SellingPlanOptionQuery query) {
        query
                .value()
                .name();
    }

    /**
     * Selects the plan name, id, option name and value pairs, and the plan's price adjustment
     * rules.
     */
    private static void addSellingPlanFields(SellingPlanQuery query) {
        query
                .name()
                .id()
                .options(CartQueryFields::addSellingPlanOptionFields)
                .priceAdjustments(CartQueryFields::addPlanAdjustmentFields);
    }

    private static void addPlanAdjustmentFields(SellingPlanPriceAdjustmentQuery query) {
        query
                .adjustmentValue(CartQueryFields::addPlanAdjustmentValueFields);
    }

    /**
     * The adjustment value is a union, so each concrete type needs its own fragment: percentage,
     * fixed price or fixed amount.
     */
    private static void addPlanAdjustmentValueFields(SellingPlanPriceAdjustmentValueQuery query) {
        query
                .onSellingPlanPercentagePriceAdjustment(q -> q.adjustmentPercentage())
                .onSellingPlanFixedPriceAdjustment(CartQueryFields::addFixedPriceAdjustmentFields)
                .onSellingPlanFixedAmountPriceAdjustment(CartQueryFields::addFixedAmountAdjustmentFields);
    }

    private static void addFixedPriceAdjustmentFields(SellingPlanFixedPriceAdjustmentQuery query) {
        query
                .price(CartQueryFields::addSubscriptionMoneyFields);
    }

    private static void addSubscriptionMoneyFields(MoneyV2Query query) {
        query
                .amount()
                .amount();
    }

    /**
     * Unlike the fixed-price case, this selects the currency code as well as the amount.
     */
    private static void addFixedAmountAdjustmentFields(SellingPlanFixedAmountPriceAdjustmentQuery query) {
        query
                .adjustmentAmount(CartQueryFields::addMoneyAmountFields);
    }

    /**
     * Same 250-line cap as the subscription variant.
     */
    private static void limitLines(CartQuery.LinesArguments args) {
        args.first(250);
    }

    private static void addLineEdges(CartLineConnectionQuery query) {
        query.edges(CartQueryFields::addLineNode);
    }

    private static void addLineNode(CartLineEdgeQuery query) {
        query.node(CartQueryFields::addLineFields);
    }

    /**
     * The plain line selection, with no selling plan data.
     */
    private static void addLineFields(CartLineQuery query) {
        query
                .merchandise(CartQueryFields::addMerchandiseFields)
                .quantity()
                .attributes(CartQueryFields::addLineAttributeFields)
                .discountAllocations(CartQueryFields::addLineDiscountAllocationFields);
    }

    private static void addMerchandiseFields(MerchandiseQuery query) {
        query.onProductVariant(CartQueryFields::addVariantFields);
    }

    private static void addProductFields(ProductQuery query) {
        query
                .productType().title();
    }

    /**
     * Identical to addSubscriptionVariantFields.
     */
    private static void addVariantFields(ProductVariantQuery query) {
        query
                .title()
                .availableForSale()
                .currentlyNotInStock()
                .price(MoneyV2Query::amount)
                .product(CartQueryFields::addProductFields);
    }

    private static void addLineAttributeFields(AttributeQuery query) {
        query
                .key()
                .value();
    }

    private static void addLineAutomaticDiscountFields(CartAutomaticDiscountAllocationQuery query) {
        query
                .title()
                .discountedAmount(MoneyV2Query::amount);
    }

    private static void addLineCustomDiscountFields(CartCustomDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .title();
    }

    /**
     * Same shape as addSubscriptionDiscountAllocationFields, but using the line-specific fragment
     * helpers.
     */
    private static void addLineDiscountAllocationFields(CartDiscountAllocationQuery query) {
        query
                .discountedAmount(MoneyV2Query::amount)
                .onCartAutomaticDiscountAllocation(CartQueryFields::addLineAutomaticDiscountFields)
                .onCartCustomDiscountAllocation(CartQueryFields::addLineCustomDiscountFields);
    }

    private static void addMoneyAmountFields(MoneyV2Query query) {
        query.amount().currencyCode();
    }
}
