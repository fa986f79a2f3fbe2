package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garvoto.cfnativemobileframeworkcommandcenter.services.sso.SSOManager;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;

/**
 * What the pages of the SSO view call; only a page of the SSO link's origin is answered.
 */
public class SSOInterface {

    /** The m context. */
    private Context mContext;

    /**
     * Instantiates a new sSO interface.
     *
     * @param context the context
     */
    public SSOInterface(final Context context) {
        // Must implement both SSOCallbacks and ActivityCallback, since methods cast to each.
        this.mContext = context;
    }

    /**
     * Check target link.
     */
    @JavascriptInterface
    public void checkTargetLink() {
        // Each method first checks isTrustedPage and silently returns otherwise. A new method
        // needs the same check before acting.
        if (!SSOManager.getInstance().isTrustedPage()) return;
        ((SSOCallbacks) mContext).handleRetriveTargetLink();
    }

    /**
     * Download pdf.
     *
     * @param url the url
     */
    @JavascriptInterface
    public void downloadPdf(final String url) {
        // Same suffix as JSInterface.downloadPdf, so url should already carry a query string:
        // "...?id=7" becomes "...?id=7&redirectOnFailure=false".
        if (!SSOManager.getInstance().isTrustedPage()) return;
        ((ActivityCallback) mContext).handleDocDownload(url + "&redirectOnFailure=false", DUtil.PDF_DOWNLOAD,
                "File.pdf");
    }

    /**
     * Open file.
     *
     * @param filePath the file path
     */
    @JavascriptInterface
    public void openFile(final String filePath) {
        if (!SSOManager.getInstance().isTrustedPage()) return;
        ((ActivityCallback) mContext).handleOpenFile(filePath);
    }

    /**
     * Open sso link.
     *
     * @param encryptValue the encrypt value
     */
    @JavascriptInterface
    public void openSSOLink(final String encryptValue) {
        if (!SSOManager.getInstance().isTrustedPage()) return;
        ((ActivityCallback) mContext).openSSOLink(encryptValue);
    }
}
