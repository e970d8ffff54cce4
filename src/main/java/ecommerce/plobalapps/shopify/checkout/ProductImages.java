package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.privaza.shopify.cart.StorefrontExecutor;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.query.ProductPreviewFields;

import io.reactivex.Single;

import java.util.ArrayList;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ImageInfo;

/** Fetches a Shopify product and maps its images. */
public final class ProductImages {
    private final StorefrontExecutor api;
    private final Context context;

    public ProductImages(com.shopify.buy3.i client, Context context) {
        this.api = new StorefrontExecutor(client);
        this.context = context;
    }

    /**
     * A null or empty crop region falls back to "center" before the query is built.
     */
    public Single<ArrayList<ImageInfo>> fetchImages(String handle, boolean includeVideos, String cropRegion) {
        if (cropRegion == null || cropRegion.isEmpty()) {
            cropRegion = "center";
        }
        return api.fetchProduct(handle, new ProductPreviewFields(imageQuery(cropRegion)))
                .map(product -> ModelMapper.getProductImages(product, includeVideos))
                .onErrorResumeNext(ProductImages::mapError);
    }

    /**
     * An Error is rethrown as a new Error holding only its message; anything else passes through
     * unchanged.
     */
    private static io.reactivex.SingleSource mapError(Throwable throwable) throws Exception {
        return Single.error(throwable instanceof Error
                ? new Error(throwable.getMessage())
                : throwable);
    }

    private Storefront.ImageQueryDefinition imageQuery(String cropRegion) {
        return new Storefront.ImageQueryDefinition() {
            @Override
            public void define(Storefront.ImageQuery query) {
                // Half the screen width and half of productImageSize: a 1080 px screen gives a 540
                // px maximum width.
                int screenWidth = PlobalFunctions.getInstance(context.getApplicationContext()).getScreenWidth() / 2;
                int screenHeight = (int) context.getResources().getDimension(AppResources.DimenIds.productImageSize) / 2;
                if (AppConfig.clientInfo.getImageConfigModel() != null) {
                    switch (AppConfig.clientInfo.getImageConfigModel().getImage_view_type()) {
                        case "square":
                        case "vertical":
                            query.id().url(arguments -> cropTransform(screenWidth, screenHeight, cropRegion, arguments)).altText();
                            break;
                        default:
                            query.id().url(arguments -> plainTransform(screenWidth, screenHeight, cropRegion, arguments)).altText();
                            break;
                    }
                } else {
                    query.id().url(arguments -> scaledTransform(screenWidth, screenHeight, cropRegion, arguments)).altText();
                }
            }

            private void cropTransform(int maxWidth, int maxHeight, String cropRegion, Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(imageTransform(true, false, maxWidth, maxHeight, cropRegion));
            }

            private void plainTransform(int maxWidth, int maxHeight, String cropRegion, Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(imageTransform(false, false, maxWidth, maxHeight, cropRegion));
            }

            private void scaledTransform(int maxWidth, int maxHeight, String cropRegion, Storefront.ImageQuery.UrlArguments arguments) {
                arguments.transform(imageTransform(false, true, maxWidth, maxHeight, cropRegion));
            }
        };
    }

    /**
     * crop applies the upper-cased cropRegion as the crop enum; scale requests 2x. Width and
     * height caps are always set.
     */
    private Storefront.ImageTransformInput imageTransform(boolean crop, boolean scale, int maxWidth, int maxHeight, String cropRegion) {
        Storefront.ImageTransformInput transform = new Storefront.ImageTransformInput();
        transform.setMaxWidth(maxWidth);
        transform.setMaxHeight(maxHeight);
        if (crop) {
            transform.setCrop(Storefront.CropRegion.fromGraphQl(cropRegion.toUpperCase()));
        }
        if (scale) {
            transform.setScale(2);
        }
        return transform;
    }
}
