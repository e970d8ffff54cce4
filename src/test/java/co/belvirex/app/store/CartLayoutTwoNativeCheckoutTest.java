package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import java.util.Set;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;

/**
 * The store's Cart feature in layout 2 with native checkout on, from the signed-in customer's start: the code
 * applied in the cart is carried into the single-page checkout its Checkout opens, with its amount, once the
 * shipping rate is set. (Its own class: the app's static state lives as long as the test's process, and
 * CartLayoutTwoCheckoutTest signs in already.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CartLayoutTwoNativeCheckoutTest extends NativeCheckoutSteps {

    @Test
    public void singlePageCheckoutKeepsTheCartsCode() throws Exception {
        restartWith("\"feature_name\": \"Cart\", \"layout_id\": \"1\"", "\"feature_name\": \"Cart\", \"layout_id\": \"2\"", "\"checkout\": {", "\"checkout\": {\"is_native_checkout\": true, ");
        checkoutWithCartCode();
        FragmentActivity screen = AppStart.openNext(main, SinglePageCheckout2Activity.class, 15000);
        // once the free standard rate is set: items 42.00 + 89.00 less WELCOME10's 13.10, tax 8% of 117.90
        Set<String> texts = AppStart.waitForText(screen, "Free", 20000);
        assertTrue(texts.toString(), texts.containsAll(Set.of("WELCOME10 Discount applied", "You save $13.10", "$131.00", "- $13.10", "$9.43", "$127.33")));
    }
}
