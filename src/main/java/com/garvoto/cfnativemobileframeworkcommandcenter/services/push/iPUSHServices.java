/*
 * Declares the push entry points: store the launch class name, and start token registration with
 * app details and parameters.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.push;

import android.app.Activity;

import java.util.HashMap;

public interface iPUSHServices {

    public void setMainActivityClass(String className);
    public void handlePUSHRegistration(Activity activityRef, String appId, String appName, String gcmSenderID,
                                       HashMap<String , String> params);
}
