/*
 * Serves profile layout 2 and opens Account as a guest, then signs in and opens Account again. The
 * buttons visible in the main menu's frame container must change between the two visits: Login
 * alone for the guest, then Logout and all three account buttons for the customer.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile's layout 2: a guest sees only Login; once signed in, the customer sees edit profile, change password and delete account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProfileLayoutTwoButtonsTest extends WithSignedInCustomer {

    @Test
    public void aGuestSeesOnlyLoginAndASignedInCustomerTheAccountButtons() throws Exception {
        // The same three labels are checked in both directions: all absent for the guest and all
        // present for the customer.
        List<String> accountButtons = List.of("Edit profile", "Change password", "Delete account");
        serveLayoutTwo();
        main = startMainMenu();
        openAccount();
        Set<String> guest = AppStart.visibleTexts(main.findViewById(R.id.main_menu_7_frame_container));
        // noneMatch fails the check if even one account button leaks into the guest's view.
        assertTrue(guest.toString(), guest.contains("Login") && accountButtons.stream().noneMatch(guest::contains));

        logIn();
        // Home is opened between the two visits, so Account is opened anew instead of staying on
        // screen from the guest visit.
        openDrawerItem(main, "Home");
        openAccount();
        Set<String> customer = AppStart.visibleTexts(main.findViewById(R.id.main_menu_7_frame_container));
        assertTrue(customer.toString(), customer.contains("Logout") && customer.containsAll(accountButtons));
    }
}
