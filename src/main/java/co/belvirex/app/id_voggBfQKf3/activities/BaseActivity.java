/*
 * Every screen extends this class, and its onCreate must run before the subclass calls
 * setContentView, because that override adds the logo view created there. Requests go to the
 * service through sendMessageTo, and any sent before the binding completes wait in
 * pendingMessages. When the service connects, these waiting requests are sent in order before the
 * subclass hook runs. The two receivers are registered in onCreate and unregistered in onDestroy,
 * where the service is also unbound. The remaining members are the shared toolbar menu, the
 * live-stream and chat buttons, dialogs and preference writes.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import co.belvirex.app.id_voggBfQKf3.services.ShopifyService;
import co.belvirex.app.store.R;

import ecommerce.privaza.shopify.common.PAEventLogger;
import io.intercom.android.sdk.Intercom;
import io.reactivex.disposables.CompositeDisposable;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.LocaleHelper;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.DialogClickListener;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * Base of the app's screens: binds ShopifyService as a Messenger service and hands the binding to
 * the subclass's onServiceConnected, sends numbered requests to it, holds the toolbar, and opens the
 * maintenance, force-update and free-trial screens when the matching broadcasts arrive.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The preferences file named after the package, the same file PreferenceUtils reads.
     */
    protected SharedPreferences prefs;
    protected PlobalFunctions appConfig;
    protected ConnectivityChecker connectivity;
    protected Toolbar toolbar;
    protected ImageView logoView;
    protected TextView cartEditText;
    protected SharedPreferences.Editor prefsEditor;
    /**
     * Cleared in onDestroy, which disposes every subscription a screen added to it.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    protected Animation fadeAnimation;
    protected PAEventLogger eventLogger;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; while it is null,
     * sendMessageTo queues requests instead of sending them.
     */
    private Messenger serviceMessenger = null;
    /** Requests sent before the service is bound (fragments that ask while the screen starts); sent once it is. */
    private final ArrayList<Message> pendingMessages = new ArrayList<>();
    /**
     * Set once by bindShopifyService before bindService is called. If starting the service throws
     * first, it stays null and sendMessageTo drops every request.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Server verdicts sent by the init request: maintenance opens ForceMaintenanceActivity with the
     * server message, force update shows a dialog that only leads to the store page.
     */
    private final BroadcastReceiver verdictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("force_maintenance_broadcast".equals(intent.getAction())) {
                Intent maintenance = new Intent(BaseActivity.this, ForceMaintenanceActivity.class);
                maintenance.putExtra("extra_details", intent.getStringExtra("extra_details"));
                // NEW_TASK with CLEAR_TASK removes every screen of the task, so the maintenance
                // screen is left alone and back can't return to the store.
                maintenance.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(maintenance);
                finish();
            } else if ("force_update_broadcast".equals(intent.getAction())) {
                showForceUpdateDialog(intent.getStringExtra("extra_details"));
            }
        }
    };

    /**
     * The preview flow's free-trial verdict: the expired screen takes the message, error and
     * preview code, and the current screen closes.
     */
    private final BroadcastReceiver freeTrialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent expired = new Intent(BaseActivity.this, FreeTrialExpiredActivity.class);
            // The broadcast's plain extra keys are copied under keys taken from string resources,
            // which the expired screen reads; the preview code is the one extra whose resource key
            // is the same on both sides.
            expired.putExtra(getString(R.string.message), intent.getStringExtra("message"));
            expired.putExtra(getString(R.string.id_error_msg), intent.getStringExtra("error_msg"));
            expired.putExtra(getString(R.string.error_code), intent.getStringExtra("error_code"));
            expired.putExtra(getString(R.string.preview_activity_preview_code), intent.getStringExtra(getString(R.string.preview_activity_preview_code)));
            expired.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(expired);
            finish();
        }
    };

    /**
     * Runs at construction, before any lifecycle callback of the activity.
     */
    public BaseActivity() {
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        appConfig = PlobalFunctions.getInstance(getApplicationContext());
        connectivity = ConnectivityChecker.getInstance(getApplicationContext());
        eventLogger = PAEventLogger.getInstance(getApplicationContext());
        // Created before bindShopifyService and before any subclass setContentView, so the
        // override can always add it to the toolbar.
        logoView = new ImageView(this);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        IntentFilter verdicts = new IntentFilter("force_maintenance_broadcast");
        verdicts.addAction("force_update_broadcast");
        // Registered with the local manager, so only broadcasts sent inside this process through
        // the same manager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(verdictReceiver, verdicts);
        // Not exported: other apps cannot deliver this action to the screen.
        ContextCompat.registerReceiver(this, freeTrialReceiver, new IntentFilter("custom.intent.action.FreeTrial"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs last, so the preferences, config and logger fields are set before any connection
        // callback can use them.
        bindShopifyService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verdictReceiver);
        unregisterReceiver(freeTrialReceiver);
        disposables.clear();
        // The unbind sits in a try because it throws when no binding was ever registered; that
        // exception is swallowed so destruction completes.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Sends request msgType with its data to ShopifyService; the reply goes to messenger.
     */
    public void sendMessageTo(int msgType, Bundle bundle, Messenger messenger) {
        // With no connection object, binding never started, and the request is dropped without a
        // report.
        if (serviceConnection == null) return;
        try {
            Message msg = new Message();
            msg.what = msgType;
            msg.setData(bundle);
            msg.replyTo = messenger;
            // For example, a fragment asking for request 9 while the screen is still starting
            // lands here and is sent later by onServiceConnected, ahead of any request the
            // subclass hook sends.
            if (serviceMessenger == null) {
                pendingMessages.add(msg);
                return;
            }
            serviceMessenger.send(msg);
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends request msgType to ShopifyService without a reply; screens that read the reply
     * override this with their own messenger.
     */
    public void sendMessage(int msgType, Bundle bundle) {
        sendMessageTo(msgType, bundle, null);
    }

    /**
     * Starting the service before binding keeps it running after this screen unbinds; the null
     * check makes sure one screen binds only once.
     */
    private void bindShopifyService() {
        try {
            if (serviceConnection == null) {
                startService(new Intent(this, ShopifyService.class));
                serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder binder) {
                        serviceMessenger = new Messenger(binder);
                        // A send that fails is reported and the loop goes on; the list is cleared
                        // afterwards either way, so a failed request is not retried.
                        for (Message pending : pendingMessages) {
                            try {
                                serviceMessenger.send(pending);
                            } catch (Exception e) {
                                new CrashReportTask(BaseActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                            }
                        }
                        pendingMessages.clear();
                        // Runs after the queue is flushed, so a subclass sees its earlier requests
                        // already delivered.
                        BaseActivity.this.onServiceConnected(className, binder);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName className) {
                        // Later requests queue again until the service reconnects.
                        serviceMessenger = null;
                        BaseActivity.this.onServiceDisconnected(className);
                    }
                };
                bindService(new Intent(this, ShopifyService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hook run on connection, after queued requests are sent; the default does nothing.
     */
    protected void onServiceConnected(ComponentName className, IBinder service) {
    }

    protected void onServiceDisconnected(ComponentName className) {
    }

    /**
     * Takes the layout's toolbar (R.id.toolbar), where it has one, as the action bar, with the
     * logo view in it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // A view can have only one parent, so it is added only while it has none.
            if (logoView.getParent() == null) {
                toolbar.addView(logoView);
            }
        }
    }

    /**
     * The toolbar menu shared by the screens: search, the cart with its count, the cart's edit
     * action and the grid/list switch, all hidden until a screen's onPrepareOptionsMenu shows them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return true;
    }

    /** The toolbar's search item opens the search screen, as the home search bar does. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search screen is a MainActivityContainer opened with the container id and feature
        // name as a JSON string under "feature_details".
        if (item.getItemId() == R.id.action_search) {
            try {
                JSONObject featureDetails = new JSONObject();
                featureDetails.put("container_id", "CONTAINER_SEARCH");
                featureDetails.put("feature_name", getString(R.string.search));
                Intent intent = new Intent(this, MainActivityContainer.class);
                intent.putExtra("feature_details", featureDetails.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (JSONException ignored) {
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Run by the menu screens on resume; screens that show a live-stream button override it.
     */
    protected void hideLiveStreamButton() {
    }

    /**
     * Called when the cached live streams change; the live-stream list overrides it.
     */
    public void onLiveStreamUpdated() {
    }

    /**
     * Layouts without the button give null here, and nothing is changed.
     */
    protected void closeLiveStreamButton() {
        View button = findViewById(R.id.layout_live_Streaming_button);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the layout's live-stream button while live streams are cached; it opens the list.
     */
    protected void restoreLiveStreamingButton() {
        View button = findViewById(R.id.layout_live_Streaming_button);
        if (button == null) return;
        // A missing or empty cached response under "livestreamingresponse" hides the button.
        if (TextUtils.isEmpty(prefs.getString("livestreamingresponse", ""))) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> startActivity(new Intent(this, LiveStreamingListActivity.class)));
    }

    /**
     * The support chat's floating launcher (Intercom) is shown or hidden.
     */
    protected void setupChatButton() {
        // Any exception from the chat client is ignored so the screen goes on without the
        // launcher.
        try {
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the chat launcher, ignoring any exception just as setupChatButton does.
     */
    protected void closeFloatingWidget() {
        try {
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        } catch (Exception e) {
        }
    }

    public void setStyledTitle(Spanned title) {
        setTitle(title);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Shows a message with one confirm button; the callback, when given, runs on confirm.
     */
    public void showConfirmDialog(String message, boolean cancelable, final DialogClickListener callback) {
        // The OK button dismisses the dialog whether or not a callback was given.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPositiveClick();
                        }
                    }
                })
                .show();
    }

    /**
     * The cart's items as kept by the session.
     */
    public ArrayList<ShoppingCartItem> getSimpleCartItems() {
        return AppSession.getInstance(this).getShoppingCart();
    }

    /**
     * The server asks for a newer app: the dialog can't be dismissed and leads to the store page.
     */
    public void showForceUpdateDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store address is the base URL from resources with the package name
                        // appended; the screen then closes.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + getPackageName())));
                        finish();
                    }
                })
                .show();
    }

    /**
     * Text made only of spaces counts as empty; the field itself must not be null.
     */
    public boolean isFieldEmpty(EditText field) {
        return TextUtils.isEmpty(field.getText().toString().trim());
    }

    /**
     * A null or empty key is ignored. apply writes in the background, so a read straight after
     * sees the new value in memory even before it reaches disk.
     */
    public void saveBoolean(String key, boolean boolValue) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, boolValue);
        editor.apply();
    }

    /**
     * Same rules as saveBoolean: empty keys are skipped and the write is applied in the
     * background.
     */
    public void saveString(String key, String value) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A receiver a screen registers and unregisters with its own lifecycle (the search screen, for
     * "category_broadcast"). Being static it holds no screen, and its callers show nothing it must
     * do beyond receiving, so onReceive is left empty.
     */
    public static class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
