/*
 * Starts the app as far as the main menu and supplies the steps most screen tests share.
 * openDrawerItem taps drawer rows by title, chooser returns the last shown dialog fragment, and
 * follow builds the activity a screen started. follow takes that intent from Robolectric's record,
 * so each call moves on to the next start.
 */
package co.belvirex.app.store;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/** Tests that start the app to its main menu (server stand-in) and go on as a user taps. */
public abstract class FromMainMenu extends WithServerStandIn {

    protected MainMenuTypeSeven startMainMenu() throws Exception {
        List<Activity> screens = AppStart.run(out, 2, 20000);
        // The main menu is the last of the two screens started, and the cast fails if the
        // configured main menu is a different type.
        return (MainMenuTypeSeven) screens.get(screens.size() - 1);
    }

    /** Taps the left drawer's row with the title, as a user does with the drawer open. */
    protected static void openDrawerItem(MainMenuTypeSeven main, String title) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, so its rows are present at once. Only the
        // RecyclerView's laid-out children are searched.
        RecyclerView rows = main.findViewById(R.id.menu_layout_7_ListView);
        AppStart.waitForText(main, title, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row whose texts contain the title is tapped.
            if (AppStart.visibleTexts(rows.getChildAt(i)).contains(title)) AppStart.tap(rows.getChildAt(i));
        }
        // Lets the tapped row's screen or fragment load before the caller goes on.
        idle(1000);
    }

    /** The sheet (dialog fragment) the screen shows last, or null. */
    protected static DialogFragment chooser(FragmentActivity screen) {
        DialogFragment chooser = null;
        // Keeps the last DialogFragment in the manager's list, so the sheet shown most recently
        // wins; the result is null if none is shown.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) chooser = (DialogFragment) f;
        return chooser;
    }

    /** The activity the screen started, created as Android would. */
    protected static Activity follow(Activity from) throws Exception {
        // Taking the next started intent removes it, so a second call follows the start after this
        // one.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, leaving the screen ready for taps.
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
