/*
 * Opens the login screen and taps its Facebook button. When no token comes back, an alert must
 * appear whose message equals the facebook_login_failed string.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Facebook login from the login screen: the stand-in gives no token, and the screen says the login failed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class FacebookLoginTest extends WithServerStandIn {

    @Test
    public void showsTheFailureWhenFacebookGivesNoToken() throws Exception {
        Activity login = SignInSteps.openLogin();
        AppStart.tap(login.findViewById(R.id.btnFacebook));
        // Polls the looper until an alert dialog exists.
        SignInSteps.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Compares with the string resource, so a change in its wording does not break the check.
        assertEquals(login.getString(R.string.facebook_login_failed), String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
