/*
 * Base for tests that drive the app against a local server. A fresh server is started before each
 * test and stopped after it, and restartWith swaps it mid-test for one that serves an edited
 * store.json. The remaining helpers act on screens, and idle advances the main looper in step with
 * real time so background network work can finish between UI steps.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;
import ecommerce.plobalapps.shopify.common.Utility;
import server.Server;

/** Tests that run the app against the server stand-in: it runs for each test; the start's printout is dropped. */
public abstract class WithServerStandIn {

    protected Server server;
    /**
     * Output written here goes to an in-memory buffer that is never read.
     */
    protected final PrintStream out = new PrintStream(new ByteArrayOutputStream());

    @Before
    public void startServer() throws Exception {
        server = AppStart.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends a query to the server stand-in's Storefront API with the token the app stored; returns the reply. */
    protected JSONObject storefront(String query) throws Exception {
        // Posts a raw GraphQL body with the key the app itself stored, so the query runs as the
        // app's would. The whole JSON reply is returned, not just its data.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "graphql").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/graphql");
        connection.setRequestProperty("X-Shopify-Storefront-Access-Token", Utility.getInstance(RuntimeEnvironment.getApplication()).get_Sdk_api_key());
        connection.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Restarts the server stand-in on a copy of store.json with texts replaced, each followed by its replacement (other store settings). */
    protected void restartWith(String... fromTo) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/store.json")), StandardCharsets.UTF_8);
        // Pairs are applied in order and each one replaces every occurrence, so later pairs see
        // earlier replacements. A missing source text fails the assertion, and an odd number of
        // arguments fails on the missing replacement.
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(fromTo[i], json.contains(fromTo[i]));
            json = json.replace(fromTo[i], fromTo[i + 1]);
        }
        File store = File.createTempFile("store", ".json");
        store.deleteOnExit();
        Files.write(store.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The running server is stopped first, and the @After then stops the new one.
        server.stop();
        // The property points only this start at the edited file. Because it is cleared in
        // finally, later servers, such as the next test's, serve the default store again.
        System.setProperty("server.store", store.getPath());
        try {
            server = AppStart.startServer();
        } finally {
            System.clearProperty("server.store");
        }
    }

    /** Taps the home's search bar, which opens the barcode screen (the store's scanner is on), types the text there and taps its search; returns that screen. */
    protected static BarcodeCaptureActivity searchOnTheScanner(Activity home, String text) throws Exception {
        AppStart.tap(home.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout));
        BarcodeCaptureActivity scanner = AppStart.openNext(home, BarcodeCaptureActivity.class, 3000);
        ((EditText) scanner.findViewById(R.id.barcode_search_editText)).setText(text);
        AppStart.tap(scanner.findViewById(R.id.barcode_search_imageView));
        return scanner;
    }

    /** The toolbar's button that opens the drawer. */
    protected static View drawerButton(Activity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The first ImageButton among the toolbar's children is taken as the drawer toggle. The
        // method returns null when there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        return null;
    }

    /** Draws 40 frames of the screen, so that a drawer slides open or shut. */
    protected static void slide(Activity screen) throws InterruptedException {
        // Drawing to a 1×1 bitmap is enough to run each frame's animation step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            screen.getWindow().getDecorView().draw(canvas);
            idle(16);
        }
    }

    /** Runs the main looper while background work runs. */
    protected static void idle(long millis) throws InterruptedException {
        // Each pass advances the looper's clock by 50 ms and then sleeps 50 ms of real time, so
        // other threads progress alongside. The check comes first, so any positive wait runs at
        // least one pass: idle(16) advances 50 ms, and slide's 40 frames advance about 2 s.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
