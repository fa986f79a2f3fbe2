/*
 * Callback pair: one method takes a URL with a card count, the other a list of Uris.
 */
package com.garvoto.cfmember.utils;

import android.net.Uri;

import java.util.ArrayList;

public interface iIdCardDownloadCallback {

    void handleIdCardsDownloadCompletion(String url, int cardCount);

    void openEmailComposer(ArrayList<Uri> id_Card_Uri);
}
