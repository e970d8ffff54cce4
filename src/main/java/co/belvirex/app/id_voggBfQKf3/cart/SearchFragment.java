/*
 * Keeps the state that add-to-cart callbacks reach back into: a log tag, a progress dialog and a
 * way to forward actions to the host activity.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;

import privaza.android.baselib.model.ProductModel;

/**
 * The staggered search results list that VariantAddCallback reports to: its log tag, its progress
 * dialog and the action an add to cart is handed to. The search screen the app opens is
 * SearchProductFragment.
 */
class SearchFragment extends Fragment {
    String tag = "SrhPg-";
    ProgressDialog progressDialog;

    /** Sends the action to the screen's ShopifyService; does nothing once detached. */
    void performAction(int what, Bundle bundle) {
        // The host must be a BaseActivity, or the cast throws ClassCastException.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(what, bundle);
        }
    }

    class StaggeredAdapter {
        /**
         * Each adapter and listener holds a direct reference to its outer object, so a live
         * listener keeps the fragment reachable.
         */
        final SearchFragment fragment = SearchFragment.this;

        /** One product cell's add to cart: the adapter, the product and its list position. */
        class AddToCartClickListener {
            final StaggeredAdapter parent = StaggeredAdapter.this;
            ProductModel product;
            int position;
        }
    }
}
