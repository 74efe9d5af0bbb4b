/*
 * Shows the splash layout while fetching the menu from getMenu and stores the returned menu lists
 * in LocalDB on success. It then moves to MainActivity whether or not the request worked.
 */
package com.belvoria.psd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvoria.psd.API.API;
import com.belvoria.psd.API.LocalDB;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadMenu();
    }

    void loadMenu() {
        // The null context means no progress dialog is drawn over the splash screen.
        API.get(null, "getMenu", null, new API.ResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // status is compared as text, so both boolean true and the string "true" pass.
                // menulist and home_menu are stored as JSON text under MENU and "banners".
                if (jsonObject.optString("status").equals("true")) {

                    LocalDB.saveStringPreferences(LocalDB.MENU, jsonObject.optJSONArray("menulist").toString(), Splash.this);
                    LocalDB.saveStringPreferences("banners", jsonObject.optJSONArray("home_menu").toString(), Splash.this);

                }
                goToHome();
            }

            @Override
            public void onFailure(Throwable e) {
                goToHome();
            }
        });
    }

    void goToHome() {

        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();


    }

    /**
     * Builds a new array holding every element except the one at idx, leaving from unchanged. For
     * example, [a,b,c] with idx 1 gives [a,c], and an idx outside 0..length-1 yields a full copy.
     */
    public JSONArray remove(final int idx, final JSONArray from) {
        final JSONArray ja = new JSONArray();
        final int len = from.length();
        for (int i = 0; i < len; i++) {
            if (i != idx) {
                try {
                    ja.put(from.get(i));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return ja;
    }
}
