/*
 * Collects shared view and app helpers for the store screens: it loads product images through
 * Glide or the app's ImageLoader, builds a share intent and a non-cancelable progress dialog,
 * styles and opens the CleverTap app inbox, positions sticker layouts inside a RelativeLayout, and
 * checks login and installed-package state. It also turns JSON metafield entries into Storefront
 * metafield identifiers, drops duplicate identifiers, and joins selected filter values into one
 * query string. The helpers read shared app state from AppConfig.clientInfo, PlobalFunctions and
 * Utility singletons, but keep no state of their own, so they can be called in any order.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import co.belvirex.app.store.R
import co.belvirex.app.store.view.RoundRectCornerImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.clevertap.android.sdk.CTInboxStyleConfig
import com.squareup.picasso.Callback
import com.shopify.buy3.Storefront.HasMetafieldsIdentifier

import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import privaza.android.baselib.ImageLoader
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.AppSession
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.ProductModel

object StoreHelper {

    @JvmField val instance = this
    @JvmField val Companion = this

    fun loadImageWithProgressBar(mContext: Context, imageView: ImageView, src: String, prgbar: ProgressBar) {
        // Loads the bitmap into a custom target rather than straight into the view, so the image
        // view is set and the progress bar hidden only in the callbacks below; the placeholder
        // shows while loading.
        Glide.with(mContext)
                .asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(object : CustomTarget<Bitmap>() {
                    // The loaded and failed callbacks both hide the progress bar and show the
                    // image view, so the spinner never stays visible after completion or failure.
                    override fun onLoadFailed(drawable: Drawable?) {
                        super.onLoadFailed(drawable)
                        prgbar.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                    }

                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                        prgbar.visibility = View.GONE
                        imageView.visibility = View.VISIBLE
                    }

                    override fun onLoadCleared(drawable: Drawable?) {
                    }
                })
    }

    fun loadImageOrGif(mContext: Context, imageView: ImageView, src: String) {
        if (!TextUtils.isEmpty(src)) {
            // Any URL containing ".gif", such as "a.gif?v=2", goes through Glide's default
            // drawable path so animation is kept, with a 30000 ms timeout and automatic disk
            // caching; every other URL is decoded as a static bitmap. An empty src leaves the
            // image view unchanged.
            if (src.contains(".gif")) {
                Glide.with(mContext).load(src).timeout(30000).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).into(imageView)
            } else {
                Glide.with(mContext).asBitmap().load(src).into(SimpleImageTarget(imageView))
            }
        }
    }


    fun loadImageWithDotProgress(mContext: Context, imageView: ImageView, src: String, pb: DotProgressBar) {
        Glide.with(mContext)
                .asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(ProgressImageTarget(pb, imageView))
    }

    fun loadImageNoProgress(mContext: Context, imageView: ImageView, src: String) {
        Glide.with(mContext)
                .asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(PlaceholderImageTarget(imageView))
    }

    fun loadRoundCornerImage(mContext: Context, imageView: RoundRectCornerImageView, src: String, width: Int, height: Int) {
        Glide.with(mContext)
                .asBitmap()
                .load(src)
                .placeholder(R.drawable.new_no_img)
                .into(RoundCornerImageTarget(imageView))
    }

    @JvmStatic fun createProgressDialog(mContext: Context, message: String, mLayoutInflater: LayoutInflater): AlertDialog {
        val builder = AlertDialog.Builder(mContext)
        // The layout is inflated with no parent because the AlertDialog builder attaches it as the
        // dialog's view.
        val inflate = mLayoutInflater.inflate(R.layout.custom_progress_dialog, null)

        val textView = inflate.findViewById<TextView>(R.id.custom_progress_dialog_message)
        // The !! throws if custom_progress_dialog has no view with this id.
        textView!!.text = message
        builder.setView(inflate)
        // Back and outside taps cannot dismiss the dialog, so the caller that shows it must
        // dismiss it.
        builder.setCancelable(false)
        return builder.create()
    }

    fun shareProduct(mContext: Context, mProduct: ProductModel, source: String) {
        val title: String?

        title = if (PlobalFunctions.getInstance(mContext).isMultiLanguageEnabled() && !TextUtils.isEmpty(mProduct.product_selected_lang_title)) {
            mProduct.product_selected_lang_title
        } else {
            mProduct.title
        }

        // Html.fromHtml turns the HTML title into styled text, and a single space stands in when
        // the title is empty, so the share text never holds a null.
        val mTitle = if (!TextUtils.isEmpty(title)) {
            Html.fromHtml(title)
        } else {
            Html.fromHtml(" ")
        }

        val url: String?
        if (AppConfig.clientInfo != null && AppConfig.clientInfo.is_deep_linking_enable()) {
            // With deep linking enabled, the link is the deep-link host, then the product
            // sub-path, then the product id concatenated; otherwise it is the product's web URL.
            url = mContext.getString(R.string.deep_link_host) + mContext.getString(R.string.deep_link_product_suburl) + mProduct.product_id
        } else {
            url = mProduct.productURL
        }

        // The message template gets the app name and title as its two arguments, followed by two
        // nextline strings and then the URL.
        val body = mContext.getString(R.string.product_share_message1).format(mContext.getString(R.string.app_name), mTitle) + mContext.getString(R.string.nextline) + mContext.getString(R.string.nextline) + url

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body)
        mContext.startActivity(Intent.createChooser(sharingIntent, "Sharing " + mTitle + " via " + mContext.getString(R.string.app_name)))

        // The share is logged after startActivity returns, so it is recorded whether or not the
        // user picks a target in the chooser.
        PAEventLogger.getInstance(mContext).logProductShareAnalytics(mContext, mProduct, source)
    }

    fun showPushNotificationTheme(mContext: Context, finalTitle: String) {
        var pnConfig: CTInboxStyleConfig
        pnConfig = CTInboxStyleConfig()

        var bgColor: String?

        if (!TextUtils.isEmpty(AppConfig.clientInfo.headerThemeModel.bg_color)) {
            bgColor = AppConfig.clientInfo.headerThemeModel.bg_color
        } else {
            // default
            bgColor = "#ff911a"
        }


        var color: String?;
        if (!TextUtils.isEmpty(AppConfig.clientInfo.headerThemeModel.text_color)) {
            color = AppConfig.clientInfo.headerThemeModel.text_color
        } else {
            // default
            color = "#ffffff"
        }

        var iconColor: String?;
        if (!TextUtils.isEmpty(AppConfig.clientInfo.headerThemeModel.icon_color)) {
            iconColor = AppConfig.clientInfo.headerThemeModel.icon_color
        } else {
            // default
            iconColor = "#ffffff"
        }
        pnConfig.setBackButtonColor(iconColor)


        pnConfig.setNavBarTitleColor(color)
        pnConfig.setNavBarTitle(finalTitle)
        pnConfig.setNavBarColor(bgColor)
        // The inbox body background is fixed; only the nav bar, title and back button follow the
        // header theme.
        pnConfig.setInboxBackgroundColor("#FFFFFF")
        AppSession.getCleverTap(mContext).showAppInbox(pnConfig)
    }

    /*
    * Creates the notification channels listed in the channels JSON.
    * */
    fun createNotificationChannels(mContext: Context) {
        try {
            if (!TextUtils.isEmpty("PUSH_NOTIFICATION_CHANNELS_LIST_HERE")) {
                // Each entry needs string fields notification_channel_id and
                // notification_channel_name; the description is optional and becomes an empty
                // string when missing or null.
                val channelsArray = JSONArray("PUSH_NOTIFICATION_CHANNELS_LIST_HERE")
                for (i in 0 until channelsArray.length()) {
                    val channel = channelsArray.getJSONObject(i)
                    val channelId = channel.getString("notification_channel_id")
                    val channelTitle = channel.getString("notification_channel_name")
                    var channelDescription = ""
                    if (!channel.isNull("notification_channel_description")) {
                        channelDescription = channel.getString("notification_channel_description")
                    }
                    com.clevertap.android.sdk.CleverTapAPI.createNotificationChannel(mContext.applicationContext, channelId, channelTitle, channelDescription, 5, true)
                }
            }
        } catch (jsonException: Exception) {

        }

    }

    /**
     * Matches on notification_channel_id, not on the channel's name, and returns the first
     * matching JSON entry; it returns null when nothing matches or when parsing throws.
     */
    fun findNotificationChannel(channel_name: String): JSONObject? {
        try {
            val channelsJSON = "PUSH_NOTIFICATION_CHANNELS_LIST_HERE"
            if (!TextUtils.isEmpty(channelsJSON)) {
                val channelsJSONArray = JSONArray(channelsJSON)
                for (i in 0 until channelsJSONArray.length()) {
                    val channel = channelsJSONArray.getJSONObject(i)
                    val channelID = channel.getString("notification_channel_id")
                    if (channelID == channel_name) {
                        return channel
                    }
                }
            }
        } catch (jsonException: Exception) {

        }

        return null
    }

    fun getCustomerAccountSettings2(mContext: Context): String {
        return Utility.getInstance(mContext).customerAccountSettings
    }

    /**
     * Both the empty-URL path and the error callback make the view visible and show the payment
     * drawable, so the view is never left hidden.
     */
    fun loadProductImage(mContext: Context, imageView: ImageView, src: String) {
        if (!TextUtils.isEmpty(src)) {
            ImageLoader.with(mContext).load(src)
                    .into(imageView, object : Callback {

                        override fun onSuccess() {
                            imageView.visibility = View.VISIBLE
                        }

                        override fun onError() {
                            imageView.visibility = View.VISIBLE
                            // can't load image from url show a payment icon
                            imageView.setImageResource(R.drawable.payment)
                        }

                    })
        } else {
            imageView.visibility = View.VISIBLE
            // url is null or empty show a payment icon
            imageView.setImageResource(R.drawable.payment)
        }
    }

    /**
     * The name is passed to getPackageInfo as a package name; a NameNotFoundException is logged
     * and turned into false, while other exceptions propagate.
     */
    fun isPackageInstalled(mContext: Context, uri: String): Boolean {
        try {
            mContext.packageManager.getPackageInfo(uri, 1)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    fun alignStickerToProduct(layout_sticker: LinearLayout, position: String?, imageview_product: ImageView) {
        // A null or unrecognised position leaves the sticker's layout params unchanged.
        if (position != null) {
            when (position) {
                "top-right" -> {
                    // The cast requires the sticker to sit in a RelativeLayout, or it throws
                    // ClassCastException. Rules pile up on the same params, so the opposite-edge
                    // rules are removed first; with both top and bottom, or both start and end,
                    // set, RelativeLayout would stretch the sticker between them.
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageview_product.id)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    layout_sticker.layoutParams = params
                }
                "top-left" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params.removeRule(RelativeLayout.ALIGN_BOTTOM)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, imageview_product.id)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layout_sticker.layoutParams = params
                }
                "bottom-left" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    // Bottom positions align the sticker's bottom edge with the product image's
                    // bottom edge, not with the parent's.
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layout_sticker.layoutParams = params
                }
                "bottom-right" -> {
                    val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, imageview_product.id)
                    params.addRule(RelativeLayout.ALIGN_PARENT_END)
                    layout_sticker.layoutParams = params
                }
            }
        }
    }

    /**
     * Aligns against the parent only. Each case clears only the opposite vertical rule, so any
     * start or end rule set by an earlier call stays on the params.
     */
    fun alignStickerToPosition(layout_sticker: LinearLayout, position: String) {
        when (position) {
            "top-right" -> {
                val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = params
            }
            "top-left" -> {
                val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = params
            }
            "bottom-left" -> {
                val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                layout_sticker.layoutParams = params
            }
            "bottom-right" -> {
                val params = layout_sticker.layoutParams as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                layout_sticker.layoutParams = params
            }
        }

    }

    fun showProgressBar(context: Context, imageView: ImageView, pb_main: DotProgressBar) {
        // Only makes the dot progress bar visible; any exception is swallowed.
        try {
            pb_main.visibility = View.VISIBLE
        } catch (e: Exception) {
        }

    }

    /**
     * Before the login screen opens for a screen that needs a customer, a half-left login (the flag
     * without a customer) is cleared locally.
     */
    fun prepareLogin(context: Context) {
        Utility.getInstance(context).logoutLocally()
    }

    fun isCustomerLoggedIn(context: Context): Boolean {
        return try {
            // True only when the stored login flag is set, an SDK customer exists, and it has a
            // non-empty email or phone; any exception, for example from the SDK lookups, yields
            // false.
            Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null && (!TextUtils.isEmpty(SDKUtility.getCustomer().email) || !TextUtils.isEmpty(SDKUtility.getCustomer().phone))
        } catch (ex: Exception) {
            false
        }
    }

    /*
        Returns originalLayoutId, or fallbackLayoutId when it is empty, or "1" when both are empty.
    */
    fun pickLayoutId(originalLayoutId: String, fallbackLayoutId: String): String {
        var layout_id = originalLayoutId;

        // Worked example: ("", "3") returns "3", ("", "") returns "1", and ("2", "3") returns "2".
        if (originalLayoutId.length <= 0) {
            if (fallbackLayoutId.length > 0) {
                layout_id = fallbackLayoutId;
            } else {
                layout_id = "1";
            }
        }

        return layout_id;
    }


    /*
        Builds metafield identifiers from JSON entries holding a namespace and either a "key" or a "keys" array.
    */
    @Throws(JSONException::class)
    fun parseMetafieldIdentifiers(
            jsonMetaList: ArrayList<JSONObject>
    ): ArrayList<HasMetafieldsIdentifier> {
        var returnList: ArrayList<HasMetafieldsIdentifier> = ArrayList();

        jsonMetaList.forEach {
            item ->
                // we must have the namespace and at least one key or keys
                if (item.has("namespace") && (item.has("keys") || item.has("key"))) {
                    // keys first
                    if (item.has("keys")) {
                        // Each element of "keys" must be an object with a "key" string, or
                        // JSONException propagates to the caller. Example:
                        // {"namespace":"n","keys":[{"key":"a"},{"key":"b"}]} yields (n,a) and
                        // (n,b).
                        var keysArray = item.getJSONArray("keys");

                        for (i in 0 until keysArray.length()) {
                            returnList.add(HasMetafieldsIdentifier(item.getString("namespace"), keysArray.getJSONObject(i).getString("key")));
                        }
                    } else if (item.has("key")) {
                        var keyString = item.getString("key");
                        returnList.add(HasMetafieldsIdentifier(item.getString("namespace"), keyString));
                    }
                }
        }

        return returnList;
    }


    fun removeDuplicateMetafields(
            metafieldList: ArrayList<HasMetafieldsIdentifier>?
    ): ArrayList<HasMetafieldsIdentifier> {
        // The set holds (namespace, key) pairs, so the first identifier for each pair is kept in
        // list order and later ones are dropped. Example: (n,a), (n,b), (n,a) becomes (n,a),
        // (n,b). A null list throws at the !! below.
        val mySet: HashSet<Pair<String?, String?>> = HashSet<Pair<String?, String?>>()
        val myList: ArrayList<HasMetafieldsIdentifier> = ArrayList()
        for (field in metafieldList!!) {
            if (mySet.add(Pair(field.namespace, field.key))) {
                myList.add(field)
            }
        }

        return myList;
    }

    fun buildFilterQuery(
            filterModelsArrayList: ArrayList<FilterModel>
    ): String {
        var callerQueryString = ""

        // Filters with no selected count are skipped. A filter's conditions are joined with OR
        // inside brackets, and filters are joined with AND. Example: color values c1=red and
        // c2=blue selected, then size with no selections but required value s1=M, gives "(c1==red
        // OR c2==blue) AND (s1==M)".
        filterModelsArrayList.forEach { model ->
            if (model.values_selected_count > 0) {
                var filterFieldString = ""
                // 1. firstly check selected values.
                if (model.selectedValues.size > 0) {
                    // there is at least one user selected value. Use all the selectedValues
                    model.selectedValues.forEach {
                        if (!TextUtils.isEmpty(filterFieldString))
                            filterFieldString += " OR "

                        var nameValue = it.value

                        filterFieldString += "${it.id}==$nameValue"
                    }
                } else if (null != model.values) {
                    // Reached only when the count is positive but selectedValues is empty; then
                    // only the filter's required values are added.
                    model.values.forEach {
                        if (it.isRequired) {
                            if (!TextUtils.isEmpty(filterFieldString))
                                filterFieldString += " OR "

                            var nameValue = it.value
                            filterFieldString += "${it.id}==$nameValue"
                        }
                    }
                }

                // Wrap each filter's conditions in brackets
                if (!TextUtils.isEmpty(callerQueryString))
                    callerQueryString += " AND "
                callerQueryString += "($filterFieldString)"
            }
        }

        return callerQueryString;
    }
}
