/*
 * Loads product variants from a comma-separated id string and maps them with
 * MetafieldMapper.toVariantProductModels. Each id becomes a ProductVariant global id, and all of
 * them are fetched in one request through VariantQueryDefinition. Image URLs use transforms sized
 * from half the screen width and half the product_image_width dimension. The configured view type
 * chooses which ImageQueryGenerator flags are passed.
 */
package ecommerce.privaza.shopify.products.fetch;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.cart.StorefrontExecutor;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.service.query.VariantQueryDefinition;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;

public final class VariantFetcher {
  private final Context context;
  private final StorefrontExecutor queryExecutor;
  private int imageSize = 250;

  public VariantFetcher(GraphClient client, Context ctx) {
    queryExecutor = new StorefrontExecutor(client);
    this.context = ctx;
  }

  public Single<ArrayList<ProductModel>> fetchVariants(String productIds) {
    // As with split elsewhere, trailing empty pieces are dropped but inner empty pieces become
    // ids.
    String[] ids = productIds.split(",");
    List<ID> gids = new ArrayList<>();
    for (int i = 0; i < ids.length; i++) {
      gids.add(new ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", ids[i])));
    }
    MetafieldMapper mapper = MetafieldMapper.getInstance(context);
    return queryExecutor.fetchVariantNodes(gids, new VariantQueryDefinition(buildImageQuery()))
        .map(mapper::toVariantProductModels)
        .onErrorResumeNext(e -> wrapError(e));
  }

  private static SingleSource wrapError(Throwable e) throws Exception {
    if (e instanceof Error) {
      return Single.error(new Error(e.getMessage()));
    } else {
      return Single.error(e);
    }
  }

  private Storefront.ImageQueryDefinition buildImageQuery() {
    return new Storefront.ImageQueryDefinition() {
      @Override
      public void define(Storefront.ImageQuery root) {

        // Integer division: a screen width of 1080 gives 540.
        int maxW = PlobalFunctions.getInstance(context.getApplicationContext()).getScreenWidth() / 2;

        // The cast happens before the division, so a dimension of 300.7 becomes 300 and then 150.
        int maxH = (int) context.getResources().getDimension(R.dimen.product_image_width) / 2;

        if (AppConfig.clientInfo.getImageConfigModel() != null) {
          switch (AppConfig.clientInfo.getImageConfigModel().getImage_view_type()) {
            // "square" and "vertical" share the portrait flags; any other type, and a missing
            // config, take the two branches below.
            case "square":
            case "vertical":
              // maxH goes in as the helper's first size and maxW as its second, so
              // imageTransformInput receives the height-derived value as its third argument.
              root.id().url(args -> applyPortraitTransform(maxH, maxW, args)).altText();
              break;
            default:
              root.id().url(args -> applyLandscapeTransform(maxH, maxW, args)).altText();
              break;
          }
        } else {
          // With no image config, the crop flag is passed instead of either orientation flag.
          root.id().url(args -> applyCropTransform(maxH, maxW, args)).altText();
        }
      }

      // The parameters are forwarded in the order received; the callers pass maxH as imageSize and
      // maxW as imageSizeH.
      private void applyPortraitTransform(int imageSize, int imageSizeH, Storefront.ImageQuery.UrlArguments args) {
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(true, false, imageSize, imageSizeH));
      }

      private void applyLandscapeTransform(int imageSize, int imageSizeH, Storefront.ImageQuery.UrlArguments args) {
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, false, imageSize, imageSizeH));
      }

      private void applyCropTransform(int imageSize, int imageSizeH, Storefront.ImageQuery.UrlArguments args) {
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, true, imageSize, imageSizeH));
      }
    };
  }

}
