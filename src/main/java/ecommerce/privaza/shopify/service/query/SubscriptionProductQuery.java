/*
 * Builds a product-page selection whose variant part depends on a stored subscription setting.
 * Each define call first reads a JSON string from the app's private SharedPreferences, stored in a
 * file named after the package under a key made of a string-resource prefix plus "subscription",
 * and takes its "show" flag. It then selects the fields shared by both cases, and
 * applyVariantSelection adds either a variant tree that includes selling plans or a plain one
 * sized by variantLimit. Last, metafields are added only when identifiers were given. The supplied
 * image definition shapes each gallery image node, while the featured image uses the fixed
 * id-and-URL helper.
 */
package ecommerce.privaza.shopify.service.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.StringKeys;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionProductQuery implements Storefront.ProductQueryDefinition {
    /**
     * Applied to each node of the images connection through imageEdgeFields; the featured image
     * ignores it.
     */
    private Storefront.ImageQueryDefinition imageQuery;
    /**
     * Page size for variants only on the path without subscriptions; the subscription path always
     * asks for 250.
     */
    private int variantLimit;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Used on every define call to reach preferences and the prefix string, so it must be non-null
     * when define runs.
     */
    private Context context;

    public SubscriptionProductQuery(Storefront.ImageQueryDefinition image, int variantLimit, ArrayList<Storefront.HasMetafieldsIdentifier> identifiers, Context context) {
        this.imageQuery = image;
        this.variantLimit = variantLimit;
        this.metafieldIdentifiers = identifiers;
        this.context = context;
    }

    @Override
    public void define(Storefront.ProductQuery q) {

        // The subscription settings are stored as JSON; its "show" flag enables selling plan fields
        boolean isSubscriptionEnabled = false;
        String appId = context.getPackageName();
        SharedPreferences pref = context.getSharedPreferences(appId, Context.MODE_PRIVATE);
        String subsCriptionKey = pref.getString(context.getString(StringKeys.prefKeyPrefix) + "subscription", "");
        if (!TextUtils.isEmpty(subsCriptionKey)) {
            // JSONObject throws on malformed text, and getBoolean throws when "show" is neither a
            // boolean nor a "true"/"false" string. The catch leaves the flag false, so the query
            // is still built without selling plans.
            try {
                JSONObject subsCriptionObj = new JSONObject(subsCriptionKey);
                if (subsCriptionObj.has("show")) {
                    isSubscriptionEnabled = subsCriptionObj.getBoolean("show");
                }
            } catch (Exception e) {

            }
        }

        // Fields shared by both paths: up to 250 collection titles, tags, the featured image, only
        // the first gallery image, and the product options.
        q.title()
                .collections(args -> collectionsArgs(args),
                        conn -> collectionConnectionFields(conn))
                .tags().featuredImage(image -> imageFields(image))
                .images(arg -> imagesArgs(arg), conn -> imageConnectionFields(conn))
                .options(opt -> productOptionFields(opt))
                .availableForSale()
                .vendor()
                .handle()
                .onlineStoreUrl()
                .requiresSellingPlan();

        // Both branches add variants exactly once, so the query always selects variants, whichever
        // way the flag is set.
        applyVariantSelection(isSubscriptionEnabled, q);

        // Skipped for a null or empty list, so metafields is requested only with identifiers.
        if (this.metafieldIdentifiers != null && this.metafieldIdentifiers.size() > 0) {
            q.metafields(this.metafieldIdentifiers, meta -> metafieldFields(meta));
        }
    }

    private static void collectionConnectionFields(Storefront.CollectionConnectionQuery conn) {
        conn.edges(edge -> collectionEdgeFields(edge));
    }

    private static void collectionEdgeFields(Storefront.CollectionEdgeQuery edge) {
        edge.node(node -> collectionFields(node));
    }

    private static void collectionFields(Storefront.CollectionQuery collection) {
        collection.title();
    }

    private static void collectionsArgs(Storefront.ProductQuery.CollectionsArguments args) {
        args.first(250);
    }

    private static void imageFields(Storefront.ImageQuery img) {
        img.id()
                .url();
    }

    /**
     * An instance method, unlike most helpers, because the edge helper needs the imageQuery field.
     */
    private void imageConnectionFields(Storefront.ImageConnectionQuery conn) {
        conn.edges(edge -> imageEdgeFields(edge));
    }

    private static void imagesArgs(Storefront.ProductQuery.ImagesArguments args) {
        // Only the first image of the gallery is fetched.
        args.first(1);
    }

    private void imageEdgeFields(Storefront.ImageEdgeQuery edge) {
        edge.node(imageQuery);
    }

    private static void productOptionFields(Storefront.ProductOptionQuery opt) {
        opt.name()
                .values();
    }

    private static void metafieldFields(Storefront.MetafieldQuery meta) {
        meta.key()
                .value()
                .namespace();
    }

    /**
     * When enabled, up to 250 selling plan groups are added, along with up to 250 variants that
     * carry selling plan allocations. When disabled, the query asks for variantLimit variants with
     * only their title, availability, options and prices. For example, with variantLimit 20 and
     * "show" false, the first 20 variants come back with no plan data.
     */
    private void applyVariantSelection(boolean isSubscriptionEnabled, Storefront.ProductQuery q) {
        if (isSubscriptionEnabled) {
            q.sellingPlanGroups(plans -> sellingPlanGroupsArgs(plans), group -> sellingPlanGroupConnectionFields(group))
                    .variants(variants -> variantsArgs(variants), variant -> variantConnectionFields(variant));
        } else {
            q.variants(variants -> variantLimitArgs(variants), variant -> variantConnectionSimpleFields(variant));
        }
    }

    private static void sellingPlanGroupsArgs(Storefront.ProductQuery.SellingPlanGroupsArguments args) {
        args.first(250);
    }

    private static void sellingPlanGroupConnectionFields(Storefront.SellingPlanGroupConnectionQuery conn) {
        conn.edges(edge -> sellingPlanGroupEdgeFields(edge));
    }

    private static void sellingPlanGroupEdgeFields(Storefront.SellingPlanGroupEdgeQuery edge) {
        edge.node(node -> sellingPlanGroupFields(node));
    }

    private static void sellingPlanGroupOptionFields(Storefront.SellingPlanGroupOptionQuery option) {
        option.name()
                .values();
    }

    /**
     * Each group selects its name, its option names and values, and up to 250 plans.
     */
    private static void sellingPlanGroupFields(Storefront.SellingPlanGroupQuery group) {
        group.name()
                .options(opt -> sellingPlanGroupOptionFields(opt))
                .sellingPlans(plan -> sellingPlansArgs(plan), planConn -> sellingPlanConnectionFields(planConn));
    }

    private static void sellingPlansArgs(Storefront.SellingPlanGroupQuery.SellingPlansArguments args) {
        args.first(250);
    }

    /**
     * edges is requested twice with different node helpers. Together they cover each plan's id and
     * name, plus its options and price adjustments.
     */
    private static void sellingPlanConnectionFields(Storefront.SellingPlanConnectionQuery conn) {
        conn.edges(edge -> sellingPlanEdgeNodeFields(edge))
                .edges(edge -> sellingPlanEdgeFields(edge));
    }

    private static void sellingPlanEdgeFields(Storefront.SellingPlanEdgeQuery edge) {
        edge.node(node -> sellingPlanFields(node));
    }

    private static void sellingPlanEdgeNodeFields(Storefront.SellingPlanEdgeQuery edge) {
        edge.node(node -> sellingPlanBasicFields(node));
    }

    private static void sellingPlanOptionFields(Storefront.SellingPlanOptionQuery option) {
        option.name()
                .value();
    }

    private static void sellingPlanFields(Storefront.SellingPlanQuery plan) {
        plan.id()
                .options(option -> sellingPlanOptionFields(option))
                .priceAdjustments(adj -> priceAdjustmentFields(adj));
    }

    private static void sellingPlanBasicFields(Storefront.SellingPlanQuery plan) {
        plan.id()
                .name();
    }

    private static void priceAdjustmentFields(Storefront.SellingPlanPriceAdjustmentQuery adj) {
        adj.adjustmentValue(value -> priceAdjustmentValueFields(value));
    }

    /**
     * The adjustment value has three shapes, and each fragment applies only to its own type. A
     * fixed amount off yields adjustmentAmount, a fixed price yields price, and a percentage
     * yields adjustmentPercentage.
     */
    private static void priceAdjustmentValueFields(Storefront.SellingPlanPriceAdjustmentValueQuery value) {
        value.onSellingPlanFixedAmountPriceAdjustment(fixed -> fixedAmountAdjustmentFields(fixed))
                .onSellingPlanFixedPriceAdjustment(fixed -> fixedPriceAdjustmentFields(fixed))
                .onSellingPlanPercentagePriceAdjustment(pct -> pct.adjustmentPercentage());
    }

    private static void fixedAmountAdjustmentFields(Storefront.SellingPlanFixedAmountPriceAdjustmentQuery fixed) {
        fixed.adjustmentAmount(amount -> adjustmentAmountFields(amount));
    }

    private static void adjustmentAmountFields(Storefront.MoneyV2Query amount) {
        amount.amount()
                .currencyCode();
    }

    private static void fixedPriceAdjustmentFields(Storefront.SellingPlanFixedPriceAdjustmentQuery fixed) {
        fixed.price(price -> fixedPriceFields(price));
    }

    private static void fixedPriceFields(Storefront.MoneyV2Query price) {
        price.amount()
                .currencyCode();
    }

    private static void variantsArgs(Storefront.ProductQuery.VariantsArguments args) {
        args.first(250);
    }

    private static void variantConnectionFields(Storefront.ProductVariantConnectionQuery conn) {
        conn.edges(edge -> variantEdgeFields(edge));
    }

    private static void variantEdgeFields(Storefront.ProductVariantEdgeQuery edge) {
        edge.node(node -> variantFields(node));
    }

    /**
     * The variant shape used when subscriptions are enabled. It extends the plain fields with up
     * to 250 selling plan allocations per variant.
     */
    private static void variantFields(Storefront.ProductVariantQuery variant) {
        variant.title()
                .availableForSale()
                .availableForSale()
                .selectedOptions(option -> selectedOptionFields(option))
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .sellingPlanAllocations(allocations -> sellingPlanAllocationsArgs(allocations), allocationConn -> sellingPlanAllocationConnectionFields(allocationConn));
    }

    private static void selectedOptionFields(Storefront.SelectedOptionQuery opt) {
        opt.name()
                .value();
    }

    private static void sellingPlanAllocationsArgs(Storefront.ProductVariantQuery.SellingPlanAllocationsArguments args) {
        args.first(250);
    }

    private static void sellingPlanAllocationConnectionFields(Storefront.SellingPlanAllocationConnectionQuery conn) {
        conn.edges(edge -> sellingPlanAllocationEdgeFields(edge));
    }

    private static void sellingPlanAllocationEdgeFields(Storefront.SellingPlanAllocationEdgeQuery edge) {
        edge.node(allocation -> sellingPlanAllocationFields(allocation));
    }

    /**
     * Each allocation links the variant to one selling plan, with that plan's id, name and
     * options, and gives the prices that result from it.
     */
    private static void sellingPlanAllocationFields(Storefront.SellingPlanAllocationQuery allocation) {
        allocation.sellingPlan(plan -> sellingPlanIdFields(plan))
                .priceAdjustments(adj -> allocationPriceAdjustmentFields(adj));
    }

    private static void sellingPlanOptionNameFields(Storefront.SellingPlanOptionQuery option) {
        option.name().value();
    }

    private static void sellingPlanIdFields(Storefront.SellingPlanQuery plan) {
        plan.id()
                .name()
                .options(option -> sellingPlanOptionNameFields(option));
    }

    /**
     * Selects four money values for each allocation, and each one carries its own amount and
     * currency.
     */
    private static void allocationPriceAdjustmentFields(Storefront.SellingPlanAllocationPriceAdjustmentQuery adj) {
        adj.price(price -> priceFields(price))
                .compareAtPrice(price -> compareAtPriceFields(price))
                .perDeliveryPrice(price -> perDeliveryPriceFields(price))
                .unitPrice(price -> unitPriceFields(price));
    }

    private static void priceFields(Storefront.MoneyV2Query price) {
        price.amount()
                .currencyCode();
    }

    private static void compareAtPriceFields(Storefront.MoneyV2Query price) {
        price.amount()
                .currencyCode();
    }

    private static void unitPriceFields(Storefront.MoneyV2Query price) {
        price.amount()
                .currencyCode();
    }

    private static void perDeliveryPriceFields(Storefront.MoneyV2Query price) {
        price.amount()
                .currencyCode();
    }

    /**
     * Reads variantLimit when the query is built, so the constructor value sets the page size for
     * the plain variant path.
     */
    private void variantLimitArgs(Storefront.ProductQuery.VariantsArguments args) {
        args.first(variantLimit);
    }

    private static void variantConnectionSimpleFields(Storefront.ProductVariantConnectionQuery conn) {
        conn.edges(edge -> variantEdgeSimpleFields(edge));
    }

    private static void variantEdgeSimpleFields(Storefront.ProductVariantEdgeQuery edge) {
        edge.node(node -> variantSimpleFields(node));
    }

    /**
     * The same fields as variantFields without selling plan allocations.
     */
    private static void variantSimpleFields(Storefront.ProductVariantQuery variant) {
        variant.title()
                .availableForSale()
                .selectedOptions(option -> selectedOptionSimpleFields(option))
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount);
    }

    private static void selectedOptionSimpleFields(Storefront.SelectedOptionQuery opt) {
        opt.name()
                .value();
    }
}
