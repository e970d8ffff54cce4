/*
 * Re-fetches products already held as ProductModel objects and merges fresh Storefront data into
 * that list. The ids of the given list become product global ids and are fetched in one request
 * with SimpleProductQuery. Results go through ModelMapper.updateProductVariants when useHandles is
 * set, and otherwise through updateProductDetails with the locale. The first constructor sets
 * useHandles from its useCurrencyCodes flag. The second sets the metafield options and leaves
 * useHandles false.
 */
package ecommerce.privaza.shopify.products.fetch;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.cart.StorefrontExecutor;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.SimpleProductQuery;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ProductModel;

public final class ProductListRefresher {
  private final Context context;
  private final StorefrontExecutor queryExecutor;
  private final boolean mapImages;
  /**
   * Only the first constructor sets this field, so it is always false for instances built with the
   * metafield constructor.
   */
  private boolean useHandles;
  private boolean hasMetafields;
  /**
   * Stays null unless the second constructor is used; it is handed to SimpleProductQuery only on
   * the non-handle path.
   */
  private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers =null;
  private String locale;

  public ProductListRefresher(GraphClient client, Context ctx, String locale, boolean useCurrencyCodes, boolean mapImages) {
    queryExecutor = new StorefrontExecutor(client);
    this.context = ctx;
    this.mapImages = mapImages;
    this.locale = locale;
    this.useHandles = useCurrencyCodes;

  }

  public ProductListRefresher(GraphClient client, Context ctx, String locale, boolean mapImages,boolean hasMetafields,ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
    queryExecutor = new StorefrontExecutor(client);
    this.context = ctx;
    this.mapImages = mapImages;
    this.locale = locale;
    this.hasMetafields = hasMetafields;
    this.metafieldIdentifiers = metafieldIdentifiers;

  }

  /**
   * productList must not be null; an empty list produces an empty id list, which is still sent to
   * fetchByIds.
   */
  public Single<ArrayList<ProductModel>> refreshProducts(ArrayList<ProductModel> productList) {
    List<ID> gids = new ArrayList<>();
    for (int i = 0; i < productList.size(); i++) {
      gids.add(new ID(IDutility.getEndPointwithID("gid://shopify/Product/", productList.get(i).getProduct_id())));
    }

    // The boolean is turned into the string "true" to select the SimpleProductQuery string
    // constructor.
    Storefront.ProductQueryDefinition productDef =  useHandles?new SimpleProductQuery(useHandles+""):new SimpleProductQuery(this.hasMetafields,this.metafieldIdentifiers);

    Single<List<Storefront.Product>> productsObservable;
    // locale must be non-null or this line throws NullPointerException; "checkout" in any letter
    // case selects the "checkout" mode, and every other value sends an empty string.
    if(this.locale.equalsIgnoreCase("checkout")){
      productsObservable = queryExecutor.fetchByIds(gids, productDef, "checkout");
    } else {
      productsObservable = queryExecutor.fetchByIds(gids, productDef, "");
    }

    // The same productList passed in is handed to the mapper, together with the fetched products,
    // on both paths.
    if(useHandles){
      return productsObservable
              .map((products) -> mapProductsWithImages(productList, products))
              .onErrorResumeNext(e -> wrapError(e));
    }

    return productsObservable
            .map((products) -> mapProducts(productList, products))
        .onErrorResumeNext(e -> wrapError(e));
  }

  private ArrayList<ProductModel> mapProductsWithImages(ArrayList<ProductModel> products, List<Storefront.Product> remoteProducts) throws Exception {
    return ModelMapper.updateProductVariants(context, remoteProducts, products, mapImages);
  }

  private ArrayList<ProductModel> mapProducts(ArrayList<ProductModel> products, List<Storefront.Product> remoteProducts) throws Exception {
    return ModelMapper.updateProductDetails(context, remoteProducts, products, mapImages, locale);
  }

  /**
   * Same rewrapping as in the other fetchers: an Error keeps only its message, and anything else
   * passes through unchanged.
   */
  private static SingleSource wrapError(Throwable e) throws Exception {
    if (e instanceof Error) {
      return Single.error(new Error(e.getMessage()));
    } else {
      return Single.error(e);
    }
  }


}
