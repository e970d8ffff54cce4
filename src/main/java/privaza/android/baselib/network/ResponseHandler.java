/*
 * Abstract loopj response handler whose retry, success and failure callbacks do nothing, so
 * subclasses override only the ones they need.
 */
package privaza.android.baselib.network;

import org.apache.http.Header;

public abstract class ResponseHandler
        extends com.loopj.android.http.AsyncHttpResponseHandler
{
    @Override
    public void onRetry(int statusCode)
    {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
    }
}
