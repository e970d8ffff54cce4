package ecommerce.privaza.shopify.account;

import android.content.Context;

import kotlin.Unit;

import com.shopify.a.a.e_2;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.i;
import com.shopify.buy3.q;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.ProductFields;

import java.util.ArrayList;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Fetches one product through the node query, building a global id from the plain product id.
 */
public final class ProductByIdQuery {

    private final ClientFactory dispatcher;
    private final i graphClient;
    private final Context context;
    private final String shopDomain;
    private int imageSize = 240;

    public ProductByIdQuery(ClientFactory dispatcher, i graphClient, Context context, String shopDomain) {
        this.dispatcher = dispatcher;
        this.graphClient = graphClient;
        this.context = context;
        this.shopDomain = shopDomain;
    }

    public ServiceCallbacks.MarkerCallback fetchProductById(String productId, ConfigModel configModel, int imageWidth , ServiceCallbacks.ResponseCallback<ProductModel> responseHandler) {

        e_2 graphId = new e_2(IDutility.getEndPointwithID("gid://shopify/Product/",productId));
        Storefront.QueryRootQuery query =
                Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
                        rootQuery -> this.addNodeQuery(graphId, imageWidth, configModel, rootQuery));

        q call = this.graphClient.a(query);

        call.a(this.dispatcher.getHandler(), (response) -> deliverProductById(responseHandler, response));

        // The marker calls the query call's a() method when invoked, so the caller can act on the
        // in-flight request.
        return call::a;
    }


    private void addNodeQuery(e_2 graphId, int imageWidth, ConfigModel configModel, Storefront.QueryRootQuery query) {

        query.node(graphId, (nodeQuery) -> addProductNodeFields(imageWidth, configModel, nodeQuery));

    }

    private void addProductNodeFields(int imageWidth, ConfigModel configModel, Storefront.NodeQuery nodeQuery) {

        // onProduct only selects fields when the node is a Product; any other node type comes back
        // without them.
        nodeQuery.onProduct(new ProductFields(ImageQueryGenerator.INSTANCE.getImageQuery(this.context, shopDomain, imageWidth), configModel.object1 != null ? (ArrayList) configModel.object1 : null, this.context));

    }

    private Unit deliverProductById(ServiceCallbacks.ResponseCallback responseHandler, h response) {

        if (response instanceof h.b_2) {

            h.b_2 successResponse = (h.b_2) response;

            // Unlike the handle lookup, GraphQL errors are not checked here, so a response with
            // errors and no node reaches onError(null) with no message.
            Storefront.QueryRoot queryRoot = (Storefront.QueryRoot) successResponse.a().a();

            if(queryRoot != null && queryRoot.getNode() != null) {

                // The cast assumes the node is a Product; an id of another type would throw
                // ClassCastException.
                Storefront.Product product = (Storefront.Product)queryRoot.getNode();

                ProductModel model = ModelMapper.toProductModel(this.context, product, shopDomain, null, false);
                if (model != null) {

                    responseHandler.onResponse(model);

                } else {
                    responseHandler.onError(null);
                }
            }
            else {
                responseHandler.onError(null);
            }

        } else {

            h.a_2 errorResponse = (h.a_2) response;

            responseHandler.onError(errorResponse.a());

        }

        return Unit.INSTANCE;
    }


}
