package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.privaza.shopify.cart.StorefrontExecutor;
import ecommerce.privaza.shopify.mapping.MetafieldMapper;
import ecommerce.privaza.shopify.service.query.ProductPreviewFields;

import io.reactivex.Single;

import java.util.ArrayList;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;

/**
 * Searches Shopify products by title prefix and maps them to product models.
 */
public final class ProductSearch {
    private final StorefrontExecutor api;
    private final Context context;

    public ProductSearch(com.shopify.buy3.i client, Context context) {
        this.api = new StorefrontExecutor(client);
        this.context = context;
    }

    /**
     * The mapper gets the raw name, while the server query is a title prefix: "shoe" becomes
     * "title:shoe*". Up to 100 results are asked for.
     */
    public Single<ArrayList<ProductModel>> searchProducts(String productName) {
        MetafieldMapper mapper = MetafieldMapper.from(context);
        mapper.setQuery(productName);

        // productName is put into the search string as it is, so spaces or query syntax in it
        // change the search.
        String query = "title:" + productName + "*";

        return api.queryProducts(query, "", 100, new ProductPreviewFields(imageQuery()))
                .map(mapper::mapSearchResults)
                .onErrorResumeNext(ProductSearch::mapError);
    }

    /**
     * An Error is rethrown as a new Error holding only its message; anything else passes through
     * unchanged.
     */
    private static io.reactivex.SingleSource mapError(Throwable throwable) throws Exception {
        return Single.error(throwable instanceof Error ? new Error(throwable.getMessage()) : throwable);
    }

    /**
     * Creates URL request for image
     *
     * @return fields to retrieve from image URL
     */
    private Storefront.ImageQueryDefinition imageQuery() {
        return new Storefront.ImageQueryDefinition() {
            @Override
            public void define(Storefront.ImageQuery q) {
                PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
                // Half the screen width is the width cap; the height cap is half of
                // productImageSize.
                int screenWidth = plobalFunctions.getScreenWidth() / 2;
                int screenHeight = (int) context.getResources().getDimension(AppResources.DimenIds.productImageSize) / 2;

                if (AppConfig.clientInfo.getImageConfigModel() != null) {
                    switch (AppConfig.clientInfo.getImageConfigModel().getImage_view_type()) {
                        case "square":
                            // Square uses the width for both bounds, so the crop is square.
                            q.id().url(arguments -> {
                                arguments.transform(new Storefront.ImageTransformInput()
                                        .setMaxWidth(screenWidth)  // Set your desired max width for product image.
                                        .setMaxHeight(screenWidth).setCrop(Storefront.CropRegion.CENTER));  // Set your desired max height for product image.
                            }).altText();
                            break;
                        case "vertical":
                            q.id().url(arguments -> {
                                arguments.transform(new Storefront.ImageTransformInput()
                                        .setMaxWidth(screenWidth)  // Set your desired max width for product image.
                                        .setMaxHeight(screenHeight).setCrop(Storefront.CropRegion.CENTER));  // Set your desired max height for product image.
                            }).altText();
                            break;
                        // Vertical and other non-square types send the same center crop, bounded
                        // by width and height.
                        default:
                            q.id().url(arguments -> {
                                arguments.transform(new Storefront.ImageTransformInput()
                                        .setMaxWidth(screenWidth)  // Set your desired max width for product image.
                                        .setMaxHeight(screenHeight).setCrop(Storefront.CropRegion.CENTER));  // Set your desired max height for product image.
                            }).altText();
                            break;
                    }
                }else {
                    q.id().url(arguments -> {
                        arguments.transform(new Storefront.ImageTransformInput()
                                .setMaxWidth(screenWidth)  // Set your desired max width for product image.
                                .setMaxHeight(screenHeight).setScale(2));  // Set your desired max height for product image.
                    })
                            .altText();
                }
            }
        };

    }
}
