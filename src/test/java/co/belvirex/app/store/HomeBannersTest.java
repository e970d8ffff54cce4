/*
 * Starts the main menu and checks the featured grid's discount label, then taps the first slider
 * banner and the first collection row and inspects the intents they start. The collection intent
 * is opened with BrowseSteps.open so its first three products can be read back, while the product
 * intent is checked only by its component and its parcelled model.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import privaza.android.baselib.model.ProductModel;

/** The home screen's banners open what they link; its featured grid shows discounts as percentages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class HomeBannersTest extends BrowseSteps {

    @Test
    public void bannersOpenTheCollectionAndTheProductTheyLink() throws Exception {
        Activity main = startMainMenu();
        assertTrue(AppStart.visibleTexts(main.getWindow().getDecorView()).contains("16% off"));
        ViewGroup slider = main.findViewById(R.id.pager);
        // Slider pages are found by integer tag, so tag 0 is the first banner.
        AppStart.tap(slider.findViewWithTag(0));
        // getNextStartedActivity removes the intent from Robolectric's queue, so each tap is
        // followed by exactly one read.
        Intent kitchen = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("302", kitchen.getStringExtra("ID"));
        // products(..., 3) reads the first three product names from the opened list, and the order
        // must match.
        assertEquals(Arrays.asList("Ceramic Mug", "Pour-Over Coffee Set", "Oak Cutting Board"), products(open(kitchen, ProductActivity.class), 3));
        AppStart.tap(((ViewGroup) main.findViewById(R.id.home_screen_collections_LinearLayout)).getChildAt(0));
        Intent promo = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), promo.getComponent().getClassName());
        // The product travels as a parcelable under the "TAG" extra, so its id is read from the
        // model rather than from a string extra.
        assertEquals("1002", ((ProductModel) promo.getParcelableExtra("TAG")).getProduct_id());
    }
}
