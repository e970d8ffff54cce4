package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;

/** With the store's barcode scanner on, the home search bar opens the barcode screen; a typed code opens its product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class BarcodeTest extends WithServerStandIn {

    @Test
    public void typedCodeOpensItsProduct() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout));
        BarcodeCaptureActivity scanner = AppStart.openNext(home, BarcodeCaptureActivity.class, 3000);
        // the large oak board's barcode
        ((EditText) scanner.findViewById(R.id.barcode_search_editText)).setText("0850001005");
        AppStart.tap(scanner.findViewById(R.id.barcode_search_imageView));
        Set<String> texts = AppStart.waitForText(AppStart.openNext(scanner, ProductDetailsActivity.class, 10000), "Oak Cutting Board", 10000);
        assertTrue(texts.toString(), texts.contains("Oak Cutting Board"));
    }
}
