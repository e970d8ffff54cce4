package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import privaza.android.baselib.model.AddressModel;
import server.Server;

/** The single-page checkout the default cart opens (CartFragment3), against the server stand-in: shipping rate and order summary. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageCheckoutTwoTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheShippingRateAndTheOrderSummary() throws Exception {
        AppStart.run(new PrintStream(new ByteArrayOutputStream()), 2, 20000);

        // a validated cart (2 mugs, 1 coffee set) and a signed-in customer with a default address
        SDKUtility.CartLineItemList = Arrays.asList(
                new LineItem("gid://shopify/ProductVariant/2001", "gid://shopify/Product/1001", "Ceramic Mug", "", 2, null, new BigDecimal("14.00"), null, null),
                new LineItem("gid://shopify/ProductVariant/2003", "gid://shopify/Product/1002", "Pour-Over Coffee Set", "", 1, null, new BigDecimal("42.00"), null, null));
        AddressModel home = new AddressModel(null, "1 Main St", "", "5035550100", "", "Ana", "Ruiz", "97214", "United States", "Portland", "Oregon", "US");
        SDKUtility.setCustomer(new CustomerModel("gid://shopify/Customer/1", null, "Ana", "Ruiz", "ana@example.test", home, null, null, null));

        // the extras CartFragment3 puts for a signed-in customer
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SinglePageCheckout2Activity.class);
        intent.putExtra("payment_amount", 70f);
        Activity screen = Robolectric.buildActivity(SinglePageCheckout2Activity.class, intent).setup().get();

        // the checkout is made for the address and its standard rate (6.00) is set on it; the summary
        // rows come from the checkout's order details: the checkout's price 81.60 (70.00 + 6.00 + tax
        // 5.60) on the first row, the shipping row under its name, the tax
        Set<String> texts = waitFor(screen, "Standard (5-7 days) -$6.00");
        String all = texts.toString();
        assertTrue(all, texts.contains("Standard (5-7 days) -$6.00"));
        assertTrue(all, texts.contains("Subtotal") && texts.contains("$81.60"));
        assertTrue(all, texts.contains("Shipping") && texts.contains("$6.00"));
        assertTrue(all, texts.contains("Tax") && texts.contains("$5.60"));
    }

    private static Set<String> waitFor(Activity screen, String text) throws InterruptedException {
        Set<String> texts = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts = AppStart.visibleTexts(screen.getWindow().getDecorView());
            if (texts.contains(text)) break;
            Thread.sleep(50);
        }
        return texts;
    }
}
