/*
 * A fragment whose only own behaviour is merging later bundles into the arguments it was created
 * with.
 */
package co.belvirex.app.store.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A product list shown as a menu feature; the menu forwards feature bundles to it.
 */
public class ProductListFragment extends Fragment {

    public void updateArguments(Bundle bundle) {
        // When no arguments were set, the bundle is dropped; otherwise keys in bundle overwrite
        // existing ones.
        if (getArguments() != null) {
            getArguments().putAll(bundle);
        }
    }
}
