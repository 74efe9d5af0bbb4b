// Stand-in for Google Play services' API key handed to GoogleApiClient.Builder.addApi;
// not the real library.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
