/*
 * Receives Firebase instance-id token refreshes and reports each new token to the server's
 * saveToken endpoint, together with the platform type ANDROID. The upload runs synchronously on
 * the thread that calls it, and the response is ignored whether it succeeds or fails.
 */
package com.belvoria.psd;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belvoria.psd.API.API;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    public static MyFirebaseInstanceIDService instance;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        // Reads the current token at the moment of refresh and sends it straight away.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Static, so it can be called without a service instance. SyncHttpClient blocks the calling
     * thread until the request ends. Both callbacks are empty, so the outcome is never observed
     * and no progress dialog is shown.
     */
    public static void sendRegistrationToServer(String token) {
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("Token", token);
        params.put("Type", "ANDROID");
        client.post(API.getAbsoluteUrl("saveToken"), params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }
        });
    }
}
