/*
 * Lists RSS journals grouped into titled sections from the rssFeeds call, in a two-column
 * staggered grid. The layout manager and RssAdapter are attached only after a successful response.
 * Each element of the response's "journals" array is a section with a "title" and its own
 * "journals" array of entries, each entry having "title" and "pageid". Tapping an entry opens
 * ArticlesList for its pageid through MainActivity.addFragment.
 */
package com.belvoria.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;

import org.json.JSONArray;
import org.json.JSONObject;

public class RSSFeedFragment extends Fragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);
            final RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recyclerView);

            API.post(getActivity(), "rssFeeds", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject output) {
                    if (output.optBoolean("status")) {
                        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        list.setLayoutManager(layoutManager);
                        RssAdapter adapter = new RssAdapter(output.optJSONArray("journals"));
                        // Sections whose nested array is empty still show their header.
                        adapter.shouldShowHeadersForEmptySections(true);
                        list.setAdapter(adapter);
                    } else
                        PSD.showAlert(getActivity(), output.optString("msg"));
                }

                @Override
                public void onFailure(Throwable error) {
                    PSD.showRequestFailed(getActivity());
                    // Clearing rootView makes the next onCreateView inflate again and repeat the
                    // request, instead of returning the empty list from this attempt.
                    rootView = null;
                }
            });
        }
        return rootView;
    }

    public class RssAdapter extends SectionedRecyclerViewAdapter<RssAdapter.MainVH> {

        JSONArray jsonArray;
        public RssAdapter(JSONArray array) {
            jsonArray= array;
        }

        @Override
        public int getSectionCount() {
            return jsonArray.length();
        }

        @Override
        public int getItemCount(int section) {
            // A section's item count is the length of that section's nested "journals" array.
            return jsonArray.optJSONObject(section).optJSONArray("journals").length();
        }
        @Override
        public void onBindHeaderViewHolder(MainVH holder, int sectionPosition) {

            // Only the first section's title is read as HTML. Its links are turned into
            // app-handled spans, and the title gets the primary text color.
            if (sectionPosition==0)
            {

                    Spanned text = Html.fromHtml(jsonArray.optJSONObject(sectionPosition).optString("title"));
                    URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

                    // The spans from Html.fromHtml are copied into a mutable buffer, and a
                    // ClickableSpan is laid over each link's exact start and end. Clicking shows a
                    // toast with that link's URL.
                    SpannableStringBuilder buffer = new SpannableStringBuilder(text);
                    for (final URLSpan span : currentSpans) {
                        int start = buffer.getSpanStart(span);
                        int end = buffer.getSpanEnd(span);
                        buffer.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Toast.makeText(getActivity(), "well done! you click " + span.getURL(), Toast.LENGTH_SHORT).show();
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.title.setText(buffer);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                holder.title.setMovementMethod(LinkMovementMethod.getInstance());
                holder.title.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorPrimary));

            }
            else {
                holder.title.setText(jsonArray.optJSONObject(sectionPosition).optString("title"));
                // A header first bound to the first section drops its color and links.
                holder.title.setMovementMethod(null);
                holder.title.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
        }

        @Override
        public void onBindViewHolder(MainVH holder, int section, int relativePosition, int absolutePosition) {
            // relativePosition is the index within the section, so it selects from that section's
            // nested array, and absolutePosition is not needed.
            JSONObject object=jsonArray.optJSONObject(section).optJSONArray("journals").optJSONObject(relativePosition);
            // pageID is stored on the holder so the click listener, set once in MainVH, reads the
            // entry bound at tap time.
            holder.pageID=object.optString("pageid");
            holder.title.setText(object.optString("title"));
        }

        @Override
        public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout;
            switch (viewType) {
                // VIEW_TYPE_HEADER comes from SectionedRecyclerViewAdapter, and every other view
                // type is treated as an entry row.
                case VIEW_TYPE_HEADER:
                    layout = R.layout.header_view;
                    break;
                default:
                    layout = R.layout.rsslayout;
                    break;
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new MainVH(view, viewType);
        }

        public class MainVH extends RecyclerView.ViewHolder {
            final TextView title;
            String pageID;
            public MainVH(View itemView, int viewType) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                // Only entry rows get a click listener, set once on their container view when the
                // holder is created.
                switch (viewType) {
                    case VIEW_TYPE_HEADER:
                        break;
                    default:
                        itemView.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // pageID is null until the holder is first bound, so a tap before
                                // then does nothing.
                                if (pageID!=null)
                                ((MainActivity)getActivity()).addFragment(ArticlesList.getInstance(pageID),false);
                            }
                        });
                        break;
                }
            }
        }
    }
}
