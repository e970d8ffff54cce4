/*
 * Uses the same cart as CartLayoutTwoCheckoutTest with native checkout switched on, so Checkout
 * opens the single-page checkout screen instead of the web page. Totals are read once the shipping
 * rate shows Free. Back in the cart, a gift card is applied, and a second Checkout opens a new
 * single-page checkout that carries it.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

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
 * shipping rate is set; back in the cart, a gift card taken there (an unknown one refused with its message) is
 * carried into the new checkout the next Checkout makes. (Its own class: the app's static state
 * lives as long as the test's process, and CartLayoutTwoCheckoutTest signs in already.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CartLayoutTwoNativeCheckoutTest extends NativeCheckoutSteps {

    @Test
    public void singlePageCheckoutKeepsTheCartsCodeAndGiftCard() throws Exception {
        // Two replacements: the Cart entry's layout, and a native checkout flag placed at the
        // start of the checkout object.
        restartWith("\"feature_name\": \"Cart\", \"layout_id\": \"1\"", "\"feature_name\": \"Cart\", \"layout_id\": \"2\"", "\"checkout\": {", "\"checkout\": {\"is_native_checkout\": true, ");
        checkoutWithCartCode();
        FragmentActivity screen = AppStart.openNext(main, SinglePageCheckout2Activity.class, 15000);
        // once the free standard rate is set: items 42.00 + 89.00 less WELCOME10's 13.10, tax 8% of 117.90
        Set<String> texts = AppStart.waitForText(screen, "Free", 20000);
        // 42.00 + 89.00 = 131.00; 10% off is 13.10, leaving 117.90; 8% tax on that is 9.43; and
        // 117.90 + 9.43 = 127.33.
        assertTrue(texts.toString(), texts.containsAll(Set.of("WELCOME10 Discount applied", "You save $13.10", "$131.00", "- $13.10", "$9.43", "$127.33")));

        screen.onBackPressed();
        AppStart.waitForText(main, "Gift card", 10000);
        Dialog sheet = offer(main.findViewById(R.id.layout_gift_card), "GIFT-NOPE");
        waitForDialog("Gift card code is invalid");
        send(sheet, "GIFT-JUNI-0001");
        // The sheet closing shows that the gift card was accepted.
        SignInSteps.idleUntil(() -> !sheet.isShowing());
        assertFalse(sheet.isShowing());
        tap(main, "Checkout");
        screen = AppStart.openNext(main, SinglePageCheckout2Activity.class, 15000);
        // the new checkout takes the gift card: $25.00 off the $127.33
        texts = AppStart.waitForText(screen, "Free", 20000);
        // 127.33 - 25.00 = 102.33; the card shows only its last four characters.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Gift card : ****0001", "- $25.00", "$102.33")));
    }
}
