/*
 * Opens More and checks its row texts, the horizontal alignment of a policy row with the contact
 * row, and whether the login arrow is drawn. It then taps a policy and fetches the started
 * intent's URL to check the page text. Finally it taps share and reads the chooser's inner intent.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The drawer's More page lists its rows (aligned, the login row with its arrow), the policies (opening the shop's policy page) and shares the shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class MorePageTest extends UserSteps {

    @Test
    public void morePageListsItsRowsOpensAPolicyAndSharesTheShop() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "More");
        Set<String> texts = AppStart.waitForText(main, "Refund policy", 10000);
        assertTrue(String.valueOf(texts), texts.containsAll(Arrays.asList("Policies", "Privacy policy", "Refund policy",
                "Information", "About us", "US Dollar", "English", "Reach us", "Show some love")));
        // the policy rows start where the other rows do; the login row shows its arrow
        View policy = ((ViewGroup) main.findViewById(R.id.more_LinearLayout)).getChildAt(0).findViewById(R.id.more_list_item_TextView);
        // Compared by x position in the window, so the policy text counts as aligned only if it
        // starts at the same pixel as the contact text, whatever their parents and padding.
        assertEquals(left(main.findViewById(R.id.txtview_contact_us)), left(policy));
        ImageView arrow = main.findViewById(R.id.imageView_loginarrow);
        assertTrue(arrow.isShown() && arrow.getWidth() > 0 && arrow.getDrawable() != null);

        // a policy opens the shop's page for it, which shows its text from store.json
        tap(main.getWindow().getDecorView(), "Refund policy");
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        // The intent's data is a URL; opening it fetches the page through Java's own networking,
        // outside the app.
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Unused items can be returned within 30 days"));
        }

        AppStart.tap(main.findViewById(R.id.layout_share_app));
        // Sharing goes through a chooser whose EXTRA_INTENT holds the actual send intent carrying
        // the text.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the sentence with the shop name, a blank line, then the shop domain.
        assertEquals("Check out Juniper & Oak\n\njuniper-oak.test", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the view's x coordinate in its window; getLocationInWindow fills x and y into the
     * two-element array.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }
}
