package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import ecommerce.privaza.shopify.common.SDKUtility;

/**
 * Card payment on the signed-in customer's single-page checkout (native checkout on), from the cart's Checkout: a
 * card without its expiry year and a card failing the Luhn check are refused with a message, the card entered again
 * through the payment row pays, the order carries the customer's email and the confirmation shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CardPaymentTest extends NativeCheckoutSteps {

    @Test
    public void aRefusedCardThenAGoodCardPays() throws Exception {
        FragmentActivity screen = checkoutTwoProducts("");
        String checkoutId = SDKUtility.getInstance(RuntimeEnvironment.getApplication()).getCheckoutNew().id;

        // Proceed with the default option, Credit card: the card sheet opens; an expiry without its year is refused
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        Dialog sheet = cardSheet(screen);
        fill(sheet.getWindow().getDecorView(), "Card number", "4242424242424242", "First name", "Mia", "Last name", "Lund", "CVV", "123");
        EditText expiry = sheet.findViewById(R.id.EditText_expire_date);
        expiry.setText("");
        expiry.append("1");
        AppStart.tap(sheet.findViewById(R.id.btn_pay_now));
        assertEquals("Please enter a valid expiry month and year", String.valueOf(((TextInputLayout) sheet.findViewById(R.id.txtinput_expiry_date)).getError()));
        payWithCard(screen, "4242424242424241");
        Dialog alert = waitForDialog("Card number is invalid");
        AppStart.tap(alert.findViewById(android.R.id.button1));

        // the card is entered again through the payment row, then Proceed pays
        AppStart.tap(screen.findViewById(R.id.layoutPaymentMode));
        idle(300);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Credit card");
        payWithCard(screen, "4242424242424242");
        idle(300);
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        FragmentActivity done = AppStart.openNext(screen, OnePageCheckoutActivity.class, 20000);
        Set<String> texts = AppStart.waitForText(done, "Order #1001", 20000);
        assertTrue(texts.toString(), texts.contains("Thank you"));

        // the order on the stand-in: the customer's email, the checkout's total (131.00 + tax 10.48) paid
        JSONObject order = storefront("{node(id:\"" + checkoutId + "\"){... on Checkout{order{name email totalPriceV2{amount}}}}}")
                .getJSONObject("data").getJSONObject("node").getJSONObject("order");
        assertEquals("#1001", order.getString("name"));
        assertEquals(EMAIL, order.getString("email"));
        assertEquals("141.48", order.getJSONObject("totalPriceV2").getString("amount"));
    }
}
