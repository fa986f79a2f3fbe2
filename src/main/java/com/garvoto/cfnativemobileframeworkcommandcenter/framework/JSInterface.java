/*
 * Exposes native actions to page JavaScript once the activity registers an instance on its
 * WebView. Each @JavascriptInterface method casts the stored context to ActivityCallback and
 * forwards its arguments. Only the download methods add fixed values: a file type constant, a
 * default file name and, for PDFs, a query suffix. Every method returns void, so any result
 * reaches the page later, when the handler loads an externalCall JavaScript URL. These methods run
 * on a WebView background thread, so handlers that touch views must move to the UI thread
 * themselves, as loadPage does.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;

/**
 * The class holds no state besides the context, so a new instance on each page load behaves the
 * same as the previous one.
 */
public class JSInterface {

    /** The m context. */
    private Context mContext;

    /**
     * Instantiates a new jS interface.
     *
     * @param context the context
     */
    public JSInterface(final Context context) {
        // The context is only cast when a method is called, so a context that does not implement
        // ActivityCallback fails with ClassCastException at the first JavaScript call, not here.
        this.mContext = context;
    }

    /**
     * Sets the eula accepted.
     */
    @JavascriptInterface
    public void setEulaAccepted() {
        ((ActivityCallback) mContext).handleEULAAccepted();
    }

    /**
     * This is the counterpart of setEulaAccepted. In the activity shown, accepting stores
     * eulaAccepted=true, while rejection is left to handleEulaRejected.
     */
    @JavascriptInterface
    public void setEulaRejected() {
        ((ActivityCallback) mContext).handleEulaRejected();
    }

    /**
     * Download pdf.
     *
     * @param url
     *            the url
     */
    @JavascriptInterface
    public void downloadPdf(final String url) {
        ((ActivityCallback) mContext).handleDocDownload(url + "&redirectOnFailure=false", DUtil.PDF_DOWNLOAD, "File.pdf");
    }

    /**
     * Nothing is returned. Any location result comes back through the callback's own later call
     * into the page.
     */
    @JavascriptInterface
    public void findLocationNative() {
        ((ActivityCallback) mContext).fetchLocationInformation();
    }

    /**
     * Passes the user information on to the push handling.
     *
     * @param jsonUserInfo
     *            the json user info
     */
    @JavascriptInterface
    public void pushUserInfo(final String jsonUserInfo) {
        ((ActivityCallback) mContext).handlePushUserInfo(jsonUserInfo);
    }

    /**
     * Opens camera.
     */
    @JavascriptInterface
    public void openCamera() {
        ((ActivityCallback) mContext).handleOpenCamera();
    }

    /**
     * Click functionality.
     *
     * @param url
     *            the url
     */
    @JavascriptInterface
    public void clickFunctionality(final String url) {
        ((ActivityCallback) mContext).loadPage(url);
    }

    /**
     * Unlike clickFunctionality, which loads a local file into the WebView, the activity hands
     * this URL to an external app through ACTION_VIEW.
     */
    @JavascriptInterface
    public void clickFunctionalityOuter(final String url) {
        ((ActivityCallback) mContext).loadPageOuter(url);
    }

    /**
     * Open sso link.
     *
     * @param encryptValue
     *            the encrypt value
     */
    @JavascriptInterface
    public void openSSOLink(final String encryptValue) {
        ((ActivityCallback) mContext).openSSOLink(encryptValue);
    }

    /**
     * Download xls.
     *
     * @param url
     *            the url
     */
    @JavascriptInterface
    public void downloadXls(final String url) {
        ((ActivityCallback) mContext).handleDocDownload(url, DUtil.EXCEL_DOWNLOAD, "Sheet.xls");
    }

    /**
     * Download csv.
     *
     * @param url
     *            the url
     */
    @JavascriptInterface
    public void downloadCsv(final String url) {
        ((ActivityCallback) mContext).handleDocDownload(url, DUtil.CSV_DOWNLOAD, "Sheet.csv");
    }

    /**
     * Download txt.
     *
     * @param url
     *            the url
     */
    @JavascriptInterface
    public void downloadTxt(final String url) {
        ((ActivityCallback) mContext).handleDocDownload(url, DUtil.TXT_DOWNLOAD, "Note.txt");
    }

    /**
     * Show map.
     *
     * @param address
     *            the address
     */
    @JavascriptInterface
    public void showMap(final String address) {
        ((ActivityCallback) mContext).openMapApplication(address);
    }

    /**
     * Check target link.
     */
    @JavascriptInterface
    public void checkTargetLink() {
        ((ActivityCallback) mContext).retrieveTargetLink();
    }

    /**
     * The contact value is passed on unparsed. Its format is whatever handleAddContact expects.
     */
    @JavascriptInterface
    public void saveContact(final String value) {
        ((ActivityCallback) mContext).handleAddContact(value);
    }

    /**
     * Save id cards.
     *
     * @param value
     *            the value
     */
    @JavascriptInterface
    public void saveIdCards(final String value) {
        ((ActivityCallback) mContext).handleSaveIdCards(value);
    }

    /**
     * Check id cards.
     */
    @JavascriptInterface
    public void checkIdCards() {
        ((ActivityCallback) mContext).handleCheckIdCards();
    }

    /**
     * Offline login action.
     *
     * @param action
     *            the action
     */
    @JavascriptInterface
    public void offlineLoginAction(final String action) {
        ((ActivityCallback) mContext).handleOfflineLoginAction(action);
    }

    /**
     * Delete id cards.
     */
    @JavascriptInterface
    public void deleteIdCards() {
        ((ActivityCallback) mContext).handleDeleteIdCards();
    }

    /**
     * Clears the cookie.
     */
    @JavascriptInterface
    public void clearCookie() {
        ((ActivityCallback) mContext).handleClearCookie();
    }

    /**
     * Email id card local.
     *
     * @param parameters
     *            the member's id
     */
    @JavascriptInterface
    public void emailIdCardLocal(final String parameters) {
        ((ActivityCallback) mContext).handleEmailIdCardLocal(parameters);
    }

    /**
     * Email id card online.
     *
     * @param parameters
     *            the id cards
     */
    @JavascriptInterface
    public void emailIdCardOnline(final String parameters) {
        ((ActivityCallback) mContext).handleEmailIdCardOnline(parameters);
    }

    /**
     * This mirrors emailIdCardLocal, passing the parameters on unchanged.
     */
    @JavascriptInterface
    public void emailVaccineCardLocal(final String parameters) {
        ((ActivityCallback) mContext).handleEmailVaccineCardLocal(parameters);
    }

    /**
     * This mirrors emailIdCardOnline for vaccine cards.
     */
    @JavascriptInterface
    public void emailVaccineCardOnline(final String parameters) {
        ((ActivityCallback) mContext).handleEmailVaccineCardOnline(parameters);
    }

    /**
     * The save, check and delete methods for vaccine cards follow the same pattern as the id card
     * ones above.
     */
    @JavascriptInterface
    public void saveVaccineCards(final String value) {
        ((ActivityCallback) mContext).handleSaveVaccineCards(value);
    }

    @JavascriptInterface
    public void checkVaccineCards() {
        ((ActivityCallback) mContext).handleCheckVaccineCards();
    }

    @JavascriptInterface
    public void deleteVaccineCards() {
        ((ActivityCallback) mContext).handleDeleteVaccineCards();
    }

    /**
     * Handles Go Online functionality.
     */
    @JavascriptInterface
    public void goOnline() {
        ((ActivityCallback) mContext).handleGoOnline();
    }

    /**
     * The path or value is passed on as given, with no check here.
     */
    @JavascriptInterface
    public void openFile(final String value) {
        ((ActivityCallback) mContext).handleOpenFile(value);
    }

    @JavascriptInterface
    public void dialPhoneNumber(final String number) {
        ((ActivityCallback) mContext).handlePhoneNumber(number);
    }

    /**
     * The reply arrives asynchronously through externalCall('setNativeDetails', version, model,
     * release).
     */
    @JavascriptInterface
    public void nativeDetails() {
        ((ActivityCallback) mContext).handleNativeDetails();
    }

    /**
     * The whole base64 string crosses the bridge in one call, so large documents arrive as one
     * large string argument.
     */
    @JavascriptInterface
    public void openPdfBlobData(final String base64EncodedData) {
        ((ActivityCallback) mContext).openPdfBlobData(base64EncodedData);
    }

    /**
     * In the base activity handleDynamicDeeplink is empty, so this has no effect unless a subclass
     * overrides it.
     */
    @JavascriptInterface
    public void dynamicDeeplinkParam(final String param) {
        ((ActivityCallback) mContext).handleDynamicDeeplink(param);
    }

    /**
     * Both strings are stored in the activity's shared preferences, with the name as the key.
     */
    @JavascriptInterface
    public void setCookieValue(final String name, final String value) {
        ((ActivityCallback) mContext).handleSetCookie(name, value);
    }

    /**
     * The page gets the value later through externalCall('getCookieValue', value), or an empty
     * string if the name was never set.
     */
    @JavascriptInterface
    public void getCookieValue(final String name) {
        ((ActivityCallback) mContext).handleGetCookie(name);
    }

    /**
     * The page must call this with exactly this capitalized name.
     */
    @JavascriptInterface
    public void Angular5Redirect(final String param) {
        ((ActivityCallback) mContext).handleAngular5Redirect(param);
    }

    /**
     * The touch ID methods from here down forward to handlers whose names do not always match the
     * JavaScript name, such as hanldeUpdateTouchIdStatusFlag and handleVrifyUserTouch.
     */
    @JavascriptInterface
    public void touchIdCompatibilityCheck() {
        ((ActivityCallback) mContext).handleTouchIdCompatibilityCheck();
    }

    @JavascriptInterface
    public void isTouchIdEnabled() {
        ((ActivityCallback) mContext).checkIsTouchIdEnable();
    }

    /**
     * The user details string is passed on unparsed.
     */
    @JavascriptInterface
    public void authenticateUser(final String userDetails) {
        ((ActivityCallback) mContext).handleAuthenticateUser(userDetails);
    }

    @JavascriptInterface
    public void updateTouchIdStatusFlag(final String userDetails) {
        ((ActivityCallback) mContext).hanldeUpdateTouchIdStatusFlag(userDetails);
    }

    @JavascriptInterface
    public void prePopulateRegisteredUser() {
        ((ActivityCallback) mContext).handlePrePopulateRegisteredUser();
    }

    @JavascriptInterface
    public void authenticateNewUser() {
        ((ActivityCallback) mContext).handleAuthenticateNewUser();
    }

    @JavascriptInterface
    public void registerTouchID(final String param) {
        ((ActivityCallback) mContext).handleRegisterTouchID(param);
    }

    @JavascriptInterface
    public void storeNewUsersCredentials(final String param) {
        ((ActivityCallback) mContext).handleStoreNewUsersCredentials(param);
    }

    @JavascriptInterface
    public void updateNewUserTouchId(final String param) {
        ((ActivityCallback) mContext).handleUpdateNewUserTouchId(param);
    }

    @JavascriptInterface
    public void getNewUserCredential() {
        ((ActivityCallback) mContext).handleGetNewUserCredential();
    }

    @JavascriptInterface
    public void updateChangedPassword(final String param) {
        ((ActivityCallback) mContext).handleUpdateChangedPassword(param);
    }

    /**
     * Takes no arguments and clears the stored credentials through the callback.
     */
    @JavascriptInterface
    public void clearTouchIdRegisteredUserCredential() {
        ((ActivityCallback) mContext).handleClearTouchIdRegisteredUserCredential();
    }

    @JavascriptInterface
    public void verifyUserTouch() {
        ((ActivityCallback) mContext).handleVrifyUserTouch();
    }

    @JavascriptInterface
    public void getUserCredentials() {
        ((ActivityCallback) mContext).handleGetUserCredentials();
    }

    /**
     * The message is forwarded to handleRedirectToMos as is.
     */
    @JavascriptInterface
    public void reDirectToMOS(String message) {
        ((ActivityCallback) mContext).handleRedirectToMos(message);
    }

    /**
     * Nothing is returned here. Any URL must be sent back to the page by the handler.
     */
    @JavascriptInterface
    public void getDeepLinkURL() {
        ((ActivityCallback) mContext).handleGetDeepLinkURL();
    }

    /**
     * The file id is passed on unchanged.
     */
    @JavascriptInterface
    public void downloadBRContent(String boxFileID) {
        ((ActivityCallback) mContext).downloadBRContent(boxFileID);
    }
}
