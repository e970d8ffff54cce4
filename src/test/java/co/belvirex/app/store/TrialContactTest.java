/*
 * Drives the trial-expired screen reached through a refused preview code. Contact us is tapped, an
 * empty submit is rejected with a toast, then an email and phone are sent to the server and a
 * thank-you replaces the form.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.FreeTrialExpiredActivity;

/** The trial screen's Contact us: the request reaches the app maker's userrequest (server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class TrialContactTest extends WithServerStandIn {

    @Test
    public void anEmailAndPhoneAreSentAndTheScreenSaysSo() throws Exception {
        FreeTrialExpiredActivity trial = PreviewCodeTest.refusedCode(out, "JUNIPER42");
        AppStart.tap(trial, "Contact us");
        AppStart.tap(trial, "Submit");
        // Submit with both fields empty is stopped by the email check first, and that check's
        // message is shown as a toast.
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        ((EditText) trial.findViewById(R.id.etEmail)).setText("ana@example.test");
        ((EditText) trial.findViewById(R.id.etMobile)).setText("+1 503 555 0100");
        AppStart.tap(trial, "Submit");
        Set<String> texts = AppStart.waitForText(trial, "Thank you, we will contact you at ana@example.test", 15000);
        // Once the request succeeds the form is gone, so its Submit text no longer shows.
        assertTrue(texts.toString(), texts.contains("Thank you, we will contact you at ana@example.test") && !texts.contains("Submit"));
    }
}
