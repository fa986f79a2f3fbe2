/*
 * Checks the first-run terms flow: a launch through launchAsIs shows the terms file first,
 * accepting stores the eulaAccepted preference and moves to the prelogin page, and rejecting
 * finishes the activity without storing acceptance.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvoto.cfmember.utils.MemberPortalConstants;

import org.junit.Test;

public class TermsOfUseTest extends PortalTestBase {

    @Test
    public void termsComeFirstAndAcceptingThemStartsThePortal() {
        MemberMobileActivity activity = launchAsIs();
        assertEquals(MemberPortalConstants.EULA_FILE_PATH, lastLoaded(activity));

        page(activity).setEulaAccepted();
        settle();

        assertTrue(prefs().getBoolean("eulaAccepted", false));
        assertEquals(contentPage("release/native-app-static/prelogin.html"), lastLoaded(activity));
    }

    @Test
    public void rejectingTheTermsClosesTheApp() {
        MemberMobileActivity activity = launchAsIs();

        page(activity).setEulaRejected();
        settle();

        assertTrue(activity.isFinishing());
        // The default of false means an absent key also passes, so this only fails if rejecting
        // stored acceptance.
        assertFalse(prefs().getBoolean("eulaAccepted", false));
    }
}
