/*
 * Stand-in for Google Play services (not served by the registry, not on these machines):
 * the connection result codes that the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
