/*
 * Hearts four home-screen products, then works through the Wishlist feature in the drawer. One
 * product is removed through a confirmation dialog, Add to cart moves two more to the cart, and
 * the drawer's counters are checked afterwards. row finds the list row that holds a title; other
 * tests use it as well.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Four products hearted on the home screen show in the Wishlist feature; one is removed, two moved to the cart, and the drawer counts the cart and the wishlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class WishlistTest extends WithServerStandIn {

    @Test
    public void heartedProductsInTheWishlistRemovedAndMovedToTheCart() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        for (String title : new String[]{"Ceramic Mug", "Pour-Over Coffee Set", "Wool Throw Blanket", "Beeswax Candle"}) {
            AppStart.tap(((View) row(home, title).findViewById(R.id.product_action_item_imgView).getParent()));
        }
        AppStart.waitForText(home, "-", 2000);

        AppStart.tap(drawerButton(home));
        slide(home);
        AppStart.tap(home, "Wishlist");
        slide(home);
        Set<String> texts = AppStart.waitForText(home, "$89.00", 10000);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug") && texts.contains("$14.00"));
        assertTrue(texts.toString(), texts.contains("Wool Throw Blanket") && texts.contains("$89.00"));

        // "Yes" on the mug's remove
        AppStart.tap(row(home, "Ceramic Mug").findViewById(R.id.imgView_remove_product));
        idle(300);
        // The remove icon asks for confirmation, and the dialog's positive button is the one that
        // deletes.
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        texts = AppStart.waitForText(home, "-", 3000);
        assertFalse(texts.toString(), texts.contains("Ceramic Mug"));
        assertTrue(texts.toString(), texts.contains("Wool Throw Blanket"));

        // "Add to cart" moves the throw, then the coffee set, to the cart
        AppStart.tap(row(home, "Wool Throw Blanket").findViewById(R.id.btn_add_to_cart));
        // After the first move the cart count shows 1, and after the second it shows 2. The waits
        // key on those texts.
        AppStart.waitForText(home, "1", 5000);
        AppStart.tap(row(home, "Pour-Over Coffee Set").findViewById(R.id.btn_add_to_cart));
        texts = AppStart.waitForText(home, "2", 5000);
        assertFalse(texts.toString(), texts.contains("Wool Throw Blanket") || texts.contains("Pour-Over Coffee Set"));
        assertEquals("2", ((TextView) home.findViewById(R.id.main_menu_7_cart_count_textView)).getText().toString());

        // the drawer opened again counts the cart's two lines and the one product left
        AppStart.tap(drawerButton(home));
        slide(home);
        RecyclerView rows = home.findViewById(R.id.menu_layout_7_ListView);
        // The product left is the candle: of the four hearted, the mug was removed and the throw
        // and coffee set were moved.
        assertEquals(Set.of("Wishlist", "1"), AppStart.visibleTexts(row(rows, "Wishlist")));
        assertEquals(Set.of("Cart", "2"), AppStart.visibleTexts(row(rows, "Cart")));
    }

    /** The shown list row holding the title. */
    static View row(Activity activity, String title) {
        // Searches from the window's root view, so views in an open drawer are included.
        return row(activity.getWindow().getDecorView(), title);
    }

    /**
     * Climbs from the view showing the title to the direct child of the nearest RecyclerView,
     * which is the row. A title that is not shown gives a null view and a NullPointerException. A
     * view outside any RecyclerView climbs past the root and fails on the cast.
     */
    static View row(View root, String title) {
        View view = AppStart.find(root, title);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
