/*
 * Builds and wires one square cell of the crossword: an inflated layout with a clue-number label,
 * a one-letter edit field and a button. Block cells turn black with the field hidden, and the grid
 * recognizes blocks by that hidden field. Open cells keep their answer on the field for a later
 * reveal. Key, text and click listeners report deletions, completed letters and taps to the
 * HandleDelete owner, which moves focus and highlighting.
 */
package com.belvoria.psd.crossword;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvoria.psd.R;
import com.belvoria.psd.crossword.Modal.Puzzle;

public class GridItem {

    public TextView label;
    public MyEditText text;
    public RelativeLayout gridView;
    Context context;
    public Puzzle cell;
    public Button button;


     HandleDelete deleteListener;

    /**
     * i and j are the cell's position in the grid's array; they are stored on the edit field so
     * that listener callbacks can find the cell again.
     */
    public GridItem(Context context,ViewGroup parent,Puzzle cell,int i,int j) {
        this.context = context;
        this.cell = cell;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is used only to resolve layout parameters and is not attached; the grid adds
        // the view itself.
        gridView = (RelativeLayout) inflater.inflate(R.layout.grid_item, parent, false);
        label = (TextView) gridView.findViewById(R.id.label);

        text = (MyEditText) gridView.findViewById(R.id.edit);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        button = (Button) gridView.findViewById(R.id.button);

        text.vertical = i;
        text.horizontal = j;

        setInfo();

    }



  /**
   * Positions the cell absolutely: x and y become the left and top margins inside a
   * RelativeLayout, and size gives both sides in pixels.
   */
  public void  setSize(int x,int y,int size){
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,
              size);

      // Changes the height and width to the specified *pixels*
      params.height = size;
      params.width = size;
      params.setMargins(x, y, 0, 0);
      gridView.setLayoutParams(params);
  }

  public void setInfo(){
      // A non-null type marks a block; because its field is hidden, every visibility check in the
      // grid skips it.
      if(cell.type!=null){
          setColorForView(true);
          text.setVisibility(View.GONE);
      }
      else{
          setColorForView(false);
          // Kept for showAll, which writes it into the field.
          text.value = cell.answer;
          if(cell.number!= null){
             label.setText(cell.number);
          }
      }
  }

  public void setColorForView(boolean isEmpty){
      if(isEmpty) {
          gridView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
      }
      else {
          gridView.setBackground(ContextCompat.getDrawable(context, R.drawable.border));
      }
  }



    void openKeyboard(){
            text.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Every listener installed here reports to deleteListener, so this must be called on each cell
     * before the user can interact with it.
     */
    public void setDeleteListener(final HandleDelete deleteListener) {
        this.deleteListener = deleteListener;
        text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_DEL
                                :
                            //this is for backspace
                            text.setText("");

                            // Clearing the text fires onTextChanged with an empty string, which
                            // reports a deletion; consuming the key stops the field from handling
                            // it as well.
                            return true;
                    }
                }
                return false;
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field means the letter was removed, so focus goes back one cell.
                if (s.toString().equals(""))
                    deleteListener.userPressedDelete(text,true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("et",s.toString()+"");



                    // Only the first character is kept, in upper case: typing b after A gives
                    // "Ab", which is rewritten to "A", and a lower-case a becomes "A".
                    if (s.toString().length() > 0) {
                        String str = String.valueOf(s.toString().charAt(0)).toUpperCase();

                        if (!str.equals(text.getText().toString())) {
                            text.setText(str);

                        // Once the cell holds its one upper-case letter (after the rewrite, in
                        // the re-entered call), it gives up focus and the grid moves on.
                        } else {
                            text.clearFocus();
                            deleteListener.userPressedDelete(text,false);

                        }

                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens the keyboard and asks the grid to flip the cell's direction and
                // highlight the word again.
                openKeyboard();
                deleteListener.editGetFocus(text);
            }
        });


    }

/**
 * userPressedDelete gets true to move back a cell and false to move forward; editGetFocus runs on
 * a tap.
 */
interface HandleDelete{
      void userPressedDelete(MyEditText myEditText,Boolean isDelete);
      void editGetFocus(MyEditText myEditText);
  }
}
