/*
 * Receives the result of a ProfileFragment2 add-to-cart task and, when that result is a
 * ShoppingCartItem, forwards it to the host activity through the profile fragment's sendToActivity
 * with code 9. The bundle carries an add tag, the my-profile analytics feature name and the cart
 * item, all under string-resource keys. Null results, other result types and failures are ignored.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class AvA2Closure1x1 implements TaskCallback {

    final ProfileFragment2.AddToCartClickListener.AddToCartTask task;

    AvA2Closure1x1(ProfileFragment2.AddToCartClickListener.AddToCartTask addToCartTask) {
        this.task = addToCartTask;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if(result != null && result instanceof ShoppingCartItem)
        {
            ShoppingCartItem cartItem = (ShoppingCartItem)result;
            Bundle bundle = new Bundle();
            // Every string is resolved through the task's listener's fragment, so that fragment
            // must still be attached when this callback runs.
            bundle.putString("TAG", task.clickListener.profileFragment.getString(R.string.add));
            bundle.putString(task.clickListener.profileFragment.getString(R.string.tag_analytics_feature_name),task.clickListener.profileFragment.getString(R.string.tag_analytics_my_profile));
            bundle.putParcelable(task.clickListener.profileFragment.getString(R.string.cart_item), cartItem);
            task.clickListener.profileFragment.sendToActivity(9, bundle);
        }
    }

    @Override
    public void onTaskFailed(Object result) {

    }
}
