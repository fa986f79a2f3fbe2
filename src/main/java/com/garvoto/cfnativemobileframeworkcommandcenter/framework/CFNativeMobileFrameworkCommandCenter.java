/*
 * Hosts the app's WebView pages in an abstract activity. onCreate builds the WebView, a loading
 * dialog and a local broadcast receiver, then hands off to the subclass's init(). Every page load
 * goes through invokeWebView, which reapplies the WebView settings and registers JSInterface under
 * mAndroidJSVariable, so page JavaScript calls back into the ActivityCallback methods here. Once
 * content is ready (noUpdatesAvailable or a later resume), handlePostContentLoadedScenario reads
 * push or deep-link data from the current intent once and passes it to the page through
 * externalCall JavaScript URLs. Shared preferences named mPrefsName hold the EULA flag and the
 * values pages save with setCookieValue.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvoto.cfnativemobileframeworkcommandcenter.R;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication.AuthenticationHandler;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication.iAuthServices;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.location.LocationHandler;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.location.iLocationServices;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.push.PUSHHandler;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.push.iPUSHServices;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sso.SSOManager;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sso.iSSOServices;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncHandler;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.iSyncServices;

import java.io.File;

/**
 * Subclasses must supply init() and invokeOfflineLogin(), set the page path fields and
 * mAndroidJSVariable, and may set mWebViewClient before the first page loads.
 */
public abstract class CFNativeMobileFrameworkCommandCenter extends Activity
        implements ActivityCallback, SSOCallbacks, iComponentCallback {

    /**
     * Variable used to differentiate Android from other platforms in JS.
     */
    protected String mAndroidJSVariable;

    /**
     * Variable for holding {@link WebView} object.
     */
    protected WebView mWebView;

    /**
     * Path for homeScreen.html
     */
    protected String mHomeScreenPath;

    /**
     * Path for loginScreen.html
     */
    protected String mLoginScreenPath;

    /**
     * WebViewClient for the WebView.
     */
    protected WebViewClient mWebViewClient;

    /**
     * Path for files directory.
     */
    protected String mFileDirectoryPath;

    /**
     * Index Html file Path
     */
    protected String mIndexFilePath;

    /**
     * Home Html file Path
     */
    protected String mHomeIndexFilePath;

    /**
     * Variable to hold progress dialog object.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * JavaScript interface URL.
     */
    protected String mJSInterfaceUrl;

    /**
     * Flag to clear application back-stack.
     */
    protected boolean mClearHistory = false;

    /**
     * PUSH notification flag.
     */
    protected boolean mIsPUSHEnabled = true;

    /**
     * The last widget or deep link handed on to the page.
     */
    protected String mDeepLinkUrl;

    /**
     * Shared Preference Name
     */
    public static String mPrefsName;

    /**
     * Variable used for getting WebChromeClient implementation.
     */
    protected WebChromeClient mWebChromeClient;

    /**
     * Receives "cfLocalBroadcast" intents and passes them to broadcastReceived; it is created in
     * onCreate but registered only in onResume.
     */
    private CFLocalBroadcastReceiver mCFLocalBroadcastReceiver;
    /**
     * Lets registerReceiver run on every resume but register only once, and lets onDestroy
     * unregister only a receiver that was registered.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Package name.
     */
    protected String mPkgName = "";

    /**
     * Flag to check whether app was killed before
     */
    private boolean mIsAppKilledBefore = false;

    /**
     * Becomes true on the first handlePostContentLoadedScenario run and stays true, so later
     * resumes replay the intent handling.
     */
    private boolean mIsSyncProcessDone = false;

    /**
     * Gives initializeWebView a default chrome client; a subclass may replace it or set it to
     * null, in which case none is attached.
     */
    public CFNativeMobileFrameworkCommandCenter() {
        mWebChromeClient = new WebChromeClient();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_portal);
        mWebView = findViewById(R.id.portal_webview);

        // The dialog cannot be dismissed by the user, so it closes only through hideProgressBar.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mFileDirectoryPath = getFilesDir().getAbsolutePath();

        mCFLocalBroadcastReceiver = new CFLocalBroadcastReceiver(this);

        // Marks a fresh start so that the onResume right after creation skips the post-content
        // step, which the sync flow triggers instead.
        mIsAppKilledBefore = true;

        // Runs last so the subclass already has mWebView, the dialog, the files path and the
        // receiver.
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handlePostContentLoadedScenario, which reads getIntent(),
        // sees the new push or deep-link extras on the next resume.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause does not unregister, so the receiver stays registered from the first resume
        // until onDestroy.
        if (mIsPUSHEnabled) {
            registerReceiver();
        }

        SyncHandler.getInstance().handleOnResume();

        // On the first resume after onCreate, mIsAppKilledBefore is true and the step is skipped.
        // On a later resume after sync finished (false and true), the intent is handled again,
        // which picks up anything onNewIntent stored.
        if (!mIsAppKilledBefore && mIsSyncProcessDone) {
            handlePostContentLoadedScenario();
        }
        mIsAppKilledBefore = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SyncHandler.getInstance().handleApplicationBackground();
    }

    @Override
    protected void onDestroy() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCFLocalBroadcastReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * This method is to initialize different variables.
     */
    protected abstract void init();

    /**
     * This is to invoke offline-login screen.
     */
    @Override
    public abstract void invokeOfflineLogin();

    @Override
    public void handlePostContentLoadedScenario() {
        try {
            // Set before the intent is read, so later resumes still replay this step even if the
            // code below throws.
            mIsSyncProcessDone = true;
            Intent intent = getIntent();
            // A push intent takes priority: the alert is shown and no deep link is looked at, even
            // if the intent also carries one.
            boolean isPUSHNotification = intent.getBooleanExtra("isPush", false);
            if (isPUSHNotification) {
                showPushNotificationAlert(intent, true);
                intent.removeExtra("isPush"); // each message is shown once
            } else {
                // The widget extra is checked first and sent with a "deeplink-" prefix. For
                // example, "/fad/search" becomes "deeplink-/fad/search".
                String deeplinkUrl = intent.getStringExtra(FrameworkUtil.WIDGET_EXTRA);
                if (!TextUtils.isEmpty(deeplinkUrl)) {
                    mDeepLinkUrl = deeplinkUrl;
                    String param = "deeplink-" + deeplinkUrl;
                    invokeDeeplinkJSFunction(param);
                } else {
                    Uri uriData = intent.getData();
                    if (uriData != null) {
                        // If the URI has no "deeplink" query parameter, this is null and
                        // invokeDeeplinkJSFunction does nothing.
                        mDeepLinkUrl = uriData.getQueryParameter("deeplink");
                        invokeDeeplinkJSFunction(mDeepLinkUrl);
                    }
                }
                intent.removeExtra(FrameworkUtil.WIDGET_EXTRA); // each link is handed on once
                // Clearing the data and the extra means the next resume's replay finds nothing and
                // does not send the same link again.
                intent.setData(null);
            }
        } catch (Exception e) {
            // Any failure while reading the intent is printed and ignored. mIsSyncProcessDone is
            // already true by then.
            e.printStackTrace();
        }
    }

    private void invokeDeeplinkJSFunction(final String param) {
        if (!TextUtils.isEmpty(param)) {
            // The check is a substring match, so both "deeplink-/idcards/home" and a bare
            // "/idcards/home" call callIsFromOutsideWidgetCall(true).
            if (param.contains("/fad/search") || param.contains("/idcards/home") || param.contains("/fadurgentcare/search") || param.contains("/mop/startPage")) {
                callIsFromOutsideWidgetCall(true);
            }
            // Escape the value so it stays inside the JS string literal
            final String escapedParam = FrameworkUtil.escapeForJavaScript(param);
            // The Handler uses the calling thread's Looper. The JavaScript call goes out 4000 ms
            // later through invokeWebView, which reapplies the settings and loads the javascript:
            // URL.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:externalCall('doPushAccountValidation','" + escapedParam + "')";
                    invokeWebView(url);
                }
            }, 4000);
        }
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            // The action here must match the string that broadcastReceived compares against.
            LocalBroadcastManager.getInstance(this).registerReceiver(mCFLocalBroadcastReceiver,
                    new IntentFilter("cfLocalBroadcast"));
            isReceiverRegistered = true;
        }
    }

    @Override
    public void broadcastReceived(final Intent intent) {
        // The action is compared without regard to case, and only broadcasts with isPush=true
        // raise an alert.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("cfLocalBroadcast")) {
            boolean isPush = intent.getBooleanExtra("isPush", false);
            if (isPush) {
                showPushNotificationAlert(intent, false);
            }
        }
    }

    public void showPushNotificationAlert(final Intent intent, final boolean fromLaunch) {
        // The alert shows the "message" extra, or a blank message if it is missing. It has a
        // single OK button with no listener, which only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("");
        if (!TextUtils.isEmpty(intent.getStringExtra("message"))) {
            builder.setMessage(intent.getStringExtra("message"));
        }
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * These static accessors return each handler's getInstance() result behind its interface type,
     * for use without an activity reference.
     */
    public static iAuthServices getAuthenticationServices() {
        return AuthenticationHandler.getInstance();
    }

    public static iSyncServices getSyncServices() {
        return SyncHandler.getInstance();
    }

    public static iPUSHServices getPUSHServices() {
        return PUSHHandler.getInstance();
    }

    public static iSSOServices getSSOServices() {
        return SSOManager.getInstance();
    }

    public static iLocationServices getLocationServices() {
        return LocationHandler.getInstance();
    }

    @Override
    public void handleEULAAccepted() {
        SharedPreferences.Editor editor = getSharedPreferences(mPrefsName, MODE_PRIVATE).edit();
        editor.putBoolean("eulaAccepted", true);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    @Override
    public void noUpdatesAvailable() {
        // Having no content update counts as content loaded, so pending push or deep-link data is
        // handled at this point.
        handlePostContentLoadedScenario();
    }

    @Override
    public void invokeWebView(final String url) {
        // Null or empty URLs are ignored without touching the WebView.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        initializeWebView();
        // Calls clearPendingIntents before the page loads whenever the URL ends with
        // "prelogin.html".
        if (url.endsWith("prelogin.html")) {
            clearPendingIntents();
        }
        mWebView.loadUrl(url);
    }

    private void initializeWebView() {

        // These settings are reapplied on every invokeWebView call, not only once.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // This second setCacheMode call comes after LOAD_DEFAULT, so LOAD_NO_CACHE is the mode
        // that applies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        // Registering again under the same name replaces the earlier object, so the page always
        // reaches one JSInterface as window[mAndroidJSVariable].
        mWebView.addJavascriptInterface(new JSInterface(this), mAndroidJSVariable);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.allowFileSchemeCookies();
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        // Remote debugging of page content is turned on only for builds whose manifest marks them
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // The endsWith check stops repeated loads from adding the marker again. For example,
        // "…Safari/537.36" becomes "…Safari/537.36" followed by mAndroidJSVariable only once.
        if (!webSettings.getUserAgentString().endsWith(mAndroidJSVariable)) { // each page load comes here
            webSettings.setUserAgentString(webSettings.getUserAgentString() + mAndroidJSVariable);
        }

        mWebView.setWebViewClient(mWebViewClient);
        if (mWebChromeClient != null) {
            mWebView.setWebChromeClient(mWebChromeClient);
        }
    }

    @Override
    public void showProgressBar() {
        mProgressDialog.show();
    }

    @Override
    public void hideProgressBar() {
        mProgressDialog.dismiss();
    }

    @Override
    public void loadPage(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // JSInterface calls come in on a WebView background thread, so the dialog and the load
            // are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.show();
                    String nativePageURL = "file:///" + mFileDirectoryPath + mIndexFilePath + url;
                    invokeWebView(nativePageURL);
                }
            });
        }
    }

    @Override
    public void loadPageOuter(final String url) {
        if (!TextUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL is handed to whichever app handles ACTION_VIEW. If none does,
                    // startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is consumed here and routed through onBackPressed's page rules.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Its single View parameter lets a layout's onClick attribute call it.
     */
    public void handleSSOBack(View view) {
        onBackPressed();
    }

    @Override
    public void handleNativeDetails() {
        // If the package lookup fails, an empty version string is sent.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String finalVersion = versionName;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends version, device model and OS release to the page's setNativeDetails as
                // three string arguments.
                mWebView.loadUrl("javascript:externalCall('setNativeDetails','" + finalVersion + "','" + Build.MODEL + "','" + Build.VERSION.RELEASE + "')");
            }
        });
    }


    @Override
    public void onBackPressed() {
        // SSO handling goes first. If it consumes the press (true), nothing else happens.
        boolean flag = getSSOServices().handleSSOBack();
        if (!flag) {
            // If there is no WebView, it lacks focus or it has no history, control falls through
            // to super.onBackPressed below.
            if (mWebView == null || !mWebView.isFocused() || !mWebView.canGoBack()) {

            } else {
                String currentUrl = mWebView.getUrl();
                if (TextUtils.isEmpty(currentUrl)) {
                    currentUrl = "";
                }

                // From the offline login page the default back behaviour runs.
                if (currentUrl.contains("offlinelogin.html")) {
                    super.onBackPressed();
                    return;
                } else if (currentUrl.endsWith("/login/")) {
                    // A URL ending in "/login/" loads the home index file instead of going back,
                    // and sets mClearHistory.
                    mClearHistory = true;
                    String url = "file:///" + mFileDirectoryPath + File.separator + mHomeIndexFilePath;
                    mWebView.loadUrl(url);
                    return;
                } else if (currentUrl.contains(mLoginScreenPath)
                        || currentUrl.contains(mHomeScreenPath)
                        || currentUrl.contains(mHomeIndexFilePath)) {

                    // On the login, home or home-index pages, back sends the task to the
                    // background instead of finishing the activity.
                    moveTaskToBack(true);
                    return;
                } else {
                    mWebView.goBack();
                    return;
                }
            }
        }
        if (!flag) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[],
                                           final int[] grantResults) {
        // Only request code 23 is handled. A grant starts findLocation; a denial or an empty
        // result reports updateLocation(null, "2").
        if (requestCode == 23) {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                LocationHandler.getInstance().findLocation(this);
            } else {
                updateLocation(null, "2");
            }
        }
    }

    @Override
    public void handleSetCookie(String name, String value) {
        // Page values are stored in shared preferences, not in the WebView's CookieManager. A
        // repeated name overwrites the earlier value.
        SharedPreferences.Editor editor = getSharedPreferences(mPrefsName, MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.commit();
    }

    @Override
    public void handleGetCookie(String name) {
        if (mWebView != null) {
            SharedPreferences prefs = getSharedPreferences(mPrefsName, MODE_PRIVATE);
            // A name that was never stored yields an empty string. The value is read on the
            // calling thread and only the load is posted to the UI thread.
            String value = FrameworkUtil.escapeForJavaScript(prefs.getString(name, ""));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:externalCall('getCookieValue','" + value + "')");
                }
            });
        }
    }

    /**
     * This does nothing unless a subclass overrides it.
     */
    @Override
    public void handleDynamicDeeplink(String param) {
    }

}
