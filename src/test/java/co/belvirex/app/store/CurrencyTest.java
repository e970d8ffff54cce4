/*
 * Opens More, taps the currency row and picks Euro in the list that opens. The list must close,
 * and Home must then show a product price in euros. tapRow finds a list row by its textView1 text.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Choosing Euro on the More page's currency list shows the prices converted at the stand-in's rate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CurrencyTest extends UserSteps {

    @Test
    public void euroShowsPricesConvertedWithTheEuroSign() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "More");
        // The current currency's name showing means the More page has loaded before its currency
        // row is tapped.
        AppStart.waitForText(main, "US Dollar", 10000);
        AppStart.tap(main.findViewById(R.id.layout_currency));
        Activity list = follow(main);
        tapRow(list, "Euro");
        idle(3000);
        // Choosing a row must close the list, which hands the choice back to the main menu.
        assertTrue(list.isFinishing());

        openDrawerItem(main, "Home");
        // Ceramic Mug: $14.00 at 0.92 EUR per USD
        Set<String> texts = AppStart.waitForText(main, "€12.88", 10000);
        assertTrue(String.valueOf(texts), texts.contains("€12.88"));
    }

    /** Taps the list's shown row with the text. */
    static void tapRow(Activity list, String text) throws InterruptedException {
        // Only laid-out children are searched, so the row must be on screen, and every matching
        // row is tapped.
        ListView rows = list.findViewById(R.id.listView);
        idle(500);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) AppStart.tap(row);
        }
    }
}
