/*
 * Checks the launch sequence: the bundled web content is unzipped into the files folder, the
 * prelogin page or, without a network, the offline login page is loaded, and the server's version
 * file decides between a soft and a hard update dialog. A test changes what the app sees by
 * writing or deleting files under serverFolder before launch or relaunch.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchSyncTest extends PortalTestBase {
    /**
     * Prelogin page path relative to the files folder, used for the file check and for the
     * expected loaded page.
     */
    private static final String PRELOGIN = "release/native-app-static/prelogin.html";

    @Test
    public void firstLaunchUnzipsBundledContentLoadsPreloginAndChecksTheServer() throws Exception {
        MemberMobileActivity activity = launch();

        assertTrue(new File(filesDir(), PRELOGIN).isFile());
        assertTrue(new File(filesDir(), "release/config.json").isFile());
        assertEquals(contentPage(PRELOGIN), lastLoaded(activity));
        // version.json records the installed content version 1.0 that the served version is
        // compared with.
        assertTrue(read(new File(filesDir(), "version.json")).contains("\"version\": \"1.0\""));
        // No dialog means no update is offered.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the content's pages reach neither other files nor other sites through the file scheme
        assertFalse(webView(activity).getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView(activity).getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void bundledContentThatFailsToUnzipIsUnzippedAgainAtTheNextLaunch() throws Exception {
        File blocked = new File(filesDir(), "release_A5/index.html");
        // A file inside index.html makes index.html a folder, so unzipping cannot write the
        // bundle's file there.
        write(new File(blocked, "left-over"), ""); // a folder stands where a file of the bundle goes
        launch();
        assertFalse(blocked.isFile());

        // With the blocking folder removed, the relaunch only succeeds if the failed unzip was not
        // recorded as done.
        DUtil.deleteOldContentRecursive(blocked);
        relaunch();
        assertTrue(blocked.isFile());
    }

    @Test
    public void withoutNetworkTheOfflineLoginPageLoads() {
        network().setActiveNetworkInfo(null);

        MemberMobileActivity activity = launch();

        assertEquals(contentPage(MemberPortalConstants.OFFLINE_LOGIN_FILE_PATH), lastLoaded(activity));
    }

    @Test
    public void higherServerVersionOffersTheSoftUpdateAndAcceptingItInstallsTheNewBundle() throws Exception {
        launch();
        // Installed 1.0 is below the served 1.1 but not below 0.5, so the soft dialog with a Later
        // button is expected.
        serveVersion("1.1", "0.5");
        // A seeded 20000-bit number in base 36 gives up to 3869 characters, the same on every run
        // and poorly compressible, so halving the bundle cuts into its content.
        String newPrelogin = "new prelogin " + new BigInteger(20000, new Random(1)).toString(36);
        serveBundle("1.1", newPrelogin);

        MemberMobileActivity activity = relaunch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.soft_dialog_message), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.later), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // a bundle that breaks off halfway is no success: the download is offered again
        File bundle = new File(serverFolder.getRoot(), "release/release.zip");
        byte[] whole = Files.readAllBytes(bundle.toPath());
        // Half of the zip stands in for a download that breaks off midway.
        Files.write(bundle.toPath(), Arrays.copyOf(whole, whole.length / 2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.soft_dialog_message_again), shadowOf(dialog).getMessage());

        // With the whole bundle back, pressing the retry dialog's positive button installs it.
        Files.write(bundle.toPath(), whole);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(newPrelogin, read(new File(filesDir(), PRELOGIN)));
        assertEquals(contentPage(PRELOGIN), lastLoaded(activity));
    }

    @Test
    public void contentBelowHardUpdateVersionGetsTheHardDialogWithoutLater() throws Exception {
        launch();
        // Installed 1.0 is below the second served value 1.1, so the hard dialog is expected.
        serveVersion("1.2", "1.1");

        MemberMobileActivity activity = relaunch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals(activity.getString(R.string.hard_dialog_message), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.hard_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The hidden negative button leaves no way to postpone the hard update.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void failedVersionDownloadShowsTheErrorToast() {
        // Without version.json on the server the version download fails, yet the prelogin page
        // still loads.
        new File(serverFolder.getRoot(), "release/version.json").delete();

        MemberMobileActivity activity = launch();

        assertEquals(activity.getString(R.string.version_file_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(contentPage(PRELOGIN), lastLoaded(activity));
    }
}
