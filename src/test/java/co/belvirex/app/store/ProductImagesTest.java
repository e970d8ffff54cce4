/*
 * Opens the mug's page from home and taps its first image to open the full-screen pager. It steps
 * through the two images with the arrows, checking the page index each time and that the arrow
 * pointing past either end is hidden. Close must then finish the full-screen activity.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductFullScreenActivity;

/** A product's images full screen (the Ceramic Mug's two): the arrows move between them, close closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductImagesTest extends WithServerStandIn {

    @Test
    public void arrowsMoveBetweenTheImagesCloseCloses() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Ceramic Mug");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Wheel-thrown stoneware mug, 12 oz.", 20000);
        // The first child of the images layout is tapped, so the pager is expected to open at
        // index 0.
        AppStart.tap(((ViewGroup) page.findViewById(R.id.product_details_images_layout)).getChildAt(0));
        ProductFullScreenActivity images = AppStart.openNext(page, ProductFullScreenActivity.class, 5000);
        idle(500);
        ViewPager pager = images.findViewById(R.id.product_fullscreen_pager);
        View left = images.findViewById(R.id.product_fullscreen_pager_left_arrow);
        View right = images.findViewById(R.id.product_fullscreen_pager_right_arrow);
        assertEquals(0, pager.getCurrentItem());
        // At the first image the left arrow is gone; at the last image, checked after the right
        // tap and index 1 with two images, the right arrow is gone.
        assertEquals(View.GONE, left.getVisibility());

        AppStart.tap(right);
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, right.getVisibility());
        AppStart.tap(left);
        idle(500);
        assertEquals(0, pager.getCurrentItem());

        AppStart.tap(images.findViewById(R.id.product_fullscreen_pager_close));
        // Finishing is checked straight after the tap, with no idle, so close must finish the
        // activity synchronously.
        assertTrue(images.isFinishing());
    }
}
