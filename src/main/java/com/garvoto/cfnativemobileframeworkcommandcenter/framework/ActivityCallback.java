/*
 * Declares the void callbacks that a host activity implements, so other framework code can trigger
 * its actions through this one interface type without depending on the activity class. No method
 * returns a value, so any outcome, such as a looked-up value or a check result, has to travel back
 * by some other channel.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.Intent;
import android.location.Location;

public interface ActivityCallback {

	void fetchLocationInformation();

	void handlePushUserInfo(String jsonUserInfo);

	/**
	 * Takes an android.location.Location together with a free-form status string; no set of
	 * allowed status values is declared here.
	 */
	void updateLocation(Location location, String status);

	void openSSOLink(String link);

	void handleCheckIdCards();

	void handleSaveIdCards(String parameters);

	void handleOfflineLoginAction(String action);

	void loadPage(String target);

	void loadPageOuter(String target);

	void handleDeleteIdCards();

	void handleClearTouchIdRegisteredUserCredential();

	void handleUpdateNewUserTouchId(String action);

	void retrieveTargetLink();

	void checkIsTouchIdEnable();

	void handleAuthenticateNewUser();

	void handleGoOnline();

	void openPdfBlobData(String data);

	void handleOpenCamera();

	void handleEmailIdCardOnline(String parameters);

	void handleEmailIdCardLocal(String parameters);

	void handleRegisterTouchID(String parameters);

	void handleGetNewUserCredential();

	void handleGetUserCredentials();

	void handleStoreNewUsersCredentials(String parameters);

	void handlePrePopulateRegisteredUser();

	/**
	 * docType is a plain int with no constants declared alongside it, so its valid values are
	 * agreed between callers and implementations.
	 */
	void handleDocDownload(String link, int docType, String fileName);

	void handleTouchIdCompatibilityCheck();

	void handleAuthenticateUser(String userDetails);

	void handleVrifyUserTouch();

	void openMapApplication(String parameters);

	void hanldeUpdateTouchIdStatusFlag(String parameters);

	void handleRedirectToMos(String parameters);

	void handleUpdateChangedPassword(String parameters);

	void handleSetCookie(String name, String value);

	/**
	 * The looked-up value cannot come back as a return value, so an implementation must deliver it
	 * another way.
	 */
	void handleGetCookie(String name);

	/**
	 * Receives the whole android Intent, so the implementation reads whatever action and extras it
	 * needs from it.
	 */
	void broadcastReceived(Intent intent);

	void handleNativeDetails();

	void handlePhoneNumber(String phonenumber);

	void handleAngular5Redirect(String route);

	void handleDynamicDeeplink(String param);

	void handleOpenFile(String link);

	void handleSaveVaccineCards(String parameters);

	void handleCheckVaccineCards();

	void handleAddContact(String parameters);

	void clearPendingIntents();

	void handleDeleteVaccineCards();

	void handleEmailVaccineCardOnline(String parameters);

	void handleEmailVaccineCardLocal(String parameters);

	void handleGetDeepLinkURL();

	void handleEULAAccepted();

	void handleEulaRejected();

    void handleClearCookie();

	void callIsFromOutsideWidgetCall(boolean isFromOutsideWidgetCall);

	void downloadBRContent(String data);
}
