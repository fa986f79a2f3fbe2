/*
 * Callback with three outcomes: a typed file path, an unknown file, or a user ID.
 */
package com.garvoto.cfmember.utils;

public interface iFileDownloadCallBack {
    void handleDownloadedFile(int download_type, String path);

    void handleUnknownFile();

    void handleWrongEOBUser(String userID);
}
