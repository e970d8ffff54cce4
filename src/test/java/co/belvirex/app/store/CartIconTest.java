/*
 * Taps the cart icon on the main menu's toolbar and checks that the drawer at the end edge is
 * open.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/** The main menu's toolbar cart icon opens the cart drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CartIconTest extends FromMainMenu {

    @Test
    public void theToolbarsCartIconOpensTheCartDrawer() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        AppStart.tap(main.findViewById(R.id.main_menu_7_cart_relativeLayout));
        // Lets the drawer's opening run before its state is read.
        slide(main);
        // The cart drawer is the one at the end edge; the menu drawer opens from the start edge.
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).isDrawerOpen(GravityCompat.END));
    }
}
