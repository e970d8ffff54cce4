/*
 * Drives the version_1 native checkout for a signed-in customer's two-item cart, opened through
 * the payment options sheet's Credit card. It checks the items, rate and totals, and the layout of
 * an item row and the total. A refused code shows the shop's message and WELCOME10 lowers the
 * total. A card number failing the Luhn check is refused without losing the code. A valid card
 * then places an order, and the storefront query confirms the order total.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckoutActivity;
import ecommerce.privaza.shopify.common.SDKUtility;

/**
 * The single-page checkout the payment options sheet opens (the store's checkout layout version_1), from the
 * signed-in customer's cart: items, address, rate and totals; a refused and a good discount code, a refused card, and
 * a good card that pays the discounted total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePageCheckoutTest extends NativeCheckoutSteps {

    @Test
    public void aRefusedCardKeepsTheDiscountCode() throws Exception {
        nativeCheckout("\"layout_id\": \"version_1\", ");
        signInWithAddresses();
        addToCart(main, "Pour-Over Coffee Set", "Wool Throw Blanket");
        checkout();
        // Gives the payment options sheet time to appear before the latest dialog is read.
        idle(3000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Credit card");
        SinglePageCheckoutActivity screen = AppStart.openNext(main, SinglePageCheckoutActivity.class, 10000);

        // the default address, the standard rate (free over 100.00), items 42.00 + 89.00 and tax 8% of them
        Set<String> texts = AppStart.waitForText(screen, "Standard (5-7 days)", 20000);
        // 42.00 + 89.00 = 131.00 in items, 8% of that is 10.48, and with free shipping the total
        // is 131.00 + 10.48 = 141.48.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Pour-Over Coffee Set", "Wool Throw Blanket", "$141.48", "$131.00", "$10.48")));
        // each item a row of image, title and price, as in the cart, so the order total shows above Proceed
        View image = screen.findViewById(R.id.imgView_product_image), total = screen.findViewById(R.id.summary_order_details_total_value_TextView);
        int[] totalAt = new int[2], proceedAt = new int[2];
        total.getLocationOnScreen(totalAt);
        screen.findViewById(R.id.checkout_confirm_button).getLocationOnScreen(proceedAt);
        // The image must take less than half the screen's width, and the total's bottom edge must
        // sit at or above Proceed's top.
        assertTrue(image.getWidth() + " px, total at " + totalAt[1], image.getWidth() * 2 < image.getRootView().getWidth() && totalAt[1] + total.getHeight() <= proceedAt[1]);

        // SPRING50 is refused with the shop's message; WELCOME10 takes 13.10 off the items: 117.90 + tax 9.43
        Dialog sheet = offer(screen.getBinding().sectionLayoutOne, "SPRING50");
        idle(3000);
        // error reads the sheet's shown message, which must be the shop's text for the refused
        // code.
        assertEquals("Discount code Unable to find a valid discount matching the code entered", error(sheet));
        // 13.10 is 10% of 131.00, so the items drop to 117.90, the tax to 9.43 (8% of 117.90,
        // rounded) and the total to 127.33.
        send(sheet, "WELCOME10");
        texts = AppStart.waitForText(screen, "$127.33", 20000);
        assertTrue(texts.toString(), texts.contains("WELCOME10"));

        // place order: the card sheet; a card failing the Luhn check is refused, OK keeps the code
        AppStart.tap(screen.getBinding().addToCartButton);
        payWithCard(screen, "4242424242424241");
        // The refusal must arrive as an alert with this message.
        Dialog alert = waitForDialog("Card number is invalid");
        // android.R.id.button1 is the alert's positive button.
        AppStart.tap(alert.findViewById(android.R.id.button1));
        idle(3000);
        texts = AppStart.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("WELCOME10") && texts.contains("$127.33"));
        // The checkout id is read before paying, so the finished order can be looked up through
        // its checkout.
        String checkoutId = SDKUtility.getInstance(RuntimeEnvironment.getApplication()).getCheckoutNew().id;

        // the card entered again through the payment row, then place order pays the discounted total
        AppStart.tap(screen.getBinding().itemsLayout);
        payWithCard(screen, "4242424242424242");
        idle(300);
        AppStart.tap(screen.getBinding().addToCartButton);
        // The order confirmation is a separate activity, and "Order #1001" shows the order was
        // placed.
        FragmentActivity done = AppStart.openNext(screen, OnePageCheckoutActivity.class, 20000);
        assertTrue(AppStart.waitForText(done, "Order #1001", 20000).contains("Order #1001"));
        JSONObject order = storefront("{node(id:\"" + checkoutId + "\"){... on Checkout{order{name totalPriceV2{amount}}}}}")
                .getJSONObject("data").getJSONObject("node").getJSONObject("order");
        // The order's total must equal the discounted total shown on screen, as a string.
        assertEquals("127.33", order.getJSONObject("totalPriceV2").getString("amount"));
    }
}
