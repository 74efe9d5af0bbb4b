/*
 * Installs MultiDex when the app starts and provides stateless static helpers for its screens: a
 * one-button alert dialog, a variant of it for failed requests, e-mail validation, lenient JSON
 * parsing, logging of failed requests, and opening web or PDF links through ACTION_VIEW intents.
 * openPDFLink reads the stored person id from LocalDB before it builds the address it opens.
 */
package com.belvoria.psd.application;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;

import com.belvoria.psd.API.LocalDB;
import com.belvoria.psd.R;

import org.json.JSONObject;

public class PSD extends MultiDexApplication {

    /**
     * pdfPath ends with an articleID parameter that has no value yet; the article id goes after
     * it, and openPDFLink appends the person id as a further parameter.
     */
    public static String pid = null,pdfPath="https://www.publisher.example/makepdf.php?articleID=";

    public static void showAlert(Context context,String msg){
        AlertDialog alertDialog =       new AlertDialog.Builder(context,R.style.AppCompatAlertDialogStyle).create();

        alertDialog.setMessage(msg);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        // A null listener is enough, because the dialog dismisses itself when its button is
        // pressed.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                (DialogInterface.OnClickListener) null);

        alertDialog.show();
    }

    /** Tells the user that a request got no answer; nothing once the screen has gone. */
    public static void showRequestFailed(Context context) {
        if (context != null)
            showAlert(context, "The request failed. Please check your connection and try again.");
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before any class from a secondary dex file is loaded, or those
        // classes cannot be found on runtimes without native multidex.
        MultiDex.install(this);
    }

    public static boolean isValidEmail(String target) {
        // Null and empty strings return false before the pattern runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static JSONObject getJson(String jsonString){
        // The object starts empty, so a null or malformed string yields {} and opt lookups on the
        // result return their defaults.
        JSONObject obj = new JSONObject();
        try {
            System.out.println("JSON:"+jsonString);
            obj = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static void showErrorRequestFailed(byte[] errResponse, Throwable e) {
        if (errResponse != null) {
            String response = new String(errResponse);
            System.out.println("Error is: " + e.toString()+"\n"+response);
        } else {
            System.out.println("Error is: " + e.toString());
        }
    }

    public static void openLink(Context context,String link) {
        try {
            // A null link, or no app able to view the Uri, ends up in the catch below.
            link = link.trim();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPDFLink(Context context, String link){

        String uid = LocalDB.loadStringPreferences("PersonID",context);

        // For example, a link ending in articleID=42 becomes articleID=42&ID= followed by the
        // stored id; the ampersand assumes the link already has a query string.
        link =link+"&ID="+uid;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);

    }


}
