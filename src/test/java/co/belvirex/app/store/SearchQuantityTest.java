/*
 * Restarts the store with its search rows set to add to cart, searches a word from the drawer and
 * types an eleven-digit quantity into a result row's quantity dialog, expecting the refusal toast
 * and the dialog left open.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A store whose search results carry a quantity stepper: a quantity too large to count, typed in its dialog, is refused like an empty one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class SearchQuantityTest extends FromMainMenu {

    @Test
    public void aTooLargeQuantityIsRefused() throws Exception {
        // The first text is the search setting as it stands, with a favourite action on layout 1;
        // the second gives an add-to-cart action on layout 2, whose rows carry the quantity
        // stepper.
        restartWith("\"search\": {\"barcode_scanner\": true, \"product_actions\": [{\"type\": \"product_action_fav\", \"layout_id\": \"1\"}]",
                "\"search\": {\"barcode_scanner\": true, \"product_actions\": [{\"type\": \"product_action_addtocart\", \"layout_id\": \"2\"}]");
        MainMenuTypeSeven home = startMainMenu();
        openDrawerItem(home, "Search");
        ((EditText) home.findViewById(R.id.search_product_search_edittext)).setText("mug");
        AppStart.waitForText(home, "Ceramic Mug", 10000);
        AppStart.tap(WishlistTest.row(home, "Ceramic Mug").findViewById(R.id.product_item_addtocart_total_quantity));
        // Lets the dialog open before getLatestDialog reads it.
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_qty)).setText("99999999999");
        AppStart.tap(dialog.findViewById(R.id.qty_dialog_button_submit));
        // The toast has its own view, so its text is read from tvMessage.
        assertEquals("Please enter a quantity", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());
        // The dialog still showing means the quantity was refused, not submitted.
        assertTrue(dialog.isShowing());
    }
}
