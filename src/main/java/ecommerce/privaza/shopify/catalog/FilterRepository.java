/*
 * Fetches a shop's filter definitions through a SearchApiClient built on the given GraphClient and
 * maps the response to FilterModel objects. Any ClientException on the way is replaced by an
 * ErrorModel carrying the same message. Other errors pass through unchanged.
 */
package ecommerce.privaza.shopify.catalog;

import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.cart.ClientException;
import ecommerce.privaza.shopify.cart.SearchApiClient;
import ecommerce.privaza.shopify.service.model.ErrorModel;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.FilterFields;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import privaza.android.baselib.model.FilterModel;

public class FilterRepository {

    private final SearchApiClient client;

    public FilterRepository(GraphClient graphClient) {
        client = new SearchApiClient(graphClient);
    }


    /**
     * A fresh FilterFields query object is built on every call. Errors from both the fetch and the
     * mapping step reach wrapError.
     */
    public Single<List<FilterModel>> search(String shopName) {
        return client.fetchCollection(
                shopName,
                new FilterFields()
        )
                .map(response -> ModelMapper.toFilterModels(response))
                .onErrorResumeNext(firstError -> wrapError(firstError));
    }

    /**
     * ErrorModel must be a Throwable, since it is reassigned to the parameter. The result is
     * always an error Single, so the stream ends with the possibly replaced error.
     */
    private static SingleSource wrapError(Throwable firstOrError) throws Exception {
        firstOrError = firstOrError instanceof ClientException
                ? new ErrorModel(firstOrError.getMessage())
                : firstOrError;
        return Single.error(firstOrError);
    }
}
