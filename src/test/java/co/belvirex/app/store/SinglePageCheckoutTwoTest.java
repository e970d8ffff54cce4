/*
 * Checks out a two-product cart for a signed-in customer through native checkout. It moves from
 * the default address and free standard rate to a second address and the Express rate, and checks
 * each choice's tinted mark. A discount code and a gift card are then applied, after an unknown
 * card is refused. A card pays the rest, and a storefront query checks the amount due, the gift
 * card's share and the order total.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import ecommerce.privaza.shopify.common.SDKUtility;

/**
 * The signed-in customer's checkout with native checkout on: the cart's Checkout opens the single-page
 * checkout with the default address and its shipping rate; another address and rate are picked, a discount code
 * and a gift card lower the amount due, an unknown gift card is refused; the card pays what is due.
 * The chosen address and rate are marked on the white sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class SinglePageCheckoutTwoTest extends NativeCheckoutSteps {

    @Test
    public void addressRateDiscountAndGiftCard() throws Exception {
        FragmentActivity screen = checkoutTwoProducts("");

        // the default address with the standard rate, free over 100.00: items 42.00 + 89.00, tax 8% of the items
        Set<String> texts = AppStart.waitForText(screen, "Free", 20000);
        // The address line is matched exactly as the screen formats it, including the two spaces
        // before the comma.
        assertTrue(texts.toString(), texts.contains("Mia Lund  ,12 Pine St, Portland, Oregon - 97205, United States"));
        // 131.00 in items, 10.48 tax (8%), free shipping, so 141.48 in total.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Free", "$131.00", "$10.48", "$141.48")));

        // the other address, then the Express rate
        AppStart.tap(screen.findViewById(R.id.layout_shipping_address));
        idle(1000);
        // The address list lives in the most recently shown sheet.
        RecyclerView addresses = lastSheet(screen).findViewById(R.id.myaddresses_listview);
        AppStart.tap(row(addresses, "3 Oak Ave").findViewById(R.id.myaddresses_item_row_main_relative));
        // A selected row's mark is tinted a colour other than white.
        assertNotEquals(Color.WHITE, tint(row(addresses, "3 Oak Ave"), R.id.myaddresses_item_row_address_selected));
        AppStart.tap(lastSheet(screen), "Confirm");
        texts = AppStart.waitForText(screen, "Mia Lund  ,3 Oak Ave, Seattle, Washington - 98101, United States", 20000);
        assertTrue(texts.toString(), texts.contains("Mia Lund  ,3 Oak Ave, Seattle, Washington - 98101, United States"));
        idle(2000);
        AppStart.tap(screen.findViewById(R.id.layoutShppingRates));
        // Gives the rates time to load into their sheet before Express is tapped.
        idle(4000);
        AppStart.tap(lastSheet(screen), "Express (2 days)");
        assertNotEquals(Color.WHITE, tint(row(lastSheet(screen).findViewById(R.id.shipping_rates_list_recylerView), "Express"), R.id.selected_paymentmode_imageview));
        AppStart.tap(lastSheet(screen), "Confirm");
        texts = AppStart.waitForText(screen, "Express (2 days) -$15.00", 20000);
        // Express adds 15.00 to the earlier total: 141.48 + 15.00 = 156.48.
        assertTrue(texts.toString(), texts.containsAll(Set.of("$15.00", "$156.48")));

        // WELCOME10 takes 13.10 off the items (tax 8% of 117.90), GIFT-JUNI-0001 pays 25.00 of the rest
        offer(screen.findViewById(R.id.layout_coupon_code), "WELCOME10");
        // 131.00 − 13.10 = 117.90, tax 9.43, shipping 15.00, so 117.90 + 9.43 + 15.00 = 142.33.
        texts = AppStart.waitForText(screen, "$142.33", 20000);
        assertTrue(texts.toString(), texts.containsAll(Set.of("- $13.10", "$9.43", "$142.33")));
        Dialog sheet = offer(screen.findViewById(R.id.layout_gift_card), "GIFT-NOPE");
        idle(3000);
        // The unknown card leaves the sheet open with this error, so a second code can be sent
        // from the same sheet.
        assertEquals("Gift card code is invalid", error(sheet));
        send(sheet, "GIFT-JUNI-0001");
        // The gift card takes 25.00 off: 142.33 − 25.00 = 117.33; the sheet closes once it is
        // accepted.
        texts = AppStart.waitForText(screen, "$117.33", 20000);
        assertFalse(sheet.isShowing());
        assertTrue(texts.toString(), texts.containsAll(Set.of("Gift card : ****0001", "- $25.00", "- $13.10", "$117.33")));

        // Proceed with the card: it pays the 117.33 due, and the order keeps the gift card's 25.00 of its 142.33
        String checkoutId = SDKUtility.getInstance(RuntimeEnvironment.getApplication()).getCheckoutNew().id;
        AppStart.tap(screen.findViewById(R.id.checkout_confirm_button));
        payWithCard(screen, "4242424242424242");
        FragmentActivity done = AppStart.openNext(screen, OnePageCheckoutActivity.class, 20000);
        assertTrue(AppStart.waitForText(done, "Order #1001", 20000).contains("Order #1001"));
        JSONObject checkout = storefront("{node(id:\"" + checkoutId + "\"){... on Checkout{paymentDueV2{amount} appliedGiftCards{amountUsedV2{amount}} order{totalPriceV2{amount}}}}}")
                .getJSONObject("data").getJSONObject("node");
        assertEquals("117.33", checkout.getJSONObject("paymentDueV2").getString("amount"));
        // The amount is compared as a number with no tolerance, so it matches however the amount
        // is written.
        assertEquals(25, checkout.getJSONArray("appliedGiftCards").getJSONObject(0).getJSONObject("amountUsedV2").getDouble("amount"), 0);
        // The order total still includes the gift card's part: 117.33 + 25.00 = 142.33.
        assertEquals("142.33", checkout.getJSONObject("order").getJSONObject("totalPriceV2").getString("amount"));
    }

    /** The colour a row's mark is tinted. */
    static int tint(View row, int mark) {
        // The mark's colour filter must be a PorterDuffColorFilter; a null or other filter makes
        // this throw instead of returning a colour.
        return ((PorterDuffColorFilter) ((ImageView) row.findViewById(mark)).getColorFilter()).getColor();
    }
}
