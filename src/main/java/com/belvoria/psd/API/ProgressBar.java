/*
 * Keeps one app-wide progress dialog in static state. showProgress builds and shows a borderless,
 * non-cancellable dialog unless one is already up, and hideProgress dismisses it.
 */
package com.belvoria.psd.API;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belvoria.psd.R;

public class ProgressBar {

    static Dialog dialog;
    /**
     * Showing is skipped while this is true. As a result, overlapping requests share one dialog,
     * and the first hideProgress closes it for all of them.
     */
    static Boolean isShowing = false;

    public static void showProgress(Context context){

        if(!isShowing) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Back and outside touches cannot close the dialog, so only hideProgress does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            isShowing = true;
            dialog.show();

        }
    }

    public static void hideProgress(){
        // Does nothing if no dialog was ever created or if it is already hidden.
        if(dialog!= null ){
            if(isShowing) {
                isShowing = false;
                dialog.dismiss();
            }
        }
    }
}
