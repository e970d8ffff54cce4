/*
 * Opens the main menu's drawer and checks the layout of its last row, Notifications: it spans the
 * drawer's width, its icon sits left of its label and overlaps it vertically, and its icon is as
 * wide as the first row's. The test then opens Notifications, waits for the two served
 * notifications and their texts, taps the first, and checks that the product page intent carries
 * product 1001.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import privaza.android.baselib.model.ProductModel;

/** The drawer's rows hold icon and word on one line; its Notifications lists the stand-in's notifications; a tap opens its product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class NotificationInboxTest extends UserSteps {

    @Test
    public void theInboxListsTheNotificationsAndOpensOnesProduct() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // the drawer's row spans the drawer, its icon (the size of Home's) beside its word
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        // Opening without animation, then idling briefly, lets the rows lay out so their widths
        // and positions can be read.
        idle(500);
        RecyclerView rows = main.findViewById(R.id.menu_layout_7_ListView);
        // The last child is taken as the Notifications row, so this relies on that row being last
        // in the drawer list.
        View row = rows.getChildAt(rows.getChildCount() - 1), icon = row.findViewById(R.id.drawer_7_icon_imageview), label = row.findViewById(R.id.drawer_7_title_textView);
        assertTrue(AppStart.visibleTexts(row).contains("Notifications") && row.getWidth() == rows.getWidth());
        // The icon ends at or before the label's left edge and their vertical ranges overlap; that
        // is how "on one line" is checked.
        assertTrue(icon.getRight() <= label.getLeft() && icon.getTop() < label.getBottom() && label.getTop() < icon.getBottom());
        assertEquals(rows.getChildAt(0).findViewById(R.id.drawer_7_icon_imageview).getWidth(), icon.getWidth());
        openDrawerItem(main, "Notifications");
        Set<String> texts = AppStart.waitForText(main, "Back in stock", 10000);
        assertTrue(String.valueOf(texts), texts.containsAll(Arrays.asList("Back in stock", "The Ceramic Mug is back in Sand.",
                "New in the kitchen", "Fresh tools and tableware just landed.")));

        tap(main.getWindow().getDecorView(), "Back in stock");
        // The tap only records the intent; its TAG extra is read back as a ProductModel to check
        // which product was requested.
        Intent product = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", ((ProductModel) product.getParcelableExtra("TAG")).getProduct_id());
    }
}
