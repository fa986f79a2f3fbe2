/*
 * Maps each content URI to a file by taking its last path segment as a name inside the files
 * directory, so openFile, getType and query all resolve a name the same way. getMimeType is public
 * and static, so callers can label a file before they build a URI, and getType reuses it. The
 * write methods all throw.
 */
package com.garvoto.cfmember.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the files of the app's files directory by name, read only, under
 * {@link MemberPortalConstants#DOC_CONTENT_URI}: documents for viewers, cards for email.
 */
public class DocContentProvider extends ContentProvider {

    /**
     * The extension is whatever follows the last dot, lowercased; with no dot, lastIndexOf gives
     * -1, so substring(0) takes the whole name and "report" falls to the default type. For
     * "Card.PNG" the extension is "png" and the result is image/png.
     */
    public static String getMimeType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case MemberPortalConstants.EXTENSION_PDF: return "application/pdf";
            case MemberPortalConstants.EXTENSION_XLS: return "application/vnd.ms-excel";
            case MemberPortalConstants.EXTENSION_CSV: return "text/csv";
            case MemberPortalConstants.EXTENSION_TXT: return "text/plain";
            case "png": return "image/png";
            default: return MemberPortalConstants.COMMON_MIME_TYPE;
        }
    }

    private File getFile(Uri uri) {
        // Only the last segment counts, so URIs ending in /docs/a.pdf and /a.pdf name the same
        // file.
        return new File(getContext().getFilesDir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not read; every descriptor is opened read only, and a missing file
        // surfaces as FileNotFoundException from open.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return getMimeType(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        // Projection, selection and sort arguments are not consulted; the cursor always has these
        // two columns.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // A missing name or a directory gives an empty cursor rather than null, so callers see
        // zero rows.
        if (file.isFile()) {
            cursor.addRow(new Object[] {file.getName(), file.length()});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
