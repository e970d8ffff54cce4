/*
 * Starts the app and polls the shared Utility until its kept countries response is non-empty. That
 * response must then equal the exact JSON array of eight names in order.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ecommerce.plobalapps.shopify.common.Utility;

/** The start fetches the list of all countries (the app maker's countries.json, served by the stand-in) and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class CountriesAtStartTest extends WithServerStandIn {

    @Test
    public void theStartKeepsTheListOfAllCountries() throws Exception {
        // Runs the start only up to its first screen; the countries request belongs to that start.
        AppStart.run(out, 1, 20000);
        Utility utility = Utility.getInstance(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        // For up to 10 s, runs the main looper and sleeps in 50 ms steps, so work on other threads
        // can post back, until the kept response is non-empty.
        while (utility.getAllCountriesResponse().isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("[\"Australia\",\"Canada\",\"France\",\"Germany\",\"Japan\",\"Mexico\",\"United Kingdom\",\"United States\"]",
                utility.getAllCountriesResponse());
    }
}
