/*
 * Signs a community member in with a username and password, Facebook or Google, and all three
 * paths end in the same checkLogin request. Password sign-in sends both fields; the two social
 * paths only obtain an email address and send it with social=true through socialLogin. On a
 * positive reply, login saves memberid, tells MainActivity the user is logged in and opens
 * ProfileFragment. The Google client is built along with the view and is connected and
 * disconnected with the fragment's start and stop; its sign-in result, like Facebook's, comes back
 * through onActivityResult.
 */
package com.belvoria.psd.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.gui.SuperFragment;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class CommunityLogin extends SuperFragment implements GoogleApiClient.OnConnectionFailedListener {
    View rootView;
    EditText username, password;
    /**
     * Created only when a Facebook login starts without a token; onActivityResult passes
     * non-Google results to it.
     */
    CallbackManager callbackManager;
    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 12;
    GoogleApiClient mGoogleApiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only once per instance; later calls reuse the cached view with its listeners
        // and the existing Google client.
        if (rootView == null) {
            // Facebook is set up and signed out before the Google client is built and the layout
            // is inflated.
            initFB();
            initGoogle();
            rootView = inflater.inflate(R.layout.community_login, container, false);
            username = (EditText) rootView.findViewById(R.id.username);
            password = (EditText) rootView.findViewById(R.id.password);
            rootView.findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).addFragment(new Communityfragment(), false);
                }
            });
            rootView.findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    facebookLogin();
                }
            });
            rootView.findViewById(R.id.google).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    googleLogIn();
                }
            });
            rootView.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = username.getText().toString();
                    String pass = password.getText().toString();
                    // If either field is empty, an alert is shown and nothing is sent; input is
                    // not trimmed, so a field holding only spaces counts as filled.
                    if (name.equals("") || pass.equals("")) {
                        PSD.showAlert(getActivity(), "Please check Username & Password fields!");
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("LoginScreenUserName", name);
                        params.put("LoginPassword", pass);
                        login(params);
                    }

                }
            });
        }
        return rootView;
    }

    /**
     * Shared by all three sign-in paths; the params decide whether it is a password check or a
     * social check. A failed request shows nothing.
     */
    void login(RequestParams params) {
        API.post(getActivity(), "checkLogin", params, new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                // The fields are cleared and memberid is saved before MainActivity switches to the
                // profile, so coming back to this screen shows an empty form.
                if (obj.optBoolean("status")) {
                    username.setText("");
                    password.setText("");
                    LocalDB.saveStringPreferences("memberid", obj.optString("memberid"), getActivity());
                    ((MainActivity) getActivity()).logIn();
                    ((MainActivity) getActivity()).addFragment(new ProfileFragment(), true);
                } else {
                    PSD.showAlert(getActivity(), obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    void initFB() {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Logging out during setup clears any saved Facebook session, so a facebookLogin after
        // setup starts with no current token and asks for permissions again.
        fbLogOut();
    }

    void fbLogOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Shown when the granted Facebook permissions lack email. Its OK button asks for the same
     * three permissions again, this time starting the request from the activity rather than from
     * the fragment.
     */
    void showAlert() {
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setMessage("OOPS! You didn't allow Linked Phone to access your email address, Please provide facebook email permission to logged in you in Freeboo");
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email", "user_birthday"));
            }
        });

        alert.show();
    }

    public void facebookLogin() {
        // With no token, a callback is registered and a login requested; once that succeeds, the
        // granted permissions decide between asking again for email and reading the profile. With
        // a token, the profile is read directly.
        if (AccessToken.getCurrentAccessToken() == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            System.out.println("Inside of on success: " + loginResult);

                            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();
                            System.out.println("Permission list : " + permissions);
                            // Email is the only value used to sign in, so the login cannot
                            // continue without that permission.
                            if (!permissions.contains("email")) {
                                showAlert();
                            } else {
                                getFacebookInfo();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {
                            System.out.println("Inside of on error: " + e);
                        }
                    });

            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
        } else {
            getFacebookInfo();
        }
    }

    /**
     * Asks the Graph API asynchronously for the current user's id, name, email and gender, then
     * signs in with the email; a missing email reaches socialLogin as an empty string through
     * optString.
     */
    void getFacebookInfo() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // object is null when the request fails.
                        if (object == null)
                            return;
                        System.out.println(object.toString());
                        socialLogin(object.optString("email"));
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data intent are ignored for both providers. Google results carry
        // RC_SIGN_IN, and any other code goes to the Facebook callback manager.
        if (data != null) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds a client that asks for email, basic profile and the plus.login scope. Any earlier
     * client is first released from auto-management and disconnected, because an activity can
     * auto-manage only one client under the default id; enableAutoManage then ties the new client
     * to the activity's lifecycle.
     */
    synchronized void initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .build();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(getActivity());
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects only when a client exists and is not already connected.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Releases the client from the activity's auto-management so a later instance can register its
     * own, then disconnects it.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        mGoogleApiClient.stopAutoManage(getActivity());
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Opens the Google sign-in screen; its result returns through onActivityResult with
     * RC_SIGN_IN.
     */
    public void googleLogIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A null or unsuccessful result ends here without any message; only a success leads to
        // socialLogin with the account's email.
        if (result != null) {
            if (result.isSuccess()) {
                String email = result.getSignInAccount().getEmail();
                socialLogin(email);
            }
        }
    }

    /**
     * No password is sent; social=true asks the server to log the email in as a social account.
     */
    void socialLogin(String email) {
        RequestParams params = new RequestParams();
        params.put("LoginScreenUserName", email);
        params.put("social", "true");
        login(params);
    }

}
