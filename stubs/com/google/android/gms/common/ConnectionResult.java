// Stands in for com.google.android.gms.common.ConnectionResult (Play services base): the outcome of
// a Play services connection or availability check.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
