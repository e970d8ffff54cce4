/*
 * Sends asynchronous GET and JSON POST requests through one loopj AsyncHttpClient and hands every
 * outcome to the ResponseHandler passed at construction. Headers set with addHeader or
 * setBasicAuth are stored on that client, so they go out with the requests made after them.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.util.Base64;

import org.apache.http.entity.StringEntity;

import privaza.android.baselib.analytics.Logger;

public class AsyncRequestSender {
    com.loopj.android.http.AsyncHttpClient client = null;
    ResponseHandler handler = null;
    private final String tag = "NetworkRequestSender";

    public AsyncRequestSender(ResponseHandler handler) {
        client = new com.loopj.android.http.AsyncHttpClient();
        client.setTimeout(120000);

        this.handler = handler;
    }

    public void get(String url) {
        Logger.debug("appdebug","GET " + url);
        client.get(url, handler);
    }

    public void post(Context context, String url, String body) {
        try {
            Logger.debug("appdebug","POST " + url);
            StringEntity entity = new StringEntity(body);
            client.post(context, url, entity, "application/json", handler);
        }catch (Exception e){
            // If the body cannot be turned into an entity, the trace is printed, no request is
            // made and the handler is never called.
            e.printStackTrace();
        }
    }

    public void addHeader(String name, String value){
        client.addHeader(name,value);
    }

    public void setBasicAuth(String username, String password){
        String credentials = username + ":" + password;
        // NO_WRAP keeps the Base64 text on one line, so no newline ends up inside the header
        // value.
        String base64EncodedCredentials =
                "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        client.addHeader("Authorization", base64EncodedCredentials);
    }


}
