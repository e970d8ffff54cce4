/*
 * Gives bottom-sheet dialogs a shared setup: when created, each one caches its host activity, a
 * half-fade animation, the package-named preferences file with an editor, and the two app-wide
 * singletons, then offers a short toast helper.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.analytics.PlobalFunctions;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    public FragmentActivity activity;
    protected AlphaAnimation fadeAnimation;
    protected PlobalFunctions sessionManager;
    protected ConnectivityChecker dataManager;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Everything below dereferences activity, so onCreate must run while the fragment is
        // attached to its host.
        activity = getActivity();
        fadeAnimation = new AlphaAnimation(1, 0.5f);

        prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        prefsEditor = prefs.edit();

        sessionManager = PlobalFunctions.getInstance(activity.getApplicationContext());
        dataManager = ConnectivityChecker.getInstance(activity.getApplicationContext());
    }

    /**
     * Relies on the activity cached in onCreate.
     */
    protected void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
