/*
 * Registers an account on the login screen, opens its forgot-password screen and taps reset three
 * times, waiting each time on the running toast count so a step starts only after the previous
 * reply has been shown.
 */
package co.belvirex.app.store;

import static co.belvirex.app.store.SignInSteps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.ForgotPasswordActivity;

/** Forgot password from the login screen: its Email field; a registered email gets the sent message, an unknown one the not-found message; neither toolbar shows a menu item; back waits for a request under way. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ForgotPasswordTest extends WithServerStandIn {

    @Test
    public void tellsAKnownFromAnUnknownEmail() throws Exception {
        Activity login = SignInSteps.openLogin();
        // Registering first makes this email known to the server, so the first reset request gets
        // the sent message.
        SignInSteps.register(login, "Mara", "Lind", "mara@example.test", "secret12");
        assertFalse(((Toolbar) login.findViewById(R.id.toolbar)).getMenu().hasVisibleItems());
        AppStart.tap(login.findViewById(R.id.txtView_forgot_password));
        Activity forgot = SignInSteps.next(login, ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.editTxt_userinput);
        assertEquals("Email", String.valueOf(((TextInputLayout) forgot.findViewById(R.id.userinput_TextInputLayout)).getHint()));

        email.setText("mara@example.test");
        AppStart.tap(forgot.findViewById(R.id.btn_reset));
        // Each reply shows one toast, so counts 1, 2 and 3 mark the first, second and third reply;
        // waiting on the count avoids a fixed delay.
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(forgot.getString(R.string.request_success_message), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@example.test");
        AppStart.tap(forgot.findViewById(R.id.btn_reset));
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(forgot.getString(R.string.customer_not_found_message), ShadowToast.getTextOfLatestToast());
        assertFalse(((Toolbar) forgot.findViewById(R.id.toolbar)).getMenu().hasVisibleItems());

        email.setText("mara@example.test");
        AppStart.tap(forgot.findViewById(R.id.btn_reset));
        // Pressed right after the tap, while the third request is still out, back must leave the
        // screen open.
        forgot.onBackPressed();
        assertFalse(forgot.isFinishing());
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        // With the third reply shown, the same back press now finishes the screen.
        forgot.onBackPressed();
        assertTrue(forgot.isFinishing());
    }
}
