package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
        // Index 1 of the screens the start returns is the one the search starts from.
        Activity home = AppStart.run(out, 2, 20000).get(1);
        // the large oak board's barcode
        BarcodeCaptureActivity scanner = searchOnTheScanner(home, "0850001005");
        // Waits up to 10 s each for the details screen to open and for the title to show; on
        // failure the assertion prints every visible text.
        Set<String> texts = AppStart.waitForText(AppStart.openNext(scanner, ProductDetailsActivity.class, 10000), "Oak Cutting Board", 10000);
        assertTrue(texts.toString(), texts.contains("Oak Cutting Board"));
    }
}
