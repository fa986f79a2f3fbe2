/*
 * Tests the touch ID calls that the page makes on the activity, with Robolectric's fingerprint
 * manager shadow playing the sensor. The page's reply to each call is read back through lastLoaded
 * and compared with answer built from the method name and its results. The @Before method gives
 * every test a granted permission, detected hardware and one enrolled finger. Tests then store
 * credentials, start a scan, and end it with success or failure through the shadow, checking the
 * dialog, toast and stored preferences along the way.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.garvoto.cfmember.utils.FingerprintHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class TouchIdTest extends PortalTestBase {
    /**
     * Registration payload in the JSON shape registerTouchID takes; a successful scan for member1
     * must hand this password back.
     */
    private static final String MEMBER = "{\"userName\": \"member1\", \"password\": \"Secret#1\"}";
    /**
     * Set in enrolledFinger and used by tests to end a running scan with success or failure.
     */
    private ShadowFingerprintManager fingerprints;

    @Before
    public void enrolledFinger() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprints = Shadow.extract(context().getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    @Test
    public void registeredMemberLogsInWithAFingerprint() {
        MemberMobileActivity activity = launch();
        page(activity).touchIdCompatibilityCheck();
        settle();
        assertEquals(answer("touchIdCompatibilityCheck", "true"), lastLoaded(activity));

        page(activity).registerTouchID(MEMBER);
        page(activity).authenticateUser("{\"userName\": \"member1\"}");
        settle();
        // For a registered name, authenticateUser opens the scan dialog instead of answering at
        // once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the sensor's help (finger moved too fast) is no miss: the scan goes on
        FingerprintHandler scan = ReflectionHelpers.getField(activity, "mFingerprintHandler");
        // Three help events match the three failures that end a scan in the miss test, so getting
        // past them shows help is not counted as a miss.
        for (int i = 0; i < 3; i++) {
            scan.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST, "Finger moved too fast.");
        }
        settle();
        // This reaches only a scan that is still listening; it would throw if the help events had
        // stopped it.
        fingerprints.authenticationSucceeds();
        settle();

        assertEquals(answer("authenticateUser", "true", "member1", "Secret#1"), lastLoaded(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a new member's finger is checked before touch ID is turned on
        page(activity).storeNewUsersCredentials("{\"userName\": \"new1\", \"password\": \"First#1\"}");
        // Scans for the credentials just stored; the answer carries the new name but no password.
        page(activity).authenticateNewUser();
        settle();
        fingerprints.authenticationSucceeds();
        settle();
        assertEquals(answer("authenticateNewUser", "true", "new1"), lastLoaded(activity));
    }

    @Test
    public void withoutAnEnrolledFingerTheDeviceIsNotCompatible() {
        // Overrides the enrolled finger from the @Before method before launch, so the check sees
        // none.
        fingerprints.setHasEnrolledFingerprints(false);
        MemberMobileActivity activity = launch();

        page(activity).touchIdCompatibilityCheck();
        settle();

        assertEquals(answer("touchIdCompatibilityCheck", "false"), lastLoaded(activity));
    }

    @Test
    public void aMissIsSaidAndTheThirdSendsTheMemberToThePassword() {
        MemberMobileActivity activity = launch();
        page(activity).registerTouchID(MEMBER);
        page(activity).authenticateUser("{\"userName\": \"member1\"}");
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // One miss keeps the dialog open and shows the fail text in its text_dialog view.
        fingerprints.authenticationFails();
        settle();
        assertEquals(activity.getString(R.string.authetication_fail),
                ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        assertTrue(dialog.isShowing());

        // Two more misses make three: the dialog closes, the auth_fail toast shows and the page
        // gets false with the name, so it can ask for the password.
        fingerprints.authenticationFails();
        fingerprints.authenticationFails();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(answer("authenticateUser", "false", "member1"), lastLoaded(activity));
        // the scan has stopped: no later touch reaches it
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
    }

    @Test
    public void aScanForNobodyAnswersFalseAtOnce() {
        MemberMobileActivity activity = launch();
        // nobody was never registered, so no scan starts and the answer is false with an empty
        // name.
        page(activity).authenticateUser("{\"userName\": \"nobody\"}");
        settle();
        assertEquals(answer("authenticateUser", "false", ""), lastLoaded(activity));

        page(activity).verifyUserTouch();
        settle();
        assertEquals(answer("verifyUserTouch", "false", ""), lastLoaded(activity));
        // No dialog was ever created, and the throw below shows no scan is listening.
        assertNull(ShadowDialog.getLatestDialog());
        assertThrows(IllegalStateException.class, fingerprints::authenticationSucceeds);
    }

    @Test
    public void storedCredentialsAreEncryptedAndFollowThePage() {
        MemberMobileActivity activity = launch();
        page(activity).storeNewUsersCredentials("{\"userName\": \"new1\", \"password\": \"First#1\"}");
        page(activity).getNewUserCredential();
        settle();
        assertEquals(answer("getNewUserCredential", "new1", "First#1"), lastLoaded(activity));

        // Once touch ID is on for new1, getUserCredentials returns it with the password from
        // updateChangedPassword.
        page(activity).updateNewUserTouchId("true");
        page(activity).updateChangedPassword("{\"userName\": \"new1\", \"password\": \"Second#2\"}");
        page(activity).getUserCredentials();
        settle();
        assertEquals(answer("getUserCredentials", "new1", "Second#2"), lastLoaded(activity));
        // The users preference must hold something, yet neither the name nor the password in plain
        // text.
        String stored = prefs().getString("users", "");
        assertFalse(stored.isEmpty() || stored.contains("new1") || stored.contains("Second#2"));

        page(activity).updateTouchIdStatusFlag("{\"userName\": \"new1\", \"flag\": false}");
        page(activity).isTouchIdEnabled();
        settle();
        assertEquals(answer("isTouchIdEnabled", "false"), lastLoaded(activity));

        // After the registered member is cleared, prePopulateRegisteredUser answers with an empty
        // name.
        page(activity).registerTouchID(MEMBER);
        page(activity).clearTouchIdRegisteredUserCredential();
        page(activity).prePopulateRegisteredUser();
        settle();
        assertEquals(answer("prePopulateRegisteredUser", ""), lastLoaded(activity));
    }
}
