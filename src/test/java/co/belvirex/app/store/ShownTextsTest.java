/*
 * Starts the main menu, opens More and checks the whole window's texts, which include the drawer's
 * guest header and the page's rows. It then opens Account and checks that only the main frame
 * offers Login and not Logout.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Texts that show: the drawer's guest header, the More page's rows, the logged-out profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ShownTextsTest extends FromMainMenu {

    @Test
    public void theDrawerTheMorePageAndTheProfileShowTheirWords() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "More");
        // The whole window is read here, so the drawer's "Guest" header counts alongside the More
        // page's rows.
        Set<String> texts = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Guest", "Contact us", "Rate us", "Share app", "Login")));
        openDrawerItem(main, "Account");
        // Only the frame container is read here, so drawer texts cannot satisfy the check.
        texts = AppStart.visibleTexts(main.findViewById(R.id.main_menu_7_frame_container));
        assertTrue(texts.toString(), texts.contains("Login") && !texts.contains("Logout"));
    }
}
