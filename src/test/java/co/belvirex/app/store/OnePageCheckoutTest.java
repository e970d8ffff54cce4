package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;

/**
 * The one-page checkout's native steps (shipping address and rate, summary, payment, confirmation)
 * against the server stand-in. Every caller opens it on its confirmation page (type
 * checkout_type_webview); here it is opened without that type, as its own first step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class OnePageCheckoutTest extends WithServerStandIn {

    @Test
    public void expressRateSummaryCardPaymentAndConfirmation() throws Exception {
        AppStart.run(out, 2, 20000);
        SinglePageCheckoutTest.signedInCustomerWithCart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnePageCheckoutActivity.class).putExtra("payment_amount", 70f);
        FragmentActivity screen = Robolectric.buildActivity(OnePageCheckoutActivity.class, intent).setup().get();

        // the customer's address with the standard rate set (81.60), then the Express rate: 70.00 + 15.00 + tax 5.60
        AppStart.waitForText(screen, "$81.60", 20000);
        SinglePageCheckoutTest.tap(screen.getWindow().getDecorView(), "Express (2 days)");
        Set<String> texts = AppStart.waitForText(screen, "$90.60", 20000);
        assertTrue(texts.toString(), texts.contains("Ana Ruiz") && texts.contains("$90.60"));

        AppStart.tap(screen.findViewById(R.id.address_shipping_checkout_confirm_button));
        texts = AppStart.waitForText(screen, "Subtotal", 20000);
        assertTrue(texts.toString(), texts.contains("$70.00") && texts.contains("$15.00") && texts.contains("$5.60"));

        AppStart.tap(screen.findViewById(R.id.summary_checkout_confirm_button));
        texts = AppStart.waitForText(screen, "Credit card", 20000);
        assertTrue(texts.toString(), texts.contains("Pay on the web"));
        SinglePageCheckoutTest.tap(screen.getWindow().getDecorView(), "Credit card");
        SinglePageCheckoutTest.payWithCard(screen, "4242424242424242");
        texts = AppStart.waitForText(screen, "Order #1001", 20000);
        assertTrue(texts.toString(), texts.contains("Thank you") && texts.contains("Order #1001"));
    }
}
