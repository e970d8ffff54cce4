/*
 * Selects product fields in one of three shapes, chosen in define. The shapes are a variant view
 * with availability and up to 250 variants, a title-only view, or the title plus the requested
 * metafields. The String constructor controls the first choice, and the boolean-and-list
 * constructor controls the other two.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

public class SimpleProductQuery implements Storefront.ProductQueryDefinition {
    /**
     * The empty default keeps define from matching "true" for objects built with the boolean
     * constructor, so those reach the later branches. The String constructor must not receive
     * null, or equalsIgnoreCase is called on null.
     */
    private String flagValue = "";
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIds;
    private boolean titleOnly;

    /**
     * Only the value "true", in any letter case, selects the variant view; any other string selects
     * the title-only view, since no metafield identifier list is supplied.
     */
    public SimpleProductQuery(String value) {
        this.flagValue = value;
    }

    public SimpleProductQuery(boolean titleOnly, ArrayList<Storefront.HasMetafieldsIdentifier> ids) {
        this.titleOnly = titleOnly;
        this.metafieldIds = ids;
    }

    @Override
    public void define(Storefront.ProductQuery query) {
        // Tested first, so a "true" flag wins over titleOnly and the identifier list.
        if (this.flagValue.equalsIgnoreCase("true")) {
            query.title()
                    .availableForSale()
                    .variants(arg -> variantsArgs(arg), conn -> variantConnectionFields(conn));
        } else if (this.titleOnly || this.metafieldIds == null) {
            // A null list also falls back to the title alone, so metafields never gets null. A
            // non-null but empty list with titleOnly false still reaches the metafields branch.
            query.title();
        } else {
            // Reached only when a metafield identifier list was supplied.
            query.title()
                    .metafields(this.metafieldIds, meta -> metafieldFields(meta));
        }

    }

    /**
     * At most 250 variants. No pageInfo is selected, so there is no further paging.
     */
    private static void variantsArgs(Storefront.ProductQuery.VariantsArguments arg) {
        arg.first(250);
    }

    private static void variantConnectionFields(Storefront.ProductVariantConnectionQuery conn) {
        conn.edges(e -> variantEdgeFields(e));
    }

    private static void variantEdgeFields(Storefront.ProductVariantEdgeQuery e) {
        e.node(n -> variantFields(n));
    }

    private static void variantFields(Storefront.ProductVariantQuery n) {
        n.title()
                .availableForSale()
                .selectedOptions(so -> selectedOptionFields(so))
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount);
    }

    private static void selectedOptionFields(Storefront.SelectedOptionQuery so) {
        so.name()
                .value();
    }

    /**
     * Key, value and namespace for each identifier requested.
     */
    private static void metafieldFields(Storefront.MetafieldQuery meta) {
        meta.key()
                .value()
                .namespace();
    }
}
