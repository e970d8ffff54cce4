/*
 * Handles a result the same way as FavoriteAddCallback but reaches the sender through the
 * listener's wishlist. A ShoppingCartItem result is bundled with the add tag, the favorite feature
 * name and the item, and sent as request 9; a failure does nothing.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class FavoriteAddSimpleCallback implements TaskCallback {

    final WishlistFragment.AddToCartClickListener listener;

    FavoriteAddSimpleCallback(WishlistFragment.AddToCartClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskCompleted(Object value) {
        // Null results and results that are not cart items are ignored.
        if (value != null) {
            if (value instanceof ShoppingCartItem) {
                ShoppingCartItem shoppingCartItem = (ShoppingCartItem) value;
                Bundle bundle = new Bundle();
                bundle.putString("TAG", listener.wishlist.getString(R.string.add));
                bundle.putString(listener.wishlist.getString(R.string.tag_analytics_feature_name), listener.wishlist.getString(R.string.tag_analytics_favorite));
                bundle.putParcelable(listener.wishlist.getString(R.string.cart_item), shoppingCartItem);
                listener.wishlist.sendRequest(9, bundle);
            }
        }
    }

    /**
     * Unlike FavoriteAddCallback, no dialog is dismissed on failure.
     */
    @Override
    public void onTaskFailed(Object value) {

    }

}
