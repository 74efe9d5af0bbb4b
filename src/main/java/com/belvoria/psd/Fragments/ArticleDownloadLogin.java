/*
 * Login screen placed in front of an article PDF download: email and password, Facebook and Google
 * sign-in all end in login, which posts to the articleDownloadLogin API method. On a true status
 * login saves the returned memberid as the PersonID preference, opens the PDF for PSD.pid and
 * pageID and leaves the screen through the back action; otherwise it shows the server's message.
 * Facebook results arrive through callbackManager and Google results under RC_SIGN_IN, both routed
 * by onActivityResult, and the social paths send the account's email and name with social set to
 * true. pageID must be set before the view is created, and the Google client built in onCreateView
 * is connected in onStart and disconnected in onStop.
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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

public class ArticleDownloadLogin extends SuperFragment
        implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once and reused when the view is recreated, so the listeners and the setup in initFB
     * and initGoogle only run on first creation.
     */
    View rootView;
    EditText username, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {

            // initFB logs out any earlier Facebook session, so each new view starts with a fresh
            // Facebook login.
            initFB();
            initGoogle();

            rootView = inflater.inflate(R.layout.article_download_login, container, false);

            username = (EditText) rootView.findViewById(R.id.username);
            password = (EditText) rootView.findViewById(R.id.password);

            rootView.findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ArticleDownloadRegister f = new ArticleDownloadRegister();
                    // The sign-up screen gets the same pageID as this screen.
                    f.pageID = pageID;

                    ((MainActivity) getActivity()).addFragment(f, false);

                }
            });


            // FACEBOOK
            rootView.findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    facebookLogin();
                }
            });


            // GOOGLE
            rootView.findViewById(R.id.google).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    googleLogIn();
                }
            });


            rootView.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String user = username.getText().toString();
                    String psw = password.getText().toString();

                    // Both fields must be non-empty; whitespace-only input still passes and is
                    // sent to the server.
                    if (user.equals("") || psw.equals("")) {
                        PSD.showAlert(getActivity(), "Please check Username & Password fields!");
                    } else {

                        RequestParams param = new RequestParams();
                        param.put("Email", user);
                        param.put("Password", psw);
                        login(param);
                    }

                }
            });

        }

        return rootView;
    }

    /**
     * Set by ArticleDetails before this screen is shown; it becomes part of the PDF URL opened
     * after a successful login.
     */
    String pageID;

    /**
     * Shared end point of the password, Facebook and Google paths; a failed request is ignored, so
     * the screen simply stays open.
     */
    void login(RequestParams param) {
        API.post(getActivity(), "articleDownloadLogin", param, new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject output) {
                // optBoolean accepts a boolean or the string "true"; a missing status counts as a
                // failed login.
                if (output.optBoolean("status")) {
                    LocalDB.saveStringPreferences("PersonID", output.optString("memberid"),
                            getActivity());
                    String pdfURL = PSD.pdfPath + PSD.pid + "&pageID=" + pageID;
                    PSD.openPDFLink(getActivity(), pdfURL);
                    // Once the PDF link is opened, the back action takes this login screen off the
                    // screen.
                    getActivity().onBackPressed();
                } else {
                    PSD.showAlert(getActivity(), output.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
            }
        });
    }


    /**
     * Facebook Login.
     */


    CallbackManager callbackManager;

    void initFB() {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        fbLogOut();
    }

    void fbLogOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Shown when Facebook granted no email permission; OK asks again for the same read
     * permissions, and the result goes to the callback registered in facebookLogin.
     */
    void showAlert() {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage("OOPS! You didn't allow Linked Phone to access your email address, " +
                "Please provide facebook email permission to logged in you in Freeboo");

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                                Arrays.asList("public_profile", "email", "user_birthday"));
                    }
                });
        alertDialog.show();
    }


    public void facebookLogin() {

        // Without a current access token a callback is registered and the login flow starts; with
        // one, the profile is fetched at once.
        if (AccessToken.getCurrentAccessToken() == null) {

            // callbackManager must exist before a Facebook result arrives, because
            // onActivityResult passes every non-Google result to it.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {


                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            System.out.println("Inside of on success: " + loginResult);

                            Set<String> permissionList = AccessToken.getCurrentAccessToken()
                                    .getPermissions();
                            System.out.println("Permission list : " + permissionList);

                            // The email permission is needed because getFacebookInfo sends the
                            // email to login.
                            if (!permissionList.contains("email")) {
                                showAlert();
                            } else {
                                getFacebookInfo();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            System.out.println("Inside of on error: " + exception);
                        }
                    });

            // Passing the fragment makes the login result come back to this fragment's
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email", "user_birthday"));

        } else {
            getFacebookInfo();
        }
    }


    void getFacebookInfo() {

        // Asks for the current user's profile; the fields parameter below limits it to id, name,
        // email and gender, of which only email and name go to login.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // object is null when the request fails.
                        if (object == null)
                            return;
                        System.out.println(object.toString());

                        RequestParams param = new RequestParams();
                        param.put("Email", object.optString("email"));
                        param.put("Name", object.optString("name"));
                        param.put("social", "true");

                        login(param);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender");
        request.setParameters(parameters);
        // Runs in the background; the callback above is called once the response is in.
        request.executeAsync();
    }


    /**
     * Google Login.
     */
    private static final int RC_SIGN_IN = 12;

    /**
     * Replaced on each initGoogle call and auto-managed by the activity, which reports connection
     * failures to onConnectionFailed, where they are ignored.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results without an Intent are ignored for both providers.
        if (data != null) {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            } else {
                // Any request code other than RC_SIGN_IN is treated as a Facebook login result.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

        }

    }

    /**
     * An earlier client is detached from the activity and disconnected first, because an activity
     * can auto-manage only one client per id and enableAutoManage would otherwise throw.
     */
    synchronized void initGoogle() {

        // Requests the email and the plus.login scope, so a successful sign-in result carries the
        // email used by handleSignInResult.
        final GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestEmail()
                .build();


        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(getActivity());
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }

        mGoogleApiClient = new GoogleApiClient
                .Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addApi(Plus.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect our mGoogleApiClient to use Google API's
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnect our mGoogleApiClient
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the client from the activity lets a later initGoogle on the same activity
        // auto-manage a new one.
        mGoogleApiClient.stopAutoManage(getActivity());
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void googleLogIn() {

        // The sign-in result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed sign-in does nothing; a successful one sends the account's email and display
        // name to login as a social login.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();

            RequestParams param = new RequestParams();
            param.put("Email", account.getEmail());
            param.put("Name", account.getDisplayName());
            param.put("social", "true");

            login(param);

        }
    }

    /**
     * Social login that sends only an email, without a name.
     */
    void socialLogin(String email) {

        RequestParams param = new RequestParams();
        param.put("Email", email);
        param.put("social", "true");

        login(param);
    }


}
