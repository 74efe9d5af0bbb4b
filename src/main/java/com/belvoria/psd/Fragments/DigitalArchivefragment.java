/*
 * Shows a grid of archive files that the user narrows by country and year. getList posts to
 * digitalArchive without parameters and keeps the whole answer in archiveJson. From it, getList
 * collects all country names, the years of the first country and the files of that country's first
 * year, which fill the grid. Tapping the country field runs countryPick, whose choice sets
 * countryPosition and calls getYear to rebuild the years and show the first year's files; tapping
 * the year field runs yearPick, whose choice calls getListFile to show that year's files for
 * countryPosition. A grid tap opens the tapped file's path through PSD.openLink.
 */
package com.belvoria.psd.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.belvoria.psd.API.API;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DigitalArchivefragment extends Fragment {


    GridView gridView;
    /**
     * country holds every country name in the order of the countries array; years holds the years
     * of the selected country only and stays null until the first answer, which textclick relies
     * on.
     */
    ArrayList<String> country,years;
    String filename;
    DigitalArchiveAdapter adapter;
    /**
     * The rows the grid shows: each load replaces this list and sets a new adapter on it, and
     * onItemClick reads it by the tapped position.
     */
    List<HashMap<String, String>> archiveList;
    EditText countryEdit,yearEdit;
    /**
     * Kept whole so both pickers can re-read countries, years and files without a new request.
     */
    JSONObject archiveJson;
    /**
     * -1 until a successful load sets 0; countryPick passes it as the checked row, where -1 checks
     * none.
     */
    int countryPosition=-1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.digitalarchive,container,false);
        gridView=(GridView)v.findViewById(R.id.homelist);
        // one grid column per 160dp of screen width
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // For example, 1080 pixels at density 2.625 is about 411dp, and 411 / 160 truncates to 2
        // columns.
        int columns =(int) (dpWidth / 160);
        gridView.setNumColumns(columns);

        countryEdit=(EditText)v.findViewById(R.id.name);
        yearEdit=(EditText)v.findViewById(R.id.year);
        yearEdit.setOnClickListener(textclick);
        countryEdit.setOnClickListener(textclick);


        // Runs again each time the view is created, so the lists and the grid are refilled from a
        // new answer.
        getList();



        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position counts rows of the adapter's list, which is the list archiveList names,
                // since both are set together.
                PSD.openLink(getActivity(), archiveList.get(position).get("path"));
            }
        });
        return v;
    }

    public void getList(){
        API.post(getActivity(), "digitalArchive", null, new API.ResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The screen may have been left before the answer came.
                if (!isAdded())
                    return;
                // The lists are replaced before the status check, so a false status leaves them
                // empty rather than null, and the pickers then open with no rows.
                country=new ArrayList<String>();
                years=new ArrayList<String>();
                archiveList=new ArrayList<HashMap<String, String>>();
                if(jsonObject.optBoolean("status")){
                    // The selected country starts at the first one after a load.
                    countryPosition=0;
                    archiveJson=jsonObject;
                    JSONArray jsarr=jsonObject.optJSONArray("countries");
                    for(int i=0;i<jsarr.length();i++){
                        JSONObject jobj=jsarr.optJSONObject(i);
                        country.add(jobj.optString("countryname"));
                        // Only the first country's years are read here; the other countries
                        // contribute just their names until picked.
                        if(i==0){
                            countryEdit.setText(country.get(i));
                            JSONArray ysarr=jobj.optJSONArray("Years");
                            for(int j=0;j<ysarr.length();j++){
                                JSONObject js=ysarr.optJSONObject(j);
                                years.add(js.optString("Year"));
                                if(j==0 && i == 0){
                                    yearEdit.setText(years.get(j));
                                    JSONArray arr=js.optJSONArray("files");
                                    for(int k=0;k<arr.length();k++){
                                        JSONObject jbj=arr.optJSONObject(k);
                                        HashMap<String, String> map=new HashMap<String, String>();
                                        map.put("title", jbj.optString("title"));
                                        map.put("path", jbj.optString("filepath"));
                                        map.put("imagePath", jbj.optString("imagePath"));
                                        archiveList.add(map);
                                    }
                                    adapter=new DigitalArchiveAdapter(getActivity(),archiveList);
                                    gridView.setAdapter(adapter);
                                }
                            }

                        }
                    }

                }
            }

            @Override
            public void onFailure(Throwable e) {
                PSD.showRequestFailed(getActivity());
            }
        });
    }
    /**
     * Recomputes the column count with the same 160dp rule; Android calls this only when the
     * activity handles configuration changes itself rather than being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int columns =(int) (dpWidth / 160);
        gridView.setNumColumns(columns);
    }
    /**
     * Rebuilds years for the country at countryIndex and shows the files of its first year. Strict
     * getters are used, so a missing key stops the loop and leaves the lists and the grid with
     * what was added so far.
     */
    public void getYear(int countryIndex){
        years=new ArrayList<String>();
        archiveList=new ArrayList<HashMap<String, String>>();
        // The country text changes before any parsing, so it shows the picked country even if
        // reading its years fails.
        countryEdit.setText(country.get(countryIndex));
        try {
            JSONObject countryJson=archiveJson.getJSONArray("countries").getJSONObject(countryIndex);
            JSONArray ysarr=countryJson.getJSONArray("Years");
            for(int j=0;j<ysarr.length();j++){
                JSONObject js=ysarr.getJSONObject(j);
                years.add(js.getString("Year"));
                // Only the first year's files are loaded: a country whose Years array has three
                // entries fills years with three names and shows the files of entry 0.
                if(j==0){
                    yearEdit.setText(years.get(j));
                    JSONArray arr=js.getJSONArray("files");
                    for(int k=0;k<arr.length();k++){
                        JSONObject jbj=arr.getJSONObject(k);
                        HashMap<String, String> map=new HashMap<String, String>();
                        map.put("title", jbj.getString("title"));
                        map.put("path", jbj.getString("filepath"));
                        map.put("imagePath", jbj.optString("imagePath"));
                        archiveList.add(map);
                    }
                    adapter=new DigitalArchiveAdapter(getActivity(),archiveList);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The grid shows the files read so far, the ones a tap opens.
            adapter=new DigitalArchiveAdapter(getActivity(),archiveList);
            gridView.setAdapter(adapter);
        }
    }


    /**
     * year indexes the Years array of the country at countryPosition. It matches the years list
     * only because getList and getYear rebuild that list from the same country.
     */
    public void getListFile(int year){
        archiveList=new ArrayList<HashMap<String, String>>();
        try {
            // countryPosition is at least 0 here, since yearPick can only offer rows after a
            // successful answer, which sets countryPosition.
            JSONObject countryJson=archiveJson.getJSONArray("countries").getJSONObject(countryPosition);

            JSONObject js=countryJson.getJSONArray("Years").getJSONObject(year);
            // year is also a position in years, as yearPick builds its rows from that list.
            yearEdit.setText(years.get(year));
            JSONArray arr=js.getJSONArray("files");
            for(int k=0;k<arr.length();k++){
                JSONObject jbj=arr.getJSONObject(k);
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("title", jbj.getString("title"));
                map.put("path", jbj.getString("filepath"));
                map.put("imagePath", jbj.optString("imagePath"));
                archiveList.add(map);
            }

            adapter=new DigitalArchiveAdapter(getActivity(),archiveList);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            // The grid shows the files read so far, the ones a tap opens.
            adapter=new DigitalArchiveAdapter(getActivity(),archiveList);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Shared by both fields; the view id selects the picker, and each tap builds a new dialog from
     * the current lists.
     */
    View.OnClickListener textclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing to pick until an answer has come.
            if (years == null)
                return;
            switch (v.getId()) {
                case R.id.year:
                    yearPick(years).show();
                    break;
                case R.id.name:
                    countryPick(country).show();
                default:
                    break;
            }
        }
    };

    /**
     * The parameter shadows the field, but textclick passes the field itself, so the rows follow
     * the Years order that getListFile reads.
     */
    public Dialog yearPick(ArrayList<String> years){
        AlertDialog.Builder bi=new AlertDialog.Builder(getActivity());

        CharSequence[] list=years.toArray(new CharSequence[years.size()]);
        // No row is preselected here, while countryPick preselects the current country through
        // countryPosition.
        bi.setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getListFile(which);
                dialog.dismiss();
            }
        });

        return bi.create();
    }
    public Dialog countryPick(ArrayList<String> country){
        AlertDialog.Builder bi=new AlertDialog.Builder(getActivity());
        CharSequence[] clist=country.toArray(new CharSequence[country.size()]);
        bi.setSingleChoiceItems(clist, countryPosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before getYear so that later year picks read the years of this country.
                countryPosition=which;
                getYear(which);
                dialog.dismiss();
            }
        });
        return bi.create();
    }
    public static final int progress_bar_type = 0;
}
