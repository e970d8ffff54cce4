/*
 * Places two orders, opens the profile in its default layout and checks that the order shown is
 * #1002 at $102.12. View more then starts the order list from main, which must show both totals.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The default profile's orders: ProfileFragment2 shows the latest order, its View more lists all with their totals (TrackOrderActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AccountOrderListTest extends WithSignedInCustomer {

    @Test
    public void theDefaultProfilesOrdersOpenTheOrderList() throws Exception {
        signIn(false);
        placeOrder("Pour-Over Coffee Set");
        placeOrder("Wool Throw Blanket");
        View profile = openAccount().getView();
        // waitForText returns all the visible texts, so the order number is checked in the same
        // set once the total appears.
        assertTrue(AppStart.waitForText(main, "Order total $102.12", 5000).contains("Order #1002"));
        AppStart.tap(profile.findViewById(R.id.relative_order_view_more));
        Activity orders = follow(main);
        assertTrue(AppStart.waitForText(orders, "Order total $51.36", 8000).contains("Order total $102.12"));
    }
}
