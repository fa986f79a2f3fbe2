/*
 * Covers the page actions that leave the portal WebView: the SSO WebView with its own bridge and
 * back handling, saving contacts, dialing, maps and the camera. Each test launches through the
 * base class, calls the bridge, and runs settle. It then reads the outcome from started intents,
 * dialogs, toasts, or the last URL loaded into a WebView. Permission paths are driven by granting
 * through the application shadow, or by passing denied results straight to
 * onRequestPermissionsResult. The contact test registers KnownContacts under the contacts
 * authority so the phone lookup finds a match.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.SSOInterface;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class SsoAndDeviceActionsTest extends PortalTestBase {
    /**
     * The URL the app is expected to return in invokeAngularWithTargetURL, from both the SSO
     * bridge and the portal bridge.
     */
    private static final String TARGET = "http://127.0.0.1:18765/member/";
    /**
     * Contact JSON as the page sends it. Its phone is the number KnownContacts answers for.
     */
    private static final String CONTACT = "{\"name\": \"Dr. Lee\", \"phone\": \"5551234\", \"email\": \"lee@example.com\"}";

    /**
     * Generic so the caller's variable type decides the cast.
     */
    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void ssoLinkOpensInTheSsoViewAndTheBackKeyClosesIt() {
        MemberMobileActivity activity = launch();
        WebView sso = view(activity, com.garvoto.cfnativemobileframeworkcommandcenter.R.id.sso_webview);
        View ssoLayout = view(activity, com.garvoto.cfnativemobileframeworkcommandcenter.R.id.sso_layout);

        // Opening the link loads it into the SSO WebView and makes the SSO layout visible.
        page(activity).openSSOLink("http://127.0.0.1:18765/sso/claims");
        assertEquals("http://127.0.0.1:18765/sso/claims", shadowOf(sso).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ssoLayout.getVisibility());

        // a page of another site that the SSO page leads to gets nothing from the bridge
        SSOInterface ssoPage = (SSOInterface) shadowOf(sso).getJavascriptInterface(MemberPortalConstants.ANDROID_JS_VARIABLE);
        // After a page of another site starts, checkTargetLink loads nothing, so the last URL
        // stays the SSO link. After the SSO link itself starts, the answer carrying TARGET is
        // loaded.
        shadowOf(sso).getWebViewClient().onPageStarted(sso, "https://partner.example/offers", null);
        ssoPage.checkTargetLink();
        settle();
        assertEquals("http://127.0.0.1:18765/sso/claims", shadowOf(sso).getLastLoadedUrl());
        shadowOf(sso).getWebViewClient().onPageStarted(sso, "http://127.0.0.1:18765/sso/claims", null);
        ssoPage.checkTargetLink();
        settle();
        assertEquals(answer("invokeAngularWithTargetURL", TARGET), shadowOf(sso).getLastLoadedUrl());

        // the SSO page moves on: back steps back inside the SSO view, the next back closes it
        shadowOf(sso).pushEntryToHistory("http://127.0.0.1:18765/sso/claims");
        shadowOf(sso).pushEntryToHistory("http://127.0.0.1:18765/sso/claims/2");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://127.0.0.1:18765/sso/claims", sso.getUrl());
        assertEquals(View.VISIBLE, ssoLayout.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, ssoLayout.getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals("about:blank", shadowOf(sso).getLastLoadedUrl());

        // The portal page's own bridge answers with the same TARGET.
        page(activity).checkTargetLink();
        settle();
        assertEquals(answer("invokeAngularWithTargetURL", TARGET), lastLoaded(activity));

        // a find-a-doctor page in the SSO view hands its address to the portal page whole,
        // as the WebView reads the percent-decoded javascript: URL
        String search = "http://127.0.0.1:18765/fadsdpublic/search?name=O%27Brien";
        // onLoadResource with a find-a-doctor search address forwards it to the portal page
        // through sapphireSSO and hides the SSO layout. Uri.decode undoes the answer's encoding so
        // the address, %27 included, compares whole.
        page(activity).openSSOLink("http://127.0.0.1:18765/sso/fad");
        shadowOf(sso).getWebViewClient().onLoadResource(sso, search);
        assertEquals(answer("sapphireSSO", search), Uri.decode(lastLoaded(activity)));
        assertEquals(View.INVISIBLE, ssoLayout.getVisibility());
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void contactOpensTheInsertScreenFilledIn() {
        grant(MemberPortalConstants.PERMISSIONS_CONTACT);
        MemberMobileActivity activity = launch();

        page(activity).saveContact(CONTACT);
        settle();

        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Dr. Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("lee@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    /** The contacts app's data: one contact with the number 5551234. */
    public static class KnownContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor takes the caller's projection. Only a URI whose last segment is 5551234 gets
         * a row, with values 7 and "lee" in projection order. addRow needs as many values as there
         * are columns, so a two-column projection is assumed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("5551234")) {
                cursor.addRow(new Object[] {7L, "lee"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void knownNumberAsksToEditTheContactAndDeniedAccessSaysSo() {
        MemberMobileActivity activity = launch();
        page(activity).saveContact(CONTACT);
        settle();
        // Each result is -1, which is PackageManager.PERMISSION_DENIED. Denial shows the
        // contacts_denied toast.
        activity.onRequestPermissionsResult(MemberPortalConstants.CONTACTS_PERMISSION_REQUEST_CODE,
                MemberPortalConstants.PERMISSIONS_CONTACT, new int[] {-1, -1, -1});
        assertEquals(activity.getString(R.string.contacts_denied), ShadowToast.getTextOfLatestToast());

        // With the provider registered, the phone lookup finds contact 7. The app asks with the
        // duplicate_contact dialog, and Yes opens ACTION_EDIT on getLookupUri(7, "lee") with the
        // email added.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new KnownContacts());
        grant(MemberPortalConstants.PERMISSIONS_CONTACT);
        page(activity).saveContact(CONTACT);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.duplicate_contact), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "lee"), edit.getData());
        assertEquals("lee@example.com", edit.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void dialAndMapOpenTheirApps() throws Exception {
        MemberMobileActivity activity = launch();
        // Dialing first asks for confirmation. The positive button then starts ACTION_DIAL with a
        // tel: URI.
        page(activity).dialPhoneNumber("5551234");
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // A maps activity with a VIEW filter for the geo scheme gives the map intent something to
        // resolve to. The started intent carries the geo intent in EXTRA_INTENT.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(maps, filter);
        page(activity).showMap("1 Main St, Baltimore");
        settle();
        Intent map = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address is Uri-encoded into the query after geo:0,0?q=.
        assertEquals("geo:0,0?q=" + Uri.encode("1 Main St, Baltimore"), map.getDataString());
    }

    @Test
    public void cameraPictureGoesToThePageAndDeniedAccessSaysSo() {
        MemberMobileActivity activity = launch();
        page(activity).openCamera();
        settle();
        // Denied results for the camera request show the camera_denied toast.
        activity.onRequestPermissionsResult(MemberPortalConstants.CAMERA_PERMISSION_REQUEST_CODE,
                MemberPortalConstants.PERMISSION_CAMERA, new int[] {-1, -1});
        assertEquals(activity.getString(R.string.camera_denied), ShadowToast.getTextOfLatestToast());

        // Once camera and storage are granted, openCamera starts ACTION_IMAGE_CAPTURE. The
        // result's "data" extra is a 4 by 3 bitmap.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page(activity).openCamera();
        settle();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        settle();

        // The expected answer is the thumbnail compressed as PNG at quality 100, then
        // Base64-encoded with NO_WRAP. The app must use the same format and flags for the strings
        // to match.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(answer("openCamera", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)), lastLoaded(activity));
    }
}
