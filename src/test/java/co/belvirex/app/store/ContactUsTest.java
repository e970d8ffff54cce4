/*
 * Opens More from the drawer and taps the contact row. The activity it starts must be
 * ContactUsActivity and must show the shop's phone, email and address.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ContactUsActivity;

/** The More page's contact row opens Contact us with the shop's address, phone and email. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ContactUsTest extends UserSteps {

    @Test
    public void contactUsShowsTheShopsAddressPhoneAndEmail() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "More");
        // Waits for the More page's texts so its contact row exists before it is tapped.
        AppStart.waitForText(main, "Reach us", 10000);
        AppStart.tap(main.findViewById(R.id.layout_contact_us));
        Activity contact = follow(main);
        assertTrue(contact instanceof ContactUsActivity);
        Set<String> texts = AppStart.waitForText(contact, "hello@juniper-oak.test", 10000);
        // The address is a single text with one line per newline, so the whole block must match
        // exactly.
        assertTrue(String.valueOf(texts), texts.containsAll(Arrays.asList("+1 503 555 0142", "hello@juniper-oak.test",
                "812 SE Alder St\nPortland 97214\nOregon\nUnited States")));
    }
}
