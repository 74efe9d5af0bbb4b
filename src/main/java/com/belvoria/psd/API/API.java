/*
 * Sends HTTP requests to the server through the loopj async client, resolving each relative path
 * against BASE_URL and turning the response body into a JSONObject via PSD.getJson. Both request
 * methods show the shared ProgressBar dialog while a call is in flight and hide it first in either
 * callback. They report failures through PSD.showErrorRequestFailed and then forward the result to
 * the caller's ResponseHandler if one was given.
 */
package com.belvoria.psd.API;

import android.content.Context;

import com.belvoria.psd.application.PSD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class API {
    public static String BASE_URL = "https://www.magazine.example/API/nAPI/";
    public static String MAIN_URL = "https://www.magazine.example/";


    /**
     * Callback pair passed to post and get. Both methods accept a null handler, in which case only
     * the progress dialog and error reporting happen.
     */
    public interface ResponseHandler {
        public void onSuccess(JSONObject jsonObject);

        public void onFailure(Throwable e);
    }

    /**
     * Always shows the progress dialog, so unlike get it does not check context for null. The
     * client timeout is raised to 60000 ms (one minute) for this call only.
     */
    static public void post(final Context context, String url, RequestParams params, final ResponseHandler responseHandler) {

        ProgressBar.showProgress(context);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ProgressBar.hideProgress();
                // The bytes are decoded with the platform default charset before being parsed.
                JSONObject jsonObject = PSD.getJson(new String(responseBody));
                if (responseHandler != null)
                    responseHandler.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ProgressBar.hideProgress();

                PSD.showErrorRequestFailed(responseBody, error);

                if (responseHandler != null)
                    responseHandler.onFailure(error);
            }
        });
    }

    /**
     * Same flow as post but with the client's default timeout. A null context skips both showing
     * and hiding the dialog, which is how the splash screen's menu load runs without one.
     */
    static public void get(final Context context, String url, RequestParams params, final ResponseHandler responseHandler) {

        if (context != null)
            ProgressBar.showProgress(context);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (context != null)
                    ProgressBar.hideProgress();
                JSONObject jsonObject = PSD.getJson(new String(responseBody));

                if (responseHandler != null)
                    responseHandler.onSuccess(jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (context != null)
                    ProgressBar.hideProgress();

                PSD.showErrorRequestFailed(responseBody, error);

                if (responseHandler != null)
                    responseHandler.onFailure(error);
            }
        });
    }

    /**
     * Plain concatenation with no separator added, so relative paths must not start with a slash.
     * For example, "getMenu" becomes BASE_URL immediately followed by getMenu.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
