// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3), which is not served:
// a GraphQL call that is sent once with enqueue and can be cancelled. See GraphClient.
package com.shopify.buy3;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface GraphCall<T> {
    void cancel();

    GraphCall<T> enqueue(Function1<GraphCallResult<T>, Unit> callback);

    GraphCall<T> enqueue(Handler callbackHandler, Function1<GraphCallResult<T>, Unit> callback);
}
