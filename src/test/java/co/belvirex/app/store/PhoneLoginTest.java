/*
 * Restarts the app with email login hidden and both social login options turned off, so the More
 * page's login row leads to phone login. The test checks that the dial code defaults to +1 and
 * that sending with no number gives the invalid-number toast. It also checks that a typed number,
 * once sent, is refused with the invalid phone number alert.
 */
package co.belvirex.app.store;

import static co.belvirex.app.store.SignInSteps.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;

/** Phone login: a store that hides email login and offers only the phone opens it from the More page's login row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class PhoneLoginTest extends WithServerStandIn {

    @Test
    public void opensFromTheLoginRowAndShowsTheVerificationRefusal() throws Exception {
        // The arguments come in search-and-replacement pairs applied to the served settings text.
        restartWith("\"hide_email_login_option\": false", "\"hide_email_login_option\": true",
                "{\"type\": \"facebook\", \"show\": true}", "{\"type\": \"facebook\", \"show\": false}",
                "{\"type\": \"google\", \"show\": true}", "{\"type\": \"google\", \"show\": false}");

        Activity main = SignInSteps.openTheMorePage();
        AppStart.tap(main.findViewById(R.id.layout_logout));
        Activity phone = SignInSteps.next(main, MainActivityContainer.class);
        // the dial codes come from the server stand-in, the shop's country selected
        idleUntil(() -> phone.findViewById(R.id.autoCompleteTextView) != null);
        assertEquals("+1", ((TextView) phone.findViewById(R.id.autoCompleteTextView)).getText().toString());

        AppStart.tap(phone.findViewById(R.id.btn_send_otp));
        assertEquals(phone.getString(R.string.please_enter_valid_mobile_no), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());
        ((EditText) phone.findViewById(R.id.editTxt_edit_phone_number)).setText("5035550199");
        AppStart.tap(phone.findViewById(R.id.btn_send_otp));
        // the progress dialog, then Firebase's refusal
        idleUntil(() -> phone.getString(R.string.invalid_phone_number).equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(phone.getString(R.string.invalid_phone_number), String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
