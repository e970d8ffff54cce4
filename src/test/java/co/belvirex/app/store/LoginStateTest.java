/*
 * Creates a customer directly on the server through a storefront GraphQL customerCreate mutation.
 * It then uses the app's UI to follow the More page's login row and the Account page from logged
 * out, to logged in through the drawer header, and back out through a confirmed logout. register
 * must run before the login screen is filled in, because the typed credentials have to match an
 * existing customer.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/** Message 8's login state and the logout reply: More and Account show logged out, in, and out again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class LoginStateTest extends FromMainMenu {

    @Test
    public void theMorePageAndTheProfileShowTheLoginState() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // The account exists on the server only; the app itself is still logged out here.
        register("ana@example.test", "secret123");
        openDrawerItem(main, "More");
        assertEquals("Login", ((TextView) main.findViewById(R.id.txtview_logout)).getText().toString());

        // the drawer's header opens the login screen; the customer signs in
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, so the header tap lands at once and opens the
        // login screen.
        AppStart.tap(main.findViewById(R.id.drawer_7_header_title_LinearLayout));
        Activity login = follow(main);
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText("ana@example.test");
        ((EditText) login.findViewById(R.id.editTxt_password)).setText("secret123");
        AppStart.tap(login.findViewById(R.id.btn_login));
        // The name appearing on the main menu shows the login finished and returned there.
        AppStart.waitForText(main, "Ana Ruiz", 10000);

        openDrawerItem(main, "Account");
        assertTrue(AppStart.waitForText(main, "ana@example.test", 5000).contains("ana@example.test"));
        openDrawerItem(main, "More");
        assertEquals("Logout", ((TextView) main.findViewById(R.id.txtview_logout)).getText().toString());

        // Logout asks for confirmation; the dialog's positive button confirms it, and the row must
        // then read Login again.
        AppStart.tap(main.findViewById(R.id.layout_logout));
        idle(500);
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle(3000);
        assertEquals("Login", ((TextView) main.findViewById(R.id.txtview_logout)).getText().toString());
    }

    /** A customer of the server stand-in's shop, made as Shopify's customerCreate makes one. */
    private void register(String email, String password) throws Exception {
        // Posts to the server on the loopback address at its port; the path carries the API
        // version the request is sent to.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/2022-10/graphql").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Shopify-Storefront-Access-Token", "sf-token-4c1e9a");
        // The input is GraphQL embedded in a JSON string inside a Java string, so each inner quote
        // is escaped for both JSON and Java; an email or password containing a quote or backslash
        // would change the request.
        String input = "{email: \\\"" + email + "\\\", password: \\\"" + password + "\\\", firstName: \\\"Ana\\\", lastName: \\\"Ruiz\\\"}";
        c.getOutputStream().write(("{\"query\": \"mutation { customerCreate(input: " + input + ") { customer { id } } }\"}").getBytes(StandardCharsets.UTF_8));
        // Only the HTTP status is checked; the reply body is not read.
        assertEquals(200, c.getResponseCode());
    }
}
