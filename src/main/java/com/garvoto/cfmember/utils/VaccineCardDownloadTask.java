package com.garvoto.cfmember.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches or Base64-decodes the front image of each card in the array. The context must implement
 * iVaccineCardDownloadCallback, because onPostExecute casts it without checking.
 */
public class VaccineCardDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private JSONArray mJsonArray;
    private String mUserId;
    private Context mContext;
    private boolean mIsEmailFlow;
    private ArrayList<Uri> mUris;
    private boolean isFromURL;
    private String mFinalDownloadPath = "";


    /***
     * Initialize and integrate callback used with download mobile cards class.
     *
     * @param c           context of the calling activity.
     * @param jsonArray   of mobile cards.
     * @param userId      members user id.
     * @param isEmailFlow true to prepare the images as email attachments.
     * @param isAPIURL    true if the images are downloaded from URLs, false if they are Base64 data.
     */
    public VaccineCardDownloadTask(Context c, JSONArray jsonArray, String userId, boolean isEmailFlow, boolean isAPIURL) {
        mJsonArray = jsonArray;
        mUserId = userId;
        mIsEmailFlow = isEmailFlow;
        mContext = c;
        isFromURL = isAPIURL;
    }

    /**
     * Download the files in a background thread. Cleans up older downloads, then
     * downloads the front image of each card.
     *
     * @param voids not used.
     * @return Boolean object representing true for success and false otherwise.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean downloadFile = false;
        //Create Temp directory and delete the previous downloaded files
        String filePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "Temp"
                + File.separator + mUserId + File.separator;
        // filePath ends with a separator, so card 0 of user "u1" is staged at
        // <filesDir>/Temp/u1/0/frontImage.png.
        File file = new File(filePath);
        // Clearing the staging folder first keeps a file from an earlier run from being moved as
        // if it were fetched now.
        if (file.exists()) {
            DUtil.deleteOldContentRecursive(file);
        }
        File dummyDownloadFolder;
        String dummyDownloadFilePath;
        JSONObject jsonObject;

        // With an empty array nothing is fetched: the email flow then succeeds with no URIs, while
        // moveDirectory returns false.
        int size = mJsonArray.length();

        //Added for Email
        mUris = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            //JSON object contains the Front Image of the VaccineCard.
            dummyDownloadFolder = new File(filePath + String.valueOf(i));
            dummyDownloadFolder.mkdirs();
            dummyDownloadFilePath = filePath + String.valueOf(i) + File.separator;
            try {
                jsonObject = mJsonArray.getJSONObject(i);
                String frontImage = jsonObject.getString("frontImage");
                String fileName = "frontImage.png";
                String filePathTemp = dummyDownloadFilePath + fileName;

                if (mIsEmailFlow) {
                    // Email attachments are written straight under the files directory, named by
                    // index, so the URI added below points at this file. An old file of that name
                    // is removed first.
                    filePathTemp = mContext.getFilesDir().getAbsolutePath() + File.separator + "frontImage_" + i + ".png";
                    File mFile = new File(filePathTemp);
                    if (mFile.exists())
                        mFile.delete();
                }

                downloadFile = downloadImage(frontImage, filePathTemp, isFromURL);
            } catch (JSONException e) {
                e.printStackTrace();
                downloadFile = false;
            }

            //if the downloadFile is false, VaccineCards download failed. So no need to execute the remaining
            if (downloadFile) {
                if (mIsEmailFlow)
                    mUris.add(Uri.parse(MemberPortalConstants.DOC_CONTENT_URI + "frontImage_" + i + ".png"));
            } else {
                // The first failing card stops the task; later cards are not fetched and nothing
                // is moved out of Temp.
                return false;
            }
        }

        //Email Download Complete
        if (mIsEmailFlow)
            return true;

        // Move the files in temp directory to orignial Vaccinecards directory after successful download
        return moveDirectory(size, filePath);
    }

    /**
     * Moves each staged frontImage.png into Vaccinecards/<userId>/<index>/. Returns true only when
     * every index moved; a size of 0 returns false.
     */
    private boolean moveDirectory(int size, String sourcePath) {
        // sample file -Vaccinecards/UserID/index/frontImage.png
        mFinalDownloadPath = mContext.getFilesDir().getAbsolutePath();

        mFinalDownloadPath = mFinalDownloadPath + File.separator
                + "Vaccinecards"
                + File.separator + mUserId + File.separator;
        // The saved cards are deleted before any move, so a move that fails part way leaves only
        // the indexes moved so far.
        DUtil.deleteOldContentRecursive(new File(mFinalDownloadPath)); // the saved cards replace the earlier ones

        boolean isMoved = false;

        for (int index = 0; index < size; index++) {
            //move the front image from temp files to original Vaccinecards folder
            String temp = mFinalDownloadPath + String.valueOf(index);
            File dummyDownloadFolder = new File(temp);
            dummyDownloadFolder.mkdirs();
            String imageName = "frontImage.png";
            String sourceFilePath = sourcePath + String.valueOf(index) + File.separator + imageName;
            String targetFilePath = temp + File.separator + imageName;
            File source = new File(sourceFilePath);
            File target = new File(targetFilePath);

            if (source.exists()) {
                // Source and target both sit under getFilesDir, so this is a rename rather than a
                // copy.
                isMoved = source.renameTo(target);
            } else {
                isMoved = false;
            }
            //If any file movement fails, stop and report failure
            if (!isMoved)
                break;
        }
        System.out.println("###################### VaccineCards: Move files to original Directory:" + isMoved);
        return isMoved;
    }


    /***
     * Process image to local file system.
     * @param url image URL, or Base64 image data when not downloading from a URL.
     * @param filename path of the file to write.
     * @param isFromURL true to download from the URL, false to decode Base64 data.
     * @return boolean representing the task progress.
     */
    private boolean downloadImage(final String url, final String filename, final boolean isFromURL) {
        // Writes one image to filename. Any exception, including malformed Base64 or a bad URL, is
        // caught and returns false.
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        FileOutputStream output = null;
        final int BUF_SIZE = 4096;

        try {
            if (!isFromURL) {
                // In this mode the url parameter carries the Base64 image data, not an address.
                input = new ByteArrayInputStream(Base64.decode(url.getBytes(), Base64.DEFAULT));
            } else {
                URL downloadUrl = new URL(url);
                String cookie = "";
                // The WebView's cookies for this URL are sent so the request shares the WebView's
                // session.
                CookieManager cookieManager = CookieManager.getInstance();
                if (cookieManager.getCookie(url) != null) {
                    cookie = cookieManager.getCookie(url);
                }

                urlConnection = (HttpURLConnection) (downloadUrl.openConnection());
                if (!TextUtils.isEmpty(cookie)) {
                    urlConnection.setRequestProperty("Cookie", cookie);
                }

            /*
             * Only read the response body on response code ok.
             */
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    urlConnection.getContentLength();
                    input = urlConnection.getInputStream();
                } else {
                    // Any status other than 200 fails before the target file is opened, so no file
                    // is created.
                    return false;
                }
            }

            //OutPutStream to write to the File
            output = new FileOutputStream(filename);

            //byte Array to write the bytes on to the OutputStream
            byte[] buf = new byte[BUF_SIZE];
            int len;
            //Read till there are no more bytes
            while ((len = input.read(buf)) != -1) {
                // A cancelled task returns false and leaves the partly written file in place.
                if (isCancelled()) {
                    input.close();
                    return false;
                }

                //Write the bytes to the OutputStream
                output.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            System.out.println("###################### Vaccine: Download failed URL: " + url + "  Error::" + e.toString());
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }

            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Call into on download complete method of the calling activity.
     *
     * @param result boolean representing task complete progress.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        // On failure the callback gets an empty path and a count of 0. The email flow passes mUris
        // whatever the result, holding URIs only for cards written before a failure.
        int vaccineCount = 0;

        if (!result)
            mFinalDownloadPath = "";

        //Email Download Complete
        if (mIsEmailFlow) {
            ((iVaccineCardDownloadCallback) mContext).openEmailComposerForVaccine(mUris);
        } else {
            if (result) {
                // On success the path is the Vaccinecards/<userId> folder without a trailing
                // separator, and the count is the number of cards in the array.
                vaccineCount = mJsonArray.length();
                mFinalDownloadPath = mContext.getFilesDir().getAbsolutePath()
                        + File.separator + "Vaccinecards"
                        + File.separator + mUserId;
            }
            ((iVaccineCardDownloadCallback) mContext).handleVaccineCardsDownloadCompletion(mFinalDownloadPath, vaccineCount);
        }
    }
}
