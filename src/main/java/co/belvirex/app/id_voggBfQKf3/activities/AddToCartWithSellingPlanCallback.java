/*
 * Handles the result of an add-to-cart request that involves a selling plan, holding the click
 * listener and the product's list position directly rather than a task. On a ShoppingCartItem
 * result, it clears the item's selling plan id, marks the item available, and sends the same
 * Bundle as message 9 through the listener's activity. A failed request is ignored.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.os.Bundle;
import android.text.TextUtils;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class AddToCartWithSellingPlanCallback implements TaskCallback {

    final ProductActivity.AddToCartClickListener listener;
    final Integer position;

    AddToCartWithSellingPlanCallback(final ProductActivity.AddToCartClickListener listener, Integer position) {

        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onTaskCompleted(Object object) {
        if (object != null && object instanceof ShoppingCartItem) {

            ShoppingCartItem cartItem = (ShoppingCartItem) object;
            // Both fields are overwritten before the item is put in the Bundle, so the message
            // carries an empty selling plan id and an available item, whatever the request
            // returned.
            cartItem.setSelling_plan_id("");
            cartItem.setAvailableForSale(true);
            Bundle data = new Bundle();
            data.putString("TAG", listener.activity.getString(R.string.add));
            data.putString(listener.activity.getString(R.string.tag_analytics_feature_name), listener.activity.getString(R.string.tag_analytics_productlisting));
            data.putParcelable(listener.activity.getString(R.string.cart_item), cartItem);
            data.putString("SOURCE PAGE", listener.activity.sourcePage);
            // As in the plain add-to-cart path, the position is added only when the source page is
            // null or empty.
            if (TextUtils.isEmpty(listener.activity.sourcePage)) {
                data.putInt("product_position", position);
            }
            listener.activity.sendMessage(9, data);
        }
    }

    @Override
    public void onTaskFailed(Object object) {

    }
}
