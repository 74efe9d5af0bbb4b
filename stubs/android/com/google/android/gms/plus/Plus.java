// Stand-in for Google Play services' Google+ API key; not the real library.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    private Plus() {
    }
}
