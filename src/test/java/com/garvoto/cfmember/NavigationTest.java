/*
 * Checks how the member activity moves between portal pages: bridge routes, the back key over
 * WebView history, rotation, the Angular 5 portal, cookies, offline login, native details, and
 * link handling in the WebView client. Expected pages are file URLs under the app's files
 * directory. portalPage builds them for the release index page, and contentPage builds them for
 * other paths. Robolectric's WebView keeps no history by itself, so tests push entries to it the
 * way the engine would.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.JSInterface;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NavigationTest extends PortalTestBase {

    private String portalPage(String route) {
        return "file:///" + filesDir().getAbsolutePath() + "/release/index.html" + route;
    }

    @Test
    public void pageNavigatesInsideTheContentAndTheBackKeyGoesBack() throws Exception {
        MemberMobileActivity activity = launch();
        WebView webView = webView(activity);
        // the member's touch focuses the page; Robolectric's WebView provider refuses requestFocus
        Method gainFocus = View.class.getDeclaredMethod("handleFocusGainInternal", int.class, Rect.class);
        gainFocus.setAccessible(true);
        gainFocus.invoke(webView, View.FOCUS_DOWN, null);

        // Each route loads a page, and the loaded URL is pushed to history so goBack has an
        // earlier entry to return to.
        for (String route : new String[] {"#/secured/claims", "#/secured/claims/detail"}) {
            page(activity).clickFunctionality(route);
            shadowOf(webView).pushEntryToHistory(lastLoaded(activity)); // as the browser engine does
        }
        assertEquals(portalPage("#/secured/claims/detail"), lastLoaded(activity));

        // With focus and two history entries, back steps to the claims page instead of finishing
        // the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(portalPage("#/secured/claims"), webView.getUrl());
        assertFalse(activity.isFinishing());

        // the device turns: the same activity keeps its page, and no new sync loads another
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        controller.configurationChange(landscape);
        settle();
        assertSame(activity, controller.get());
        assertEquals(portalPage("#/secured/claims/detail"), lastLoaded(activity));
    }

    @Test
    public void angular5RedirectLoadsTheAngular5PortalAtTheRoute() {
        MemberMobileActivity activity = launch();

        // The route goes after "#" in the index page under release_A5 instead of release.
        page(activity).Angular5Redirect("/claims/list");
        settle();

        assertEquals("file:///" + filesDir().getAbsolutePath() + "/release_A5/index.html#/claims/list", lastLoaded(activity));
    }

    @Test
    public void cookieValuesAreKeptForThePageAndCookiesCleared() throws Exception {
        MemberMobileActivity activity = launch();
        String portal = "http://127.0.0.1:18765/member/";
        CookieManager.getInstance().setCookie(portal, "session=abc");

        page(activity).setCookieValue("memberId", "M123");
        // the page's calls arrive on the WebView's bridge thread; the answer is loaded on the UI thread
        JSInterface bridge = page(activity);
        // The call comes from another thread and is joined. The answer appears only after settle
        // runs the main looper, which shows it is posted rather than loaded at once.
        Thread call = new Thread(() -> bridge.getCookieValue("memberId"));
        call.start();
        call.join();
        assertNotEquals(answer("getCookieValue", "M123"), lastLoaded(activity));
        settle();
        assertEquals(answer("getCookieValue", "M123"), lastLoaded(activity));

        // clearCookie also drops cookies held by the WebView CookieManager, such as the session
        // cookie set above.
        page(activity).clearCookie();
        assertNull(CookieManager.getInstance().getCookie(portal));
    }

    @Test
    public void offlinePageOpensKeptCardsOrAsksForAnOnlineLoginAndGoesOnlineAgain() {
        // With no network from the start, the offline action needs a stored offlineUserId. Without
        // one, it shows the before_offline_launch message.
        network().setActiveNetworkInfo(null);
        MemberMobileActivity activity = launch();

        page(activity).offlineLoginAction("/idcards");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.before_offline_launch), shadowOf(dialog).getMessage());

        prefs().edit().putString("offlineUserId", "M123").commit();
        // With a stored id, the route is appended to the static home page, so "/idcards" gives
        // uHome.html#/idcards.
        page(activity).offlineLoginAction("/idcards");
        assertEquals(contentPage("release/native-app-static/uHome.html#/idcards"), lastLoaded(activity));

        // A connected Wi-Fi network lets goOnline load the home index page.
        network().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page(activity).goOnline();
        settle();
        assertEquals(contentPage(MemberPortalConstants.HOME_INDEX_FILE_PATH), lastLoaded(activity));
    }

    @Test
    public void nativeDetailsGiveTheAppVersionAndDevice() {
        MemberMobileActivity activity = launch();

        page(activity).nativeDetails();

        // Only the start of the answer is checked: "1.0" as the first value, with the device part
        // following.
        assertTrue(lastLoaded(activity).startsWith("javascript:externalCall('setNativeDetails','1.0','"));
    }

    @Test
    public void pageLinksOpenTheDialerAndEmailAndFinishedPagesGetTheBridge() {
        MemberMobileActivity activity = launch();
        WebView webView = webView(activity);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // tel: and mailto: links are claimed by the client and handed to other apps. A tel: link
        // becomes ACTION_VIEW with the same data. A mailto: link becomes ACTION_SEND with the
        // address and the percent-decoded subject, "ID card".
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com?subject=ID%20card"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("ID card", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // When a portal page finishes, the client loads the JS interface URL, which gives the page
        // the bridge again.
        page(activity).clickFunctionality("#/secured/home");
        client.onPageFinished(webView, portalPage("#/secured/home"));
        assertEquals(MemberPortalConstants.JS_INTERFACE_URL, lastLoaded(activity));
    }
}
