/*
 * Restarts with Track order enabled, signs in and places two orders through the web checkout.
 * Track order on the second confirmation must list both totals. Account must show the later
 * order's number and total.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Orders on the customer: two orders a signed-in customer places in the app (web checkout) are the
 * customer's: the confirmation's Track order lists both, and Account shows the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CustomerOrdersTest extends WithSignedInCustomer {

    @Test
    public void ordersPlacedInTheAppShowInTrackOrderAndAccount() throws Exception {
        // the store shows Track order on the checkout's confirmation
        restartWith("\"checkout\": {", "\"checkout\": {\"show_track_order\": true, ");
        signIn(false);
        placeOrder("Pour-Over Coffee Set");
        // Only the second confirmation is kept, because Track order is tapped there once both
        // orders exist.
        Activity done = placeOrder("Wool Throw Blanket");
        tap(done, "Track order");
        Activity orders = follow(done);
        // Waits up to 8 s for the first total, then requires both totals in the same texts.
        Set<String> listed = AppStart.waitForText(orders, "$51.36", 8000);
        assertTrue(listed.toString(), listed.containsAll(List.of("$51.36", "$102.12")));

        openAccount();
        // The later order, number 1002 with total $102.12, is the one Account must show.
        Set<String> account = AppStart.waitForText(main, "Order #1002", 5000);
        assertTrue(account.toString(), account.containsAll(List.of("Order #1002", "Order total $102.12")));
    }
}
