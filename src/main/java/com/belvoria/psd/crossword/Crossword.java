/*
 * Downloads one crossword by its file reference, builds the playable grid and runs an elapsed-time
 * clock. onCreateView posts the file to getPuzzle, walks the nested JSON to the clue lists and the
 * cell array, and hands them to a Gridview. It then adds the resulting layout and starts a Timer
 * whose ticks are posted to the UI thread. The Show all button and onDestroy both cancel that
 * timer. onCreate locks the orientation to portrait and onStop releases it.
 */
package com.belvoria.psd.crossword;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvoria.psd.API.API;
import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.application.PSD;
import com.belvoria.psd.crossword.Modal.Puzzle;
import com.belvoria.psd.gui.MyTextView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class Crossword extends Fragment {
    View view;
    /**
     * filePath must be set before the fragment is shown; when it is null, onCreateView returns the
     * bare layout and sends no request.
     */
    public String filePath;
    Gridview gridview;

    Timer timer;
    MyTextView time;
    /**
     * Elapsed seconds; the timer thread writes this value and the UI thread reads it.
     */
    int duration;

    String jsonString =null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so the request and the timer start
        // only once per fragment instance.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_crossword, container, false);
            time = (MyTextView) view.findViewById(R.id.time);
            view.findViewById(R.id.showAll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(gridview != null){
                        // Once the answers are revealed, the clock stops and keeps its last value.
                        gridview.showAll();
                        if(timer!= null) {
                            timer.cancel();
                            timer = null;
                        }
                    }

                }
            });

            if(filePath == null)
                return view;


            RequestParams params = new RequestParams();
            params.put("file", filePath);

            API.post(getActivity(), "getPuzzle", params, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res.optBoolean("status")) {
                        try {

                            JSONObject puzzle = res.optJSONObject("puzzle");



                            gridview = new Gridview((MainActivity) getActivity());


                            // The path runs puzzle, then crossword-compiler, then
                            // rectangular-puzzle, then crossword; a missing level gives null, and
                            // the next call throws into the catch below.
                            JSONObject cwc =  puzzle.optJSONObject("crossword-compiler");
                         JSONObject cw =   cwc.optJSONObject("rectangular-puzzle");
                           JSONObject cross = cw.optJSONObject("crossword");
                            JSONArray clues = cross.optJSONArray("clues");

                          // Clue group 0 feeds the across lookup and group 1 the down lookup,
                          // which Gridview uses when it shows a clue.
                          gridview.setHorizontalClues(clues.optJSONObject(0).optJSONArray("clue"));
                          gridview.setVerticalClues(clues.optJSONObject(1).optJSONArray("clue"));

                            JSONArray grid = cross.optJSONObject("grid").optJSONArray("cell");

                            ObjectMapper mapper = new ObjectMapper();

                            ArrayList<Puzzle> cells = (ArrayList<Puzzle>) mapper.readValue(grid.toString(), new TypeReference<List<Puzzle>>() {
                            });

                            RelativeLayout layout =  (RelativeLayout) view.findViewById(R.id.relativeLayout);
                           // The grid's -width serves as both the column count and the row count,
                           // so cells must hold at least width × width entries; getView reads them
                           // column by column.
                           int count = cross.optJSONObject("grid").optInt("-width");
                            layout.addView(gridview.getView(count,cells));
                            startTimer();


                        } catch (Exception e) {
                            // Any parse or layout error is only logged; no grid is added and the
                            // timer does not start.
                            e.printStackTrace();
                        }
                    } else {
                        PSD.showAlert(getActivity(), res.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable e) {}
            });


        }
        return view;
    }



    /**
     * Resets the count to zero and ticks once per second; the first run is immediate, so the label
     * shows 00:00:01 at once.
     */
    void startTimer(){
        duration = 0;
        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            public void run() {

                duration++;
                // TimerTask runs on a background thread, so the label update is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time.setText(stringifySecondCount(duration));
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(doAsynchronousTask, 0, 1000);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Undoes the portrait lock set in onCreate.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
       }

    @Override
    public void onDestroy() {
        // Stops the timer thread so that it no longer updates this fragment after it is destroyed.
        if(timer!= null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    /**
     * For example, 3725 gives seconds 5, minutesCount 62, minutes 2 and hours 1, so "01:02:05";
     * 125 gives "00:02:05" and 59 gives "00:00:59". Hours are not wrapped at 24.
     */
    public static String stringifySecondCount(int secondCount) {
        final int seconds = secondCount % 60;
        secondCount -= seconds;
        final int minutesCount = secondCount / 60;
        final int minutes = minutesCount % 60;
        final int hours = minutesCount / 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        if (minutes > 0) {
            return String.format("00:%02d:%02d", minutes, seconds);
        }

        return String.format("00:00:%02d", seconds);
    }


}
