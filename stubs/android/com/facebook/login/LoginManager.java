// Stand-in for the Facebook SDK's login manager: starts a sign-in Intent (ACTION_LOGIN, the asked
// permissions in EXTRA_PERMISSIONS) for result with REQUEST_CODE; the sign-in screen, played by a
// run, answers RESULT_OK with the account in EXTRA_EMAIL, EXTRA_NAME, EXTRA_GRANTED_PERMISSIONS
// (String[] or ArrayList; the asked ones when absent) and optionally EXTRA_USER_ID, or
// RESULT_CANCELED. Not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * One shared instance keeps a callback for each CallbackManager and the permissions of the latest
 * login intent. onActivityResult turns a RESULT_OK answer into a new current AccessToken before
 * calling onSuccess, so the token is already current inside the callback.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";
    public static final String EXTRA_EMAIL = "com.facebook.stub.EMAIL";
    public static final String EXTRA_NAME = "com.facebook.stub.NAME";
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    public static final String EXTRA_GRANTED_PERMISSIONS = "com.facebook.stub.GRANTED_PERMISSIONS";
    public static final int REQUEST_CODE = 6401;

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();
    private ArrayList<String> asked = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(permissions), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private Intent loginIntent(Collection<String> permissions) {
        asked = new ArrayList<>(permissions);
        return new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, asked);
    }

    /** Called by CallbackManager.onActivityResult with the sign-in screen's answer. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new FacebookException("Login failed with result " + resultCode));
        } else {
            Set<String> granted = new HashSet<>(asked);
            String[] grantedArray = data.getStringArrayExtra(EXTRA_GRANTED_PERMISSIONS);
            ArrayList<String> grantedList = data.getStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS);
            if (grantedArray != null) {
                granted = new HashSet<>(Arrays.asList(grantedArray));
            } else if (grantedList != null) {
                granted = new HashSet<>(grantedList);
            }
            String userId = data.getStringExtra(EXTRA_USER_ID);
            if (userId == null) {
                // Without EXTRA_USER_ID each sign-in gets a fresh random UUID, so one account gets
                // a new id every time, unlike the real SDK, where the id comes from the server.
                userId = UUID.randomUUID().toString();
            }
            AccessToken token = new AccessToken(userId, data.getStringExtra(EXTRA_NAME),
                    data.getStringExtra(EXTRA_EMAIL), granted);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
