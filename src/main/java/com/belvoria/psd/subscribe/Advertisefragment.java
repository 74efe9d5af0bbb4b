package com.belvoria.psd.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvoria.psd.API.API;
import com.belvoria.psd.application.PSD;

import org.json.JSONObject;

/**
 * The Advertise page: the server's advertising content, as HTML.
 */
public class Advertisefragment extends Fragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webView == null) {
            webView = new WebView(getActivity());
            API.post(getActivity(), "advertise", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject output) {
                    if (output.optBoolean("status")) {
                        webView.loadData(output.optString("content"), "text/html; charset=utf-8", "UTF-8");
                    } else {
                        PSD.showAlert(getActivity(), output.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
        return webView;
    }
}
