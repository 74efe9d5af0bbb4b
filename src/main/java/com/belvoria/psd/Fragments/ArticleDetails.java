/*
 * Shows one article, or a webcast when pageID is "125", loaded from the server. onCreateView
 * inflates the layout once, keeps it invisible and calls getlist, whose response is stored in
 * output and drawn by loaddata. loaddata decodes the base64 article HTML, rewrites the first
 * YouTube iframe source into an embed URL, loads the HTML into the WebView, fills in title,
 * author, date and photo, and schedules an audio player when an audio resource is given. The
 * caller must set pageID before the view is created, because it picks the menu and the request.
 * Menu actions open the PDF (or a login screen first when no PersonID is saved), the webcast link,
 * or a Facebook share built from output and webstring.
 */
package com.belvoria.psd.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.util.FullImage;
import com.belvoria.psd.util.YoutubePlayer;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Scanner;

import nl.changer.audiowife.AudioWife;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

public class ArticleDetails extends Fragment {

    View rootView;
    ImageView image;
    TextView head, author, date;
    WebView info;
    /**
     * Server response for this article; it is null until getlist's request succeeds, which is why
     * the menu actions, share and the resume hooks check it.
     */
    JSONObject output;
    /**
     * Must be set by the caller before the view is created; "125" switches the menu, the API
     * method and the request parameters to the webcast variant, and the value is also passed into
     * the PDF URL and to the login screen.
     */
    public String pageID;
    /**
     * videoId is the last path segment of the YouTube URL found by loaddata and is passed to
     * YoutubePlayer; webstring is the decoded article HTML, which share reuses.
     */
    String videoId, webstring;
    /**
     * Scratch value in loaddata: first the HTML chunk holding a YouTube iframe, then its src
     * token, then the final embed URL; it starts empty so the later contains checks fail when no
     * video is found.
     */
    String youtube = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (pageID != null && pageID.equals("125")) {
            inflater.inflate(R.menu.webcast_menu, menu);
        } else {
            inflater.inflate(R.menu.download, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_pdf) {

            // An empty PersonID means the user has not logged in for downloads, so the login
            // screen opens with the same pageID and opens the PDF itself after a successful login.
            if (LocalDB.loadStringPreferences("PersonID",
                    getActivity()).equals("")) {
                ArticleDownloadLogin f = new ArticleDownloadLogin();
                f.pageID = pageID;
                ((MainActivity) getActivity()).addFragment(f, false);

            } else {
                // With pid 42 and pageID 7 this is pdfPath followed by "42&pageID=7".
                String pdfURL = PSD.pdfPath + PSD.pid + "&pageID=" + pageID;
                PSD.openPDFLink(getActivity(), pdfURL);
            }
            // Returns here, so the superclass handler at the end is not reached for the PDF
            // action.
            return false;

        } else if (item.getItemId() == R.id.action_watch) {
            // output is null until the details have come.
            if (output != null)
                PSD.openLink(getActivity(), output.optString("url"));
        } else if (item.getItemId() == R.id.action_share) {
            share();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The SDK is initialised here so that the ShareDialog used by share can be created.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        // The view is built once and kept in rootView, so coming back to this fragment from the
        // back stack reuses it without sending a second request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.article_details, container, false);
            // Stays hidden until loaddata runs; if the request fails the screen is never shown.
            rootView.setVisibility(View.INVISIBLE);

            _container = ((ViewGroup) rootView.findViewById(R.id.audio_container));
            head = (TextView) rootView.findViewById(R.id.heading);
            image = (ImageView) rootView.findViewById(R.id.image);
            info = (WebView) rootView.findViewById(R.id.info);

            author = (TextView) rootView.findViewById(R.id.author);
            date = (TextView) rootView.findViewById(R.id.date);
            getlist();
        }

        return rootView;
    }

    public void getlist() {
        RequestParams param = new RequestParams();
        param.put("articleID", PSD.pid);
        // Default method for ordinary articles; the webcast method additionally sends PSD.pid as
        // webcastId.
        String m = "getArticleDetail1";
        if (pageID != null) {
            param.put("pageID", pageID);
            if (pageID.equals("125")) {
                m = "getPSDWebcastDetails";
                param.put("webcastId", PSD.pid);
            }
        }
        API.post(getActivity(), m, param, new API.ResponseHandler() {

            @Override
            public void onSuccess(JSONObject obj) {
                // Stored before loaddata so that the menu and share handlers can read it later.
                output = obj;
                loaddata();
            }

            @Override
            public void onFailure(Throwable arg0) {

            }
        });
    }

    @Override
    public void onDestroy() {

        try {
            Log.e("DESTROY", "IN DESTROY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AudioWife is used through getInstance, so releasing it here stops any audio this screen
        // started.
        AudioWife.getInstance().release();

        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
        AudioWife.getInstance().pause();
        try {
            // Pauses the WebView's media and scripts; the try keeps an exception here from
            // stopping the rest of onStop.
            info.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            info.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the callback of the last full-screen view request received by MyChromeClient.
     */
    WebChromeClient.CustomViewCallback callBack;


    /**
     * Draws output into the views. Any exception, such as a missing key read with getString, is
     * caught and printed, and the view is still made visible at the end, so fields filled before
     * the failure stay on screen.
     */
    public void loaddata() {
        try {
            // Only the string "true" as status draws content; any other status only reaches the
            // visibility change at the end.
            if (output.optString("status").equals("true")) {
                webstring = new String(Base64.decode(output.getString("articlecontent"), Base64.DEFAULT));
                Scanner line = new Scanner(webstring);
                while (line.hasNextLine()) {
                    // Each pass reads one chunk split on "<iframe"; if the chunk mentions youtube
                    // it replaces youtube and ends the loop, otherwise the following chunk is
                    // appended to youtube without being checked.
                    line.useDelimiter("<iframe");
                    String u = line.next();

                    if (u.contains("youtube")) {
                        youtube = u;
                        break;
                    }
                    if (line.hasNext()) {
                        youtube += line.next();
                    }
                }

                Scanner videoid = new Scanner(youtube);
                videoid.findInLine("src=\"");
                if (videoid.hasNext()) {
                    youtube = videoid.next();
                }

                if (youtube.contains("youtube")) {
                    Scanner id = new Scanner(youtube);
                    id.useDelimiter("\"");
                    youtube = id.next();
                    String[] ids = youtube.split("/");
                    videoId = ids[ids.length - 1];
                    // Every occurrence of the original src becomes a plain embed URL for the same
                    // id; then 500-pixel-wide embeds are widened to the page width.
                    webstring = webstring.replace(youtube,
                            "http://www.youtube.com/embed/" + ids[ids.length - 1]);
                    webstring = webstring.replace("width=\"500\"", "width=\"100%\"");
                    webstring = webstring.replace("allowfullscreen=\"\"", "allowfullscreen");
                    youtube = "http://www.youtube.com/embed/" + ids[ids.length - 1];
                }

                info.getSettings().setPluginState(WebSettings.PluginState.ON);
                // JavaScript is needed for embedded players to run inside the WebView.
                info.getSettings().setJavaScriptEnabled(true);
                info.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                info.getSettings().setSupportMultipleWindows(false);

                info.getSettings().setSupportZoom(false);
                info.setVerticalScrollBarEnabled(false);
                info.setHorizontalScrollBarEnabled(false);
                info.getSettings().setStandardFontFamily("Open Sans");
                // Raises the current text zoom by 5 percentage points, e.g. 100 becomes 105.
                info.getSettings().setTextZoom(info.getSettings().getTextZoom() + 5);

                info.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link followed inside the WebView comes through here instead of
                        // loading in place.
                        Log.e("WebViewClient", url);

                        // article images open in the full image viewer, other links externally
                        if (url.contains("http://www.articles-site.example/images/articles/")) {
                            imagedialog(url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        // true tells the WebView not to load the URL itself.
                        return true;
                    }
                });

                // A full-screen video request from the page opens YoutubePlayer instead of playing
                // inline.
                info.setWebChromeClient(new MyChromeClient());

                // As base64, so that a % or # in the article is shown as it is.
                info.loadData(Base64.encodeToString(webstring.getBytes("UTF-8"), Base64.NO_PADDING),
                        "text/html; charset=utf-8", "base64");
                // optString gives an empty date when the field is missing, whereas getString for
                // title and photo throws and stops the rest of the drawing.
                date.setText(output.optString("publishdate"));

                // The author view is only made visible when an author is given; otherwise it keeps
                // its layout visibility.
                if (!output.optString("author").equals("")) {
                    author.setVisibility(View.VISIBLE);
                    author.setText(output.optString("author"));
                }
                head.setText(output.getString("articletitle"));

                if (!output.getString("photo").equals("")) {
                    image.setVisibility(View.VISIBLE);
                    // fit and centerCrop scale the photo to the ImageView's size, and the
                    // placeholder shows while it loads.
                    Picasso.with(getActivity()).load(output.getString("photo")).fit().centerCrop()
                            .placeholder(R.drawable.palaceholder).into(image);
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).addFragment(
                                    FullImage.newInstance(output.optString("photo")), false);
                        }
                    });
                } else {
                    image.setVisibility(View.GONE);
                }

                if (!output.getString("htmlresource").equals("")) {
                    // Spaces are encoded so the path parses as a URI, e.g. a/my file.mp3 becomes
                    // a/my%20file.mp3.
                    final String audiopath = output.getString("htmlresource").replace(" ", "%20");
                    // Inflating with _container as root attaches the player layout to it and
                    // returns the container, so the player views are looked up inside it.
                    final View v = getActivity().getLayoutInflater().inflate(R.layout.awd_main, _container);

                    final View mPlayMedia = v.findViewById(R.id.play);
                    final View mPauseMedia = v.findViewById(R.id.pause);

                    final SeekBar mMediaSeekBar = (SeekBar) v.findViewById(R.id.media_seekbar);
                    final TextView mRunTime = (TextView) v.findViewById(R.id.run_time);
                    final TextView mTotalTime = (TextView) v.findViewById(R.id.total_time);

                    Handler pDelay = new Handler();

                    // The player is set up 3000 ms after the content is loaded, posted through a
                    // Handler on the thread that ran loaddata.
                    pDelay.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing starts once the screen has been closed.
                            if (getContext() == null)
                                return;
                            AudioWife.getInstance().init(getContext(), Uri.parse(audiopath))
                                    .setPlayView(mPlayMedia).setPauseView(mPauseMedia)
                                    .setSeekBar(mMediaSeekBar).setRuntimeView(mRunTime)
                                    .setTotalTimeView(mTotalTime);
                        }

                    }, 3000);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success, after a non-true status and after an exception alike, so the
        // screen is shown once any response arrives.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is resumed only once data has arrived; onStart does the same because onStop
        // also pauses it.
        if (output != null)
            info.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (output != null)
            info.onResume();
    }

    ViewGroup _container;

    /**
     * Opens the full image viewer for an image link tapped in the article.
     */
    public void imagedialog(String src) {
        FullImage a = FullImage.newInstance(src);
        ((MainActivity) getActivity())
                .addFragment(a, false);

    }


    /**
     * Sends the page's full-screen video requests to the YoutubePlayer activity, using the id
     * found by loaddata.
     */
    class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(final View view, final CustomViewCallback callback) {
            // view is the custom video layout containing the video view and ui
            // components.

            super.onShowCustomView(view, callback);
            Log.e("In chrome client", "xxxxxxxxxxxxxxxxxxxxxxx");
            // videoId is null here if the article had no YouTube iframe.
            callBack = callback;
            Intent intent = new Intent(getActivity(), YoutubePlayer.class);
            intent.putExtra("videoID", videoId);
            getActivity().startActivity(intent);

        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            Log.e("In chrome url", url);
        }

    }

    /**
     * Facebook Sharing.
     */
    void share() {

        // webstring is null when the details came without the article.
        if (output == null || webstring == null) {
            return;
        }

        // A link sent by the server is used as is; otherwise one is built from a slug of the title
        // and the article id.
        String link = output.optString("FBShareLink");

        if (link.isEmpty()) {
            // Example: the title "  My  First Post " becomes "my-first-post", giving MAIN_URL +
            // "my-first-post/" + pid.
            String t = output.optString("articletitle").toLowerCase().trim().replaceAll(" +", " ").replaceAll(" ", "-");
            link = API.MAIN_URL + t + "/" + PSD.pid;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(output.optString("articletitle"))
                            .setContentUrl(Uri.parse(link));

        if (!output.optString("photo").equals("")) {
            builder.setImageUrl(Uri.parse(output.optString("photo")));
        }

        // content description for FB wrapper
        ByteArrayInputStream stream = new ByteArrayInputStream(webstring.getBytes(Charset.forName("UTF-8")));
        try {
            // Jsoup parses the article HTML into a full document, and xhtml escaping limits
            // entities to the XML set; the serialised document becomes the description, which
            // stays unset if parsing throws.
            Document doc = Jsoup.parse(stream, "UTF-8", "");
            doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
            builder.setContentDescription(doc.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        ShareLinkContent shareContent = builder.build();

        ShareDialog shareDialog = new ShareDialog(getActivity());
        // The dialog only opens when the SDK reports it can show this content; otherwise share
        // does nothing visible.
        if (shareDialog.canShow(shareContent)) {
            shareDialog.show(shareContent);
        }

    }

}
