/*
 * Receives a broadcast carrying a "referrer" extra and stores it, prefixed with the deep_link_host
 * string and a slash, in the app's private preferences under the deeplink_referrer_url key.
 */
package co.belvirex.app.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import privaza.android.baselib.analytics.Logger;

public class ReferrerListener extends BroadcastReceiver {
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (intent != null) {

            String rawReferrerString = intent.getStringExtra("referrer");

            // A null intent or missing extra stores nothing; e.g. a referrer of abc is saved as
            // the host string followed by /abc.
            if (rawReferrerString != null) {
                Logger.debug("Deeplinking", "Received the following intent " + rawReferrerString);
                String referrerUrl = context.getString(R.string.deep_link_host) + "/" + rawReferrerString;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(context.getString(R.string.deeplink_referrer_url), referrerUrl);
                // commit() writes synchronously before onReceive returns.
                editor.commit();

                Logger.debug("Deeplinking", "deeplink_referrer_url stored in shared pref " + referrerUrl);
            } else {
                Logger.debug("Deeplinking", "rawReferrerString == null ");
            }

        }

    }

}
