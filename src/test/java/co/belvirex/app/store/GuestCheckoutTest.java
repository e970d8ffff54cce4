package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.GuestLoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.LineItem;

/**
 * Guest checkout against the server stand-in: the login screen the cart opens for a signed-out
 * customer (customer_account optional) offers checkout as guest; the guest form refuses a malformed
 * email and goes on to the store's checkout with a good one (the web checkout, as the store's
 * settings choose no native checkout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class GuestCheckoutTest extends WithServerStandIn {

    @Test
    public void theGuestFormTakesAGoodEmailOnToTheCheckout() throws Exception {
        AppStart.run(out, 2, 20000);
        Application app = RuntimeEnvironment.getApplication();
        // the validated cart (2 mugs, 1 coffee set), no customer signed in
        SDKUtility.CartLineItemList = Arrays.asList(
                new LineItem("gid://shopify/ProductVariant/2001", "gid://shopify/Product/1001", "Ceramic Mug", "", 2, null, new BigDecimal("14.00"), null, null),
                new LineItem("gid://shopify/ProductVariant/2003", "gid://shopify/Product/1002", "Pour-Over Coffee Set", "", 1, null, new BigDecimal("42.00"), null, null));
        // the extras CartFragment3 puts when the store's customer_account is optional
        Intent intent = new Intent(app, LoginActivity.class).putExtra("isFromPlaceOrder", true).putExtra("payment_amount", 70f).putExtra("is_guest_login", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        AppStart.tap(login.findViewById(R.id.checkoutAsGuestButton));
        Intent next = AppStart.waitForNextActivity(login, 5000);
        GuestLoginActivity guest = Robolectric.buildActivity(GuestLoginActivity.class, next).setup().get();

        AppStart.waitForText(guest, "Checkout as guest", 10000);
        EditText email = guest.findViewById(R.id.ui_Material_EditText_EditText);
        TextInputLayout field = guest.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        email.setText("ana@");
        AppStart.tap(guest.findViewById(R.id.btn_proceed));
        assertEquals("Please enter valid email", String.valueOf(field.getError()));

        email.setText("guest@example.test");
        AppStart.tap(guest.findViewById(R.id.btn_proceed));
        next = AppStart.waitForNextActivity(guest, 20000);
        // the web checkout (container 1) of the checkout made on the stand-in for the cart
        assertEquals(MainActivityContainer.class.getName(), next.getComponent().getClassName());
        assertEquals("1", new JSONObject(next.getStringExtra("feature_details")).getString("container_id"));
        assertTrue(SDKUtility.getInstance(app).getCheckoutNew().webUrl.contains("/checkouts/"));
    }
}
