/*
 * Hosts the app under Robolectric for tests and for a standalone run. startServer starts the local
 * server and points system properties at it. runScreens marks the network validated and binds
 * ShopifyService, then builds each activity from the intent its predecessor started. The waiting
 * helpers idle the main looper in 50 ms steps and sleep between them, so background threads can
 * finish, until a condition holds or a deadline passes. tap, find and visibleTexts walk the view
 * tree depth first and skip views that aren't VISIBLE, so tests act only on what a user could see.
 */
package co.belvirex.app.store;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import co.belvirex.app.id_voggBfQKf3.services.ShopifyService;
import server.Server;

/**
 * The app's start, with Robolectric as its host: starts the manifest's launcher activity, binds
 * ShopifyService as Android would, idles the loopers, follows each activity the app starts and prints
 * each screen it reaches with its visible texts. The backends are the server stand-in (stubs/server) on
 * 127.0.0.1: the app maker's API base URL setting ({@code plobal.api.base}) points at it, and the shop
 * domain comes from its init reply. Run it with {@code mvn -B -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AppStart {

    /** The device: a phone's screen, tall enough for the home screen's first products. */
    public static final String PHONE = "w411dp-h891dp";

    /**
     * Prints up to four screens to standard output, waiting up to 20 s for each next one; the
     * finally block stops the server even when the run throws.
     */
    @Test
    public void start() throws Exception {
        Server server = startServer();
        try {
            run(System.out, 4, 20000);
        } finally {
            server.stop();
        }
    }

    /** Starts the server stand-in and points the app's backend settings at it. */
    public static Server startServer() throws Exception {
        // Passes 0 for the port; the actual address is then read back through baseUrl() and
        // port().
        Server server = Server.start(0);
        System.setProperty("plobal.api.base", server.baseUrl());
        System.setProperty("scripts.api.base", "http://127.0.0.1:" + server.port());
        System.setProperty("plobal.cdn.base", "http://127.0.0.1:" + server.port());
        // The JVM's TLS trust settings point at a PKCS12 trust store only when the server provides
        // one. These properties are process-wide and stay set after the server stops.
        if (server.trustStore() != null) {
            System.setProperty("javax.net.ssl.trustStore", server.trustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return server;
    }

    /** Starts the app and follows up to {@code maxScreens} activities; returns those reached. */
    public static List<Activity> run(PrintStream out, int maxScreens, long waitMillis) throws Exception {
        return run(out, launchIntent(), maxScreens, waitMillis);
    }

    /** The manifest's launcher intent, as the home screen sends it. */
    static Intent launchIntent() {
        // The first screen is whatever activity the manifest marks as launcher; the package
        // manager returns null when there is none.
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app with the given launcher intent (a link's extras, say) and follows it as run does. */
    public static List<Activity> run(PrintStream out, Intent launch, int maxScreens, long waitMillis) throws Exception {
        List<Activity> screens = new ArrayList<>();
        // Unwraps each controller's activity; the controllers themselves are dropped.
        for (ActivityController<? extends Activity> screen : runScreens(out, launch, maxScreens, waitMillis)) screens.add(screen.get());
        return screens;
    }

    /** As run, but returns the screens' controllers: a test runs a screen's lifecycle through its controller as Android does when another screen covers it and closes. */
    static List<ActivityController<? extends Activity>> runScreens(PrintStream out, Intent launch, int maxScreens, long waitMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device is online: its active network is validated
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the active network validated capabilities, so a check for a validated connection
        // finds one.
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The service is created once, and its binder from onBind is registered for
        // ShopifyService's component, so bindService calls for it connect to this instance.
        ServiceController<ShopifyService> service = Robolectric.buildService(ShopifyService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ShopifyService.class), service.get().onBind(new Intent(app, ShopifyService.class)));

        Intent next = launch;
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        // The loop stops at maxScreens, or when a screen starts nothing within waitMillis. With
        // maxScreens 2, the launcher activity and the one it starts are built; the second screen's
        // next start is still waited for, but it isn't followed.
        while (next != null && screens.size() < maxScreens) {
            // The class comes from the intent's explicit component; asSubclass throws
            // ClassCastException if the class isn't an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume until it is visible.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next).setup();
            Activity activity = screen.get();
            screens.add(screen);
            // The next intent is awaited before printing, so the printed texts include what
            // background loading filled in during the wait.
            next = waitForNextActivity(activity, waitMillis);
            print(out, activity);
        }
        return screens;
    }

    /** Idles the main looper while background work runs, until the activity starts another one. */
    static Intent waitForNextActivity(Activity activity, long waitMillis) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper 50 ms and then sleeps 50
        // ms of real time, so a 20000 ms wait makes at most about 400 rounds.
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so later calls won't see it
            // again; intents without a component are skipped and lost.
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started;
            Thread.sleep(50);
        }
        // Null means nothing was started in time.
        return null;
    }

    /** Idles the main looper while background work runs, until the activity shows the text; returns its visible texts. */
    public static Set<String> waitForText(Activity activity, String text, long waitMillis) throws InterruptedException {
        // The texts are checked once before waiting, so an already shown text returns at once.
        Set<String> texts = visibleTexts(activity.getWindow().getDecorView());
        long end = System.currentTimeMillis() + waitMillis;
        while (!texts.contains(text) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts = visibleTexts(activity.getWindow().getDecorView());
            Thread.sleep(50);
        }
        // The last texts are returned even when the deadline passed without the text, so callers
        // assert with contains.
        return texts;
    }

    /** Taps the visible view showing the text (its nearest clickable view), as a user would. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text within root (a dialog's or sheet's views). */
    public static void tap(View root, String text) {
        // find returns the first match in depth-first order, so when a text is shown twice, the
        // earlier one in the tree is tapped.
        View view = find(root, text);
        if (view == null) throw new AssertionError("no visible \"" + text + "\" in " + visibleTexts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view);
        // Idles 100 ms of looper time, so the work the click posts runs before the caller goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the view as a user does: only a view shown on the screen, with a width and a height, takes the tap. */
    public static boolean tap(View view) {
        // A zero width or height means the view has no area on the screen, so a user couldn't hit
        // it.
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            // The message gives the cause: null, not shown, or the view's size in pixels.
            throw new AssertionError("a user can't tap " + view + (view == null ? "" : view.isShown() ? ": " + view.getWidth() + "x" + view.getHeight() + " px" : ": not shown"));
        }
        // performClick returns true only when a click listener was called.
        return view.performClick();
    }

    /** Opens the screen the app started last (after waiting up to waitMillis for it), as Android would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type, long waitMillis) throws InterruptedException {
        // An intent for another class, or no intent at all, fails the test; either way, the intent
        // has already been consumed.
        Intent next = waitForNextActivity(from, waitMillis);
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started: " + next);
        // setup runs the new screen's lifecycle; its controller isn't kept.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static View find(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the search stops there; ancestors
        // above the starting view aren't checked.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Compares the whole trimmed text, so a label surrounded by spaces matches but one that
        // merely contains the text does not.
        if (view instanceof TextView && ((TextView) view).getText() != null && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void print(PrintStream out, Activity activity) {
        // The finished mark flags a screen that has called finish by the time it is printed.
        out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : visibleTexts(activity.getWindow().getDecorView())) out.println("   " + text);
    }

    public static Set<String> visibleTexts(View root) {
        // A LinkedHashSet keeps the texts in tree order and drops duplicates, so a text shown
        // twice appears once.
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out and the rest are trimmed, matching the way find compares
            // texts.
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
