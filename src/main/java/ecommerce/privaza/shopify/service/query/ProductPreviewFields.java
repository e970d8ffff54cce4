/*
 * Builds a light product query for previews: title, tags, availability, the featured image with id
 * and url, and one entry of the images connection shaped by the injected ImageQueryDefinition.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public class ProductPreviewFields implements Storefront.ProductQueryDefinition {
    private Storefront.ImageQueryDefinition imageDefinition;

    public ProductPreviewFields(Storefront.ImageQueryDefinition imageDefinition){
        this.imageDefinition = imageDefinition;
    }

    @Override
    public void define(Storefront.ProductQuery query) {
        ProductPreviewFields self = this;
        query.title()
                .tags()
                .availableForSale()
                .featuredImage(sub -> addImage(sub)).images(args -> limitImages(args), sub -> self.addImageConnection(sub));
    }

    private static void addImage(Storefront.ImageQuery query) {
        query.id().url();
    }

    private void addImageConnection(Storefront.ImageConnectionQuery query) {
        ProductPreviewFields self = this;
        query.edges(sub -> self.addImageEdge(sub));
    }
    /**
     * Limits the images connection to a single edge, so at most one image is returned besides the
     * featured one.
     */
    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        args.first(1);
    }

    private void addImageEdge(Storefront.ImageEdgeQuery query) {
        query.node(imageDefinition);
    }
}
