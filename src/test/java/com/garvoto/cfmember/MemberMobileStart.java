package com.garvoto.cfmember;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.JSInterface;
import com.garvoto.stubs.PortalServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app: MemberMobileActivity launched in Robolectric with the stub portal server serving
 * the bundled web content, printing each page the WebView loads and each answer to the page while
 * the member accepts the terms of use and the page asks for the app's details.
 * Run with: mvn -B test -Dtest=MemberMobileStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemberMobileStart.PrintingWebView.class)
public class MemberMobileStart {

    /**
     * Every loadUrl on a WebView in this test is printed here; answers to the page are the
     * javascript: URLs, anything else is a page.
     */
    @Implements(WebView.class)
    public static class PrintingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            System.out.println((url.startsWith("javascript:") ? "answer to the page: " : "page: ") + url);
            // Passing the URL on keeps ShadowWebView's record of what was loaded.
            super.loadUrl(url);
        }
    }

    @Test
    public void start() throws Exception {
        PortalServer server = new PortalServer(new File("src/main/web"));
        server.start();
        try {
            // setup() takes the activity through create, start and resume, so the WebView exists
            // and has its bridge.
            MemberMobileActivity activity = Robolectric.buildActivity(MemberMobileActivity.class).setup().get();
            WebView webView = activity.findViewById(com.garvoto.cfnativemobileframeworkcommandcenter.R.id.portal_webview);
            JSInterface page = (JSInterface) shadowOf(webView).getJavascriptInterface(MemberPortalConstants.ANDROID_JS_VARIABLE);

            System.out.println("the member accepts the terms of use");
            page.setEulaAccepted();
            // Fifty rounds of 100 ms give the background about five seconds; each round runs
            // whatever it has posted to the main thread.
            for (int i = 0; i < 50; i++) { // the version check runs in the background
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("the page asks for the app's details");
            page.nativeDetails();
        } finally {
            // The server is stopped even when a step throws.
            server.stop();
        }
    }
}
