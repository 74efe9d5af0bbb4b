// Stand-in for Google Play services' connection result, the type of
// OnConnectionFailedListener's argument; the stand-in client never fails. Not the real library.
package com.google.android.gms.common;

public class ConnectionResult {
}
