/*
 * Runs one HTTP request for a link on a background thread while a non-cancelable progress dialog
 * covers the screen, then reports to the starting context, which must implement
 * iFileDownloadCallback. The request carries the cookie manager's cookies for the link, so the
 * server sees the WebView's session. The body goes to a file in the files directory or, when it is
 * JSON, into memory. onPostExecute then picks one outcome: a failure toast, dispatch on an error
 * code, or handing over the saved path with the download type.
 */
package com.garvoto.cfmember.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.garvoto.cfmember.R;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a document with the WebView's cookies into the files directory. A JSON answer is the
 * server's error, handed on by its code.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private String mLink;
	private int mDownloadType;
	private String mFilePath;
	/**
	 * Set only when the server answered with JSON; a non-null value is what selects the error path
	 * in onPostExecute.
	 */
	private String mErrorJson;
	private ProgressDialog mProgressDialog;

	public FileDownloadTask(Context context, String link, int downloadType, String fileName) {
		mContext = context;
		mLink = link;
		mDownloadType = downloadType;
		// Built from the files directory, the same directory DocContentProvider serves by name.
		mFilePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.downloading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			connection = (HttpURLConnection) new URL(mLink).openConnection();
			String cookies = CookieManager.getInstance().getCookie(mLink);
			if (!TextUtils.isEmpty(cookies)) {
				connection.setRequestProperty("Cookie", cookies);
			}
			// Any status other than 200 counts as failure, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			String contentType = connection.getContentType();
			// A missing content type is treated as a document. Any type containing the JSON MIME
			// string sends the body to memory, so no file is written or overwritten.
			boolean isError = contentType != null && contentType.contains(MemberPortalConstants.JSON_MIMETYPE);
			inputStream = connection.getInputStream();
			output = isError ? new ByteArrayOutputStream() : new FileOutputStream(mFilePath);
			byte data[] = new byte[4096];
			int count;
			while ((count = inputStream.read(data)) != -1) {
				output.write(data, 0, count);
			}
			if (isError) {
				// ByteArrayOutputStream.toString decodes the buffered bytes with the platform
				// default charset.
				mErrorJson = output.toString();
			}
			return true;
		} catch (Exception e) {
			System.out.println("###################### File: Download failed URL: " + mLink + "  Error::" + e.toString());
			return false;
		} finally {
			try {
				if (output != null)
					output.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ignored) {}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mProgressDialog.dismiss();
		// Throws ClassCastException if the constructor's context does not implement the callback
		// interface.
		iFileDownloadCallBack callBack = (iFileDownloadCallBack) mContext;
		if (!result) {
			Toast.makeText(mContext, R.string.download_failed_msg, Toast.LENGTH_LONG).show();
		} else if (mErrorJson != null) {
			String code = DUtil.getErrorCodeFromJson(mErrorJson);
			// Only the three EOB codes go to handleWrongEOBUser; any other code in a JSON answer
			// goes to handleUnknownFile.
			if (code.equals(MemberPortalConstants.EOB_ERROR_CODE_1) || code.equals(MemberPortalConstants.EOB_ERROR_CODE_2)
					|| code.equals(MemberPortalConstants.EOB_ERROR_CODE_3)) {
				callBack.handleWrongEOBUser(code);
			} else {
				callBack.handleUnknownFile();
			}
		} else {
			callBack.handleDownloadedFile(mDownloadType, mFilePath);
		}
	}
}
