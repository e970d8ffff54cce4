/*
 * Rewrites the store configuration so the home cards' product action is add-to-cart instead of
 * favourite, then taps that action on a product's card. It waits for VariantsChooserDialog, picks
 * a variant and adds it, and finally checks the cart badge and the cart screen. The dialog and the
 * badge are polled in short idle steps because both appear only after the tap's work has run.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.cart.VariantsChooserDialog;

/** A store whose home cards carry an add-to-cart icon: on the first card's two-variant product it opens the chooser, and the chosen value goes into the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class HomeCardVariantTest extends FromMainMenu {

    @Test
    public void aHomeCardsAddToCartPutsTheChosenVariantInTheCart() throws Exception {
        restartWith("\"label\": \"All products\"}, \"product_actions\": [{\"type\": \"product_action_fav\", \"layout_id\": \"1\"}]",
                "\"label\": \"All products\"}, \"product_actions\": [{\"type\": \"product_action_addtocart\", \"layout_id\": \"1\"}]");
        MainMenuTypeSeven main = startMainMenu();
        // The tap goes to the icon's parent rather than to the icon; the row is found by product
        // name through WishlistTest.row.
        AppStart.tap((View) WishlistTest.row(main, "Ceramic Mug").findViewById(R.id.product_action_item_imgView).getParent());
        // Polls up to 100 times at 100 ms, about 10 s, until the latest dialog is the chooser; if
        // it never appears, the assert below reports whatever dialog was shown last.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof VariantsChooserDialog); i++) idle(100);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(chooser), chooser instanceof VariantsChooserDialog && chooser.isShowing());
        idle(300);
        View dialog = chooser.getWindow().getDecorView();
        // Seeing the other value listed means the cart check that it is absent shows that only the
        // chosen value went in.
        assertTrue(AppStart.visibleTexts(dialog).toString(), AppStart.visibleTexts(dialog).contains("Slate"));
        AppStart.tap(dialog, "Sand");
        AppStart.tap(dialog, "Add to cart");
        TextView badge = main.findViewById(R.id.main_menu_7_cart_count_textView);
        // Up to 50 polls of 100 ms for the badge to read 1; contentEquals compares the
        // CharSequence without building a String.
        for (int i = 0; i < 50 && !"1".contentEquals(badge.getText()); i++) idle(100);
        assertEquals("1", badge.getText().toString());

        // The cart is read from the drawer so the check covers the stored line item, not just the
        // badge count.
        openDrawerItem(main, "Cart");
        Set<String> texts = AppStart.waitForText(main, "Sand", 10000);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug") && texts.contains("Sand") && texts.contains("$14.00") && !texts.contains("Slate"));
    }
}
