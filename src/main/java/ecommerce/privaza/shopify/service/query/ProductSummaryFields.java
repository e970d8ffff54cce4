/*
 * Builds a compact product query with title, tags and availability, the first image in the
 * caller's ImageQueryDefinition shape, and only the first variant with just its availableForSale
 * flag. Unlike ProductPreviewFields, it selects no featured image.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public class ProductSummaryFields implements Storefront.ProductQueryDefinition {
    private Storefront.ImageQueryDefinition imageDefinition;

    public ProductSummaryFields(Storefront.ImageQueryDefinition imageDefinition){
        this.imageDefinition = imageDefinition;
    }

    @Override
    public void define(Storefront.ProductQuery query) {
        ProductSummaryFields self = this;
        query.title()
                .tags()
                .availableForSale()
                .images(args -> limitImages(args), sub -> self.addImageConnection(sub))
                .variants(args -> limitVariants(args), sub -> addVariantConnection(sub));
    }

    private void addImageConnection(Storefront.ImageConnectionQuery query) {
        ProductSummaryFields self = this;
        query.edges(sub -> self.addImageEdge(sub));
    }
    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        args.first(1);
    }

    private void addImageEdge(Storefront.ImageEdgeQuery query) {
        query.node(imageDefinition);
    }

    /**
     * Only one variant is requested, so for a product with several variants the availableForSale
     * flag returned is the first variant's alone, not a value combined across all of them.
     */
    private static void limitVariants(Storefront.ProductQuery.VariantsArguments args) {
        args.first(1);
    }
    private static void addVariantConnection(Storefront.ProductVariantConnectionQuery query) {
        query.edges(sub -> addVariantEdge(sub));
    }
    private static void addVariantEdge(Storefront.ProductVariantEdgeQuery query) {
        query.node(Storefront.ProductVariantQuery::availableForSale);
    }
}
