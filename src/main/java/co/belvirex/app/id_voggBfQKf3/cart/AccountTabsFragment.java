/*
 * Hosts two tabs, account and settings, and swaps a child fragment into the content frame to match
 * the selected tab and the login state. onCreateView builds the tabs, loads the first tab's
 * content and registers two local broadcast receivers that onDestroy unregisters. One receiver
 * re-picks the first tab's content and the other opens the address list dialog. showTab is where
 * the child fragment is replaced and currentTab is recorded; onResume reads that value to decide
 * whether to reload the first tab. The first tab shows the account screen when a user is logged in
 * and a customer is loaded, and the login screen otherwise.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;

import com.google.android.material.tabs.TabLayout;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;

public class AccountTabsFragment extends BaseUpdateFragment implements AppActionListener {

    /**
     * reference to tablayout
     **/
    private TabLayout tabLayout;
    /**
     * reference to contentlayout
     **/
    private FrameLayout contentLayout;

    /**
     * Tag last passed to showTab: "Account", "Setting" or "Login". onResume reads it so that the
     * settings screen is not replaced on resume.
     */
    private String currentTab;
    /**
     * Feature id taken from the arguments and forwarded to the account and settings child
     * fragments; it is null when the argument is absent.
     */
    private String appFeatureId;

    private JSONObject config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Toolbar setup, search, config actions, extras actions and logo loading do nothing on this
     * screen.
     */
    @Override
    public void setupToolbar() {

    }

    @Override
    public void openSearch() {

    }

    @Override
    public void onConfigAction(String sectionId, String buttonId, ConfigModel configModel) {

    }

    @Override
    public void onActionWithExtras(String sectionId, Bundle extras) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile_41, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.load_fragment);

        Bundle bundle = getArguments();

        if (bundle != null) {

            // appFeatureId stays null if the key is absent, and that null is still passed to
            // getFeatureConfig.
            appFeatureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
            config = sessionManager.getFeatureConfig(appFeatureId);
        }
        String titleAccount = getString(R.string.account);
        String titleSetting = getString(R.string.settings);


        // Only the "capitalize" transform, compared ignoring case, changes the titles, and it
        // upper-cases them fully, so "Account" becomes "ACCOUNT". An empty value or any other
        // value keeps the string resources as they are.
        if (!TextUtils.isEmpty(sessionManager.getTextTransform()) && sessionManager.getTextTransform().equalsIgnoreCase("capitalize")) {

            titleAccount = titleAccount.toUpperCase();
            titleSetting = titleSetting.toUpperCase();

        }
        // Tab order matters: the listener below treats position 0 as the account tab and every
        // other position as settings.
        tabLayout.addTab(tabLayout.newTab().setText(titleAccount));
        tabLayout.addTab(tabLayout.newTab().setText(titleSetting));
        tabLayout.setTabGravity(0);


        // The first tab's content is loaded before the listener is attached, so this initial load
        // does not go through onTabSelected.
        selectDefaultTab();

        //switch the content when a tab is selected
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                contentLayout.removeAllViews();
                // Position 0 checks the login state again on every selection, so returning to the
                // first tab can show either the account screen or the login screen.
                if (tab.getPosition() == 0) {
                    selectDefaultTab();
                } else {
                    showTab("Setting");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Both receivers are registered on the hosting activity and removed in onDestroy.
        // "update_account" reloads the first tab's content and "show_address_lits" opens the
        // address dialog.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(accountReceiver, new IntentFilter("update_account"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(addressReceiver, new IntentFilter("show_address_lits"));

        return rootView;
    }

    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAddressDialog();
        }
    };
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This only swaps the content frame; the selected tab in the TabLayout is not changed
            // here.
            selectDefaultTab();
        }
    };


    @Override
    public void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(addressReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //select default tab for the ui
    public void selectDefaultTab() {

        // Both checks must pass: a logged-in flag without a loaded customer object still leads to
        // the login screen.
        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null)
            showTab("Account");
        else
            showTab("Login");
    }

    public void showAddressDialog() {
        CheckoutAddressListFragment addressListFragment = new CheckoutAddressListFragment();
        Bundle bundle = new Bundle();
        // The default address is passed only when a customer and its default address both exist;
        // otherwise the dialog gets just the source screen.
        if (SDKUtility.getCustomer() != null && SDKUtility.getCustomer().defaultAddress != null)
            bundle.putParcelable(getString(R.string.selected_address), SDKUtility.getCustomer().defaultAddress);
        bundle.putString("source_screen", "account");
        addressListFragment.setArguments(bundle);
        addressListFragment.show(activity.getSupportFragmentManager(), addressListFragment.getTag());
    }

    @Override
    public void loadLogo(String bucket, String key) {

    }

    //show the content of the given tab
    private void showTab(String tag) {

        // The tag is recorded before the transaction so that onResume sees the latest tab even
        // before the commit has run.
        currentTab = tag;

        // The old views are cleared, and the new fragment is then added into the same container.
        // Each call replaces the fragment already in the container.
        contentLayout.removeAllViews();
        androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Bundle account_Bundle = new Bundle();

        // Account and Setting pass the feature id on, and Login gets an empty bundle. An unknown
        // tag commits an empty transaction, which leaves the frame cleared.
        switch (tag) {

            case "Account":
                AccountFragment accountFragment = new AccountFragment();
                account_Bundle.putString("app_feature_id", appFeatureId);
                accountFragment.setArguments(account_Bundle);
                ft.replace(R.id.load_fragment, accountFragment, "");
                break;

            case "Setting":
                SettingsFragment settingFragemnt = new SettingsFragment();
                Bundle bundle = new Bundle();
               bundle.putString("app_feature_id", appFeatureId);
                settingFragemnt.setArguments(bundle);
                ft.replace(R.id.load_fragment, settingFragemnt, "");
                break;

            case "Login":
                LoginFragment loginFrag = new LoginFragment();
                loginFrag.setArguments(new Bundle());
                ft.replace(R.id.load_fragment, loginFrag, "");
                break;
            default:
                break;

        }

        // commit() schedules the replacement on the main thread rather than running it
        // immediately.
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload is skipped until showTab has run once and while settings is showing, so the
        // settings screen survives a pause and resume. In every other case the first tab's content
        // is rebuilt, which checks the login state again on each resume.
        if (!TextUtils.isEmpty(currentTab) && !currentTab.equalsIgnoreCase("Setting")) {
            tabLayout.invalidate();
            selectDefaultTab();

        }
    }
}
