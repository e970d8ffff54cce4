/*
 * Loads one product by id and maps it to a ProductModel list, with image URL transforms chosen
 * from the app's image config. fetchProduct builds ProductFields, or SubscriptionProductQuery with
 * size 1 when useListing is set, around an image definition from buildImageQuery. It then
 * configures MetafieldMapper and requests the single node. The image definition recomputes
 * imageSize each time define runs, starting from the product_image_size dimension and halving a
 * positive configured half width for vertical and square layouts. The transform helpers then read
 * that field.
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
import ecommerce.privaza.shopify.service.query.ProductFields;
import ecommerce.privaza.shopify.service.query.SubscriptionProductQuery;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class SingleProductFetcher {
  private final Context context;
  private final StorefrontExecutor queryExecutor;
  private final String imageHost;
  private final boolean useListing;
  /**
   * Written inside define and read by the transform helpers, so its value is whatever the most
   * recent define run computed.
   */
  private int imageSize;

  public SingleProductFetcher(GraphClient client, Context ctx, String imageHost, boolean useListing) {
    queryExecutor = new StorefrontExecutor(client);
    this.context = ctx;
    this.useListing = useListing;
    this.imageHost = imageHost;
  }

  public Single<ArrayList<ProductModel>> fetchProduct(String productId, ConfigModel configCollextionIds) {
    ID gid = new ID(IDutility.getEndPointwithID("gid://shopify/Product/", productId));
    Storefront.ProductQueryDefinition productDef = new ProductFields(buildImageQuery(), configCollextionIds.object1 != null ? (ArrayList<Storefront.HasMetafieldsIdentifier>) configCollextionIds.object1 : null,context);
    // When useListing is set, the ProductFields definition built above is replaced and a fresh
    // image definition is created for the listing query.
    if (useListing) {
      productDef = new SubscriptionProductQuery(buildImageQuery(), 1, configCollextionIds.object1 != null ? (ArrayList<Storefront.HasMetafieldsIdentifier>) configCollextionIds.object1 : null,context);
    }
    MetafieldMapper mapper = MetafieldMapper.getInstance(context);
    mapper.setCollectionId(imageHost);
    mapper.setIncludeVariants(useListing);
    return queryExecutor.fetchProductNodes(Collections.singletonList(gid), productDef, "")
        .map(mapper::toProductModels)
        .onErrorResumeNext(e -> wrapError(e));
  }

  private Storefront.ImageQueryDefinition buildImageQuery() {
    return new Storefront.ImageQueryDefinition() {
      @Override
      public void define(Storefront.ImageQuery root) {

        // Resets on every define run: the dimension is in pixels and is truncated to int, and it
        // is kept unless a positive half width overrides it below.
        imageSize = (int) context.getResources().getDimension(R.dimen.product_image_size);

        if (AppConfig.clientInfo.getImageConfigModel() != null) {

          ImageConfigModel imageConfigModel = AppConfig.clientInfo.getImageConfigModel();
          // A switch on a null view type throws NullPointerException; types other than "vertical"
          // and "square" fall to default and keep the dimension-based size.
          switch (imageConfigModel.getImage_view_type()) {
            case "vertical":
              if (imageConfigModel.getHalf_width_px() > 0) {
                // Integer division: a half width of 600 gives imageSize 300, and 601 also gives
                // 300.
                imageSize = imageConfigModel.getHalf_width_px() / 2;
              }
              // A null alignment type throws NullPointerException here; any value other than
              // "fill" takes the else branch.
              if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                root.id().url(args -> applyPortraitTransform(args)).altText();
              } else {
                root.id().url(args -> applyLandscapeTransform(args)).altText();
              }
              break;
            case "square":
              if (imageConfigModel.getHalf_width_px() > 0) {
                imageSize = imageConfigModel.getHalf_width_px() / 2;
              }
              if (imageConfigModel.getImage_alignment_type().equals("fill")) {
                root.id().url(args -> applyTopCropTransform(args)).altText();
              } else {
                root.id().url(args -> applyFitTransform(args)).altText();
              }
              break;
            default:
              root.id().url(args -> applySquareCropTransform(args)).altText();
              break;
          }
        } else {
          // With no image config the size stays at the dimension value, and the same arguments as
          // the default case's square crop are used.
          root.id().url(args -> applySquareTransform(args)).altText();
        }
      }

      private void applySquareTransform(Storefront.ImageQuery.UrlArguments args) {
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, true, imageSize, imageSize));
      }

      private void applyPortraitTransform(Storefront.ImageQuery.UrlArguments args) {
        // The third argument is 1.5 × imageSize truncated to int, so a size of 300 gives 450 and
        // 300.
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(true, false, (int) (imageSize * 1.5), imageSize));
      }

      private void applyLandscapeTransform(Storefront.ImageQuery.UrlArguments args) {
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, false, (int) (imageSize * 1.5), imageSize));
      }

      // Same arguments as applySquareTransform; the two are kept as separate helpers for the
      // default case and the no-config case.
      private void applySquareCropTransform(Storefront.ImageQuery.UrlArguments args) {
        args.transform(ImageQueryGenerator.INSTANCE.imageTransformInput(false, true, imageSize, imageSize));
      }

      private void applyFitTransform(Storefront.ImageQuery.UrlArguments args) {
        // Only maximum bounds are set, with no crop region, so both sides are capped at imageSize.
        args.transform(new Storefront.ImageTransformInput().setMaxWidth(imageSize)
            .setMaxHeight(imageSize));
      }

      private void applyTopCropTransform(Storefront.ImageQuery.UrlArguments args) {
        // Same bounds as applyFitTransform, plus a crop anchored at the top of the image.
        args.transform(new Storefront.ImageTransformInput().setMaxWidth(imageSize)
            .setMaxHeight(imageSize).setCrop(Storefront.CropRegion.TOP));
      }

    };
  }

  /**
   * Rewraps an Error as a new Error with the same message, dropping its cause; other throwables
   * are re-emitted unchanged.
   */
  private static SingleSource wrapError(Throwable e) throws Exception {
    if (e instanceof Error) {
      return Single.error(new Error(e.getMessage()));
    } else {
      return Single.error(e);
    }
  }

}
