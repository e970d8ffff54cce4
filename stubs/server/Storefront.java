/*
 * Stand-in for Shopify's Storefront GraphQL endpoint (POST /api/<version>/graphql and
 * /api/graphql, used by the server stand-in, see Server.java): the query root and mutation root
 * fields the app's Storefront calls use, resolved against Store.java.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Storefront {

    private final Store store;

    Storefront(Store store) {
        this.store = store;
    }

    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    Map<String, Object> execute(String query, Map<String, Object> variables, String operationName) {
        return GraphQL.execute(query, variables, operationName, queryRoot(), mutationRoot(), Store.TYPES);
    }

    Map<String, Object> queryRoot() {
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("__typename", "QueryRoot");
        q.put("shop", (GraphQL.Fn) a -> store.shop());
        q.put("localization", (GraphQL.Fn) a -> store.localization());
        q.put("products", (GraphQL.Fn) a -> store.products(store.list("products"), a, false));
        q.put("collections", (GraphQL.Fn) a -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : store.list("collections")) {
                // Matching here is by title only: "title:" and "*" are stripped anywhere in the
                // query, and the rest is matched case-insensitively as a substring of the title.
                // Other Shopify search fields, such as updated_at:, are therefore treated as title
                // text, unlike Shopify, which parses them as filters.
                String query = Store.str(a.get("query"));
                if (query == null || Store.str(c.get("title")).toLowerCase().contains(query.replace("title:", "").replace("*", "").toLowerCase())) out.add(store.collection(c));
            }
            // Only the TITLE sort key reorders here; any other key keeps store order, whereas
            // Shopify also sorts by ID, UPDATED_AT and RELEVANCE.
            if ("TITLE".equals(a.get("sortKey"))) out.sort((x, y) -> Store.str(obj(x).get("title")).compareToIgnoreCase(Store.str(obj(y).get("title"))));
            if (Boolean.TRUE.equals(a.get("reverse"))) java.util.Collections.reverse(out);
            return out;
        });
        q.put("product", (GraphQL.Fn) a -> {
            Map<String, Object> p = a.get("id") != null ? store.productData(Store.idPart(a.get("id"))) : store.byHandle("products", a.get("handle"));
            return p == null ? null : store.product(p);
        });
        q.put("productByHandle", (GraphQL.Fn) a -> {
            Map<String, Object> p = store.byHandle("products", a.get("handle"));
            return p == null ? null : store.product(p);
        });
        q.put("collection", (GraphQL.Fn) a -> {
            Map<String, Object> c = a.get("id") != null ? store.collectionData(Store.idPart(a.get("id"))) : store.byHandle("collections", a.get("handle"));
            return c == null ? null : store.collection(c);
        });
        q.put("collectionByHandle", (GraphQL.Fn) a -> {
            Map<String, Object> c = store.byHandle("collections", a.get("handle"));
            return c == null ? null : store.collection(c);
        });
        q.put("productRecommendations", (GraphQL.Fn) a -> {
            Map<String, Object> p = store.productData(Store.idPart(a.get("productId")));
            if (p == null) return null;
            List<Object> out = new ArrayList<>();
            // In this stub a recommendation is every other product that shares the type or any
            // tag, in store order, rather than Shopify's own ranking.
            for (Map<String, Object> other : store.list("products")) {
                if (other != p && (other.get("type").equals(p.get("type")) || !java.util.Collections.disjoint((List<Object>) other.get("tags"), (List<Object>) p.get("tags")))) out.add(store.product(other));
            }
            return out;
        });
        q.put("node", (GraphQL.Fn) a -> store.node(a.get("id")));
        q.put("nodes", (GraphQL.Fn) a -> {
            List<Object> out = new ArrayList<>();
            // In this stub, a missing or non-list ids argument gives an empty list and there is no
            // limit on how many ids are resolved, unlike Shopify, which requires ids and rejects
            // more than 250.
            if (a.get("ids") instanceof List) for (Object id : (List<Object>) a.get("ids")) out.add(store.node(id));
            return out;
        });
        q.put("customer", (GraphQL.Fn) a -> {
            Map<String, Object> c = store.customerByToken(a.get("customerAccessToken"));
            return c == null ? null : store.customer(c);
        });
        q.put("cart", (GraphQL.Fn) a -> store.node(a.get("id")));
        q.put("pages", (GraphQL.Fn) a -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> pg : store.list("pages")) out.add(store.page(pg));
            return out;
        });
        q.put("page", (GraphQL.Fn) a -> {
            for (Map<String, Object> pg : store.list("pages")) {
                if (pg.get("handle").equals(a.get("handle")) || Store.str(pg.get("id")).equals(Store.idPart(a.get("id")))) return store.page(pg);
            }
            return null;
        });
        q.put("pageByHandle", (GraphQL.Fn) a -> {
            for (Map<String, Object> pg : store.list("pages")) if (pg.get("handle").equals(a.get("handle"))) return store.page(pg);
            return null;
        });
        return q;
    }

    Map<String, Object> mutationRoot() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("__typename", "Mutation");
        m.put("customerCreate", (GraphQL.Fn) a -> store.customerCreate(obj(a.get("input"))));
        m.put("customerAccessTokenCreate", (GraphQL.Fn) a -> store.customerAccessTokenCreate(obj(a.get("input"))));
        m.put("customerAccessTokenCreateWithMultipass", (GraphQL.Fn) a -> store.customerAccessTokenCreateWithMultipass(a.get("multipassToken")));
        m.put("customerAccessTokenRenew", (GraphQL.Fn) a -> store.customerAccessTokenRenew(a.get("customerAccessToken")));
        m.put("customerAccessTokenDelete", (GraphQL.Fn) a -> store.customerAccessTokenDelete(a.get("customerAccessToken")));
        m.put("customerRecover", (GraphQL.Fn) a -> store.customerRecover(a.get("email")));
        m.put("customerUpdate", (GraphQL.Fn) a -> store.customerUpdate(a.get("customerAccessToken"), obj(a.get("customer"))));
        m.put("customerAddressCreate", (GraphQL.Fn) a -> store.customerAddressCreate(a.get("customerAccessToken"), obj(a.get("address"))));
        m.put("customerAddressUpdate", (GraphQL.Fn) a -> store.customerAddressUpdate(a.get("customerAccessToken"), a.get("id"), obj(a.get("address"))));
        m.put("customerAddressDelete", (GraphQL.Fn) a -> store.customerAddressDelete(a.get("customerAccessToken"), a.get("id")));
        m.put("customerDefaultAddressUpdate", (GraphQL.Fn) a -> store.customerDefaultAddressUpdate(a.get("customerAccessToken"), a.get("addressId")));
        m.put("checkoutCreate", (GraphQL.Fn) a -> store.checkoutCreate(obj(a.get("input"))));
        m.put("checkoutLineItemsReplace", (GraphQL.Fn) a -> store.checkoutLineItemsReplace(a.get("checkoutId"), a.get("lineItems")));
        m.put("checkoutLineItemsAdd", (GraphQL.Fn) a -> store.checkoutLineItemsAdd(a.get("checkoutId"), a.get("lineItems")));
        m.put("checkoutShippingAddressUpdateV2", (GraphQL.Fn) a -> store.checkoutShippingAddressUpdate(a.get("checkoutId"), obj(a.get("shippingAddress"))));
        m.put("checkoutShippingAddressUpdate", m.get("checkoutShippingAddressUpdateV2"));
        m.put("checkoutShippingLineUpdate", (GraphQL.Fn) a -> store.checkoutShippingLineUpdate(a.get("checkoutId"), a.get("shippingRateHandle")));
        m.put("checkoutDiscountCodeApplyV2", (GraphQL.Fn) a -> store.checkoutDiscountCodeApply(a.get("checkoutId"), a.get("discountCode")));
        m.put("checkoutDiscountCodeApply", m.get("checkoutDiscountCodeApplyV2"));
        m.put("checkoutDiscountCodeRemove", (GraphQL.Fn) a -> store.checkoutDiscountCodeRemove(a.get("checkoutId")));
        m.put("checkoutGiftCardsAppend", (GraphQL.Fn) a -> store.checkoutGiftCardsAppend(a.get("checkoutId"), a.get("giftCardCodes")));
        m.put("checkoutGiftCardRemoveV2", (GraphQL.Fn) a -> store.checkoutGiftCardRemove(a.get("checkoutId"), a.get("appliedGiftCardId")));
        m.put("checkoutCustomerAssociateV2", (GraphQL.Fn) a -> store.checkoutCustomerAssociate(a.get("checkoutId"), a.get("customerAccessToken")));
        m.put("checkoutCustomerDisassociateV2", (GraphQL.Fn) a -> store.checkoutCustomerDisassociate(a.get("checkoutId")));
        m.put("checkoutEmailUpdateV2", (GraphQL.Fn) a -> store.checkoutEmailUpdate(a.get("checkoutId"), a.get("email")));
        m.put("checkoutAttributesUpdateV2", (GraphQL.Fn) a -> store.checkoutAttributesUpdate(a.get("checkoutId"), obj(a.get("input"))));
        m.put("checkoutCompleteFree", (GraphQL.Fn) a -> store.checkoutComplete(a.get("checkoutId"), null, "free"));
        m.put("checkoutCompleteWithCreditCardV2", (GraphQL.Fn) a -> store.checkoutComplete(a.get("checkoutId"), obj(a.get("payment")), "card"));
        m.put("checkoutCompleteWithTokenizedPaymentV3", (GraphQL.Fn) a -> store.checkoutComplete(a.get("checkoutId"), obj(a.get("payment")), "wallet"));
        m.put("cartCreate", (GraphQL.Fn) a -> store.cartCreate(obj(a.get("input"))));
        m.put("cartLinesAdd", (GraphQL.Fn) a -> store.cartLinesAdd(a.get("cartId"), a.get("lines")));
        m.put("cartLinesUpdate", (GraphQL.Fn) a -> store.cartLinesUpdate(a.get("cartId"), a.get("lines")));
        m.put("cartLinesRemove", (GraphQL.Fn) a -> store.cartLinesRemove(a.get("cartId"), a.get("lineIds")));
        m.put("cartDiscountCodesUpdate", (GraphQL.Fn) a -> store.cartDiscountCodesUpdate(a.get("cartId"), a.get("discountCodes")));
        m.put("cartBuyerIdentityUpdate", (GraphQL.Fn) a -> store.cartBuyerIdentityUpdate(a.get("cartId"), a.get("buyerIdentity")));
        return m;
    }
}
