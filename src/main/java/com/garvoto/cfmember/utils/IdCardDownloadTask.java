/*
 * Fetches the front and back image of every ID card listed in a JSON array on a background thread.
 * Each image arrives either as inline Base64 text or from a URL requested with the WebView's
 * cookies. In the normal flow the images go to a per-user temp folder with one subfolder per card
 * and are then moved into the per-user ID card folder. In the email flow they go to indexed files
 * in the app's files directory, and content URIs for them are collected. onPostExecute hands the
 * folder and card count, or the URI list, to the context, which must implement
 * iIdCardDownloadCallback.
 */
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

public class IdCardDownloadTask extends AsyncTask<Void,Void,Boolean>{
	private Context mContext;
	private JSONArray mJsonArray;
	private String mFinalDownloadPath = "";
	private String mUserId;
	private boolean mIsEmailFlow;
	private ArrayList<Uri> mUris;
	private boolean isFromURL;

	public IdCardDownloadTask(Context context, JSONArray jsonArray,
			String userId, boolean isEmailFlow, boolean isFromURL) {
		mJsonArray = jsonArray;
		mUserId = userId;
		mIsEmailFlow = isEmailFlow;
		mContext = context;
		this.isFromURL = isFromURL;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The temp root has the form <files>/<TEMP_DIRECTORY>/<userId>/. Clearing it first means
		// no files from an earlier download remain among the new ones.
		String tempDownloadPath = mContext.getFilesDir().getAbsolutePath() + File.separator + MemberPortalConstants.TEMP_DIRECTORY + File.separator + mUserId + File.separator;
		File fileTempPath = new File(tempDownloadPath);
		if (fileTempPath.exists())
			DUtil.deleteOldContentRecursive(fileTempPath);

		boolean success = false;
		// With an empty array the loop is skipped. The email flow then returns true with no URIs,
		// while the normal flow's move returns false, so the callback gets an empty path and a
		// count of 0.
		int _length = mJsonArray.length();
		String frontImageURL = null;
		String backImageURL = null;
		String frontImagePath = null;
		String backImagePath = null;

		mUris=new ArrayList<Uri>();
		for(int i =0; i< _length; i++) {
				String folderPath = tempDownloadPath + String.valueOf(i);
				new File(folderPath).mkdirs();
				folderPath += File.separator;

				try {
					JSONObject jsonObject = mJsonArray.getJSONObject(i);
					frontImageURL = jsonObject.getString("frontImage");
					backImageURL = jsonObject.getString("backImage");
					frontImagePath = folderPath + MemberPortalConstants.FRONT_IMAGE;
					backImagePath = folderPath + MemberPortalConstants.BACK_IMAGE;
					
					// Email files sit in the root of the files directory and are indexed by card
					// (frontImage_0.png, backImage_0.png, ...), matching the URIs built below. If
					// either leftover image exists, both are deleted first.
					if(mIsEmailFlow){
						frontImagePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "frontImage_" + i + ".png";
						backImagePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "backImage_" + i +  ".png";
						File frontImageFile = new File(frontImagePath);
						File backImageFile = new File(backImagePath);
						if(frontImageFile.exists() || backImageFile.exists()){
							frontImageFile.delete();
							backImageFile.delete();
							}						
						}
					
					// The back image is fetched only if the front one succeeded. Any failed
					// download or missing JSON key ends the whole task with false at the first bad
					// card.
					success = downloadImage(frontImageURL, frontImagePath,isFromURL);
					if(success) {
						success = downloadImage(backImageURL, backImagePath,isFromURL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					success = false;
				}
				if(!success) {
					return false;
				}		
				if(mIsEmailFlow){
					mUris.add(Uri.parse(MemberPortalConstants.DOC_CONTENT_URI + "frontImage_" + i + ".png"));
					mUris.add(Uri.parse(MemberPortalConstants.DOC_CONTENT_URI + "backImage_" + i + ".png"));
				}
			} // Resource Level Loop

		if (mIsEmailFlow) {
			return true;
		}

		success = moveDirectory(_length, tempDownloadPath);
		return success;
		}

	/**
	 * Clears the final per-user folder, then renames each card's two temp images into
	 * <files>/<ID_CARDS>/<userId>/<i>/. It stops at the first card that is missing a file or fails
	 * a rename, and returns the outcome of the last card tried.
	 */
	private boolean moveDirectory(int _length,String tempDownloadPath) {
		boolean success = false;
		File oldFrontImage;
		File oldBackImage;
		File newFrontImage;
		File newBackImage;

		mFinalDownloadPath = mContext.getFilesDir().getAbsolutePath();
		mFinalDownloadPath += File.separator + MemberPortalConstants.ID_CARDS + File.separator + mUserId + File.separator;
		DUtil.deleteOldContentRecursive(new File(mFinalDownloadPath)); // the saved cards replace the earlier ones

		for(int i = 0; i< _length; i++) {
			String folderPath = mFinalDownloadPath + String.valueOf(i);
			new File(folderPath).mkdirs();
			oldFrontImage = new File(tempDownloadPath + String.valueOf(i) + File.separator + MemberPortalConstants.FRONT_IMAGE);
			oldBackImage = new File(tempDownloadPath + String.valueOf(i) + File.separator + MemberPortalConstants.BACK_IMAGE);
			newFrontImage = new File(folderPath + File.separator + MemberPortalConstants.FRONT_IMAGE);
			newBackImage = new File(folderPath + File.separator + MemberPortalConstants.BACK_IMAGE);
			if (oldFrontImage.exists() && oldBackImage.exists()) {
				success = oldFrontImage.renameTo(newFrontImage);
				if (success)
					success = oldBackImage.renameTo(newBackImage);
			} else
				success = false;
			if (!success) {
				break;
			}
		}

		System.out.println("###################### Idcards: Move files to original Directory:"+success);
		return success;
	}

	/**
	 * Opens a stream over the decoded Base64 bytes or over an HTTP 200 response, then copies it to
	 * path in 4096-byte chunks. Any status other than 200 leaves result false, so nothing is
	 * written.
	 */
	private boolean downloadImage(String imageSrc,String path,boolean isFromURL)
	{
            FileOutputStream output = null;
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            boolean result = false;
            
            try {
        		if(!isFromURL){
        		    // Image data is Base64 encoded inline
        		    inputStream = new ByteArrayInputStream(Base64.decode(imageSrc.getBytes(), Base64.DEFAULT));
        		    result = true;
        		 }
        		else{
        			URL url = new URL(imageSrc);
        			String cookies = "";
	        		CookieManager cookieManager = CookieManager.getInstance();
	        		// Cookies that the WebView holds for this URL are sent with the request, so
	        		// the download shares the WebView's session.
	        		if(cookieManager.getCookie(imageSrc)!=null){
	        		cookies = cookieManager.getCookie(imageSrc);
	        		}
	        		 connection= (HttpURLConnection) url.openConnection();
	        		 if (!TextUtils.isEmpty(cookies)) {
	        	            connection.setRequestProperty("Cookie", cookies);
	        	        }
	        		if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
	        		 result  = true;
	        		 connection.getContentLength();
	        		 inputStream = connection.getInputStream();
	        		}
        		}
             
        		if(result){
	        		output = new FileOutputStream(path);
	        		byte data[] = new byte[4096];
	        		int count;
	        		
	        		while ((count = inputStream.read(data)) != -1) {
	        			// Cancelling the task stops the copy and returns false. The finally block
	        			// still closes the output and disconnects.
	        			if (isCancelled()) {
	        				inputStream.close();
	        				return false;
	        			}
	        			output.write(data, 0, count);
	        		}
        		}
     
            } catch (Exception e) {
            	// Any exception, such as a malformed URL, invalid Base64 or an I/O error, ends up
            	// here and gives false.
            	System.out.println("###################### Idcard: Download failed URL: " +imageSrc +"  Error::" + e.toString());
            	result = false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ignored) {}
                if(connection!=null)
        		{
        			connection.disconnect();
        		}
            }
            return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// In the normal flow, a success rebuilds the final folder path without its trailing
		// separator and reports one card per array entry. A failure reports an empty path and a
		// count of 0.
		if (!result) {
			mFinalDownloadPath = "";
		}
		// The email composer is opened whatever the result, with the URIs of the cards completed
		// before any failure.
		if (mIsEmailFlow) {
			((iIdCardDownloadCallback) mContext).openEmailComposer(mUris);
		}
		else {
			int idCardCount = 0;
			if (result) {
				idCardCount = mJsonArray.length();
				mFinalDownloadPath = mContext.getFilesDir().getAbsolutePath();
				mFinalDownloadPath += File.separator + MemberPortalConstants.ID_CARDS + File.separator + mUserId;
			}
			((iIdCardDownloadCallback) mContext)
					.handleIdCardsDownloadCompletion(mFinalDownloadPath,
							idCardCount);
		}
	}
}
