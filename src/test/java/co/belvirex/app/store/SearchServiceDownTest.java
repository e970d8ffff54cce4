package co.belvirex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A store whose search runs through Boost Commerce, which can't be reached: a typed word ends in its "No results" line, the loading dots gone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class SearchServiceDownTest extends FromMainMenu {

    @Test
    public void aFailedBoostCommerceSearchShowsNoResults() throws Exception {
        // the service's address is the first server stand-in's, which the restart closes
        String boost = "http://127.0.0.1:" + server.port() + "/boost/";
        restartWith("\"search\": {\"barcode_scanner\": true,",
                "\"search\": {\"barcode_scanner\": true, \"integrations\": {\"boost_commerce\": {\"enabled\": true, \"url\": \"" + boost + "\"}},");
        MainMenuTypeSeven home = startMainMenu();
        openDrawerItem(home, "Search");
        EditText field = home.findViewById(R.id.search_product_search_edittext);
        field.setText("mug");
        Set<String> texts = AppStart.waitForText(home, "No results for \"mug\"", 10000);
        assertTrue(texts.toString(), texts.contains("No results for \"mug\""));
        assertFalse(home.findViewById(R.id.search_product_progressbar).isShown());
    }
}
