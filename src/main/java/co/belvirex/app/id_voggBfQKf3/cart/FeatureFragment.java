/*
 * Hosts a feature screen that is built at run time from JSON arguments, placing it as a child
 * fragment inside a bare frame.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

/**
 * Container "3": shows the feature that a "More" page link describes (feature_details ->
 * elements_json), built by AppHelper as the menu builds it.
 */
public class FeatureFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The child transaction needs a container id, so the frame gets a fresh one.
        frame.setId(View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore, the child fragment manager brings back the child itself; replacing it
        // again would create a second copy.
        if (savedInstanceState != null) return;
        try {
            JSONObject feature = new JSONObject(getArguments().getString("feature_details")).getJSONObject("elements_json");
            Fragment fragment = AppHelper.getInstance().createFeatureFragment(getActivity(), feature);
            // The child gets a copy of all arguments, but with feature_details replaced by the
            // inner elements_json object alone.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("feature_details", feature.toString());
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().replace(view.getId(), fragment).commit();
        } catch (Exception e) {
        }
    }
}
