/*
 * Hearts the mug on the home screen, then taps Add to cart in the wishlist. For a product with two
 * colours this opens the variant chooser as a dialog on the main menu, and choosing there moves
 * the product from the wishlist to the cart.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wishlist's Add to cart on a two-colour product opens the variant chooser on the main menu: the chosen colour moves to the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class VariantChooserHostTest extends FromMainMenu {

    @Test
    public void aVariantChosenFromTheWishlistMovesToTheCart() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // the home's Ceramic Mug (Sand, Slate) hearted, then the wishlist's Add to cart
        AppStart.tap((View) WishlistTest.row(main, "Ceramic Mug").findViewById(R.id.product_action_item_imgView).getParent());
        openDrawerItem(main, "Wishlist");
        AppStart.waitForText(main, "Ceramic Mug", 10000);
        AppStart.tap(WishlistTest.row(main, "Ceramic Mug").findViewById(R.id.btn_add_to_cart));
        DialogFragment chooser = null;
        // Polls for up to about 10 seconds (100 × 100 ms). If the dialog never appears, chooser
        // stays null and the next line throws.
        for (int i = 0; i < 100 && chooser == null; i++) {
            idle(100);
            chooser = chooser(main);
        }
        idle(500);
        View dialog = chooser.getDialog().getWindow().getDecorView();
        assertTrue(AppStart.visibleTexts(dialog).toString(), AppStart.visibleTexts(dialog).contains("Sand"));
        // its Add to cart moves the mug from the wishlist to the cart
        AppStart.tap(dialog, "Add to cart");
        Set<String> texts = AppStart.waitForText(main, "Your wishlist is empty", 5000);
        assertTrue(texts.toString(), texts.contains("Your wishlist is empty"));
        // The toolbar badge counts one line: the mug moved from the wishlist.
        assertEquals("1", ((TextView) main.findViewById(R.id.main_menu_7_cart_count_textView)).getText().toString());

        openDrawerItem(main, "Cart");
        texts = AppStart.waitForText(main, "Sand", 10000);
        // The cart line keeps the chosen colour and the mug's $14.00 price.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Ceramic Mug", "Sand", "Qty: 1", "$14.00")));
    }
}
