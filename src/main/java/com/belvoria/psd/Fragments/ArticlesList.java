/*
 * Shows the articles for one page id, fetched from the server, with a header row first and an
 * archive-month picker that reloads the list for an older month. getlist posts pageID and the
 * selected month value, rebuilds articlelist and the parallel monthlist and monthvalue lists from
 * the reply, and installs a new ArticlesCardAdapter. A tap on the list either opens ArticleDetails
 * for an article, after storing its id in PSD.pid, or opens monthpick, whose choice updates
 * monthposition, date and dateval and calls getlist again.
 */
package com.belvoria.psd.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.adapter.ArticlesCardAdapter;
import com.belvoria.psd.application.PSD;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesList extends Fragment {
    View rootView;
    ListView homelist;
    /**
     * After a successful getlist, index 0 holds the header map and the article maps follow from
     * index 1.
     */
    List<HashMap<String, String>> articlelist;
    /**
     * Display text of the month being shown; it is set from listdate or from the chosen archive
     * item.
     */
    String date = "Current";
    /**
     * dateval is the archive value sent as the date parameter; it stays empty until a month is
     * picked.
     */
    String pageID, dateval = "";
    /**
     * Parallel lists: index i of monthlist is the label shown and index i of monthvalue is the
     * value sent for it.
     */
    List<String> monthlist, monthvalue;
    /**
     * Index of the chosen archive entry, preselected the next time the picker opens.
     */
    int monthposition = 0;

    public static ArticlesList getInstance(String pageID) {
        ArticlesList articlesList = new ArticlesList();
        articlesList.pageID = pageID;
        // Kept in the arguments too, for a page made again after the app was closed.
        Bundle args = new Bundle();
        args.putString("pageID", pageID);
        articlesList.setArguments(args);
        return articlesList;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read back from the arguments on each call, so it is still available when the
        // fragment was recreated without getInstance.
        pageID = getArguments().getString("pageID");
        // The inflated view is cached and reused, so the list is fetched and the click listener
        // set only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home, container,
                    false);
            homelist = (ListView) rootView.findViewById(R.id.homelist);
            getlist();
            homelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is the header and does nothing. With three articles, articlelist
                    // holds four maps: positions 1 to 3 open articles, and position 4, equal to
                    // the size, opens the month picker.
                    if (position != 0) {
                        if (position == articlelist.size()) {
                            monthpick().show();
                        } else {
                            // The article id is passed through the shared PSD.pid field, which
                            // ArticleDownloadRegister also uses to build the PDF link.
                            PSD.pid = articlelist.get(position).get("articleid");
                            ArticleDetails fragment = new ArticleDetails();
                            fragment.pageID = pageID;
                            ((MainActivity) getActivity()).addFragment(fragment, false);
                            ((MainActivity) getActivity()).showAd();
                        }
                    }
                }
            });
        }
        return rootView;
    }

    public void getlist() {
        String url = "getArticlesList";
        // Page id 125 is served by the webcast endpoint; every other id uses the article list
        // endpoint with the same parameters.
        if (pageID.equals("125")) {
            url = "getPSDWebcast";
        }
        RequestParams params = new RequestParams();
        params.put("pageID", pageID);
        params.put("date", dateval);
        API.post(getActivity(), url, params, new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject obj) {
                // status is compared as the text true here, unlike the boolean reads in the login
                // and registration screens.
                if (obj.optString("status").equals("true")) {
                    articlelist = new ArrayList<>();
                    date = obj.optString("listdate");
                    JSONArray arr = obj.optJSONArray("articles");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {
                    }.getType();
                    articlelist = gson.fromJson(arr.toString(), listType);
                    HashMap<String, String> header = new HashMap<>();
                    header.put("title", obj.optString("pagetitle"));
                    // An empty listdate is shown as Current in the header.
                    if (date.equals("")) {
                        header.put("subtitle", "Current");
                    } else {
                        header.put("subtitle", date);
                    }
                    // The header is inserted at index 0 so that article positions in the list
                    // start at 1.
                    articlelist.add(0, header);
                    monthlist = new ArrayList<>();
                    monthvalue = new ArrayList<>();
                    // Archive items are rebuilt on each reply, which keeps labels and values in
                    // step.
                    JSONArray monthsjson = obj.optJSONArray("archiveslist");
                    JSONObject monthsobj;
                    for (int i = 0; i < monthsjson.length(); i++) {
                        monthsobj = monthsjson.optJSONObject(i);
                        monthlist.add(monthsobj.optString("itemtext"));
                        monthvalue.add(monthsobj.optString("itemvalue"));
                    }
                    // A new adapter is made for each reply and replaces the old list contents.
                    ArticlesCardAdapter homeadapter = new ArticlesCardAdapter(getActivity(), getActivity().getApplicationContext(), articlelist, date);
                    homelist.setAdapter(homeadapter);
                    homeadapter.notifyDataSetChanged();
                } else {
                    PSD.showAlert(getActivity(), obj.optString("msg"));
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Single-choice dialog over the month labels with the last pick preselected. Selecting an item
     * stores its index, label and value, closes the dialog and refetches, so the header of the
     * next reply shows the server's listdate.
     */
    public Dialog monthpick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(monthlist.toArray(new CharSequence[monthlist.size()]), monthposition, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                monthposition = which;
                date = monthlist.get(which);
                dateval = monthvalue.get(which);
                dialog.dismiss();
                getlist();
            }
        });
        return builder.create();
    }

}
