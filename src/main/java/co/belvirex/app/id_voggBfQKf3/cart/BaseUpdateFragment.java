/*
 * Base fragment that sets up shared helpers and runs an in-app update prompt through the Play Core
 * update manager. onCreate caches the activity, preferences and singletons, creates the update
 * manager and asks for update info, but only when a visible fragment other than a WebViewFragment
 * exists and the stored prompt counter is at most 3. handleUpdateInfo then either shows a dialog
 * that starts the update flow or, once a download is reported, an install dialog. The
 * install-state listener registered in onStart reaches the same install dialog. It also offers
 * preference read and write helpers and alert and toast helpers.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.webview.WebViewFragment;
import co.belvirex.app.id_voggBfQKf3.view.LayoutDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import ecommerce.privaza.shopify.common.PAEventLogger;

import java.util.List;

import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PrefsStore;

public abstract class BaseUpdateFragment extends Fragment {

    protected final int tapCountLimit = 10;
    public FragmentActivity activity;
    protected AlphaAnimation fadeAnimation;
    protected PlobalFunctions sessionManager;
    protected ConnectivityChecker dataManager;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    protected PAEventLogger eventLogger;
    //UPDATE PROMPT
    protected final int downloadedStatus = 11;
    /**
     * Static, so the flag is shared by every instance of every subclass in the process.
     */
    protected static boolean updateDownloaded = false;
    private AppUpdateManager appUpdateManager;
    /**
     * Counts how many times the update prompt has been shown. It is loaded from preferences in
     * onCreate, and handleUpdateInfo increments and saves it each time it shows the prompt.
     */
    protected int tapCount = 0;
    final String tapCountKey = "tap_count";
    /**
     * Forwards each install-state change to onInstallStateChanged; it is registered in onStart and
     * removed in onDestroy.
     */
    private InstallStateUpdatedListener installListener = installState -> {
        BaseUpdateFragment.this.onInstallStateChanged(installState);
    };
    /**
     * Static, so after the first instance to receive update info shows the prompt, no other
     * instance in the process shows it again.
     */
    private static boolean updatePromptShown = false;
    /**
     * Set in onAttach and cleared in onDetach; checkForUpdate makes no request while it is null.
     */
    protected Context context;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //Analytics initializer
        activity = getActivity();
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());

        fadeAnimation = new AlphaAnimation(1, 0.5f);

        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        prefsEditor = prefs.edit();

        sessionManager = PlobalFunctions.getInstance(activity.getApplicationContext());
        dataManager = ConnectivityChecker.getInstance(activity.getApplicationContext());

        //UPDATE PROMPT
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());

        // The counter is read from the preferences file named after the package. For example, a
        // stored 3 still allows a check, while 4 stops further checks because of the "<= 3" test
        // below.
        tapCount = PrefsStore.getInstance().getInt(getActivity(), getActivity().getPackageName(), tapCountKey, 0);
        // A null result or a visible WebViewFragment skips the update check; both calls scan the
        // fragment list.
        if (getVisibleFragment() != null && !(getVisibleFragment() instanceof WebViewFragment) && tapCount <= 3)
            checkForUpdate();
    }

    /**
     * Inflates the custom toast layout and puts msg into its tvMessage view.
     */
    protected void showCustomToast(String msg) {
        final Toast toast = new Toast(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.toast_layout, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        toast.setView(view);
        toast.show();
    }

    /**
     * Save the given value to local storage against provided key
     *
     * @param key   - key at which the value is to be stored
     * @param value - value to be stored
     */
    public void saveString(String key, String value) {
        // An empty or null key writes nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Save the given value into the named preferences file
     *
     * @param fileName - name of the preferences file
     * @param key      - key at which the value is to be stored
     * @param value    - value to be stored
     */
    public void saveStringTo(String fileName, String key, String value) {
        // Unlike saveString, this writes to the named file rather than the package-named one, and
        // it does not check the key.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(fileName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Gets value saved against the key
     *
     * @param key          - to get the saved value
     * @param defaultValue in case we didn't find value in our storage
     * @return Stored/default value
     */
    public String readString(String key, String defaultValue) {
        // An empty key returns "" rather than defaultValue, unlike readBoolean, which returns
        // defaultValue.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return prefs.getString(key, defaultValue);
    }

    /**
     * Save the given value to local storage against provided key
     *
     * @param key   - key at which the value is to be stored
     * @param value - value to be stored
     */
    public void saveBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    /**
     * Gets value saved against the key
     *
     * @param key          - to get the saved value
     * @param defaultValue in case we didn't find value in our storage
     * @return Stored/default value
     */
    public boolean readBoolean(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return prefs.getBoolean(key, defaultValue);
    }

    protected void showAlertDialog(final String message, boolean cancel, final DialogClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // The message is parsed as HTML, so markup in it is rendered and reserved characters must
        // be escaped.
        alertDialog.setMessage(Html.fromHtml(message));
        // Starts non-cancelable; only when cancel is true is it made cancelable and given a cancel
        // button that just dismisses.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener, the OK button only dismisses the dialog.
                if (listener != null) {
                    listener.onPositiveClick();
                }
                dialog.dismiss();
            }
        });
        if (cancel) {
            alertDialog.setCancelable(true);
            alertDialog.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog.create().show();
    }

    private void checkForUpdate() {
        // No request is made while detached; the result arrives asynchronously, so
        // handleUpdateInfo can run later.
        if (context != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) result -> {
                BaseUpdateFragment.this.handleUpdateInfo(result);
            });
        }
    }

    private void handleUpdateInfo(AppUpdateInfo info) {
        // Prompts only when availability equals 2 and update type 0 is allowed; otherwise, a
        // status equal to downloadedStatus brings up the install dialog.
        if (info.updateAvailability() == 2) {
            if (info.isUpdateTypeAllowed(0)) {
                Logger.debug("TAG", "Update available" + info.packageName() + info.availableVersionCode());
                // Records the available version code under latest_app_version, in the file named
                // by the update info's package name.
                PrefsStore.getInstance().putInt(activity, info.packageName(), "latest_app_version", info.availableVersionCode());

                if (!updatePromptShown) {
                    // The counter is saved before the attach checks, so a prompt skipped because
                    // the fragment is no longer added still counts.
                    tapCount++;
                    PrefsStore.getInstance().putInt(activity, info.packageName(), tapCountKey, tapCount);
                    updatePromptShown = true;
                    if(getActivity() != null) {
                        if (isAdded()) {
                            // The dialog attaches to the activity's content view; tapping its
                            // action starts the update flow with this info.
                            new LayoutDialog(activity, R.layout.dialog_inappupdate, activity.findViewById(android.R.id.content), view -> {
                                startUpdateFlow(info, view);
                            }).show();
                        }
                    }
                }
            }

        } else if (info.installStatus() == downloadedStatus) {
            // updateDownloaded is set only here and in onInstallStateChanged.
            updateDownloaded = true;
            showInstallDialog();
        } else {
            Logger.debug("TAG", "No Update available");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo, View v) {
        try {
            // Passes update type 0, the required activity and 4244 as the request code.
            // requireActivity throws if the fragment is detached, and a failure to send the intent
            // is only logged.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, this.requireActivity(), 4244);
        } catch (IntentSender.SendIntentException e) {
            Logger.debug("TAG", e.getMessage());
        }

    }

    private void showInstallDialog() {
        // Tapping the dialog's action goes to completeUpdate.
        new LayoutDialog(this.getActivity(), R.layout.dialog_install, activity.findViewById(android.R.id.content), view -> {
            completeUpdate(view);
        }).show();
    }

    // Installs an update that has finished downloading
    private void completeUpdate(View v) {
        appUpdateManager.completeUpdate();
    }

    private void onInstallStateChanged(InstallState state) {
        // Reached through installListener for each install-state change; only the downloaded
        // status reacts, and other states are ignored.
        if (state.installStatus() == downloadedStatus) {
            updateDownloaded = true;
            Logger.debug("TAG", "App Update Downloaded");
            showInstallDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start; removal happens only in onDestroy.
        appUpdateManager.registerListener(installListener);
    }

    @Override
    public void onDestroy() {
        appUpdateManager.unregisterListener(installListener);
        super.onDestroy();
    }

    public Fragment getVisibleFragment() {
        // Returns the first visible fragment in the manager's list, or null when none is visible.
        // For example, with a hidden fragment followed by a shown one, the shown one is returned.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }
}
