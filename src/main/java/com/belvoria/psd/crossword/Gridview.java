/*
 * Lays out the crossword as a square of GridItem cells and drives movement and highlighting across
 * it. getView positions each cell in a RelativeLayout sized to the screen width and keeps the
 * cells in viewList, indexed by the same i and j stored on each cell's field. As the target of the
 * cells' callbacks, the class moves focus to the previous or next open cell after a deletion or a
 * typed letter. On a tap it flips the cell's direction, highlights the word through the cell and
 * passes that word's clue to MainActivity. The clue maps must be set and getView called before any
 * callback runs.
 */
package com.belvoria.psd.crossword;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvoria.psd.MainActivity;
import com.belvoria.psd.R;
import com.belvoria.psd.crossword.Modal.Puzzle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gridview implements GridItem.HandleDelete{
    Context context;
    MainActivity activity;
    LayoutInflater inflater;

    /**
     * Across and down clues keyed by clue number; lookups use the label text of a word's first
     * cell.
     */
    HashMap<String,String>horizontalClues;
    HashMap<String,String>verticalClues;

    public Gridview(MainActivity activity) {
        this.context = activity;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setHorizontalClues(JSONArray clues){
        horizontalClues = getClue(clues);
    }

    public void setVerticalClues(JSONArray clues){
        verticalClues  = getClue(clues);
    }

    /**
     * Each clue object's -number becomes the key and its #text the value; a repeated number keeps
     * the last clue, and a missing field becomes an empty string.
     */
    HashMap<String,String> getClue(JSONArray clues){
        HashMap<String,String> hashMap = new HashMap<>();
        for(int i=0;i<clues.length();i++){
            JSONObject object = clues.optJSONObject(i);
            hashMap.put(object.optString("-number"),object.optString("#text"));
        }

        return  hashMap;
    }

    /**
     * Side length of the square; getView replaces the default, and every loop over the grid uses
     * it as both bounds.
     */
    int rows = 15;


    GridItem[][] viewList;
    public View getView( int rw, ArrayList<Puzzle> puzzles) {
        rows = rw;

        viewList = new GridItem[rw][rw];

        if (puzzles == null)
            return null;

        int defaultWidth = getScreenWidth() - 10;
        // For example, a 1080-pixel screen gives a 1070-pixel container and, with 15 cells,
        // 1070/15 = 71-pixel cells; the 5 leftover pixels stay empty at the right and bottom.
        int cellWidth = defaultWidth / rw;

        RelativeLayout relativeLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(defaultWidth,
                defaultWidth);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(lps);


        int count = 0, y = 0, x = 0;
        for (int i = 0; i < rw; i++) {
            y = 0;
            // i advances x and j advances y, so i is the column and j the row; the flat list is
            // read column by column, with count = i × rw + j.
            for (int j = 0; j < rw; j++) {

                Puzzle puzzle = puzzles.get(count);
                GridItem item = new GridItem(context, relativeLayout, puzzle,i,j);
                item.setDeleteListener(this);
                item.setSize(x, y, cellWidth);
                relativeLayout.addView(item.gridView);


                y += cellWidth;
                count++;
                viewList[i][j] = item;



            }
            x += cellWidth;
        }

        return relativeLayout;
    }

    public int getScreenWidth(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @Override
    public void userPressedDelete(MyEditText myEditText,Boolean isDelete) {
        if(isDelete){
            goToPrevious(myEditText);
        }else
        goToNext(myEditText);
                Log.e("you clicked delete",myEditText.getText().toString()+" : "+"this");
    }

    @Override
    public void editGetFocus(MyEditText myEditText) {
        // viewList is indexed by the cell's own coordinates, so item.text is myEditText itself,
        // and the flipped value is read back below.
        GridItem item = viewList[myEditText.vertical][myEditText.horizontal];
        item.text.direction = !item.text.direction;
        setColorForPosition(myEditText.vertical,myEditText.horizontal,myEditText.direction);


    }



    void setColorForView(GridItem item,Boolean isHighlight){
        if(isHighlight) {
            item.gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.darkblue));

        }
        else {
            item.gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.lightblue));

        }
    }

    /**
     * isHighlight is the requested direction: true for across (along i), false for down (along j).
     */
    void setColorForPosition(int i,int j,Boolean isHighlight){
        // Every open cell is reset first, so only the chosen word ends up highlighted.
        setDefaultColor();

        ArrayList<GridItem> horizontal = getDirectionalArray(i,j,true);
        ArrayList<GridItem> vertical = getDirectionalArray(i,j,false);

        // Fall back to the other direction when the requested one has no word
        if(isHighlight){
            isHighlight = horizontal.size()>1;
        }
        // For example, a tap that asks for across on a cell whose across run is only itself
        // switches to the down run if that run is longer; if neither run is longer than one cell,
        // the single-cell across list is used.
        if(!isHighlight) {
            if(vertical.size()>1)
                horizontal = vertical;
            else
                isHighlight = true;
        }

        for(int k = 0;k<horizontal.size();k++){
            GridItem item = horizontal.get(k);

            if(item.text.vertical == i && item.text.horizontal == j){
                // Storing the direction actually shown makes the next typed letter move along the
                // highlighted word.
                item.text.direction = isHighlight;
                setColorForView(item,true);
            }
            else {
                setColorForView(item, false);
            }

            // The list ends with the word's first cell, whose label holds the clue number that
            // selects the clue.
            if (k==horizontal.size()-1){
               String str;
                if(isHighlight)
                    str = horizontalClues.get(item.label.getText().toString());
                else
                    str = verticalClues.get(item.label.getText().toString());

                str = item.label.getText().toString() + " "+str;
                showQuestion(str);
                Log.e("Question",str);
            }
        }
    }

    /**
     * Collects the open run through (i,j): along i when isHorizontal is true, otherwise along j.
     * Later cells come first, then (i,j) and the earlier cells in reverse order, so the last entry
     * is the word's first cell.
     */
    ArrayList<GridItem> getDirectionalArray(int i,int j,Boolean isHorizontal){

        ArrayList<GridItem> list = new ArrayList<>();




        if(isHorizontal){
            for (int a = i+1;a<rows;a++) {
                GridItem item = viewList[a][j];
                if (item.text.getVisibility() == View.VISIBLE)
                    list.add(item);
                else
                    break;
            }


            for (int a = i;a>=0;a--) {
                GridItem item = viewList[a][j];

                if (item.text.getVisibility() == View.VISIBLE)
                    list.add(item);
                else
                    break;                }
        }
        else{


            for (int a = j+1;a<rows;a++) {
                GridItem item = viewList[i][a];
                if (item.text.getVisibility() == View.VISIBLE)
                    list.add(item);
                else
                    break;
            }

            for (int a = j;a>=0;a--) {
                GridItem item = viewList[i][a];

                if (item.text.getVisibility() == View.VISIBLE)
                    list.add(item);
                else
                    break;
            }
        }

        return list;

    }


    void setDefaultColor(){
        for(int i = 0; i<rows; i++){
            for(int j =0; j<rows; j++){
                GridItem item = viewList[i][j];
                if(item.text.getVisibility() == View.VISIBLE) {
                    item.setColorForView(false);
                }
            }
        }
    }

    void goToPrevious(MyEditText myEditText){
        // The current cell loses its highlight first; direction true steps back along i, false
        // along j.
        setColorForView(viewList[myEditText.vertical][myEditText.horizontal],false);
        if(myEditText.direction){
            int next = myEditText.vertical -1;
            if(next >= 0){
                GridItem item = viewList[next][myEditText.horizontal];
                if(item.text.getVisibility() == View.VISIBLE){
                    item.text.direction = myEditText.direction;
                    item.text.requestFocus();
                    setColorForView(item,true);
                }
                else setColorForView(viewList[myEditText.vertical][myEditText.horizontal],true);

            }
        }
        else{
            int next = myEditText.horizontal -1;
            if(next >= 0){
                GridItem item = viewList[myEditText.vertical][next];
                if(item.text.getVisibility() == View.VISIBLE){
                    item.text.direction = myEditText.direction;
                    item.text.requestFocus();
                    setColorForView(item,true);
                }
                else setColorForView(viewList[myEditText.vertical][myEditText.horizontal],true);
            }
        }
    }

    void goToNext(MyEditText myEditText){

        setColorForView(viewList[myEditText.vertical][myEditText.horizontal],false);

        // Moves forward after a completed letter; at a block or the grid's end the current cell
        // stays unhighlighted, and the watcher has already cleared its focus.
        if(myEditText.direction){
            int next = myEditText.vertical +1;
            if(next < rows){
                GridItem item = viewList[next][myEditText.horizontal];
                if(item.text.getVisibility() == View.VISIBLE){
                    item.text.direction = myEditText.direction;
                    item.text.requestFocus();
                    setColorForView(item,true);
                }
            }
        }
        else{

            int next = myEditText.horizontal +1;



            if(next < rows){
                GridItem item = viewList[myEditText.vertical][next];
                if(item.text.getVisibility() == View.VISIBLE){
                    item.text.direction = myEditText.direction;
                    item.text.requestFocus();
                    setColorForView(item,true);
                }
            }
        }
    }


    void showQuestion(String str){
        activity.showQuestion(str);
    }

    /**
     * Writes each open cell's stored answer and resets its background; blocks are skipped.
     */
    public void showAll(){
        for(int i = 0; i<rows; i++){
            for(int j =0; j<rows; j++){
                GridItem item = viewList[i][j];
                if(item.text.getVisibility() == View.VISIBLE) {

                    // setText runs the cell's TextWatcher just as typing does, so a one-letter
                    // answer also moves focus and highlight to the next cell; the loop resets that
                    // cell when it reaches it.
                    item.text.setText(item.text.value);
                    item.setColorForView(false);
                }
            }
        }
    }
}
