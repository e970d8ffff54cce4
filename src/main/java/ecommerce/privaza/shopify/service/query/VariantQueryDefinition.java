/*
 * Selects one product variant's fields along with a summary of its parent product. The image
 * selection comes from the definition passed to the constructor, which define applies to the
 * variant's image each time it runs.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public class VariantQueryDefinition implements Storefront.ProductVariantQueryDefinition {
    private Storefront.ImageQueryDefinition imageQuery;

    public VariantQueryDefinition(Storefront.ImageQueryDefinition imageQueryDefinition) {
        this.imageQuery = imageQueryDefinition;
    }

    @Override
    public void define(Storefront.ProductVariantQuery q) {
        // weight is paired with weightUnit so the number can be read in its unit. For price and
        // compareAtPrice, only the amount is selected.
        q.title()
                .availableForSale()
                .selectedOptions(opt -> selectedOptionFields(opt))
                .product(p -> productFields(p))
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .sku()
                .weight()
                .weightUnit()
                .image(imageQuery);
    }

    private static void selectedOptionFields(Storefront.SelectedOptionQuery opt) {
        opt.name()
                .value();
    }

    /**
     * Parent product summary: publish time, title, availability, handle, product type and tags.
     */
    private static void productFields(Storefront.ProductQuery p) {
        p.publishedAt()
                .title()
                .availableForSale()
                .handle()
                .productType()
                .tags();
    }
}
