package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** The product list's filter: nothing chosen leaves the list, a brand narrows it to that brand's products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductFilterTest extends BrowseSteps {

    @Test
    public void aBrandNarrowsTheListNothingChosenLeavesIt() throws Exception {
        ProductActivity list = openAllProducts();
        filter(list);
        assertEquals(PRODUCTS, products(list, 6));
        filter(list, "Hive Street");
        assertEquals(Arrays.asList("Beeswax Candle"), products(list, 1));
    }
}
