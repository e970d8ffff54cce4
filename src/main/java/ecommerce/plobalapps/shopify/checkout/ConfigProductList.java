package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.cart.StorefrontExecutor;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.service.query.SubscriptionProductQuery;

import io.reactivex.Single;

import java.util.ArrayList;

import privaza.android.baselib.model.ConfigModel;

/**
 * Reads products matching a tag for a config block, with an optional small page size for the
 * nested query.
 */
public final class ConfigProductList {
    private final StorefrontExecutor api;
    private final Context context;
    /**
     * 250 per nested page by default; useSmallPage lowers it to 1 on the first fetch, and the
     * change persists for later calls on this instance.
     */
    private int pageSize = 250;
    private boolean useSmallPage;

    public ConfigProductList(com.shopify.buy3.i client, Context context, boolean useSmallPage){
        this.api = new StorefrontExecutor(client);
        this.context = context;
        this.useSmallPage = useSmallPage;
    }


    public Single<ConfigModel> fetchConfigProducts(String tag, ConfigModel configModel, String orderBy) {

        if (useSmallPage){
            pageSize = 1;
        }
        MetafieldMapper mapper = MetafieldMapper.from(context);
        // Six products are requested. object1 is cast to a raw ArrayList only when set, otherwise
        // null is passed.
        return api.queryProducts(tag, orderBy, 6, new SubscriptionProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, "", -1), pageSize, configModel.object1 != null ? (ArrayList) configModel.object1 : null, context))
                .map(mapper::toConfigModel)
                .onErrorResumeNext(ConfigProductList::mapError);
    }

    /**
     * An Error is rethrown as a new Error holding only its message; anything else passes through
     * unchanged.
     */
    private static io.reactivex.SingleSource mapError(Throwable throwable) throws Exception {
        return Single.error(throwable instanceof Error ? new Error(throwable.getMessage()) : throwable);
    }
}
