package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.common.RequestHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.Cart;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.PlobalFunctions;

/**
 * The cart from the app's start, against the server stand-in: two products added on their pages,
 * the cart opened from the drawer; its lines and totals, an empty quantity refused, the discount code and gift card, the
 * checkout button and the web checkout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CartTest extends WithServerStandIn {

    @Before
    public void freshProcess() throws Exception {
        // what a new process starts without: the singletons bound to an earlier test's application
        // (its settings, cart, Storefront cart and client), the discount code, the shown features
        SDKUtility.getInstance(RuntimeEnvironment.getApplication()).clearSDK();
        reset(RequestHandler.class, "requestHandler");
        reset(Utility.class, "utility");
        reset(PlobalFunctions.class, "instance");
        reset(SDKUtility.class, "instance");
        reset(AppSession.class, "instance");
        Cart.clear();
        AppConfig.appVersion = "";
        AppConfig.fragmentStack.clear();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void linesQuantityRemovalAndRestart() throws Exception {
        Activity main = cartWithTwoProducts();
        Set<String> texts = texts(cart(main));
        assertTrue(texts.toString(), texts.containsAll(Set.of("Pour-Over Coffee Set", "Wool Throw Blanket", "$42.00", "$89.00")));
        // subtotal at the compare-at prices (50 + 110), their discount, the total 42 + 89
        assertTrue(texts.toString(), texts.containsAll(Set.of("2 items", "$160.00", "$29.00", "Total: $131.00")));

        tap(cart(main), "Edit");
        idle(300);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("");
        AppStart.tap(edit.findViewById(R.id.btn_add_edited_item));
        assertEquals("Please enter a quantity", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());
        // a quantity too large to count is refused the same way, the dialog stays open
        int toasts = ShadowToast.shownToastCount();
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("99999999999");
        AppStart.tap(edit.findViewById(R.id.btn_add_edited_item));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Please enter a quantity", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("3");
        AppStart.tap(edit.findViewById(R.id.btn_add_edited_item));
        assertTrue(waitFor(cart(main), "Total: $215.00").contains("4 items"));

        tap(cart(main), "Remove");
        texts = waitFor(cart(main), "Total: $89.00");
        assertFalse(texts.toString(), texts.contains("Pour-Over Coffee Set"));

        // a new start reads the cart back from the database
        freshProcess();
        main = AppStart.run(out, 2, 20000).get(1);
        openCart(main);
        texts = waitFor(cart(main), "Total: $89.00");
        assertTrue(texts.toString(), texts.contains("Wool Throw Blanket") && texts.contains("1 items"));
    }

    @Test
    public void discountCodeAndGiftCard() throws Exception {
        restartWith("\"feature_name\": \"Cart\", \"layout_id\": \"1\"", "\"feature_name\": \"Cart\", \"layout_id\": \"2\"");
        Activity main = cartWithTwoProducts();
        AppStart.tap(((ViewGroup) cart(main).findViewById(R.id.layout_shopping_cart_items)).getChildAt(0).findViewById(R.id.product_item_addtocart_plus));
        assertTrue(waitFor(cart(main), "Total: $173.00").contains("3 items"));

        tap(cart(main), "Discount code");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("This discount code can't be applied.", offer(sheet, "NOPE").toString());
        offer(sheet, "WELCOME10");
        // 10% of 173.00 off the total
        assertTrue(waitFor(cart(main), "Total: $155.70").contains("You save $17.30"));

        tap(cart(main), "Gift card");
        sheet = ShadowDialog.getLatestDialog();
        // the cart has no checkout to take a gift card: the sheet says so and stops waiting
        assertEquals("Something went wrong. Please try again.", offer(sheet, "GIFT-JUNI-0001").toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_offer).getVisibility());
    }

    @Test
    public void checkoutOpensThePaymentOptions() throws Exception {
        restartWith("\"checkout\": {", "\"checkout\": {\"is_native_checkout\": true, \"layout_id\": \"version_1\", ");
        Activity main = cartWithTwoProducts();
        tap(cart(main), "Checkout");
        idle(8000);
        Set<String> texts = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Set.of("Payment mode", "Credit card", "Pay on the web")));
    }

    @Test
    public void webCheckoutReachesTheThankYouPage() throws Exception {
        Activity main = cartWithTwoProducts();
        tap(cart(main), "Checkout");
        idle(8000);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), opened.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(MainActivityContainer.class, opened).setup().get();
        idle(5000);
        WebView webView = web.findViewById(R.id.webview_1_webview);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://127.0.0.1:") && url.contains("/checkouts/"));

        // the stand-in's checkout page is filled in and sent, as the web view would
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(("email=ana%40example.test&firstName=Ana&lastName=Ruiz&address1=1+Main+St"
                + "&city=Portland&province=Oregon&country=United+States&zip=97214&shipping_rate=standard").getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        String thankYou = new URL(new URL(url), post.getHeaderField("Location")).toString();
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, thankYou);
        idle(4000);
        assertTrue(web.isFinishing());

        Shadows.shadowOf(main).receiveResult(opened, Shadows.shadowOf(web).getResultCode(), Shadows.shadowOf(web).getResultIntent());
        Intent confirmation = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(OnePageCheckoutActivity.class.getName(), confirmation.getComponent().getClassName());
        Activity done = Robolectric.buildActivity(OnePageCheckoutActivity.class, confirmation).setup().get();
        // the complete page: the payment's success and the order's number (web checkout hides the steps and totals)
        Set<String> texts = waitFor(done.getWindow().getDecorView(), "Your payment was successful");
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Order #\\d+")));
        // the order placed, the cart is cleared
        for (int i = 0; i < 100 && !AppSession.getInstance(main).getShoppingCart().isEmpty(); i++) idle(100);
        assertTrue(AppSession.getInstance(main).getShoppingCart().isEmpty());
        assertTrue(new ShopifyDatabaseHelper(main).getCartItems().isEmpty());
    }

    /** Starts the app, adds the Pour-Over Coffee Set and the Wool Throw Blanket on their pages, opens the drawer's Cart. */
    private Activity cartWithTwoProducts() throws Exception {
        Activity main = AppStart.run(out, 2, 20000).get(1);
        NativeCheckoutSteps.addToCart(main, "Pour-Over Coffee Set", "Wool Throw Blanket");
        openCart(main);
        waitFor(cart(main), "Checkout");
        return main;
    }

    /** Opens the main menu's drawer and taps its Cart. */
    private static void openCart(Activity main) throws InterruptedException {
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        idle(500);
        tap(main.findViewById(R.id.menu_layout_7_ListView), "Cart");
        idle(500);
    }

    /** The cart the main menu shows (the drawer's Cart feature). */
    private static View cart(Activity main) {
        Fragment cart = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("cart");
        return cart.getView();
    }

    /** Enters the code in the sheet and sends it; returns the sheet's error once it shows one (or null). */
    private static CharSequence offer(Dialog sheet, String code) throws InterruptedException {
        idle(300);
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        AppStart.tap(sheet.findViewById(R.id.btn_offer));
        idle(6000);
        return ((com.google.android.material.textfield.TextInputLayout) sheet.findViewById(R.id.offer_TextInputLayout)).getError();
    }

    private static Set<String> texts(View root) {
        return AppStart.visibleTexts(root);
    }

    private static Set<String> waitFor(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!texts(root).contains(text) && System.currentTimeMillis() < end) idle(100);
        return texts(root);
    }

    /** Taps the view showing the text, as a finger would: its nearest clickable ancestor. */
    private static void tap(View root, String text) {
        View view = AppStart.find(root, text);
        assertTrue(text, view != null);
        while (!view.isClickable()) view = (View) view.getParent();
        AppStart.tap(view);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
