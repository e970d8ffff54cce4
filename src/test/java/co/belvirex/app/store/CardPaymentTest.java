package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import ecommerce.privaza.shopify.common.SDKUtility;

/**
 * Card payment on the default cart's single-page checkout, against the server stand-in: a card
 * failing the Luhn check is refused with a message, a good card pays, the order carries the
 * customer's email and the confirmation shows the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CardPaymentTest extends WithServerStandIn {

    @Test
    public void aBadCardIsRefusedAndAGoodCardPays() throws Exception {
        AppStart.run(out, 2, 20000);
        SinglePageCheckoutTest.signedInCustomerWithCart();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SinglePageCheckout2Activity.class).putExtra("payment_amount", 70f);
        FragmentActivity screen = Robolectric.buildActivity(SinglePageCheckout2Activity.class, intent).setup().get();
        AppStart.waitForText(screen, "Standard (5-7 days) -$6.00", 20000);
        String checkoutId = SDKUtility.getInstance(app).getCheckoutNew().id;

        // Proceed with the default option, Credit card: the card sheet opens
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        SinglePageCheckoutTest.payWithCard(screen, "4242424242424241");
        Dialog alert = waitForDialog("Card number is invalid");
        AppStart.tap(alert.findViewById(android.R.id.button1));

        // the card is entered again through the payment method, then Proceed pays
        AppStart.tap(screen.findViewById(R.id.layoutPaymentMode));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        SinglePageCheckoutTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Credit card");
        SinglePageCheckoutTest.payWithCard(screen, "4242424242424242");
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        Intent next = AppStart.waitForNextActivity(screen, 20000);
        assertEquals(OnePageCheckoutActivity.class.getName(), next.getComponent().getClassName());

        JSONObject order = storefront("{node(id:\"" + checkoutId + "\"){... on Checkout{order{name email}}}}")
                .getJSONObject("data").getJSONObject("node").getJSONObject("order");
        assertEquals("#1001", order.getString("name"));
        assertEquals("ana@example.test", order.getString("email"));

        FragmentActivity done = Robolectric.buildActivity(OnePageCheckoutActivity.class, next).setup().get();
        Set<String> texts = AppStart.waitForText(done, "Order #1001", 20000);
        assertTrue(texts.toString(), texts.contains("Thank you") && texts.contains("Order #1001"));
    }

    /** Idles the main looper until the latest dialog shows the text; returns it. */
    static Dialog waitForDialog(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && AppStart.visibleTexts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog shows " + text);
    }
}
