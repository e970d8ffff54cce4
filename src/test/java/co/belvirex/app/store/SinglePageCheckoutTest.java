package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.cart.CreditCardPaymentFragment;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.PaymentOptionsModel;

/** The single-page checkout, opened as PaymentOptionsDialog opens it, against the server stand-in: totals, then a coupon. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageCheckoutTest extends WithServerStandIn {

    @Test
    public void showsTheCartItemsAndTotalsThenAppliesACoupon() throws Exception {
        // the app starts as usual, so the store's settings are in place
        AppStart.run(out, 2, 20000);

        signedInCustomerWithCart();

        PaymentOptionsModel option = new PaymentOptionsModel();
        option.setId("others_web");
        option.setName("Pay on the web");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SinglePageCheckoutActivity.class);
        intent.putExtra("payment_amount", 70f);
        intent.putExtra("payment_option_selected", option);
        intent.putExtra("tag_is_from_buy_now", false);
        Activity screen = Robolectric.buildActivity(SinglePageCheckoutActivity.class, intent).setup().get();

        // the checkout is made for the address and the standard rate (6.00) is set on it: 70.00 + 6.00 + tax 5.60
        Set<String> texts = AppStart.waitForText(screen, "$81.60", 20000);
        String all = texts.toString();
        assertTrue(all, texts.contains("Ceramic Mug") && texts.contains("Pour-Over Coffee Set"));
        assertTrue(all, texts.contains("3 items") && texts.contains("Pay on the web"));
        assertTrue(all, texts.contains("Standard (5-7 days)"));
        assertTrue(all, texts.contains("$70.00") && texts.contains("$5.60") && texts.contains("$81.60"));

        // the coupon WELCOME10 (10% off the items) is applied through the coupon sheet
        AppStart.tap(((SinglePageCheckoutActivity) screen).getBinding().sectionLayoutOne);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText("WELCOME10");
        AppStart.tap(sheet.findViewById(R.id.btn_offer));
        texts = AppStart.waitForText(screen, "$74.04", 20000);
        assertTrue(texts.toString(), texts.contains("$74.04"));
    }

    /** Taps the nearest view that takes taps holding the text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        AppStart.tap(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Fills the card sheet the screen shows (Ana Ruiz, 12/30, 123) with the number and taps pay. */
    static void payWithCard(FragmentActivity screen, String number) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CreditCardPaymentFragment) sheet = ((CreditCardPaymentFragment) fragment).getDialog();
        }
        ((EditText) sheet.findViewById(R.id.editTxt_card_number)).setText(number);
        ((EditText) sheet.findViewById(R.id.editTxt_card_firstname)).setText("Ana");
        ((EditText) sheet.findViewById(R.id.editTxt_card_lastname)).setText("Ruiz");
        EditText expiry = sheet.findViewById(R.id.EditText_expire_date);
        for (char c : "1230".toCharArray()) expiry.append(String.valueOf(c));
        ((EditText) sheet.findViewById(R.id.EditText_cvv)).setText("123");
        AppStart.tap(sheet.findViewById(R.id.btn_pay_now));
    }

    /** A validated cart (2 mugs, 1 coffee set) and a signed-in customer with a default address. */
    static void signedInCustomerWithCart() {
        SDKUtility.CartLineItemList = Arrays.asList(
                new LineItem("gid://shopify/ProductVariant/2001", "gid://shopify/Product/1001", "Ceramic Mug", "", 2, null, new BigDecimal("14.00"), null, null),
                new LineItem("gid://shopify/ProductVariant/2003", "gid://shopify/Product/1002", "Pour-Over Coffee Set", "", 1, null, new BigDecimal("42.00"), null, null));
        AddressModel home = new AddressModel(null, "1 Main St", "", "5035550100", "", "Ana", "Ruiz", "97214", "United States", "Portland", "Oregon", "US");
        SDKUtility.setCustomer(new CustomerModel("gid://shopify/Customer/1", null, "Ana", "Ruiz", "ana@example.test", home, null, null, null));
    }
}
