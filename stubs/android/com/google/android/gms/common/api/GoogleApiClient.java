// Stand-in for Google Play services' API client: accepts the APIs added and keeps a connected
// state (connected at build when auto-managed); nothing is contacted. Not the real library.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * Keeps only a connected flag: the added APIs and the failure listener are dropped. An
 * auto-managed client connects at build rather than following the activity's start and stop as in
 * Play services.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private FragmentActivity managingActivity;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        managingActivity = builder.managingActivity;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (activity == managingActivity) {
            managingActivity = null;
        }
    }

    public static final class Builder {
        private FragmentActivity managingActivity;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managingActivity = activity;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (managingActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
