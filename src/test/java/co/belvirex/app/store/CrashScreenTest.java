/*
 * Starts the app to the main menu and makes a runnable posted to the main looper throw. The
 * exception is handed to the default uncaught handler as Android would do. The ExceptionActivity
 * that opens must carry the message, and tapping Send must produce a CrashReportTask log entry for
 * that screen and exception.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import privaza.android.uncaughtexception.ExceptionActivity;

/** An uncaught exception opens the crash screen, whose Send hands the report to the crash reporting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CrashScreenTest extends WithServerStandIn {

    @Test
    public void anExceptionOnTheMainThreadOpensTheCrashScreenAndSendReportsIt() throws Exception {
        // With two screens started, index 1 is the main menu, from which the crash screen is
        // expected to be started.
        Activity main = AppStart.run(out, 2, 20000).get(1);
        // The runnable throws only when the looper runs it, inside the idle call below.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("Broken on the main thread");
        });
        try {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Reaching this line means idle returned normally, so the posted runnable never threw.
            fail("the exception did not reach the main looper");
        } catch (IllegalStateException e) {
            // Android hands an uncaught exception to the default handler
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
        }
        // Waits up to 5 s for main to start ExceptionActivity and builds it.
        ExceptionActivity crash = AppStart.openNext(main, ExceptionActivity.class, 5000);
        // The error extra must hold the thrown exception's message.
        assertTrue(crash.getIntent().getStringExtra("error").contains("Broken on the main thread"));
        AppStart.tap(crash, "Send");
        long end = System.currentTimeMillis() + 10000;
        // For up to 10 s, steps the looper and sleeps in 50 ms steps until the report is logged.
        while (!reported() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(reported());
    }

    /**
     * True when a CrashReportTask log entry ends with the screen name and its throwable's message
     * holds the thrown text. An entry with no throwable would make this throw rather than return
     * false.
     */
    private static boolean reported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReportTask")) {
            if (item.msg.endsWith("screen ExceptionActivity") && item.throwable.getMessage().contains("Broken on the main thread")) return true;
        }
        return false;
    }
}
