/*
 * Opens all products and expects the six in their default order. It then sorts by price ascending
 * and checks the full order, then descending and checks only the first and last.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** A collection's product list shows all its products; its sort reorders them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductListSortTest extends BrowseSteps {

    @Test
    public void allProductsShowsTheSixAndSortsThemByPrice() throws Exception {
        ProductActivity list = openAllProducts();
        assertEquals(PRODUCTS, products(list, 6));
        sort(list, "Price: low to high");
        assertEquals(Arrays.asList("Linen Tea Towel", "Ceramic Mug", "Beeswax Candle", "Oak Cutting Board", "Pour-Over Coffee Set", "Wool Throw Blanket"), products(list, 6));
        sort(list, "Price: high to low");
        List<String> descending = products(list, 6);
        // Only the ends are checked for the descending sort; they are the ascending order's ends
        // reversed.
        assertEquals("Wool Throw Blanket", descending.get(0));
        assertEquals("Linen Tea Towel", descending.get(5));
    }
}
