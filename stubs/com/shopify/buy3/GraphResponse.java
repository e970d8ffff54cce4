// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3): a GraphQL reply, its
// data and its top-level errors. See GraphClient.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    public GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    public T getData() {
        return data;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public boolean getHasErrors() {
        return !errors.isEmpty();
    }
}
