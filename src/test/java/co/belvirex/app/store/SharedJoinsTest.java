package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.VariantChooserFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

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
    public void theToolbarsCartIconOpensTheCartDrawer() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        main.findViewById(R.id.main_menu_7_cart_relativeLayout).performClick();
        // the drawer slides in as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            main.getWindow().getDecorView().draw(canvas);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void drawersAccountOpensTheProfile() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "Account");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("account") instanceof ProfileFragment2);
    }

    @Test
    public void aVariantChosenOnTheMainMenuGoesIntoTheCart() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // the home's Ceramic Mug (Sand, Slate), loaded in full as the wishlist loads it for the chooser
        ProductModel[] mug = new ProductModel[1];
        AppHelper.getInstance().fetchProduct(main, homeProduct(main, "Ceramic Mug"), new ConfigModel(), "favorite", new TaskCallback() {
            public void onTaskCompleted(Object data) { mug[0] = (ProductModel) data; }
            public void onTaskFailed(Object error) { }
        });
        for (int i = 0; i < 100 && mug[0] == null; i++) idle(100);
        assertEquals(2, mug[0].getVariantList().size());

        VariantChooserFragment chooser = new VariantChooserFragment();
        Bundle args = new Bundle();
        args.putParcelable("TAG", mug[0]);
        chooser.setArguments(args);
        chooser.show(main.getSupportFragmentManager(), null);
        idle(1000);
        chooser.getDialog().findViewById(R.id.btn_add_to_cart).performClick();
        idle(1000);
        assertEquals("1", ((TextView) main.findViewById(R.id.main_menu_7_cart_count_textView)).getText().toString());
        assertEquals(mug[0].getVariantList().get(0).getVariants_Id(), main.getSimpleCartItems().get(0).getVariant_id());
    }

    @Test
    public void theMorePageAndTheProfileShowTheLoginState() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        register("ana@example.test", "secret123");
        openDrawerItem(main, "More");
        assertEquals("Login", ((TextView) main.findViewById(R.id.txtview_logout)).getText().toString());

        // the drawer's header opens the login screen; the customer signs in
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.drawer_7_header_title_LinearLayout).performClick();
        Activity login = follow(main);
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText("ana@example.test");
        ((EditText) login.findViewById(R.id.editTxt_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        AppStart.waitForText(main, "Ana Ruiz", 10000);

        openDrawerItem(main, "Account");
        assertTrue(AppStart.waitForText(main, "ana@example.test", 5000).contains("ana@example.test"));
        openDrawerItem(main, "More");
        assertEquals("Logout", ((TextView) main.findViewById(R.id.txtview_logout)).getText().toString());

        main.findViewById(R.id.layout_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals("Login", ((TextView) main.findViewById(R.id.txtview_logout)).getText().toString());
    }

    @Test
    public void theDrawerTheMorePageAndTheProfileShowTheirWords() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        openDrawerItem(main, "More");
        Set<String> texts = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Guest", "Contact us", "Rate us", "Share app", "Login")));
        openDrawerItem(main, "Account");
        texts = AppStart.visibleTexts(main.findViewById(R.id.main_menu_7_frame_container));
        assertTrue(texts.toString(), texts.contains("Login") && !texts.contains("Logout"));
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

    /** The product a tap on its title on the home screen opens. */
    private static ProductModel homeProduct(Activity main, String title) throws Exception {
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (AppStart.visibleTexts(v).contains(title)) {
                v.performClick();
                return Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra("TAG");
            }
        }
        return null;
    }

    /** A customer of the server stand-in's shop, made as Shopify's customerCreate makes one. */
    private void register(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/2022-10/graphql").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Shopify-Storefront-Access-Token", "sf-token-4c1e9a");
        String input = "{email: \\\"" + email + "\\\", password: \\\"" + password + "\\\", firstName: \\\"Ana\\\", lastName: \\\"Ruiz\\\"}";
        c.getOutputStream().write(("{\"query\": \"mutation { customerCreate(input: " + input + ") { customer { id } } }\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** The activity the screen started, created as Android would. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
