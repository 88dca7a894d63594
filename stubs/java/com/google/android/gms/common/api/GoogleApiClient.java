/*
 * Stand-in for Play services' GoogleApiClient (the Play services app is not on any machine here):
 * connect() reports onConnected to the callbacks on the main looper, as the real client does once
 * Play services answers, unless disconnect() comes first. As the real client, it lets one activity
 * auto-manage only one client (id 0) until stopAutoManage.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {
    private final Context context;
    private static final Map<FragmentActivity, GoogleApiClient> managed = new WeakHashMap<>();
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connecting) for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (managed.get(activity) == this) managed.remove(activity);
        disconnect();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity managingActivity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * This stub ignores the listener, so a connection failure is never reported.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * This stub only records the activity for the one-client check. Play services also
         * connects the client in onStart and disconnects it in onStop; here connect must be called
         * explicitly.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managingActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, callbacks);
            if (managingActivity != null) {
                if (managed.containsKey(managingActivity))
                    throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
                managed.put(managingActivity, client);
            }
            return client;
        }
    }
}
