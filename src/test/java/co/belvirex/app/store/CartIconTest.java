package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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
        // the drawer slides in as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            main.getWindow().getDecorView().draw(canvas);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).isDrawerOpen(GravityCompat.END));
    }
}
