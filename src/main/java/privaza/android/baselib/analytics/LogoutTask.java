/*
 * Clears the stored user and social sign-in details on a background thread. Then, back on the main
 * thread, it broadcasts "logout_broadcast" so listening screens can react.
 */
package privaza.android.baselib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import privaza.android.baselib.model.UserBasicInfo;

/**
 * Signs the social (Facebook) user out of the app: forgets the user's details and tells the open
 * screens through the "logout_broadcast".
 */
public class LogoutTask extends AsyncTask<Void, Void, Void> {

    /**
     * Kept until onPostExecute, so the broadcast goes out only after every user field has been set
     * to null.
     */
    private final Context context;

    public LogoutTask(Context context, String credential1, String credential2) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UserBasicInfo.setPlobalUserId(null);
        UserBasicInfo.setPlobalAccessToken(null);
        UserBasicInfo.setFbUserName(null);
        UserBasicInfo.setFbUserId(null);
        UserBasicInfo.setFbUserEmail(null);
        UserBasicInfo.setFbAccessToken(null);
        UserBasicInfo.setUserProfilePicture(null);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        context.sendBroadcast(new Intent("logout_broadcast"));
    }
}
