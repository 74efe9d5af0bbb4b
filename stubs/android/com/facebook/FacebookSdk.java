// Stand-in for the Facebook SDK's entry point: the stand-in needs no app id or setup, so
// initialising does nothing; not the real SDK.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
