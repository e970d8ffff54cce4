package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The init reply's verdicts stop the start at the splash as the app reads them (server stand-in); the splash error's Retry starts again. */
@RunWith(RobolectricTestRunner.class)
public class InitVerdictTest extends WithServerStandIn {

    @Test
    public void maintenanceVerdictOpensTheMaintenanceScreen() throws Exception {
        server.setVerdict(200, 1, "Down for maintenance");
        List<Activity> screens = AppStart.run(out, 2, 8000);
        assertEquals("ForceMaintenanceActivity", screens.get(screens.size() - 1).getClass().getSimpleName());
        assertTrue(AppStart.visibleTexts(screens.get(screens.size() - 1).getWindow().getDecorView()).contains("Down for maintenance"));
    }

    @Test
    public void forceUpdateVerdictShowsTheServersMessageAndRetryGoesOnOnceServed() throws Exception {
        server.setVerdict(426, 1, "Please update the app");
        List<Activity> screens = AppStart.run(out, 2, 8000);
        assertEquals(1, screens.size());
        assertTrue(AppStart.visibleTexts(screens.get(0).getWindow().getDecorView()).contains("Please update the app"));
        // once the server serves the app again, the error's Retry goes on to the main menu
        server.setVerdict(200, 0, "Success");
        AppStart.tap(screens.get(0), "Retry");
        AppStart.openNext(screens.get(0), MainMenuTypeSeven.class, 15000);
    }
}
