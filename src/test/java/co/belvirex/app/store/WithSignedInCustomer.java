/*
 * Base for account tests. It creates a customer on the server through GraphQL, signs in through
 * the app's drawer and login screen, and opens the Account feature, optionally after restarting
 * the server with the account layout set to 2. The same GraphQL helper reads the customer back, so
 * tests can check what the app's forms and checkout changed. main is set by signIn and must be set
 * before logIn, openAccount, placeOrder or lastSheet are used.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;

/**
 * The account's tests: a new customer of the server stand-in signs in from the app's start and opens
 * the drawer's Account; orders are placed through the app's own checkout; forms are filled as a user fills them.
 * Each job has its own test class: the app keeps its login in static state for the life of the process.
 */
public abstract class WithSignedInCustomer extends CheckoutSteps {

    protected static final String EMAIL = "mia@example.test", PASSWORD = "secret12";
    protected MainMenuTypeSeven main;

    /** Signs in a new customer and opens the drawer's Account: ProfileFragment2, or ProfileFragment with the profile's layout 2. */
    protected Fragment account(boolean layoutTwo) throws Exception {
        signIn(layoutTwo);
        Fragment profile = openAccount();
        // Layout 2 must yield ProfileFragment, and the default layout must yield ProfileFragment2.
        assertTrue(profile.getClass() == (layoutTwo ? ProfileFragment.class : ProfileFragment2.class));
        return profile;
    }

    protected void signIn(boolean layoutTwo) throws Exception {
        // The restart comes before startMainMenu, so the app starts against the edited store.
        if (layoutTwo) serveLayoutTwo();
        main = startMainMenu();
        logIn();
    }

    /** Serves the store whose configuration gives the Account feature layout 2. */
    protected void serveLayoutTwo() throws Exception {
        restartWith("\"Account\", \"layout_id\": \"1\"", "\"Account\", \"layout_id\": \"2\"");
    }

    /** A new customer signs in from the drawer's header through the login screen's labelled fields. */
    protected void logIn() throws Exception {
        // The customer is created on the server first, so the login screen signs in an account
        // that already exists.
        graphql("mutation { customerCreate(input: {email: '" + EMAIL + "', password: '" + PASSWORD + "', firstName: 'Mia', lastName: 'Lund'}) { customer { id } } }");
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        AppStart.tap(main.findViewById(R.id.drawer_7_header_title_LinearLayout));
        // The header tap starts the login screen, and follow creates it from the started intent.
        Activity login = follow(main);
        fill(login.getWindow().getDecorView(), "Email", EMAIL, "Password", PASSWORD);
        AppStart.tap(login.findViewById(R.id.btn_login));
        // Sign-in is taken as done once the customer's name shows on the main menu.
        AppStart.waitForText(main, "Mia Lund", 10000);
    }

    /** Taps the left drawer's Account row. */
    protected Fragment openAccount() throws Exception {
        openDrawerItem(main, "Account");
        // Returns null if no fragment tagged account was added within that time.
        idle(2000);
        return main.getSupportFragmentManager().findFragmentByTag("account");
    }

    /** Places an order as the customer does in the app: the products added on their pages, the cart's Checkout, paid on the web checkout; returns the confirmation. */
    protected Activity placeOrder(String... products) throws Exception {
        checkout(main, products);
        return payOnTheWeb(main);
    }

    /** The customer as the stand-in keeps it: name, addresses, orders. */
    protected JSONObject customer() throws Exception {
        // If sign-in is refused, token returns an empty object and getString then throws a
        // JSONException, so this needs the created customer's credentials.
        return graphql("{ customer(customerAccessToken: '" + token(EMAIL, PASSWORD).getString("accessToken") + "') { firstName addresses(first: 10) { edges { node { address1 city } } } "
                + "orders(first: 10) { edges { node { name financialStatus } } } } }").getJSONObject("customer");
    }

    protected JSONObject token(String email, String password) throws Exception {
        JSONObject token = graphql("mutation { customerAccessTokenCreate(input: {email: '" + email + "', password: '" + password + "'}) { customerAccessToken { accessToken } } }")
                .getJSONObject("customerAccessTokenCreate").optJSONObject("customerAccessToken");
        // optJSONObject gives null when the server refuses the credentials. An empty object is
        // returned instead, so callers can test it for accessToken.
        return token == null ? new JSONObject() : token;
    }

    /** Sends a Storefront query (single quotes for GraphQL's double quotes) to the stand-in; returns its data. */
    protected JSONObject graphql(String query) throws Exception {
        // Unlike storefront, this posts a JSON body with a fixed access token to the versioned API
        // path, and it returns only the reply's data object.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/2022-10/graphql").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Shopify-Storefront-Access-Token", "sf-token-4c1e9a");
        // Every single quote becomes a double quote, so the values in a query cannot contain an
        // apostrophe.
        c.getOutputStream().write(new JSONObject().put("query", query.replace('\'', '"')).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    protected View lastSheet() {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The fragment added last must be a DialogFragment, or the cast throws.
        return ((DialogFragment) shown.get(shown.size() - 1)).getDialog().getWindow().getDecorView();
    }

    /** The list's row showing a text that starts with the given one. */
    protected static View row(RecyclerView list, String text) {
        // Only rows currently laid out are children of the list, so a row scrolled out of view is
        // not found. The first row with a shown text starting with the given one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String shown : AppStart.visibleTexts(list.getChildAt(i))) if (shown.startsWith(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + AppStart.visibleTexts(list));
    }
}
