/*
 * Serves a store whose featured collection starts with the two-size cutting board, both sizes
 * marked down from a higher compare-at price. It then checks that the chooser's price and discount
 * labels follow each size picked.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** The variant chooser of a two-variant product (the Oak Cutting Board on the home screen): each value picked shows its variant's price and its discount as a whole percentage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class VariantChooserTest extends FromMainMenu {

    @Test
    public void eachValuePickedShowsItsPrice() throws Exception {
        // a store whose featured collection starts with the board (Small $28.00, Large $38.00, both compare-at $45.00)
        String featured = "\"image\": \"featured\", \"products\": [\"";
        // The board's handle is put first in the featured products list. Every 28.00 and 38.00
        // price also gains a compare-at price of 45.00.
        restartWith(featured, featured + "oak-cutting-board\", \"",
                "\"price\": \"28.00\",", "\"price\": \"28.00\", \"compare_at_price\": \"45.00\",",
                "\"price\": \"38.00\",", "\"price\": \"38.00\", \"compare_at_price\": \"45.00\",");

        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Oak Cutting Board");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Solid white oak, oiled by hand.", 20000);
        AppStart.tap(page, "Add to cart");
        SignInSteps.idleUntil(() -> chooser(page) != null);
        View chooser = chooser(page).getDialog().getWindow().getDecorView();
        SignInSteps.idleUntil(() -> AppStart.find(chooser, "Large") != null);
        // Both labels are looked up once and read again after each tap, so the chooser must update
        // these same views in place.
        TextView price = chooser.findViewById(R.id.txt_price_discounted);
        TextView discount = chooser.findViewById(R.id.txt_discount_percent);
        assertEquals("$28.00", price.getText().toString());
        // Small is selected first: (45 − 28) / 45 = 37.8%, shown as 38%, so the percentage is
        // rounded to the nearest whole number rather than cut down.
        assertEquals("38% off", discount.getText().toString());
        AppStart.tap(chooser, "Large");
        assertEquals("$38.00", price.getText().toString());
        // For Large, (45 − 38) / 45 = 15.6%, shown as 16%.
        assertEquals("16% off", discount.getText().toString());
        AppStart.tap(chooser, "Small");
        assertEquals("$28.00", price.getText().toString());
    }
}
