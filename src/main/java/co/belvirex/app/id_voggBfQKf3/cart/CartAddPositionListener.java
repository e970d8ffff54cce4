/*
 * Handles add-to-cart results the same way as the task-based cart listener, except that the home
 * fragment path and the product position come directly from the click listener and position given
 * to the constructor.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class CartAddPositionListener implements TaskCallback {
    final HomeFragment2.ProductAdapter.AddToCartClickListener clickListener;
    /**
     * Stored boxed, and the putInt call unboxes it, so a null position throws NullPointerException
     * only once a ShoppingCartItem result arrives.
     */
    final Integer position;

    CartAddPositionListener(HomeFragment2.ProductAdapter.AddToCartClickListener clickListener, Integer position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void onTaskCompleted(Object object) {

        // Anything other than a ShoppingCartItem, including null, is dropped without dismissing
        // dialogs.
        if (object != null && object instanceof ShoppingCartItem) {

            ShoppingCartItem item = (ShoppingCartItem) object;

            Bundle bundle = new Bundle();
            bundle.putString("TAG", clickListener.adapter.homeFragment.getString(R.string.add));
            bundle.putString(clickListener.adapter.homeFragment.getString(R.string.tag_analytics_feature_name), clickListener.adapter.homeFragment.getString(R.string.tag_analytics_home));
            bundle.putParcelable(clickListener.adapter.homeFragment.getString(R.string.cart_item), item);
            bundle.putInt("product_position", position);
            clickListener.adapter.homeFragment.sendRequest3(9, bundle);
        }
    }

    @Override
    public void onTaskFailed(Object errorMessage) {
        clickListener.adapter.homeFragment.dismissDialogs();
    }
}
