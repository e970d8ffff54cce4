/*
 * Sets the payment success layout to version_1 through the checkout settings, confirms the
 * single-page checkout and pays by card. It then waits for the completion activity to show the
 * order number, holding the tagged confirmation fragment and both bought products, and pressing
 * back must finish that activity.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.cart.OrderConfirmationFragment;

/**
 * The order confirmation in the store's payment_success layout version_1 (OrderConfirmationFragment), after the
 * signed-in customer pays by card on the single-page checkout the cart's Checkout opens (the default layout:
 * CardPaymentTest); back leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class OrderConfirmationTest extends NativeCheckoutSteps {

    @Test
    public void versionOneShowsTheOrderNumberAndItsLines() throws Exception {
        // The setting ends with a comma and a space because it is spliced in ahead of the existing
        // checkout members.
        FragmentActivity screen = checkoutTwoProducts("\"payment_success\": {\"layout_id\": \"version_1\"}, ");
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        payWithCard(screen, "4242424242424242");

        FragmentActivity done = AppStart.openNext(screen, OnePageCheckoutActivity.class, 20000);
        Set<String> texts = AppStart.waitForText(done, "Order number #1001", 20000);
        assertTrue(done.getSupportFragmentManager().findFragmentByTag("checkout_complete_page") instanceof OrderConfirmationFragment);
        assertTrue(texts.toString(), texts.contains("Pour-Over Coffee Set") && texts.contains("Wool Throw Blanket"));

        // back leaves the confirmation
        done.onBackPressed();
        // Finishing is polled rather than checked at once, so the test still passes if back is
        // handled on a later looper turn.
        SignInSteps.idleUntil(done::isFinishing);
        assertTrue(done.isFinishing());
    }
}
