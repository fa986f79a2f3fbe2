/*
 * Drives the member activity's location, push and connectivity features through the page bridge
 * and Robolectric shadows. Each test launches the app through the base class and calls settle()
 * after each step, so background tasks and main-looper work finish before anything is checked. The
 * app's answers to the page are read back as the WebView's last loaded URL and compared with
 * answer(...) strings. Location tests switch LocationManager providers and permission results.
 * Push tests either install a Play services package and run the registration service by hand, or
 * feed messages to the receiver service with the app's process importance set to foreground or
 * cached.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.push.PushReceiverService;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.push.RegistrationIntentService;
import com.google.android.gms.iid.InstanceID;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LocationPushNetworkTest extends PortalTestBase {

    /** With location off, the page asks; Yes opens the Location settings, left with GPS on or off. */
    private void findLocationThroughSettings(MemberMobileActivity activity, LocationManager locations, boolean gpsOn) {
        // With no provider on, asking for the location raises a dialog. settle lets the dialog
        // show before its positive button is clicked.
        page(activity).findLocationNative();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The provider state is set before the settings result arrives. The result code is always
        // RESULT_CANCELED, so the two rounds in the caller differ only by whether GPS was left on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settle();
    }

    @Test
    public void pageGetsTheLocationFixOnceLocationIsTurnedOn() {
        // Fine location is granted first so the flow reaches the provider check. Both providers
        // start off so the settings dialog appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MemberMobileActivity activity = launch();

        // In the first round GPS stays off, and the page is answered with empty latitude and
        // longitude and status 2.
        findLocationThroughSettings(activity, locations, false);
        assertEquals(answer("findLocationNative", "", "", "2"), lastLoaded(activity));

        // In the second round GPS is turned on. The simulated fix then comes back to the page as
        // the decimal strings 39.29 and -76.61, with status 0.
        findLocationThroughSettings(activity, locations, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.29);
        fix.setLongitude(-76.61);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        settle();

        assertEquals(answer("findLocationNative", "39.29", "-76.61", "0"), lastLoaded(activity));
    }

    @Test
    public void refusedLocationAnswersStatus2() {
        MemberMobileActivity activity = launch();

        page(activity).findLocationNative();
        settle();
        // The denial is delivered straight to onRequestPermissionsResult. The page then gets the
        // same empty answer as when location is left off.
        activity.onRequestPermissionsResult(23, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        settle();

        assertEquals(answer("findLocationNative", "", "", "2"), lastLoaded(activity));
    }

    @Test
    public void loggedInMemberIsRegisteredForPushWithTheServer() {
        // A PackageInfo under the Play services package name is what separates this test from the
        // next one, where no service is started.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context().getPackageManager()).installPackage(playServices);
        MemberMobileActivity activity = launch();

        page(activity).pushUserInfo("{\"memberId\": \"M1\", \"group\": \"G 7\"}");
        settle();
        // The registration service is only recorded as started, not run. The test builds it and
        // calls handleIntent so the token request and the server call happen here.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        // The same InstanceID token is fetched to build the expected query. The member fields
        // follow form-encoded, so "G 7" arrives as G+7.
        String token = InstanceID.getInstance(context()).getToken(MemberPortalConstants.SENDER_ID, "GCM", null);
        String query = server.registrations().get(0);
        assertTrue(query, query.startsWith("appId=8&appName=Member&mobileDeviceType=android&mobileDeviceToken=" + token + "&"));
        assertTrue(query, query.contains("&memberId=M1") && query.contains("&group=G+7"));
        // A completed registration also leaves the activity reporting a logged-in status.
        assertTrue(activity.getLoginStatus());
    }

    @Test
    public void withoutPlayServicesOrWithBadInputNothingIsRegistered() {
        MemberMobileActivity activity = launch();

        // Valid JSON without Play services starts no service. Malformed JSON also starts none and
        // shows the push_input_error toast.
        page(activity).pushUserInfo("{\"memberId\": \"M1\"}");
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        page(activity).pushUserInfo("not json");
        settle();
        assertEquals(activity.getString(R.string.push_input_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Makes the app's own process the only running process, with the given importance. The next
     * two tests use this to put the app in the background or the foreground.
     */
    private void appIs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context().getPackageName();
        process.importance = importance;
        ActivityManager activityManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    /**
     * Hands a push to PushReceiverService as a started service, with the sender id and the message
     * as extras. startCommand passes flags 0 and start id 1.
     */
    private void deliver(String message) {
        Intent delivered = new Intent().putExtra("from", MemberPortalConstants.SENDER_ID).putExtra("message", message);
        Robolectric.buildService(PushReceiverService.class, delivered).create().startCommand(0, 1);
        settle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageInTheBackgroundIsANotificationThatReopensTheAppWithTheAlert() {
        launch();
        // Pausing and stopping the activity, together with a cached importance, puts the app in
        // the background.
        controller.pause().stop();
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        // An empty message posts no notification. Only the non-empty one does, so index 0 below is
        // that one.
        deliver("");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        deliver("Your claim was paid");

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The notification's PendingIntent keeps its Intent. That Intent must resolve to the
        // member activity, and an activity built from it shows the message as an alert.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MemberMobileActivity.class.getName(),
                context().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        ActivityController<MemberMobileActivity> opened = Robolectric.buildActivity(MemberMobileActivity.class, tap).setup();
        settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your claim was paid", shadowOf(alert).getMessage());

        // OK, home, and back to the app: the message is not shown again
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the activity goes from stop through restart to resume. The latest dialog stays
        // the same object, so the message made no second alert.
        opened.pause().stop().restart().start().resume();
        settle();
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void messageInFrontIsAnAlertAndAnEmptyOneShowsNothing() {
        launch();
        // Foreground importance makes a delivered message an alert instead of a notification.
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        deliver("");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        deliver("Your claim was paid");

        assertEquals("Your claim was paid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        // the app closed with the back key and opened again: one alert, from the screen that is open
        controller.pause().stop().destroy();
        launchAsIs();
        int shown = ShadowDialog.getShownDialogs().size();
        deliver("Your claim was paid");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void networkLossIsToldToThePage() {
        MemberMobileActivity activity = launch();

        // A null active network plus the connectivity broadcast makes the activity answer the page
        // with "false".
        network().setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(MemberPortalConstants.CONNECTIVITY_CHANGE_FILTER));
        settle();

        assertEquals(answer("internetConnectionStatus", "false"), lastLoaded(activity));
    }
}
