/*
 * Shared steps for checkout tests. They restart the app with native checkout switched on in the
 * served store settings, create a customer with two saved addresses through GraphQL and sign in,
 * add products from their pages, and reach the cart's Checkout. Helpers then drive the dialogs
 * that follow: the coupon or gift card sheet, the card payment sheet, and whichever dialog shows
 * last. Call order matters: nativeCheckout restarts the app, so it must come before signing in,
 * and the sheet helpers need the screen that opened the sheet. The waits idle and recheck until a
 * fixed timeout runs out.
 */
package co.belvirex.app.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import co.belvirex.app.id_voggBfQKf3.cart.CreditCardPaymentFragment;

/**
 * A signed-in customer's way to the checkout, from the app's start against the server stand-in: the
 * store's checkout setting served from a copy of store.json, a customer who keeps two addresses at the shop signs
 * in, adds products on their pages and taps the cart's Checkout.
 */
public abstract class NativeCheckoutSteps extends WithSignedInCustomer {

    /** The store turns native checkout on, with the checkout settings given (JSON members, each with its comma). */
    protected void nativeCheckout(String settings) throws Exception {
        // The settings are edited by text replacement: the caller's members go in right after the
        // brace that opens the checkout object, ahead of the existing members. For example,
        // passing "payment_success": {...}, yields "checkout": {"is_native_checkout": true,
        // "payment_success": {...}, followed by the original contents, so a missing trailing comma
        // would break the JSON.
        restartWith("\"checkout\": {", "\"checkout\": {\"is_native_checkout\": true, " + settings);
    }

    /** A customer with two addresses at the shop (the first, in Portland, is the default) signs in. */
    protected void signInWithAddresses() throws Exception {
        // The customer is created first, then a token is fetched for the same credentials, because
        // each address mutation needs that access token; the values are pasted straight into the
        // query text.
        graphql("mutation { customerCreate(input: {email: '" + EMAIL + "', password: '" + PASSWORD + "', firstName: 'Mia', lastName: 'Lund'}) { customer { id } } }");
        String token = token(EMAIL, PASSWORD).getString("accessToken");
        // Addresses are created in this array's order, so the first entry is the first one the
        // shop receives.
        for (String address : new String[]{"address1: '12 Pine St', city: 'Portland', province: 'Oregon', zip: '97205'",
                "address1: '3 Oak Ave', city: 'Seattle', province: 'Washington', zip: '98101'"}) {
            graphql("mutation { customerAddressCreate(customerAccessToken: '" + token + "', address: {firstName: 'Mia', lastName: 'Lund', country: 'United States', "
                    + address + "}) { customerAddress { id } } }");
        }
        // Signing in comes last so the app loads a customer that already has both addresses.
        signIn(false);
    }

    /** Opens each product's page from the home screen and taps its Add to cart. */
    static void addToCart(Activity main, String... titles) throws Exception {
        for (String title : titles) {
            AppStart.tap(main, title);
            // Under Robolectric the tap only records the started intent, so the product page is
            // built by hand from that intent's component class and extras.
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The first wait lets the page load its product before Add to cart is tapped, and the
            // second lets the add finish; the page is then finished because each next title is
            // tapped on the home screen again.
            idle(3000);
            AppStart.tap(page, "Add to cart");
            idle(2000);
            page.finish();
        }
    }

    /** With native checkout and the settings given, the signed-in customer adds the coffee set and the blanket and taps Checkout; returns the single-page checkout once its rates show. */
    protected FragmentActivity checkoutTwoProducts(String settings) throws Exception {
        nativeCheckout(settings);
        signInWithAddresses();
        addToCart(main, "Pour-Over Coffee Set", "Wool Throw Blanket");
        checkout();
        // Without the wait for a Free rate, callers could tap confirm before the shipping rates
        // have loaded.
        FragmentActivity screen = AppStart.openNext(main, SinglePageCheckout2Activity.class, 10000);
        AppStart.waitForText(screen, "Free", 20000);
        return screen;
    }

    /** The signed-in customer adds the coffee set and the blanket, applies WELCOME10 in the cart (layout 2) and taps its Checkout. */
    protected void checkoutWithCartCode() throws Exception {
        signInWithAddresses();
        addToCart(main, "Pour-Over Coffee Set", "Wool Throw Blanket");
        openDrawerItem(main, "Cart");
        AppStart.waitForText(main, "Checkout", 15000);
        // Applying the code before Checkout puts the discount on the cart, and waiting for the
        // saving text confirms the code was accepted rather than refused in the sheet.
        offer(main.findViewById(R.id.layout_coupon_code), "WELCOME10");
        AppStart.waitForText(main, "You save $13.10", 10000);
        tap(main, "Checkout");
    }

    /** Opens the drawer's Cart and taps its Checkout. */
    protected void checkout() throws Exception {
        openDrawerItem(main, "Cart");
        AppStart.waitForText(main, "Checkout", 15000);
        tap(main, "Checkout");
    }

    /** Taps the row, enters the code in the sheet it opens and taps the sheet's button; returns the sheet. */
    static Dialog offer(View row, String code) throws InterruptedException {
        AppStart.tap(row);
        idle(300);
        // The newest dialog is taken after a short idle, so this relies on the row's tap being the
        // last thing to open a dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        send(sheet, code);
        return sheet;
    }

    /** Enters the code in the coupon or gift card sheet and taps its button. */
    static void send(Dialog sheet, String code) {
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        AppStart.tap(sheet.findViewById(R.id.btn_offer));
    }

    /** The error the coupon or gift card sheet shows under its field. */
    static String error(Dialog sheet) {
        // String.valueOf turns a missing error into the text "null", so callers that expect no
        // error compare against that word.
        return String.valueOf(((TextInputLayout) sheet.findViewById(R.id.offer_TextInputLayout)).getError());
    }

    /** The sheet the screen shows last. */
    static View lastSheet(FragmentActivity screen) {
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        // This assumes the last fragment in the manager is a DialogFragment that is already
        // showing; any other fragment there causes a cast or null pointer error.
        return ((DialogFragment) shown.get(shown.size() - 1)).getDialog().getWindow().getDecorView();
    }

    /** Idles the main looper until the dialog shown last shows the text; returns it. */
    static Dialog waitForDialog(String text) throws Exception {
        // Polls for up to 20 seconds of wall time, idling 100 ms between checks. The dialog must
        // be showing as well as contain the text, so an earlier dismissed dialog with the same
        // text is never returned.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; idle(100)) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && AppStart.visibleTexts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** The card sheet the screen shows. */
    static Dialog cardSheet(FragmentActivity screen) {
        // Idling first lets a just-tapped confirm run its fragment transaction before the manager
        // is searched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreditCardPaymentFragment) return ((CreditCardPaymentFragment) fragment).getDialog();
        }
        throw new AssertionError("no card sheet");
    }

    /** Fills the card sheet as a user does (the number, Mia Lund, expiry 12/30 typed digit by digit, CVV 123) and taps its button. */
    static void payWithCard(FragmentActivity screen, String number) {
        Dialog sheet = cardSheet(screen);
        View form = sheet.getWindow().getDecorView();
        fill(form, "Card number", number, "First name", "Mia", "Last name", "Lund", "CVV", "123");
        EditText expiry = sheet.findViewById(R.id.EditText_expire_date);
        // The field is cleared, then each digit is appended on its own, so the field's text
        // watchers see one keystroke at a time, as in real typing.
        expiry.setText("");
        for (char c : "1230".toCharArray()) expiry.append(String.valueOf(c));
        AppStart.tap(sheet.findViewById(R.id.btn_pay_now));
    }
}
