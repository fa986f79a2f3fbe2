/*
 * Callback contract for delivering downloaded sync content results to an implementer.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sync;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

public interface iSyncCallback {
    /**
     * isUpdateAvailable is a boxed Boolean and can be null, unlike the primitive isPopupContent.
     */
    public void handleDownloadedContent(Boolean isUpdateAvailable, boolean isPopupContent, FrameworkUtil.TARGET_FRAMEWORK targetFramework);
}
