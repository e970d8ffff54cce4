/*
 * Fills the shopify_recommendation section with products from a single-product fetch. onNext casts
 * the emission to a ProductModel list and reaches the widgets through the view stored in
 * model.detailsObject. It hides the progress layout, then either shows a horizontal grid or, for
 * an empty list, removes the section's view from the parent. When the section has parsed metafield
 * identifiers, it requests metafields through the section's loader, passing the shared disposables
 * and a ProductsCallback that redraws the grid. onError hides the progress layout and removes the
 * view.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter

import io.reactivex.observers.DisposableObserver

import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel

class ProductsObserver(
    private val model: IntegrationsModel,
    private val section: IntegrationsSection,
    private val viewMode: String
) : DisposableObserver<Any>() {

    override fun onNext(o: Any) {
        bindProducts(o as ArrayList<ProductModel>)
    }

    /**
     * Binds products to the view.
     */
    private fun bindProducts(productModelArrayList: ArrayList<ProductModel>) {
        try {
            // Widgets are looked up from the stored view instead of being passed in, because
            // IntegrationsSection builds no recycler view for this type.
            val youMayLike = model.detailsObject as View
            val youMayProgress = youMayLike.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_progressbar_relativelayout)!!
            youMayProgress.visibility = View.GONE
            if (productModelArrayList.size > 0) {
                val relativeLayout = youMayLike.findViewById<RelativeLayout>(R.id.horizontal_scroll_products_relativeLayout)!!
                relativeLayout.visibility = View.VISIBLE
                val recyclerView = youMayLike.findViewById<RecyclerView>(R.id.horizontal_scroll_products_recyclerView)!!
                // The layout manager and fixed size are set here for the same reason; the viewMode
                // string goes only to the adapter.
                recyclerView.layoutManager = LinearLayoutManager(section.context, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.setHasFixedSize(true)
                val productGridAdapter = ProductGridAdapter(
                    section.context,
                    productModelArrayList,
                    viewMode,
                    section.context.getString(R.string.tag_analytics_pdp),
                    section.reviews,
                    true
                )
                recyclerView.adapter = productGridAdapter
                if (section.products != null) {
                    if (section.products!!.size > 0) {
                        // The !! depends on IntegrationsSection assigning loader before products,
                        // so a non-empty products list means a loader exists.
                        section.loader!!.fetchMetafields(
                            section.context,
                            productModelArrayList,
                            section.disposables,
                            true,
                            false,
                            section.products,
                            ProductsCallback(productGridAdapter)
                        )
                    }
                }
            } else {
                // An empty result removes the whole section, so no title is left showing without
                // items.
                section.parentView.removeView(youMayLike)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onError(e: Throwable) {
        try {
            // If detailsObject is missing or is not a View, this throws and the catch leaves the
            // view in place.
            val youMayLike = model.detailsObject as View
            val youMayProgress =
                youMayLike.findViewById<View>(R.id.horizontal_scroll_products_progressbar_relativelayout) as RelativeLayout
            youMayProgress.visibility = View.GONE
            section.parentView.removeView(youMayLike)
        } catch (ex: Exception) {
        }
    }

    override fun onComplete() {

    }
}
