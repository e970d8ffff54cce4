package ecommerce.privaza.shopify.account;

import android.content.Context;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.i;
import com.shopify.buy3.q;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.ProductFields;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Builds and sends a Storefront query for one product looked up by its handle, and routes the
 * result to a response callback.
 */
public final class ProductByHandleQuery {

    private final ClientFactory dispatcher;
    private final i graphClient;
    private final Context context;
    private final String shopDomain;
    /**
     * Never read in this class; the image width comes from the caller's imageWidth argument
     * instead.
     */
    private int imageSize = 240;

    public ProductByHandleQuery(ClientFactory dispatcher, i graphClient, Context context, String shopDomain) {
        this.dispatcher = dispatcher;
        this.graphClient = graphClient;
        this.context = context;
        this.shopDomain = shopDomain;
    }

    /**
     * Returns immediately; the callback fires later on the dispatcher's handler. The returned
     * marker calls the query call's a() method, so holding it lets the caller act on the in-flight
     * request.
     */
    public ServiceCallbacks.MarkerCallback fetchProduct(String productHandle, ConfigModel configModel, int imageWidth , ServiceCallbacks.ResponseCallback<ProductModel> responseHandler) {

        Storefront.QueryRootQuery query =
                Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                        rootQuery -> this.addProductFields(productHandle, imageWidth, configModel, rootQuery));

        q call = this.graphClient.a(query);

        call.a(this.dispatcher.getHandler(), (response) -> deliverProduct(responseHandler, response));

        return call::a;

    }

    private void addProductFields(String productHandle, int imageWidth, ConfigModel configModel, Storefront.QueryRootQuery query) {

        // configModel.object1 is cast to ArrayList unchecked, so anything else stored there fails
        // with a ClassCastException while the query is being built.
        query.product(
                (arguments) -> applyProductHandle(productHandle, arguments), new ProductFields(ImageQueryGenerator.INSTANCE.getImageQuery(this.context, shopDomain, imageWidth), configModel.object1 != null ? (ArrayList) configModel.object1 : null, this.context));

    }

    private static void applyProductHandle(String productHandle, Storefront.QueryRootQuery.ProductArguments arguments) {

        arguments.handle(productHandle);

    }

    private Unit deliverProduct(ServiceCallbacks.ResponseCallback responseHandler, h response) {

        // Any response that is not h.b_2 is treated as h.a_2; a third subtype would fail the cast
        // below.
        if (response instanceof h.b_2) {

            h.b_2 successResponse = (h.b_2) response;

            // c() reports GraphQL errors on an otherwise delivered response, so the data is read
            // only when it is false.
            if (!successResponse.a().c()) {

                Storefront.QueryRoot queryRoot = (Storefront.QueryRoot) successResponse.a().a();

                if (queryRoot.getProduct() != null) {

                    Storefront.Product product = queryRoot.getProduct();
                    // The empty shop domain here differs from ProductByIdQuery, which passes
                    // shopDomain.
                    ProductModel model = ModelMapper.toProductModel(this.context, product, "", null, false);
                    if (model != null) {

                        responseHandler.onResponse(model);

                    } else {
                        responseHandler.onError(null);
                    }

                } else {

                    // A missing product gives a Throwable with an empty message, while a mapping
                    // failure passes null, so callers must handle both forms.
                    responseHandler.onError(new Throwable(""));

                }

            } else {

                List<d_2> graphErrors = successResponse.a().b();

                // Only the first GraphQL error message is forwarded; the rest are dropped.
                if (graphErrors != null && graphErrors.size() > 0) {

                    responseHandler.onError(new Throwable(graphErrors.get(0).a()));

                } else {

                    responseHandler.onError(null);

                }

            }

        } else {

            h.a_2 errorResponse = (h.a_2) response;

            responseHandler.onError(errorResponse.a());

        }

        return Unit.INSTANCE;
    }

}
