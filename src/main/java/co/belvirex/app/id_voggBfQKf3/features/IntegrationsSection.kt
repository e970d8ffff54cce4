/*
 * Builds the integration sections of a product screen by loading a configuration, then inflating
 * and attaching one horizontal product list for each supported integration type. loadConfig starts
 * a GetConfigHandler request. Its onNext stores the integration list, the reviews JSON, the loader
 * and the parsed metafield identifiers in this object's fields, and onComplete then calls
 * renderSections. BundleObserver, RecommendationObserver and ProductsObserver read those fields
 * later through this section, so they must be set before rendering, and the onNext-then-onComplete
 * order ensures that. Every subscription is added to the shared disposables, so clearing that
 * composite disposes all of them.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.R

import com.shopify.buy3.Storefront

import ecommerce.privaza.shopify.common.GetConfigHandler
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts
import ecommerce.privaza.shopify.products.fetch.SingleProductFetcher
import ecommerce.privaza.shopify.recommendation.RecommendationFetcher

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.json.JSONObject

import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel

class IntegrationsSection(
        val context: Context,
        private val source: String,
        val config: PlobalFunctions?,
        val parentView: LinearLayout,
        private val layoutInflater: LayoutInflater,
        private val mproductId: String,
        val disposables: CompositeDisposable) {

    /**
     * Reviews settings taken from the config's object3, or null when absent; every
     * ProductGridAdapter built by the observers receives it.
     */
    internal var reviews: JSONObject? = null
    /**
     * Assigned only in the same branch as products and just before it, so a non-null products list
     * means a loader has already been set.
     */
    internal var loader: AppHelper? = null
    /**
     * Metafield identifiers parsed from the reviews object. When this is null or empty, the
     * observers skip the regular metafield fetch, and RecommendationObserver may take its fallback
     * path instead.
     */
    internal var products: ArrayList<Storefront.HasMetafieldsIdentifier>? = null
    /**
     * Integration list from the config's object2; renderSections draws nothing while it is null or
     * empty.
     */
    internal var integrations: ArrayList<IntegrationsModel>? = null

    /**
     * Results arrive asynchronously, and views are built only when the config stream completes.
     */
    fun loadConfig() {
        fetchConfig()
    }

    /**
     * Fetches configuration from the backend.
     */
    private fun fetchConfig() {
        // The request is built with an empty JSONObject. subscribeOn(io) keeps the work off the UI
        // thread and observeOn(mainThread) delivers onNext and onComplete on it, so the fields are
        // written and the views are built on the main thread.
        GetConfigHandler(context.applicationContext, source, JSONObject())
            .sendRequest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(object : DisposableObserver<Any>() {
                override fun onNext(o: Any) {
                    handleConfig(o as ConfigModel)
                }


                fun handleConfig(configModel: ConfigModel) {
                    val pList = configModel.object1
                    if (configModel.object2 != null) {
                        integrations = configModel.object2 as ArrayList<IntegrationsModel>

                    }
                    if (configModel.object1 == null) {
                        val settingsObj = configModel.object2
                    }
                    try {
                        // If object3 is null or is not a JSONObject, the cast throws and the catch
                        // leaves reviews, loader and products unassigned, so no metafields are
                        // fetched later.
                        val `object` = configModel.object3 as JSONObject
                        if (!`object`.isNull("reviews")) {
                            reviews = `object`.getJSONObject("reviews")
                            if (reviews != null) {
                                val reviewList = ArrayList<JSONObject>()
                                reviewList.add(reviews!!)
                                loader = AppHelper.getInstance()
                                // The parser receives a one-element list that holds only the
                                // reviews object.
                                products = StoreHelper.parseMetafieldIdentifiers(reviewList)

                            }
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onComplete() {
                    // Rendering waits for completion so that integrations, reviews, loader and
                    // products are all set before any observer reads them.
                    renderSections()
                }

                // On error renderSections is never called, so the parent view keeps whatever it
                // already showed.
                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Renders all of our integrations.
     */
    private fun renderSections() {
        // Existing children are removed only when there is at least one integration, so a null or
        // empty list leaves the parent untouched.
        if (integrations != null) {
            if (integrations!!.size > 0) {
                parentView.removeAllViews()
                try {
                    // Each model gets its own inflated view and its own asynchronous fetch; a null
                    // or unrecognised type produces no view and is skipped.
                    for (integrationsModel in integrations!!) {
                        val type = integrationsModel.type
                        var view: View? = null
                        if (type != null) {
                            when (type) {
                                "YouMayLike" -> {
                                    // All three types use the same horizontal layout. This branch
                                    // fetches recommendations as a Bundle, and BundleObserver
                                    // fills the list.
                                    view = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null)
                                    val textView = view!!.findViewById<TextView>(R.id.horizontal_scroll_products_textView)!!
                                    textView.text = integrationsModel.label
                                    val progress = view.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_progressbar_relativelayout)!!
                                    val header = view.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_header_relativeLayout)!!
                                    val recyclerView = view.findViewById<RecyclerView>(R.id.horizontal_scroll_products_recyclerView)!!
                                    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                    recyclerView.setHasFixedSize(true)
                                    val relativeLayout = view.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_relativeLayout)!!
                                    val seeAllimageView = view.findViewById<ImageView>(R.id.horizontal_scroll_products_imageView)!!
                                    // The bundle carries the type, the serialized model and the
                                    // checkout source screen, under keys taken from resources. If
                                    // the model is not Serializable the cast throws, and the outer
                                    // catch stops the loop for the remaining integrations.
                                    val bundle = Bundle()
                                    bundle.putString("TAG", "LIMESPOT")
                                    bundle.putString(context.getString(R.string.type), integrationsModel.type)
                                    bundle.putSerializable(context.getResources().getString(R.string.integrations), integrationsModel as Serializable)
                                    bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_checkout))
                                    RecommendationFetcher(context.applicationContext, bundle, integrationsModel.type)
                                            .fetch()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.newThread())
                                            .doOnSubscribe { disposables.add(it) }
                                            .subscribe(BundleObserver(integrationsModel, progress, this, relativeLayout, recyclerView))
                                }
                                "nosto" -> {
                                    // Related products for the current product id come from
                                    // RelatedProducts and are bound by RecommendationObserver.
                                    // That observer also receives this view so it can remove it on
                                    // error.
                                    view = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null)
                                    val textView = view!!.findViewById<TextView>(R.id.horizontal_scroll_products_textView)!!
                                    textView.text = integrationsModel.label
                                    val progress = view.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_progressbar_relativelayout)!!
                                    val headerRelativeLayout = view.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_header_relativeLayout)!!
                                    val recyclerView = view.findViewById<RecyclerView>(R.id.horizontal_scroll_products_recyclerView)!!
                                    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                    recyclerView.setHasFixedSize(true)
                                    val relativeLayout = view.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_relativeLayout)!!
                                    val seeAllimageView = view.findViewById<ImageView>(R.id.horizontal_scroll_products_imageView)!!
                                    RelatedProducts(context, Bundle(), "", mproductId, integrationsModel.extra_details, integrationsModel.value)
                                            .fetchRelated()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnSubscribe { disposables.add(it) }
                                            .subscribe(RecommendationObserver(integrationsModel, progress, relativeLayout, this, recyclerView, view))

                                }
                                "shopify_recommendation" -> {
                                    // The view mode passed to ProductsObserver and from there to
                                    // ProductGridAdapter, even though ProductsObserver lays out
                                    // the list horizontally.
                                    val recommendationType = "vertical"
                                    view = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null)
                                    val textView = view!!.findViewById<TextView>(R.id.horizontal_scroll_products_textView)!!
                                    textView.text = integrationsModel.label
                                    // A ConfigModel carries the parsed metafield identifiers to
                                    // SingleProductFetcher in object1; products may still be null
                                    // at this point.
                                    val bundle = ConfigModel()
                                    bundle.object1 = products
                                    // This branch sets up no recycler view itself;
                                    // ProductsObserver finds the widgets through
                                    // model.detailsObject when results arrive.
                                    SingleProductFetcher(SDKUtility.graphClient(), context, source, true)
                                            .fetchProduct(mproductId, bundle)
                                            .toObservable()
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnSubscribe { disposables.add(it) }
                                            .subscribeWith(ProductsObserver(integrationsModel, this, recommendationType))
                                }
                                else -> { }
                            }
                        }
                        // Only a view created for a recognised type is stored and attached.
                        if (view != null) {
                            // Stored before any result arrives: the fetches deliver on the main
                            // thread only after this loop returns, and all three observers read
                            // their view through detailsObject.
                            integrationsModel.detailsObject = view
                            parentView.addView(view)
                        }
                    }
                } catch (ex: Exception) {
                    // Any failure inside the loop stops rendering of the remaining integrations,
                    // while views already added stay in the parent.
                    ex.message
                }

            }
        }
    }
}
