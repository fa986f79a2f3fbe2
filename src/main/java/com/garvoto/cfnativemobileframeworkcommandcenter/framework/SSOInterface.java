package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class SSOInterface {

    /** The m context. */
    private Context mContext;

    /**
     * Instantiates a new sSO interface.
     *
     * @param context the context
     */
    public SSOInterface(final Context context) {
        this.mContext = context;
    }

    /**
     * Check target link.
     */
    @JavascriptInterface
    public void checkTargetLink() {
        ((SSOCallbacks) mContext).handleRetriveTargetLink();
    }

    /**
     * Download pdf.
     *
     * @param url the url
     */
    @JavascriptInterface
    public void downloadPdf(final String url) {
        ((ActivityCallback) mContext).handleDocDownload(url + "&redirectOnFailure=false", 13,
                "File.pdf");
    }

    /**
     * Open file.
     *
     * @param filePath the file path
     */
    @JavascriptInterface
    public void openFile(final String filePath) {
        ((ActivityCallback) mContext).handleOpenFile(filePath);
    }

    /**
     * Open sso link.
     *
     * @param encryptValue the encrypt value
     */
    @JavascriptInterface
    public void openSSOLink(final String encryptValue) {
        ((ActivityCallback) mContext).openSSOLink(encryptValue);
    }
}
