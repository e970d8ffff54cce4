/*
 * Opens the Gift guide collection from the Shop and scrolls its grid half a screen at a time,
 * recording each product title by adapter position until the end marker shows. The recorded
 * titles, in position order, must equal the thirteen expected in that order, which shows none is
 * repeated or skipped across pages. Further full-screen scrolls must not change the adapter's item
 * count.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** The Shop's Gift guide, thirteen products over three pages: scrolled to its end, the list shows each once, in the collection's order, then loads no more. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductListPagingTest extends BrowseSteps {

    /**
     * This is the expected order; read records only texts found in this list, so other texts on a
     * card are ignored.
     */
    static final List<String> GIFT_GUIDE = Arrays.asList("Ceramic Mug", "Pour-Over Coffee Set", "Wool Throw Blanket", "Beeswax Candle",
            "Wildflower Honey", "Smoked Sea Salt", "Breakfast Black Tea", "Fig Jam", "Olive Oil", "Dark Chocolate Bar", "Maple Syrup",
            "Chili Oil", "Lemon Curd");

    @Test
    public void scrolledToItsEndTheListShowsEveryProductOnce() throws Exception {
        Activity main = startMainMenu();
        openShop(main);
        tap(main, "Gift guide");
        ProductActivity list = open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
        RecyclerView grid = list.findViewById(R.id.product_recyclerview);

        // the titles shown at each list position, swiping down a screen at a time until the list's end shows
        TreeMap<Integer, String> shown = new TreeMap<>();
        // The loop is bounded by 30 seconds of wall time, and each pass idles 200 ms so the next
        // page can load before the grid is read again.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; idle(200)) {
            read(grid, shown);
            if (AppStart.visibleTexts(grid).contains("No more products")) break;
            // Scrolling half a screen per step keeps every card on screen for at least one pass,
            // so no position is missed.
            grid.scrollBy(0, grid.getHeight() / 2);
        }
        assertEquals(GIFT_GUIDE, new ArrayList<>(shown.values()));

        // further swipes at the end load nothing more
        int count = grid.getAdapter().getItemCount();
        for (int i = 0; i < 5; i++) {
            grid.scrollBy(0, grid.getHeight());
            idle(300);
        }
        assertEquals(count, grid.getAdapter().getItemCount());
        read(grid, shown);
        assertEquals(GIFT_GUIDE, new ArrayList<>(shown.values()));
        assertTrue(AppStart.visibleTexts(grid).contains("No more products"));
    }

    private static void read(RecyclerView grid, TreeMap<Integer, String> shown) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            // Titles are keyed by adapter position, so seeing the same card again overwrites its
            // entry, while the same product at a second position adds a second value and fails the
            // compare.
            for (String text : AppStart.visibleTexts(card)) if (GIFT_GUIDE.contains(text)) shown.put(grid.getChildAdapterPosition(card), text);
        }
    }
}
