/*
 * Starts from a customer already signed in, opens the layout 2 profile and taps Change password.
 * It fills the dialog's two password fields and saves. The server must then give a token for the
 * new password and refuse the old one.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The profile's (layout 2) change-password sheet: a signed-in customer sets a new password through its labelled fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ChangePasswordTest extends WithSignedInCustomer {

    @Test
    public void aSignedInCustomerChangesThePasswordThroughTheSheet() throws Exception {
        View profile = account(true).getView();
        AppStart.tap(profile, "Change password");
        // Gives the dialog time to open before ShadowDialog is asked for the latest one.
        idle(500);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppStart.visibleTexts(sheet).containsAll(List.of("Change password", "Save")));
        fill(sheet, "Password", "newsecret34", "Confirm password", "newsecret34");
        AppStart.tap(sheet, "Save");
        idle(4000);
        // Asking for a token with each password shows the change reached the server: the new
        // password must yield an accessToken and the old PASSWORD none.
        assertTrue(token(EMAIL, "newsecret34").has("accessToken"));
        assertFalse(token(EMAIL, PASSWORD).has("accessToken"));
    }
}
