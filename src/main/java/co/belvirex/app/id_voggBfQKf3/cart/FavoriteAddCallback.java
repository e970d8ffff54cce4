/*
 * Task callback that, when the task returns a ShoppingCartItem, packs it with analytics tags into
 * a Bundle and sends request 9 through action.addToCartListener.wishlist. On failure it dismisses
 * that object's alertDialog if it is showing.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class FavoriteAddCallback implements TaskCallback {

    final FavoriteAddAction action;

    FavoriteAddCallback(FavoriteAddAction action) {
        this.action = action;
    }

    @Override
    public void onTaskCompleted(Object value) {
        // A null result, or a result of any other type, sends nothing.
        if (value != null) {
            if (value instanceof ShoppingCartItem) {
                ShoppingCartItem shoppingCartItem = (ShoppingCartItem) value;
                Bundle bundle = new Bundle();
                bundle.putString("TAG", action.addToCartListener.wishlist.getString(R.string.add));
                bundle.putString(action.addToCartListener.wishlist.getString(R.string.tag_analytics_feature_name), action.addToCartListener.wishlist.getString(R.string.tag_analytics_favorite));
                bundle.putParcelable(action.addToCartListener.wishlist.getString(R.string.cart_item), shoppingCartItem);
                action.addToCartListener.wishlist.sendRequest(9, bundle);
            }
        }
    }

    @Override
    public void onTaskFailed(Object value) {
        // The dialog may never have been created, hence the null check before isShowing.
        if (action.addToCartListener.wishlist.alertDialog != null && action.addToCartListener.wishlist.alertDialog.isShowing()) {
            action.addToCartListener.wishlist.alertDialog.dismiss();
        }
    }

}
