package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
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
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import co.belvirex.app.id_voggBfQKf3.cart.OrderConfirmationFragment;

/**
 * The order confirmation in the payment_success layout version_1 (OrderConfirmationFragment), after
 * paying by card on the default cart's single-page checkout (the default layout: CardPaymentTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class OrderConfirmationTest extends WithServerStandIn {

    @Test
    public void versionOneShowsTheOrderNumberAndItsLines() throws Exception {
        AppStart.run(out, 2, 20000);
        Application app = RuntimeEnvironment.getApplication();
        // the setting storeEcomm keeps from the checkout's payment_success layout_id
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("payment_successlayout_id", "version_1").commit();
        SinglePageCheckoutTest.signedInCustomerWithCart();
        Intent intent = new Intent(app, SinglePageCheckout2Activity.class).putExtra("payment_amount", 70f);
        FragmentActivity screen = Robolectric.buildActivity(SinglePageCheckout2Activity.class, intent).setup().get();
        AppStart.waitForText(screen, "Standard (5-7 days) -$6.00", 20000);
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        SinglePageCheckoutTest.payWithCard(screen, "4242424242424242");

        Intent next = AppStart.waitForNextActivity(screen, 20000);
        FragmentActivity done = Robolectric.buildActivity(OnePageCheckoutActivity.class, next).setup().get();
        Set<String> texts = AppStart.waitForText(done, "Order number #1001", 20000);
        assertTrue(done.getSupportFragmentManager().findFragmentByTag("checkout_complete_page") instanceof OrderConfirmationFragment);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug") && texts.contains("Pour-Over Coffee Set"));
    }
}
