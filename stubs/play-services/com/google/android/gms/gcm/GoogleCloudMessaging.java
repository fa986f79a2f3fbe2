/*
 * Stand-in for Google Play services (not served by the registry, not on these machines):
 * the scope under which instance tokens for messaging are asked for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
