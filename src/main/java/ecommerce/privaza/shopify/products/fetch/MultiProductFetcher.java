/*
 * Loads several products from a comma-separated id string and maps them to ProductModel objects.
 * Each id becomes a product global id, and StorefrontExecutor fetches all of them in one node
 * request. The node definition is ProductFields, or SubscriptionProductQuery with image size 1
 * when singleImage is set. The MetafieldMapper is configured before mapping. Error instances are
 * rewrapped as a new Error that carries only the message, and other throwables pass through.
 */
package ecommerce.privaza.shopify.products.fetch;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.cart.StorefrontExecutor;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.service.query.ProductFields;
import ecommerce.privaza.shopify.service.query.SubscriptionProductQuery;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class MultiProductFetcher {
  private final Context context;
  private final StorefrontExecutor queryExecutor;
  private final String imageHost;
  private final boolean singleImage;

  public MultiProductFetcher(GraphClient client, Context ctx, String imageHost, boolean singleImage) {
    queryExecutor = new StorefrontExecutor(client);
    this.context = ctx;
    this.singleImage = singleImage;
    this.imageHost = imageHost;
  }

  public Single<ArrayList<ProductModel>> fetchProductsByIds(String productIds, ConfigModel configCollectionIds) {
    // split drops trailing empty pieces ("1,2," gives two ids) but keeps inner ones, so "1,,2"
    // yields three entries, one of them empty.
    String[] ids = productIds.split(",");
    List<ID> gids = new ArrayList<>();
    for (int i = 0; i < ids.length; i++) {
      gids.add(new ID(IDutility.getEndPointwithID("gid://shopify/Product/", ids[i])));
    }
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    // object1 is cast unchecked to a list of metafield identifiers; any other type fails with
    // ClassCastException while the definition is being built.
    Storefront.ProductQueryDefinition productDef = new ProductFields(ImageQueryGenerator.INSTANCE.getImageQuery(context, imageHost, -1), configCollectionIds.object1 != null ? (ArrayList<Storefront.HasMetafieldsIdentifier>) configCollectionIds.object1 : null, this.context);
    if (singleImage) {
      productDef = new SubscriptionProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, imageHost, -1), 1, configCollectionIds.object1 != null ? (ArrayList<Storefront.HasMetafieldsIdentifier>) configCollectionIds.object1 : null,this.context);
    }
    // imageHost is passed to setCollectionId, and singleImage decides whether variants are
    // included when the nodes are mapped.
    MetafieldMapper mapper = MetafieldMapper.getInstance(context);
    mapper.setCollectionId(imageHost);
    mapper.setIncludeVariants(singleImage);
    return queryExecutor.fetchProductNodes(gids, productDef, "")
        .map(mapper::toProductModels)
        .onErrorResumeNext(e -> wrapError(e));
  }

  /**
   * Keeps only the message of an Error, so its cause and stack trace are dropped; other throwables
   * are re-emitted as they are.
   */
  private static SingleSource wrapError(Throwable e) throws Exception {
    if (e instanceof Error) {
      return Single.error(new Error(e.getMessage()));
    } else {
      return Single.error(e);
    }
  }
}
