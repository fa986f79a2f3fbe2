/*
 * Contract for a content sync service. One call starts a sync, given the app id, current and
 * installed version numbers, content folder, preferences and target framework. Three hooks react
 * to the app resuming, going to the background, and a download being cancelled.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

public interface iSyncServices {

    void doSyncOperation(
            final Context context,
            final String applicationId,
            final double currentVersion,
            final double installedVersion,
            final String contentFolderPath,
            final SharedPreferences prefs,
            final FrameworkUtil.TARGET_FRAMEWORK targetFramework,
            final String redirectToA5
    );

    void handleOnResume();
    void handleApplicationBackground();
    void cancelDownload();
}
