/* Stand-in for Play services' ConnectionResult: what a failed GoogleApiClient connection reports (the
 * stand-in client never fails). */
package com.google.android.gms.common;

public class ConnectionResult {
}
