/*
 * Fills a nosto section with related products. onNext hides the progress layout, and for a
 * non-empty list it shows the content layout and attaches a ProductGridAdapter; an empty list
 * removes the section's view instead. Metafields are then requested in one of two ways. If the
 * section has identifiers, the regular request is used. If it has none and the config reports a
 * Shopify source language, a second call is made with its fifth argument set to true and a
 * RecommendationFallbackCallback that redraws the grid.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel

class RecommendationObserver(
    private val model: IntegrationsModel,
    private val progressLayout: RelativeLayout,
    private val relativeLayout: RelativeLayout,
    private val section: IntegrationsSection,
    private val recyclerView: RecyclerView,
    private val inflatedView: View
) : Observer<ArrayList<ProductModel>> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(productModelArrayList: ArrayList<ProductModel>) {
        bindRecommendations(productModelArrayList)
    }

    /**
     * Binds the list of products to the recycler view.
     */
    private fun bindRecommendations(productModelArrayList: ArrayList<ProductModel>) {
        // Read before the size check because the empty case needs it; if detailsObject is not a
        // View, this throws before the progress layout is hidden.
        val youMayLike = model.detailsObject as View
        progressLayout.visibility = View.GONE
        if (productModelArrayList.size > 0) {
            relativeLayout.visibility = View.VISIBLE
            val productGridAdapter = ProductGridAdapter(
                section.context,
                productModelArrayList,
                model.type,
                section.context.getString(R.string.tag_analytics_pdp),
                section.reviews,
                false
            )
            recyclerView.adapter = productGridAdapter
            // Set only when products is null or empty; a non-empty list with a null loader takes
            // neither path.
            var didEnterFallback = false
            if (section.products != null) {
                if (section.products!!.size > 0) {
                    if (section.loader != null) {
                        section.loader!!.fetchMetafields(
                            section.context.applicationContext,
                            productModelArrayList,
                            null,
                            true,
                            false,
                            section.products,
                            RecommendationCallback(productGridAdapter)
                        )
                    }
                } else {
                    didEnterFallback = true
                }
            } else {
                didEnterFallback = true
            }
            // Example: if products is empty and isShopifySourceLanguage is true, one fallback
            // fetch runs; if products is non-empty, only the regular fetch runs. config is
            // dereferenced only when the fallback is entered.
            if (didEnterFallback && section.config!!.isShopifySourceLanguage) {
                if (section.loader != null) {
                    section.loader!!.fetchMetafields(
                        section.context.applicationContext,
                        productModelArrayList,
                        null,
                        true,
                        true,
                        section.products,
                        RecommendationFallbackCallback(productGridAdapter)
                    )
                }
            }

        } else {
            section.parentView.removeView(youMayLike)
        }
    }

    override fun onError(e: Throwable) {
        progressLayout.visibility = View.GONE
        // Removes the view passed in at construction, which in IntegrationsSection's nosto branch
        // is the same view stored in detailsObject.
        section.parentView.removeView(inflatedView)
    }

    override fun onComplete() {

    }
}
