/*
 * Routes navigation in a WebView owned by an Activity, which must also implement
 * iWebClientCallback; that callback supplies login and widget state and receives PDF paths and
 * page-finished events. shouldOverrideUrlLoading checks each URL against a fixed sequence of
 * patterns. Returning true keeps the WebView from loading the URL because it was handed to another
 * app or to the host. Returning false lets the WebView load it.
 */
package com.garvoto.cfmember.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

public class WebClientForMember extends WebViewClient {

    private Activity mActivity;
    private iWebClientCallback mWebClientCallback;

    public WebClientForMember(Activity a) {
        mActivity = a;
        // The Activity doubles as the callback; if it does not implement iWebClientCallback, this
        // cast throws ClassCastException at construction.
        mWebClientCallback = (iWebClientCallback) mActivity;
        // This is a static WebView setting, so it applies to every WebView in the process, not
        // only the one using this client.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        System.out.println("===NetworkURL-->" + url);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Open the Sharecare login outside the WebView
        if (url.contains("sharecare.com/session/login?grant_type=bearer")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
            return true;
        }
        //Update logged in status when the pre-login page is reached
        if (url.endsWith("prelogin.html")) {
            // This does not return, so the pre-login page still falls through the later checks and
            // normally ends at the final return false.
            mWebClientCallback.updateLoginStatus();
        }

        if (url.contains("/fadurgentcare/search") || url.contains("/fad/search/") || url.contains("/idcards/home") ||
                url.contains("/mop/startPage")) {
            // For these gated search, ID-card and start pages, the URL is blocked only when the
            // user is logged out and the view came from a widget. Every other combination lets the
            // WebView load it.
            if (!mWebClientCallback.getLoginStatus()) {
                if (mWebClientCallback.isFromWidget())
                    return true;
            }
            if (mWebClientCallback.getLoginStatus()) {
                return false;

            }
            return false;
        }

        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException activityException) {
                // The URL is still reported as handled, so the WebView never tries to load a tel:
                // scheme itself.
                Toast.makeText(mActivity, "There are no dialer applications installed.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (url.startsWith("mailto")) {
            MailTo mt = MailTo.parse(url);
            Intent intent = newEmailIntent(mActivity.getApplicationContext(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException activityException) {
                Toast.makeText(mActivity, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Local PDF links go to the host. The listed local HTML pages are excluded even if their
        // URL contains ".pdf".
        if (url.startsWith("file:///") && url.contains(".pdf") && !url.contains("index.html")
                && !url.contains("/prelogin.html")
                && !url.contains("/offlinelogin.html")) {
            String pdfName = FrameworkUtil.getOrigin(mActivity.getAssets()) + url.replace("file://", "");
            mWebClientCallback.handleWebClientPdf(pdfName);
            return true;
        }
        return false;
    }

    private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A missing cc stays a null extra rather than an array containing null.
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        // The host is notified before and after the superclass handling of page completion.
        mWebClientCallback.beforeOnPageFinished(url);
        super.onPageFinished(view, url);
        mWebClientCallback.afterOnPageFinished();
    }
}
