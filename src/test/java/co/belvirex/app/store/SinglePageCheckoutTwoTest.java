package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;

/** The single-page checkout the default cart opens (CartFragment3), against the server stand-in: shipping rate and order summary. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageCheckoutTwoTest extends WithServerStandIn {

    @Test
    public void showsTheShippingRateAndTheOrderSummary() throws Exception {
        AppStart.run(out, 2, 20000);

        SinglePageCheckoutTest.signedInCustomerWithCart();

        // the extras CartFragment3 puts for a signed-in customer
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SinglePageCheckout2Activity.class);
        intent.putExtra("payment_amount", 70f);
        Activity screen = Robolectric.buildActivity(SinglePageCheckout2Activity.class, intent).setup().get();

        // the checkout is made for the address and its standard rate (6.00) is set on it; the summary
        // rows come from the checkout's order details: the checkout's price 81.60 (70.00 + 6.00 + tax
        // 5.60) on the first row, the shipping row under its name, the tax
        Set<String> texts = AppStart.waitForText(screen, "Standard (5-7 days) -$6.00", 20000);
        String all = texts.toString();
        assertTrue(all, texts.contains("Standard (5-7 days) -$6.00"));
        assertTrue(all, texts.contains("Subtotal") && texts.contains("$81.60"));
        assertTrue(all, texts.contains("Shipping") && texts.contains("$6.00"));
        assertTrue(all, texts.contains("Tax") && texts.contains("$5.60"));
    }
}
