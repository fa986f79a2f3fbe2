package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class LaunchSyncTest extends PortalTestBase {

    @Test
    public void firstLaunchUnzipsBundledContentLoadsPreloginAndChecksTheServer() throws Exception {
        MemberMobileActivity activity = launch();

        assertTrue(new File(filesDir(), "release/native-app-static/prelogin.html").isFile());
        assertTrue(new File(filesDir(), "release/config.json").isFile());
        assertEquals(contentPage("release/native-app-static/prelogin.html"), lastLoaded(activity));
        assertTrue(read(new File(filesDir(), "version.json")).contains("\"version\": \"1.0\""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
