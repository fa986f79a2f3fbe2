package com.garvoto.cfnativemobileframeworkcommandcenter.services.push;

import android.app.Activity;

import java.util.HashMap;

public interface iPUSHServices {

    public void setMainActivityClass(String className);
    public void handlePUSHRegistration(Activity activityRef, String CONSUMER_KEY, String APP_NAME, String gcmSenderID,
                                       HashMap<String , String> params);
}
