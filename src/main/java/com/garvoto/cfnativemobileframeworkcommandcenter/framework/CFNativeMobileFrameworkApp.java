package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the services that run without an activity (push) its context.
 */
public class CFNativeMobileFrameworkApp extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
