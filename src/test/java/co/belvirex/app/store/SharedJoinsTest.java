package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;

/** Joins the areas share (issue 14), each run from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class SharedJoinsTest extends WithServerStandIn {

    @Test
    public void homeSearchBarOpensTheSearchScreenWithTheCartAction() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        main.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout).performClick();
        MainActivityContainer search = (MainActivityContainer) follow(main);
        AppStart.waitForText(search, "Select from category", 5000);
        Menu menu = ((Toolbar) search.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_cart).isVisible());
        assertTrue(!menu.findItem(R.id.action_search).isVisible());
    }

    private MainMenuTypeSeven startMainMenu() throws Exception {
        List<Activity> screens = AppStart.run(out, 2, 20000);
        return (MainMenuTypeSeven) screens.get(screens.size() - 1);
    }

    /** The activity the screen started, created as Android would. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
