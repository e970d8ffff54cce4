// Stands in for com.google.android.gms.common.api.GoogleApiClient (Play services base): a client
// for the APIs added to its builder. Play services are not on this host, so it never connects.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract Context getContext();

    public abstract <O> O getOptions(Api<O> api);

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Connection is managed by the activity's lifecycle; failures would go to the listener. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // Keeps neither activity nor listener, so nothing is connected and the listener is
            // never called; the library connects and disconnects with the activity's lifecycle and
            // reports connection failures to the listener.
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            final Map<Api<?>, Object> added = new LinkedHashMap<>(apis);
            return new GoogleApiClient() {
                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                @SuppressWarnings("unchecked")
                public <O> O getOptions(Api<O> api) {
                    return (O) added.get(api);
                }
            };
        }
    }
}
