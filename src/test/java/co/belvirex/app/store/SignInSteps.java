/*
 * Provides static steps that drive the app the way a user would: start it, open drawer items,
 * reach the login screen and fill the register form. Every wait polls idleUntil, which runs the
 * main looper and lets real time pass, for at most 15 s, then returns whether or not the wait
 * succeeded. Screens started by taps are found with next, which checks the started intent and
 * builds that activity. Results do not flow back on their own, so register hands its result to the
 * login screen itself.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;

/** A user's steps to and through the sign-in screens, from the app's start (the sign-in tests share them). */
final class SignInSteps {

    /**
     * The class only holds static steps and is never instantiated.
     */
    private SignInSteps() {
    }

    /** Starts the app and opens "More" from the drawer; returns the main menu. */
    static Activity openTheMorePage() throws Exception {
        // The start's output goes to a discarded in-memory stream; the second activity it returns
        // is the main menu.
        Activity main = AppStart.run(new PrintStream(new ByteArrayOutputStream()), 2, 20000).get(1);
        openDrawerItem(main, "More");
        return main;
    }

    /** Taps the drawer's row with the title and waits for its feature's screen. */
    static void openDrawerItem(Activity main, String title) throws Exception {
        FragmentManager fragments = ((FragmentActivity) main).getSupportFragmentManager();
        // Fragments are tagged with the lowercased title, for example "More" becomes "more". The
        // current one is kept so the wait below can tell when a new one replaces it.
        Fragment before = fragments.findFragmentByTag(title.toLowerCase());
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        // Drawer rows can fill in after the drawer opens, so the title's text view is waited for
        // first.
        idleUntil(() -> find(main.findViewById(R.id.menu_layout_7_ListView), title) != null);
        // The matched text view may not be clickable itself, so the loop that follows climbs to
        // the nearest parent that has a click listener.
        View row = find(main.findViewById(R.id.menu_layout_7_ListView), title);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        AppStart.tap(row);
        // The wait ends only when the tagged fragment is a different instance from before and
        // resumed, so opening an item that is already shown still waits for its replacement.
        idleUntil(() -> fragments.findFragmentByTag(title.toLowerCase()) != before && fragments.findFragmentByTag(title.toLowerCase()).isResumed());
    }

    /** Opens the More page and taps its login row. */
    static Activity openLogin() throws Exception {
        Activity main = openTheMorePage();
        // For a guest, the layout_logout row is the More page's login row.
        AppStart.tap(main.findViewById(R.id.layout_logout));
        return next(main, LoginActivity.class);
    }

    /** Taps the login screen's register button, fills the form, taps register and hands the result back to the login screen. */
    static Activity register(Activity login, String first, String last, String email, String password) throws Exception {
        AppStart.tap(login.findViewById(R.id.btnRegister_ActivityLogin));
        Activity register = next(login, LoginRegisterActivity.class);
        // The form's five fields are added after the screen starts, so filling waits until all
        // five are there.
        idleUntil(() -> ((LinearLayout) register.findViewById(R.id.layout_register_details)).getChildCount() == 5);
        // The order matches the field positions: first name, last name, email, password and the
        // password again.
        String[] values = {first, last, email, password, password};
        for (int i = 0; i < values.length; i++) field(register, i).getEditText().setText(values[i]);
        AppStart.tap(register.findViewById(R.id.btn_register));
        // A refused form never finishes, so in that case this wait runs its full 15 s.
        idleUntil(register::isFinishing);
        if (register.isFinishing()) {
            // Robolectric does not deliver activity results by itself, so the register screen's
            // result code and intent are handed to the login screen here.
            Shadows.shadowOf(login).receiveResult(register.getIntent(), Shadows.shadowOf(register).getResultCode(), Shadows.shadowOf(register).getResultIntent());
        }
        // The register activity is returned either way, and callers use isFinishing to tell
        // whether the form was accepted.
        return register;
    }

    /**
     * Returns the text input layout inside the form's child at that position, 0 to 4 in the order
     * filled above.
     */
    static TextInputLayout field(Activity register, int index) {
        LinearLayout form = register.findViewById(R.id.layout_register_details);
        return form.getChildAt(index).findViewById(R.id.ui_Material_EditText_TextInputLayout);
    }

    /** Waits for the activity the screen starts and creates it as Android would. */
    static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // Waits up to 10 s for the intent of the activity the screen starts.
        Intent intent = AppStart.waitForNextActivity(from, 10000);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, as Android would when it
        // is shown.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Depth-first search for the first text view whose whole text equals the given text; returns
     * null if none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Idles the main looper while background work runs, until done (at most 15 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in real time, so background threads have up to 15 s to finish.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs 50 ms of the main looper's queued work on each round.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets network and background threads move forward between looper runs.
            Thread.sleep(50);
        }
    }
}
