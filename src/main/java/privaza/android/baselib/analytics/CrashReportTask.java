/*
 * Logs a given exception at error level on an AsyncTask background thread, tagged with an app id,
 * the context's package name and a screen name. Nothing is sent anywhere else; execute() starts it
 * and doInBackground does all the work.
 */
package privaza.android.baselib.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Reports a caught exception off the main thread, with the app's id and the screen it came from.
 */
public class CrashReportTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final Exception exception;
    private final String appId;
    private final String apiKey;
    private final String screen;

    public CrashReportTask(Context context, Exception exception, String appId, String apiKey, String screen) {
        this.context = context;
        this.exception = exception;
        this.appId = appId;
        this.apiKey = apiKey;
        this.screen = screen;
    }

    @Override
    protected Void doInBackground(String... params) {
        // A null context still logs, just with an empty package name.
        String where = context != null ? context.getPackageName() : "";
        // Log.e prints the exception's stack trace after a message shaped like "app <appId>
        // <package> screen ExceptionActivity".
        Log.e("CrashReportTask", "app " + appId + " " + where + " screen " + screen, exception);
        return null;
    }
}
