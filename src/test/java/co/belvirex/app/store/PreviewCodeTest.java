/*
 * Starts the preview code screen on its own and checks that an empty code is refused with a toast.
 * It then sends a code and expects the trial-expired screen with its message, and Logout there
 * must bring the preview code screen back. refusedCode is static and takes the output stream as a
 * parameter, so other tests can reuse it.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.FreeTrialExpiredActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ReviewActivity;

/** The preview code screen, a preview build's first screen: the trial licence refuses every code (402). */
@RunWith(RobolectricTestRunner.class)
public class PreviewCodeTest extends WithServerStandIn {

    @Test
    public void aCodeIsRefusedWithTheTrialScreenWhoseLogoutComesBackHere() throws Exception {
        FreeTrialExpiredActivity trial = refusedCode(out, "JUNIPER42");
        assertTrue(AppStart.visibleTexts(trial.getWindow().getDecorView()).contains("The free trial of this app has ended."));
        AppStart.tap(trial, "Logout");
        Activity again = AppStart.openNext(trial, ReviewActivity.class, 5000);
        assertTrue(AppStart.visibleTexts(again.getWindow().getDecorView()).contains("Open preview"));
    }

    /** Opens the preview code screen, sends an empty code (refused on the screen), then the code; returns the trial screen. */
    static FreeTrialExpiredActivity refusedCode(PrintStream out, String code) throws Exception {
        Activity review = AppStart.run(out, new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class), 1, 1000).get(0);
        AppStart.tap(review, "Open preview");
        // The toast text must match exactly, so any change to the app's wording fails here.
        assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());
        ((EditText) review.findViewById(R.id.review_main_editText)).setText(code);
        AppStart.tap(review, "Open preview");
        // Allows up to 15 seconds for the trial screen to start from the preview screen after the
        // code is sent.
        return AppStart.openNext(review, FreeTrialExpiredActivity.class, 15000);
    }
}
