/*
 * Declares the SSO operations: set up the views, open a link, handle back presses, clear history
 * after closing, and send a target link.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sso;

import android.app.Activity;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

public interface iSSOServices {
    void initiateSSOViews(Activity activity, String androidJSVariable, String jsInterfaceUrl);
    void loadSSOUrl(String url);
    boolean handleSSOBack();
    void handleClearHistory();
    void handleUpdateTargetLink(FrameworkUtil.TARGET_FRAMEWORK targetFramework);
}
