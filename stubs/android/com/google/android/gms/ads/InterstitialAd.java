// Stand-in for the ad network's interstitial ad: loading makes a plain placeholder ad ready;
// show() shows it as a dialog saying "Advertisement" with a Close button, counts it in
// shownCount, and leaves no ad loaded until the next loadAd. Not the real library.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

    public static int shownCount;

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new AlertDialog.Builder(context)
                .setMessage("Advertisement")
                .setPositiveButton("Close", null)
                .show();
        shownCount++;
    }
}
