package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductFullScreenActivity;
import privaza.android.baselib.model.ProductModel;

/** The product page, from a product on the home screen, and from a product link by handle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductPageTest extends WithServerStandIn {

    @Test
    public void showsTheProductAndOpensItsImages() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Pour-Over Coffee Set");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        Set<String> texts = AppStart.waitForText(page, "Glass carafe with a ceramic dripper.", 20000);
        // the price and the compare-at price as the lists format them
        assertTrue(texts.toString(), texts.contains("$42.00") && texts.contains("$50.00"));
        AppStart.tap(((ViewGroup) page.findViewById(R.id.product_details_images_layout)).getChildAt(0));
        Intent fullScreen = AppStart.openNext(page, ProductFullScreenActivity.class, 5000).getIntent();
        assertEquals(1, fullScreen.getStringArrayListExtra("imageUrls").size());

        // a link by handle (as a shop page's product link opens it) loads the product
        ProductModel linked = new ProductModel();
        linked.setProductHandle("oak-cutting-board");
        Activity byHandle = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(home, ProductDetailsActivity.class).putExtra("TAG", linked)).setup().get();
        texts = AppStart.waitForText(byHandle, "$28.00", 20000);
        assertTrue(texts.toString(), texts.contains("Oak Cutting Board") && texts.contains("$28.00"));
    }
}
