package com.belvoria.psd.util;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays the "videoID" extra full screen in YouTube's embed player.
 */
public class YoutubePlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        setContentView(web);
        web.loadUrl("http://www.youtube.com/embed/" + getIntent().getStringExtra("videoID"));
    }
}
