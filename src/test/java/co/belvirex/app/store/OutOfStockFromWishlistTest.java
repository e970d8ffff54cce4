/*
 * Searches for the vase, opens its page and adds it through the variant chooser, which must show
 * only the colour in stock, then hearts it. From the wishlist, Add to cart opens the chooser at
 * the first colour. Adding that colour gives an Out of stock toast, the vase stays listed, and the
 * cart count stays at the single unit added earlier.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/**
 * A vase whose first colour is out of stock: its page's chooser opens at the colour in stock, which goes into the cart;
 * from the wishlist, Add to cart at the first colour says it is out of stock, adds nothing and keeps the vase there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class OutOfStockFromWishlistTest extends UserSteps {

    @Test
    public void anOutOfStockVariantIsNotAdded() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Search");
        ((EditText) main.findViewById(R.id.search_product_search_edittext)).setText("vase");
        AppStart.waitForText(main, "Stoneware Vase", 10000);
        AppStart.tap(main, "Stoneware Vase");
        ProductDetailsActivity page = AppStart.openNext(main, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Hand-glazed stoneware, 20 cm tall.", 10000);
        // the page's Add to cart: the chooser offers only Sky, and shows it, not the page's Moss
        AppStart.tap(page, "Add to cart");
        idle(1000);
        View sheet = chooser(page).getDialog().getWindow().getDecorView();
        Set<String> shown = AppStart.visibleTexts(sheet);
        assertTrue(shown.toString(), shown.contains("Sky") && !shown.contains("Moss"));
        // Resetting the toasts first means the wait below can only see the toast this tap
        // produces.
        ShadowToast.reset();
        AppStart.tap(sheet, "Add to cart");
        // Idles in 50 ms steps, up to 100 times, until a toast appears; the assert that follows
        // fails if none came.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) idle(50);
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());
        // Hearting puts the vase in the wishlist, which is where the second half of the test
        // starts.
        AppStart.tap(page.findViewById(R.id.product_details_wishlist_imageView));
        idle(1000);
        page.finish();

        openDrawerItem(main, "Wishlist");
        AppStart.waitForText(main, "Stoneware Vase", 10000);
        AppStart.tap(main, "Add to cart");
        idle(2000);
        // the variant chooser, at the vase's first colour (Moss, none in stock)
        DialogFragment chooser = chooser(main);
        assertTrue(AppStart.visibleTexts(chooser.getDialog().getWindow().getDecorView()).contains("Moss"));
        ShadowToast.reset();
        AppStart.tap(chooser.getDialog().getWindow().getDecorView(), "Add to cart");
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) idle(50);
        // The extra idle lets any cart or list update run after the toast, so the checks below see
        // a settled screen.
        idle(2000);
        // The toast uses a custom view, so its visible texts are compared instead of its plain
        // text.
        assertEquals(Set.of("Out of stock"), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        Set<String> texts = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Stoneware Vase"));
        // The count is still 1 from the first add, which shows the out-of-stock tap added nothing.
        assertEquals("1", ((TextView) main.findViewById(R.id.main_menu_7_cart_count_textView)).getText().toString());
    }
}
