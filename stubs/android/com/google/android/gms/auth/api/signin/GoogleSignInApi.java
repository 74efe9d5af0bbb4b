// Stand-in for Google sign-in: getSignInIntent gives an Intent with ACTION_SIGN_IN; the sign-in
// screen, played by a run, answers with the account in EXTRA_EMAIL and EXTRA_DISPLAY_NAME,
// and getSignInResultFromIntent reads them (success when an email is there). Not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.stub.SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.stub.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.stub.DISPLAY_NAME";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data.getStringExtra(EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(
                new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
