/*
 * Declares three callbacks through which an implementing class receives authenticated-user
 * updates, cipher re-update requests and biometric scan status.
 */
package com.garvoto.cfmember.utils;

public interface iFingerPrintHandleCallbacks {
    void handleUpdateAutheticateUser(boolean setTokens, String userName, boolean showPassword);

    void handleReupdateCipher(String webViewUrl, String errorString, String isChangingCardStatus);

    void handleUpdateFingerprintScanStatus(boolean bioauthEnabled, String userName, String password, boolean bioFailNeedPassword);

}
