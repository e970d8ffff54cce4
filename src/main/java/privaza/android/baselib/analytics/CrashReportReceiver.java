/*
 * Turns a crash report broadcast into an Exception whose message carries the error, device and
 * firmware extras. It hands that Exception to CrashReportTask, which logs it off the main thread.
 */
package privaza.android.baselib.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the crash screen's report (ExceptionCallbacks.actionName: error, app_id, deviceInfo,
 * firmware) to the crash reporting, as CrashReportTask reports a caught exception.
 */
public class CrashReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra appears as the text "null". The Exception is built here, so its stack
        // trace is this receiver's and not the crash's.
        Exception report = new Exception(intent.getStringExtra("error") + "\ndevice: " + intent.getStringExtra("deviceInfo")
                + ", Android " + intent.getStringExtra("firmware"));
        new CrashReportTask(context, report, intent.getStringExtra("app_id"), ClientCredentials.apiKey, "ExceptionActivity").execute();
    }
}
