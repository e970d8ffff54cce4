/*
 * Opens the drawer's Account item from the main menu and checks that the fragment tagged "account"
 * is the profile fragment.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;

/** The init reply's native profile setting: the drawer's Account opens the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProfileSettingTest extends FromMainMenu {

    @Test
    public void drawersAccountOpensTheProfile() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Account");
        // instanceof is false for null, so a missing "account" fragment fails here too.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("account") instanceof ProfileFragment2);
    }
}
