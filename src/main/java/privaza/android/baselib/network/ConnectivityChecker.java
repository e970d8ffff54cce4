/*
 * Answers whether the device currently has network access, through one shared instance that keeps
 * the application context. isOnline first asks whether the mobile or Wi-Fi network is connected,
 * then on API 23 and above replaces that answer with whether the active network is validated;
 * isConnected and isNetworkAvailable both return that same result. isLoggedIn only reports a flag
 * held in AppConfig.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import privaza.android.baselib.analytics.AppConfig;

public class ConnectivityChecker{

    private static ConnectivityChecker instance = null;
    private static Context appContext;


    /**
     * Only the first call's context is used; storing its application context keeps the static
     * field from holding on to an activity.
     */
    public static ConnectivityChecker getInstance(Context context ){
        if(instance == null){
            appContext = context.getApplicationContext();
            instance = new ConnectivityChecker();
        }

        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)appContext .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connectionState = false;
        if(cm != null){
          try {
              NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
              if(netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED){
                  netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                  if(netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED){
                      connectionState = false;
                  }else{
                      connectionState = true;
                  }
              }else{
                  connectionState = true;
              }

                  // Android 6.0 and above: require a validated active network
                  if(Build.VERSION.SDK_INT >= 23) {

                      // This assignment discards the mobile/Wi-Fi result, so on these versions a
                      // connected but unvalidated network reports false.
                      NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                      connectionState = networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                  }
          }catch (Exception e){
              // Any exception raised while querying the manager gives false; a missing
              // connectivity service gives false as well.
              e.printStackTrace();
              connectionState = false;
          }
        }
        return connectionState;
    }

    public boolean isConnected() {
        return isOnline();
    }

    public boolean isNetworkAvailable() {
        return isOnline();
    }

    /** Whether a customer is signed in, for the screens that ask this object. */
    public boolean isLoggedIn() {
        return AppConfig.isLoggedIn;
    }

}
