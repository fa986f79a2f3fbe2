package com.garvoto.cfnativemobileframeworkcommandcenter.util;

import android.os.AsyncTask;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Async task to download a json file from url into a local file.
 * A failed download leaves no file behind.
 */
public class JSONDownloadTask extends AsyncTask<String, Void, String> {

    private iSyncDownloadCallback mDownloadCallback; // interface for result handling
    private FrameworkUtil.TARGET_FRAMEWORK target; // framework from which the update check is triggered

    public JSONDownloadTask(iSyncDownloadCallback downloadCallback, FrameworkUtil.TARGET_FRAMEWORK target) {
        this.mDownloadCallback = downloadCallback;
        this.target = target;
    }

    /**
     * Downloading file in background thread
     *
     * @param params url and local file path
     * @return local file path
     */
    @Override
    protected String doInBackground(String... params) {
        File file = new File(params[1]);
        file.delete();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return params[1];
            }
            try (InputStream is = connection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buff = new byte[1024];
                int count;
                while ((count = is.read(buff)) != -1) {
                    fos.write(buff, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return params[1];
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        mDownloadCallback.handleDownloadedJson(filePath, target);
    }
}
