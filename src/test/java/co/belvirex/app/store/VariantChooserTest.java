package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** The variant chooser of a two-variant product (the Oak Cutting Board on the home screen): each value picked shows its variant's price. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class VariantChooserTest extends WithServerStandIn {

    @Test
    public void eachValuePickedShowsItsPrice() throws Exception {
        // a store whose featured collection starts with the board (Small $28.00, Large $38.00)
        String featured = "\"image\": \"featured\", \"products\": [\"";
        restartWith(featured, featured + "oak-cutting-board\", \"");

        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Oak Cutting Board");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Solid white oak, oiled by hand.", 20000);
        AppStart.tap(page, "Add to cart");
        idle(500);
        View chooser = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        TextView price = chooser.findViewById(R.id.txt_price_discounted);
        assertEquals("$28.00", price.getText().toString());
        AppStart.tap(chooser, "Large");
        assertEquals("$38.00", price.getText().toString());
        AppStart.tap(chooser, "Small");
        assertEquals("$28.00", price.getText().toString());
    }
}
