package ecommerce.privaza.shopify.mapping;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.graphql.support.ID;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.b.a_2;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscountModel;
import ecommerce.privaza.shopify.service.model.CartLine;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.FulfillmentModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.privaza.shopify.service.model.PaymentModel;
import ecommerce.privaza.shopify.service.model.ShopModel;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.SubscriptionModel;
import privaza.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * Has no fields and every method is static; each method works only from its arguments, the
 * Context's package-named shared preferences and, in toCurrencyArray, the global
 * AppConfig.clientInfo.
 */
public final class ModelMapper {

    /**
     * Builds a ProductModel from a Storefront product, or returns null when the product must be
     * hidden: when it is unavailable and hiding is on for this source, or when it fails the tag
     * filter. option names the screen the product comes from and selects which out-of-stock
     * setting applies. A non-empty filterTags list requires the product to carry the tags.
     * showUnavailableVariants is passed on to toVariants. Callers must expect null.
     */
    public static ProductModel toProductModel(
            Context context, Storefront.Product from, String option, ArrayList<String> filterTags, boolean showUnavailableVariants) {
        // property stays empty when option is empty or matches none of the listed sources. In that
        // case the Utility lookup below is skipped and out-of-stock products stay visible.
        String property = "";
        if(!TextUtils.isEmpty(option)){
            if(option.equalsIgnoreCase(context.getString(AppResources.StringKeys.product_source_home))){
                property = context.getString(AppResources.StringKeys.show_out_of_stock_home);
            }else if(option.equalsIgnoreCase(context.getString(AppResources.StringKeys.product_source_wishlist))){
                property = context.getString(AppResources.StringKeys.show_out_of_stock_wishlist);
            }else if(option.equalsIgnoreCase(context.getString(AppResources.StringKeys.product_source_search))){
                property = context.getString(AppResources.StringKeys.show_out_of_stock_search);
            }else if(option.equalsIgnoreCase(context.getString(AppResources.StringKeys.product_source_collection))){
                property = context.getString(AppResources.StringKeys.show_out_of_stock_collection);
            }else if(option.equalsIgnoreCase(context.getString(AppResources.StringKeys.product_source_recently_viewed))){
                property = context.getString(AppResources.StringKeys.show_out_of_stock_recently_viewed);
            }else if(option.equalsIgnoreCase(context.getString(AppResources.StringKeys.show_out_of_stock_related))){
                property = context.getString(AppResources.StringKeys.show_out_of_stock_related);
            }
        }

        // isOutOfStock here means "out-of-stock products may be shown" for this source; it is not
        // the product's own stock state. It starts as true, and only a Utility lookup for a
        // recognised source can turn it off.
        boolean isOutOfStock = true;
        if(!TextUtils.isEmpty(property)){
            isOutOfStock = Utility.getInstance(context).showOutOfStockProducts(property);
        }

        // Example: the source is home and the home setting is off, so isOutOfStock is false. A
        // product whose availableForSale is false then returns null here, before any other mapping
        // work is done.
        if (!isOutOfStock && !from.getAvailableForSale()) {
            return null;
        }
        ProductModel result = new ProductModel();

        // The Gson instance is used only at the very end, to serialise the finished model into its
        // jsonObject field.
        final Gson gson = new Gson();
        if(from.getCollections() != null){
            List<Storefront.CollectionEdge> list = from.getCollections().getEdges();
            if(list != null && list.size() > 0){
                ArrayList<String> collection_id_list = new ArrayList<>();
                ArrayList<String> collection_title_list = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Storefront.Collection collection = list.get(i).getNode();
                    if(collection != null){
                        String col_id = collection.getId().toString();
                        if(col_id.contains("gid://shopify/Collection/")){
                            col_id = col_id.replace("gid://shopify/Collection/","");
                        }
                        collection_id_list.add(col_id);
                        collection_title_list.add(collection.getTitle());
                    }
                }
                result.setLinked_collection_ids(collection_id_list);
                result.setLinked_collection_title(collection_title_list);
            }
        }

        // The apptextstyle preference is read from the shared preferences named after the package.
        // When it equals capitalize (case ignored), the description, title and vendor are
        // uppercased. The description HTML is uppercased as a whole, tag names included.
        String appStyle = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("apptextstyle", "");
        if (!TextUtils.isEmpty(appStyle) && appStyle.equalsIgnoreCase("capitalize")) {
            if (from.getDescriptionHtml() != null) {
                result.setDescription(from.getDescriptionHtml().toUpperCase());
            }
            result.setTitle(from.getTitle().toUpperCase());
            result.setVendor(from.getVendor().toUpperCase());
        } else {
            if (from.getDescriptionHtml() != null) {
                result.setDescription(from.getDescriptionHtml());
            }
            result.setTitle(from.getTitle());
            result.setVendor(from.getVendor());
        }
        // The product id is reduced to its bare number in the same way. updateProductVariants and
        // updateProductDetails later compare this value with getProduct_id to find the model to
        // update.
        String product_id = from.getId().toString();
        if(product_id.contains("gid://shopify/Product/")){
            product_id = product_id.replace("gid://shopify/Product/","");
        }
        result.setProduct_id(product_id);
        result.setProductHandle(from.getHandle());
        result.setProductURL(from.getOnlineStoreUrl());

        if(from.getCreatedAt() != null){
            result.setCreated_at(from.getCreatedAt().toString());
        }

        if(from.getUpdatedAt() != null){
            result.setUpdated_at(from.getUpdatedAt().toString());
        }
        if(from.getPublishedAt() != null){
            result.setPublished_at(from.getPublishedAt().toString());
        }else {
            result.setPublished_at("published_at");
        }

        if(from.getProductType() != null){
            result.setProduct_type_new(from.getProductType().toString());
        }
        // Each filter tag is compared with every product tag after the product tag is lowercased
        // and its spaces are replaced by hyphens. For example, the product tag Summer Sale matches
        // the filter summer-sale.
        if (from.getTags()!=null && from.getTags().size() > 0) {
            List<String> producTags = from.getTags();
            if (filterTags!=null && filterTags.size()>0){
                int i;
                // found counts matching pairs of filter tag and product tag, and the product is
                // kept only when that count equals the number of filter tags. Example: filters
                // [red, small] and tags [Red, Small, Cotton] give found = 2, so the product stays;
                // tags [Red, Cotton] give 1, so null is returned.
                int found = 0;
                for(i=0; i<filterTags.size();i++){
                    int j;
                    for(j=0; j<producTags.size();j++){
                        if(producTags.get(j).toLowerCase().replace(" ","-").equalsIgnoreCase(filterTags.get(i)))
                        {
                            found = found+1;
                        }
                    }
                }
                if(found!=filterTags.size()){
                    return null;
                }
            }
            // Tags are stored as one comma-joined string in their original case; the hyphenated
            // form is used only for matching.
            result.setTags(TextUtils.join(",", from.getTags()));
        } else  if(filterTags!=null && filterTags.size()>0){
            return null;
        }
        // planArray gets one JSON entry for each selling plan that has at least one price
        // adjustment, keyed by the plan's global id. The variant loop further down looks up
        // discountType and discountValue in it by that id.
        JSONArray planArray = new JSONArray();

        if (from.getSellingPlanGroups() != null) {
            ArrayList<SubscriptionModel> list = new ArrayList<>();
            for (Storefront.SellingPlanGroupEdge edge : from.getSellingPlanGroups().getEdges()) {
                Storefront.SellingPlanGroup sellingPlanGroup = edge.getNode();
                String sellingPlanGroupName = sellingPlanGroup.getName();
                for (Storefront.SellingPlanEdge sellingPlanEdge : sellingPlanGroup.getSellingPlans().getEdges()) {
                    ID sellingPlanId = sellingPlanEdge.getNode().getId();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Only the first price adjustment of a plan is recorded. A plan without
                        // adjustments gets no entry, so a later lookup for it leaves discountType
                        // and discountValue empty.
                        if (sellingPlanEdge.getNode().getPriceAdjustments().size() > 0) {
                            jsonObject.put("id", sellingPlanId);
                            Storefront.SellingPlanPriceAdjustmentValue sellingPlanPriceAdjustmentModel = sellingPlanEdge.getNode().getPriceAdjustments().get(0).getAdjustmentValue();
                            // The three adjustment types are recorded as fixedAmount (read from
                            // adjustmentAmount), fixedPrice (read from price) and percentPrice
                            // (the integer adjustmentPercentage). Amounts are stored as the API's
                            // amount strings.
                            if (sellingPlanPriceAdjustmentModel instanceof Storefront.SellingPlanFixedAmountPriceAdjustment) {
                                String discount = ((Storefront.SellingPlanFixedAmountPriceAdjustment) sellingPlanPriceAdjustmentModel).getAdjustmentAmount().getAmount();
                                jsonObject.put("discountType", "fixedAmount");
                                jsonObject.put("discountValue", discount);
                            }
                            if (sellingPlanPriceAdjustmentModel instanceof Storefront.SellingPlanFixedPriceAdjustment) {
                                String discount = ((Storefront.SellingPlanFixedPriceAdjustment) sellingPlanPriceAdjustmentModel).getPrice().getAmount();
                                jsonObject.put("discountType", "fixedPrice");
                                jsonObject.put("discountValue", discount);
                            }
                            if (sellingPlanPriceAdjustmentModel instanceof Storefront.SellingPlanPercentagePriceAdjustment) {
                                int discount = ((Storefront.SellingPlanPercentagePriceAdjustment) sellingPlanPriceAdjustmentModel).getAdjustmentPercentage();
                                jsonObject.put("discountType", "percentPrice");
                                jsonObject.put("discountValue", discount );
                            }
                            jsonObject.put("planName", sellingPlanGroupName);
                            planArray.put(jsonObject);
                        }

                    } catch (Exception e) {
                        // A JSON failure for one plan only drops that plan's entry; the remaining
                        // plans and groups are still processed.
                        e.printStackTrace();
                    }
                }
                // Each group adds one SubscriptionModel that carries only the group name, whether
                // or not any of its plans produced a planArray entry.
                list.add(new SubscriptionModel(sellingPlanGroupName));

            }
            result.setSubscription(list);
        }
        // Variants are mapped with resetPrice false and with the visibility setting computed
        // above. When hiding is on for this source, unavailable variants are dropped too, unless
        // showUnavailableVariants is true.
        ArrayList<Variant> variantList = toVariants(context, from.getVariants(), null, false, isOutOfStock, showUnavailableVariants);
        for(Variant cVariant : variantList){
            // toVariant stores the raw SellingPlanAllocationConnection as an untyped value, so it
            // is cast back here. A non-null connection marks the variant as having a subscription
            // even when it has no edges.
            if(cVariant.getSellingPlanAllocationConnection()!=null){
                cVariant.setHasSubscription(true);
                List<Storefront.SellingPlanAllocationEdge> list = ((Storefront.SellingPlanAllocationConnection) cVariant.getSellingPlanAllocationConnection()).getEdges();
                SellingPlanOptionModel subs_Model = null;
                List<SellingPlanOptionModel> sellingPlanOptionModels = new ArrayList<>() ;
                for (Storefront.SellingPlanAllocationEdge edge : list) {
                    ID sellingPlanId = edge.getNode().getSellingPlan().getId();
                    Storefront.SellingPlan sellingPlan = edge.getNode().getSellingPlan();
                    // Only the first option of each selling plan supplies the name and value shown
                    // for that plan.
                    String optName = edge.getNode().getSellingPlan().getOptions().get(0).getName();
                    String optValue = edge.getNode().getSellingPlan().getOptions().get(0).getValue();
                    PriceAdjustmentModel priceAdjustmentModel = null;
                    // When an allocation has several price adjustments, each one overwrites
                    // priceAdjustmentModel, so the option model keeps the last one. With none, the
                    // option model gets null.
                    for (Storefront.SellingPlanAllocationPriceAdjustment priceAdjustMent : edge.getNode().getPriceAdjustments()) {
                        String price = priceAdjustMent.getPrice().getAmount();
                        String compareAtPrice = priceAdjustMent.getCompareAtPrice().getAmount();
                        String perDeliveryPrice = priceAdjustMent.getPerDeliveryPrice().getAmount();
                        String currencyCode = priceAdjustMent.getPerDeliveryPrice().getCurrencyCode().name();
                        String discountType = "";
                        String discountValue = "";
                        // A linear search of planArray by id, ignoring case, where the first match
                        // wins. Example: an allocation for a plan whose entry was recorded as
                        // percentPrice 10 gets discountType percentPrice and discountValue 10 next
                        // to its own price strings.
                        for (int i = 0; i < planArray.length(); i++) {
                            try {
                                JSONObject jsonObject = planArray.getJSONObject(i);
                                if(jsonObject.get("id").toString().equalsIgnoreCase(sellingPlanId.toString())){
                                    discountType = jsonObject.getString("discountType");
                                    discountValue = jsonObject.getString("discountValue");
                                    break;
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        priceAdjustmentModel = new PriceAdjustmentModel(price,compareAtPrice,perDeliveryPrice,currencyCode, discountType, discountValue);
                    }
                    subs_Model=new SellingPlanOptionModel(sellingPlanId,optName, optValue, priceAdjustmentModel, sellingPlan);
                    sellingPlanOptionModels.add(subs_Model);
                }
                // An empty option list leaves the variant's plan list unset rather than setting an
                // empty list.
                if(!sellingPlanOptionModels.isEmpty()){
                    cVariant.setVariantSubscriptionPlanModel(sellingPlanOptionModels);
                }
            }else{
                cVariant.setHasSubscription(false);
            }
        }

        // The featured image takes precedence as the main image. It is used only when it has a
        // non-empty URL; otherwise the first image or media entry mapped below is used.
        ImageInfo imageInfo = null;
        if (from.getFeaturedImage() != null && !TextUtils.isEmpty(from.getFeaturedImage().getUrl())) {
            imageInfo = new ImageInfo();
            imageInfo.setImageId(from.getFeaturedImage().getId().toString());
            imageInfo.setSrc(from.getFeaturedImage().getUrl());
            imageInfo.setOriginalSrc(from.getFeaturedImage().getUrl());
        }

        ArrayList<ProductOptions> options = toProductOptions(from.getOptions(), context);

        // When the product has a media connection, images come only from it and the plain images
        // connection is ignored. Without media, toImageInfoList maps the images instead.
        if(from.getMedia() != null){
            try{
                List<Storefront.MediaEdge> list = from.getMedia().getEdges();
                if (list != null && list.size() > 0) {
                    ArrayList<ImageInfo> media_list = new ArrayList<>(list.size());
                    for (int i = 0; i < list.size(); i++) {
                        // The try around each item means a failure on one media item skips only
                        // that item; the outer try keeps a failure before the loop from escaping
                        // the method.
                        try{
                            Storefront.MediaEdge media = list.get(i);
                            Storefront.Media mediaInfo = media.getNode();
                            // Media types are told apart by GraphQL type name. MediaImage becomes
                            // an image, an ExternalVideo hosted on YouTube or Vimeo becomes a
                            // video entry, and a Video keeps its first .mp4 source. Any other type
                            // or host adds nothing.
                            if(mediaInfo.getGraphQlTypeName().equals("MediaImage")){
                                Storefront.MediaImage mediaImage = (Storefront.MediaImage)media.getNode();
                                ImageInfo image = new ImageInfo();
                                image.setImageId(mediaImage.getImage().getId().toString());
                                image.setSrc(mediaImage.getImage().getUrl());
                                image.setOriginalSrc(mediaImage.getImage().getOriginalSrc());
                                media_list.add(image);
                            }else if(mediaInfo.getGraphQlTypeName().equals("ExternalVideo")){
                                Storefront.ExternalVideo externalVideo = (Storefront.ExternalVideo)media.getNode();
                                Storefront.MediaHost mediaHost = externalVideo.getHost();
                                // YouTube entries store only the id returned by extractVideoId,
                                // which is empty when the URL does not yield an 11-character id.
                                // Vimeo entries keep the full origin URL.
                                if(mediaHost.toString().equals("YOUTUBE")){
                                    ImageInfo image  = new ImageInfo();
                                    image.setImageId(externalVideo.getId().toString());
                                    image.setType("youtube");
                                    String origin_url = externalVideo.getOriginUrl();
                                    String video_id = extractVideoId(origin_url);
                                    image.setVideoUrl(video_id);
                                    if(externalVideo.getPreviewImage().getUrl() != null){
                                        image.setOriginalSrc(externalVideo.getPreviewImage().getUrl());
                                    }
                                    media_list.add(image);
                                }
                                else if(mediaHost.toString().equals("VIMEO")){
                                    ImageInfo image  = new ImageInfo();
                                    image.setImageId(externalVideo.getId().toString());
                                    image.setType("vimeo");
                                    image.setVideoUrl(externalVideo.getOriginUrl());
                                    if(externalVideo.getPreviewImage().getUrl() != null){
                                        image.setOriginalSrc(externalVideo.getPreviewImage().getUrl());
                                    }
                                    media_list.add(image);
                                }
                            }else if(mediaInfo.getGraphQlTypeName().equals("Video")){
                                Storefront.Video video = (Storefront.Video)media.getNode();
                                List<Storefront.VideoSource> videoSources = video.getSources();
                                for(int j = 0; j < videoSources.size(); j++){
                                    ImageInfo image = new ImageInfo();
                                    Storefront.VideoSource videoSource = videoSources.get(j);
                                    // The value tested is the source URL, not a MIME type. A
                                    // source is picked when its URL contains .mp4, and the break
                                    // keeps only the first such source for each video.
                                    String mime_type = videoSource.getUrl();
                                    if(mime_type.contains(".mp4")){
                                        image.setImageId(video.getId().toString());
                                        image.setType("video");
                                        image.setVideoUrl(videoSource.getUrl());
                                        if(video.getPreviewImage().getUrl() != null){
                                            image.setOriginalSrc(video.getPreviewImage().getUrl());
                                        }
                                        media_list.add(image);
                                        break;
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Example: with no usable featured image and media [YouTube ExternalVideo,
                    // MediaImage], the video entry becomes the main image, because the first item
                    // of media_list is used.
                    result.setImageInfoList(media_list);
                    if (imageInfo == null) {
                        if(media_list.size()>0){
                            result.setImageInfo(media_list.get(0));
                        }
                    } else {
                        result.setImageInfo(imageInfo);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            ArrayList<ImageInfo> imgList = toImageInfoList(from.getImages());
            result.setImageInfoList(imgList);
            if (imageInfo == null) {
                if(imgList.size()>0){
                    result.setImageInfo(imgList.get(0));
                }
            } else {
                result.setImageInfo(imageInfo);
            }
        }

        // Metafields are set only when MetafieldMapper returns a non-empty list, so a product
        // without metafields keeps the model's default.
        MetafieldMapper metaMapper = MetafieldMapper.getInstance(context);
        ArrayList<MetaFieldModel> metafieldList = metaMapper.toMetaFieldModels(from.getMetafields());
        if(metafieldList != null && metafieldList.size() > 0){
            result.setMetaFieldModelArrayList(metafieldList);
        }

        result.setOptionList(options);
        // setIsOutOfStock records the product's own availability, unlike the local isOutOfStock,
        // which is the visibility setting for the source.
        result.setIsOutOfStock(!from.getAvailableForSale());
        result.setVariantList(variantList);

        if (from.getRequiresSellingPlan() != null) {
            result.setSubscriptionOnly(from.getRequiresSellingPlan());
        }

        // Serialising must come last so the JSON snapshot includes every field set above. Anything
        // set on result after this call would be missing from the stored JSON.
        result.setJsonObject(gson.toJson(result));

        return result;
    }

    /**
     * Returns the 11-character YouTube video id from a URL starting with http, or an empty string
     * when the URL is null or blank, does not start with http, does not match the pattern, or
     * yields an id of any other length.
     */
    public static String extractVideoId(String originUrl) {
        if(originUrl != null && originUrl.trim().length() > 0){
            if(originUrl.startsWith("http")){
                String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
                Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                String vId = "";
                Matcher matcher = compiledPattern.matcher(originUrl);
                if(matcher.matches()){
                    vId = matcher.group(7);
                    // The length check rejects partial or malformed captures, so any id that is
                    // not exactly 11 characters falls through to the empty result.
                    if(vId != null && vId.length() == 11){
                        return vId;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Maps one variant for the given list position. If any step throws, for example a price string
     * that cannot be parsed, the exception is caught and null is returned. With resetPrice set,
     * the prices are divided by 100.
     */
    public static  Variant toVariant(Context context, int position, Storefront.ProductVariant from, boolean resetPrice) {
        try{
            ArrayList<ProductOptions> productOptions = new ArrayList<>();
            Variant vr = new Variant();

            // original_price stays 0 when there is no compare-at price, and that zero later skips
            // the discount calculation.
            float original_price = 0.0f;
            float total_discount = 0;//(100 - (sale / original * 100))
            if(from.getCompareAtPrice() != null){
                original_price = Float.parseFloat(from.getCompareAtPrice().getAmount());
            }
            // resetPrice divides the amounts by 100; for example, 1999 becomes 19.99.
            if (resetPrice) {
                original_price = original_price / 100.0f;
            }

            String variant_id = from.getId().toString();
            if(variant_id.contains("gid://shopify/ProductVariant/")){
                variant_id = variant_id.replace("gid://shopify/ProductVariant/","");
            }

            float price = Float.parseFloat(from.getPrice().getAmount());
            float weight = 0;
            String weight_units = "";
            // A failure while reading the weight is only logged. weight keeps whatever was read
            // before the failure, and the unit falls back to empty.
            try {
                if(from.getWeight() != null){
                    weight = from.getWeight().floatValue();
                }
                if(from.getWeightUnit() != null){
                    weight_units = from.getWeightUnit().toString();
                }
                if (resetPrice) {
                    price = price / 100.0f;
                }
            } catch (Exception e) {
                e.printStackTrace();
                weight_units = "";
            }

            String sku = "";
            if(from.getSku() != null){
                sku = from.getSku();
            }

            // The same apptextstyle preference as in toProductModel decides whether the variant
            // title and option values are uppercased.
            String appStyle = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("apptextstyle", "");

            String title = "";
            if (!TextUtils.isEmpty(appStyle) && appStyle.equalsIgnoreCase("capitalize") && !TextUtils.isEmpty(from.getTitle())) {
                title = from.getTitle().toUpperCase();
            } else {
                if(!TextUtils.isEmpty(from.getTitle())){
                    title = from.getTitle();
                }
            }

            // When the variant has an image, the image list is set, and it may be empty if the id
            // text is empty; without an image the list is not set at all.
            if(from.getImage() != null) {
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                if(!TextUtils.isEmpty(from.getImage().getId().toString())){
                    Storefront.Image img_obj = from.getImage();
                    ImageInfo image = new ImageInfo();
                    image.setSrc(img_obj.getUrl());
                    image.setOriginalSrc(img_obj.getOriginalSrc());
                    image.setImageId(img_obj.getId().toString());
                    imageInfoList.add(image);
                }
                vr.setImageInfoArrayList(imageInfoList);

            }
            // Each selected option becomes a ProductOptions named after the selected value, not
            // the option name, and all of them have position 0. For example, Size=M and Color=Red
            // give options named M and Red.
            for(int i = 0; i < from.getSelectedOptions().size(); i++) {
                Storefront.SelectedOption selected_option = from.getSelectedOptions().get(i);
                ProductOptions options = new ProductOptions();
                options.setPosition(0);
                if (!TextUtils.isEmpty(appStyle) && appStyle.equalsIgnoreCase("capitalize")) {
                    options.setName(selected_option.getValue().toUpperCase());
                } else {
                    options.setName(selected_option.getValue());
                }
                productOptions.add(options);
            }
            String product_id_new  = "";
            // The product id is set on the variant only when the global-id prefix is found;
            // otherwise the variant's product id is left unset.
            if(from.getProduct() != null){
                product_id_new = from.getProduct().getId().toString();
                if (product_id_new.contains("gid://shopify/Product/")) {
                    product_id_new = product_id_new.replace("gid://shopify/Product/", "");
                    vr.setProduct_id(product_id_new);
                }
            }

            vr.setOptionList(productOptions);
            vr.setPosition(position);
            vr.setSku(sku);
            vr.setTitle(title);
            vr.setWeight_unit(weight_units);
            vr.setWeight(weight);
            vr.setVariants_Id(variant_id);
            // QuantityCheck is true when the variant is not available for sale, and quantity
            // starts at 0 for every mapped variant.
            vr.setQuantityCheck(!from.getAvailableForSale());
            vr.setQuantity(0);
            vr.setOriginal_price(original_price);
            vr.setPrice(price);
            // The discount is a percentage of the compare-at price. Example: compare-at 50.00 and
            // price 40.00 give (50 - 40) * 100 / 50 = 20. Without a compare-at price the division
            // is skipped and no discount is set.
            if(original_price != 0){
                total_discount = (original_price - price)*100/original_price;
                vr.setTotal_discount(total_discount);
            }
            // The allocation connection is stored raw; toProductModel reads it back to build the
            // subscription plan options.
            vr.setSellingPlanAllocationConnection(from.getSellingPlanAllocations());
            return vr;
        }catch(Exception e){
            return null;
        }

    }

    /**
     * Returns null when the connection has no edges. Otherwise it returns a list that can be
     * shorter than the edge count, because filtered variants are skipped. The positions passed to
     * toVariant are the edge indexes, so kept variants can have gaps in their positions.
     */
    public static ArrayList<Variant> toVariants(Context context, Storefront.ProductVariantConnection from, ArrayList<ImageInfo> imageInfoList,
                                                boolean resetPrice, boolean isOutOfStock, boolean showUnavailableVariants) {
        final int size = from.getEdges().size();
        ArrayList<Variant> variants = null;
        MetafieldMapper mapper = MetafieldMapper.getInstance(context);
        if (size != 0) {
            // An exception inside the loop is only logged, and the variants mapped up to that
            // point are returned.
            try{
                variants = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Storefront.ProductVariant productVariant = from.getEdges().get(i).getNode();
                    Variant vr = toVariant(context, i, productVariant, resetPrice);
                    // showUnavailableVariants keeps every variant. Otherwise a variant is kept
                    // when out-of-stock products may be shown or the variant itself is available.
                    // Example: with isOutOfStock false, an unavailable variant is dropped.
                    if (showUnavailableVariants) {
                        ArrayList<MetaFieldModel> metaArrayList =  mapper.toMetaFieldModels(productVariant.getMetafields());
                        if(metaArrayList != null && metaArrayList.size() > 0){
                            vr.setMetaFieldModelArrayList(metaArrayList);
                        }
                        variants.add(vr);
                    }else if (isOutOfStock || productVariant.getAvailableForSale()) {
                        ArrayList<MetaFieldModel> metaArrayList =  mapper.toMetaFieldModels(productVariant.getMetafields());
                        if(metaArrayList != null && metaArrayList.size() > 0){
                            vr.setMetaFieldModelArrayList(metaArrayList);
                        }
                        variants.add(vr);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return variants;
    }

    /**
     * Returns null for an empty option list. Otherwise it returns one ProductOptions per option,
     * with its position set to its index, and its name and values uppercased under the capitalize
     * text style. An exception stops the loop and the options built so far are returned.
     */
    private static ArrayList<ProductOptions> toProductOptions(List<Storefront.ProductOption> from, Context context) {
        final int size = from.size();
        ArrayList<ProductOptions> options = null;
        if (size != 0) {
            try{
                options = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Storefront.ProductOption optionModel = from.get(i);
                    ProductOptions option = new ProductOptions();
                    String id = optionModel.getId().toString();
                    String name = optionModel.getName();
                    ArrayList<String> values = new ArrayList<>(optionModel.getValues());
                    String appStyle = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("apptextstyle", "");
                    if (!TextUtils.isEmpty(appStyle) && appStyle.equalsIgnoreCase("capitalize")) {
                        ArrayList<String> temp_values = new ArrayList<>();
                        for (int j = 0; j < values.size(); j++) {
                            temp_values.add(values.get(j).toUpperCase());
                        }
                        // values is a fresh copy of the Storefront list, so clearing it does not
                        // touch the response. It is then replaced by the uppercased copy; for
                        // example, [small, large] becomes [SMALL, LARGE].
                        values.clear();
                        option.setName(name.toUpperCase());
                        values = temp_values;
                    } else {
                        option.setName(name);
                    }
                    option.setOptions_id(id);
                    option.setPosition(i);
                    option.setValues(values);
                    options.add(option);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return options;
    }


    /**
     * Does not return null for a non-null connection: with no edges it returns an empty list. Both
     * src and originalSrc take the image URL. A failing image ends the loop and keeps the earlier
     * ones.
     */
    private static ArrayList<ImageInfo> toImageInfoList(Storefront.ImageConnection from) {
        List<Storefront.ImageEdge> temp = from.getEdges();
        int size = 0;
        if (temp != null) {
            size = from.getEdges().size();
        }

        ArrayList<ImageInfo> imgList = new ArrayList<>(size);
        if (size != 0) {
            try{
                for (int i = 0; i < size; i++) {
                    Storefront.Image imageModel = from.getEdges().get(i).getNode();
                    ImageInfo image = new ImageInfo();
                    image.setImageId(imageModel.getId().toString());
                    image.setSrc(imageModel.getUrl());
                    image.setOriginalSrc(imageModel.getUrl());
                    imgList.add(image);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        return imgList;
    }

    /**
     * Returns null for an unavailable product unless showUnavailableVariants is true. Otherwise it
     * maps the product's images exactly as toImageInfoList does, with the URL used for both src
     * fields.
     */
    public static ArrayList<ImageInfo> getProductImages(Storefront.Product from, boolean showUnavailableVariants) {

        if (!from.getAvailableForSale() && !showUnavailableVariants) {
            return null;
        }
        Storefront.ImageConnection images = from.getImages();
        List<Storefront.ImageEdge> temp = images.getEdges();
        int size = 0;
        if (temp != null) {
            size = images.getEdges().size();
        }

        ArrayList<ImageInfo> imgList = new ArrayList<>(size);
        if (size != 0) {
            try{
                for (int i = 0; i < size; i++) {
                    Storefront.Image imageModel = images.getEdges().get(i).getNode();
                    ImageInfo image = new ImageInfo();
                    image.setImageId(imageModel.getId().toString());
                    image.setSrc(imageModel.getUrl());
                    image.setOriginalSrc(imageModel.getUrl());
                    imgList.add(image);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return imgList;
    }

    /**
     * A null token gives a null model. Otherwise the token string and its expiry converted to a
     * Date are wrapped; the expiry must be present.
     */
    public static CustomerModel.AccessTokenModel toAccessTokenModel(Storefront.CustomerAccessToken customerAccessToken) {
        return customerAccessToken != null
        ? new CustomerModel.AccessTokenModel(customerAccessToken.getAccessToken(), customerAccessToken.getExpiresAt().toDate())
        : null;
    }

    /**
     * Builds a CustomerModel with an access token model made from the Storefront token, so the
     * token may be null. The default address, all addresses and the orders are mapped, and the
     * customer id is reduced to its bare number.
     */
    public static CustomerModel toCustomerModel(Context context, Storefront.CustomerAccessToken customerAccessToken, Storefront.Customer customer) {
        CustomerModel.AccessTokenModel accessTokenModel = ModelMapper.toAccessTokenModel(customerAccessToken);

        Storefront.MailingAddress address = customer.getDefaultAddress();
        String encoded_id = "";
        if (address != null){
            String address_id = address.getId().toString();
            if(address_id.contains("gid://shopify/MailingAddress/")){
                address_id = address_id.replace("gid://shopify/MailingAddress/","");
                if(address_id.contains("?")){
                    address_id = address_id.split("\\?")[0];
                }
            }
            encoded_id = address_id;
        }
        AddressModel defaultAddressModel = address != null ? new AddressModel(encoded_id, address.getAddress1(), address.getAddress2(),
                address.getPhone(), address.getCompany(), address.getFirstName(), address.getLastName(), address.getZip(), address.getCountry(),
                        address.getCity(), address.getProvince(), address.getCountryCode()) : null;


        if(address != null){
            // The stripped id went into the constructor, and setEncoded_id then stores the full,
            // unstripped global id on the same model.
            defaultAddressModel.setEncoded_id(address.getId().toString());
        }

        List<AddressModel> addresses = new ArrayList<>();
        // Every non-null address edge gets the same id treatment as the default address, and list
        // order follows the response.
        if(customer.getAddresses().getEdges() != null && customer.getAddresses().getEdges().size() > 0){
            List<Storefront.MailingAddressEdge> list = customer.getAddresses().getEdges();
            for(int i = 0; i < list.size(); i++){
                Storefront.MailingAddress temp = list.get(i).getNode();
                if(temp != null){
                    String add_id = temp.getId().toString();
                    if(add_id.contains("gid://shopify/MailingAddress/")){
                        add_id = add_id.replace("gid://shopify/MailingAddress/","");
                        if(add_id.contains("?")){
                            add_id = add_id.split("\\?")[0];
                        }
                    }
                    AddressModel temp_model = new AddressModel(add_id, temp.getAddress1(), temp.getAddress2(), temp.getPhone(),
                            temp.getCompany(), temp.getFirstName(), temp.getLastName(), temp.getZip(), temp.getCountry(), temp.getCity(),
                            temp.getProvince(), temp.getCountryCode());
                    temp_model.setEncoded_id(temp.getId().toString());
                    addresses.add((temp_model));
                }
            }
        }
        // Orders are mapped through toOrderModels, which returns an empty list when the connection
        // is null or has no edges.
        List<CustomerModel.OrderModel> orders = ModelMapper.toOrderModels(context, customer.getOrders());
        CustomerModel.AddressListModel addressListModel = new CustomerModel.AddressListModel(addresses);
        String customerID = customer.getId().toString();
        if(customerID.contains("gid://shopify/Customer/")){
            customerID = customerID.replace("gid://shopify/Customer/","");
        }
        return new CustomerModel(
                customerID, accessTokenModel, customer.getFirstName(), customer.getLastName(),
                        customer.getEmail(), defaultAddressModel, addressListModel,
                        orders, customer.getTags(), customer.getPhone()
                );
    }

    /**
     * Same mapping as toCustomerModel, except that the access token model is passed in as it is
     * instead of being built from a Storefront token.
     */
    public static CustomerModel toCustomerModelWithToken(Context context, CustomerModel.AccessTokenModel customerAccessToken, Storefront.Customer customer) {
        Storefront.MailingAddress address = customer.getDefaultAddress();
        String encoded_id = "";
        if (address != null){
            String address_id = address.getId().toString();
            if(address_id.contains("gid://shopify/MailingAddress/")){
                address_id = address_id.replace("gid://shopify/MailingAddress/","");
                if(address_id.contains("?")){
                    address_id = address_id.split("\\?")[0];
                }
            }
            encoded_id = address_id;
        }
        AddressModel defaultAddressModel = null;
        if (address != null) {
            defaultAddressModel = new AddressModel(encoded_id, address.getAddress1(), address.getAddress2(),
                    address.getPhone(), address.getCompany(), address.getFirstName(), address.getLastName(),
                    address.getZip(), address.getCountry(), address.getCity(), address.getProvince(),
                    address.getCountryCode());
        }
        if(address != null){
            defaultAddressModel.setEncoded_id(address.getId().toString());
        }
        List<AddressModel> addresses = new ArrayList<>();
        if(customer.getAddresses().getEdges() != null && customer.getAddresses().getEdges().size() > 0){
            List<Storefront.MailingAddressEdge> list = customer.getAddresses().getEdges();
            for(int i = 0; i < list.size(); i++){
                Storefront.MailingAddress temp = list.get(i).getNode();
                if(temp != null){
                    String add_id = temp.getId().toString();
                    if(add_id.contains("gid://shopify/MailingAddress/")){
                        add_id = add_id.replace("gid://shopify/MailingAddress/","");
                        if(add_id.contains("?")){
                            add_id = add_id.split("\\?")[0];
                        }
                    }
                    AddressModel temp_model = new AddressModel(add_id, temp.getAddress1(), temp.getAddress2(), temp.getPhone(),
                            temp.getCompany(), temp.getFirstName(), temp.getLastName(), temp.getZip(), temp.getCountry(), temp.getCity(),
                            temp.getProvince(), temp.getCountryCode());
                    temp_model.setEncoded_id(temp.getId().toString());
                    addresses.add((temp_model));
                }
            }
        }
        String customerID = customer.getId().toString();
        if(customerID.contains("gid://shopify/Customer/")){
            customerID = customerID.replace("gid://shopify/Customer/","");
        }
        CustomerModel.AddressListModel addressListModel = new CustomerModel.AddressListModel(addresses);
        return new CustomerModel(
                customerID, customerAccessToken, customer.getFirstName(), customer.getLastName(),
                customer.getEmail(), defaultAddressModel, addressListModel,
                ModelMapper.toOrderModels(context, customer.getOrders()), customer.getTags(), customer.getPhone()
                );
    }

    /**
     * Does not return null: a null connection or empty edges give an empty list, and orders that
     * map to null are left out.
     */
    public static List<CustomerModel.OrderModel> toOrderModels(Context context, Storefront.OrderConnection from) {
        List<CustomerModel.OrderModel> orders = new ArrayList<>();
        if(from != null){
            if(from.getEdges() != null && from.getEdges().size() > 0){
                List<Storefront.OrderEdge> list = from.getEdges();
                for(int i = 0; i < list.size(); i++){
                    Storefront.Order order = list.get(i).getNode();
                    CustomerModel.OrderModel temp = toOrderModel(context, order);
                    if(temp != null){
                        orders.add(temp);
                    }
                }
            }
        }
        return orders;
    }

    /**
     * Returns null for a null order. Otherwise it maps the order's line items, its successful
     * fulfillments with their own line items, and the order header.
     */
    public static CustomerModel.OrderModel toOrderModel(Context context, Storefront.Order from) {
        if(from != null){
            ArrayList<LineItem> lineItems = new ArrayList<>();
            // Line item mapping is wrapped in a try, so a failure keeps only the lines mapped
            // before it and the rest of the order is still built.
            try{
                if(from.getLineItems().getEdges() != null && from.getLineItems().getEdges().size() > 0){
                    List<Storefront.OrderLineItemEdge> items = from.getLineItems().getEdges();
                    for(int i = 0; i < items.size(); i++){
                        Storefront.OrderLineItem orderLineItem = items.get(i).getNode();
                        if(orderLineItem != null){
                            String product_variant_id = "", product_id = "", variant_title = "";
                            ImageInfo variantImage = new ImageInfo();
                            // The price starts at 0, becomes the variant's unit price when
                            // present, and is then replaced by the line's discounted total when
                            // that exists. Example: unit price 10, quantity 3 and discounted total
                            // 27 give item_price 27.
                            BigDecimal item_price = new BigDecimal(0);
                            if(orderLineItem.getVariant() != null){
                                Storefront.ProductVariant variant = orderLineItem.getVariant();
                                product_variant_id = variant.getId().toString();
                                if(product_variant_id.contains("gid://shopify/ProductVariant/")){
                                    product_variant_id = product_variant_id.replace("gid://shopify/ProductVariant/","");
                                }
                                variant_title = variant.getTitle();
                                if(orderLineItem.getVariant().getPrice() != null){
                                    item_price = new BigDecimal(orderLineItem.getVariant().getPrice().getAmount());
                                }

                                if(variant.getProduct() != null){
                                    if(variant.getProduct().getId() != null){
                                        String full_product_id = variant.getProduct().getId().toString();
                                        if(full_product_id.contains("gid://shopify/Product/")){
                                            product_id = full_product_id.replace("gid://shopify/Product/","");
                                        }
                                    }
                                }
                                if(variant.getImage() != null){
                                    Storefront.Image image = variant.getImage();
                                    variantImage.setSrc(image.getUrl());
                                    variantImage.setImageId(image.getId().toString());
                                }
                            }
                            if(orderLineItem.getDiscountedTotalPrice() !=null){
                                item_price = new BigDecimal(orderLineItem.getDiscountedTotalPrice().getAmount());
                            }
                            LineItem item = new LineItem(
                                    product_variant_id,
                                    product_id,
                                    orderLineItem.getTitle(),
                                    variant_title,
                                    orderLineItem.getQuantity(),
                                    null,
                                    item_price,
                                    variantImage,
                                    toAttributeMap(orderLineItem.getCustomAttributes()));
                            lineItems.add(item);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Each successful fulfillment with at least one line item becomes a FulfillmentModel;
            // a fulfillment without line items is left out. Unlike the line items above, this part
            // is not inside a try, so an exception here leaves the method.
            ArrayList<FulfillmentModel> fulfillments_items = new ArrayList<>();
            if(from.getSuccessfulFulfillments() != null && from.getSuccessfulFulfillments().size() > 0){
                List<Storefront.Fulfillment> fulfillments = from.getSuccessfulFulfillments();
                for(int i = 0; i < from.getSuccessfulFulfillments().size(); i++){
                    String graphQL = from.getSuccessfulFulfillments().get(i).getGraphQlTypeName();
                    if (from.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges() != null && from.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges().size() > 0){

                        List<Storefront.FulfillmentLineItemEdge> fulfillmentOrderLineItems = from.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges();
                        ArrayList<LineItem> fulfillment_lineItem_list = new ArrayList<>();
                        for(int j = 0; j < fulfillmentOrderLineItems.size(); j++){
                            Storefront.OrderLineItem orderLineItem = from.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges().get(j).getNode().getLineItem();
                            if(orderLineItem != null){
                                String product_variant_id = "", product_id = "", variant_title = "";
                                ImageInfo variantImage = new ImageInfo();
                                BigDecimal item_price = new BigDecimal(0);
                                if(orderLineItem.getVariant() != null){
                                    Storefront.ProductVariant variant = orderLineItem.getVariant();
                                    product_variant_id = variant.getId().toString();
                                    if(product_variant_id.contains("gid://shopify/ProductVariant/")){
                                        product_variant_id = product_variant_id.replace("gid://shopify/ProductVariant/","");
                                    }
                                    variant_title = variant.getTitle();

                                    if(orderLineItem.getVariant().getPrice() != null && orderLineItem.getVariant().getPrice().getAmount() != null){
                                        item_price = new BigDecimal(orderLineItem.getVariant().getPrice().getAmount());
                                    }

                                    if(variant.getProduct() != null){
                                        if(variant.getProduct().getId() != null){
                                            String full_product_id = variant.getProduct().getId().toString();
                                            if(full_product_id.contains("gid://shopify/Product/")){
                                                product_id = full_product_id.replace("gid://shopify/Product/","");
                                            }
                                        }
                                    }
                                    if(variant.getImage() != null){
                                        Storefront.Image image = variant.getImage();
                                        variantImage.setSrc(image.getUrl());
                                        variantImage.setImageId(image.getId().toString());
                                    }
                                }
                                Double unitDiscountedTotal  = 0.00;
                                // unfullfilled_qty is the quantity in this fulfillment line and
                                // becomes the LineItem quantity, not the order line's quantity.
                                int unfullfilled_qty = from.getSuccessfulFulfillments().get(i).getFulfillmentLineItems().getEdges().get(j).getNode().getQuantity();
                                // Without a discounted total, item_price stays the variant's unit
                                // price and is not multiplied by the fulfilled quantity.
                                if(orderLineItem.getDiscountedTotalPrice() !=null){
                                    Double originalTotal = Double.parseDouble(orderLineItem.getOriginalTotalPrice().getAmount());
                                    Double discountedTotal = Double.valueOf(orderLineItem.getDiscountedTotalPrice().getAmount());
                                    int totalQuantity = orderLineItem.getQuantity();
                                    // Example: discounted 24, order quantity 3, fulfilled 2
                                    // gives a unit of 24/3 = 8, and item_price = 8*2 = 16.
                                    unitDiscountedTotal = discountedTotal/totalQuantity;
                                    double discount =  unitDiscountedTotal *(double)unfullfilled_qty;
                                    item_price = new BigDecimal(discount);
                                }
                                LineItem item = new LineItem(
                                        product_variant_id,
                                        product_id,
                                        orderLineItem.getTitle(),
                                        variant_title,
                                        unfullfilled_qty,
                                        null,
                                        item_price,
                                        variantImage,
                                        toAttributeMap(orderLineItem.getCustomAttributes()));
                                fulfillment_lineItem_list.add(item);
                            }
                        }


                        // The tracking fields default to the text null rather than a null
                        // reference, and only the first tracking info entry supplies the number
                        // and URL.
                        String fulfillmentCompany ="null";
                        String trackingNumber ="null";
                        String trackingUrl ="null";
                        if(from.getSuccessfulFulfillments().get(i).getTrackingCompany()!=null){
                            fulfillmentCompany = from.getSuccessfulFulfillments().get(i).getTrackingCompany();
                        }
                        if(from.getSuccessfulFulfillments().get(i).getTrackingInfo() != null && from.getSuccessfulFulfillments().get(i).getTrackingInfo().size() > 0){
                          trackingNumber =from.getSuccessfulFulfillments().get(i).getTrackingInfo().get(0).getNumber();
                        }
                        if(from.getSuccessfulFulfillments().get(i).getTrackingInfo() != null && from.getSuccessfulFulfillments().get(i).getTrackingInfo().size() > 0){
                            trackingUrl =from.getSuccessfulFulfillments().get(i).getTrackingInfo().get(0).getUrl();
                        }

                        FulfillmentModel fulfillmentModel= new FulfillmentModel(fulfillmentCompany,trackingNumber,trackingUrl,fulfillment_lineItem_list);
                        fulfillments_items.add(fulfillmentModel);
                    }


                }
            }

            // or_id drops the global prefix and everything from the first ?. The full global id is
            // passed separately as the second constructor argument.
            String or_id = "";
            if(from.getId() != null){
                or_id = from.getId().toString();
                if(or_id.contains("gid://shopify/Order/")){
                    or_id = or_id.replace("gid://shopify/Order/","");
                }
                or_id = (or_id.split("\\?"))[0];
            }
            String cancelled_at = "";
            if(from.getCanceledAt() != null){
                cancelled_at = from.getCanceledAt().toString();
            }

            // The processed date, total price, currency and both statuses are read without null
            // checks, so an order must carry them for this method to return.
            CustomerModel.OrderModel baseOrderModel = new CustomerModel.OrderModel(
                    or_id,
                    from.getId().toString(),
                    from.getOrderNumber(),
                    from.getEmail(),
                    from.getName(),
                    from.getProcessedAt().toDate(),
                    from.getCustomerUrl(),
                    from.getStatusUrl(),
                    new BigDecimal(from.getTotalPrice().getAmount()),
                    lineItems,
                    from.getFinancialStatus().toString(),
                    from.getFulfillmentStatus().toString(),
                    from.getTotalPrice().getCurrencyCode().toString(),fulfillments_items);

            return baseOrderModel;
        }
        return null;
    }

    /**
     * Keeps only allocations that have a discount application. Script and automatic applications
     * add their title, and other application types give an empty title list but keep their GraphQL
     * type name. A missing allocated amount leaves the amount and currency empty.
     */
    private static List<CheckoutModel.DiscountAllocation> toDiscountAllocations(List<Storefront.DiscountAllocation> from) {
        List<CheckoutModel.DiscountAllocation> result = new ArrayList<>();
        final int size = from.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                Storefront.DiscountAllocation temp = from.get(i);
                Storefront.DiscountApplication discountApplication = from.get(i).getDiscountApplication();
                List<CheckoutModel.DiscountApplicationModel> discountAppList = new ArrayList<>();
                if (discountApplication != null) {
                    String graphQLTypeName = discountApplication.getGraphQlTypeName();
                    if (graphQLTypeName.equals("ScriptDiscountApplication")) {
                        String title = ((Storefront.ScriptDiscountApplication) discountApplication).getTitle();
                        discountAppList.add(new CheckoutModel.DiscountApplicationModel(title));
                    } else if (graphQLTypeName.equals("AutomaticDiscountApplication")) {
                        String title = ((Storefront.AutomaticDiscountApplication) discountApplication).getTitle();
                        discountAppList.add(new CheckoutModel.DiscountApplicationModel(title));
                    }

                    String amount = "", currencyCode ="";
                    if(temp.getAllocatedAmount() != null){
                        amount = from.get(i).getAllocatedAmount().getAmount();
                        currencyCode = from.get(i).getAllocatedAmount().getCurrencyCode().toString();
                    }
                    CheckoutModel.DiscountAllocation temp_allocation = new CheckoutModel.DiscountAllocation(
                            amount, currencyCode, discountAppList, graphQLTypeName
                            );
                    result.add(temp_allocation);
                }
            }
        }

        return result;
    }

    /**
     * completedAt is filled only when the payment has a checkout with a completion time; otherwise
     * it is null. The other fields are copied as they are.
     */
    public static PaymentModel toPaymentModel(Storefront.Payment from) {
        String completedAt = null;
        if (from.getCheckout() != null) {
            if (from.getCheckout().getCompletedAt() != null) {
                completedAt = from.getCheckout().getCompletedAt().toString();
            }
        }
        PaymentModel mdel =  new PaymentModel(
                from.getId().toString(),
                from.getNextActionUrl(),
                from.getReady(),
                from.getIdempotencyKey(),
                completedAt,
                from.getErrorMessage()
        );
        return mdel;
    }

    /**
     * Maps a cart and its lines. Each line gets its own discount allocations, any cart-level
     * allocation at the same index, and, when it has a selling plan, a JSON summary of the plan's
     * discount. Ids here stay full global ids.
     */
    public static Cart toCartModel(Storefront.Cart cart) {
        Logger.error("Cart...", cart.responseData + "...");
        List<CartLine> lineItems = new ArrayList<>();
        List<Storefront.CartDiscountAllocation> cartDiscountAllocations = cart.getDiscountAllocations();
        for(int i = 0; i < cart.getLines().getEdges().size(); i++) {
            Storefront.CartLineEdge cartLineEdge = cart.getLines().getEdges().get(i);
            int quantity = cartLineEdge.getNode().getQuantity();
            String id = cartLineEdge.getNode().getId().toString();

            //add for subscription model
            String subscription_plan_id = "";
            String subscription_discount_value = "";
            String completeSubPriceObject = "";

            // A line has a subscription only when it carries a selling plan allocation;
            // subscription_plan_id is then the full global id of that plan.
            Storefront.SellingPlanAllocation sellingPlanModel = cartLineEdge.getNode().getSellingPlanAllocation();
            if(sellingPlanModel != null){
                Storefront.SellingPlanAllocation subscription_model = cartLineEdge.getNode().getSellingPlanAllocation();

                String planName = subscription_model.getSellingPlan().getName();
                JSONObject jsonObject = null;

                subscription_model.getSellingPlan().getId();
                subscription_plan_id = subscription_model.getSellingPlan().getId().toString();

                // the last allocation price adjustment's price is reported as the plan price
                String subscriptionPrice = "";
                for ( Storefront.SellingPlanAllocationPriceAdjustment priceAdjustMent : subscription_model.getPriceAdjustments()) {
                    subscriptionPrice = priceAdjustMent.getPrice().getAmount();
                    priceAdjustMent.getCompareAtPrice().getAmount();
                    priceAdjustMent.getPerDeliveryPrice().getAmount();
                }

                // Only the plan's first price adjustment is described. Example: a percentage of 15
                // gives discountType percent, symbolStr % and discountStr 15%. A fixed amount with
                // amount string 5.0 in USD gives currencyStr $, symbolStr $ and discountStr $5.0.
                if(subscription_model.getSellingPlan().getPriceAdjustments().size() > 0 ) {
                    Storefront.SellingPlanPriceAdjustmentValue sellingPlanPriceAdjustmentModel = subscription_model.getSellingPlan().getPriceAdjustments().get(0).getAdjustmentValue();
                    String currencyStr= "";
                    String symbolStr = "";
                    String discountStr = "";
                    String  discountValue ="";
                    String discountType = "";
                    if(sellingPlanPriceAdjustmentModel instanceof Storefront.SellingPlanFixedPriceAdjustment){
                        discountValue = ((Storefront.SellingPlanFixedPriceAdjustment)sellingPlanPriceAdjustmentModel).getPrice().getAmount();
                        currencyStr = ((Storefront.SellingPlanFixedPriceAdjustment)sellingPlanPriceAdjustmentModel).getPrice().getCurrencyCode().name();
                        discountType = "fixedPrice";
                    }
                    if(sellingPlanPriceAdjustmentModel instanceof Storefront.SellingPlanFixedAmountPriceAdjustment){
                        discountValue = ((Storefront.SellingPlanFixedAmountPriceAdjustment)sellingPlanPriceAdjustmentModel).getAdjustmentAmount().getAmount();
                        currencyStr = ((Storefront.SellingPlanFixedAmountPriceAdjustment)sellingPlanPriceAdjustmentModel).getAdjustmentAmount().getCurrencyCode().name();
                        discountType = "fixedAmount";
                    }
                    if(sellingPlanPriceAdjustmentModel instanceof Storefront.SellingPlanPercentagePriceAdjustment){
                        discountValue = ((Storefront.SellingPlanPercentagePriceAdjustment)sellingPlanPriceAdjustmentModel).getAdjustmentPercentage().toString();
                        discountType = "percent";
                        currencyStr="$";
                    }
                    // Only USD is turned into a symbol; any other currency code stays as its ISO
                    // code in currencyStr.
                    if (currencyStr.equalsIgnoreCase("USD"))
                        currencyStr = "$";

                    // Both fixed types use $ as a prefix symbol, and percentages use % as a
                    // suffix.
                    symbolStr = "%";
                    if (discountType.equalsIgnoreCase("fixedPrice") || discountType.equalsIgnoreCase("fixedAmount")) {
                        symbolStr = "$";
                    }
                    if (symbolStr.equalsIgnoreCase("$")) {
                        discountStr = symbolStr+ discountValue;

                    } else {
                        discountStr = discountValue + symbolStr;
                    }
                    try {
                        // The summary holds planName, currencyStr, symbolStr, discountStr and
                        // price, where price is the last allocation adjustment's price taken
                        // above.
                        jsonObject = new JSONObject();
                        jsonObject.put("planName", planName);
                        jsonObject.put("currencyStr",currencyStr);
                        jsonObject.put("symbolStr",symbolStr);
                        jsonObject.put("discountStr",discountStr);

                        jsonObject.put("price",subscriptionPrice);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(jsonObject != null){
                        completeSubPriceObject = jsonObject.toString();
                    }
                    Logger.verbose("SUBDISCOUNT", ""+completeSubPriceObject);
                }else{


                    // A plan without adjustments gets a zero-discount summary with price 0.
                    // Together with the branch above, this means every line with a selling plan
                    // ends up with a JSON summary string.
                    JSONObject jsonObject2 = null;
                    try {
                        jsonObject2 = new JSONObject();
                        jsonObject2.put("planName", planName);
                        jsonObject2.put("currencyStr", "$");
                        jsonObject2.put("symbolStr", "%");
                        jsonObject2.put("discountStr", "0%");
                        jsonObject2.put("price", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(jsonObject2 != null){
                        completeSubPriceObject = jsonObject2.toString();
                    }
                    Logger.verbose("SUBDISCOUNT"," after : "+completeSubPriceObject);


                }
            }else{
                Logger.verbose("SUBDISCOUNT",""+subscription_plan_id+ subscription_discount_value);
            }

            // The code requires every line's merchandise to be a ProductVariant, because it is
            // cast without a check.
            Storefront.ProductVariant merchandiseProductVariant = (Storefront.ProductVariant)cartLineEdge.getNode().getMerchandise();
           Logger.error("ProductPrice", merchandiseProductVariant.getTitle()+ "..." + id);

            // Variant and product ids are the full global ids here, unlike the stripped ids used
            // for products and orders.
            String variantId = merchandiseProductVariant.getId().toString();
            String variantName = merchandiseProductVariant.getTitle();
            String productId = merchandiseProductVariant.getProduct().getId().toString();
            String productName = merchandiseProductVariant.getProduct().getTitle();
            String variantPrice = merchandiseProductVariant.getPrice().getAmount();

            //check for sold out variants
            boolean isSoldOut = merchandiseProductVariant.getCurrentlyNotInStock();
            // isSoldOut comes from currentlyNotInStock and isAvailable from availableForSale, and
            // the two are passed to CartLine separately.
            boolean isAvailable = merchandiseProductVariant.getAvailableForSale();

            List<CartDiscountModel> lineDiscountArray = new ArrayList<>();
            List<Storefront.CartDiscountAllocation> lineDisc = cartLineEdge.getNode().getDiscountAllocations();
            if (lineDisc!= null && lineDisc.size() > 0){

                for (Storefront.CartDiscountAllocation line_item_discounts : lineDisc){

                    CartDiscountModel cartDiscounts;
                    // For line discounts, custom and automatic allocations keep their title and
                    // code allocations get a null title. Every type other than custom and code is
                    // handled as automatic.
                    if ((line_item_discounts.getGraphQlTypeName()).equalsIgnoreCase("CartCustomDiscountAllocation")) {
                        cartDiscounts = new CartDiscountModel(new BigDecimal(((Storefront.CartCustomDiscountAllocation)line_item_discounts).getDiscountedAmount().getAmount()),
                                ((Storefront.CartCustomDiscountAllocation)line_item_discounts).getTitle());
                    }else if ((line_item_discounts.getGraphQlTypeName()).equalsIgnoreCase("CartCodeDiscountAllocation")) {
                        cartDiscounts = new CartDiscountModel(new BigDecimal((line_item_discounts).getDiscountedAmount().getAmount()),null);

                    } else {
                        cartDiscounts = new CartDiscountModel(new BigDecimal(((Storefront.CartAutomaticDiscountAllocation)line_item_discounts).getDiscountedAmount().getAmount()),
                                ((Storefront.CartAutomaticDiscountAllocation)line_item_discounts).getTitle());
                    }
                    lineDiscountArray.add(cartDiscounts);
                }
            }

            // Cart-level discount allocations are paired with lines by index. Lines past the end
            // of the allocation list get no cart-level discount.
            if (cartDiscountAllocations != null && cartDiscountAllocations.size() > i && (cartDiscountAllocations.get(i)) != null) {
                CartDiscountModel cartDiscounts ;
                // At cart level the type checks run in a different order: automatic and custom
                // keep their title, and any other type is recorded with a null title.
                if ((cartDiscountAllocations.get(i)).getGraphQlTypeName().equalsIgnoreCase("CartAutomaticDiscountAllocation")) {
                    cartDiscounts = new CartDiscountModel(new BigDecimal(((Storefront.CartAutomaticDiscountAllocation)cartDiscountAllocations.get(i)).getDiscountedAmount().getAmount()),
                            ((Storefront.CartAutomaticDiscountAllocation)cartDiscountAllocations.get(i)).getTitle());
                    lineDiscountArray.add(cartDiscounts);
                } else if ((cartDiscountAllocations.get(i)).getGraphQlTypeName().equalsIgnoreCase("CartCustomDiscountAllocation")) {
                    cartDiscounts = new CartDiscountModel(
                            new BigDecimal(((Storefront.CartCustomDiscountAllocation)cartDiscountAllocations.get(i)).getDiscountedAmount().getAmount()),
                            ((Storefront.CartCustomDiscountAllocation)cartDiscountAllocations.get(i)).getTitle()
                    );
                    lineDiscountArray.add(cartDiscounts);
                } else {
                    cartDiscounts = new CartDiscountModel(new BigDecimal((cartDiscountAllocations.get(i)).getDiscountedAmount().getAmount()),null);
                    lineDiscountArray.add(cartDiscounts);
                }
            }

            // The line price is the variant's unit price as a BigDecimal. Discounts are passed
            // separately, so the price is not reduced here.
            CartLine temp_line = new CartLine(
                    id,
                    subscription_plan_id,
                    variantId,
                    productId,
                    productName,
                    variantName,
                    quantity,
                    new BigDecimal(variantPrice),
                    lineDiscountArray,
                    toAttributeMap(cartLineEdge.getNode().getAttributes()),
                    isSoldOut, isAvailable, completeSubPriceObject
                    );
            lineItems.add(temp_line);
        }
            // The customer id is the full global id, or null when the cart has no identified
            // customer.
            String custId = null;
            if(cart.getBuyerIdentity().getCustomer() != null){
                custId = cart.getBuyerIdentity().getCustomer().getId().toString();
            }

            String checkoutUrl = cart.getCheckoutUrl().toString();
            // Each discount code becomes a model holding its applicable flag and code; the list is
            // null when the cart has no discount codes.
            List<Cart.CartDiscountCodeModel> discountCodes = (cart.getDiscountCodes() != null) ? Preconditions.mapItems(cart.getDiscountCodes(), ModelMapper::toCartDiscountCodeModel) : null;

            // Tax and duties stay null when absent, while the subtotal and total are read without
            // checks and must be present.
            BigDecimal total_tax = null;
            if(cart.getCost().getTotalTaxAmount() != null){
                total_tax = new BigDecimal(cart.getCost().getTotalTaxAmount().getAmount());
            }

            BigDecimal total_duties = null;
            if(cart.getCost().getTotalDutyAmount() != null){
                total_duties = new BigDecimal(cart.getCost().getTotalDutyAmount().getAmount());
            }


            return new Cart(cart.getId().toString(), custId, discountCodes, lineItems, checkoutUrl, new
                    BigDecimal(
                    cart.getCost().getSubtotalAmount().getAmount()),
                        new BigDecimal(cart.getCost().getTotalAmount().getAmount()), toAttributeMap(cart.getAttributes()), total_tax, total_duties);
    }
//For converting cart discount codes
    private static Cart.CartDiscountCodeModel toCartDiscountCodeModel(Storefront.CartDiscountCode cartDiscountCode) {
        Cart.CartDiscountCodeModel model = new Cart.CartDiscountCodeModel((cartDiscountCode.getApplicable()),
                (cartDiscountCode.getCode()));

        return model;
    }
    /**
     * Maps a checkout after checking that it is non-null. Line items, the chosen and available
     * shipping rates, the order, the shipping address, gift cards and shipping discounts are each
     * mapped, and ids are kept as full global ids.
     */
    public static CheckoutModel toCheckoutModel(Storefront.Checkout checkout) {
        Preconditions.checkNotNull(checkout, "checkout == null");
        Logger.error("Checkout", checkout + "...");
        List<LineItem> lineItems = Preconditions.mapItems(checkout.getLineItems().getEdges(), ModelMapper::toLineItemModel);
        // A checkout without a chosen shipping line gets null here, and a checkout without an
        // order gets a null order model.
        CheckoutModel.ShippingLine shippingRate = (checkout.getShippingLine() != null) ? toShippingRateModel(checkout.getShippingLine()) : null;
        CheckoutModel.CheckoutOrderModel orderModel = null;
        if(checkout.getOrder() != null){
            Storefront.Order order = checkout.getOrder();
            orderModel = new CheckoutModel.CheckoutOrderModel(
                    checkout.getOrder().getId(), order.getOrderNumber(), order.getProcessedAt(),
                    order.getName(), order.getFulfillmentStatus(), order.getFinancialStatus());
        }
        Storefront.MailingAddress shipping_address = checkout.getShippingAddress();
        CheckoutModel.ShippingAddress shippingAddress =
                shipping_address!= null ? new CheckoutModel.ShippingAddress(
                        shipping_address.getId().toString(),
                        shipping_address.getAddress1(),
                        shipping_address.getAddress2(),
                        shipping_address.getPhone(),
                        shipping_address.getCompany(),
                        shipping_address.getFirstName(),
                        shipping_address.getLastName(),
                        shipping_address.getZip(),
                        shipping_address.getCountry(),
                        shipping_address.getCity(),
                        shipping_address.getProvince()
            ) : null;
        // Applied gift cards become CreditCard models that hold the last characters, the balance
        // and the amount used; null entries are skipped.
        List<CheckoutModel.CreditCard> cardList = new ArrayList<>();
        if(checkout.getAppliedGiftCards() != null && checkout.getAppliedGiftCards().size() > 0){
            for(int i = 0; i < checkout.getAppliedGiftCards().size(); i++){
                Storefront.AppliedGiftCard card = checkout.getAppliedGiftCards().get(i);
                if(card != null){
                    CheckoutModel.CreditCard item = new CheckoutModel.CreditCard(
                            card.getId().toString(),
                            card.getLastCharacters(),
                            new BigDecimal(card.getBalance().getAmount()),
                            new BigDecimal(card.getAmountUsed().getAmount())
                    );
                    cardList.add(item);
                }
            }
        }
        // Shipping discount allocations carry only the amount and currency; their application list
        // and type name are null.
        List<CheckoutModel.DiscountAllocation> shippingdiscountAllocations = new ArrayList<>();
        if(checkout.getShippingDiscountAllocations() != null && checkout.getShippingDiscountAllocations().size() > 0){
            List<Storefront.DiscountAllocation> discountAllocations =checkout.getShippingDiscountAllocations();
            for(int i = 0; i < discountAllocations.size(); i++){
                Storefront.DiscountAllocation discount = discountAllocations.get(i);
                if(discount != null){
                    String amount = "", currency = "";
                    if(discount.getAllocatedAmount() != null){
                        amount = discount.getAllocatedAmount().getAmount();
                        currency = discount.getAllocatedAmount().getCurrencyCode().toString();
                    }
                    CheckoutModel.DiscountAllocation allocation = new CheckoutModel.DiscountAllocation(amount, currency,null,null);
                    shippingdiscountAllocations.add(allocation);
                }
            }
        }
        //READY CHECK
        boolean isReady = true;
        // A missing ready flag counts as ready.
        if(checkout.getReady() != null){
            isReady = checkout.getReady().booleanValue();
        }
        // paymentDue is passed as the raw amount string, while tax, subtotal and total are
        // converted to BigDecimal.
        return new CheckoutModel(
                checkout.getId().toString(),
                isReady,
                checkout.getWebUrl(),
                checkout.getCurrencyCode().toString(),
                checkout.getRequiresShipping(),
                lineItems,
                toShippingRatesModel(checkout.getAvailableShippingRates()),
                shippingRate,
                new BigDecimal(checkout.getTotalTax().getAmount()),
                new BigDecimal(checkout.getSubtotalPrice().getAmount()),
                new BigDecimal(checkout.getTotalPrice().getAmount()),
                checkout.getTaxesIncluded(),
                checkout.getPaymentDue().getAmount(),
                orderModel,
                shippingAddress,
                cardList,
                shippingdiscountAllocations,
                toAttributeMap(checkout.getCustomAttributes()),
                checkout.getNote()
        );
    }

    /**
     * Requires the line's variant and product to be present. The price is the variant's unit
     * price, and the image, when present, uses its URL for both source fields.
     */
    private static LineItem toLineItemModel(Storefront.CheckoutLineItemEdge edge) {
        LineItem lineItem = new LineItem(
                edge.getNode().getVariant().getId().toString(),
                edge.getNode().getVariant().getProduct().getId().toString(),
                edge.getNode().getTitle(),
                edge.getNode().getVariant().getTitle(),
                edge.getNode().getQuantity(),
                toDiscountAllocations(edge.getNode().getDiscountAllocations()),
                new BigDecimal(edge.getNode().getVariant().getPrice().getAmount()),
                (edge.getNode().getVariant().getImage()!= null) ? new ImageInfo(edge.getNode().getVariant().getImage().getId().toString(),
                        edge.getNode().getVariant().getImage().getUrl(),
                        edge.getNode().getVariant().getImage().getUrl()) : null,
                toAttributeMap(edge.getNode().getCustomAttributes())
        );
        return lineItem;
    }

    /**
     * Does not return null: a null or empty list gives an empty map. With duplicate keys, the
     * later attribute's value wins.
     */
    private static HashMap<String, String> toAttributeMap(List<Storefront.Attribute> from) {
        HashMap<String, String> attributesMap = new HashMap<>();
        if (from != null && from.size() > 0) {
            for (Storefront.Attribute attribute : from) {
                attributesMap.put(attribute.getKey(), attribute.getValue());
            }
        }
        return attributesMap;
    }

    /**
     * A null rates object gives a model that is not ready and has an empty list. A null list of
     * rates is treated as empty, so the mapping always receives a list.
     */
    public static CheckoutModel.ShippingRatesModel toShippingRatesModel(Storefront.AvailableShippingRates from) {
        if (from == null) {
            return new CheckoutModel.ShippingRatesModel(false, Collections.<CheckoutModel.ShippingLine>emptyList());
        }
        List<CheckoutModel.ShippingLine> shippingRates = Preconditions.mapItems(
                ((from.getShippingRates() != null) ? from.getShippingRates() : Collections.<Storefront.ShippingRate>emptyList()), ModelMapper::toShippingRateModelPrivate);
        return new CheckoutModel.ShippingRatesModel(from.getReady(), shippingRates);
    }

    /**
     * Passes each rate to toShippingRateModel and adds nothing; it lets the mapping take a private
     * method reference.
     */
    private static CheckoutModel.ShippingLine toShippingRateModelPrivate(Storefront.ShippingRate from) {
        return toShippingRateModel(from);
    }

    /**
     * Converts the price amount string to BigDecimal and keeps the handle and title as they are.
     */
    static CheckoutModel.ShippingLine toShippingRateModel(Storefront.ShippingRate from) {
        return new CheckoutModel.ShippingLine(from.getHandle(), new BigDecimal(from.getPrice().getAmount()), from.getTitle());
    }

    /**
     * Only the brand's enum constant name is passed on.
     */
    private static a_2 toCardBrand(Storefront.CardBrand cardBrand) {
        return a_2.a(cardBrand.name());
    }

    /**
     * Collecting into a HashSet drops duplicate brands and does not keep their order. The country
     * code is the enum constant name.
     */
    public static ShopModel toShopModel(Storefront.Shop shop) {
        Set<a_2> cardBrands = new HashSet<>(Preconditions.mapItems(
                shop.getPaymentSettings().getAcceptedCardBrands(), ModelMapper::toCardBrand));
        return new ShopModel(
                shop.getName(),
                cardBrands,
                shop.getPaymentSettings().getCountryCode().name(),
                shop.getPaymentSettings().getCardVaultUrl()
        );
    }

    /**
     * Replaces the variant lists of already-mapped products with newly mapped ones, matching by
     * bare product id. Returns the same list instance, or null when the detail list is null or
     * empty or when an exception occurs.
     */
    public static ArrayList<ProductModel> updateProductVariants(Context context,
            List<? extends Storefront.Node> productDetailFromShopify, ArrayList<ProductModel> productListFromShopify,
            boolean showUnavailableVariants) {

        try {
            if (productDetailFromShopify!=null && productDetailFromShopify.size() > 0){
                for (int i = 0; i < productDetailFromShopify.size(); i++) {
                    // Null nodes are skipped. Every other node must be a Storefront.Product,
                    // because it is cast without a check.
                    if (productDetailFromShopify.get(i) == null){
                        continue;
                    }
                    Storefront.Product product = (Storefront.Product) productDetailFromShopify.get(i);
                    String product_id = product.getId().toString();
                    if (product_id.contains("gid://shopify/Product/")) {
                        product_id = product_id.replace("gid://shopify/Product/", "");
                    }

                    // Only the first model with a matching id is updated; the break leaves later
                    // models with the same id as they are.
                    for (int j = 0; j < productListFromShopify.size(); j++) {
                        ProductModel productModel = productListFromShopify.get(j);
                        if (product_id.equals(productModel.getProduct_id())) {
                            productModel.getVariantList().clear();
                            // Passing false as isOutOfStock drops unavailable variants unless
                            // showUnavailableVariants is true.
                            productModel.setVariantList(toVariants(context, product.getVariants(),
                                    null, false, false, showUnavailableVariants));
                            break;
                        }
                    }
                }
                return productListFromShopify;
            }
        } catch (Exception e) {
            // Exceptions are discarded and null is returned, the same as for empty input; products
            // updated before the failure stay modified in the list.
            e.getMessage();
        }
        return null;
    }

    //For product Metafields
    public static ArrayList<ProductModel> updateProductDetails(Context context,
            List<? extends Storefront.Node> productDetailFromShopify, ArrayList<ProductModel> productListFromShopify,
            boolean resetPrice, String appStyle) {
        // Copies metafields and the raw title from each product onto the first model with the same
        // bare id, and returns the same list, or null on empty input or an exception. The title is
        // set without the capitalize step used in toProductModel.
        try {
            if (productDetailFromShopify!=null && productDetailFromShopify.size() > 0){
                for (int i = 0; i < productDetailFromShopify.size(); i++) {
                    if (productDetailFromShopify.get(i) == null){
                        continue;
                    }

                    Storefront.Product product = (Storefront.Product) productDetailFromShopify.get(i);
                    String product_id = product.getId().toString();
                    if (product_id.contains("gid://shopify/Product/")) {
                        product_id = product_id.replace("gid://shopify/Product/", "");
                    }
                    MetafieldMapper metaMapper = MetafieldMapper.getInstance(context);
                    ArrayList<MetaFieldModel> metafieldList = metaMapper.toMetaFieldModels(product.getMetafields());

                    for (int j = 0; j < productListFromShopify.size(); j++) {
                        ProductModel productModel = productListFromShopify.get(j);
                        if (product_id.equals(productModel.getProduct_id())) {
                            // An empty metafield list keeps the model's existing metafields
                            // instead of clearing them.
                            if(metafieldList != null && metafieldList.size() > 0){
                                productModel.setMetaFieldModelArrayList(metafieldList);
                            }
                                productModel.setTitle(product.getTitle());
                            break;
                        }
                    }
                }
                return productListFromShopify;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Returns null for a null shop. Otherwise it returns an array with up to five policies in
     * fixed order: privacy, subscription, shipping, refund and terms of service. A policy is
     * included only when its body is non-empty, and a failure on one policy only skips that one.
     */
    public  static JSONArray toPolicyArray(Storefront.Shop shop) {
        JSONArray policy_array = new JSONArray();
        if(shop != null){

            if(shop.getPrivacyPolicy() != null){
                try{
                    String p_body= shop.getPrivacyPolicy().getBody();
                    String p_url= shop.getPrivacyPolicy().getUrl();
                    String p_title= shop.getPrivacyPolicy().getTitle();
                    String p_handle= shop.getPrivacyPolicy().getHandle();

                    JSONObject object = new JSONObject();
                    object.put("body", p_body);
                    object.put("handle", p_handle);
                    object.put("title", p_title);
                    object.put("url", p_url);
                    // The object is built before the body check, so a policy with an empty body is
                    // built and then left out.
                    if(!TextUtils.isEmpty(p_body)){
                        policy_array.put(object);
                    }
                }catch (Exception e){}
            }
            if(shop.getSubscriptionPolicy() != null){
                try{
                    String p_body= shop.getSubscriptionPolicy().getBody();
                    String p_url= shop.getSubscriptionPolicy().getUrl();
                    String p_title= shop.getSubscriptionPolicy().getTitle();
                    String p_handle= shop.getSubscriptionPolicy().getHandle();

                    JSONObject object = new JSONObject();
                    object.put("body", p_body);
                    object.put("handle", p_handle);
                    object.put("title", p_title);
                    object.put("url", p_url);
                    if(!TextUtils.isEmpty(p_body)){
                        policy_array.put(object);
                    }
                }catch (Exception e){

                }
            }
            if(shop.getShippingPolicy() != null){
                try{
                    String p_body= shop.getShippingPolicy().getBody();
                    String p_url= shop.getShippingPolicy().getUrl();
                    String p_title= shop.getShippingPolicy().getTitle();
                    String p_handle= shop.getShippingPolicy().getHandle();

                    JSONObject object = new JSONObject();
                    object.put("body", p_body);
                    object.put("handle", p_handle);
                    object.put("title", p_title);
                    object.put("url", p_url);
                    if(!TextUtils.isEmpty(p_body)){
                        policy_array.put(object);
                    }
                }catch (Exception e){}
            }
            if(shop.getRefundPolicy() != null){
                try{
                    String p_body= shop.getRefundPolicy().getBody();
                    String p_url= shop.getRefundPolicy().getUrl();
                    String p_title= shop.getRefundPolicy().getTitle();
                    String p_handle= shop.getRefundPolicy().getHandle();

                    JSONObject object = new JSONObject();
                    object.put("body", p_body);
                    object.put("handle", p_handle);
                    object.put("title", p_title);
                    object.put("url", p_url);
                    if(!TextUtils.isEmpty(p_body)){
                        policy_array.put(object);
                    }
                }catch (Exception e){}
            }
            if(shop.getTermsOfService() != null){
                try{
                    String p_body= shop.getTermsOfService().getBody();
                    String p_url= shop.getTermsOfService().getUrl();
                    String p_title= shop.getTermsOfService().getTitle();
                    String p_handle= shop.getTermsOfService().getHandle();

                    JSONObject object = new JSONObject();
                    object.put("body", p_body);
                    object.put("handle", p_handle);
                    object.put("title", p_title);
                    object.put("url", p_url);
                    if(!TextUtils.isEmpty(p_body)){
                        policy_array.put(object);
                    }
                }catch (Exception e){}
            }
            return policy_array;
        }
        return null;
    }

    /**
     * Returns an empty list for a null collection or null products. The price_range filter type
     * becomes slider, and every other type keeps its name.
     */
    public static List<FilterModel> toFilterModels(Storefront.Collection from){

        List<FilterModel> filtersModels = new ArrayList<>();
        if(from == null || from.getProducts() == null) {
            return filtersModels;
        }

        List<Storefront.Filter> filters = from.getProducts().getFilters();
        // The try surrounds the whole loop, so one failing filter ends the mapping and only the
        // filters added before it are returned.
        try {
            for (Storefront.Filter filter : filters) {
                FilterModel filterModel = new FilterModel();
                ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
                filterModel.setId(filter.getId());
                filterModel.setName(filter.getLabel());
                if(filter.getType().toString().equalsIgnoreCase("price_range")){
                    filterModel.setType("slider");
                }else{
                    filterModel.setType(filter.getType().toString());
                }
                // Selected values start as an empty list, so the selected count is 0 for each
                // mapped filter.
                filterModel.setSelectedValues(selectedValues);
                filterModel.setValues_selected_count(selectedValues.size());
                ArrayList<FilterValueModel> values = new ArrayList<>();
                for (Storefront.FilterValue value : filter.getValues()) {
                    FilterValueModel filterValue = new FilterValueModel();
                    filterValue.setId(value.getId());
                    filterValue.setLabel(value.getLabel());
                    filterValue.setInput_type(value.getInput());
                    filterValue.setValue(value.getLabel());
                    // For sliders, the value's input JSON is parsed and its price min and max are
                    // joined. Example: input {"price":{"min":10,"max":50}} gives value and label
                    // 10,50 and position -1.
                    if (filterModel.getType().equalsIgnoreCase("slider")) {
                        JSONObject jsonObject = new JSONObject(filterValue.getInput_type());
                        jsonObject = jsonObject.getJSONObject("price");
                        String range = jsonObject.optString("min")+","+jsonObject.optString("max");
                        filterValue.setValue(range);
                        filterValue.setLabel(range);
                        filterValue.setPosition(-1);
                        filterValue.setRequired(false);
                    }
                    values.add(filterValue);
                }
                filterModel.setValues(values);
                filtersModels.add(filterModel);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return filtersModels;
    }

    /**
     * Builds one currency entry for each available country and stores the entries and a
     * country-to-currency map in shared preferences. It may also change the selected currency and
     * currency format in AppConfig.clientInfo. It returns the array of entries.
     */
    public static JSONArray toCurrencyArray(Context context, Storefront.Localization mCountryData, String savedCurrencyArray,
                                            String storeDefaultCurrency){
        SharedPreferences shared_pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        CurrencyModel selectedCurrencyModel = AppConfig.clientInfo.getSelectedCurrency();
        String selectedCurrency = "";
        if(selectedCurrencyModel != null){
            selectedCurrency = selectedCurrencyModel.getName();
        }
        JSONArray currencyArray = new JSONArray();
        JSONArray previousCurrencyArray = null;

        // A null or empty saved array means there are no earlier formats. A saved string that is
        // not a JSON array makes the method return an empty array at once, with nothing written.
        if(savedCurrencyArray != null){
            try{
                if(savedCurrencyArray.length() > 0){
                    previousCurrencyArray = new JSONArray(savedCurrencyArray);
                }
            }catch(JSONException e){
                e.printStackTrace();
                return currencyArray;
            }
        }
        try{
            Map<String, List<String>> countryCurrencyMap = new LinkedHashMap<>();
            JSONObject currencyMapObject;

            // the store default currency is only selected once when no currency was chosen before
            boolean isFirstTimeQuery = true;
            for(int i = 0; i < mCountryData.getAvailableCountries().size(); i++){
                Storefront.Country cn = mCountryData.getAvailableCountries().get(i);
                // temp_list ends up as [country ISO code, symbol, currency code, format, decimal
                // digits]; the last two are added after the saved-format check.
                List<String> temp_list = new ArrayList<>();
                temp_list.add(cn.getIsoCode().toString());
                String currency_symbol = cn.getCurrency().getSymbol().toString();
                temp_list.add(currency_symbol);
                String currency_code = cn.getCurrency().getIsoCode().toString();
                temp_list.add(currency_code);

                CurrencyModel model = new CurrencyModel();
                // The format is the country's currency symbol, then {{, then whatever follows the
                // first {{ in the store's original format. Example: store format ${{amount}} and
                // symbol € give €{{amount}}. The store format must contain {{.
                String currency_format = ((cn.getCurrency().getSymbol()) + "{{" +
                        (AppConfig.clientInfo.getStore_currency_original_format().split("\\{\\{"))[1]);
                model.setCurrency_format(currency_format);
                model.setDecimal("2");
                String decimal_digit = "2";

                // The entry name joins the currency code and country name; for example, EUR -
                // Germany. A selected currency is matched against this name.
                String currency_name = "" + cn.getCurrency().getIsoCode().toString() + " - "  + cn.getName();
                model.setName(currency_name);
                // A saved entry is reused only when there are now more countries than saved
                // entries and its value equals this currency code. Its format and decimal then
                // replace the defaults.
                if(previousCurrencyArray != null){
                    for(int j = 0; j < previousCurrencyArray.length(); j++){
                        JSONObject curMap = previousCurrencyArray.getJSONObject(j);
                        String value = curMap.getString("value");
                        int old_count = previousCurrencyArray.length();
                        int new_count = mCountryData.getAvailableCountries().size();
                        if(new_count > old_count && cn.getCurrency().getIsoCode().toString().equalsIgnoreCase(value)){
                            currency_format = curMap.getString("format");
                            model.setCurrency_format(currency_format);
                            // When the saved format's prefix before {{ differs from the API
                            // symbol, the symbol at index 1 is replaced by that prefix, with HTML
                            // entities decoded and trimmed.
                            if(!temp_list.get(1).equalsIgnoreCase((currency_format.split("\\{\\{"))[0])){
                                temp_list.remove(1);
                                currency_symbol = (currency_format.split("\\{\\{"))[0];
                                currency_symbol = Html.fromHtml(currency_symbol).toString().trim();
                                temp_list.add(1, currency_symbol);
                            }
                            decimal_digit = curMap.getString("decimal");
                            model.setDecimal(decimal_digit);
                            break;
                        }
                    }
                }
                model.setCurrency_code(cn.getCurrency().getIsoCode().toString());
                model.setCountryCode(cn.getIsoCode().toString());
                model.setPosition(i);
                temp_list.add(currency_format);
                temp_list.add(decimal_digit);

                // The map is keyed by country name: a later country with the same name replaces
                // the earlier entry, and LinkedHashMap keeps the API's order.
                countryCurrencyMap.put(cn.getName(), temp_list);

                // With a currency already selected, a country is selected again when its name
                // equals that currency, or when its position equals the selected model's position
                // while a language with a country code is set. Later matches override earlier
                // ones.
                if(!selectedCurrency.isEmpty()){
                    if (model.getName().equalsIgnoreCase(selectedCurrency) ||
                            (AppConfig.clientInfo.getSelectedLanguage()!=null && AppConfig.clientInfo.getSelectedLanguage().getCountry_code()!=null &&
                                    (selectedCurrencyModel.getPosition() == i))) {
                        AppConfig.clientInfo.setSelectedCurrency(model);
                        // The stored format is the HTML-decoded, trimmed format passed through
                        // formatCurrencyPlaceholder. The model's text is saved under the
                        // selected-currency preference key.
                        String formatted_cur_format = Html.fromHtml(model.getCurrency_format()).toString().trim();
                        formatted_cur_format = PlobalFunctions.getInstance(context).formatCurrencyPlaceholder(formatted_cur_format);
                        AppConfig.clientInfo.setCurrency_format(formatted_cur_format);
                        shared_pref.edit().putString(context.getString(AppResources.StringKeys.pref_selected_currency_model), model.toString()).apply();
                    }
                }else{
                    // With no currency selected, the first country whose currency code equals the
                    // store default becomes selected. Later countries with the same currency do
                    // not override it.
                    if(isFirstTimeQuery && model.getCurrency_code().equalsIgnoreCase(storeDefaultCurrency)){
                        AppConfig.clientInfo.setSelectedCurrency(model);

                        String formatted_cur_format = Html.fromHtml(model.getCurrency_format()).toString().trim();
                        formatted_cur_format = PlobalFunctions.getInstance(context).formatCurrencyPlaceholder(formatted_cur_format);
                        AppConfig.clientInfo.setCurrency_format(formatted_cur_format);

                        shared_pref.edit().putString(context.getString(AppResources.StringKeys.pref_selected_currency_model), model.toString()).apply();
                        isFirstTimeQuery = false;
                    }
                }
                // The entry is parsed from the model's text. If that text is not a JSON object,
                // the JSONException ends the loop, the preference writes below are skipped, and
                // the partial array is returned.
                JSONObject modelObject = new JSONObject(model.toString());
                currencyArray.put(modelObject);
            }
            // Building the JSONObject from the map turns each list into a JSON array, so each
            // country name maps to its five-item list.
            currencyMapObject = new JSONObject(countryCurrencyMap);
            shared_pref.edit().putString(context.getString(AppResources.StringKeys.pref_country_currency_map), currencyMapObject.toString()).apply();
            shared_pref.edit().putString(context.getString(AppResources.StringKeys.pref_currency_list), currencyArray.toString()).apply();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return currencyArray;
    }
}
