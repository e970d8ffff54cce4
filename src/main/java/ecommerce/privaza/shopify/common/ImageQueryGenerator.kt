/*
 * Builds Shopify Storefront image query definitions and sized image URLs for listing, detail and
 * order screens. getImageQuery picks one of three private builders by matching the source string
 * against the pdp and order string resources, and falls back to the listing builder. Each builder
 * returns a lambda that reads AppConfig.clientInfo.imageConfigModel when the SDK runs it, and the
 * detail builder also reads a JSON config from shared preferences, to choose crop, scale and size
 * bounds. Every builder turns those choices into an ImageTransformInput through
 * imageTransformInput and passes it to url(). getCustomImageURL makes the same kind of choice for
 * a plain URL string through ImageUtility.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront.CropRegion
import com.shopify.buy3.Storefront.ImageQueryDefinition
import com.shopify.buy3.Storefront.ImageTransformInput
import ecommerce.privaza.shopify.AppResources
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.model.ImageConfigModel

/**
 * All the image queries (Storefront.ImageQueryDefinition)
 * some specific to PLP , some specific to PDP, some specific to orders
 */
object ImageQueryGenerator {

    /**
     * Only the detail builder uses size, and its default of -1 there means half the screen width.
     * An empty source, or any value that matches neither resource string, gives the listing query.
     */
    fun getImageQuery(context : Context, source: String, size : Int = -1): ImageQueryDefinition{
        // The comparison is case sensitive, and the resource strings are looked up again on each
        // call.
        if (!TextUtils.isEmpty(source) && source.equals(context.getString(AppResources.StringKeys.pdpSource)) ) {
            return getPDPImageQuery(context, size)
        }else if (!TextUtils.isEmpty(source) && source.equals(context.getString(AppResources.StringKeys.orderSource)) ) {
            return getOrderImageQuery(context)
        }else return getPLPImageQuery(context)
    }

    /**
     * Maps the global image config to getSizedImageUrl arguments. No config, or an unknown view
     * type, gives size by size with "2x". Square gives size by size. Vertical gives a second size
     * of 1.5 times size, so size 200 gives 200 and 300. Only alignment "fill" adds "crop_top".
     */
    fun getCustomImageURL(context : Context?, shopifyUrl: String?, size: Int): String{
        if (AppConfig.clientInfo.imageConfigModel == null) {
            return ImageUtility.getSizedImageUrl(shopifyUrl, size, size, "", "2x")
        } else {
            val imageConfigModel = AppConfig.clientInfo.imageConfigModel
            when (imageConfigModel.image_view_type) {
                "square" -> {
                    return if (imageConfigModel.image_alignment_type == "fill") {
                        ImageUtility.getSizedImageUrl(shopifyUrl, size, size, "crop_top", "")
                    } else {
                        ImageUtility.getSizedImageUrl(shopifyUrl, size, size, "", "")
                    }
                }
                "vertical" -> {
                    return if (imageConfigModel.image_alignment_type == "fill") {
                        ImageUtility.getSizedImageUrl(shopifyUrl, size, (size*1.5).toInt(), "crop_top", "")
                    } else {
                        ImageUtility.getSizedImageUrl(shopifyUrl, size, (size*1.5).toInt(), "", "")
                    }
                }
                else -> {
                    return ImageUtility.getSizedImageUrl(shopifyUrl, size, size, "", "2x")
                }
            }
        }
    }

    /**
     * Order thumbnails use fixed bounds of 54 in most branches, and the vertical branch passes 81
     * and 54. Scale 2 is requested only when there is no config, when the view type is unknown, or
     * for vertical with "fill".
     */
    private fun getOrderImageQuery(context : Context): ImageQueryDefinition{

        // The body runs when the SDK builds the query, not here, so it sees whatever config is set
        // at that moment.
        return ImageQueryDefinition { query ->
            var width = context.resources.getDimension(AppResources.DimenIds.defaultImageWidth).toInt()
            if (AppConfig.clientInfo.imageConfigModel == null) {
                query.id().url {arg->
                    arg.transform(
                            imageTransformInput(
                                    false, true, 54, 54))
                }.altText()
            } else {
                val imageConfigModel = AppConfig.clientInfo.imageConfigModel
                when (imageConfigModel.image_view_type) {
                    "square" -> {
                        if (imageConfigModel.half_width_px > 0) {
                            width = imageConfigModel.half_width_px / 2
                        }
                        width = 54
                        if (imageConfigModel.image_alignment_type == "fill") {
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                true, false, width, width))
                            }.altText()
                        } else {
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                false, false, width, width))
                            }.altText()
                        }
                    }
                    "vertical" -> {

                        if (imageConfigModel.half_width_px > 0) {
                            width = imageConfigModel.half_width_px / 2
                        }

                        if (imageConfigModel.image_alignment_type == "fill") {
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                true, true, 81, 54))
                            }.altText()
                        } else {
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                false, false, 81, 54))
                            }.altText()
                        }
                    }
                    else -> query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                false, true, 54, 54))
                            }.altText()
                }
            }
        }


    }

    /**
     * Listing images start from the defaultImageWidth dimension, truncated to an Int. For square
     * or vertical configs with a positive half_width_px they switch to half of it, so 400 becomes
     * 200. With no config or an unknown type the size stays at the dimension and scale 2 is
     * requested.
     */
    private fun getPLPImageQuery(context : Context): ImageQueryDefinition{

         return ImageQueryDefinition { query ->
             var width = context.resources.getDimension(AppResources.DimenIds.defaultImageWidth).toInt()
             if (AppConfig.clientInfo.imageConfigModel == null) {
                 query.id().url {arg->
                     arg.transform(
                             imageTransformInput(
                                     false, true, width, width))
                 }.altText()
             } else {
                 val imageConfigModel = AppConfig.clientInfo.imageConfigModel
                 when (imageConfigModel.image_view_type) {
                     "square" -> {
                         // A zero or negative half_width_px keeps the dimension-based width.
                         if (imageConfigModel.half_width_px > 0) {
                             width = imageConfigModel.half_width_px / 2
                         }
                         if (imageConfigModel.image_alignment_type == "fill") {
                             query.id().url {arg->
                                 arg.transform(
                                         imageTransformInput(
                                                 true, false, width, width))
                             }.altText()
                         } else {
                             query.id().url {arg->
                                 arg.transform(
                                         imageTransformInput(
                                                 false, false, width, width))
                             }.altText()
                         }
                     }
                     "vertical" -> {

                         if (imageConfigModel.half_width_px > 0) {
                             width = imageConfigModel.half_width_px / 2
                         }

                         // Vertical listing images pass 1.5 times width and width, for example 300
                         // and 200; only "fill" adds a top crop.
                         if (imageConfigModel.image_alignment_type == "fill") {
                             query.id().url {arg->
                                 arg.transform(
                                         imageTransformInput(
                                                 true, false, (width*1.5).toInt(), width))
                             }.altText()
                         } else {
                             query.id().url {arg->
                                 arg.transform(
                                         imageTransformInput(
                                                 false, false, (width*1.5).toInt(), width))
                             }.altText()
                         }
                     }
                     else -> query.id().url {arg->
                         arg.transform(
                                 imageTransformInput(
                                         false, true, width, width))
                     }.altText()
                 }
             }

        }
    }

    /**
     * The second bound is half the given size, or half the screen width when size is -1. The first
     * bound is half the imageSize dimension. A per-screen JSON config saved in shared preferences
     * takes precedence over AppConfig, and the flag below records whether that config was applied.
     */
    private fun getPDPImageQuery(context : Context, size:Int): ImageQueryDefinition{
        
        return ImageQueryDefinition { query ->

            var islabelQueryCheckDone = false

            val instance = PlobalFunctions.getInstance(context.applicationContext)
            var pdpImageSize = 0
            // Only -1 is treated as "no size". Other values, including 0, are halved directly, so
            // 0 gives 0 and 801 gives 400.
            if (size == -1) {
                pdpImageSize = instance.screenWidth / 2
            } else {
                pdpImageSize = size / 2
            }
            var defaultImageSize = context.resources.getDimension(AppResources.DimenIds.imageSize).toInt() / 2
            // The preferences file is named after the package and opened in private mode. The
            // config key is the pdp source string followed by "image_config".
            val sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

            if (sharedPreferences.contains(
                            context.getString(AppResources.StringKeys.pdpSource) + "image_config")) {

                try {
                    val imageConfigModel = ImageConfigModel()
                    val image_configstr = sharedPreferences.getString(
                            context.getString(AppResources.StringKeys.pdpSource) + "image_config", "")
                    // A missing or malformed stored value makes JSONObject throw. The empty catch
                    // below swallows it and the flag stays false, so the AppConfig path runs
                    // instead.
                    val json_image_configModel = JSONObject(image_configstr)
                    // isNull is true both for an absent key and for an explicit JSON null, so
                    // either case becomes an empty string, which then matches no view type.
                    imageConfigModel.image_alignment_type = if (json_image_configModel.isNull("image_alignment_type")) ""
                    else
                        json_image_configModel.getString(
                                "image_alignment_type")
                    imageConfigModel.image_view_type = if (!json_image_configModel.isNull("image_view_type"))
                        json_image_configModel.getString(
                                "image_view_type")
                    else ""
                    imageConfigModel.half_width_px = pdpImageSize

                    // Under the saved config, only a square view with alignment "fill" adds a top
                    // crop. Every other combination, vertical included, requests neither crop nor
                    // scale.
                    if (imageConfigModel.image_view_type.equals("square")) {
                        if (imageConfigModel.image_alignment_type.equals("fill")) {
                            // Using your images theme's approach to crop to fill (square)
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                true,
                                                false,
                                                defaultImageSize,
                                                pdpImageSize)
                                )
                            }.altText().originalSrc()
                        } else {
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                false,
                                                false,
                                                defaultImageSize,
                                                pdpImageSize)
                                )
                            }.altText().originalSrc()
                        }

                    } else {
                        query.id().url {arg->
                            arg.transform(
                                    imageTransformInput(
                                            false,
                                            false,
                                            defaultImageSize,
                                            pdpImageSize)
                            )
                        }.altText().originalSrc()
                    }
                    // Set only after a url selection has been added to the query, so the fallback
                    // below is skipped.
                    islabelQueryCheckDone = true
                } catch (e: Exception) {

                }

            }
            // In the fallback, no global config gives scale 2 without crop. Square and vertical
            // both crop to the top without scale. Any other type uses neither crop nor scale.
            if (!islabelQueryCheckDone) {
                if (AppConfig.clientInfo.imageConfigModel == null) {
                    query.id().url {arg->
                        arg.transform(imageTransformInput(false, true, defaultImageSize, pdpImageSize))
                    }.altText().originalSrc()
                } else {
                    when (AppConfig.clientInfo.imageConfigModel.image_view_type) {
                        "square" -> {
                            // Using your images theme's approach to crop to fill (square)
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                true,
                                                false,
                                                defaultImageSize,
                                                pdpImageSize)
                                )
                            }.altText().originalSrc()
                        }
                        "vertical" -> {
                            query.id().url {arg->
                                arg.transform(
                                        imageTransformInput(
                                                true,
                                                false,
                                                defaultImageSize,
                                                pdpImageSize)
                                )
                            }.altText().originalSrc()
                        }
                        else -> query.id().url {arg->
                            arg.transform(
                                    imageTransformInput(
                                            false,
                                            false,
                                            defaultImageSize,
                                            pdpImageSize)
                            )
                        }.altText().originalSrc()
                    }
                }
            }
        }
    }

     /**
      * Builds one transform. is_crop sets a top crop region and is_scale sets scale 2; when a flag
      * is false that setting is left unset. Both size arguments are always set as max bounds.
      */
     fun imageTransformInput(is_crop: Boolean, is_scale: Boolean, thumbnail_width: Int, thumbnail_height: Int): ImageTransformInput {

        val thumbnailTransformation = ImageTransformInput()
        if (is_crop) {
            thumbnailTransformation.setCrop(CropRegion.TOP)
        }

        if (is_scale) {
            thumbnailTransformation.setScale(2)
        }
        thumbnailTransformation.setMaxHeight(thumbnail_width)
        thumbnailTransformation.setMaxWidth(thumbnail_height)
        return thumbnailTransformation
    }
}
