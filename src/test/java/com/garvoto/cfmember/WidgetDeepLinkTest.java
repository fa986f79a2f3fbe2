/*
 * Tests how the app is opened from outside and how it sends people out: the quick-links home
 * screen widget filled from the page, widget taps and view links that reach the page as deep
 * links, the confirm-then-browser redirect, and background BR content updates from the portal
 * server folder. open builds the activity from a given intent into the shared controller, so later
 * lifecycle steps drive that same activity. waitForDeepLink idles the main looper a further four
 * seconds so work posted with a delay runs. Each deep link is checked to be sent once per launch
 * or new intent, and not again on resume.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvoto.cfmember.widget.WidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetDeepLinkTest extends PortalTestBase {

    /** Launches the app as the intent does and waits for the deep link to reach the page. */
    private MemberMobileActivity open(Intent intent) {
        // Assigning controller rather than a local lets tests later pause, restart and send
        // newIntent to this activity.
        controller = Robolectric.buildActivity(MemberMobileActivity.class, intent).setup();
        waitForDeepLink();
        return controller.get();
    }

    private void waitForDeepLink() {
        settle();
        // idleFor advances the main looper's clock, running tasks posted with delays of up to four
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void pageQuickLinksFillTheWidgetAndItsTapOpensTheLinkInTheApp() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        // The widget must exist before the page sends its links, so the update has an id to fill.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.ql_widget_layout);
        MemberMobileActivity activity = launch();
        // The page names widget/fad.png, and the test expects it under release/widget/mdpi in the
        // files folder, so a real 2 by 2 PNG is written there for the widget to decode into a
        // BitmapDrawable.
        File image = new File(filesDir(), "release/widget/mdpi/fad.png");
        image.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        page(activity).dynamicDeeplinkParam("{\"widgets\": [{\"name\": \"Doctors\", \"path\": \"widget/fad.png\","
                + " \"link\": \"deeplink-/fad/search/\"}]}");
        settle();
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Doctors", ((TextView) widget.findViewById(R.id.widget_txt1)).getText().toString());
        assertTrue(((ImageView) widget.findViewById(R.id.widget_image1)).getDrawable() instanceof BitmapDrawable);
        // Tapping the image starts an activity whose widgetmsg extra is the link without its
        // deeplink- prefix.
        widget.findViewById(R.id.widget_image1).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("/fad/search/", tap.getStringExtra("widgetmsg"));

        // Opened from the tap, the page gets doPushAccountValidation with the prefix back on, and
        // isFromWidget is true.
        MemberMobileActivity opened = open(tap);
        assertEquals(answer("doPushAccountValidation", "deeplink-/fad/search/"), lastLoaded(opened));
        assertTrue(opened.isFromWidget());
        page(opened).getDeepLinkURL();
        settle();
        assertEquals(answer("getDeepLinkURL", "/fad/search/"), lastLoaded(opened));

        // home and back: the tap is not sent again; a new tap while the app lives is
        controller.pause().stop().restart().start().resume();
        waitForDeepLink();
        assertEquals(answer("getDeepLinkURL", "/fad/search/"), lastLoaded(opened));
        // newIntent hands a fresh tap to the living activity, which passes its link on to the
        // page.
        controller.pause().newIntent(new Intent(tap).putExtra("widgetmsg", "/idcards/home")).resume();
        waitForDeepLink();
        assertEquals(answer("doPushAccountValidation", "deeplink-/idcards/home"), lastLoaded(opened));
    }

    @Test
    public void linkWithADeeplinkOpensTheApp() {
        // Accepted terms let this raw launch skip the terms page, so the link is handled at once.
        prefs().edit().putBoolean("eulaAccepted", true).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cfmember://open?deeplink=/claims/list"));
        // Resolving the view intent shows that this scheme is routed to this activity.
        assertEquals(MemberMobileActivity.class.getName(),
                context().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MemberMobileActivity opened = open(link);

        // The deeplink query value reaches the page as is, with no deeplink- prefix, and
        // isFromWidget stays false.
        assertEquals(answer("doPushAccountValidation", "/claims/list"), lastLoaded(opened));
        assertFalse(opened.isFromWidget());
        page(opened).getDeepLinkURL();
        controller.pause().stop().restart().start().resume(); // home and back: the link is not sent again
        waitForDeepLink();
        assertEquals(answer("getDeepLinkURL", "/claims/list"), lastLoaded(opened));
    }

    @Test
    public void redirectToMosAsksThenOpensThePortalOutsideTheApp() {
        MemberMobileActivity activity = launch();

        page(activity).reDirectToMOS("Continue to the member site?");
        settle();
        // Only after the positive button of the confirm dialog is the outside view intent started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // The browser is sent to the member path on the port of the local portal server.
        assertEquals("http://127.0.0.1:18765/member/", outside.getDataString());
    }

    @Test
    public void brContentIsUpdatedInTheBackground() throws Exception {
        MemberMobileActivity activity = launch();
        // The page a normal launch shows, kept to compare with later launches.
        String page = lastLoaded(activity);
        // a check that finds no BR content on the server leaves later launches their page
        page(activity).downloadBRContent("box-1");
        settle();
        // A fresh launch shows whether the empty check changed the page loaded at startup.
        activity = relaunch();
        assertEquals(page, lastLoaded(activity));

        // The version file gives BR version 1.1 with updateContent Yes, and br.zip holds one page,
        // so this check downloads and unpacks it.
        write(new File(serverFolder.getRoot(), "br/version.json"),
                "{\"brContent\": {\"version\": \"1.1\"}, \"myAccount\": {\"android\": {\"updateContent\": \"Yes\"}}}");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(serverFolder.getRoot(), "br/br.zip")))) {
            out.putNextEntry(new ZipEntry("br/rates.html"));
            out.write("rates".getBytes(StandardCharsets.UTF_8));
        }

        page(activity).downloadBRContent("box-1");
        settle();

        // The entry lands in the files folder at its path inside the zip.
        assertEquals("rates", read(new File(filesDir(), "br/rates.html")));
        // After the update the updateBRContent flag reads false; the default of true makes a
        // missing key fail.
        assertFalse(prefs().getBoolean("updateBRContent", true));
        assertEquals(page, lastLoaded(activity));
        // The update shows no alert dialog and leaves the page as it was.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
