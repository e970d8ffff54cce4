/*
 * Starts a browser view intent for a link, through one shared instance.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a web link (a banner's web_url) in the device's browser.
 */
public class BrowserLauncher {

    public static final BrowserLauncher INSTANCE = new BrowserLauncher();

    public void open(Context context, String url) {
        // A null or empty link opens nothing.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
