package com.garvoto.cfnativemobileframeworkcommandcenter.util;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

/**
 * Interfaces to callback after async tasks
 *
 */
public interface iSyncDownloadCallback {

    /**
     * Callback after downloading json
     * @param response json content
     * @param target the framework from which update check is triggered
     */
    void handleDownloadedJson(String response, FrameworkUtil.TARGET_FRAMEWORK target);

    /**
     * Callback after downloading content
     * @param result result of downloading content (success / failure)
     * @param isHardUpdate true for hard update
     * @param target the framework from which update check is triggered
     */
    void handleDownloadedContent(Boolean result, boolean isHardUpdate, FrameworkUtil.TARGET_FRAMEWORK target);
}
