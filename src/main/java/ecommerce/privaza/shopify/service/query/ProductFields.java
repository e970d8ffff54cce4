/*
 * Defines the full product detail query: text, collections, images, options, dates, media and
 * variants, with metafields added when identifiers are given. Before building, define reads a JSON
 * string from the app's SharedPreferences, and its "show" flag picks one of two variant
 * selections. When the flag is set, selling plan groups and per-variant selling plan allocations
 * with their price adjustments are requested; otherwise a plainer variant selection is used. The
 * constructor's ImageQueryDefinition shapes images under images, media, videos and variants, while
 * featuredImage uses its own id-and-url selection. Each connection asks for its first 250 entries.
 */
package ecommerce.privaza.shopify.service.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import org.json.JSONObject;

import ecommerce.privaza.shopify.R;

public class ProductFields implements Storefront.ProductQueryDefinition {
    /**
     * Passed unchanged to every image selection except featuredImage, so its fields decide what
     * each of those images returns.
     */
    private Storefront.ImageQueryDefinition imageDefinition;
    /**
     * Identifiers of the metafields to fetch. When this is null or empty, no metafields selection
     * is added.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers;
    /**
     * Used only to read the subscription setting from SharedPreferences, which happens again on
     * every define call.
     */
    private Context context;
    public ProductFields(Storefront.ImageQueryDefinition imageDefinition,ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers, Context context){
        this.imageDefinition = imageDefinition;
        this.metafieldsIdentifiers = metafieldsIdentifiers;
        this.context = context;
    }

    @Override
    public void define(Storefront.ProductQuery query) {
        // Selling plans are only queried when the stored subscription config has "show" enabled
    	SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The preferences file is named after the package, and the key is a string resource
		// followed by "subscription". A missing entry returns the empty default, so parsing is
		// skipped and show stays false.
		String jsonSubscription =  prefs.getString(context.getString(R.string.dS) + "subscription","");
        boolean show = false;
        if(!TextUtils.isEmpty(jsonSubscription)){
            // Malformed JSON, or a "show" value that cannot be read as a boolean, throws and is
            // swallowed, leaving show false. For example, {"show":true} gives true, while {} or
            // {"show":"yes"} gives false.
            try {
                JSONObject json = new JSONObject(jsonSubscription);
                if(json.has("show")){
                    show = json.getBoolean("show");
                }
            } catch (Exception ignored) {

            }
        }

        // The lambdas below call instance helpers through self so that those helpers can reach
        // imageDefinition; static helpers are referenced directly.
        ProductFields self = this;
        // requiresSellingPlan is selected whether or not show is set; only the selling plan
        // details below depend on it.
        query.title()
                .descriptionHtml()
                .collections(args -> limitCollections(args),
                        sub -> addCollectionConnection(sub))
                .tags()
                .featuredImage(sub -> addImage(sub))
                .images(args -> limitImages(args),
                        sub -> self.addImageConnection(sub))
                .options(sub -> addProductOption(sub))
                .createdAt()
                .publishedAt()
                .availableForSale()
                .vendor()
                .handle()
                .productType()
                .tags()
                .onlineStoreUrl()
                .updatedAt()
                .requiresSellingPlan()
                .media(
                        args -> limitMedia(args),
                        sub -> self.addMediaConnection(sub));
        // Variants are added after the main chain because their selection depends on show. Both
        // branches add to the same builder, and the position of a field in the query does not
        // change which data comes back.
        addProductVariants(query, show);
        // The null and size checks keep a missing or empty identifiers list from adding a
        // metafields field to the request.
        if(metafieldsIdentifiers !=null && metafieldsIdentifiers.size()>0) {
            query.metafields(metafieldsIdentifiers,sub -> addMetafield(sub));
        }
    }

    private static void addCollectionConnection(Storefront.CollectionConnectionQuery query) {
        query.edges(sub -> addCollectionEdge(sub));
    }

    private static void addCollectionEdge(Storefront.CollectionEdgeQuery query) {
        query.node(sub -> addCollection(sub));
    }

    private static void addCollection(Storefront.CollectionQuery query) {
        query.title();
    }

    private static void limitCollections(Storefront.ProductQuery.CollectionsArguments args) {
        args.first(250);
    }

    private static void addImage(Storefront.ImageQuery query) {
        query.id().url();
    }
    private void addImageConnection(Storefront.ImageConnectionQuery query) {
        ProductFields self = this;
        query.edges(sub -> self.addImageEdge(sub));
    }
    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        args.first(250);
    }
    private void addImageEdge(Storefront.ImageEdgeQuery query) {
        query.node(imageDefinition);
    }
    private static void addProductOption(Storefront.ProductOptionQuery query) {
        query.name()
                .values();
    }

    private void addExternalVideo(Storefront.ExternalVideoQuery query) {
        query.originUrl().host().previewImage(imageDefinition);
    }

    private void addMediaConnection(Storefront.MediaConnectionQuery query) {
        ProductFields self = this;
        query.edges(sub -> self.addMediaEdge(sub));
    }

    private void addMediaEdge(Storefront.MediaEdgeQuery query) {
        ProductFields self = this;
        query.node(sub -> self.addMedia(sub));
    }

    private void addMediaImage(Storefront.MediaImageQuery query) {
        query.image(imageDefinition);
    }

    /**
     * Media is an interface, so each node fills only the fragment matching its type. An image node
     * carries the image, an external video its origin URL, host and preview, and a hosted video
     * its sources and preview. Other media types come back with none of these fields.
     */
    private void addMedia(Storefront.MediaQuery query) {
        ProductFields self = this;
        query.onMediaImage(sub -> self.addMediaImage(sub))
                .onExternalVideo(sub -> self.addExternalVideo(sub))
                .onVideo(sub -> self.addVideo(sub));
    }

    private static void limitMedia(Storefront.ProductQuery.MediaArguments args) {
        args.first(250);
    }

    private void addVideo(Storefront.VideoQuery query) {
        query
                .sources(sub -> addVideoSource(sub))
                .previewImage(imageDefinition);
    }
    /**
     * A video can list several sources, each with its own URL and format.
     */
    private static void addVideoSource(Storefront.VideoSourceQuery query) {
        query
                .url()
                .format();
    }
    /**
     * For each requested identifier, returns the metafield's key, value and namespace.
     */
    private static void addMetafield(Storefront.MetafieldQuery query) {
		query
				.key()
				.value()
				.namespace();
	}

    /**
     * With show true, this adds product-level selling plan groups plus variants that also carry
     * selling plan allocations; with show false, it adds only plain variants. Both variant
     * selections share the same base fields and the same limit of 250.
     */
    private void addProductVariants(Storefront.ProductQuery query, boolean show) {
        if (show)
        {
            ProductFields self = this;
            query.sellingPlanGroups(
                            args -> limitSellingPlanGroups(args),
                            sub -> addSellingPlanGroupConnection(sub))
                    .variants(
                            args -> limitVariantsForSellingPlans(args),
                            sub -> self.addSellingPlanVariantConnection(sub));
        } else {
            ProductFields self = this;
            query.variants(args -> limitVariants(args), sub -> self.addVariantConnection(sub));
        }
    }

    private static void limitSellingPlanGroups(Storefront.ProductQuery.SellingPlanGroupsArguments args) {
        args.first(250);
    }

    private static void addSellingPlanGroupConnection(Storefront.SellingPlanGroupConnectionQuery query) {
        query.edges(sub -> addSellingPlanGroupEdge(sub));
    }
    private static void addSellingPlanGroupEdge(Storefront.SellingPlanGroupEdgeQuery query) {
        query.node(sub -> addSellingPlanGroup(sub));
    }
    private static void addSellingPlanGroupOption(Storefront.SellingPlanGroupOptionQuery query) {
        query.name().values();
    }
    /**
     * A group gives its name, its options with their values, and up to 250 selling plans.
     */
    private static void addSellingPlanGroup(Storefront.SellingPlanGroupQuery query) {
        query.name()
                .options(sub -> addSellingPlanGroupOption(sub))
                .sellingPlans(
                        args -> limitSellingPlans(args),
                        sub -> addSellingPlanConnection(sub));
    }
    private static void limitSellingPlans(Storefront.SellingPlanGroupQuery.SellingPlansArguments args) {
        args.first(250);
    }
    private static void addSellingPlanConnection(Storefront.SellingPlanConnectionQuery query) {
        query.edges(sub -> addSellingPlanNode(sub));
        query.edges(sub -> addSellingPlanEdge(sub));
    }
    private static void addSellingPlanEdge(Storefront.SellingPlanEdgeQuery query) {
        query.node(sub -> addSellingPlanDetails(sub));
    }
    private static void addSellingPlanNode(Storefront.SellingPlanEdgeQuery query) {
        query.node(sub -> addSellingPlanIdentity(sub));
    }
    private static void addSellingPlanOptionValue(Storefront.SellingPlanOptionQuery query) {
        query.name()
                .value();
    }
    /**
     * Plan details: id, option name/value pairs, and price adjustments through addPriceAdjustment.
     */
    private static void addSellingPlanDetails(Storefront.SellingPlanQuery query) {
        query.id()
                .options(sub -> addSellingPlanOptionValue(sub))
                .priceAdjustments(sub -> addPriceAdjustment(sub));
    }

    private static void addSellingPlanIdentity(Storefront.SellingPlanQuery query) {
        query.id().name();
    }
    private static void addPriceAdjustment(Storefront.SellingPlanPriceAdjustmentQuery query) {
        query.adjustmentValue(sub -> addPriceAdjustmentValue(sub));
    }
    /**
     * The adjustment value is a union of three kinds: a fixed amount off (with currency), a fixed
     * final price (with currency) or a percentage. Only the matching fragment is filled, so a
     * percentage plan returns adjustmentPercentage and leaves both money fragments empty.
     */
    private static void addPriceAdjustmentValue(Storefront.SellingPlanPriceAdjustmentValueQuery query) {
        query.onSellingPlanFixedAmountPriceAdjustment(sub -> addFixedAmountAdjustment(sub))
                .onSellingPlanFixedPriceAdjustment(sub -> addFixedPriceAdjustment(sub))
                .onSellingPlanPercentagePriceAdjustment(Storefront.SellingPlanPercentagePriceAdjustmentQuery::adjustmentPercentage);
    }
    private static void addFixedAmountAdjustment(Storefront.SellingPlanFixedAmountPriceAdjustmentQuery query) {
        query.adjustmentAmount(sub -> addAdjustmentAmount(sub));
    }

    private static void addAdjustmentAmount(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }

    private static void addFixedPriceAdjustment(Storefront.SellingPlanFixedPriceAdjustmentQuery query) {
        query.price(sub -> addFixedPrice(sub));
    }

    private static void addFixedPrice(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }
    private static void limitVariantsForSellingPlans(Storefront.ProductQuery.VariantsArguments args) {
        args.first(250);
    }


    private void addSellingPlanVariantConnection(Storefront.ProductVariantConnectionQuery query) {
        ProductFields self = this;
        query.edges(sub -> self.addSellingPlanVariantEdge(sub));
    }

    private void addSellingPlanVariantEdge(Storefront.ProductVariantEdgeQuery query) {
        ProductFields self = this;
        query.node(sub -> self.addSellingPlanVariant(sub));
    }
    /**
     * Same base fields as addVariantFields plus sellingPlanAllocations, so variants of
     * subscription products still return everything the plain path would.
     */
    private void addSellingPlanVariant(Storefront.ProductVariantQuery query) {
        query.title()
                .availableForSale()
                .selectedOptions(sub -> addSelectedOptionValue(sub))
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .sku()
                .weight()
                .weightUnit()
                .image(imageDefinition)
                .sellingPlanAllocations(args -> limitSellingPlanAllocations(args), sub -> addSellingPlanAllocationConnection(sub));
    }

    private static void addSelectedOptionValue(Storefront.SelectedOptionQuery query) {
        query.name().value();
    }
    private static void limitSellingPlanAllocations(Storefront.ProductVariantQuery.SellingPlanAllocationsArguments args) {
        args.first(250);
    }
    private static void addSellingPlanAllocationConnection(Storefront.SellingPlanAllocationConnectionQuery query) {
        query.edges(sub -> addSellingPlanAllocationEdge(sub));
    }
    private static void addSellingPlanAllocationEdge(Storefront.SellingPlanAllocationEdgeQuery query) {
        query.node(sub -> addSellingPlanAllocation(sub));
    }
    /**
     * Each allocation links the variant to a plan (id, name, options) and gives the resulting
     * price, compare-at, per-delivery and unit price, all with amount and currency.
     */
    private static void addSellingPlanAllocation(Storefront.SellingPlanAllocationQuery query) {
        query.sellingPlan(sub -> addSellingPlan(sub)).priceAdjustments(sub -> addAllocationPriceAdjustment(sub));
    }
    private static void addSellingPlanOption(Storefront.SellingPlanOptionQuery query) {
        query.name().value();
    }
    private static void addSellingPlan(Storefront.SellingPlanQuery query) {
        query.id().name().options(sub -> addSellingPlanOption(sub));
    }
    private static void addAllocationPriceAdjustment(Storefront.SellingPlanAllocationPriceAdjustmentQuery query) {
        query.price(sub -> addPriceMoney(sub)).compareAtPrice(sub -> addCompareAtMoney(sub)).perDeliveryPrice(sub -> addPerDeliveryMoney(sub)).unitPrice(sub -> addAmount(sub));
    }
    private static void addPriceMoney(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }
    private static void addCompareAtMoney(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }
    private static void addAmount(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }
    private static void addPerDeliveryMoney(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }

    /**
     * Variant limit for the plain path; the selling plan path uses its own helper with the same
     * 250 cap.
     */
    private static void limitVariants(Storefront.ProductQuery.VariantsArguments args) {
        args.first(250);
    }

    private void addVariantConnection(Storefront.ProductVariantConnectionQuery query) {
        ProductFields self = this;
        query.edges(sub -> self.addVariantEdge(sub));
    }

    private void addVariantEdge(Storefront.ProductVariantEdgeQuery query) {
        ProductFields self = this;
        query.node(sub -> self.addVariantFields(sub));
    }

    /**
     * Plain variant: title, availability, selected option name/value pairs, price and compare-at
     * price as amounts only, SKU, weight with its unit, and an image through imageDefinition.
     */
    private void addVariantFields(Storefront.ProductVariantQuery query) {
        query.title()
                .availableForSale()
                .selectedOptions(sub -> addSelectedOption(sub))
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .sku()
                .weight()
                .weightUnit()
                .image(imageDefinition);

    }

    private static void addSelectedOption(Storefront.SelectedOptionQuery query) {
        query.name().value();
    }

}
