package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import ecommerce.privaza.shopify.common.SDKUtility;

/**
 * The store's Cart feature in layout 2 (CartFragment), from the signed-in customer's start: its Checkout goes on
 * to the store's web checkout, whose total carries the discount code applied in the cart,
 * and the checkout it made then takes a gift card from the cart: an unknown code is
 * refused with the shop's message, GIFT-JUNI-0001 lowers the amount due. The cart's Checkout reads on its fill, and no
 * empty field stands above it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartLayoutTwoCheckoutTest extends NativeCheckoutSteps {

    @Test
    public void checkoutOpensTheWebCheckoutWhoseCheckoutTakesAGiftCard() throws Exception {
        restartWith("\"feature_name\": \"Cart\", \"layout_id\": \"1\"", "\"feature_name\": \"Cart\", \"layout_id\": \"2\"");
        checkoutWithCartCode();
        View cart = main.getSupportFragmentManager().findFragmentByTag("cart").getView();
        Button checkout = cart.findViewById(R.id.btn_place_order);
        Bitmap drawn = Bitmap.createBitmap(checkout.getWidth(), checkout.getHeight(), Bitmap.Config.ARGB_8888);
        checkout.draw(new Canvas(drawn));
        // Draws the button off screen and samples a pixel near its left edge at mid-height: if
        // that pixel matched the text color, the fill behind the label would hide it.
        assertNotEquals(checkout.getCurrentTextColor(), drawn.getPixel(8, checkout.getHeight() / 2));
        // The offer field, the date and time pickers and the web view must each be absent or
        // hidden in the cart.
        for (int field : new int[]{R.id.editTxt_offer, R.id.ui_datepicker_btn, R.id.ui_timepicker_btn, R.id.webview_1_webview}) {
            assertFalse(shows(cart, field));
        }
        Intent web = AppStart.waitForNextActivity(main, 15000);
        assertEquals(MainActivityContainer.class.getName(), web.getComponent().getClassName());
        // The container is opened with feature details naming container 1.
        assertEquals("1", new JSONObject(web.getStringExtra("feature_details")).getString("container_id"));
        // the web checkout's page: items 160.00 less WELCOME10's 42.10, tax 9.43
        WebView webView = Robolectric.buildActivity(MainActivityContainer.class, web).setup().get().findViewById(R.id.webview_1_webview);
        // Polls until the web view has loaded a URL, for up to 15 s.
        for (long end = System.currentTimeMillis() + 15000; Shadows.shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end; ) idle(100);
        String page = new String(new URL(Shadows.shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes());
        // 160.00 - 42.10 = 117.90, and adding 9.43 tax gives 127.33.
        assertTrue(page, page.contains("Total 127.33 USD"));

        // back in the cart: its checkout takes the gift card
        String checkoutId = SDKUtility.getInstance(RuntimeEnvironment.getApplication()).getCheckoutNew().id;
        Dialog sheet = offer(main.getSupportFragmentManager().findFragmentByTag("cart").getView().findViewById(R.id.layout_gift_card), "GIFT-NOPE");
        // Gives the gift card request time to come back before the error is read.
        idle(4000);
        assertEquals("Gift card code is invalid", error(sheet));
        send(sheet, "GIFT-JUNI-0001");
        idle(4000);
        assertFalse(sheet.isShowing());
        // The valid card takes 25.00 off the 127.33 total, so 102.33 is left due.
        assertEquals("102.33", storefront("{node(id:\"" + checkoutId + "\"){... on Checkout{paymentDueV2{amount}}}}")
                .getJSONObject("data").getJSONObject("node").getJSONObject("paymentDueV2").getString("amount"));
    }

    /** Whether a view with the id shows within the view. */
    static boolean shows(View view, int id) {
        // isShown is false when the view or any ancestor is hidden, so a match under a hidden
        // parent doesn't count; the search is depth-first and stops at the first shown match.
        if (view.getId() == id && view.isShown()) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), id)) return true;
        }
        return false;
    }
}
