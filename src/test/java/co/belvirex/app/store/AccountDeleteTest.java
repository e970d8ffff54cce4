/*
 * Signs in with the profile layout that account(true) selects, taps delete, confirms on the
 * consent dialog and waits for the request. It then checks both sides: signing in with the same
 * credentials no longer yields an access token, and the profile shows the login label with the
 * user name hidden.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Deleting the account: ProfileFragment's delete, confirmed on the consent sheet, removes the customer and shows the guest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AccountDeleteTest extends WithSignedInCustomer {

    @Test
    public void deletingTheAccountForgetsTheCustomerAndShowsTheGuest() throws Exception {
        Fragment profile = account(true);
        AppStart.tap(profile.getView().findViewById(R.id.btn_delete_account));
        idle(1000);
        // The consent sheet is a DialogFragment shown through the profile's child fragment
        // manager, so it is the first fragment there.
        View consent = ((DialogFragment) profile.getChildFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        AppStart.tap(consent.findViewById(R.id.btn_confirm_delete));
        idle(5000);
        // A fresh token request stands for the server's view: without the account, no accessToken
        // comes back.
        assertFalse(token(EMAIL, PASSWORD).has("accessToken"));
        assertEquals(main.getString(R.string.title_login), ((TextView) profile.getView().findViewById(R.id.profile_35_login_button)).getText().toString());
        assertFalse(profile.getView().findViewById(R.id.profile_35_user_name).isShown());
    }
}
