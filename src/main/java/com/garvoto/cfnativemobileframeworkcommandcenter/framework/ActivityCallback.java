package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.Intent;
import android.location.Location;

public interface ActivityCallback {

	void fetchLocationInformation();

	void handlePushUserInfo(String userID);

	void updateLocation(Location nullCheckedLocation, String locationString);

	void openSSOLink(String link);

	void handleCheckIdCards();

	void handleSaveIdCards(String arrayLit);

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

	void handleRegisterTouchID(String tokenValue);

	void handleGetNewUserCredential();

	void handleGetUserCredentials();

	void handleStoreNewUsersCredentials(String parameters);

	void handlePrePopulateRegisteredUser();

	void handleDocDownload(String link, int docType, String operationStatus);

	void handleTouchIdCompatibilityCheck();

	void handleAuthenticateUser(String newJsonValue);

	void handleVrifyUserTouch();

	void openMapApplication(String parameters);

	void hanldeUpdateTouchIdStatusFlag(String parameters);

	void handleRedirectToMos(String parameters);

	void handleUpdateChangedPassword(String parameters);

	void handleSetCookie(String cookieString, String url);

	void handleGetCookie(String url);

	void broadcastReceived(Intent intent);

	void handleNativeDetails();

	void handlePhoneNumber(String phonenumber);

	void handleAngular5Redirect(String type);

	void handleDynamicDeeplink(String type);

	void handleOpenFile(String link);

	void handleSaveVaccineCards(String arrayLit);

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
