package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import privaza.android.baselib.model.ProductModel;

/** The drawer's Notifications lists the stand-in's notifications; a tap opens its product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class NotificationInboxTest extends UserSteps {

    @Test
    public void theInboxListsTheNotificationsAndOpensOnesProduct() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Notifications");
        Set<String> texts = AppStart.waitForText(main, "Back in stock", 10000);
        assertTrue(String.valueOf(texts), texts.containsAll(Arrays.asList("Back in stock", "The Ceramic Mug is back in Sand.",
                "New in the kitchen", "Fresh tools and tableware just landed.")));

        tap(main.getWindow().getDecorView(), "Back in stock");
        Intent product = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", ((ProductModel) product.getParcelableExtra("TAG")).getProduct_id());
    }
}
