/*
 * Turns a finished variant choice from a search-list add-to-cart tap into a cart add request. It
 * reads the fragment, product and list position through the click listener it is built with, and
 * passes them on through the fragment's performAction.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class VariantAddCallback implements TaskCallback
{
    final SearchFragment.StaggeredAdapter.AddToCartClickListener outer;

    VariantAddCallback(SearchFragment.StaggeredAdapter.AddToCartClickListener clickListener)
    {
        outer = clickListener;
    }

    @Override
    public void onTaskCompleted(Object obj)
    {
        // Null results, results of any other type and failed tasks are all ignored, so nothing is
        // shown or sent for them.
        if (obj != null && (obj instanceof ShoppingCartItem))
        {
            ShoppingCartItem item = (ShoppingCartItem) obj;
            // The chosen item is marked available for sale before it is handed on.
            item.setAvailableForSale(true);
            CrashReporter.logToCrashlytics((new StringBuilder()).append(outer.parent.fragment.tag).append("VariantsChooser-add-setOnClickListener-id-").append(outer.product.getProduct_id()).toString());
            outer.parent.fragment.progressDialog.setMessage(outer.parent.fragment.getResources().getString(R.string.please_wait));
            outer.parent.fragment.progressDialog.show();
            // The bundle carries the action tag, the analytics feature name, the cart item and the
            // list position, which performAction reads.
            Bundle bundle = new Bundle();
            bundle.putString("TAG", outer.parent.fragment.getString(R.string.add));
            bundle.putString(outer.parent.fragment.getString(R.string.tag_analytics_feature_name), outer.parent.fragment.getString(R.string.tag_analytics_search));
            bundle.putParcelable(outer.parent.fragment.getString(R.string.cart_item), item);
            bundle.putInt("product_position", outer.position);
            outer.parent.fragment.performAction(9, bundle);
        }
    }

    @Override
    public void onTaskFailed(Object obj)
    {
    }
}
