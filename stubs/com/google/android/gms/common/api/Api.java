/* Stand-in for Play services' Api: the key of an API (with options O) added to a GoogleApiClient. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
