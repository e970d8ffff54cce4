/*
 * Runs Shopify Storefront cart operations through a GraphClient and returns each result as an
 * RxJava Single of the affected Cart. Six methods send mutations: create a cart, add lines, update
 * lines, remove lines, set discount codes and set the buyer identity. A seventh fetches a cart by
 * query. Each mutation method checks its arguments, builds its request under the in-context
 * directive from GetConfigHandlerNew.INSTANCE, and hands the call to StorefrontObservables. It
 * then takes the operation's payload, turns any user errors into a ClientException and maps the
 * payload to its Cart. The only state is the injected client, and downstream work is moved onto
 * the io scheduler.
 */
package ecommerce.privaza.shopify.cart;

import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.service.StorefrontObservables;

import com.shopify.graphql.support.ID;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

/**
 * Each public call builds a new request, and the static helpers share nothing, so the methods do
 * not depend on one another or on call order.
 */
public final class CartService {
    /**
     * Every query and mutation below is sent through this one client.
     */
    private final GraphClient graphClient;

    public CartService(GraphClient graphClient) {
        // Stores the value that Preconditions.checkNotNull hands back, and the message names
        // graphClient for the null case.
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    public Single<Storefront.Cart> createCart(Storefront.CartInput input, Storefront.CartCreatePayloadQueryDefinition queryDef) {
        // Both checks run before any request is built or sent.
        Preconditions.checkNotNull(input, "input == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        // The chain reads as follows: mutateGraph makes the call, mutationObservable wraps it as a
        // Single of the whole Mutation, and the first map picks the cartCreate payload. The
        // flatMap then lets only error-free payloads through, and the last map yields the Cart.
        // observeOn affects only what comes after it, so subscribers get the Cart on an io thread.
        return StorefrontObservables.mutationObservable(this.graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (mutation) -> {
            buildCartCreateQuery(input, queryDef, mutation);
        }))).map(Storefront.Mutation::getCartCreate).flatMap((Function<Storefront.CartCreatePayload, SingleSource<Storefront.CartCreatePayload>>) payload -> {
            return handleCartCreatePayload(payload);
        }).map(Storefront.CartCreatePayload::getCart).observeOn(Schedulers.io());
    }

    /**
     * The caller's query definition is passed through unchanged, so the returned Cart has only the
     * fields the caller selected.
     */
    private static void buildCartCreateQuery(Storefront.CartInput input, Storefront.CartCreatePayloadQueryDefinition queryDef, Storefront.MutationQuery mutation) {
        mutation.cartCreate(args -> {
            setCartCreateInput(input, args);
        }, queryDef);
    }

    private static void setCartCreateInput(Storefront.CartInput input, Storefront.MutationQuery.CartCreateArguments args) {
        // Only the input argument of cartCreate is set here.
        args.input(input);
    }

    /**
     * An empty user-error list passes the payload on. With two user errors, for example, both
     * messages are collected by Preconditions.mapItems into a single ClientException, and the
     * getCart map after it never runs. The throws clause matches the flatMap Function signature.
     */
    private static SingleSource<Storefront.CartCreatePayload> handleCartCreatePayload(Storefront.CartCreatePayload payload) throws Exception {
        if (payload.getUserErrors().isEmpty()) {
            return Single.just(payload);
        } else {
            return Single.error(new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Same pipeline as createCart, but it acts on an existing cart whose id string is checked, and
     * the lines list goes to the mutation as given.
     */
    public Single<Storefront.Cart> addCartLines(List<Storefront.CartLineInput> lines, String cartId, Storefront.CartLinesAddPayloadQueryDefinition queryDef) {
        Preconditions.checkNotNull(cartId, "input == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        return StorefrontObservables.mutationObservable(this.graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (mutation) -> {
            buildCartLinesAddQuery(lines, cartId, queryDef, mutation);
        }))).map(Storefront.Mutation::getCartLinesAdd).flatMap((Function<Storefront.CartLinesAddPayload, SingleSource<Storefront.CartLinesAddPayload>>) payload -> {
            return handleCartLinesAddPayload(payload);
        }).map(Storefront.CartLinesAddPayload::getCart).observeOn(Schedulers.io());
    }

    private static void buildCartLinesAddQuery(List lines, String cartId, Storefront.CartLinesAddPayloadQueryDefinition queryDef, Storefront.MutationQuery mutation) {
        // The id string becomes a GraphQL ID here. Lines come before the id in this call, but
        // after it in the update and remove builders.
        mutation.cartLinesAdd(lines, new ID(cartId), queryDef);
    }

    private static SingleSource<Storefront.CartLinesAddPayload> handleCartLinesAddPayload(Storefront.CartLinesAddPayload payload) throws Exception {
        // Same rule as for cart creation: even one user error replaces the Cart with a
        // ClientException.
        if (payload.getUserErrors().isEmpty()) {
            return Single.just(payload);
        } else {
            return Single.error(new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Applies line updates to the cart named by cartId and returns the cart as the mutation
     * reports it.
     */
    public Single<Storefront.Cart> updateCartLines(List<Storefront.CartLineUpdateInput> lines, String cartId, Storefront.CartLinesUpdatePayloadQueryDefinition queryDef) {
        Preconditions.checkNotNull(cartId, "input == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        return StorefrontObservables.mutationObservable(this.graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (mutation) -> {
            buildCartLinesUpdateQuery(cartId, lines, queryDef, mutation);
        }))).map(Storefront.Mutation::getCartLinesUpdate).flatMap((Function<Storefront.CartLinesUpdatePayload, SingleSource<Storefront.CartLinesUpdatePayload>>) payload -> {
            return handleCartLinesUpdatePayload(payload);
        }).map(Storefront.CartLinesUpdatePayload::getCart).observeOn(Schedulers.io());
    }

    private static void buildCartLinesUpdateQuery(String cartId, List lines, Storefront.CartLinesUpdatePayloadQueryDefinition queryDef, Storefront.MutationQuery mutation) {
        // The id comes first here, then the update inputs, and the inputs are passed unchanged.
        mutation.cartLinesUpdate(new ID(cartId), lines, queryDef);
    }

    private static SingleSource<Storefront.CartLinesUpdatePayload> handleCartLinesUpdatePayload(Storefront.CartLinesUpdatePayload payload) throws Exception {
        if (payload.getUserErrors().isEmpty()) {
            return Single.just(payload);
        } else {
            return Single.error(new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Only cartId is converted to an ID, since the line ids arrive as ID values already.
     */
    public Single<Storefront.Cart> removeCartLines(String cartId, List<ID> lineIds, Storefront.CartLinesRemovePayloadQueryDefinition queryDef) {
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        return StorefrontObservables.mutationObservable(this.graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (mutation) -> {
            buildCartLinesRemoveQuery(cartId, lineIds, queryDef, mutation);
        }))).map(Storefront.Mutation::getCartLinesRemove).flatMap((Function<Storefront.CartLinesRemovePayload, SingleSource<Storefront.CartLinesRemovePayload>>) payload -> {
            return handleCartLinesRemovePayload(payload);
        }).map(Storefront.CartLinesRemovePayload::getCart).observeOn(Schedulers.io());
    }

    private static void buildCartLinesRemoveQuery(String cartId, List lineIds, Storefront.CartLinesRemovePayloadQueryDefinition queryDef, Storefront.MutationQuery mutation) {
        // Builds the removal with the cart id, the line ids as given, and the caller's selection.
        mutation.cartLinesRemove(new ID(cartId), lineIds, queryDef);
    }

    private static SingleSource<Storefront.CartLinesRemovePayload> handleCartLinesRemovePayload(Storefront.CartLinesRemovePayload payload) throws Exception {
        if (payload.getUserErrors().isEmpty()) {
            return Single.just(payload);
        } else {
            return Single.error(new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Sends the given list of codes for the cart and returns the cart that results.
     */
    public Single<Storefront.Cart> updateDiscountCodes(String cartId, List<String> discountCodes, Storefront.CartDiscountCodesUpdatePayloadQueryDefinition queryDef) {
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        return StorefrontObservables.mutationObservable(this.graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (mutation) -> {
            buildDiscountCodesUpdateQuery(cartId, discountCodes, queryDef, mutation);
        }))).map(Storefront.Mutation::getCartDiscountCodesUpdate).flatMap((Function<Storefront.CartDiscountCodesUpdatePayload, SingleSource<Storefront.CartDiscountCodesUpdatePayload>>) payload -> {
            return handleDiscountCodesUpdatePayload(payload);
        }).map(Storefront.CartDiscountCodesUpdatePayload::getCart).observeOn(Schedulers.io());
    }

    private static void buildDiscountCodesUpdateQuery(String cartId, List discountCodes, Storefront.CartDiscountCodesUpdatePayloadQueryDefinition queryDef, Storefront.MutationQuery mutation) {
        // Unlike the line mutations, the codes are set through an arguments callback rather than
        // passed directly to the call.
        mutation.cartDiscountCodesUpdate(new ID(cartId), args -> {
            setDiscountCodes(discountCodes, args);
        }, queryDef);
    }

    private static void setDiscountCodes(List discountCodes, Storefront.MutationQuery.CartDiscountCodesUpdateArguments args) {
        // The list goes to the discountCodes argument unchanged.
        args.discountCodes(discountCodes);
    }

    private static SingleSource<Storefront.CartDiscountCodesUpdatePayload> handleDiscountCodesUpdatePayload(Storefront.CartDiscountCodesUpdatePayload payload) throws Exception {
        if (payload.getUserErrors().isEmpty()) {
            return Single.just(payload);
        } else {
            return Single.error(new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Attaches the given buyer identity input to the cart and returns the updated cart.
     */
    public Single<Storefront.Cart> updateBuyerIdentity(String cartId, Storefront.CartBuyerIdentityInput buyerIdentity, Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition queryDef) {
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        return StorefrontObservables.mutationObservable(this.graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (mutation) -> {
            buildBuyerIdentityUpdateQuery(cartId, buyerIdentity, queryDef, mutation);
        }))).map(Storefront.Mutation::getCartBuyerIdentityUpdate).flatMap((Function<Storefront.CartBuyerIdentityUpdatePayload, SingleSource<Storefront.CartBuyerIdentityUpdatePayload>>) payload -> {
            return handleBuyerIdentityUpdatePayload(payload);
        }).map(Storefront.CartBuyerIdentityUpdatePayload::getCart).observeOn(Schedulers.io());
    }

    private static void buildBuyerIdentityUpdateQuery(String cartId, Storefront.CartBuyerIdentityInput buyerIdentity, Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition queryDef, Storefront.MutationQuery mutation) {
        // The identity input is passed through as built by the caller.
        mutation.cartBuyerIdentityUpdate(new ID(cartId), buyerIdentity, queryDef);
    }

    private static SingleSource<Storefront.CartBuyerIdentityUpdatePayload> handleBuyerIdentityUpdatePayload(Storefront.CartBuyerIdentityUpdatePayload payload) throws Exception {
        // Any user error becomes a ClientException carrying every message, in the order the
        // payload lists them.
        if (payload.getUserErrors().isEmpty()) {
            return Single.just(payload);
        } else {
            return Single.error(new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * A plain query has no payload or user-error step, so the Single emits whatever cart the query
     * root returns.
     */
    public Single<Storefront.Cart> getCart(String cartId, Storefront.CartQueryDefinition queryDef) {
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(queryDef, "query == null");
        // queryObservable and queryGraph take the place of the mutation calls. If the response has
        // no cart, RxJava's map signals a NullPointerException instead of emitting.
        return StorefrontObservables.queryObservable(this.graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (query) -> {
            buildCartQuery(cartId, queryDef, query);
        }))).map(Storefront.QueryRoot::getCart).observeOn(Schedulers.io());
    }

    private static void buildCartQuery(String cartId, Storefront.CartQueryDefinition queryDef, Storefront.QueryRootQuery query) {
        // The cart is looked up by id, and only the fields the caller's CartQueryDefinition
        // selects are requested.
        query.cart(new ID(cartId), queryDef);
    }
}
