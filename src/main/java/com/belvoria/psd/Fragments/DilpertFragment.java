/*
 * Shows a list of titled images fetched from the server's "dilbert" call. The view is inflated
 * once and kept in rootView. The request fills arrayList from the "series" array, and only then is
 * MyCustomAdapter set on the list, so the adapter never reads an unset list. Each row loads its
 * image with Picasso, and tapping the image opens FullImage for that row's path through
 * MainActivity.addFragment.
 */
package com.belvoria.psd.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.util.FullImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DilpertFragment extends Fragment {

    View rootView;
    ListView listView;
    ArrayList<HashMap<String,String>> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView lives as long as the fragment instance, so coming back to this page reuses the
        // inflated list and does not repeat the request.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.home, container, false);
            listView = (ListView) rootView.findViewById(R.id.homelist);
            API.post(getActivity(), "dilbert", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject output) {
                    if (output.optBoolean("status")) {
                        // Each element of "series" becomes a string map, and the rows read its
                        // "Title" and "ImagePath" keys.
                        arrayList = new Gson().fromJson(output.optJSONArray("series").toString(), new TypeToken<ArrayList<HashMap<String,String>>>(){}.getType());
                        // The adapter is set only after arrayList is assigned, because getCount
                        // reads its size.
                        listView.setAdapter(new MyCustomAdapter());
                    }
                    else
                        PSD.showAlert(getActivity(),output.optString("msg"));
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }

        return rootView;
    }

    private class MyCustomAdapter extends BaseAdapter {
        /**
         * The adapter is only built inside the success callback, so the activity is asked for the
         * inflater at that moment.
         */
        LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public MyCustomAdapter() {  }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public HashMap<String,String> getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder ;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs once per
            // inflated row, not once per bind.
            if (convertView ==null)
            {
                convertView=inflater.inflate(R.layout.dilbert_sub, null);
                holder=new ViewHolder();
                holder.image=(ImageView)convertView.findViewById(R.id.image);
                holder.title=(TextView)convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
            else
                holder=(ViewHolder)convertView.getTag();

            // map is final so the click listener below captures this row's entry. The listener is
            // replaced on every bind, so a recycled row opens the image it currently shows.
            final HashMap<String,String> map=this.getItem(position);


            holder.title.setText(map.get("Title"));
            Picasso.with(getActivity()).load(map.get("ImagePath")).placeholder(R.drawable.palaceholder).into(holder.image);

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).addFragment(FullImage.newInstance(map.get("ImagePath")),false);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one row's image and title views between binds.
     */
    static class ViewHolder
    {
        ImageView image;
        TextView title;
    }

}
