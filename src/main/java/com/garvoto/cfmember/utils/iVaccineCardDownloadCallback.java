/*
 * Same shape as the ID-card callback: a URL with a card count, or a list of Uris.
 */
package com.garvoto.cfmember.utils;

import android.net.Uri;

import java.util.ArrayList;

public interface iVaccineCardDownloadCallback {

    void handleVaccineCardsDownloadCompletion(String url, int cardCount);

    void openEmailComposerForVaccine(ArrayList<Uri> id_Card_Uri);
}
