// Stand-in for the Facebook SDK's Graph "me" request: answers from the access token's account
// (id, name, and email only where the email permission was granted), limited to the "fields"
// parameter when one is set, on the main thread; not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            String fields = parameters.getString("fields");
            List<String> asked = fields == null ? null : Arrays.asList(fields.split("\\s*,\\s*"));
            if (token != null) {
                put(me, asked, "id", token.userId);
                put(me, asked, "name", token.name);
                if (token.getPermissions().contains("email")) {
                    put(me, asked, "email", token.email);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private static void put(JSONObject me, List<String> asked, String field, String value)
            throws JSONException {
        if (value != null && (asked == null || asked.contains(field))) {
            me.put(field, value);
        }
    }
}
