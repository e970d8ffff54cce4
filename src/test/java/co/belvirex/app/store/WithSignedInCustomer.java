package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Shadows;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;

/**
 * The account's tests (issue 20): a new customer of the server stand-in signs in from the app's start and opens
 * the drawer's Account; orders are placed as the app's checkout places them; forms are filled as a user fills them.
 * Each job has its own test class: the app keeps its login in static state for the life of the process.
 */
public abstract class WithSignedInCustomer extends FromMainMenu {

    protected static final String EMAIL = "mia@example.test", PASSWORD = "secret12";
    protected MainMenuTypeSeven main;

    /** Signs in a new customer and opens the drawer's Account: ProfileFragment2, or ProfileFragment with the profile's layout 2. */
    protected Fragment account(boolean layoutTwo) throws Exception {
        signIn(layoutTwo);
        Fragment profile = openAccount();
        assertTrue(profile.getClass() == (layoutTwo ? ProfileFragment.class : ProfileFragment2.class));
        return profile;
    }

    protected void signIn(boolean layoutTwo) throws Exception {
        if (layoutTwo) {
            // the store's configuration gives the Account feature layout 2
            server.stop();
            File data = File.createTempFile("store", ".json");
            String json = new String(Files.readAllBytes(Paths.get("stubs/server/store.json")), StandardCharsets.UTF_8);
            Files.write(data.toPath(), json.replace("\"Account\", \"layout_id\": \"1\"", "\"Account\", \"layout_id\": \"2\"").getBytes(StandardCharsets.UTF_8));
            System.setProperty("server.store", data.getPath());
            server = AppStart.startServer();
            System.clearProperty("server.store");
        }
        graphql("mutation { customerCreate(input: {email: '" + EMAIL + "', password: '" + PASSWORD + "', firstName: 'Mia', lastName: 'Lund'}) { customer { id } } }");
        main = startMainMenu();
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        AppStart.tap(main.findViewById(R.id.drawer_7_header_title_LinearLayout));
        Activity login = follow(main);
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(PASSWORD);
        AppStart.tap(login.findViewById(R.id.btn_login));
        AppStart.waitForText(main, "Mia Lund", 10000);
    }

    /** Taps the left drawer's Account row. */
    protected Fragment openAccount() throws Exception {
        openDrawerItem(main, "Account");
        idle(2000);
        return main.getSupportFragmentManager().findFragmentByTag("account");
    }

    /** Places an order for the customer as the app's checkout does: a checkout with the customer, address and rate, paid by Google Pay. */
    protected void placeOrder(int variant, int quantity) throws Exception {
        String token = token(EMAIL, PASSWORD).getString("accessToken");
        String id = graphql("mutation { checkoutCreate(input: {email: '" + EMAIL + "', lineItems: [{variantId: 'gid://shopify/ProductVariant/" + variant + "', quantity: " + quantity
                + "}], shippingAddress: {firstName: 'Mia', lastName: 'Lund', address1: '12 Pine St', city: 'Portland', province: 'Oregon', country: 'United States', zip: '97205'}}) { checkout { id } } }")
                .getJSONObject("checkoutCreate").getJSONObject("checkout").getString("id");
        graphql("mutation { checkoutCustomerAssociateV2(checkoutId: '" + id + "', customerAccessToken: '" + token + "') { checkout { id } } }");
        String due = graphql("mutation { checkoutShippingLineUpdate(checkoutId: '" + id + "', shippingRateHandle: 'standard') { checkout { paymentDueV2 { amount } } } }")
                .getJSONObject("checkoutShippingLineUpdate").getJSONObject("checkout").getJSONObject("paymentDueV2").getString("amount");
        graphql("mutation { checkoutCompleteWithTokenizedPaymentV3(checkoutId: '" + id + "', payment: {paymentAmount: {amount: '" + due + "', currencyCode: USD}, idempotencyKey: '"
                + id.hashCode() + "', billingAddress: {address1: '12 Pine St', city: 'Portland', country: 'United States', zip: '97205'}, paymentData: 'token', type: GOOGLE_PAY}) { checkout { id } } }");
    }

    /** The customer as the stand-in keeps it: name, addresses, orders. */
    protected JSONObject customer() throws Exception {
        return graphql("{ customer(customerAccessToken: '" + token(EMAIL, PASSWORD).getString("accessToken") + "') { firstName addresses(first: 10) { edges { node { address1 city } } } "
                + "orders(first: 10) { edges { node { name financialStatus } } } } }").getJSONObject("customer");
    }

    protected JSONObject token(String email, String password) throws Exception {
        JSONObject token = graphql("mutation { customerAccessTokenCreate(input: {email: '" + email + "', password: '" + password + "'}) { customerAccessToken { accessToken } } }")
                .getJSONObject("customerAccessTokenCreate").optJSONObject("customerAccessToken");
        return token == null ? new JSONObject() : token;
    }

    /** Sends a Storefront query (single quotes for GraphQL's double quotes) to the stand-in; returns its data. */
    protected JSONObject graphql(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/2022-10/graphql").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Shopify-Storefront-Access-Token", "sf-token-4c1e9a");
        c.getOutputStream().write(new JSONObject().put("query", query.replace('\'', '"')).toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    protected View lastSheet() {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        return ((DialogFragment) shown.get(shown.size() - 1)).getDialog().getWindow().getDecorView();
    }

    /** Fills a form as a user does: types into the field with the label as its hint, or picks the item from the drop-down holding it. */
    protected static void fill(View form, String... labelsAndValues) {
        for (int k = 0; k < labelsAndValues.length; k += 2) {
            View field = field(form, labelsAndValues[k], labelsAndValues[k + 1]);
            if (field instanceof EditText) {
                ((EditText) field).setText(labelsAndValues[k + 1]);
            } else {
                Spinner spinner = (Spinner) field;
                for (int i = 0; i < spinner.getCount(); i++) if (labelsAndValues[k + 1].equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View field(View view, String label, String item) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof EditText && label.equals(String.valueOf(((EditText) view).getHint()))) return view;
        if (view instanceof Spinner) for (int i = 0; i < ((Spinner) view).getCount(); i++) if (item.equals(((Spinner) view).getItemAtPosition(i))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = field(((ViewGroup) view).getChildAt(i), label, item);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row showing a text that starts with the given one. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String shown : AppStart.visibleTexts(list.getChildAt(i))) if (shown.startsWith(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + AppStart.visibleTexts(list));
    }

    /** Taps the text as a user does: the click goes to the view around it that takes clicks. */
    protected static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) view = (View) view.getParent();
        assertTrue(text, view != null && AppStart.tap(view));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
