/*
 * Checks how documents reach the user: files fetched from the local test server or handed over by
 * the page as Base64 are stored as File.pdf in the files folder and opened through a chooser whose
 * view intent points at the documents content provider. Server replies carrying an error code are
 * answered back to the page by kind, and a file the server lacks gives a toast.
 */
package com.garvoto.cfmember;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DocumentsTest extends PortalTestBase {
    private static final String DOCS = "http://127.0.0.1:18765/docs/";
    private static final byte[] PDF = "%PDF-1.4 claim summary".getBytes(StandardCharsets.UTF_8);

    /**
     * Registers a fake activity handling ACTION_VIEW for content URIs of type application/pdf, so
     * the view intent can resolve; before this runs, openPdfBlobData shows the no_application
     * toast.
     */
    private void installPdfViewer() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /**
     * The next started activity must be a chooser titled open_doc_dialog_header; the view intent
     * wrapped in it is returned.
     */
    private Intent viewerIntent(MemberMobileActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.open_doc_dialog_header), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Reading through the content resolver shows the provider serves the stored file.
     */
    private byte[] readThroughProvider(Uri uri) throws Exception {
        try (InputStream in = context().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadedPdfOpensInAViewerThroughTheDocumentsProvider() throws Exception {
        File served = new File(serverFolder.getRoot(), "docs/claim.pdf");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), PDF);
        installPdfViewer();
        MemberMobileActivity activity = launch();

        page(activity).downloadPdf(DOCS + "claim.pdf?id=7");
        settle();

        Intent view = viewerIntent(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The stored name is File.pdf whatever the server path and query, here claim.pdf?id=7.
        assertEquals(Uri.parse("content://com.garvoto.cfmember.utils.doc/File.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(PDF, readThroughProvider(view.getData()));

        // a pdf link in the content is fetched from the portal's origin
        new File(filesDir(), "File.pdf").delete();
        // Deleting the first copy above makes the next read prove a fresh download; true means the
        // WebView does not load the file URL itself.
        assertTrue(shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), "file:///docs/claim.pdf"));
        settle();
        assertArrayEquals(PDF, readThroughProvider(viewerIntent(activity).getData()));
    }

    @Test
    public void serverErrorsAreAnsweredByKind() throws Exception {
        write(new File(serverFolder.getRoot(), "docs/eob.json"), "{\"error\": {\"code\": \"017.007\"}}");
        write(new File(serverFolder.getRoot(), "docs/other.json"), "{\"error\": {\"code\": \"500.001\"}}");
        MemberMobileActivity activity = launch();

        page(activity).downloadPdf(DOCS + "eob.json?id=1");
        settle();
        // Code 017.007 is answered as wrongEOBUser together with the code, while the other code
        // gives unknownFile with no code.
        assertEquals(answer("downloadPdf", "wrongEOBUser", "017.007"), lastLoaded(activity));

        page(activity).downloadCsv(DOCS + "other.json?id=2");
        settle();
        assertEquals(answer("downloadCsv", "unknownFile"), lastLoaded(activity));

        // missing.txt is not on the server, so the download fails and the toast is shown.
        page(activity).downloadTxt(DOCS + "missing.txt");
        settle();
        assertEquals(activity.getString(R.string.download_failed_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfDataFromThePageIsWrittenAndOpened() throws Exception {
        MemberMobileActivity activity = launch();
        String data = Base64.encodeToString(PDF, Base64.DEFAULT);

        page(activity).openPdfBlobData(data);
        settle();
        assertEquals(activity.getString(R.string.no_application), ShadowToast.getTextOfLatestToast());

        installPdfViewer();
        page(activity).openPdfBlobData(data);
        settle();
        // The page's Base64 data is decoded and written to File.pdf before the viewer is chosen.
        assertArrayEquals(PDF, Files.readAllBytes(new File(filesDir(), "File.pdf").toPath()));
        assertArrayEquals(PDF, readThroughProvider(viewerIntent(activity).getData()));
    }
}
