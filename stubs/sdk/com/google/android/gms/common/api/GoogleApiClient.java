// Stand-in for Google Play services (com.google.android.gms.common.api): a client connecting to the stand-in services,
// which are always there: connect() reports onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract Context getContext();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            // The failed listeners are dropped here, and connect() never fails, so
            // onConnectionFailed is never called, unlike in the library.
            return new Client(context, callbacks);
        }
    }

    private static final class Client extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean connecting;
        private boolean connected;

        Client(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            if (connected || connecting) {
                return;
            }
            connecting = true;
            handler.post(() -> {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
