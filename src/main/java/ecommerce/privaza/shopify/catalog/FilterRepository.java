package ecommerce.privaza.shopify.catalog;

import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.cart.ClientException;
import ecommerce.privaza.shopify.cart.SearchApiClient;
import ecommerce.privaza.shopify.service.model.ErrorModel;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.FilterFields;

import io.a.j_2;
import io.a.n;

import java.util.List;

import privaza.android.baselib.model.FilterModel;

public class FilterRepository {

    private final SearchApiClient client;

    public FilterRepository(GraphClient graphClient) {
        client = new SearchApiClient(graphClient);
    }


    public j_2<List<FilterModel>> search(String shopName) {
        return client.query(
                shopName,
                new FilterFields()
        )
                .b(response -> ModelMapper.toFilterModels(response))
                .c(firstError -> wrapError(firstError));
    }

    private static n wrapError(Throwable firstOrError) throws Exception {
        // A ClientException is swapped for an ErrorModel carrying only its message; every other
        // error passes through unchanged.
        firstOrError = firstOrError instanceof ClientException
                ? new ErrorModel(firstOrError.getMessage())
                : firstOrError;
        // Returns a stream that only signals the error, so mapping failures reach subscribers.
        return j_2.a(firstOrError);
    }
}
