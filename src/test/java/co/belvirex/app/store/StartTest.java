/*
 * Checks the app's cold start on the phone configuration: the launcher screen hands over straight
 * to the main menu, whose home screen shows its Home label and a featured product from the served
 * store.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;

/** The app's start, from the launcher activity to the main menu, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class StartTest extends WithServerStandIn {

    @Test
    public void splashOpensTheMainMenuWithTheStoresFirstFeature() throws Exception {
        // AppStart.run drives the start and returns the screens opened, in order. Exactly two
        // screens means the splash led directly to the main menu, with nothing in between.
        List<Activity> screens = AppStart.run(out, 2, 20000);
        assertTrue(screens.get(0) instanceof SplashActivity);
        assertEquals(2, screens.size());
        assertTrue(screens.get(1) instanceof MainMenuTypeSeven);
        assertTrue(AppStart.visibleTexts(screens.get(1).getWindow().getDecorView()).contains("Home"));
        // the home screen shows the featured collection's products from store.json
        assertTrue(AppStart.visibleTexts(screens.get(1).getWindow().getDecorView()).contains("Ceramic Mug"));
    }
}
