/*
 * Fetches the puzzle list with getPuzzles, shows each entry's name in a ListView and, when an
 * entry is tapped, opens a Crossword fragment for that entry's link. Gson parses the server list
 * into string maps. The fragment and its adapter hold the same list, so the click handler and the
 * rows index the same entries.
 */
package com.belvoria.psd.crossword;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CrosswordList extends Fragment {
    View view;
    ListView listView;


    /**
     * Filled from the response's list array; each map needs name for its row and link for the
     * puzzle it opens.
     */
    ArrayList<HashMap<String,String>> puzzles;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the list from being fetched again when the fragment's view
        // is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.cross_word_list, container, false);

            listView = (ListView) view.findViewById(R.id.listView);

            API.get(getActivity(), "getPuzzles", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject res) {

                    if (res.optBoolean("status")) {

                        Gson gson = new Gson();
                        // Each array element becomes a map from string keys to string values.
                        puzzles = gson.fromJson(res.optJSONArray("list").toString(), new TypeToken<ArrayList<HashMap<String,String>>>(){}.getType());


                        CrossWordAdapter adapter = new CrossWordAdapter(getActivity(),puzzles);
                        listView.setAdapter(adapter);


                    } else {
                        PSD.showAlert(getActivity(), res.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable e) {}
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows exist only after the adapter is set, and puzzles is assigned just
                    // before that, so position always indexes a loaded entry.
                    Crossword crossword = new Crossword();
                    crossword.filePath = puzzles.get(position).get("link") ;
                    ((MainActivity)getActivity()).addFragment(crossword,false);

                }
            });

        }



        return view;
    }

    /**
     * Reads rows straight from the list by position; getItem and getItemId return fixed values and
     * play no part in showing rows.
     */
    public class CrossWordAdapter extends BaseAdapter {

        Context context;
        List<HashMap<String, String>> puzzles;
        LayoutInflater inflater;

        public CrossWordAdapter(Context context, List<HashMap<String, String>> list) {
            this.context = context;
            this.puzzles = list;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return puzzles.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.puzzle_list_sub_view, null);

                viewHolder = new ViewHolder();

                viewHolder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }



            viewHolder.title.setText(puzzles.get(i).get("name"));

            return view;
        }

    }

    /**
     * The class is static, so it holds no reference to the fragment; it caches the row's title
     * view.
     */
    static class ViewHolder {
        TextView title;


    }
}
