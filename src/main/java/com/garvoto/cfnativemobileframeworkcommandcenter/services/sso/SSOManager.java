/*
 * Runs a single-sign-on flow in a separate web view that sits over the portal web view of one
 * Activity, then hands control back to the portal. initiateSSOViews must run first, because every
 * other method uses the activity, layout and web view it stores. loadSSOUrl configures the SSO
 * view, adds the JavaScript bridge and shows the layout. Its client records each page URL for
 * isTrustedPage and sends certain resource URLs back to the portal through externalCall.
 * handleSSOBack either steps back through the SSO history or closes the view. Closing sets
 * mSSOClearHistory, which handleClearHistory consumes once.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garvoto.cfnativemobileframeworkcommandcenter.R;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.SSOInterface;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncUtil;

public class SSOManager implements iSSOServices {
    /**
     * Created lazily by getInstance and shared for the life of the process.
     */
    private static SSOManager mSSOManager;
    private RelativeLayout mSSOLayout;
    public WebView mSSOWebView = null;
    public WebView mWebView = null;
    private String mAndroidJSVariable;
    private String mJSInterfaceUrl;
    /**
     * True while the SSO layout is shown; handleSSOBack only navigates or closes the SSO view when
     * this is set.
     */
    private boolean mIsSSOLink = false;
    /**
     * Set each time the SSO view is closed, so the next handleClearHistory call wipes history left
     * over from about:blank.
     */
    private boolean mSSOClearHistory = false;
    private boolean mIsOnSapphirePage = false;
    private String pendingUrl;
    private String mSSOUrl; // the SSO link opened: only pages of its origin may call the bridge
    private volatile String mSSOPageUrl; // the page the SSO view shows
    private static final String TAG = "SSL";
    private AlertDialog sslDialog;
    private Activity mActivity;
    private SSOManager() { }

    /**
     * Synchronized so that two first calls on different threads still create only one instance.
     */
    public static synchronized SSOManager getInstance() {
        if(mSSOManager == null) {
            mSSOManager = new SSOManager();
        }
        return mSSOManager;
    }

    @Override
    public void initiateSSOViews(Activity activity, String androidJSVariable, String jsInterfaceUrl) {
        // Later calls overwrite these, so the manager always works against the most recently
        // initialised Activity.
        mActivity = activity;
        mAndroidJSVariable = androidJSVariable;
        mJSInterfaceUrl = jsInterfaceUrl;

        // findViewById returns null when the activity layout has no view with these ids, and later
        // calls would then fail.
        mSSOLayout = activity.findViewById(R.id.sso_layout);
        mSSOWebView = activity.findViewById(R.id.sso_webview);

    }

    @Override
    public void loadSSOUrl(String ssoUrl) {
        WebSettings webSettings;
        webSettings = mSSOWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mSSOWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This replaces the LOAD_DEFAULT set above, so the view loads with LOAD_NO_CACHE.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mSSOWebView,true);
        // Pages in this view can reach SSOInterface under the mAndroidJSVariable name;
        // isTrustedPage lets callers limit this to pages of the link's origin.
        mSSOWebView.addJavascriptInterface(new SSOInterface(mActivity),mAndroidJSVariable);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.allowFileSchemeCookies();
        CookieManager.getInstance().setAcceptThirdPartyCookies(mSSOWebView, true);

        // Remote debugging of web contents is switched on only for builds with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The settings persist between calls, so the check stops the suffix from piling up; for
        // example "...Mobile" with variable "X" becomes "...MobileX" once and stays that way.
        if (!webSettings.getUserAgentString().endsWith(mAndroidJSVariable)) { // each SSO link comes here
            webSettings.setUserAgentString(webSettings.getUserAgentString()
                    + mAndroidJSVariable);
        }
        mSSOWebView.setWebChromeClient(new WebChromeClient());
        // Each call installs a new client, replacing the one from any earlier link.
        mSSOWebView.setWebViewClient(new WebViewClient() {
            private Context ctx;
            private boolean sslerrorHandler = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = null;
                if (url.contains("sharecare.com/session/login?grant_type=bearer")) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    mActivity.startActivity(intent);
                    mActivity.onBackPressed();
                    return true;
                }
                else if (url.contains("https://staging-video.wheel.health/")) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    mActivity.startActivity(intent);
                    mActivity.onBackPressed();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Kept volatile so that a bridge call on another thread reads the page that is
                // loading now.
                mSSOPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                // Runs after every finished page, including the about:blank loaded when the view
                // closes.
                mSSOWebView.loadUrl(mJSInterfaceUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // Fires for subresources as well as pages; a matching URL closes the SSO view and
                // passes the URL on to the portal page.
                if (url != null && (url.contains("fadsdpublic") || url.contains("selectPCP"))) {
                    mSSOWebView.loadUrl("about:blank");
                    mSSOWebView.clearHistory();
                    mSSOLayout.setVisibility(View.INVISIBLE);
                    mIsSSOLink = false;
                    mSSOClearHistory = true;
                    // The portal view is looked up again here because initiateSSOViews does not
                    // store it.
                    mWebView = mActivity.findViewById(R.id.portal_webview);
                    // Escape the URL so it stays inside the JavaScript string literal
                    String escapedUrl = FrameworkUtil.escapeForJavaScript(url);
                    mWebView.loadUrl("javascript:externalCall('sapphireSSO','" + escapedUrl + "')");
                }
            }

            // These error callbacks only call the default behaviour; failed loads are not reported
            // or shown.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }


        });
        mSSOUrl = ssoUrl;
        // Both hold the link, so isTrustedPage is true before the first onPageStarted arrives.
        mSSOPageUrl = ssoUrl;
        mSSOWebView.loadUrl(ssoUrl);
        mSSOLayout.setVisibility(View.VISIBLE);
        mIsSSOLink = true;
    }

    @Override
    public boolean handleSSOBack() {
        boolean isSSOView = false;
        try {
            mWebView = mActivity.findViewById(R.id.portal_webview);
            if(mWebView != null) {
                String strCurrentUrl = mWebView.getUrl();
                if (strCurrentUrl != null) {
                    // These checks run even when no SSO link is open; once one closes the view,
                    // mIsSSOLink is false and the block below is skipped.
                    if (strCurrentUrl.contains("/fadsd/") || strCurrentUrl.contains("/fadsdpcp/")) {
                        mSSOWebView.loadUrl("about:blank");
                        mSSOWebView.clearHistory();
                        mSSOLayout.setVisibility(View.INVISIBLE);
                        mIsSSOLink = false;
                        mSSOClearHistory = true;
                        mWebView.loadUrl("javascript:externalCall('reDirectToLandingPage','')");
                    } else if (strCurrentUrl.contains("/fadsdpublic/")) {
                        mSSOWebView.loadUrl("about:blank");
                        mSSOWebView.clearHistory();
                        mSSOLayout.setVisibility(View.INVISIBLE);
                        mIsSSOLink = false;
                        mSSOClearHistory = true;
                        mWebView.loadUrl("javascript:externalCall('redirectToPrelogin','')");
                    }
                }
            }
            if ((mSSOWebView != null) && (mIsSSOLink)) {
                String strBackUrl = "";
                WebBackForwardList mWebBackForwardList = mSSOWebView.copyBackForwardList();
                // Holds the entry before the current one, or stays empty at the first entry.
                if(mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() > 0) {
                    strBackUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                }
                if(mSSOWebView.canGoBack() && !strBackUrl.equals("")) {
                    // Going back to the entry that started the flow or to a blank page would
                    // replay or show nothing, so the view closes instead. For example, with
                    // history [.../ssoLink/..., login] and the current index at 1, the back URL
                    // contains /ssoLink/, so the view closes.
                    if (strBackUrl.contains("garvoto.com/FIM") || strBackUrl.contains("/ssoLink/") || strBackUrl.contains("about:blank")) {
                        mSSOWebView.loadUrl("about:blank");
                        mSSOWebView.clearHistory();
                        mSSOLayout.setVisibility(View.INVISIBLE);
                        mIsSSOLink = false;
                        mSSOClearHistory = true;
                    } else {
                        mSSOWebView.goBack();
                    }

                } else {
                    // With no earlier entry, back closes the SSO view.
                    mSSOWebView.loadUrl("about:blank");
                    mSSOWebView.clearHistory();
                    mSSOClearHistory = true;
                    mSSOLayout.setVisibility(View.INVISIBLE);
                    mIsSSOLink = false;
                }
                isSSOView = true;
            }


        } catch(Exception e) {
            // Any failure is only printed, and the result stays false unless the SSO branch had
            // already finished.
            e.printStackTrace();
        }
        return isSSOView;
    }

    /**
     * Whether the SSO view shows a page of the SSO link's origin, the only pages that may call the bridge.
     */
    public boolean isTrustedPage() {
        Uri page = Uri.parse(mSSOPageUrl), link = Uri.parse(mSSOUrl);
        return TextUtils.equals(page.getScheme(), link.getScheme())
                && TextUtils.equals(page.getEncodedAuthority(), link.getEncodedAuthority());
    }

    @Override
    public void handleClearHistory() {
        // The flag is reset first, so history is cleared at most once per close.
        if(mSSOClearHistory) {
            mSSOClearHistory = false;
            mSSOWebView.clearHistory();
        }
    }
    @Override
    public void handleUpdateTargetLink(final FrameworkUtil.TARGET_FRAMEWORK targetFramework) {
        // The work is posted to the UI thread because WebView calls must run there, whatever
        // thread calls this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mSSOWebView != null) {
                    // Sends the target URL that SyncUtil reads from the assets to externalCall on
                    // the page the SSO view currently shows.
                    mSSOWebView.loadUrl("javascript:externalCall('invokeAngularWithTargetURL','"
                            + SyncUtil.getTargetURL(mActivity.getAssets(), targetFramework)
                            + "')");
                }
            }
        });

    }
}
