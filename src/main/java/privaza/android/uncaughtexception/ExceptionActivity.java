/*
 * Shows a full-window error screen that cannot be closed by the back key or by touching outside
 * it. Four string extras are read from the launching intent. When the send button is tapped, the
 * activity finishes and broadcasts those values under ExceptionCallbacks.actionName.
 */
package privaza.android.uncaughtexception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ExceptionActivity extends Activity {

  String errorMessage;
  String appId;
  String deviceInfo;
  String firmware;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setFinishOnTouchOutside(false);
    setContentView(ResourceIds.LayoutIds.errorScreenLayout);
    Intent intent = getIntent();
    errorMessage = intent.getStringExtra("error");
    appId = intent.getStringExtra("app_id");
    deviceInfo = intent.getStringExtra("deviceInfo");
    firmware = intent.getStringExtra("firmware");

    // The layout must contain this button id; otherwise findViewById returns null and the next
    // line throws.
    Button send = (Button) findViewById(ResourceIds.ViewIds.sendButtonId);
    send.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // finish only schedules the close, so the broadcast below still runs.
        finish();
        Intent intent = new Intent();
        intent.setAction(ExceptionCallbacks.actionName);
        // toString throws if the "error", "deviceInfo" or "firmware" extra was missing, so the
        // launcher must supply them. app_id is passed through as is and may be null.
        intent.putExtra("error", errorMessage.toString());
        intent.putExtra("app_id", appId);
        intent.putExtra("deviceInfo", deviceInfo.toString());
        intent.putExtra("firmware", firmware.toString());
        sendBroadcast(intent);
      }
    });
  }


  /**
   * The empty body keeps the back key from closing the screen.
   */
  @Override
  public void onBackPressed() {
  //no back action
  }
}
