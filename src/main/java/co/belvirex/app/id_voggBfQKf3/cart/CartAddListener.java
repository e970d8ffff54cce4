/*
 * Handles the result of an add-to-cart task. When the result is a ShoppingCartItem, it puts the
 * item, the task's product position and analytics labels into a Bundle and sends it to the home
 * fragment reached through task.clickListener.adapter; on failure it only dismisses that
 * fragment's dialogs.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class CartAddListener implements TaskCallback {
    final AddToCartTask task;

    CartAddListener(AddToCartTask task) {
        this.task = task;
    }

    @Override
    public void onTaskCompleted(Object object) {

        // A null result or one of any other type is ignored: no request is sent and no dialog is
        // dismissed.
        if (object != null && object instanceof ShoppingCartItem) {

            ShoppingCartItem item = (ShoppingCartItem) object;

            Bundle bundle = new Bundle();
            bundle.putString("TAG", task.clickListener.adapter.homeFragment.getString(R.string.add));
            bundle.putString(task.clickListener.adapter.homeFragment.getString(R.string.tag_analytics_feature_name), task.clickListener.adapter.homeFragment.getString(R.string.tag_analytics_home));
            bundle.putParcelable(task.clickListener.adapter.homeFragment.getString(R.string.cart_item), item);
            bundle.putInt("product_position", task.position);
            task.clickListener.adapter.homeFragment.sendRequest3(9, bundle);
        }

    }

    @Override
    public void onTaskFailed(Object errorMessage) {
        task.clickListener.adapter.homeFragment.dismissDialogs();
    }
}
