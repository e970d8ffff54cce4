/*
 * Builds a tab strip from a remotely loaded home-screen config and shows one child HomeFragment2
 * for the selected tab, passing that tab's feature id as its argument. onCreateView registers the
 * tab listener first; setupToolbar then loads the config off the main thread, and applyHomeConfig
 * styles the strip, adds a tab for each shown arrangement entry and records each feature id's
 * index in featureIndexMap. Every selection, whether by the user, by adding a preselected tab or
 * through selectFeatureFromBundle, passes through onTabSelected. It shifts previousTabPosition and
 * currentTabPosition and calls showFeature, which replaces the child with a slide direction taken
 * from those two values. forwardToChild hands later data to the newest child.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belvirex.app.store.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import io.reactivex.Observer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * sessionManager is not declared here, so it comes from BaseUpdateFragment; this class uses it for
 * screen tracking and for the screen width.
 */
public class HomeTabsFragment extends BaseUpdateFragment {

    private TabLayout tabLayout;
    /**
     * Holds only the most recently created child; it stays null until the first tab selection, and
     * forwardToChild targets it.
     */
    private HomeFragment2 featureFragment;
    private AppBarLayout appBarLayout;

    private String appFeatureId;
    /**
     * Application context captured in onCreate, which runs before onCreateView; setupToolbar and
     * the inflation of custom tab views depend on it being set.
     */
    Context context9;
    /**
     * Maps the feature id of each tab added from the config to that tab's index; a duplicate id
     * keeps the index of its last tab.
     */
    private HashMap<String, Integer> featureIndexMap;

    /**
     * Both positions start at 0, so they are equal; comparing them decides the slide direction in
     * showFeature and whether checkForUpdate rescrolls.
     */
    int previousTabPosition = 0;
    int currentTabPosition = 0;

    /**
     * Feature id to preselect: taken from the arguments, otherwise from the config's selected_tab,
     * and compared case-insensitively with each tab's id.
     */
    private String selectedFeatureId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context9 = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_screen_51, container, false);

        tabLayout = view.findViewById(R.id.tabs);
        appBarLayout = view.findViewById(R.id.homescr51_appbarlayout);

        // Without arguments both ids stay null, and a null appFeatureId is passed to the config
        // request unchanged.
        Bundle bundle = getArguments();
        if (bundle != null) {
            appFeatureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
            selectedFeatureId = bundle.containsKey("_selectedapp_feature_id") ? bundle.getString("_selectedapp_feature_id") : null;
        }

        // Created before setupToolbar starts the load, so the config callback always has a map to
        // fill.
        featureIndexMap = new HashMap<>();

        //adding tab listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The positions are shifted before showFeature runs so it can compare the old and
                // new index. Example: moving from tab 1 to tab 3 gives previous 1 and current 3,
                // so the new child enters from the right.
                previousTabPosition = currentTabPosition;
                currentTabPosition = tabLayout.getSelectedTabPosition();
                // The tag is the app_feature_id string attached when the tab was built from the
                // arrangement.
                String feature = (String) tab.getTag();
                showFeature(feature);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The config arrives asynchronously, so the view returned below has no configured tabs
        // yet. Because the listener is already registered, adding the preselected tab with
        // selection fires onTabSelected and shows its feature.
        setupToolbar();
        sessionManager.trackScreen(getString(R.string.tag_analytics_home), getActivity());

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForUpdate();
    }

    /**
     * Acts only when the last selection did not move the index, as on a first resume.
     * setScrollPosition moves the indicator and scroll after 2.5 seconds but does not select a
     * tab, so no listener fires and no child is replaced.
     */
    private void checkForUpdate() {
        if (currentTabPosition == previousTabPosition) {
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread when called from onResume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setScrollPosition(currentTabPosition, 0f, true);
                }
            }, 2500);
        }
    }

    /**
     * Creates a new child for every selection instead of reusing one, and gives it only the
     * feature id.
     */
    private void showFeature(String featureId) {

        try {
            featureFragment = new HomeFragment2();

            Bundle bundle = new Bundle();
            bundle.putString("app_feature_id", featureId);

            featureFragment.setArguments(bundle);
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Equal positions mean no animation, which is the case for a programmatic first
            // selection where both were set to the same index.
            if (currentTabPosition != previousTabPosition) {
                if (currentTabPosition > previousTabPosition) {
                    fragmentTransaction.setCustomAnimations(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.anim_enter_from_left, R.anim.anim_exit_to_right);
                }
            }
            fragmentTransaction.replace(R.id.homescr51_fragment_holder, featureFragment);
            // Each switch pushes one entry onto the child fragment back stack.
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The config is fetched on an io thread and delivered on the main thread, so applyHomeConfig
     * can touch views directly. Completion, errors and the Disposable are all ignored.
     */
    private void setupToolbar() {
        GetConfigHandlerNew.INSTANCE
                .getHomeScreen51Config(context9, appFeatureId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object object) {
                        // Each emission is cast to ConfigModel; a value of another type throws
                        // ClassCastException inside onNext.
                        applyHomeConfig((ConfigModel) object);
                    }

                    public void applyHomeConfig(final ConfigModel object) {

                        try {

                            if (object != null) {
                                // Only a JSONObject in object1 is used; any other payload leaves
                                // the strip as it was.
                                if (object.object1 != null && object.object1 instanceof JSONObject) {
                                    JSONObject json = (JSONObject) object.object1;
                                    if (json != null) {

                                        // All four colors must be present for any of them to
                                        // apply. A malformed value makes Color.parseColor throw
                                        // IllegalArgumentException, which is caught here and
                                        // skips the remaining colors.
                                        if (json.has("bg_color") && json.has("text_color") && json.has("selected_text_color") && json.has("selected_underline_color")) {
                                            String bg_color_string = json.optString("bg_color");
                                            String text_color_string = json.optString("text_color");
                                            String selected_text_color_string = json.optString("selected_text_color");
                                            String selected_underline_color_string = json.optString("selected_underline_color");

                                            // Arguments take precedence. selected_tab is read only
                                            // when all four colors are present, and optString
                                            // yields an empty string if selected_tab is absent.
                                            if (TextUtils.isEmpty(selectedFeatureId)) {
                                                selectedFeatureId = json.optString("selected_tab");
                                            }

                                            try {
                                                tabLayout.setTabTextColors(Color.parseColor(text_color_string), Color.parseColor(selected_text_color_string));
                                                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(selected_underline_color_string));
                                                tabLayout.setBackgroundColor(Color.parseColor(bg_color_string));
                                                appBarLayout.setBackgroundColor(Color.parseColor(bg_color_string));
                                            } catch (IllegalArgumentException e2) {
                                                e2.printStackTrace();
                                            }

                                        }

                                        // Only the exact value screen_fit has an effect further
                                        // down.
                                        String tabAlignmentType = "";
                                        if (json.has("tab_alignment_type")) {
                                            tabAlignmentType = json.optString("tab_alignment_type");
                                        }

                                        // Counts shown tabs minus one, so after the loop it holds
                                        // the index of the last tab added, or -1 if none was
                                        // shown.
                                        int noTab = -1;
                                        if (json.has("arrangement")) {
                                            JSONArray arrangement = json.getJSONArray("arrangement");
                                            if (arrangement != null && arrangement.length() > 0) {

                                                // Existing tabs are cleared only when the
                                                // arrangement has at least one entry, so an empty
                                                // array keeps the current tabs.
                                                tabLayout.removeAllTabs();

                                                for (int i = 0; i < arrangement.length(); i++) {
                                                    JSONObject obj = arrangement.getJSONObject(i);
                                                    // Entries without app_feature_id are skipped.
                                                    // getBoolean throws JSONException when show is
                                                    // missing or not a boolean or its string form; that
                                                    // ends the whole method, and entries after it are
                                                    // never added.
                                                    if (obj != null
                                                            && obj.has("app_feature_id")
                                                            && obj.getBoolean("show")) {

                                                        //adding tabs
                                                        TabLayout.Tab tab = tabLayout.newTab();
                                                        // Incremented as each tab is created, so it equals
                                                        // the index the tab receives when appended.
                                                        noTab++;
                                                        tab.setText(obj.optString("title", ""));

                                                        String id = obj.getString("app_feature_id");
                                                        String textColor = obj.optString("text_color", "");
                                                        //Preventing setting color in case of the textColor is an "" or null
                                                        //which parse to Color will lead to Crash.

                                                        if (textColor.length() != 0) {
                                                            TextView textview = (TextView) LayoutInflater.from(context9).inflate(R.layout.custom_tab, null);
                                                            try {
                                                                textview.setTextColor(Color.parseColor(textColor));
                                                            } catch (IllegalArgumentException e2) {
                                                                e2.printStackTrace();
                                                            }
                                                            textview.setAllCaps(true);
                                                            tab.setCustomView(textview);
                                                        }

                                                        tab.setTag((Object) id);

                                                        // Setting both positions to noTab first means
                                                        // onTabSelected sees equal values, so the first
                                                        // child appears without a slide. If several ids
                                                        // match case-insensitively, each one is selected in
                                                        // turn and the last match stays selected.
                                                        if (id != null && selectedFeatureId != null && selectedFeatureId.equalsIgnoreCase(id)) {
                                                            previousTabPosition = noTab;
                                                            currentTabPosition = noTab;
                                                            tabLayout.addTab(tab, true);
                                                        } else {
                                                            tabLayout.addTab(tab, false);
                                                        }
                                                        // Because tabs are appended in order, this index
                                                        // equals noTab.
                                                        featureIndexMap.put(id, tabLayout.getTabCount() - 1);
                                                    }

                                                }

                                                // Walks the whole strip, including custom tab views
                                                // already attached, and turns all-caps off on each
                                                // TextView it finds.
                                                completeUpdate(tabLayout);

                                                // After 50 ms this re-selects currentTabPosition. If
                                                // no tab matched, that is still the old value; an
                                                // out-of-range index makes getTabAt return null, and
                                                // the resulting exception is swallowed.
                                                new Handler().postDelayed(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            if (tabLayout != null) {
                                                                tabLayout.getTabAt(currentTabPosition).select();
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }, 50);

                                            }

                                            // With at most two tabs (noTab 0 or 1) the width check
                                            // runs at once; with three or more it runs after 80
                                            // ms. An arrangement that is present but empty leaves
                                            // noTab at -1 and takes the immediate branch. Either
                                            // way the strip is widened to the screen and switched
                                            // to fixed mode only if its measured width is smaller.
                                            if (!TextUtils.isEmpty(tabAlignmentType) && tabAlignmentType.equals("screen_fit")) {
                                                if (noTab < 2) {
                                                    if (tabLayout.getMeasuredWidth() < sessionManager.getScreenWidth()) {
                                                        tabLayout.getLayoutParams().width = sessionManager.getScreenWidth();
                                                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                                    }
                                                } else {
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            if (tabLayout.getMeasuredWidth() < sessionManager.getScreenWidth()) {
                                                                tabLayout.getLayoutParams().width = sessionManager.getScreenWidth();
                                                                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                                            }
                                                        }
                                                    }, 80);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e1) {
                            // Tabs added before the failing entry remain in the strip.
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    // A failed config load is dropped silently, so the strip never receives
                    // configured tabs.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }

    /**
     * Expects object1 to be a Bundle; any other type throws ClassCastException. Ids not in
     * featureIndexMap, including every id before the config has loaded, are ignored. Example:
     * going from tab 0 to index 2 sets previous 0 and current 2, but select() then runs
     * onTabSelected, which copies current into previous, so both end at 2 and no slide is used.
     */
    public void selectFeatureFromBundle(ConfigModel object) {
        if (object != null && object.object1 != null) {

            Bundle data = (Bundle) object.object1;
            if (data.containsKey("_selectedapp_feature_id")) {
                String appFeatureId = data.getString("_selectedapp_feature_id");
                if (featureIndexMap.containsKey(appFeatureId)) {
                    selectedFeatureId = appFeatureId;
                    int index = featureIndexMap.get(appFeatureId);
                    previousTabPosition = currentTabPosition;
                    currentTabPosition = index;
                    tabLayout.getTabAt(index).select();
                }
            }
        }
    }

    /**
     * Depth-first recursive walk; a child that is neither a ViewGroup nor a TextView returns at
     * the first check. Subclasses of TextView, such as buttons, also have all-caps turned off.
     */
    public void completeUpdate(View view) {

        if (!(view instanceof ViewGroup))
            return;

        ViewGroup viewGroup = (ViewGroup) view;

        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {

            View v = viewGroup.getChildAt(i);

            if (v instanceof TextView) {
                ((TextView) v).setAllCaps(false);
            } else
                completeUpdate(v);
        }
    }

    /**
     * Only the child created by the latest selection receives the data; before any selection the
     * call does nothing.
     */
    public void forwardToChild(Bundle data) {
        if (featureFragment != null) {
            featureFragment.updateArguments(data);
        }
    }

}
