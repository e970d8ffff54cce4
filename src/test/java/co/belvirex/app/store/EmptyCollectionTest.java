/*
 * Opens the Shop and taps Clearance, a collection with no products. The ProductActivity started
 * must show its empty message, and no CrashReportTask entry may be logged.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** The Shop's Clearance, a collection with no products, shows its message, and the screen reports no exception. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class EmptyCollectionTest extends BrowseSteps {

    @Test
    public void anEmptyCollectionShowsItsMessage() throws Exception {
        Activity main = startMainMenu();
        openShop(main);
        tap(main, "Clearance");
        ProductActivity list = open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
        Set<String> texts = AppStart.waitForText(list, "No products in this category", 15000);
        // Gives the screen time after the message appears, so a later exception would be logged
        // before the log is checked.
        idle(500);
        assertTrue(texts.toString(), texts.contains("No products in this category"));
        // Any CrashReportTask entry fails the test, and the failure message lists the entries.
        assertTrue(String.valueOf(ShadowLog.getLogsForTag("CrashReportTask")), ShadowLog.getLogsForTag("CrashReportTask").isEmpty());
    }
}
