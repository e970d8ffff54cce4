/*
 * Receives a Bundle of recommended products from an RxJava stream and fills one integration's
 * horizontal list with it. onNext hides the progress layout, reads the product list stored under
 * the R.string.list key, shows the content layout and attaches a new ProductGridAdapter to the
 * recycler view. If the owning IntegrationsSection holds a non-empty products list, it asks the
 * section's loader for metafields and passes a BundleCallback so the grid redraws when that work
 * finishes. onError removes this integration's inflated view from the section's parent layout.
 */
package co.belvirex.app.id_voggBfQKf3.features

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import co.belvirex.app.store.R
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel

class BundleObserver(
    private val model: IntegrationsModel,
    private val progressLayout: RelativeLayout,
    private val section: IntegrationsSection,
    private val relativeLayout: RelativeLayout,
    private val recyclerView: RecyclerView
) : Observer<Bundle> {

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(bundle: Bundle) {
        bindBundle(bundle)
    }

    /**
     * Binds the list of products to the recycler view.
     */
    private fun bindBundle(bundle: Bundle) {
        try {
            // The cast runs before any view changes, so if detailsObject is not a View the catch
            // below skips binding and the progress layout stays visible.
            val youMayLike = model.detailsObject as View
            progressLayout.visibility = View.GONE
            // A missing list throws here, after the progress layout is already hidden, and the
            // content layout keeps its previous visibility.
            val productModelArrayList =
                bundle.getParcelableArrayList<ProductModel>(section.context.getString(R.string.list))!!

            relativeLayout.visibility = View.VISIBLE
            val adapter = ProductGridAdapter(
                section.context.applicationContext,
                productModelArrayList,
                model.type,
                section.context.getString(R.string.tag_analytics_checkout),
                section.reviews,
                false
            )
            recyclerView.adapter = adapter
            // Metafields are requested only when the section parsed at least one identifier; if
            // the loader is null, the safe call skips the request and the grid keeps its first
            // data.
            if (section.products != null) {
                if (section.products!!.size > 0) {
                    section.loader?.fetchMetafields(
                        section.context.applicationContext,
                        productModelArrayList,
                        null,
                        true,
                        false,
                        section.products,
                        BundleCallback(adapter)
                    )
                }
            }

        } catch (e: Exception) {
        }
    }

    override fun onError(e: Throwable) {
        try {
            section.parentView.removeView(model.detailsObject as View)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onComplete() {

    }
}
