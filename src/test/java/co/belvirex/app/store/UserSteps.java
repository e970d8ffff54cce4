/*
 * Acts as a user would on screens Robolectric created: taps resolved by text, started intents
 * turned into live activities, and push notifications followed to a target screen. Activities
 * built by open are recorded in the static task list, which closeTask destroys and empties, as
 * Android does when a new task replaces the old one. tapPushNotification relies on both: it closes
 * the current screens before following the notification's intent.
 */
package co.belvirex.app.store;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import co.belvirex.app.id_voggBfQKf3.background.PAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** A user's steps from the app's start (AppStart) against the server stand-in: drawer, taps, pushes. */
public abstract class UserSteps extends FromMainMenu {

    /** Taps the view showing the text, through the nearest view that takes taps. */
    protected static void tap(View root, String text) {
        // The text is often drawn by a child with no listener. Climbing parents reaches the row or
        // button that handles the tap, or reaches null when no ancestor handles it.
        View view = AppStart.find(root, text);
        while (view != null && !view.hasOnClickListeners()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        AppStart.tap(view);
    }

    /** The activity the screen (or the app, from its own context) started last. */
    protected static Intent started(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Starts made through the application context are recorded on the application's shadow,
        // not the screen's, so the application is asked when the screen has none.
        return next != null ? next : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity the screen started, created as Android would. */
    protected static Activity follow(Activity from) throws Exception {
        return open(started(from));
    }

    protected static Activity open(Intent intent) throws Exception {
        // Needs an explicit intent, because the component's class name picks the activity type.
        // setup then runs the new screen through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        task.add(screen);
        return screen;
    }

    /** The screens opened here since the task was last replaced. */
    private static final List<Activity> task = new ArrayList<>();

    /** Closes the screens as Android does when a new task replaces theirs. */
    protected static void closeTask(Activity... screens) {
        task.addAll(Arrays.asList(screens));
        // Screens already destroyed are skipped, so none is destroyed twice. The list is static,
        // so screens opened earlier in the same process are closed too.
        for (Activity screen : task) if (!screen.isDestroyed()) new Instrumentation().callActivityOnDestroy(screen);
        task.clear();
    }

    /**
     * A push data message linking to the url arrives and its notification is tapped: the task of
     * the screens open is replaced (the notification's intent clears it), and the screens the app
     * opens are followed until it starts one of the given type, whose intent is returned.
     */
    protected static Intent tapPushNotification(String url, Class<? extends Activity> until, Activity... open) throws Exception {
        return tapPushNotification(url, new Bundle(), until, open);
    }

    /** As above, the push carrying more data (a live stream's stream_id, say). */
    protected static Intent tapPushNotification(String url, Bundle data, Class<? extends Activity> until, Activity... open) throws Exception {
        // The caller's bundle is changed in place, and any title, message or wzrk_dl it already
        // held is overwritten.
        data.putString("title", "Juniper & Oak");
        data.putString("message", "Have a look");
        data.putString("wzrk_dl", url);
        Robolectric.buildService(PAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> posted = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification posted last is the one this message produced. Its content intent is
        // read back without being sent.
        Intent next = Shadows.shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        closeTask(open);
        // At most four hops are followed. If the target type has not been reached by then, the
        // last intent is returned whatever its type.
        for (int i = 0; i < 4 && !next.getComponent().getClassName().equals(until.getName()); i++) {
            next = AppStart.waitForNextActivity(open(next), 10000);
        }
        return next;
    }
}
