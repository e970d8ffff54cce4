/*
 * Handles an add-to-cart result for a ProfileFragment2 click listener that is held directly. When
 * the result is a ShoppingCartItem, the callback sends it, with an add tag and the my-profile
 * analytics feature name, to the host activity through the profile fragment's sendToActivity with
 * code 9. Null results, other result types and failures are ignored.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class AvA2Closure2 implements TaskCallback {

    final ProfileFragment2.AddToCartClickListener listener;

    AvA2Closure2(ProfileFragment2.AddToCartClickListener addToCartClickListener){
        this.listener = addToCartClickListener;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if (result != null && result instanceof ShoppingCartItem) {
            ShoppingCartItem cartItem = (ShoppingCartItem) result;
            Bundle bundle = new Bundle();
            bundle.putString("TAG", listener.profileFragment.getString(R.string.add));
            bundle.putString(listener.profileFragment.getString(R.string.tag_analytics_feature_name), listener.profileFragment.getString(R.string.tag_analytics_my_profile));
            bundle.putParcelable(listener.profileFragment.getString(R.string.cart_item), cartItem);
            listener.profileFragment.sendToActivity(9, bundle);
        }
    }

    @Override
    public void onTaskFailed(Object result) {

    }
}
