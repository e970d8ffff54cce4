/*
 * Opens the all-products list and applies the filter with nothing chosen, expecting the six
 * products unchanged, then filters by one brand and expects only its candle. It also checks that
 * the chosen brand's word and the Apply button use a text colour different from their background
 * fill.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.FilterActivity3;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/**
 * The product list's filter: nothing chosen leaves the list, a brand narrows it to that brand's products; the chosen
 * value's word and Apply read on their fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductFilterTest extends BrowseSteps {

    @Test
    public void aBrandNarrowsTheListNothingChosenLeavesIt() throws Exception {
        ProductActivity list = openAllProducts();
        filter(list);
        assertEquals(PRODUCTS, products(list, 6));
        FilterActivity3 screen = filter(list, "Hive Street");
        assertEquals(Arrays.asList("Beeswax Candle"), products(list, 1));
        for (TextView word : new TextView[]{(TextView) AppStart.find(screen.getWindow().getDecorView(), "Hive Street"), screen.findViewById(R.id.filter2_apply_tv)}) {
            // The background is cast to GradientDrawable, so this works only while these views use
            // a solid-colour shape drawable; the message names the word that fails.
            assertNotEquals(word.getText().toString(), ((GradientDrawable) word.getBackground()).getColor().getDefaultColor(), word.getCurrentTextColor());
        }
    }
}
