/*
 * Activity that opens one feature, described as JSON in the feature_details extra, as a fragment
 * in main_frame_container, and lets further features be stacked on top. openFeature picks the
 * fragment through AppHelper and hands it to showFragment. showFragment pushes it onto the static
 * AppConfig.fragmentStack and hides the previous top, and onBackPressed pops that stack and
 * reshows the fragment below. Because the stack is static, every instance shares it until
 * onDestroy clears it.
 */
package co.belvirex.app.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TitleListener;

/*
 * Hosts feature fragments and keeps them in a back stack.
 */
public class MainMenuContainerActivity extends BaseActivity implements TitleListener {

    /**
     * Fetched in onCreate and used by showFragment and openFeature; both fail inside their try
     * blocks if it is still null.
     */
    private AppHelper appHelper;
    /**
     * configKey and configToken hold the app id and api key passed to crash reports from
     * openFeature and onBackPressed. appFeatureId tracks the app_feature_id of the feature most
     * recently opened or returned to.
     */
    private String configKey, configToken, appFeatureId;
    /**
     * Assigned on each showFragment call. The stacked branch of onBackPressed reuses it, so that
     * branch expects a showFragment call to have happened first.
     */
    protected FragmentManager fragmentManager;

    /**
     * Starts all three as empty strings so they are never null before onCreate assigns them.
     */
    public MainMenuContainerActivity() {
        configKey = "";
        configToken = "";
        appFeatureId = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_container);
        // setupToolbar assigns the toolbar field, so it must run before the icon and click
        // listener below touch it.
        setupToolbar();
        toolbar.setNavigationIcon(com.mikelau.croperino.R.drawable.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow goes through the same stack-aware onBackPressed as the
                // system back button.
                onBackPressed();
            }
        });
        try {

            appHelper = AppHelper.getInstance();
            Intent i = getIntent();
            configKey = appHelper.getAppId();
            configToken = appHelper.getApiKey();

            // A missing extras bundle or feature_details string makes the lookup or the JSON parse
            // throw, and the catch below turns that into a crash report. openFeature catches its
            // own failures.
            if (i != null) {
                Bundle bundle = i.getExtras();
                String featureDetails = bundle.getString("feature_details");
                JSONObject featureObject = new JSONObject(featureDetails);
                openFeature(featureObject);
            }
            // Runs only if reading and parsing feature_details succeeded, since an exception there
            // jumps straight to the catch.
            completeSetup();
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
        }
    }

    /**
     * Attaches the fragment to the container, keyed by its feature_name. The arguments carry
     * app_details and feature_details as JSON strings. The duplicate check and onBackPressed
     * reread feature_details, so every stacked fragment must have it. A null fragment is only
     * logged.
     */
    public void showFragment(Fragment fragment, JSONObject featureObject) {

        try {
            if (fragment != null) {
                // A missing feature_name throws JSONException here, before anything is added, and
                // ends in the catch below.
                String featureName = featureObject.getString("feature_name");
                super.appConfig.setCurrentFeatureName(featureName);
                Bundle args = new Bundle();
                args.putString("app_details", appHelper.buildAppDetails(this).toString());
                args.putString("feature_details", featureObject.toString());
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(args);

                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (AppConfig.fragmentStack.size() > 0) {
                    // Any stacked fragment with the same feature name, compared without case, is
                    // passed to ft.remove and is removed from the stack, so one
                    // feature does not appear twice.
                    for (int i = 0; i < AppConfig.fragmentStack.size(); i++) {

                        String fragmentDetails = AppConfig.fragmentStack.get(i).getArguments().getString("feature_details");
                        JSONObject fragmentObject = new JSONObject(fragmentDetails);
                        String fragment_name = fragmentObject.getString("feature_name");
                        if (featureName.equalsIgnoreCase(fragment_name)) {
                            ft.remove(AppConfig.fragmentStack.get(i));
                            AppConfig.fragmentStack.remove(i);
                        }
                    }
                    // The top fragment is paused and passed to ft.hide before the new fragment is
                    // added, which leaves exactly one visible fragment.
                    if (!AppConfig.fragmentStack.isEmpty()) {
                        AppConfig.fragmentStack.lastElement().onPause();
                        ft.hide(AppConfig.fragmentStack.lastElement());
                    }
                }
                // The fragment tag is the feature name. The push happens in the same call as the
                // add, so the stack mirrors the transaction. commit schedules the change rather
                // than running it at once.
                ft.add(R.id.main_frame_container, fragment, featureName);
                AppConfig.fragmentStack.push(fragment);
                ft.commit();
                // getString already succeeded for this key above, so the else branch covers only
                // an empty name, which sets a single space as the title.
                String title = featureObject.getString("feature_name");
                if (!TextUtils.isEmpty(title)) {
                    setActionBarTitle(title);
                } else {
                    setActionBarTitle(" ");
                }
            } else {
                Logger.debug("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
            // Failures here are reported with the ClientCredentials id and key, not with configKey
            // and configToken.
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
        }
    }

    /**
     * Takes the layout's toolbar as the action bar.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Once the feature is open, the support chat launcher is set up as in the other containers.
     */
    private void completeSetup() {
        setupChatButton();
    }

    /**
     * TitleListener callback with nothing to do in this container.
     */
    @Override
    public void onFragmentAction() {

    }

    /**
     * Relies on the action bar installed by setupToolbar during onCreate.
     */
    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    /**
     * Turns a feature description into a fragment. For a gallery feature (feature_id equal to
     * config_gallery), it opens the first entry of elements_json.gallery, enriched with the
     * parent's ids. Any other feature goes to createFeatureFragment unchanged. A null fragment is
     * skipped silently, and any JSON or lookup failure is reported instead of thrown.
     */
    public void openFeature(JSONObject jobj) {

        try {
            String featureId = jobj.getString("feature_id");
            // Recorded before the branch, so appFeatureId changes even if no fragment is produced.
            appFeatureId = jobj.getString("app_feature_id");

            if (featureId.equals(getResources().getString(R.string.config_gallery))) {
                JSONObject comDetails = jobj.getJSONObject("communication_details_json");
                JSONObject elementsJsonObj = jobj.getJSONObject("elements_json");
                JSONArray galleryArray = elementsJsonObj.getJSONArray("gallery");

                if (galleryArray.length() > 0) {
                    // With a bound of 1, only galleryArray[0] is opened, and the length check
                    // above guarantees it exists. Example: gallery [{name: "Lookbook"}, {name:
                    // "Sale"}] opens only Lookbook.
                    for (int i = 0; i < 1; i++) {
                        JSONObject galleryObj = galleryArray.getJSONObject(i);
                        // Copies feature_id, app_feature_id, layout_id and
                        // communication_details_json from the parent, so the fragment built from
                        // the entry receives the same identifiers.
                        galleryObj.put("feature_id", featureId);
                        galleryObj.put("app_feature_id", appFeatureId);
                        galleryObj.put("layout_id", jobj.getString("layout_id"));
                        galleryObj.put("communication_details_json", comDetails);

                        if (elementsJsonObj.has("call_widget")) {
                            galleryObj.put("call_widget", elementsJsonObj.getJSONObject("call_widget"));
                        }

                        // The entry's name becomes feature_name, which showFragment uses as the
                        // duplicate key, fragment tag and toolbar title. A missing name throws and
                        // aborts the open.
                        galleryObj.put("feature_name", galleryObj.getString("name"));
                        Fragment fragment = appHelper.createFeatureFragment(this, galleryObj);

                        if (fragment != null) {
                            showFragment(fragment, galleryObj);
                        }
                    }
                }
            } else {
                Fragment fragment = appHelper.createFeatureFragment(this, jobj);
                if (fragment != null) {
                    showFragment(fragment, jobj);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, configKey, configToken, getClass().getSimpleName());
        }
    }

    @Override
    public void onBackPressed() {
        // With fewer than two stacked fragments there is nothing to reveal, so the default
        // handling runs.
        if (AppConfig.fragmentStack.size() < 2) {// if only one fragment is there
            super.onBackPressed();
        } else { // if there are more fragments
            try {

                String fragmentDetails = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments().getString("feature_details");
                JSONObject fd = new JSONObject(fragmentDetails);

                // When the top is a gallery feature, the default back handling runs and the stack
                // is left untouched.
                if (fd.getString("feature_id").equals(getResources().getString(R.string.config_gallery))) {
                    super.onBackPressed();
                } else {
                    // The top fragment is paused and popped, then the fragment beneath is resumed
                    // and passed to ft.show before the transaction commits.
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    AppConfig.fragmentStack.lastElement().onPause();
                    // pop removes the top from the shared stack, and ft.remove receives that same
                    // object. The stack had at least two entries, so lastElement below still
                    // exists.
                    ft.remove(AppConfig.fragmentStack.pop());

                    // Show the current top fragment then
                    AppConfig.fragmentStack.lastElement().onResume();
                    ft.show(AppConfig.fragmentStack.lastElement());
                    ft.commit();

                    // After the pop, the new top's feature_details restore the title and
                    // appFeatureId. Example: stack [Home, Cart] becomes [Home], Home is shown, and
                    // the title reads Home.
                    String fragmentDetails_ = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments().getString("feature_details");
                    JSONObject fd_ = new JSONObject(fragmentDetails_);

                    String featureName = fd_.getString("feature_name");
                    appFeatureId = fd_.getString("app_feature_id");
                    setActionBarTitle(featureName);
                }
            } catch (Exception e) {
                new CrashReportTask(this, e, configKey, configToken, getClass().getSimpleName());
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is static and outlives this activity, so clearing it here keeps the next
        // container from inheriting stale fragments.
        AppConfig.fragmentStack.clear();
    }

}
