/*
 * Handles the result of an add-to-cart task started from the product screen. When the result is a
 * ShoppingCartItem, it packs the item with an add tag, the analytics feature name and the source
 * page into a Bundle. It then sends that Bundle as message 9 through the activity it reaches via
 * the task's listener. A failed task is ignored.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.os.Bundle;
import android.text.TextUtils;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartCallback implements TaskCallback {

    final ProductActivity.AddToCartClickListener.AddToCartTask task;

    AddToCartCallback(final ProductActivity.AddToCartClickListener.AddToCartTask task){

        this.task = task;
    }

    @Override
    public void onTaskCompleted(Object object) {
        // Any other result type, and null, is dropped silently, so no message is sent.
        if (object != null && object instanceof ShoppingCartItem) {

            ShoppingCartItem cartItem = (ShoppingCartItem) object;

            Bundle data = new Bundle();
            data.putString("TAG", task.listener.activity.getString(R.string.add));
            data.putString(task.listener.activity.getString(R.string.tag_analytics_feature_name), task.listener.activity.getString(R.string.tag_analytics_productlisting));
            data.putParcelable(task.listener.activity.getString(R.string.cart_item), cartItem);
            data.putString("SOURCE PAGE", task.listener.activity.sourcePage);
            // The list position goes into the message only when the activity has no source page,
            // whether that value is null or empty.
            if (TextUtils.isEmpty(task.listener.activity.sourcePage)) {
                data.putInt("product_position", task.position);
            }
            task.listener.activity.sendMessage(9, data);
        }
    }

    @Override
    public void onTaskFailed(Object object) {

    }
}
