package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The customer's orders: ProfileFragment's orders row opens the order list (layout 2); an order opens with its items and totals and is cancelled; a list that can't be fetched offers Retry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AccountOrdersTest extends WithSignedInCustomer {

    @Test
    public void ordersAreListedAndOneOpensWithItsItemsAndIsCancelled() throws Exception {
        signIn(true);
        placeOrder("Pour-Over Coffee Set");
        placeOrder("Wool Throw Blanket");
        View profile = openAccount().getView();
        AppStart.tap(profile.findViewById(R.id.profile_35_my_order_relativeLayout));
        Activity orders = follow(main);
        assertTrue(AppStart.waitForText(orders, "$51.36", 8000).contains("$102.12"));
        tap(orders, "$51.36");
        Activity details = follow(orders);
        Set<String> texts = AppStart.waitForText(details, "Pour-Over Coffee Set", 5000);
        assertTrue(texts.toString(), texts.containsAll(List.of("Order id: #1001", "$51.36", "Pour-Over Coffee Set", "$42.00")));
        tap(details, "Cancel Order");
        idle(4000);
        JSONObject order = customer().getJSONObject("orders").getJSONArray("edges").getJSONObject(0).getJSONObject("node");
        assertEquals("#1001", order.getString("name"));
        assertEquals("REFUNDED", order.getString("financialStatus"));

        // the store can't be reached while the device is online: the list opened again offers Retry
        server.stop();
        AppStart.tap(profile.findViewById(R.id.profile_35_my_order_relativeLayout));
        Activity again = follow(main);
        texts = AppStart.waitForText(again, "Retry", 8000);
        assertTrue(texts.toString(), texts.contains("Retry") && !texts.contains("You have no orders yet"));
        server = AppStart.startServer();
    }
}
