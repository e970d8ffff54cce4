/*
 * Runs FilterLoader and SocialLoginRequest against server.Server. Before any test, the maker API
 * base property is pointed at the server, and the same app key is set in AppConfig and in
 * appDetails. Both jobs return Observables whose first item is taken with blockingFirst. The
 * filter test checks the vendor labels and the price buckets the loader derives from the
 * collection's prices. The login test checks that a social sign-in comes back with a password and
 * that an UPDATE call keeps the customer's own.
 */
package ecommerce.privaza.shopify.cart3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;

/** Jobs on the app maker's API (filters for code 33, social-login), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MakerApiJobsTest {
    private static server.Server shop;
    /**
     * Handed to both jobs: the same api key as AppConfig.clientInfo, plus the app id.
     */
    private static JSONObject appDetails;

    @BeforeClass
    public static void startServer() throws Exception {
        shop = server.Server.start(0);
        // Points PlobalFunctions' API base property at this server's base URL before any job runs.
        System.setProperty(PlobalFunctions.API_BASE_PROPERTY, shop.baseUrl());
        AppConfig.clientInfo.setApp_key("jo-app-key-4807");
        appDetails = new JSONObject("{\"api_key\":\"jo-app-key-4807\",\"app_id\":\"4807\"}");
    }

    @AfterClass
    public static void stopServer() {
        shop.stop();
    }

    @Test
    public void collectionFiltersWithPriceBuckets() {
        CategoryModel kitchen = new CategoryModel();
        kitchen.setCategory_id("302");
        // Loads the filters for category 302 and takes the list from the first emission.
        List<FilterModel> filters = new FilterLoader(null, RuntimeEnvironment.getApplication(), appDetails, kitchen, "", null, null)
                .loadFilters().blockingFirst();

        List<String> brands = new ArrayList<>();
        List<String> buckets = new ArrayList<>();
        for (FilterModel filter : filters) {
            for (FilterValueModel value : filter.getValues()) {
                // Vendors are read by label and price buckets by value, since a bucket's value
                // spells out its range as low__high.
                if (filter.getId().equals("app_vendor")) brands.add(value.getLabel());
                if (filter.getId().equals("app_product_price")) buckets.add(value.getValue());
            }
        }
        // Vendor order is the server's, not sorted: Juniper & Oak comes before Alder Woodworks.
        assertEquals(List.of("Juniper & Oak", "Alder Woodworks"), brands);
        // kitchen prices run 14 to 42: three buckets of ceil(28 / 3) = 10
        assertEquals(List.of("14.0__24.0", "24.0__34.0", "34.0__44.0"), buckets);
    }

    @Test
    public void socialLoginGetsAPasswordAndUpdateKeepsTheOneSet() {
        Context context = RuntimeEnvironment.getApplication();
        // The customer has social id fb-77 and no password; the null arguments leave the rest of
        // the model unset.
        CustomerModel customer = new CustomerModel("fb-77", null, "Noa", "Berg", "noa@example.test", null, null, null, null);
        // With an empty mode, the request is a sign-in, and the model it returns must carry a
        // password the customer never gave.
        CustomerModel signedIn = new SocialLoginRequest(context, appDetails, customer, "").login().blockingFirst();
        assertFalse(signedIn.password.isEmpty());

        customer.password = "hunter22";
        // With UPDATE, the password already on the model comes back unchanged rather than
        // replaced.
        assertEquals("hunter22", new SocialLoginRequest(context, appDetails, customer, "UPDATE").login().blockingFirst().password);
    }
}
