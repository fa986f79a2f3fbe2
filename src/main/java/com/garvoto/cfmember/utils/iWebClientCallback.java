/*
 * Web-client callback with hooks around page finish, two boolean queries, and a handler for a PDF
 * input string.
 */
package com.garvoto.cfmember.utils;

public interface iWebClientCallback {
     void beforeOnPageFinished(String url);
     void afterOnPageFinished();
     boolean getLoginStatus();
     boolean isFromWidget();
     void handleWebClientPdf(String input);
     void updateLoginStatus();
}
