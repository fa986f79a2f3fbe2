package com.garvoto.cfmember.utils;

public interface iFingerPrintHandleCallbacks {
    void handleUpdateAutheticateUser(boolean setTokens, String webViewUrl, boolean showPassword);

    void handleReupdateCipher(String webViewUrl, String errorString, String isChangingCardStatus);

    void handleUpdateFingerprintScanStatus(boolean bioauthEnabled, String cipherError, String Status, boolean bioFailNeedPassword);

}
