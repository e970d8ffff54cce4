/*
 * Walks a guest checkout end to end: restartWith rewrites the store configuration so native
 * checkout is on, and the cart's checkout then leads through the login and guest screens to the
 * single-page checkout. From there an address form hands its result back to the checkout, and a
 * card payment ends on the order confirmation. The checkout id read from SDKUtility before paying
 * is afterwards used to query the storefront GraphQL API for the order, which ties the UI flow to
 * what the server recorded. Each screen is reached by follow on the one before it, so the steps
 * must run in this order.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import ecommerce.privaza.shopify.common.SDKUtility;

/**
 * Guest checkout, from the start with native checkout on: the cart's Checkout opens the login screen,
 * whose guest button leads to the guest form (a malformed email is refused); the single-page checkout's address
 * row opens the address form, the address saved is the checkout's, its rates show and a card pays the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class GuestCheckoutTest extends CheckoutSteps {

    @Test
    public void aGuestAddsAnAddressAndPaysByCard() throws Exception {
        // The replacement keeps the opening text and inserts is_native_checkout as the first key
        // of the checkout object, so every other key in it stays as served.
        restartWith("\"checkout\": {", "\"checkout\": {\"is_native_checkout\": true, ");
        MainMenuTypeSeven main = startMainMenu();
        checkout(main, "Pour-Over Coffee Set");
        Activity login = follow(main);
        AppStart.tap(login.findViewById(R.id.checkoutAsGuestButton));
        Activity guest = follow(login);
        AppStart.waitForText(guest, "Checkout as guest", 10000);
        EditText email = guest.findViewById(R.id.ui_Material_EditText_EditText);
        // With no domain after the at sign, proceed must keep the form open and set the error on
        // the TextInputLayout, which is where the assertion reads it.
        email.setText("ana@");
        AppStart.tap(guest.findViewById(R.id.btn_proceed));
        assertEquals("Please enter valid email", String.valueOf(((TextInputLayout) guest.findViewById(R.id.ui_Material_EditText_TextInputLayout)).getError()));
        email.setText("guest@example.test");
        AppStart.tap(guest.findViewById(R.id.btn_proceed));
        // Gives the guest submission time to complete and start the checkout screen before follow
        // looks for it.
        idle(6000);

        FragmentActivity checkout = (FragmentActivity) follow(guest);
        AppStart.waitForText(checkout, "No address added", 15000);
        // With no saved address, the row's own text is the tap target.
        tap(checkout, "No address added");
        Activity form = follow(checkout);
        AppStart.waitForText(form, "United States", 10000);
        // Arguments come in label and value pairs; the two pairs with empty labels supply the
        // country and then the region.
        fill(form.getWindow().getDecorView(), "First name", "Ana", "Last name", "Ruiz", "Address", "1 Main St", "City", "Portland",
                "ZIP / postal code", "97214", "", "United States", "", "Oregon");
        AppStart.tap(form.findViewById(R.id.editaddressactivity_submit_button));
        idle(3000);
        // Submitting must finish the form. Robolectric does not hand results between activities by
        // itself, so the next line passes the form's result code and intent to the checkout by
        // hand.
        assertTrue(form.isFinishing());
        Shadows.shadowOf(checkout).receiveResult(form.getIntent(), Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
        // Waiting for the rate text means the checkout has taken the address and shown its rates
        // before the formatted address and the total are checked.
        Set<String> texts = AppStart.waitForText(checkout, "Standard (5-7 days) -$6.00", 15000);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ana Ruiz  ,1 Main St, Portland, Oregon - 97214, United States", "Standard (5-7 days) -$6.00", "$51.36")));
        // Read now so the order can be looked up on the server once payment is done.
        String checkoutId = SDKUtility.getInstance(RuntimeEnvironment.getApplication()).getCheckoutNew().id;

        tap(checkout, "Proceed");
        idle(1000);
        NativeCheckoutSteps.payWithCard(checkout, "4242424242424242");
        // Waits up to 20 s for OnePageCheckoutActivity to be started from the checkout, then opens
        // it.
        Activity done = AppStart.openNext(checkout, OnePageCheckoutActivity.class, 20000);
        assertTrue(AppStart.waitForText(done, "Order #1001", 20000).containsAll(List.of("Your payment was successful", "Order #1001")));
        // The query asks the checkout node for its order, so a paid checkout yields the order's
        // email and shipping address; the two asserts tie the guest email and the typed street to
        // that order.
        JSONObject order = storefront("{node(id:\"" + checkoutId + "\"){... on Checkout{order{name email shippingAddress{address1 city}}}}}")
                .getJSONObject("data").getJSONObject("node").getJSONObject("order");
        assertEquals("guest@example.test", order.getString("email"));
        assertEquals("1 Main St", order.getJSONObject("shippingAddress").getString("address1"));
    }
}
