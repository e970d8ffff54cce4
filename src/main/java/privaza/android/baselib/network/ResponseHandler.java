package privaza.android.baselib.network;

import org.apache.http.Header;

/**
 * Handler base with empty callbacks so subclasses override only the ones they need.
 */
public abstract class ResponseHandler
        extends com.e.a.a.d_2
{
    @Override
    public void a(int statusCode)
    {
    }

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody)
    {
    }

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
    }
}
