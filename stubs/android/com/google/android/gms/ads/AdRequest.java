// Stand-in for the ad network's ad request; the placeholder ad needs no targeting. Not the real
// library.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
