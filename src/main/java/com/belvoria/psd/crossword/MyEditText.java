/*
 * Edit field for one crossword cell that also carries the cell's grid position, typing direction
 * and stored answer.
 */
package com.belvoria.psd.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    public int vertical;
    public int horizontal;
    /**
     * true moves and highlights along i, false along j.
     */
    public boolean direction = false;
    public String value = "";

}
