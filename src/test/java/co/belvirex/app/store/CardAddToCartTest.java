package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** A store whose product list cards carry an add-to-cart button: the card's "Add to cart" puts the product in the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CardAddToCartTest extends BrowseSteps {

    @Test
    public void aCardsAddToCartButtonPutsTheProductInTheCart() throws Exception {
        restartWith("\"plp\": {\"product_actions\": [{\"type\": \"product_action_fav\", \"layout_id\": \"1\"}]",
                "\"plp\": {\"product_actions\": [{\"type\": \"product_action_addtocart\", \"layout_id\": \"3\"}]");

        Activity main = startMainMenu();
        openShop(main);
        tap(main, "All products");
        ProductActivity list = open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
        products(list, 6);
        tap(WishlistTest.row(list, "Pour-Over Coffee Set"), "Add to cart");
        idle(3000);
        assertEquals("1", ((TextView) list.findViewById(R.id.cart_custom_menu_textView)).getText().toString());
    }
}
