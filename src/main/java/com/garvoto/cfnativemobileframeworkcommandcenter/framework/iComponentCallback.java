package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

public interface iComponentCallback {

    /**
     * Callback method for showing progress bar.
     */
    void showProgressBar();

    /**
     * Callback method for hiding progress bar.
     */
    void hideProgressBar();

    /**
     * Callback method for loading page in WebView.
     *
     * @param url the url
     */
    void invokeWebView(String url);

    /**
     * No updates available.
     */
    void noUpdatesAvailable();

    /**
     * Callback method post library framework's service call.
     */
    void handlePostContentLoadedScenario();

    /**
     * Invoke offline login.
     */
    void invokeOfflineLogin();
}
