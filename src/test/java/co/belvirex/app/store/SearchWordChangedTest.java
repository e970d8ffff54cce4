package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's Search: "mug" is changed to "ceramic" while the "mug" search is out; the "ceramic" search shows all its products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class SearchWordChangedTest extends FromMainMenu {

    @Test
    public void wordChangedWhileItsSearchIsOutShowsAllResults() throws Exception {
        MainMenuTypeSeven home = startMainMenu();
        openDrawerItem(home, "Search");
        EditText field = home.findViewById(R.id.search_product_search_edittext);
        field.setText("mug");
        // "ceramic" is typed 601 ms later: the pause of 600 ms has sent the "mug" search, whose reply isn't in yet
        new Handler(Looper.getMainLooper()).postDelayed(() -> field.setText("ceramic"), 601);
        Set<String> texts = AppStart.waitForText(home, "Stoneware Vase", 10000);
        assertTrue(texts.toString(), texts.containsAll(Set.of("Stoneware Vase", "Ceramic Mug")));
    }
}
