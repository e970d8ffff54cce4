/*
 * Builds notification links on the shop's own domain and taps them. A product link must open the
 * product page with the product's handle. A collection link must open the product list with the
 * collection's handle and show its title.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

/** A tapped push notification opens the app on the product, or the collection, it links to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class PushNotificationTest extends UserSteps {

    @Test
    public void aNotificationOpensTheAppOnItsProductOrCollection() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // Both links are built on this base, so the app sees them as its own shop's URLs.
        String shop = "https://" + AppConfig.clientInfo.getMyshopify_domain();

        // The handle is the last path segment, so "/products/ceramic-mug" must reach the page as
        // "ceramic-mug" in the "TAG" extra.
        Intent product = tapPushNotification(shop + "/products/ceramic-mug", ProductDetailsActivity.class, main);
        assertEquals("ceramic-mug", ((ProductModel) product.getParcelableExtra("TAG")).getProductHandle());

        Intent collection = tapPushNotification(shop + "/collections/kitchen", ProductActivity.class);
        // The category extra's key is the app string resource categorymodel, not a literal.
        assertEquals("kitchen", ((CategoryModel) collection.getParcelableExtra(RuntimeEnvironment.getApplication().getString(R.string.categorymodel))).getHandle());
        // Opening the intent as an activity shows that the collection's title actually loads, not
        // just that the handle was passed along.
        assertTrue(AppStart.waitForText(open(collection), "Kitchen", 10000).contains("Kitchen"));
    }
}
