/*
 * Base activity that, on creation, loads the app's private shared preferences and two library
 * singletons, then starts and binds ShopifyService so subclasses can talk to it over a Messenger.
 * When the binding connects, the binder is wrapped in serviceMessenger and
 * onShopifyServiceConnected is called. From then on, sendMessage posts Message objects to the
 * service, with an optional Messenger for replies. Subclasses override the two empty hooks to
 * react to connection changes, and the binding is released in onDestroy.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import co.belvirex.app.id_voggBfQKf3.services.ShopifyService;

import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.LocaleHelper;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.network.ConnectivityChecker;

public class BaseServiceActivity extends AppCompatActivity {

    protected SharedPreferences preferences;
    protected PlobalFunctions appManager;
    protected ConnectivityChecker cacheManager;
    /**
     * Set only inside the connection callbacks: it stays null until the service reports it is
     * connected, and it is cleared again on disconnect.
     */
    private Messenger serviceMessenger = null;
    /**
     * Created once in bindShopifyService. Its non-null value prevents a second bind and is the
     * only thing sendMessage checks before sending.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Instantiates a new Base activity.
     */
    public BaseServiceActivity() {
        // Runs in the constructor, before onCreate, so the locale is applied while the activity is
        // still being built.
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences file is named after the package and opened in private mode. saveBoolean
        // writes here, so it must not be called before onCreate.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        appManager = PlobalFunctions.getInstance(getApplicationContext());
        cacheManager = ConnectivityChecker.getInstance(getApplicationContext());
        // Binding happens last, so the fields above are set before any connection callback can
        // reach a subclass hook.
        bindShopifyService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unbinding is ignored, for example when the bind never succeeded or
        // was already undone in onServiceDisconnected.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    public void sendMessage(int msgType, Bundle bundle, Messenger messenger) {
        // Only the connection object is checked here. Any exception raised while building or
        // sending the message is passed to CrashReportTask instead of being thrown to the caller.
        if (serviceConnection == null) return;
        try {
            Message msg = new Message();
            msg.what = msgType;
            msg.setData(bundle);
            // replyTo gives the service a Messenger to answer on; callers pass null when no reply
            // is wanted.
            msg.replyTo = messenger;
            serviceMessenger.send(msg);
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
        }
    }

    private void bindShopifyService() {
        try {
            if (serviceConnection == null) {
                // The service is started before binding. The bind below uses flag 0 rather than
                // auto-create, so it only connects to a service that is already running.
                startService(new Intent(this, ShopifyService.class));
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className,
                                                   IBinder binder) {
                        serviceMessenger = new Messenger(binder);
                        // The subclass hook runs after serviceMessenger is set, so sendMessage can
                        // already be used from inside it.
                        onShopifyServiceConnected(className, binder);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName className) {
                        // This is called when the connection with the service has been
                        // unexpectedly disconnected -- that is, its process crashed.
                        serviceMessenger = null;
                        unbindService(serviceConnection);
                        onShopifyServiceDisconnected(className);
                    }
                };
                bindService(new Intent(this, ShopifyService.class), serviceConnection, 0);
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
        }
    }

    protected void onShopifyServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    protected void onShopifyServiceDisconnected(ComponentName componentName) {

    }

    /**
     * Null or empty keys are ignored. apply() commits the change in memory at once and writes it
     * to disk asynchronously.
     */
    public void saveBoolean(String key, boolean boolValue) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, boolValue);
        editor.apply();
    }
}
