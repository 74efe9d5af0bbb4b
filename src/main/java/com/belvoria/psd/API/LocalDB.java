/*
 * Stores string key-value pairs in a private SharedPreferences file named after the app_name
 * resource. It also mirrors the member and person ids in static fields so other code can read them
 * without a Context. Every save, load and remove keeps those two fields in step with the value
 * last written or read for their key.
 */
package com.belvoria.psd.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvoria.psd.R;

public class LocalDB {

    public static final String MEMBERID = "memberid";
    public static String memberID;
    public static final String PERSONID = "PersonID";
    public static String personID;
    public static final String MENU = "menu";
    public static String menu;

    /**
     * The static mirror is updated before the write. commit writes synchronously, so the value is
     * stored when this returns.
     */
    public static void saveStringPreferences(String key, String value, Context context) {

        if (key.equals(LocalDB.MEMBERID)) {
            memberID = value;
        }
        if (key.equals(LocalDB.PERSONID)) {
            personID = value;
        }

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String loadStringPreferences(String key, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing key yields "". For the two id keys, that empty string also overwrites the
        // static field.
        String value = prefs.getString(key, "");

        if (key.equals(LocalDB.MEMBERID)) {
            memberID = value;
        }
        if (key.equals(LocalDB.PERSONID)) {
            personID = value;
        }
        return value;
    }

    /**
     * After removal the matching static id is set to "" rather than null, which matches what a
     * later load would return.
     */
    public static void removeStringPreference(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
        if (key.equals(LocalDB.MEMBERID)) {
            memberID = "";
        }
        if (key.equals(LocalDB.PERSONID)) {
            personID = "";
        }
    }

}
