/*
 * Checks, under Robolectric, how the page's card calls store ID and vaccine card images under the
 * files folder, answer the page, delete them and share them by email. Each test calls the page
 * bridge, lets queued work run with settle, then compares the last loaded script with the expected
 * answer and inspects the files on disk. Cards are kept per user in one numbered folder per card,
 * such as Idcards/M1/0/frontImage.png, and a later save replaces the earlier set.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CardsTest extends PortalTestBase {
    /**
     * Known bytes that go in as Base64 images and must come back unchanged from disk and through
     * the content provider.
     */
    private static final byte[] FRONT = "front of card".getBytes(StandardCharsets.UTF_8);
    private static final byte[] BACK = "back of card".getBytes(StandardCharsets.UTF_8);

    /**
     * The builder starts with one card and the loop adds count - 1 more, so count 2 gives two
     * cards with unwrapped Base64 images, and any count below 2 still gives one.
     */
    private static String idCards(String userId, int count) {
        String card = "{\"frontImage\": \"" + Base64.encodeToString(FRONT, Base64.NO_WRAP)
                + "\", \"backImage\": \"" + Base64.encodeToString(BACK, Base64.NO_WRAP) + "\"}";
        StringBuilder cards = new StringBuilder(card);
        for (int i = 1; i < count; i++) {
            cards.append(",").append(card);
        }
        return "{\"userId\": \"" + userId + "\", \"cards\": [" + cards + "], \"isFromURL\": false}";
    }

    /**
     * Expected answer: with count 0 the path is empty, otherwise ("saveIdCards", "Idcards", "M1",
     * 2) gives the absolute path ending in Idcards/M1 and "2".
     */
    private String answer(String call, String folder, String user, int count) {
        String path = count == 0 ? "" : new File(filesDir(), folder + "/" + user).getAbsolutePath();
        return answer(call, path, String.valueOf(count));
    }

    @Test
    public void idCardsAreKeptForOfflineUse() throws Exception {
        MemberMobileActivity activity = launch();

        page(activity).saveIdCards(idCards("M1", 2));
        settle();

        assertEquals(answer("saveIdCards", "Idcards", "M1", 2), lastLoaded(activity));
        // Card folders are numbered from 0, so the second card is in folder 1.
        assertArrayEquals(FRONT, Files.readAllBytes(new File(filesDir(), "Idcards/M1/1/frontImage.png").toPath()));
        assertArrayEquals(BACK, Files.readAllBytes(new File(filesDir(), "Idcards/M1/1/backImage.png").toPath()));
        page(activity).checkIdCards();
        settle();
        assertEquals(answer("checkIdCards", "Idcards", "M1", 2), lastLoaded(activity));

        // saved again with fewer cards: just those are kept
        page(activity).saveIdCards(idCards("M1", 1));
        settle();
        page(activity).checkIdCards();
        settle();
        assertEquals(answer("checkIdCards", "Idcards", "M1", 1), lastLoaded(activity));
        // Folder 1 is gone after the one-card save, so the old set is removed, not only
        // overwritten card by card.
        assertFalse(new File(filesDir(), "Idcards/M1/1").exists());
    }

    @Test
    public void vaccineCardsAreFetchedFromTheServerAndKept() throws Exception {
        File served = new File(serverFolder.getRoot(), "cards/vaccine0.png");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), FRONT);
        MemberMobileActivity activity = launch();
        page(activity).saveVaccineCards(vaccineCards(3));
        settle();

        // With isFromURL true the image fields are URLs on the local test server that are
        // downloaded instead of decoded.
        page(activity).saveVaccineCards("{\"userId\": \"M1\", \"cards\": [{\"frontImage\": "
                + "\"http://127.0.0.1:18765/cards/vaccine0.png\"}], \"isFromURL\": true}");
        settle();

        assertEquals(answer("saveVaccineCards", "Vaccinecards", "M1", 1), lastLoaded(activity));
        assertArrayEquals(FRONT, Files.readAllBytes(new File(filesDir(), "Vaccinecards/M1/0/frontImage.png").toPath()));
        // Only folder 0 is left, so the three Base64 cards saved first were replaced by the one
        // fetched card.
        assertEquals(1, new File(filesDir(), "Vaccinecards/M1").list().length);
    }

    @Test
    public void failedImageAnswersNothingSavedAndKeepsTheEarlierCards() throws Exception {
        MemberMobileActivity activity = launch();
        page(activity).saveIdCards(idCards("M1", 1));
        settle();

        page(activity).saveIdCards("{\"userId\": \"M1\", \"cards\": [{\"frontImage\": \"http://127.0.0.1:18765/cards/none.png\","
                + " \"backImage\": \"http://127.0.0.1:18765/cards/none.png\"}], \"isFromURL\": true}");
        settle();

        // The image URL is not served, so the answer carries count 0 and an empty path.
        assertEquals(answer("saveIdCards", "Idcards", "M1", 0), lastLoaded(activity));
        assertArrayEquals(FRONT, Files.readAllBytes(new File(filesDir(), "Idcards/M1/0/frontImage.png").toPath()));
    }

    private static String vaccineCards(int count) {
        String card = "{\"frontImage\": \"" + Base64.encodeToString(FRONT, Base64.NO_WRAP) + "\"}";
        // Unlike idCards, count 0 gives an empty array here, and no isFromURL field is sent.
        return "{\"userId\": \"M1\", \"cards\": [" + String.join(",", Collections.nCopies(count, card)) + "]}";
    }

    @Test
    public void deletedCardsAreGoneAndTheOtherKindStays() {
        MemberMobileActivity activity = launch();
        page(activity).saveIdCards(idCards("M1", 1));
        page(activity).saveVaccineCards(vaccineCards(1));
        settle();

        page(activity).deleteVaccineCards();
        page(activity).checkVaccineCards();
        settle();
        // Deleting vaccine cards removes the whole Vaccinecards folder, while the ID card saved
        // beside it still answers with count 1.
        assertEquals(answer("checkVaccineCards", "Vaccinecards", "M1", 0), lastLoaded(activity));
        assertFalse(new File(filesDir(), "Vaccinecards").exists());
        page(activity).checkIdCards();
        settle();
        assertEquals(answer("checkIdCards", "Idcards", "M1", 1), lastLoaded(activity));

        page(activity).deleteIdCards();
        page(activity).offlineLoginAction("/idcards");
        settle();
        // With no ID cards left, the offline route to the cards shows the before_offline_launch
        // alert.
        assertEquals(activity.getString(R.string.before_offline_launch),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void emailSendsTheCardsThroughTheDocumentsProvider() throws Exception {
        MemberMobileActivity activity = launch();

        page(activity).emailIdCardOnline(idCards("M1", 1));
        settle();
        assertSentCards(activity);

        page(activity).saveIdCards(idCards("M1", 1));
        settle();
        // The local call gets only the user id, so the images must come from the cards saved just
        // before.
        page(activity).emailIdCardLocal("{\"userId\": \"M1\"}");
        settle();
        assertSentCards(activity);
    }

    /**
     * The share intent must carry two streams from the documents provider, the first named
     * frontImage_0.png; stream 0 reads back as FRONT and stream 1 as BACK.
     */
    private void assertSentCards(MemberMobileActivity activity) throws Exception {
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertEquals(Uri.parse("content://com.garvoto.cfmember.utils.doc/frontImage_0.png"), streams.get(0));
        for (int i = 0; i < 2; i++) {
            try (InputStream in = context().getContentResolver().openInputStream(streams.get(i))) {
                assertArrayEquals(i == 0 ? FRONT : BACK, in.readAllBytes());
            }
        }
    }
}
