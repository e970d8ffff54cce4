/*
 * Runs LocalDeliveryFetcher against a small JDK HttpServer on a free local port. Its /slots
 * handler echoes the query string back as the only slot, or answers an empty array for one chosen
 * date. The integration's CartLocalDeliveryModel supplies the URL and selected date, and AppConfig
 * supplies the shop domain. The fetcher emits a Bundle whose REQUEST_STATUS and keyed entries are
 * checked, and it also stores the slots on the model.
 */
package ecommerce.privaza.shopify.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import com.sun.net.httpserver.HttpServer;
import ecommerce.privaza.shopify.AppResources;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/** Local delivery times (code 59, TAG delivery): GET {integration url}?url={shop}&date={selected date}. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalDeliveryFetcherTest {

    @Test
    public void deliveryTimesForTheSelectedDate() throws Exception {
        // the delivery service answers with one time slot naming the query it was asked
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/slots", ex -> {
            String q = ex.getRequestURI().getQuery();
            // Echoing the query lets the test see exactly which parameters were sent, while the
            // second test date gets an empty array to drive the no-times path.
            byte[] body = (q.contains("2026-12-24") ? "[]" : "[\"" + q + "\"]").getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the body, sent before the body itself.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        service.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            AppConfig.clientInfo.setMyshopify_domain("juniper-oak.myshopify.com");
            CartLocalDeliveryModel delivery = new CartLocalDeliveryModel();
            delivery.setUrl("http://127.0.0.1:" + service.getAddress().getPort() + "/slots");
            delivery.setSelected_date("2026-12-14");
            IntegrationsModel integration = new IntegrationsModel();
            integration.setDetailsObject(delivery);

            // Starts from an empty Bundle and takes the first emission.
            Bundle out = new LocalDeliveryFetcher(context, integration, new Bundle()).fetch().blockingFirst();
            assertTrue(out.getBoolean("REQUEST_STATUS"));
            List<String> times = out.getStringArrayList(context.getString(AppResources.StringKeys.deliveryTimeListKey));
            // The one slot is the query itself, which shows the shop domain went in url and the
            // selected date in date, in that order.
            assertEquals(List.of("url=juniper-oak.myshopify.com&date=2026-12-14"), times);
            // The fetcher also writes the same list back onto the model.
            assertEquals(times, delivery.getTimeListArrayList());

            delivery.setSelected_date("2026-12-24");
            out = new LocalDeliveryFetcher(context, integration, new Bundle()).fetch().blockingFirst();
            // An empty array counts as failure, and the Bundle then carries the
            // noDeliveryTimesMessage text under messageKey.
            assertFalse(out.getBoolean("REQUEST_STATUS"));
            assertEquals(context.getString(AppResources.StringKeys.noDeliveryTimesMessage),
                    out.getString(context.getString(AppResources.StringKeys.messageKey)));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            service.stop(0);
        }
    }
}
