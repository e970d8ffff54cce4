/*
 * Receives a wish list from an Observable and passes it to WishlistTask to load, but only when it
 * holds at least one item. Subscription, errors and completion are ignored, so a failed fetch
 * triggers no load.
 */
package ecommerce.privaza.shopify.wishlist

import android.content.Context
import ecommerce.privaza.shopify.cart3.WishlistTask
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import privaza.android.baselib.model.WishListItem

class WishListObserver(private val context: Context) : Observer<ArrayList<WishListItem>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(o: ArrayList<WishListItem>) {
        show(o)
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    fun show(wishListItems: ArrayList<WishListItem>) {
        if (wishListItems.size > 0) {
            //load data
            WishlistTask(-1, null, context, wishListItems, "").loadWishlist()
        }
    }
}
