package com.garvoto.cfmember;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.JSInterface;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncHandler;
import com.garvoto.stubs.PortalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as its user does: the stub portal server serves a folder, the activity is
 * launched, the page's bridge calls go through the WebView's JavaScript interface, and
 * background tasks run to their end with {@link #settle()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    /**
     * A new folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    protected PortalServer server;
    /**
     * Background tasks wait here until a test calls settle(), so each test chooses when they run.
     */
    protected PausedExecutorService background = new PausedExecutorService();
    protected ActivityController<MemberMobileActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Static fields outlive a test, so the singletons are cleared before this test's activity
        // is built.
        newProcess();
        // Every AsyncTask of the app runs on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        server = new PortalServer(serverFolder.getRoot());
        server.start();
        // Each test starts with version 1.0 served; a test serves another to change it.
        serveVersion("1.0", "0.5");
    }

    @After
    public void stopServer() {
        server.stop();
        // Tasks that never ran are dropped.
        background.shutdownNow();
    }

    /** As in a new app process, the framework's singletons and the local broadcasts start anew. */
    protected static void newProcess() throws ReflectiveOperationException {
        // Private static fields read by name: a rename in either library makes this throw
        // NoSuchFieldException.
        Field instance = SyncHandler.class.getDeclaredField("mSyncHandler");
        instance.setAccessible(true);
        instance.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's network, for a test to take away or give back. */
    protected ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    protected SharedPreferences prefs() {
        return context().getSharedPreferences(MemberPortalConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected File filesDir() {
        return context().getFilesDir();
    }

    /** Serves the content version json as the portal does. */
    protected void serveVersion(String version, String hardUpdateBelow) throws IOException {
        // Only the memberMobile block follows the arguments; the myAccount android block is always
        // the same.
        write(new File(serverFolder.getRoot(), "release/version.json"),
                "{\"memberMobile\": {\"version\": \"" + version + "\", \"hardUpdateBelow\": \"" + hardUpdateBelow + "\"},"
                        + " \"myAccount\": {\"android\": {\"latestVersionName\": \"1.0\", \"hardupdateBelow\": \"0.5\","
                        + " \"latestAppURL\": \"\", \"updateContent\": \"Yes\"}}}");
    }

    /** Serves a content bundle of the given version whose prelogin page says the given text. */
    protected void serveBundle(String version, String preloginText) throws IOException {
        // The bundle's entries sit under release/, and its version.json carries only the version.
        File zip = new File(serverFolder.getRoot(), "release/release.zip");
        zip.getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory; without it the archive could not
        // be read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("release/version.json"));
            out.write(("{\"memberMobile\": {\"version\": \"" + version + "\"}}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("release/native-app-static/prelogin.html"));
            out.write(preloginText.getBytes(StandardCharsets.UTF_8));
        }
    }

    protected static void write(File file, String text) throws IOException {
        // Files.write does not create folders, so the parent is made first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Launches the app, with its terms of use already accepted, and lets the start-up sync end. */
    protected MemberMobileActivity launch() {
        // commit, not apply, so the flag is written before the activity reads it.
        prefs().edit().putBoolean("eulaAccepted", true).commit();
        return launchAsIs();
    }

    /** Launches the app again later, in a new process. */
    protected MemberMobileActivity relaunch() throws ReflectiveOperationException {
        // The old activity ends as the system would end it, before the singletons are cleared.
        controller.pause().stop().destroy();
        newProcess();
        return launchAsIs();
    }

    protected MemberMobileActivity launchAsIs() {
        controller = Robolectric.buildActivity(MemberMobileActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Runs the background tasks and the main thread until both are idle. */
    protected void settle() {
        // Main thread work can queue more background tasks, so the loop repeats until a pass
        // leaves none queued.
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(com.garvoto.cfnativemobileframeworkcommandcenter.R.id.portal_webview);
    }

    /** The bridge that the page calls as window.AndroidPortalApp. */
    protected JSInterface page(Activity activity) {
        return (JSInterface) shadowOf(webView(activity)).getJavascriptInterface(MemberPortalConstants.ANDROID_JS_VARIABLE);
    }

    /** What the app answers the page: externalCall(parts…). */
    protected static String answer(String... parts) {
        // E.g. answer("a", "b") gives javascript:externalCall('a','b'); the parts are not escaped.
        return "javascript:externalCall('" + String.join("','", parts) + "')";
    }

    protected static String lastLoaded(Activity activity) {
        // This includes javascript: answers, not only pages.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    protected String contentPage(String path) {
        return "file:///" + filesDir().getAbsolutePath() + "/" + path;
    }
}
