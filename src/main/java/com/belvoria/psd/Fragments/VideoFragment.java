/*
 * Loads a list of video sections from one endpoint and shows them in a two-column staggered grid,
 * with each section's header followed by its videos. The endpoint is "linearVideoChannel" unless
 * url is set before the view is created. url also decides whether each video opens through its
 * "URL" in an outside viewer or through its "YouTubeID" in YoutubePlayer. The response's "videos"
 * array holds one object per section, each with a "title" and its own "videos" array of items with
 * "VideoTitle" and "LargeThumb", while the first section's header shows "shortDesc" as HTML with
 * its "logo" instead.
 */
package com.belvoria.psd.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.belvoria.psd.API.API;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.util.YoutubePlayer;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    View rootView;
    /**
     * Endpoint name to post to in place of the default. When non-null, videos are bound by YouTube
     * ID rather than by URL.
     */
    public String url = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls. Returning to this fragment reuses
        // it, and the request is sent only once per fragment instance unless it failed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.linear_video, container,
                    false);
            final RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            String endpoint = "linearVideoChannel";
            if (url != null)
                endpoint = url;
            // Posts with no parameters. The layout manager and adapter are set only when a
            // response with a true status arrives, so the grid stays empty until then, and stays
            // empty after a false status.
            API.post(getActivity(), endpoint, null,
                    new API.ResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (response.optBoolean("status")) {
                                // Two spans laid out vertically, so items fill two columns and the
                                // grid scrolls up and down.
                                StaggeredGridLayoutManager mHorizontalManager = new StaggeredGridLayoutManager(
                                        2, StaggeredGridLayoutManager.VERTICAL);
                                list.setLayoutManager(mHorizontalManager);
                                LinearVideoAdapter adapter = new LinearVideoAdapter(response.optJSONArray("videos"));
                                list.setAdapter(adapter);
                            } else {
                                PSD.showAlert(getActivity(), response.optString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            PSD.showRequestFailed(getActivity());
                            // Dropping the kept view means the next onCreateView inflates a new
                            // one and posts again. The view already returned stays as it is.
                            rootView = null;
                        }
                    });
        }

        return rootView;
    }

    /**
     * Maps the outer JSON array onto sections, with one header per element and one row per entry
     * of that element's inner "videos" array. It reads from the array it was built with on every
     * bind.
     */
    public class LinearVideoAdapter extends SectionedRecyclerViewAdapter<LinearVideoAdapter.MainVH> {
        JSONArray jsonArray;

        public LinearVideoAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getSectionCount() {
            return jsonArray.length();
        }

        @Override
        public int getItemCount(int section) {
            // Example: a section whose "videos" array has 5 entries gets 5 rows below its header.
            return jsonArray.optJSONObject(section).optJSONArray("videos").length();
        }

        @Override
        public void onBindHeaderViewHolder(MainVH mainVH, final int section) {
            // Only the first section's header uses the HTML description, the primary text color
            // and the logo; every other header shows its plain "title".
            if (section == 0) {
                Spanned result = Html.fromHtml(jsonArray.optJSONObject(section).optString("shortDesc"));
                SpannableStringBuilder spanTxt = new SpannableStringBuilder(result);
                int length = spanTxt.length();
                // Collects every link span that Html.fromHtml produced from anchors in the
                // description.
                URLSpan[] urls = spanTxt.getSpans(0, length, URLSpan.class);
                for (URLSpan urlSpan : urls) {
                    int start = spanTxt.getSpanStart(urlSpan);
                    int end = spanTxt.getSpanEnd(urlSpan);
                    // Laid over the same range as each link, with an onClick that does nothing.
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                        }
                    };
                    spanTxt.setSpan(clickSpan,
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                mainVH.title.setText(spanTxt);
                // LinkMovementMethod lets the TextView pass taps on to the clickable spans in its
                // text.
                mainVH.title.setMovementMethod(LinkMovementMethod.getInstance());
                mainVH.title.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary));
                Picasso.with(getActivity()).load(jsonArray.optJSONObject(section).optString("logo")).placeholder(R.drawable.palaceholder).into(mainVH.imageView);
            } else {
                mainVH.title.setText(jsonArray.optJSONObject(section).optString("title"));
                // A header first bound to the first section drops its color, links and logo.
                mainVH.title.setMovementMethod(null);
                mainVH.title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                // Cancelling any pending logo load keeps a late Picasso result from landing on a
                // header that now shows another section.
                Picasso.with(getActivity()).cancelRequest(mainVH.imageView);
                mainVH.imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onBindViewHolder(MainVH mainVH, int section, int relativePosition,
                                     int absolutePosition) {
            JSONObject videobj = jsonArray.optJSONObject(section).optJSONArray("videos").optJSONObject(relativePosition);
            // url is read at bind time, so one bind sets either videoID or lurl from the item,
            // never both. A field set by an earlier bind of the same holder is not cleared.
            if (url != null)
                mainVH.videoID = videobj.optString("YouTubeID");
            else
                mainVH.lurl = videobj.optString("URL");
            mainVH.title.setText(videobj.optString("VideoTitle"));
            Picasso.with(getActivity()).load(videobj.optString("LargeThumb")).placeholder(R.drawable.palaceholder).into(mainVH.imageView);
        }

        @Override
        public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header gets the header layout and no click listener.
            int layout = viewType == VIEW_TYPE_HEADER ? R.layout.linear_video_header : R.layout.linear_video_sub;
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new MainVH(v, viewType);
        }

        public class MainVH extends RecyclerView.ViewHolder {

            final TextView title;
            final ImageView imageView;
            String videoID, lurl;

            public MainVH(View itemView, int viewType) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                if (viewType != VIEW_TYPE_HEADER)
                    itemView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // lurl takes precedence and is opened with ACTION_VIEW, so the system
                            // picks an app for it. Otherwise videoID starts YoutubePlayer under
                            // the "videoID" extra, and when neither is set the tap does nothing.
                            if (lurl != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lurl));
                                startActivity(intent);
                            } else if (videoID != null) {
                                Intent intent = new Intent(getActivity(), YoutubePlayer.class);
                                intent.putExtra("videoID", videoID);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
            }
        }

    }

}
