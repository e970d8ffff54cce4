/*
 * Checks, without a network, how StorefrontObservables.queryObservable turns a GraphQL reply that
 * carries errors into a Single. replying builds a GraphCall that parses a fixed JSON body and
 * passes it straight to the callback as a successful response. A reply with errors fails the
 * stream with all messages joined, each ending in a newline. The only exception is when the data
 * holds a node of type Checkout; then the root is emitted despite the errors.
 */
package ecommerce.plobalapps.shopify.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import com.google.gson.JsonParser;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.TopLevelResponse;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorefrontObservablesTest {

    /** A call that answers at once with the given reply body. */
    private static GraphCall<Storefront.QueryRoot> replying(String body) throws Exception {
        // TopLevelResponse splits the body into its data and errors, and GraphResponse carries
        // both as one successful result even when errors is non-empty.
        TopLevelResponse top = new TopLevelResponse(JsonParser.parseString(body).getAsJsonObject());
        GraphResponse<Storefront.QueryRoot> response = new GraphResponse<>(new Storefront.QueryRoot(top.getData()), top.getErrors());
        return new GraphCall<Storefront.QueryRoot>() {
            public void cancel() {
            }

            public GraphCall<Storefront.QueryRoot> enqueue(Function1<GraphCallResult<Storefront.QueryRoot>, Unit> callback) {
                // Calls back on the caller's thread before returning, so blockingGet never waits.
                callback.invoke(new GraphCallResult.Success<>(response));
                return this;
            }

            // The handler is ignored; both overloads answer the same way.
            public GraphCall<Storefront.QueryRoot> enqueue(Handler handler, Function1<GraphCallResult<Storefront.QueryRoot>, Unit> callback) {
                return enqueue(callback);
            }
        };
    }

    @Test
    public void graphQlErrorsFailTheStreamUnlessACheckoutNodeCameBack() throws Exception {
        Throwable e = StorefrontObservables.queryObservable(replying(
                "{\"errors\":[{\"message\":\"Throttled\"},{\"message\":\"Try later\"}],\"data\":{\"shop\":null}}"))
                .ignoreElement().blockingGet();
        // Two messages give Throttled and Try later, each followed by a newline, the last one
        // included.
        assertEquals("Throttled\nTry later\n", e.getMessage());

        Storefront.QueryRoot root = StorefrontObservables.queryObservable(replying(
                "{\"errors\":[{\"message\":\"partial\"}],\"data\":{\"node\":{\"__typename\":\"Checkout\",\"id\":\"gid://shopify/Checkout/1\"}}}"))
                .blockingGet();
        // A Checkout node outweighs the partial error, so the root is emitted.
        assertTrue(root.getNode() instanceof Storefront.Checkout);

        e = StorefrontObservables.queryObservable(replying(
                "{\"errors\":[{\"message\":\"partial\"}],\"data\":{\"node\":{\"__typename\":\"Product\",\"id\":\"gid://shopify/Product/1\"}}}"))
                .ignoreElement().blockingGet();
        // The same partial error with a Product node fails the stream with just that message.
        assertEquals("partial\n", e.getMessage());
    }
}
