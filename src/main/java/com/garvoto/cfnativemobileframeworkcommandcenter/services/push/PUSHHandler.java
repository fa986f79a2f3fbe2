package com.garvoto.cfnativemobileframeworkcommandcenter.services.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.CFNativeMobileFrameworkApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

/**
 * This class contains the push notification handling
 * code required for android app
 */
public class PUSHHandler implements iPUSHServices {
    /**
     * All push state is static and is overwritten by each handlePUSHRegistration call.
     * RegistrationIntentService reads it back through the static getters.
     */
    private static PUSHHandler mPUSHHandler;
    /**
     * Request code for the Play Services error dialog. The resolution result comes back to the
     * activity with this code.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static String SENDER_ID = "";
    private boolean mIsReceiverRegistered = false;
    private static String APP_ID = "";
    private static String APP_NAME = "";
    private static HashMap<String, String> PARAMS;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_IS_PUSH = "isPush";

    private PUSHHandler() {

    }

    public static synchronized PUSHHandler getInstance() {
        if (mPUSHHandler == null) {
            mPUSHHandler = new PUSHHandler();
        }
        return mPUSHHandler;
    }

    /**
     * Check for GMS availability.
     * Start Registration Intent service to generate device token
     *
     * @param activityRef, Activity reference, Push registration/processing
     *                     will be handled for this activity.
     */
    @Override
    public void handlePUSHRegistration(Activity activityRef, String appId, String appName, String gcmSenderID, HashMap<String, String> params) {
        // These are stored before the sender ID check, so they replace earlier values even when no
        // registration starts. PARAMS keeps the caller's own map, which RegistrationIntentService
        // empties while building the URL.
        SENDER_ID = gcmSenderID;
        PARAMS = params;
        APP_ID = appId;
        APP_NAME = appName;
        // A null or empty sender ID skips registration without any log.
        if (TextUtils.isEmpty(SENDER_ID)) {
        } else {
            if (checkPlayServices(activityRef)) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(activityRef, RegistrationIntentService.class);
                activityRef.startService(intent);
            }
        }
    }

    /**
     * Set value for main activity class package name
     *
     * @param packageName name stored for launching from notifications
     */
    @Override
    public void setMainActivityClass(String packageName) {
        final SharedPreferences pref = CFNativeMobileFrameworkApp.getContext().getSharedPreferences("CF_PUSH_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("MAIN_PKG_NAME", packageName);
        // commit writes synchronously, so the name is stored before this returns.
        edit.commit();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Activity activityRef) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activityRef);
        // Any result other than SUCCESS returns false. A resolvable error only shows the dialog,
        // and registration is not started again here.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activityRef, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("Push: ", "This device does not support PUSH Notification.");
            }
            return false;
        }
        return true;
    }


    /**
     * Getter method for APP_ID
     */
    public static String getAppId() {
        return APP_ID;
    }

    /**
     * Getter method for APP_NAME
     */
    public static String getAppName() {
        return APP_NAME;
    }

    /**
     * Getter method for PARAMS
     */
    public static HashMap<String, String> getParams() {
        return PARAMS;
    }

    /**
     * Getter method for SENDER_ID
     */
    public static String getSenderId() {
        return SENDER_ID;
    }
}
