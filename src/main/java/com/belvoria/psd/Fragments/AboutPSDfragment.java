/*
 * Shows the about screen by posting to the aboutPSD endpoint on first view creation and filling a
 * two-column staggered grid from the returned teams array. MainAdapter treats each team as a
 * section, with the teamtype text as its header and the teammembers entries as its items. Section
 * 0 is laid out differently from the rest: its header is hidden and its members use the first set
 * of views in the item layout, while other sections use the second set. Tapping a member's text
 * opens an email chooser, and tapping the photo opens FullImage through MainActivity.
 */
package com.belvoria.psd.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.util.FullImage;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutPSDfragment extends Fragment {

    /**
     * Cached across onCreateView calls, so a returning fragment reuses the built view and does not
     * repeat the request.
     */
    View rootView;

    public AboutPSDfragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);


            final RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recyclerView);

            // The response is expected to carry a boolean status, a msg shown in an alert when
            // status is false, and a teams array.
            API.post(getActivity(), "aboutPSD", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject.optBoolean("status")) {
                        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
                        list.setLayoutManager(gridLayoutManager);

                        MainAdapter adapter = new MainAdapter(jsonObject.optJSONArray("teams"));
                        list.setAdapter(adapter);

                    } else {
                        PSD.showAlert(getActivity(), jsonObject.optString("msg"));

                    }
                }

                // Nothing happens here, because API.post has already reported the error. The list
                // is left without an adapter.
                @Override
                public void onFailure(Throwable e) {

                }
            });


        }


        return rootView;
    }


    /**
     * Sectioned adapter over the teams array. The section count is the number of teams, and each
     * section's item count comes from that team's teammembers array.
     */
    public class MainAdapter extends SectionedRecyclerViewAdapter<MainAdapter.MainVH> {
        JSONArray jsonArray;

        public MainAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getSectionCount() {
            return jsonArray.length() ;
        }

        @Override
        public int getItemCount(int section) {
            // Each team needs a teammembers array, since its length is read directly. For example,
            // teams [{teammembers:[x,y]},{teammembers:[z]}] gives two sections holding 2 and 1
            // items.
            return jsonArray.optJSONObject(section).optJSONArray("teammembers").length();
        }

        @Override
        public void onBindHeaderViewHolder(MainVH holder, int section) {
            // Visibility is set on every bind in both branches because header holders are recycled
            // across sections.
            if(section==0){
                holder.title.setVisibility(View.GONE);
            }else{
                holder.title.setVisibility(View.VISIBLE);
            }
            holder.title.setText(jsonArray.optJSONObject(section).optString("teamtype"));
        }

        @Override
        public void onBindViewHolder(final MainVH holder, int section, int relativePosition, int absolutePosition) {
            // The member is looked up by section and by position within that section, not by
            // absolutePosition, which also counts header rows.
            final JSONObject finalJsonObject = jsonArray.optJSONObject(section).optJSONArray("teammembers").optJSONObject(relativePosition);
            // Members of the first team fill ll1 (title, imageView) and all later teams fill ll2
            // (title1, imageView1). The unused block is hidden on each bind because holders are
            // recycled.
            if(section==0) {
                holder.ll2.setVisibility(View.GONE);
                holder.ll1.setVisibility(View.VISIBLE);
                // The HTML in introduction is rendered first. Linkify then makes web addresses,
                // email addresses and phone numbers in the rendered text clickable.
                holder.title.setText(Html.fromHtml(finalJsonObject.optString("introduction")));
                Linkify.addLinks(holder.title, Linkify.ALL);

                holder.title.setAutoLinkMask(Linkify.ALL);
                holder.title.setLinksClickable(true);
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A member with no email ignores the tap. Otherwise the send intent is
                        // prefilled with that single address and an empty subject and body, and
                        // shown in a chooser.
                        if (!finalJsonObject.optString("email").equals("")) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{finalJsonObject.optString("email")});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            getActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
                        }
                    }
                });
                // imageView is null only in header holders. For item holders it is whatever
                // findViewById returned.
                if (holder.imageView != null) {
                    // Loads the imagepath URL scaled to fill the view and cropped at the centre.
                    // Tapping the image opens FullImage with the same URL via
                    // MainActivity.addFragment with false.
                    Picasso.with(getActivity()).load(finalJsonObject.optString("imagepath")).centerCrop().fit()
                            .into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).addFragment(FullImage.newInstance(finalJsonObject.optString("imagepath")), false);
                        }
                    });
                }
            }else{
                holder.ll1.setVisibility(View.GONE);
                holder.ll2.setVisibility(View.VISIBLE);
                holder.title1.setText(Html.fromHtml(finalJsonObject.optString("introduction")));
                Linkify.addLinks(holder.title1, Linkify.ALL);
                holder.title1.setAutoLinkMask(Linkify.ALL);
                holder.title1.setLinksClickable(true);
                holder.title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!finalJsonObject.optString("email").equals("")) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{finalJsonObject.optString("email")});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            getActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
                        }
                    }
                });
                if (holder.imageView1 != null) {
                    Picasso.with(getActivity()).load(finalJsonObject.optString("imagepath")).centerCrop().fit()
                            .into(holder.imageView1);
                    holder.imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).addFragment(FullImage.newInstance(finalJsonObject.optString("imagepath")), false);
                        }
                    });
                }
            }

        }

        /**
         * Items in section 1 report view type 0, and every other item uses the library's default
         * type.
         */
        @Override
        public int getItemViewType(int section, int relativePosition, int absolutePosition) {
            if(section==1){
                return 0;
            }



            return super.getItemViewType(section, relativePosition, absolutePosition);
        }

        /**
         * Headers inflate gridheader. Any view type other than VIEW_TYPE_HEADER inflates
         * about_grid.
         */
        @Override
        public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == VIEW_TYPE_HEADER) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gridheader, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.about_grid, parent, false);
            }

            return new MainVH(v, viewType);
        }

        /**
         * Holds the views for both row kinds. title is looked up in both layouts, while the
         * images, the second title and the two containers are looked up only for item rows.
         */
        public class MainVH extends RecyclerView.ViewHolder {

            final TextView title;
            final ImageView imageView;
            final ImageView imageView1;
            final TextView title1;
            LinearLayout ll1;
            LinearLayout ll2;

            public MainVH(View itemView, int viewType) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);

                if (viewType != VIEW_TYPE_HEADER) {
                    imageView = (ImageView) itemView.findViewById(R.id.image);
                    imageView1 = (ImageView) itemView.findViewById(R.id.image1);
                    title1 = (TextView) itemView.findViewById(R.id.title1);
                    ll1= (LinearLayout)itemView.findViewById(R.id.ll1);
                    ll2= (LinearLayout)itemView.findViewById(R.id.ll2);
                } else {
                    this.imageView = null;
                    this.imageView1= null;
                    this.title1 = null;
                }

            }
        }
    }
}
