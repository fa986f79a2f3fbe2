package com.garvoto.cfnativemobileframeworkcommandcenter.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.garvoto.cfnativemobileframeworkcommandcenter.R;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Async task to download file from url
 */
public class ContentDownloadTask extends AsyncTask<ArrayList<UpdateStatus>, Integer, Boolean> {

    private iSyncDownloadCallback mFileDownloadCallback; // interface for result handling
    private Context mContext; // context for the progress dialog and assets
    private ProgressDialog mProgressDialog = null;
    private boolean mIsHardUpdate; // true if hard update
    private final String mFileDirectoryPath; // local storage directory
    private FrameworkUtil.TARGET_FRAMEWORK target; // target framework to load assets
    private boolean downloadBR; // true to download without showing the progress dialog

    /**
     * Initialize ContentDownloadTask
     *
     * @param iFileDownloadCallback download callback class
     * @param context               context for the progress dialog and assets
     * @param isHardUpdate          true for hard update
     * @param path                  local root storage path
     * @param target                target framework
     * @param downloadBR            true to download without showing the progress dialog
     */
    public ContentDownloadTask(iSyncDownloadCallback iFileDownloadCallback, Context context, boolean isHardUpdate,
                               String path, FrameworkUtil.TARGET_FRAMEWORK target, boolean downloadBR) {
        this.mFileDownloadCallback = iFileDownloadCallback;
        this.mContext = context;
        this.mIsHardUpdate = isHardUpdate;
        this.mFileDirectoryPath = path;
        this.target = target;
        this.downloadBR = downloadBR;
    }

    /**
     * Step before downloading file
     * Prepare progress dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!downloadBR) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.downloading));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed by the user while the download runs.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The dialog stays indeterminate until the first file with a known length reports
            // progress.
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

    }

    /**
     * Downloading file in background thread
     */
    protected Boolean doInBackground(ArrayList<UpdateStatus>... arrayList) {

        Boolean success = false;
        int count = 0, progress = 0, total = 0, previousProgress = 0;

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        // Only the first list passed to execute is used.
        ArrayList<UpdateStatus> list = arrayList[0];
        try {
            for (UpdateStatus status : list) {
                URL url = new URL(status.getUrl());
                System.out.println("==Content Download URL-->" + url);
                String filePath = status.getFilePath();
                File file = new File(filePath);
                // A leftover file from an earlier run is removed before the new download is
                // written.
                if (file.exists()) {
                    file.delete();
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // This is -1 when the server sends no length, and then no progress is published
                // for this file.
                total = connection.getContentLength();

                is = connection.getInputStream();
                fos = new FileOutputStream(filePath);
                byte[] buff = new byte[1024];
                long downloaded = 0;
                progress = previousProgress; // a file of no known length keeps the progress so far
                // Stops at end of stream or as soon as the task is cancelled, which leaves a
                // partial file.
                while (!isCancelled() && (count = is.read(buff)) != -1) {
                    downloaded += count;
                    if (total > 0) {
                        progress = (int) ((downloaded * 100) / total);
                        // Each file fills an equal share of the bar, with integer division, e.g.
                        // with 3 files, the second at 50% gives 33 + 50 / 3 = 49, and all three
                        // finished reach 99 rather than 100.
                        progress = previousProgress + progress / list.size();
                        publishProgress(progress);
                    }
                    fos.write(buff, 0, count);
                }
                // A cancelled run returns false and never reaches unzipping. The finally block
                // still closes the output stream.
                if(isCancelled()){
                    is.close();
                    mProgressDialog.dismiss();
                    mProgressDialog= null;
                    return success;
                }
                // progress reached so far is the base for the next file
                previousProgress = progress;
                // this file's streams and connection are done with before the next file's
                fos.close();
                is.close();
                connection.disconnect();
            }

        } catch (final UnknownHostException e){
            // Any failure during download ends the whole run with false before unzipping, so no
            // entry is unpacked.
            return success;
        } catch (final SocketTimeoutException timeout) {
            return success;
        } catch (final Exception ex) {
            return success;
        } finally {
            // These close the streams of a file that failed partway, and close the last file's
            // streams a second time.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (final IOException e) {

            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        //Unzip file in status: a success only when every file is unzipped
        {
            // Every entry is still unzipped after one fails, so the result is false if any single
            // entry fails.
            success = true;
            ArrayList<UpdateStatus> listActivityEntries = arrayList[0];
            for (UpdateStatus activityEntry : listActivityEntries) {

                // Old unpacked content is cleared first so files from the previous version do not
                // remain.
                DUtil.deleteOldContentRecursive(new File(activityEntry.getUnzipPath()));
                File zipFile = new File(activityEntry.getFilePath());
                try {
                    // Archives are unpacked into the root storage directory, and their own paths
                    // place them under the unzip path.
                    if (SyncUtil.unzip(mFileDirectoryPath, new BufferedInputStream(
                            new FileInputStream(zipFile)))) {
                        // The bundled config.json asset is copied only after its archive unpacked
                        // successfully.
                        SyncUtil.copyAsset(mContext.getAssets(), activityEntry.getUnzipPath() + File.separator + "config.json", target);
                    } else {
                        success = false;
                    }
                } catch (FileNotFoundException e) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (!downloadBR && mProgressDialog != null) { // none once a cancel has dismissed it
            // setting progress percentage
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgress(progress[0]);
        }
    }

    /**
     * After completing background task
     * Dismiss the progress dialog *
     **/
    @Override
    protected void onPostExecute(Boolean result) {
        // dismiss the dialog after unzipping file
        super.onPostExecute(result);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // This is reached only for a run that was not cancelled, because AsyncTask calls
        // onCancelled instead.
        mFileDownloadCallback.handleDownloadedContent(result, mIsHardUpdate, target);
    }
}
