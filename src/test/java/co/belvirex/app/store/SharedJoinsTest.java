package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;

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

    @Test
    public void drawersAccountOpensTheProfile() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Account");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("account") instanceof ProfileFragment2);
    }

    private MainMenuTypeSeven startMainMenu() throws Exception {
        List<Activity> screens = AppStart.run(out, 2, 20000);
        return (MainMenuTypeSeven) screens.get(screens.size() - 1);
    }

    /** Taps the left drawer's row with the title, as a user does with the drawer open. */
    private static void openDrawerItem(MainMenuTypeSeven main, String title) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView rows = main.findViewById(R.id.menu_layout_7_ListView);
        AppStart.waitForText(main, title, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppStart.visibleTexts(rows.getChildAt(i)).contains(title)) rows.getChildAt(i).performClick();
        }
        idle(1000);
    }

    /** Runs the main looper while background work runs. */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The activity the screen started, created as Android would. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
