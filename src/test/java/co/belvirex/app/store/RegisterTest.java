package co.belvirex.app.store;

import static co.belvirex.app.store.SignInSteps.field;
import static co.belvirex.app.store.SignInSteps.idleUntil;
import static co.belvirex.app.store.SignInSteps.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.common.SDKUtility;

/** Register from the login screen (More page's login row): the store's form, its check, two new customers the server stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class RegisterTest extends WithServerStandIn {

    @Test
    public void registersTwoCustomersOneAfterTheOtherAndIsLoggedInAfterEach() throws Exception {
        Activity login = SignInSteps.openLogin();
        // With an empty first name the register activity does not finish, and register returns it
        // still open so its fields can be checked.
        Activity form = register(login, "", "Lind", "mara@example.test", "secret12");
        assertFalse(form.isFinishing());
        // field indexes the form by position: 0 is the first name (hinted "Name") and 2 is the
        // email.
        assertEquals("Name", String.valueOf(field(form, 0).getHint()));
        assertEquals("Email", String.valueOf(field(form, 2).getHint()));
        assertEquals("Please enter firstname", String.valueOf(field(form, 0).getError()));

        // A finishing register activity means the form was accepted; its result has already been
        // handed back to the login screen.
        assertTrue(register(login, "Mara", "Lind", "mara@example.test", "secret12").isFinishing());
        // The signed-in customer is always the one registered last, so after the second form it is
        // Olle.
        assertEquals("mara@example.test", SDKUtility.getCustomer().email);
        assertTrue(register(login, "Olle", "Berg", "olle@example.test", "secret34").isFinishing());
        assertEquals("olle@example.test", SDKUtility.getCustomer().email);
        assertTrue(Utility.getInstance(login).IsUserLoggedIn());

        // the first customer is kept too: the login screen logs her in
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText("mara@example.test");
        ((EditText) login.findViewById(R.id.editTxt_password)).setText("secret12");
        // The same login activity is still in use, since register returned to it after each form.
        AppStart.tap(login.findViewById(R.id.btn_login));
        // Waits until the signed-in customer switches from Olle back to Mara, for at most 15 s.
        idleUntil(() -> SDKUtility.getCustomer().email.equals("mara@example.test"));
        assertEquals("mara@example.test", SDKUtility.getCustomer().email);
    }
}
