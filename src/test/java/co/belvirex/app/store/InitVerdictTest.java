/*
 * Sets the server's init verdict before launch and checks where the start stops. A maintenance
 * verdict ends on ForceMaintenanceActivity showing the server's text. A force-update verdict keeps
 * the splash as the only screen, behind a dialog that can't be cancelled. The second test then
 * replaces the server with a fresh one and runs the app again to reach the main menu, so the
 * verdict belongs to the server instance that was set.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


/** The init reply's verdicts stop the start at the splash as the app reads them (server stand-in); an update's dialog can't be dismissed, and the app starts again once served. */
@RunWith(RobolectricTestRunner.class)
public class InitVerdictTest extends WithServerStandIn {

    @Test
    public void maintenanceVerdictOpensTheMaintenanceScreen() throws Exception {
        // The message given here is the text the maintenance screen must show.
        server.setVerdict(200, 1, "Down for maintenance");
        List<Activity> screens = AppStart.run(out, 2, 8000);
        // Compared by simple name, so the activity class is never referenced directly.
        assertEquals("ForceMaintenanceActivity", screens.get(screens.size() - 1).getClass().getSimpleName());
        assertTrue(AppStart.visibleTexts(screens.get(screens.size() - 1).getWindow().getDecorView()).contains("Down for maintenance"));
    }

    @Test
    public void forceUpdateVerdictShowsTheServersMessageAndTheAppStartsOnceServed() throws Exception {
        server.setVerdict(426, 1, "Please update the app");
        List<Activity> screens = AppStart.run(out, 2, 8000);
        // Only the splash opened within 8 s, so the verdict stopped the start there.
        assertEquals(1, screens.size());
        // the server's message in a dialog a user can't dismiss
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing() && !Shadows.shadowOf(update).isCancelable());
        assertTrue(AppStart.visibleTexts(update.getWindow().getDecorView()).contains("Please update the app"));
        // its OK goes to the store page and closes the app
        AppStart.tap(update.getButton(DialogInterface.BUTTON_POSITIVE));
        idle(100);
        // The positive button must start an ACTION_VIEW intent from the splash and then finish it.
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(screens.get(0)).getNextStartedActivity().getAction());
        assertTrue(screens.get(0).isFinishing());

        // once the server serves the app again, the app started from its launcher goes on to the main menu
        server.stop();
        // The new server is stored in the inherited server field, so the next run uses it without
        // the verdict.
        server = AppStart.startServer();
        screens = AppStart.run(out, 2, 20000);
        // The message lists the screens opened, which shows where the start stopped if the check
        // fails.
        assertTrue(String.valueOf(screens), screens.get(screens.size() - 1) instanceof MainMenuTypeSeven);
    }
}
