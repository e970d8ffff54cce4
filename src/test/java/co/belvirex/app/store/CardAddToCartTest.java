package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** A store whose product list cards carry an add-to-cart button: the card's "Add to cart" puts the product in the cart; on a product with sizes it fetches the product and opens the variant chooser, and the size picked goes into the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CardAddToCartTest extends BrowseSteps {

    @Test
    public void aCardsAddToCartButtonPutsTheProductInTheCart() throws Exception {
        // Replaces the product list's action, a favourite button in layout 1, with an add-to-cart
        // button in layout 3.
        restartWith("\"plp\": {\"product_actions\": [{\"type\": \"product_action_fav\", \"layout_id\": \"1\"}]",
                "\"plp\": {\"product_actions\": [{\"type\": \"product_action_addtocart\", \"layout_id\": \"3\"}]");

        Activity main = startMainMenu();
        openShop(main);
        tap(main, "All products");
        ProductActivity list = open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
        // Waits for all six cards, so that both rows used below are bound.
        products(list, 6);
        TextView badge = list.findViewById(R.id.cart_custom_menu_textView);
        tap(WishlistTest.row(list, "Pour-Over Coffee Set"), "Add to cart");
        // Adding takes time; the badge reaching 1 shows the first line is in the cart.
        SignInSteps.idleUntil(() -> "1".contentEquals(badge.getText()));
        assertEquals("1", badge.getText().toString());

        // the Oak Cutting Board (Small, Large): its card's Add to cart opens the chooser, Large goes into the cart
        tap(WishlistTest.row(list, "Oak Cutting Board"), "Add to cart");
        // Checks every link on each pass, because the chooser fragment, its dialog and the Large
        // option appear at different times.
        SignInSteps.idleUntil(() -> FromMainMenu.chooser(list) != null && FromMainMenu.chooser(list).getDialog() != null
                && AppStart.find(FromMainMenu.chooser(list).getDialog().getWindow().getDecorView(), "Large") != null);
        View chooser = FromMainMenu.chooser(list).getDialog().getWindow().getDecorView();
        AppStart.tap(chooser, "Large");
        AppStart.tap(chooser, "Add to cart");
        SignInSteps.idleUntil(() -> "2".contentEquals(badge.getText()));
        assertEquals("2", badge.getText().toString());

        // Lets the drawer settle, opens it from the toolbar button, lets it settle again, then
        // picks Cart from its menu list.
        slide(main);
        AppStart.tap(drawerButton(main));
        slide(main);
        tap(main.findViewById(R.id.menu_layout_7_ListView), "Cart");
        Set<String> texts = AppStart.waitForText(main, "Large", 15000);
        // Both products and the Large size show and no Small line does, so the chooser's pick is
        // what was added.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Pour-Over Coffee Set", "Oak Cutting Board", "Large", "$38.00")) && !texts.contains("Small"));
    }
}
