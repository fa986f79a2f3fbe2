/*
 * Runs the startup sync of locally served web content for the hosting Activity, which is also cast
 * to iComponentCallback. doSyncOperation first re-extracts the bundled asset zips when the app
 * version code has risen. If the device is online, it then opens the web view and starts a
 * JSONDownloadTask for the first content entry's version JSON. Each handled response goes through
 * handleDownloadedJson, which compares server and installed versions, records an UpdateStatus and,
 * through initiateOrHandleDownloads, requests the next entry's JSON using the shared
 * mCurrentWebContent counter. After the last entry, the pending statuses go to a
 * ContentDownloadTask, either directly or after a consent dialog, and handleDownloadedContent
 * reloads the web view or offers a retry.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.garvoto.cfnativemobileframeworkcommandcenter.R;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.iComponentCallback;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.ContentDownloadTask;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.JSONDownloadTask;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.UpdateStatus;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.iSyncDownloadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements interfaces associated with sync process. It also handles post request for
 * soft and hard update. Also deletes the old webcontent, unzips the new updated web content and copies
 * the config json into the directory of the unzipped content
 */

public class SyncHandler implements iSyncServices, iSyncCallback, iSyncDownloadCallback {

    /**
     * Context of application
     */
    private Context mContext;

    /**
     * Package name of application
     */
    @SuppressWarnings({"WeakerAccess", "CanBeFinal"})
    private String mApplicationId;

    /**
     * Play store URL read from the downloaded version json
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String mPlayStoreUrl = "";

    /**
     * Holds one UpdateStatus per version check, appended in content-array order by
     * handleDownloadedJson. After the last check it is trimmed to the entries that need a download
     * and handed to ContentDownloadTask. init replaces it with a new empty list.
     */
    private ArrayList<UpdateStatus> mUpdateStatuses;

    /**
     * Lazily created single instance; its fields carry over between sync runs, and init resets
     * only some of them.
     */
    private static SyncHandler mSyncHandler;

    /**
     * Version code of application
     */
    private double mNewVersionCode = 0.0;

    private String mFileDirectoryPath;

    /**
     * Set when doSyncOperation re-extracted bundled content for a newer app version;
     * initiateOrHandleDownloads then starts any needed download without asking and sets it back to
     * false.
     */
    private boolean mIsAppUpdated = false;

    /**
     * Non-null while a content download is running; invokeContentDownload will not start a second
     * one, and handleDownloadedContent clears it so a retry can run.
     */
    private ContentDownloadTask mContentDownloadTask;

    /**
     * Dialog currently shown or pending, kept so handleApplicationBackground can dismiss it and
     * handleOnResume can show it again; the button handlers and handleDownloadedJson set it back
     * to null.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Total no of web contents present in the content array
     */
    private int mTotalWebContents = 0;

    /**
     * Specifies the present web content which is being checked
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int mCurrentWebContent = 0;
    /**
     * Route appended after the # of release_A5/index.html when non-empty; an empty value selects
     * the prelogin index and also enables the installed-version check in handleDownloadedJson.
     */
    private String redirectToA5 = "";

    private SharedPreferences sharedPreferences;

    /**
     * Copy of the stored updateBRContent preference, read at the start of each sync. When true,
     * the web view is not reloaded, no consent or error dialog is shown, downloads start at once,
     * and the preference is written back to false after a successful download or when the server
     * has nothing newer.
     */
    private boolean updateBRContentFlag = false;

    /**
     * Private so that instances only come from getInstance.
     */
    private SyncHandler() {}

    /**
     * This method initializes all the data related to sync process
     *
     * @param mContext Context of the application
     * @param id    Package name of application
     * @param mNewVersionCode  Version code of application
     */

    public void init(Context mContext,
                                 String id, double mNewVersionCode, String fileDirectoryPath) {
        // Stores the sync inputs and starts a fresh status list and an empty Play Store URL;
        // mCurrentWebContent, mIsAppUpdated and mAlertDialog are left as they were.
        this.mContext = mContext;
        this.mApplicationId = id;
        mUpdateStatuses = new ArrayList<>();
        this.mNewVersionCode = mNewVersionCode;
        this.mFileDirectoryPath = fileDirectoryPath;
        mPlayStoreUrl = "";
    }

    /**
     * Synchronized so that two first calls cannot create two instances; the instance holds no
     * context until init or doSyncOperation runs.
     */
    public static synchronized SyncHandler getInstance() {
        if(mSyncHandler == null) {
            mSyncHandler = new SyncHandler();
        }

        return mSyncHandler;
    }


    /**
     * Entry point of a sync. Extraction runs before the connectivity check, so bundled content is
     * refreshed even offline. When online, the web view is opened on the current local content
     * before any version check, and only entry 0's version JSON is requested here. Setting
     * mCurrentWebContent to 1 tells handleDownloadedJson that the response belongs to array index
     * 0. When offline, control passes to invokeOfflineLogin and no download starts.
     */
    @Override
    public void doSyncOperation(Context mContext, String id, double currentAndroidCodeVersion,
                                double installedAppVersionCode, String fileDirectoryPath,
                                SharedPreferences sharedPreferences, FrameworkUtil.TARGET_FRAMEWORK targetFramework,
                                String redirectToA5) {

        init(mContext, id, currentAndroidCodeVersion, fileDirectoryPath);

        // Read first because the flag is passed to SyncUtil.getContentArray and decides which
        // array is used.
        updateBRContentFlag = SyncUtil.getBooleanVal(sharedPreferences, "updateBRContent");
        JSONArray arr = SyncUtil.getContentArray(this.mContext.getAssets(), targetFramework, updateBRContentFlag);
        this.redirectToA5 = redirectToA5;
        this.sharedPreferences = sharedPreferences;
        mTotalWebContents = arr.length();

        // Example: a stored code of 3.0 and a current code of 4.0 take this branch; equal codes
        // skip extraction.
        if(mNewVersionCode > installedAppVersionCode) {
            mIsAppUpdated = true;
            try {
                boolean extracted = true;
                // Entries with an empty name or bundle are skipped. For the rest, the old folder
                // is deleted before unzipping, so no files from the previous release remain.
                for (int i = 0; i < mTotalWebContents; i++) {

                    JSONObject data = arr.getJSONObject(i);
                    String name = data.getString("name");
                    String bundle = data.getString("bundle");
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(bundle)) {
                        /*Delete old content*/
                        DUtil.deleteOldContentRecursive(new File(mFileDirectoryPath + File.separator + name));

                        AssetManager assetManager = mContext.getAssets();
                        BufferedInputStream is = new BufferedInputStream(assetManager.open(bundle));
                        // A failed unzip does not stop the loop; it only keeps the new version
                        // code from being stored below.
                        if (!SyncUtil.unzip(mFileDirectoryPath, is)) {
                            extracted = false;
                        }
                        // Copied after the unzip, so config.json lands in the freshly extracted
                        // folder rather than in the one just deleted.
                        SyncUtil.copyAsset(assetManager, mFileDirectoryPath + File.separator + name + File.separator + "config.json", targetFramework);
                        is.close();

                    }
                }
                // the version is done only once its content is in place; else it is unzipped again next time
                if (extracted) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    SyncUtil.putDouble(editor, "versionCodeDouble", mNewVersionCode);
                    editor.apply();
                }
            } catch (IOException | JSONException e) {
                // An IOException or JSONException ends extraction for the remaining entries and
                // leaves the stored version code unchanged, so extraction runs again on the next
                // sync.
                e.printStackTrace();
            }
        }


        // Only a network that reports both connected and available counts as online.
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                /*Check for internet connection*/
        if (connectivity != null && connectivity.getActiveNetworkInfo() != null
                && connectivity.getActiveNetworkInfo().isConnected()
                && connectivity.getActiveNetworkInfo().isAvailable()) {
            if (!updateBRContentFlag) {
                // The A5 route is used only when a redirect is set and the target is ANGULAR_5;
                // any other combination loads the prelogin index. Both paths post to the UI thread
                // with runOnUiThread, which needs mContext to be an Activity.
                if(!this.redirectToA5.equals("") && targetFramework == FrameworkUtil.TARGET_FRAMEWORK.ANGULAR_5) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String webUrl = "file:///" + mFileDirectoryPath + File.separator +
                                    "release_A5/index.html#" + SyncHandler.this.redirectToA5;

                            ((iComponentCallback) mContext).invokeWebView(webUrl);

                        }
                    });
                } else {
                    // Cookies are cleared only on the prelogin path, not when jumping straight to
                    // an A5 route.
                    handleClearCookie();//clears all the cookies before loading the application
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String webUrl = "file:///" + mFileDirectoryPath + SyncUtil.getPreloginIndex(SyncHandler.this.mContext.getAssets(), targetFramework);

                            ((iComponentCallback) mContext).invokeWebView(webUrl);

                        }
                    });
                }

            }
            // Only entry 0 is requested here; later entries are requested one at a time by
            // initiateOrHandleDownloads after each response is handled.
            if(mTotalWebContents > 0) {
                String url = "", version = "";
                try {
                    JSONObject data = arr.getJSONObject(0);
                    url = data.getString("relativeURL");
                    version = data.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version)) {
                    String versionUrl = url+version;
                    System.out.println("==URL version Download-->"+versionUrl);
                    // Example: a URL containing /br saves the response as brversion.json and any
                    // other URL saves it as version.json; handleDownloadedJson reads whichever
                    // file name it is given.
                    if(versionUrl.contains("/br")) {
                        new JSONDownloadTask(this, targetFramework).execute(versionUrl, mFileDirectoryPath + "/brversion.json");
                    } else {
                        new JSONDownloadTask(this, targetFramework).execute(versionUrl, mFileDirectoryPath + "/version.json");
                    }
                }
            }
            // Set even when nothing was requested, such as for an empty array or a blank URL or
            // version.
            mCurrentWebContent = 1;
        } else {
            ((iComponentCallback) mContext).invokeOfflineLogin();
        }

    }


    /**
     * Dismisses the dialog but keeps the reference, so handleOnResume can show the same dialog
     * again when the app returns.
     */
    @Override
    public void handleApplicationBackground() {
        if(mAlertDialog!=null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * cancel(true) allows the running task to be interrupted. mContentDownloadTask is not cleared
     * here, so invokeContentDownload still refuses a new task until handleDownloadedContent runs.
     */
    @Override
    public void cancelDownload() {

        if(mContentDownloadTask != null && !mContentDownloadTask.isCancelled()) {
            mContentDownloadTask.cancel(true);
        }
    }


    /**
     * Re-shows any kept dialog, including one left set after its positive button opened the Play
     * Store, so a hard-update prompt comes back on resume.
     */
    @Override
    public void handleOnResume() {
        if(mAlertDialog != null) {
            mAlertDialog.show();
        }

    }


    /**
     * Passes no callback, so the result of the removal is not observed.
     */
    public void handleClearCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Method given below and everything below is concerned with downloaded the web content and
     * displaying the dialogs in case of soft and hard update
     */

    @Override
    public void handleDownloadedContent(Boolean status, boolean isHardUpdate,
                                        FrameworkUtil.TARGET_FRAMEWORK targetFramework) {
        // Clears the task field first so that a retry from the error dialog can start a new task.
        // In normal mode, success reloads the web view on the refreshed content, at the A5 route
        // if one is still set and at the prelogin index otherwise. In BR mode, success only clears
        // the stored updateBRContent flag. A BR failure shows nothing and leaves the flag set, so
        // the next sync tries again.
        mContentDownloadTask = null;
        if(status) {

                if(!updateBRContentFlag) {
                String webUrl, path = "";

                if (redirectToA5.equals("")) {
                    path = SyncUtil.getPreloginIndex(SyncHandler.this.mContext.getAssets(), targetFramework);
                    webUrl = "file:///" + mFileDirectoryPath + path;
                } else {
                    webUrl = "file:///" + mFileDirectoryPath + File.separator + "release_A5/index.html#" + redirectToA5;
                }
                ((iComponentCallback) mContext).invokeWebView(webUrl);
                ((iComponentCallback) mContext).handlePostContentLoadedScenario();

            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                SyncUtil.putBoolean(editor, "updateBRContent", false);
                editor.apply();
            }
        } else {
           if(!updateBRContentFlag) {
                displayContentDownloadErrorAlert(isHardUpdate, targetFramework);
            }
        }
    }



    /**
     * Handles each downloaded version JSON; mCurrentWebContent minus 1 is the array index the
     * response belongs to. A missing or empty file counts as a failed download. The comparison
     * runs only when the entry's installed version file exists and no A5 redirect is set;
     * otherwise noUpdatesAvailable is reported and no further JSON is requested. An empty
     * downloaded or installed JSON returns early with no callback to the host.
     */
    @Override
    public void handleDownloadedJson(String fileName, FrameworkUtil.TARGET_FRAMEWORK targetFramework) {
        mAlertDialog = null;

        /*Read downloaded file*/
        String content;
        File f = new File(fileName);
        if(f.exists() && f.length() > 0) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(f);

                content = SyncUtil.getJSONString(fileInputStream);
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Fetched again with the same flag, so the entry order matches the one used when
                // the download was requested.
                JSONArray arr = SyncUtil.getContentArray(mContext.getAssets(), targetFramework, updateBRContentFlag);
                UpdateStatus updateStatusBean = new UpdateStatus();

                JSONObject content_json = null;
                String fileNameBundle = "", key = "", appKey = "";

                try {
                    // Example: for the first response mCurrentWebContent is 1, so entry 0 supplies
                    // the installed version file path, the key of its section in the JSON, and the
                    // app key.
                    content_json = arr.getJSONObject(mCurrentWebContent - 1);
                    if (content_json != null) {
                        fileNameBundle = mFileDirectoryPath + content_json.getString("localpath");
                        key = content_json.getString("keypath");
                        appKey = content_json.getString("keyapp");
                        updateStatusBean.setWebContentType(UpdateStatus.MAIN_WEBCONTENT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                double newAndroidVersionCode = SyncUtil.getDoubleFromJson(content, "android",
                        "latestVersionName", appKey);
                double hardUpdateBelowAndroid = SyncUtil.getDoubleFromJson(content, "android",
                        "hardupdateBelow", appKey);
                // Defaults to "No" when the response has no updateContent, which keeps a newer
                // content version from being flagged for download.
                String updateContent = "No";
                if (content.contains("updateContent")) {
                    updateContent = SyncUtil.getStringFromJson(content, "updateContent", appKey);
                }

                File installedVersionFile = new File(fileNameBundle);

                if (installedVersionFile.exists() && installedVersionFile.length() > 0 && redirectToA5.equalsIgnoreCase("")) {

                    String installedContent = SyncUtil.getJSONString(new FileInputStream(installedVersionFile));
                    if (TextUtils.isEmpty(installedContent)) {
                        return;
                    }

                    // The running app's version code from init serves as the installed app
                    // version.
                    double installedVersionCode = mNewVersionCode;

                    /*
                     *Below function perform the checking for soft and hard android update.
                     */
                    if (newAndroidVersionCode > 0.0 && installedVersionCode > 0.0 && newAndroidVersionCode > installedVersionCode && mCurrentWebContent == 1) {

                        // App updates are checked only for the first entry. Example: installed
                        // 4.0, latest 5.0 and hardupdateBelow 4.5 show the hard Play Store dialog
                        // and stop. With hardupdateBelow 3.0 the URL is only kept, and a soft
                        // prompt appears only if the last check finds nothing to download.
                        mPlayStoreUrl = SyncUtil.getStringFromJson(content, "latestAppURL", appKey);
                        if (hardUpdateBelowAndroid > 0.0 && hardUpdateBelowAndroid > installedVersionCode) {
                            displayConsentDialog(mPlayStoreUrl, true, targetFramework);
                            return;
                        }
                    }
                    /*
                     *Below function perform the checking of actual app web content update.
                     */
                    double version = SyncUtil.getDoubleFromJson(installedContent, key, "version", "");
                    double serverVersion = SyncUtil.getDoubleFromJson(content, key, "version", "");
                    double hardUpdateBelow = SyncUtil.getDoubleFromJson(content, key, "hardUpdateBelow", "");
                    updateStatusBean.setUpdateCheckDone(true);
                    // Example: installed content 1.2, server 1.5 and hardUpdateBelow 1.3 give a
                    // hard update, while hardUpdateBelow 1.0 gives a soft one. Either way, the
                    // download is flagged only when updateContent is not "No". A server version
                    // not above the installed one flags nothing.
                    if (serverVersion > 0.0 && version > 0.0 && serverVersion > version) {
                        if (hardUpdateBelow > version) {
                            updateStatusBean.setHardUpdate(true);
                        }
                        if (!updateContent.equalsIgnoreCase("No")) {
                            updateStatusBean.setUpdateAvailable(true);
                        }
                    } else {
                        // If no update available, reset the shared preference so that the BR content update is not requested in the next sync call
                        if(updateBRContentFlag) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            SyncUtil.putBoolean(editor, "updateBRContent", false);
                            editor.apply();
                        }
                    }

                    // Each checked entry adds exactly one status before the next is requested, so
                    // at the final step the list index matches the content-array index.
                    mUpdateStatuses.add(updateStatusBean);

                    /*Below function is responsible for download of the content.*/
                    if (initiateOrHandleDownloads(arr, targetFramework)) return;

                    // Reached only when no entry needs a download; a soft app update found earlier
                    // is offered at this point.
                    if (!TextUtils.isEmpty(mPlayStoreUrl)) {
                        displayConsentDialog(mPlayStoreUrl, false, targetFramework);
                    }
                }

                ((iComponentCallback) mContext).noUpdatesAvailable();
            } catch (FileNotFoundException e) {
                // A missing file only logs the trace, and the host gets no callback.
                e.printStackTrace();
            }
        } else {
            /*Error while downloading file*/
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            //noinspection deprecation
            if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
                //noinspection deprecation
                if (connectivity.getActiveNetworkInfo().isConnected() &&
                        connectivity.getActiveNetworkInfo().isAvailable()) {
                    // The toast appears only when a network is present; in every case the progress
                    // bar is hidden afterwards.
                    Toast.makeText(mContext, mContext.getString(R.string.version_file_download_failed), Toast.LENGTH_LONG).show();
                }
            }

            ((iComponentCallback) mContext).hideProgressBar();
        }

    }

    /**
     * Either requests the next entry's version JSON or, after the last entry, decides what to
     * download. It returns false only when no entry has an update, which lets handleDownloadedJson
     * go on to the soft app prompt and noUpdatesAvailable. Example with two entries: after entry 0
     * the counter is 1, which is below 2, so entry 1's JSON is requested and the counter becomes
     * 2. After entry 1, 2 is not below 2, so the statuses are evaluated.
     */
    private boolean initiateOrHandleDownloads(final JSONArray arr,
                                              final FrameworkUtil.TARGET_FRAMEWORK targetFramework) {
        if(mCurrentWebContent < mTotalWebContents) {
            String url="";

            try {
                JSONObject data = arr.getJSONObject(mCurrentWebContent);
                url = data.getString("relativeURL");
                url += data.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String finalUrl = url;
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(finalUrl)) {
                        // Every entry after the first is saved to the same fapversion.json, which
                        // works because each response is handled before the next one is requested.
                        new JSONDownloadTask(SyncHandler.this, targetFramework).execute(finalUrl, mFileDirectoryPath + "/fapversion.json");
                    }
                }
            });

            mCurrentWebContent++;
        } else {
            boolean isHardUpdate = false;
            boolean isUpdateAvailable = false;
            // Reads mUpdateStatuses by array index, relying on one status having been added per
            // entry, in order.
            for (int i = 0; i < mTotalWebContents; i++) {
                UpdateStatus updateStatusBean = mUpdateStatuses.get(i);
                if(updateStatusBean.isUpdateAvailable()) {

                    isUpdateAvailable = updateStatusBean.isUpdateAvailable();
                    //It is considered that the application is hard updated if any one of the web content is hard updated
                    if(!isHardUpdate) {
                        isHardUpdate = updateStatusBean.isHardUpdate();
                    }
                    JSONObject data = null;
                    try {
                        data = arr.getJSONObject(i);

                    // The download URL is relativeURL followed by the bundle name; the zip is
                    // saved under the content root and unpacked into the folder named by the
                    // entry.
                    String url = data.getString("relativeURL");
                    url += data.getString("bundle");
                    String fileName = mFileDirectoryPath + File.separator + data.getString("bundle");
                    String dirName = mFileDirectoryPath + File.separator +   data.getString("name");
                    updateStatusBean.setUrl(url);
                    updateStatusBean.setFilePath(fileName);
                    updateStatusBean.setUnzipPath(dirName);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Statuses without an update are dropped, so ContentDownloadTask receives only the
            // entries to fetch.
            for (Iterator<UpdateStatus> iterator = mUpdateStatuses.iterator(); iterator.hasNext();) {
                UpdateStatus updateStatus = iterator.next();
                if (!updateStatus.isUpdateAvailable()) {
                    iterator.remove();
                }
            }

            // Clearing the redirect makes later loads use the prelogin index.
            if(!isUpdateAvailable) {
                //This refers that the content is already updated so show the dash board or login page directly
                redirectToA5 ="";
                ((iComponentCallback)mContext).handlePostContentLoadedScenario();
                mUpdateStatuses.clear();
                return false;
            } else if(mIsAppUpdated) {
                //Invoking content download task directly
                invokeContentDownload(isHardUpdate, targetFramework);
                mIsAppUpdated = false;
            } else {
                //Displaying consent dialog
                if(updateBRContentFlag) {
                    // In BR mode the download starts silently; otherwise the user is asked first,
                    // and a hard update offers no Later button.
                    invokeContentDownload(isHardUpdate, targetFramework);
                } else {
                    displayConsentDialog(null, isHardUpdate, targetFramework);
                }
            }
        }
        return true;
    }

    /**
     * Shows a prompt that cannot be cancelled. When playStoreUrl is null or empty, the positive
     * button starts the content download. Otherwise it opens the URL with ACTION_VIEW and leaves
     * mAlertDialog set, so handleOnResume shows the prompt again. Hard prompts have no Later
     * button, so the only way forward is to proceed.
     */
    private void displayConsentDialog(final String playStoreUrl, final boolean isHardUpdate, final FrameworkUtil.TARGET_FRAMEWORK targetFramework) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_header);
        builder.setCancelable(false);

        int message, positiveButtonTxt;
        if(isHardUpdate) {
            message = R.string.hard_dialog_message;
            positiveButtonTxt = R.string.hard_button;
        } else {
            message = R.string.soft_dialog_message;
            positiveButtonTxt = R.string.ok;

            builder.setNegativeButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Choosing Later clears the redirect, so the next load uses the prelogin
                    // index.
                    redirectToA5 = "";
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
            });
        }

        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(TextUtils.isEmpty(playStoreUrl)) {
                    invokeContentDownload(isHardUpdate, targetFramework);
                    mAlertDialog = null;
                } else {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(playStoreUrl)));
                }



            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Shown after a failed download in normal mode. OK retries with the same hard or soft setting.
     * Later, offered only for soft updates, continues into the app on the existing content.
     */
    private void displayContentDownloadErrorAlert(final boolean isHardUpdate,
                                                  final FrameworkUtil.TARGET_FRAMEWORK targetFramework) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_header);
        builder.setCancelable(false);

        int message;
        if(isHardUpdate) {
            message = R.string.hard_dialog_message_again;
        } else {
            message = R.string.soft_dialog_message_again;
            builder.setNegativeButton(mContext.getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                    ((iComponentCallback)mContext).handlePostContentLoadedScenario();
                }
            });
        }

        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                invokeContentDownload(isHardUpdate, targetFramework);
                mAlertDialog = null;
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void invokeContentDownload(boolean isHardUpdate, FrameworkUtil.TARGET_FRAMEWORK targetFramework) {
        // Refuses to start a second download while one is running; handleDownloadedContent resets
        // the field.
        if(mContentDownloadTask != null) {
            return;
        }
        mContentDownloadTask = new ContentDownloadTask(this, mContext, isHardUpdate,
                mFileDirectoryPath, targetFramework, updateBRContentFlag);
        // The task receives the filtered status list, and this handler is its callback, so
        // handleDownloadedContent later clears mContentDownloadTask.
        mContentDownloadTask.execute(mUpdateStatuses);
    }

}
