/*
 * Bound service that exposes one Messenger and passes every incoming Message to
 * AppHelper.handleMessage, with this service as the context. Messages for which handleMessage
 * returns false fall through to the default Handler. onStartCommand returns START_STICKY, so after
 * being started the system may recreate the service if it is killed.
 */
package co.belvirex.app.id_voggBfQKf3.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

public class ShopifyService extends Service{

    Messenger replyMessenger;
    AppHelper appConfig;


    @Override
    public void onCreate() {
        super.onCreate();
        // Handler is built without a Looper, so it binds to the thread running onCreate, the main
        // thread, and every message is handled there.
        replyMessenger = new Messenger(new IncomingMessageHandler());
        appConfig = AppHelper.getInstance();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Every client that binds gets the binder of this same Messenger, created in onCreate.
        return replyMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return START_STICKY;
    }


    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            if(!appConfig.handleMessage(ShopifyService.this,msg)) {
                super.handleMessage(msg);
            }
        }
    }
}
