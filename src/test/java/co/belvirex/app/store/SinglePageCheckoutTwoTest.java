package co.belvirex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;

/** The single-page checkout the default cart opens (CartFragment3), against the server stand-in: shipping rate, order summary, coupons. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageCheckoutTwoTest extends WithServerStandIn {

    @Test
    public void showsTheShippingRateAndTheOrderSummaryAndAppliesCoupons() throws Exception {
        AppStart.run(out, 2, 20000);

        SinglePageCheckoutTest.signedInCustomerWithCart();

        // the extras CartFragment3 puts for a signed-in customer
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SinglePageCheckout2Activity.class);
        intent.putExtra("payment_amount", 70f);
        Activity screen = Robolectric.buildActivity(SinglePageCheckout2Activity.class, intent).setup().get();

        // the checkout is made for the address and its standard rate (6.00) is set on it; the summary
        // rows come from the checkout's order details: subtotal 70.00, shipping, tax, total 81.60
        Set<String> texts = AppStart.waitForText(screen, "Standard (5-7 days) -$6.00", 20000);
        String all = texts.toString();
        assertTrue(all, texts.contains("Subtotal") && texts.contains("$70.00"));
        assertTrue(all, texts.contains("Shipping") && texts.contains("$6.00"));
        assertTrue(all, texts.contains("Tax") && texts.contains("$5.60") && texts.contains("$81.60"));

        // WELCOME10 takes 10% (7.00) off the items: 63.00 + 6.00 + tax 5.04; then FIVEOFF replaces it: 65.00 + 6.00 + tax 5.20
        texts = applyCoupon(screen, "WELCOME10", "$74.04");
        assertTrue(texts.toString(), texts.contains("- $7.00") && texts.contains("$6.00") && texts.contains("$5.04"));
        texts = applyCoupon(screen, "FIVEOFF", "$76.20");
        assertTrue(texts.toString(), texts.contains("- $5.00") && texts.contains("$5.20"));
    }

    /** Applies the code through the coupon sheet; the sheet closes and the summary shows the new total. */
    private static Set<String> applyCoupon(Activity screen, String code, String total) throws Exception {
        AppStart.tap(screen.findViewById(R.id.layout_coupon_code));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        AppStart.tap(sheet.findViewById(R.id.btn_offer));
        Set<String> texts = AppStart.waitForText(screen, total, 20000);
        assertFalse(code, sheet.isShowing());
        assertTrue(texts.toString(), texts.contains(total));
        return texts;
    }
}
