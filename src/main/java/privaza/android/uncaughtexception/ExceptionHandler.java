/*
 * uncaughtException writes the full stack trace to a string, then puts it, the app id, the device
 * maker and model, and the OS release under separate extras before starting the screen and killing
 * the process.
 */
package privaza.android.uncaughtexception;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The default handler for uncaught exceptions: opens ExceptionActivity with the error, the app's
 * id and the device, and ends the crashed process. The screen's send button broadcasts the report
 * under ExceptionCallbacks.actionName.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

  private final Context context;
  private final String appId;

  public ExceptionHandler(Context context, String appId) {
    // Keeps the application context, so the handler doesn't hold on to the activity that was
    // passed in.
    this.context = context.getApplicationContext();
    this.appId = appId;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    StringWriter error = new StringWriter();
    throwable.printStackTrace(new PrintWriter(error));
    Intent intent = new Intent(context, ExceptionActivity.class);
    intent.putExtra("error", error.toString());
    intent.putExtra("app_id", appId);
    intent.putExtra("deviceInfo", Build.MANUFACTURER + " " + Build.MODEL);
    intent.putExtra("firmware", Build.VERSION.RELEASE);
    // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK clears the
    // task's existing activities so only the report screen remains.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    context.startActivity(intent);
    // Runs after startActivity has handed the request to the system; no other handler is called,
    // so the thread's exception ends here.
    Process.killProcess(Process.myPid());
  }
}
