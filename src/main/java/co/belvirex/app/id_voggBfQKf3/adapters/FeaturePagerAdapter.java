/*
 * Serves one ViewPager page per entry of a JSON feature array, building each fragment with
 * AppHelper.createFeatureFragment. Fragments live in the static AppConfig.fragmentCache keyed by
 * page position, so the cache outlives this adapter and getItem returns the same instance for a
 * position until the cache is rebuilt. The constructor calls reindexFragments, which keeps only
 * cached home and cart fragments and moves them to the positions their app_feature_id now has.
 * getItem writes the arguments that reindexing later reads; the other methods read single fields
 * of the entries or find a page's fragment by id.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.belvirex.app.store.R;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;

public class FeaturePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The lookup methods check it and return null or false when it is missing; the constructor
     * needs it non-null.
     */
    Activity activity = null;
    private JSONArray features;
    /**
     * Set by freeze() and unfreeze(), read only by getItemPosition.
     */
    private boolean frozen = false;
    private PlobalFunctions appUtils;
    private co.belvirex.app.id_voggBfQKf3.features.AppHelper configHelper;

    public FeaturePagerAdapter(FragmentManager fm, Activity activity, JSONArray jArray) {
        super(fm);
        this.activity = activity;
        this.features = jArray;
        appUtils = PlobalFunctions.getInstance(activity.getApplicationContext());
        configHelper = co.belvirex.app.id_voggBfQKf3.features.AppHelper.getInstance();
        reindexFragments();

    }

    /**
     * Rebuilds the fragment cache, keeping only the home and cart fragments, stored at their
     * current positions in the feature list.
     */
    public void reindexFragments() {

        Fragment frag;

        SparseArray<Fragment> newArray = new SparseArray<Fragment>();

        // Loops over indices 0 to size()-1 and reads the entry at each index, so every cached
        // entry is visited whatever its key.
        for (int key = 0; key < privaza.android.baselib.analytics.AppConfig.fragmentCache.size(); key++) {
            frag = privaza.android.baselib.analytics.AppConfig.fragmentCache.valueAt(key);
            if (frag != null) {
                // Cached fragments got these arguments in getItem, which is where layout_id and
                // app_feature_id come from.
                Bundle args = frag.getArguments();
                String layoutId = "";
                if (args.containsKey("layout_id")) {
                    layoutId = args.getString("layout_id");
                }
                // Only fragments whose layout_id equals the home or cart layout string are carried
                // over.
                if (layoutId.equals(activity.getString(R.string.layout_id_home_2)) || layoutId.equals(activity.getString(R.string.layout_id_cart_2))) {
                    String app_feature_id = args.getString("app_feature_id");
                    // The fragment is stored at each position whose app_feature_id matches; e.g. a
                    // cart cached at 4 whose id is now at index 2 ends up under key 2. An entry
                    // without app_feature_id throws and is skipped for that position only.
                    for (int position = 0; position < features.length(); position++) {
                        try {
                            if (app_feature_id.equals(features.getJSONObject(position).getString("app_feature_id"))) {
                                newArray.put(position, frag);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }

        } // End of loop for reindexing

        // Cached fragments other than home and cart are discarded here, so getItem() builds them again
        // when they are next needed.
        privaza.android.baselib.analytics.AppConfig.fragmentCache.clear();
        // The global cache now holds only the re-keyed home and cart fragments.
        privaza.android.baselib.analytics.AppConfig.fragmentCache = newArray;


    }

    /**
     * While frozen, every item reports POSITION_NONE.
     */
    public void freeze() {
        frozen = true;
    }

    /**
     * getItemPosition goes back to the default answer.
     */
    public void unfreeze() {
        frozen = false;
    }

    @Override
    public int getItemPosition(Object object) {
        if (frozen) {
            // POSITION_NONE makes ViewPager remove and re-create every page on the next
            // notifyDataSetChanged, so freeze() must come before that call to take effect.
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public Fragment getCachedFragment(int index) {
        // Null when nothing is cached at index.
        return privaza.android.baselib.analytics.AppConfig.fragmentCache.get(index);
    }

    @Override
    public Fragment getItem(int position) {
        JSONObject jFeature;
        Fragment frag = null;
        try {
            jFeature = features.getJSONObject(position);

            boolean needAddItemInCache = false;
            // A cached fragment is reused; only a newly created one is added to the cache below.
            if (privaza.android.baselib.analytics.AppConfig.fragmentCache.get(position, null) != null) {
                //Get the fragment from the cache
                frag = privaza.android.baselib.analytics.AppConfig.fragmentCache.get(position);
            } else {
                //Create the fragment, and cache it
                frag = configHelper.createFeatureFragment(activity, jFeature);
                needAddItemInCache = true; //  Set flag to indicate that item needs to be cached
            }

            // A fresh Bundle replaces the fragment's arguments on each call, so these keys are the
            // only ones it keeps; reindexFragments relies on app_feature_id and layout_id being
            // set here.
            Bundle args = new Bundle();
            args.putInt("page_position", position);
            String feature_id = jFeature.getString("feature_id");

            // The shop cart feature is flagged as a drawer cart
            if (feature_id.equals(activity.getString(R.string.config_shop_cart))) {
                args.putString("typeOfCart", "drawer");
            }

            args.putString("app_feature_id", jFeature.getString("app_feature_id"));
            args.putString("layout_id", jFeature.getString("layout_id"));

            frag.setArguments(args);
            // The cache is written only after the arguments are set, so a fragment whose setup
            // threw is not cached.
            if (needAddItemInCache) {
                //Set new position to fragment cache
                privaza.android.baselib.analytics.AppConfig.fragmentCache.put(position, frag);
            }
        } catch (Exception e) {
            // A missing JSON key or out-of-range position is reported through CrashReportTask;
            // frag is still returned, null only if the failure came before it was assigned.
            final CrashReportTask task = new CrashReportTask(activity, e,
                    privaza.android.baselib.analytics.ClientCredentials.appId, privaza.android.baselib.analytics.ClientCredentials.apiKey,
                    this.getClass().getSimpleName());
            task.execute();
        }

        return frag;
    }

    @Override
    public int getCount() {
        return features.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Besides returning feature_name, this sets it as the toolbar title, which needs the
        // activity to be a BaseActivity; a failure or missing activity gives null.
        String featureName = null;
        JSONObject jFeature;
        if (activity != null) {
            try {
                jFeature = features.getJSONObject(position);
                featureName = jFeature.getString("feature_name");
                ((co.belvirex.app.id_voggBfQKf3.activities.BaseActivity) activity).setToolbarTitle(featureName);
            } catch (Exception e) {
                final CrashReportTask task = new CrashReportTask(activity, e,
                        privaza.android.baselib.analytics.ClientCredentials.appId, privaza.android.baselib.analytics.ClientCredentials.apiKey,
                        this.getClass().getSimpleName());
                task.execute();
            }
        }
        return featureName;

    }

    public String getItemKey(int position) {
        // Delegates to getIconPath with the whole array and the position.
        return appUtils.getIconPath(features, position);
    }

    public String getFeatureId(int position) {
        String feature_id = null;
        JSONObject jFeature;
        if (activity != null) {
            // Null for an out-of-range position or an entry without feature_id; failures here
            // produce no crash report.
            try {
                jFeature = features.getJSONObject(position);
                if (jFeature.has("feature_id")) {
                    feature_id = jFeature.getString("feature_id");
                }
            } catch (Exception e) {

            }
        }

        return feature_id;
    }

    public String getLayoutId(int position) {
        String layout_id = null;
        JSONObject jFeature;
        if (activity != null) {
            // Same lookup as getFeatureId but for layout_id, null on any failure.
            try {
                jFeature = features.getJSONObject(position);
                if (jFeature.has("layout_id")) {
                    layout_id = jFeature.getString("layout_id");
                }
            } catch (Exception e) {

            }
        }

        return layout_id;

    }

    public boolean containsVisibleFeature(int position) {
        JSONObject jData, jMainConfiguration;
        String element_id = null;
        String element_data = null;
        JSONArray jArrangements;
        boolean includesFeature = false;

        JSONObject feature;
        if (activity != null) {
            // Walks elements_json.configuration.arrangement and, for each entry with show true,
            // loads that element's data by id; true as soon as one has feature_id "31". A missing
            // elements_json, an entry without id or unparsable element data ends the scan with
            // false.
            try {
                feature = features.getJSONObject(position);
                jData = feature.getJSONObject("elements_json");
                if (!jData.isNull("configuration")) {
                    jMainConfiguration = jData.getJSONObject("configuration");

                    if (!jMainConfiguration.isNull("arrangement")) {
                        jArrangements = jMainConfiguration.getJSONArray("arrangement");
                        if (jArrangements != null && jArrangements.length() > 0) {
                            for (int m = 0; m < jArrangements.length(); m++) {
                                JSONObject jArrangement = jArrangements.getJSONObject(m);

                                if (jArrangement.has("show")) {
                                    if (jArrangement.getBoolean("show")) {

                                        element_id = jArrangement.getString("id");

                                        element_data = appUtils.getElementData(element_id);

                                        if (!TextUtils.isEmpty(element_data)) {
                                            if (new JSONObject(element_data).getString("feature_id").equals("31")) {
                                                includesFeature = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } // End of loop
                        }

                    }
                }
            } catch (Exception e) {

            }
        }
        return includesFeature;
    }

    public String getAppFeatureId(int position) {
        String appfeature_id = null;
        JSONObject jFeature;
        if (activity != null) {
            try {
                // Failures here are sent to CrashReportTask; the result stays null.
                jFeature = features.getJSONObject(position);
                if (jFeature.has("app_feature_id")) {
                    appfeature_id = jFeature.getString("app_feature_id");
                }
            } catch (Exception e) {
                final CrashReportTask task = new CrashReportTask(activity, e,
                        privaza.android.baselib.analytics.ClientCredentials.appId, privaza.android.baselib.analytics.ClientCredentials.apiKey,
                        this.getClass().getSimpleName());
                task.execute();
            }
        }

        return appfeature_id;
    }

    public Fragment getFragmentByFeatureId(String feature_id) {
        String lfeature_id = null;
        JSONObject jFeature;
        if (activity != null) {
            try {
                // Matches case-insensitively and returns the first hit through getItem, so the
                // fragment is created and cached if needed; no match gives null.
                for (int m = 0; m < features.length(); m++) {
                    jFeature = features.getJSONObject(m);
                    if (jFeature.has("feature_id")) {
                        lfeature_id = jFeature.getString("feature_id");
                        if (feature_id.equalsIgnoreCase(lfeature_id)) {
                            return getItem(m);
                        }
                    }
                }
            } catch (Exception e) {
                final CrashReportTask task = new CrashReportTask(activity, e,
                        privaza.android.baselib.analytics.ClientCredentials.appId, privaza.android.baselib.analytics.ClientCredentials.apiKey,
                        this.getClass().getSimpleName());
                task.execute();
            }
        }
        return null;
    }

    public Fragment getFragmentByAppFeatureId(String app_feature_id) {
        String lapp_feature_id = null;
        JSONObject jFeature;
        if (activity != null) {
            try {
                // Same search as getFragmentByFeatureId, keyed on app_feature_id.
                for (int m = 0; m < features.length(); m++) {
                    jFeature = features.getJSONObject(m);
                    if (jFeature.has("app_feature_id")) {
                        lapp_feature_id = jFeature.getString("app_feature_id");
                        if (app_feature_id.equalsIgnoreCase(lapp_feature_id)) {
                            return getItem(m);
                        }
                    }
                }
            } catch (Exception e) {
                final CrashReportTask task = new CrashReportTask(activity, e,
                        privaza.android.baselib.analytics.ClientCredentials.appId, privaza.android.baselib.analytics.ClientCredentials.apiKey,
                        this.getClass().getSimpleName());
                task.execute();
            }
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment stays in AppConfig.fragmentCache, so getItem hands back the same instance
        // when the page returns.
        super.destroyItem(container, position, object);
    }

}
