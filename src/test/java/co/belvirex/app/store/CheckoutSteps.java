/*
 * Drives a purchase as a user would. checkout adds each named product from Home and taps the
 * cart's Checkout, and payOnTheWeb then completes the web checkout that tap opened and returns the
 * confirmation screen, so checkout must run first. fill and tap act on views found by hint,
 * drop-down item or shown text, and field searches the view tree depth-first.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;

/** A shopper's steps from the main menu to a placed order: products added on their pages, the cart's Checkout, the web checkout. */
public abstract class CheckoutSteps extends FromMainMenu {

    /** Opens each product from the home screen, taps its Add to cart, then opens the drawer's Cart and taps Checkout. */
    protected static void checkout(MainMenuTypeSeven main, String... products) throws Exception {
        openDrawerItem(main, "Home");
        for (String title : products) {
            AppStart.waitForText(main, title, 10000);
            tap(main, title);
            // Builds the product page from the intent the tap started. The page is finished after
            // adding, so the next product is opened from the home screen again.
            Activity page = follow(main);
            AppStart.waitForText(page, "Add to cart", 10000);
            tap(page, "Add to cart");
            // Gives the add-to-cart request time to complete before the page is closed.
            idle(2000);
            page.finish();
        }
        openDrawerItem(main, "Cart");
        AppStart.waitForText(main, "Checkout", 10000);
        tap(main, "Checkout");
        // Waits for the cart to react to Checkout before payOnTheWeb looks for the started
        // activity.
        idle(6000);
    }

    /**
     * Goes through the web checkout the cart opened, as its web view does: loads the page with the headers the
     * app gave it, sends the page's form (address and standard rate), follows the thank-you page; then opens the
     * confirmation the app starts once the web checkout hands back its result.
     */
    protected static Activity payOnTheWeb(MainMenuTypeSeven main) throws Exception {
        // The Checkout tap must have started MainActivityContainer, the screen that hosts the
        // checkout web view.
        Intent opened = AppStart.waitForNextActivity(main, 15000);
        assertEquals(MainActivityContainer.class.getName(), opened.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(MainActivityContainer.class, opened).setup().get();
        WebView webView = web.findViewById(R.id.webview_1_webview);
        // Polls every 100 ms for up to 15 s until the web view has recorded a URL, since it may be
        // loaded after setup.
        for (long end = System.currentTimeMillis() + 15000; Shadows.shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end; ) idle(100);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        // A Robolectric WebView only records what it is asked to load, so the page is fetched by
        // hand with the extra headers the app passed alongside the URL.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = Shadows.shadowOf(webView).getLastAdditionalHttpHeaders();
        // The headers map is null when the app loaded the URL without extra headers.
        if (headers != null) headers.forEach(page::setRequestProperty);
        assertEquals(200, page.getResponseCode());
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the app's
        // WebViewClient as the next navigation.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write("firstName=Mia&lastName=Lund&address1=12+Pine+St&city=Portland&province=Oregon&country=United+States&zip=97205&shipping_rate=standard"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        // Resolves Location against the checkout URL, so a path-only value gets the checkout
        // page's scheme and host. The app's client then reacts to the thank-you page as it would
        // in a browser.
        Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new URL(new URL(url), post.getHeaderField("Location")).toString());
        // Waits up to 15 s for the web screen to finish itself once it has seen the thank-you
        // page.
        for (long end = System.currentTimeMillis() + 15000; !web.isFinishing() && System.currentTimeMillis() < end; ) idle(100);
        // Separately built activities do not pass results to each other, so the web screen's
        // result code and intent are delivered to main for the original intent.
        Shadows.shadowOf(main).receiveResult(opened, Shadows.shadowOf(web).getResultCode(), Shadows.shadowOf(web).getResultIntent());
        Intent confirmation = AppStart.waitForNextActivity(main, 15000);
        assertEquals(OnePageCheckoutActivity.class.getName(), confirmation.getComponent().getClassName());
        // The result must make main start OnePageCheckoutActivity, which is built and must show
        // the success text within 15 s.
        Activity done = Robolectric.buildActivity(OnePageCheckoutActivity.class, confirmation).setup().get();
        assertTrue(AppStart.waitForText(done, "Your payment was successful", 15000).contains("Your payment was successful"));
        return done;
    }

    /** Fills a form as a user does: types into the field with the label as its hint, or picks the item from the drop-down holding it. */
    protected static void fill(View form, String... labelsAndValues) {
        // Arguments alternate label and value, so k steps by 2. For example ("City", "Portland",
        // "Country", "United States") fills two fields.
        for (int k = 0; k < labelsAndValues.length; k += 2) {
            // Passes the value as well, because a drop-down is found by holding the value rather
            // than by a label.
            View field = field(form, labelsAndValues[k], labelsAndValues[k + 1]);
            if (field instanceof EditText) {
                ((EditText) field).setText(labelsAndValues[k + 1]);
            } else {
                Spinner spinner = (Spinner) field;
                // Selects every position whose item equals the value, so with duplicate items the
                // last match stays selected.
                for (int i = 0; i < spinner.getCount(); i++) if (labelsAndValues[k + 1].equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
            }
            // Runs pending main-thread work, such as text watchers and selection listeners, before
            // the next field is filled.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches depth-first and returns the first match: an EditText by hint, the EditText inside a
     * TextInputLayout by the layout's hint, or a Spinner holding the item. Views that are not
     * visible are skipped together with all their children, and the result is null when nothing
     * matches.
     */
    private static View field(View view, String label, String item) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof EditText && label.equals(String.valueOf(((EditText) view).getHint()))) return view;
        // The hint lives on the TextInputLayout, not its EditText, so the layout is matched and
        // its EditText returned.
        if (view instanceof TextInputLayout && label.equals(String.valueOf(((TextInputLayout) view).getHint()))) return ((TextInputLayout) view).getEditText();
        if (view instanceof Spinner) for (int i = 0; i < ((Spinner) view).getCount(); i++) if (item.equals(((Spinner) view).getItemAtPosition(i))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = field(((ViewGroup) view).getChildAt(i), label, item);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a user does: the click goes to the view around it that takes clicks. */
    protected static void tap(Activity screen, String text) {
        View view = AppStart.find(screen.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) view = (View) view.getParent();
        // Fails with the text as its message when no clickable ancestor exists or the tap is not
        // taken.
        assertTrue(text, view != null && AppStart.tap(view));
    }
}
