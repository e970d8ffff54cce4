package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.FilterActivity3;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** A user's steps through the browse screens, from the app's start against the server stand-in. */
public abstract class BrowseSteps extends WithServerStandIn {

    /**
     * The titles products() keeps; any other text on a card, such as a price, is ignored.
     */
    static final List<String> PRODUCTS = Arrays.asList("Ceramic Mug", "Pour-Over Coffee Set", "Oak Cutting Board",
            "Linen Tea Towel", "Wool Throw Blanket", "Beeswax Candle");

    Activity startMainMenu() throws Exception {
        List<Activity> screens = AppStart.run(out, 2, 20000);
        // The last screen the start returns is the main menu that the other steps work on.
        return screens.get(screens.size() - 1);
    }

    /** Opens the drawer and its Shop, the categories screen, until it lists the menu. */
    static void openShop(Activity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, so a short idle is enough before its Shop row can be
        // found.
        idle(100);
        tap(main, "Shop");
        AppStart.waitForText(main, "Textiles", 10000);
    }

    /** Restarts the server stand-in with the Shop feature in the layout given, with its elements_json. */
    void serveShop(String layoutId, String elementsJson) throws Exception {
        // The first text is the default Shop entry, layout 1 with empty elements; the second keeps
        // its name, position and icon and puts in the given layout and elements.
        restartWith("\"feature_name\": \"Shop\", \"layout_id\": \"1\", \"menu_position\": 1, \"icon_path\": \"icon-categories\", \"elements_json\": {}", "\"feature_name\": \"Shop\", \"layout_id\": \"" + layoutId + "\", \"menu_position\": 1, \"icon_path\": \"icon-categories\", \"elements_json\": " + elementsJson);
    }

    ProductActivity openAllProducts() throws Exception {
        Activity main = startMainMenu();
        openShop(main);
        tap(main, "All products");
        // All products starts the list screen by intent; open checks the intent's target and
        // builds the screen from it.
        return open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
    }

    /**
     * Opens the sort dialog from the list and taps the option in the latest dialog, where the
     * options show.
     */
    static void sort(ProductActivity list, String option) throws Exception {
        AppStart.waitForText(list, "Sort", 15000);
        tap(list, "Sort");
        idle(300);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
    }

    /** Opens the filter screen from the list (its brand and price groups show), taps the values given, applies and hands the result back; returns the filter screen. */
    static FilterActivity3 filter(ProductActivity list, String... values) throws Exception {
        AppStart.waitForText(list, "Filter", 15000);
        tap(list, "Filter");
        // Kept so that receiveResult can match the filter's result to the request that started it.
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        FilterActivity3 filter = open(intent, FilterActivity3.class);
        assertTrue(AppStart.waitForText(filter, "Brand", 10000).contains("Hive Street"));
        RecyclerView groups = filter.findViewById(R.id.rv_items);
        // Scrolling to the last group makes the recycler bind it, so the Price group is laid out
        // and can be found.
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        idle(200);
        assertTrue(AppStart.visibleTexts(groups).contains("Price"));
        for (String value : values) tap(filter, value);
        tap(filter, "Apply");
        // Delivers the filter screen's result code and data to the list, as if the filter screen
        // had finished.
        Shadows.shadowOf(list).receiveResult(intent, Shadows.shadowOf(filter).getResultCode(), Shadows.shadowOf(filter).getResultIntent());
        return filter;
    }

    static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails with both class names when the intent targets another screen, before any screen is
        // built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The product titles the list shows, in order, once it shows that many (waiting up to 15 s). */
    static List<String> products(Activity list, int count) throws InterruptedException {
        RecyclerView grid = list.findViewById(R.id.product_recyclerview);
        List<String> titles = new ArrayList<>();
        // Re-reads the cards every 100 ms until exactly count titles show or 15 s pass; on timeout
        // it returns the last reading, which callers then compare.
        for (long end = System.currentTimeMillis() + 15000; titles.size() != count && System.currentTimeMillis() < end; idle(100)) {
            titles.clear();
            // A hidden grid yields no titles, so the loop keeps waiting; only children attached
            // now are read, so titles scrolled off are not counted.
            for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
                for (String text : AppStart.visibleTexts(grid.getChildAt(i))) if (PRODUCTS.contains(text)) titles.add(text);
            }
        }
        return titles;
    }

    static void tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the visible view showing the text: its nearest view with a click listener, or its row in a list. */
    static void tap(View root, String text) throws Exception {
        View view = AppStart.find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + AppStart.visibleTexts(root));
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.hasOnClickListeners()) {
            AppStart.tap(view);
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A row that isn't shown or has no size could not be touched, so the step fails
            // instead of clicking it.
            if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError("a user can't tap the row " + text);
            // Clicks the row at the position the list reports for it, with id 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        // Lets the click's work on the main looper run before the caller reads the screen.
        idle(300);
    }
}
