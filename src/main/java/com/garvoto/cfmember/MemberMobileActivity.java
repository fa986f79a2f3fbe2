/*
 * Hosts the member portal's web pages and answers the calls those pages make through the
 * JavaScript bridge, each handled by a device feature or a framework service, with replies sent
 * back by answerPage as a javascript:externalCall(...) URL loaded on the UI thread. Startup in
 * init sets the content paths and then shows either the EULA page or the result of a content sync,
 * and the sync decides which page loads. handleAngular5Redirect switches mTargetFramework and the
 * index paths, and the sync, the offline login and the SSO target link all read them. The
 * PREF_OFFLINE_USER preference links card saving, checking, deleting and the offline login.
 * startTouchScan sets mTouchCall, mFingerprintHandler and mTouchDialog, and the fingerprint
 * callbacks use them, so a scan must be started before its callbacks arrive.
 */
package com.garvoto.cfmember;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvoto.cfmember.utils.DocContentProvider;
import com.garvoto.cfmember.utils.FileDownloadTask;
import com.garvoto.cfmember.utils.FingerprintHandler;
import com.garvoto.cfmember.utils.IdCardDownloadTask;
import com.garvoto.cfmember.utils.MemberPortalConstants;
import com.garvoto.cfmember.utils.NetworkChangeReceiver;
import com.garvoto.cfmember.utils.VaccineCardDownloadTask;
import com.garvoto.cfmember.utils.WebClientForMember;
import com.garvoto.cfmember.utils.iFileDownloadCallBack;
import com.garvoto.cfmember.utils.iFingerPrintHandleCallbacks;
import com.garvoto.cfmember.utils.iIdCardDownloadCallback;
import com.garvoto.cfmember.utils.iNetWorkStatusCallback;
import com.garvoto.cfmember.utils.iVaccineCardDownloadCallback;
import com.garvoto.cfmember.utils.iWebClientCallback;
import com.garvoto.cfmember.widget.WidgetProvider;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.CFNativeMobileFrameworkCommandCenter;
import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication.User;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncHandler;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncUtil;
import com.garvoto.cfnativemobileframeworkcommandcenter.util.DUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member app's activity: the portal WebView over the framework's services.
 */
public class MemberMobileActivity extends CFNativeMobileFrameworkCommandCenter
        implements iWebClientCallback, iFingerPrintHandleCallbacks, iIdCardDownloadCallback,
        iVaccineCardDownloadCallback, iFileDownloadCallBack, iNetWorkStatusCallback {

    /**
     * Preference holding the member whose cards are kept for the offline pages.
     */
    private static final String PREF_OFFLINE_USER = "offlineUserId";

    /**
     * Starts as ANGULAR_JS. handleAngular5Redirect switches it to ANGULAR_5 for the rest of this
     * activity's life, and the offline page choice, the sync, and both SSO target-link calls read
     * it.
     */
    private FrameworkUtil.TARGET_FRAMEWORK mTargetFramework = FrameworkUtil.TARGET_FRAMEWORK.ANGULAR_JS;

    /**
     * Set true only after handlePushUserInfo has parsed the page's JSON, set false by
     * updateLoginStatus, and reported to the web client through getLoginStatus.
     */
    private boolean mIsLoggedIn = false;

    /**
     * Holds whatever callIsFromOutsideWidgetCall last passed in; the web client reads it back
     * through isFromWidget.
     */
    private boolean mIsFromWidget = false;

    /**
     * The contact the page asked to save, while the permissions are asked for.
     */
    private String mPendingContact;

    /**
     * Built with this activity as its callback. init registers it and onDestroy unregisters it, so
     * the two calls must stay paired.
     */
    private final NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver(this);

    /**
     * A new user's credentials, held until the page says whether touch ID is wanted.
     */
    private String mNewUserName = "";
    /**
     * Both stay empty until handleStoreNewUsersCredentials fills them, and they keep their values
     * after being stored. handleUpdateNewUserTouchId tests the name for emptiness, so nothing is
     * registered before the page has sent credentials.
     */
    private String mNewUserPassword = "";

    /**
     * The bridge call whose fingerprint scan is under way, its handler and dialog.
     */
    private String mTouchCall;
    /**
     * Replaced on every scan. The dialog's button and handleTouchMiss call stopAuth on it, so it
     * always refers to the most recent scan.
     */
    private FingerprintHandler mFingerprintHandler;
    /**
     * The dialog of the latest scan. The scan callbacks dismiss it or write a retry message into
     * its text view.
     */
    private Dialog mTouchDialog;

    /**
     * The bridge call whose download is under way, answered on a server error.
     */
    private String mDownloadCall = "downloadPdf";

    /**
     * The fields are assigned before WebClientForMember is built and before the SSO views are set
     * up, because both use these paths and the bridge variable.
     */
    @Override
    protected void init() {
        mAndroidJSVariable = MemberPortalConstants.ANDROID_JS_VARIABLE;
        mHomeScreenPath = MemberPortalConstants.HOME_SCREEN_PATH;
        mLoginScreenPath = MemberPortalConstants.LOGIN_SCREEN_PATH;
        mIndexFilePath = MemberPortalConstants.WEB_CONTENT_INDEX_FILE_PATH;
        mHomeIndexFilePath = MemberPortalConstants.HOME_INDEX_FILE_PATH;
        mJSInterfaceUrl = MemberPortalConstants.JS_INTERFACE_URL;
        mPrefsName = MemberPortalConstants.PREFS_NAME;
        mWebViewClient = new WebClientForMember(this);
        mPkgName = getPackageName();

        // Paired with the unregister in onDestroy. Without that pair, the receiver would still be
        // registered after the activity is gone.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(MemberPortalConstants.CONNECTIVITY_CHANGE_FILTER));
        getSSOServices().initiateSSOViews(this, mAndroidJSVariable, mJSInterfaceUrl);
        getPUSHServices().setMainActivityClass(MemberPortalConstants.PUSH_NOTIFICATION_ACTION);

        // Defaults to false, so a fresh install shows the EULA page first. Accepting it goes
        // through handleEULAAccepted, which runs the sync that would otherwise run here.
        if (getPrefs().getBoolean("eulaAccepted", false)) {
            startSync("", false);
        } else {
            invokeWebView(MemberPortalConstants.EULA_FILE_PATH);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in init.
        unregisterReceiver(mNetworkChangeReceiver);
        super.onDestroy();
    }

    /**
     * Uses mPrefsName, which init assigns, so this is meant to be called only after init has run.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(mPrefsName, MODE_PRIVATE);
    }

    /**
     * Checks the web content against the server, loading the prelogin page (or, with a redirect,
     * the Angular 5 page it names) or, without network, the offline login page. Only a sync for
     * the BR content (brContent) checks that content, and it loads no page.
     */
    private void startSync(String redirectToA5, boolean brContent) {
        SharedPreferences prefs = getPrefs();
        // commit rather than apply writes the flag synchronously, so it is stored before
        // doSyncOperation is handed the same preferences and runs.
        prefs.edit().putBoolean(SyncUtil.KEY_UPDATE_BR_CONTENT, brContent).commit();
        // The installed content version is kept as the long bits of a double and decoded here. A
        // missing key gives 0L, which decodes to 0.0, so a first run compares the content against
        // version 0.
        double installedVersion = Double.longBitsToDouble(prefs.getLong(MemberPortalConstants.PREF_VERSIONCODE_DOUBLE, 0));
        getSyncServices().doSyncOperation(this, mPkgName, getAppVersion(), installedVersion,
                mFileDirectoryPath, prefs, mTargetFramework, redirectToA5);
    }

    /**
     * Runs the sync again, on the UI thread, for a call that comes from the page.
     */
    private void syncOnUiThread(final boolean brContent) {
        // Calls from the page are moved onto the UI thread before the sync starts; brContent is
        // passed straight to startSync.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startSync("", brContent);
            }
        });
    }

    /**
     * Reads versionName as a double. For example, "3.2" gives 3.2, while a name such as "3.2.1"
     * throws NumberFormatException and gives 0, as does a missing package.
     */
    private double getAppVersion() {
        try {
            return Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void invokeOfflineLogin() {
        // Chosen when the method is called. After an Angular 5 redirect the Angular 5 offline
        // login page is used; otherwise the original one is.
        final String offlinePage = mTargetFramework == FrameworkUtil.TARGET_FRAMEWORK.ANGULAR_5
                ? MemberPortalConstants.OFFLINE_LOGIN_FILE_PATH_ANGULAR5 : MemberPortalConstants.OFFLINE_LOGIN_FILE_PATH;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invokeWebView("file:///" + mFileDirectoryPath + File.separator + offlinePage);
            }
        });
    }

    @Override
    public void handleEULAAccepted() {
        // The framework's own handling runs first, then the same sync that init runs for a
        // returning user who has accepted the EULA.
        super.handleEULAAccepted();
        syncOnUiThread(false);
    }

    @Override
    public void handleEulaRejected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refusing the EULA closes the activity; nothing else is stored.
                finish();
            }
        });
    }

    @Override
    public void handleGoOnline() {
        // Going back online reruns the full sync, which reloads the prelogin page or falls back to
        // offline login again.
        syncOnUiThread(false);
    }

    /**
     * The offline login page opens the offline home page at the route it names, for the member
     * whose cards are kept; with no member kept, the user is told to log in online once.
     */
    @Override
    public void handleOfflineLoginAction(final String action) {
        // Read before posting. The value is empty when no card save has kept a member or when
        // deleteKeptCards has removed them.
        final String userId = getPrefs().getString(PREF_OFFLINE_USER, "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userId.isEmpty()) {
                    new AlertDialog.Builder(MemberMobileActivity.this)
                            .setMessage(R.string.before_offline_launch)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else {
                    // Only the route is passed, not the member id. An action "X" opens
                    // .../release/native-app-static/ + HOME_HTML + "#X", and the offline page
                    // itself finds the kept cards.
                    invokeWebView("file:///" + mFileDirectoryPath + File.separator + "release/native-app-static/"
                            + MemberPortalConstants.HOME_HTML + "#" + action);
                }
            }
        });
    }

    @Override
    public void handleAngular5Redirect(final String route) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The framework and both index paths change together on the UI thread before
                // startSync. The sync and any later offline login then use the Angular 5 content,
                // and nothing switches them back.
                mTargetFramework = FrameworkUtil.TARGET_FRAMEWORK.ANGULAR_5;
                mIndexFilePath = MemberPortalConstants.WEB_CONTENT_INDEX_FILE_PATH_ANGULAR5;
                mHomeIndexFilePath = MemberPortalConstants.HOME_INDEX_FILE_PATH_ANGULAR5;
                startSync(route, false);
            }
        });
    }

    @Override
    public void handleClearCookie() {
        // Delegates to the sync handler's shared instance.
        SyncHandler.getInstance().handleClearCookie();
    }

    /**
     * The prelogin page is reached: notifications left for the member who was logged in go.
     */
    @Override
    public void clearPendingIntents() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void callIsFromOutsideWidgetCall(boolean isFromOutsideWidgetCall) {
        mIsFromWidget = isFromOutsideWidgetCall;
    }

    /**
     * Answers the page: externalCall(name, args…), each argument escaped to stay inside its string.
     */
    private void answerPage(String name, String... args) {
        // For example, answerPage("saveIdCards", "/f/cards/m42", "2") builds
        // javascript:externalCall('saveIdCards','/f/cards/m42','2'). With no args the call is
        // externalCall('name').
        final StringBuilder url = new StringBuilder("javascript:externalCall('").append(name).append("'");
        for (String arg : args) {
            // Each argument is wrapped in single quotes after escapeForJavaScript, so a quote in a
            // path or password does not end the string early.
            url.append(",'").append(FrameworkUtil.escapeForJavaScript(arg)).append("'");
        }
        url.append(")");
        // The URL is complete before posting, so callers on any thread can answer. The WebView is
        // only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url.toString());
            }
        });
    }

    // Documents

    @Override
    public void handleDocDownload(final String link, final int docType, final String fileName) {
        // Maps the type to the page call that error answers will use: EXCEL gives "downloadXls",
        // CSV "downloadCsv", TXT "downloadTxt", FILE "openFile", and any other type, PDF included,
        // gives "downloadPdf". It is set before the task starts, so handleUnknownFile and
        // handleWrongEOBUser answer the latest download.
        mDownloadCall = docType == DUtil.EXCEL_DOWNLOAD ? "downloadXls" : docType == DUtil.CSV_DOWNLOAD ? "downloadCsv"
                : docType == DUtil.TXT_DOWNLOAD ? "downloadTxt" : docType == DUtil.FILE_DOWNLOAD ? "openFile" : "downloadPdf";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task gets this activity as its callback; on success it reports through
                // handleDownloadedFile.
                new FileDownloadTask(MemberMobileActivity.this, link, docType, fileName).execute();
            }
        });
    }

    /**
     * Opens the file that the page links to, downloaded under its own name.
     */
    @Override
    public void handleOpenFile(String link) {
        handleDocDownload(link, DUtil.FILE_DOWNLOAD, Uri.parse(link).getLastPathSegment());
    }

    @Override
    public void handleWebClientPdf(String input) {
        // Every PDF from the web client uses the same name, "File.pdf".
        handleDocDownload(input, DUtil.PDF_DOWNLOAD, "File.pdf");
    }

    @Override
    public void openPdfBlobData(String data) {
        // Written under the content directory as "File.pdf", replacing any earlier file of that
        // name, and served through the documents provider by that name.
        File file = new File(mFileDirectoryPath, "File.pdf");
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(Base64.decode(data, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method returns without opening a viewer and without answering
            // the page.
            return;
        }
        handleDownloadedFile(DUtil.PDF_DOWNLOAD, file.getAbsolutePath());
    }

    /**
     * Shows the file in a viewer of the user's choice, through the documents provider.
     */
    @Override
    public void handleDownloadedFile(int download_type, String path) {
        // Only the file name goes into the content URI. For example, /x/files/File.pdf becomes
        // DOC_CONTENT_URI/File.pdf, and the MIME type comes from the name's extension through
        // DocContentProvider.getMimeType.
        String name = new File(path).getName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.withAppendedPath(MemberPortalConstants.DOC_CONTENT_URI, name),
                DocContentProvider.getMimeType(name));
        // Lets the chosen viewer read this one URI through the provider without holding any
        // storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openChooser(intent, R.string.open_doc_dialog_header);
    }

    /**
     * Lets the user choose the app for the intent; says so when no app can take it.
     */
    private void openChooser(final Intent intent, final int title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked before the chooser is built, so the user sees a toast instead of an
                // empty chooser when nothing can handle the intent.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(MemberMobileActivity.this, R.string.no_application, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(Intent.createChooser(intent, getString(title)));
                }
            }
        });
    }

    @Override
    public void handleUnknownFile() {
        // Answers the latest download's call with the error "unknownFile", e.g.
        // externalCall('downloadCsv','unknownFile').
        answerPage(mDownloadCall, "unknownFile");
    }

    @Override
    public void handleWrongEOBUser(String userID) {
        // The error carries the user id reported by the download, e.g.
        // externalCall('downloadPdf','wrongEOBUser','u1').
        answerPage(mDownloadCall, "wrongEOBUser", userID);
    }

    // Cards kept for offline use and sent by email

    @Override
    public void handleSaveIdCards(String parameters) {
        // All four card entry points share startCardTask. They differ only in the card folder and
        // in whether the cards are sent by email or kept.
        startCardTask(parameters, MemberPortalConstants.ID_CARDS, false);
    }

    @Override
    public void handleEmailIdCardOnline(String parameters) {
        startCardTask(parameters, MemberPortalConstants.ID_CARDS, true);
    }

    @Override
    public void handleSaveVaccineCards(String parameters) {
        startCardTask(parameters, MemberPortalConstants.VACCINE_CARDS, false);
    }

    @Override
    public void handleEmailVaccineCardOnline(String parameters) {
        startCardTask(parameters, MemberPortalConstants.VACCINE_CARDS, true);
    }

    /**
     * Downloads the cards of the JSON {userId, cards: [{frontImage, backImage}], isFromURL}, to keep
     * them or to send them by email.
     */
    private void startCardTask(String parameters, final String cardsFolder, final boolean isEmailFlow) {
        try {
            JSONObject json = new JSONObject(parameters);
            // getJSONArray and getString throw when "cards" or "userId" is missing. The catch then
            // ends the call with no task and no answer. optBoolean gives false when "isFromURL" is
            // absent.
            final JSONArray cards = json.getJSONArray("cards");
            final String userId = json.getString("userId");
            final boolean isFromURL = json.optBoolean("isFromURL");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The folder chooses the task. ID_CARDS gives the ID card task, and any other
                    // folder gives the vaccine card task.
                    if (cardsFolder.equals(MemberPortalConstants.ID_CARDS)) {
                        new IdCardDownloadTask(MemberMobileActivity.this, cards, userId, isEmailFlow, isFromURL).execute();
                    } else {
                        new VaccineCardDownloadTask(MemberMobileActivity.this, cards, userId, isEmailFlow, isFromURL).execute();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleIdCardsDownloadCompletion(String url, int cardCount) {
        // The member is kept before the page is answered, so a check the page makes in response
        // already sees them.
        keepCardsUser(url, cardCount);
        answerPage("saveIdCards", url, String.valueOf(cardCount));
    }

    @Override
    public void handleVaccineCardsDownloadCompletion(String url, int cardCount) {
        keepCardsUser(url, cardCount);
        answerPage("saveVaccineCards", url, String.valueOf(cardCount));
    }

    /**
     * The member whose cards were saved (the last folder of their path) is kept for the offline pages.
     */
    private void keepCardsUser(String url, int cardCount) {
        if (cardCount > 0) {
            // The last path element becomes the kept member. For example, url "/files/idcards/m42"
            // keeps "m42". A count of 0 leaves the previous member in place, and saving for
            // another member replaces the kept one, since only one is held.
            getPrefs().edit().putString(PREF_OFFLINE_USER, new File(url).getName()).commit();
        }
    }

    @Override
    public void handleCheckIdCards() {
        answerKeptCards("checkIdCards", MemberPortalConstants.ID_CARDS);
    }

    @Override
    public void handleCheckVaccineCards() {
        answerKeptCards("checkVaccineCards", MemberPortalConstants.VACCINE_CARDS);
    }

    /**
     * Answers the kept member's card folder and card count, "" and 0 when there are none.
     */
    private void answerKeptCards(String call, String cardsFolder) {
        String userId = getPrefs().getString(PREF_OFFLINE_USER, "");
        File folder = new File(mFileDirectoryPath, cardsFolder + File.separator + userId);
        // With no kept member the folder would be the card folder itself, and listing it would
        // count members' folders instead of cards, so it is not listed. list() also gives null
        // when the folder is missing; both cases count as 0.
        String[] cards = userId.isEmpty() ? null : folder.list();
        int count = cards == null ? 0 : cards.length;
        // For example, two entries give (folder path, "2"), and none give ("", "0"), so the page
        // gets a path only when there is something in it.
        answerPage(call, count == 0 ? "" : folder.getAbsolutePath(), String.valueOf(count));
    }

    @Override
    public void handleDeleteIdCards() {
        deleteKeptCards(MemberPortalConstants.ID_CARDS);
    }

    @Override
    public void handleDeleteVaccineCards() {
        deleteKeptCards(MemberPortalConstants.VACCINE_CARDS);
    }

    /**
     * Deletes one kind of card; the member stays kept while cards of the other kind remain.
     */
    private void deleteKeptCards(String cardsFolder) {
        // Deletes the whole folder of this card kind, for every member, not only the kept member.
        DUtil.deleteOldContentRecursive(new File(mFileDirectoryPath, cardsFolder));
        String otherFolder = cardsFolder.equals(MemberPortalConstants.ID_CARDS)
                ? MemberPortalConstants.VACCINE_CARDS : MemberPortalConstants.ID_CARDS;
        String[] otherCards = new File(mFileDirectoryPath, otherFolder + File.separator
                + getPrefs().getString(PREF_OFFLINE_USER, "")).list();
        // A missing other folder (null) or an empty one drops the kept member, after which the
        // offline login asks for an online login. If vaccine cards remain when ID cards are
        // deleted, the member stays kept.
        if (otherCards == null || otherCards.length == 0) {
            getPrefs().edit().remove(PREF_OFFLINE_USER).commit();
        }
    }

    @Override
    public void handleEmailIdCardLocal(String parameters) {
        // The page gets no answer. When nothing could be copied, the composer still opens with an
        // empty list.
        openEmailComposer(copyKeptCardsForEmail(parameters, MemberPortalConstants.ID_CARDS));
    }

    @Override
    public void handleEmailVaccineCardLocal(String parameters) {
        openEmailComposerForVaccine(copyKeptCardsForEmail(parameters, MemberPortalConstants.VACCINE_CARDS));
    }

    /**
     * Copies the kept cards of the JSON's {userId} to the names that the documents provider serves
     * for email (frontImage_i.png, backImage_i.png).
     */
    private ArrayList<Uri> copyKeptCardsForEmail(String parameters, String cardsFolder) {
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            // getString throws when "userId" is missing. The catch then returns an empty list.
            File folder = new File(mFileDirectoryPath, cardsFolder + File.separator
                    + new JSONObject(parameters).getString("userId"));
            String[] cards = folder.list();
            // Only the number of entries is used. Cards are read from subfolders named 0 up to
            // that count minus 1, so a folder with two entries yields 0/ and 1/.
            for (int i = 0; cards != null && i < cards.length; i++) {
                for (String image : new String[] {MemberPortalConstants.FRONT_IMAGE, MemberPortalConstants.BACK_IMAGE}) {
                    File source = new File(folder, i + File.separator + image);
                    // A missing front or back image is skipped rather than failing the whole
                    // email.
                    if (source.exists()) {
                        // The card index goes before the extension. For card 1, an image name
                        // N.png becomes N_1.png, so the files of different cards do not overwrite
                        // each other.
                        String name = image.replace(".png", "_" + i + ".png");
                        // Copied to the top of the content directory, replacing earlier copies,
                        // because the provider serves files there by name.
                        copyFile(source, new File(mFileDirectoryPath, name));
                        uris.add(Uri.withAppendedPath(MemberPortalConstants.DOC_CONTENT_URI, name));
                    }
                }
            }
        } catch (JSONException | IOException e) {
            // A failed copy stops the loop, and the URIs gathered so far are still returned and
            // sent.
            e.printStackTrace();
        }
        return uris;
    }

    private static void copyFile(File source, File target) throws IOException {
        // Both streams close even when a read or write throws. FileOutputStream replaces any
        // existing target.
        try (InputStream input = new FileInputStream(source); OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Only the count bytes read are written, so the final partial chunk is not padded
                // out to 4096.
                output.write(buffer, 0, count);
            }
        }
    }

    @Override
    public void openEmailComposer(ArrayList<Uri> id_Card_Uri) {
        // Every URI is sent as a PNG stream in one intent, so all cards go out in one message.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/png");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, id_Card_Uri);
        // Without the read grant the receiving app could not open the provider URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike openChooser, this starts the intent directly and relies on the catch
                    // when no app can send it.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MemberMobileActivity.this, R.string.no_application, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void openEmailComposerForVaccine(ArrayList<Uri> id_Card_Uri) {
        // Vaccine cards are sent exactly as ID cards are.
        openEmailComposer(id_Card_Uri);
    }

    // Touch ID login

    @Override
    public void handleTouchIdCompatibilityCheck() {
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // All four conditions must hold. && stops at the first false one, so a null manager is
        // never asked about hardware or enrolled fingers. The answer is "true" or "false".
        boolean compatible = checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        answerPage("touchIdCompatibilityCheck", String.valueOf(compatible));
    }

    private ArrayList<User> getStoredUsers() {
        ArrayList<User> users = getAuthenticationServices().getUserBundleList(getPrefs());
        // A null list from the service becomes an empty one, so callers loop without a null check.
        return users == null ? new ArrayList<User>() : users;
    }

    /**
     * The stored user of that name, or with no name, the one with touch ID on; null when none.
     */
    private User findUser(String userName) {
        for (User user : getStoredUsers()) {
            // The first stored user that matches wins. With a null name, the first user whose
            // touch ID status is on is returned, even when several have it on.
            if (userName == null ? user.getTouchIdStatus() : userName.equals(user.getUserName())) {
                return user;
            }
        }
        return null;
    }

    private void registerUser(String userName, String password) {
        // Adds or updates the stored credentials, then turns touch ID on for the same user name.
        getAuthenticationServices().addOrUpdateCredentials(getPrefs(), userName, password);
        getAuthenticationServices().updateTouchIdFlagStatus(getPrefs(), userName, true);
    }

    @Override
    public void checkIsTouchIdEnable() {
        // "true" when any stored user has touch ID on.
        answerPage("isTouchIdEnabled", String.valueOf(findUser(null) != null));
    }

    @Override
    public void handlePrePopulateRegisteredUser() {
        User user = findUser(null);
        answerPage("prePopulateRegisteredUser", user == null ? "" : user.getUserName());
    }

    @Override
    public void handleGetUserCredentials() {
        User user = findUser(null);
        // Both values are "" when no stored user has touch ID on.
        answerPage("getUserCredentials", user == null ? "" : user.getUserName(), user == null ? "" : user.getPassword());
    }

    @Override
    public void handleStoreNewUsersCredentials(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            // If the JSON is malformed nothing changes. If only "password" is missing, the name is
            // already replaced while the previous password stays.
            mNewUserName = json.getString("userName");
            mNewUserPassword = json.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleGetNewUserCredential() {
        // Answers whatever is held, "" and "" before any credentials arrive.
        answerPage("getNewUserCredential", mNewUserName, mNewUserPassword);
    }

    /**
     * The page says whether the new user wants touch ID ("true"): then the held credentials are stored with it on.
     */
    @Override
    public void handleUpdateNewUserTouchId(String action) {
        // parseBoolean accepts only "true", in any case; "yes" or "1" count as false. The held
        // name must be non-empty before anything is stored.
        if (Boolean.parseBoolean(action) && !mNewUserName.isEmpty()) {
            registerUser(mNewUserName, mNewUserPassword);
        }
    }

    @Override
    public void handleRegisterTouchID(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            // A missing name or password throws, and nothing is stored.
            registerUser(json.getString("userName"), json.getString("password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hanldeUpdateTouchIdStatusFlag(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            // getBoolean accepts a boolean or the strings "true" and "false". Any other value, or
            // a missing key, throws and leaves the flag unchanged.
            getAuthenticationServices().updateTouchIdFlagStatus(getPrefs(), json.getString("userName"), json.getBoolean("flag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleUpdateChangedPassword(String parameters) {
        try {
            JSONObject json = new JSONObject(parameters);
            String userName = json.getString("userName");
            // Only users already stored get the new password; an unknown name is ignored rather
            // than added.
            if (findUser(userName) != null) {
                getAuthenticationServices().addOrUpdateCredentials(getPrefs(), userName, json.getString("password"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleClearTouchIdRegisteredUserCredential() {
        // Replaces the stored list with an empty one, dropping every user together with their
        // touch ID flags.
        getAuthenticationServices().updateUserBundleList(getPrefs(), new ArrayList<User>());
    }

    /**
     * Logs the user of the JSON {userName} (without it, the touch ID user) in with a fingerprint.
     */
    @Override
    public void handleAuthenticateUser(String userDetails) {
        String userName = null;
        try {
            // optString falls back to null when the key is missing. A malformed JSON also leaves
            // null. Either way findUser then picks the touch ID user.
            userName = new JSONObject(userDetails).optString("userName", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        User user = findUser(userName);
        // No password is passed, because on a match handleUpdateAutheticateUser looks up the
        // stored one. An unknown user gives "", which startTouchScan answers with "false" at once.
        startTouchScan("authenticateUser", user == null ? "" : user.getUserName(), "", "authUser");
    }

    @Override
    public void handleAuthenticateNewUser() {
        // Scans for the held new user. Before any credentials are held the name is "", so the
        // answer is "false".
        startTouchScan("authenticateNewUser", mNewUserName, mNewUserPassword, "checkTouchEnable");
    }

    @Override
    public void handleVrifyUserTouch() {
        User user = findUser(null);
        // Confirms the touch ID user's finger. With no such user the answer is "false" at once.
        startTouchScan("verifyUserTouch", user == null ? "" : user.getUserName(), "", "checkTouchEnable");
    }

    /**
     * Shows the touch dialog and scans a finger; the scan's callbacks answer the page's call.
     * With no such user there is nobody to scan for: the answer is "false" at once.
     */
    private void startTouchScan(final String call, final String userName, final String password, final String authFlag) {
        if (userName.isEmpty()) {
            // For example, externalCall('authenticateUser','false',''), sent without showing the
            // dialog.
            answerPage(call, "false", userName);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread before the scan starts, so the callbacks answer this call
                // even after an earlier scan.
                mTouchCall = call;
                mFingerprintHandler = new FingerprintHandler(MemberMobileActivity.this, userName, password, authFlag);
                mTouchDialog = new Dialog(MemberMobileActivity.this);
                mTouchDialog.setContentView(R.layout.mylayout);
                // Not cancelable, so back does not dismiss it while the scan runs. Only its
                // button, a match or a final miss closes it.
                mTouchDialog.setCancelable(false);
                mTouchDialog.findViewById(R.id.btn_dialog).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stopping before dismissing means the scan does not outlive the dialog.
                        mFingerprintHandler.stopAuth();
                        mTouchDialog.dismiss();
                    }
                });
                mTouchDialog.show();
                // null goes where a crypto object may be passed.
                mFingerprintHandler.startAuth((FingerprintManager) getSystemService(FINGERPRINT_SERVICE), null);
            }
        });
    }

    /**
     * A scan with "authUser": a match answers the user and the stored password.
     */
    @Override
    public void handleUpdateAutheticateUser(boolean setTokens, String userName, boolean showPassword) {
        // setTokens marks a match with the "authUser" flag.
        if (setTokens) {
            User user = findUser(userName);
            mTouchDialog.dismiss();
            // The password is looked up again by name. For example, this answers
            // externalCall('authenticateUser','true','m42','pw'), or '' for the password when the
            // user is no longer stored.
            answerPage(mTouchCall, "true", userName, user == null ? "" : user.getPassword());
        } else {
            handleTouchMiss(userName, showPassword);
        }
    }

    /**
     * A scan with "checkTouchEnable": a match confirms the user's finger.
     */
    @Override
    public void handleUpdateFingerprintScanStatus(boolean bioauthEnabled, String userName, String password,
                                                  boolean bioFailNeedPassword) {
        if (bioauthEnabled) {
            mTouchDialog.dismiss();
            // Answers externalCall(call,'true',userName) with no password.
            answerPage(mTouchCall, "true", userName);
        } else {
            handleTouchMiss(userName, bioFailNeedPassword);
        }
    }

    /**
     * FingerprintHandler scans without a cipher; one that must be made anew can't be used, so the
     * user goes to the password.
     */
    @Override
    public void handleReupdateCipher(String webViewUrl, String errorString, String isChangingCardStatus) {
        // needPassword is true, so this always ends the scan at once and sends the user to the
        // password. webViewUrl fills the name slot of the answer.
        handleTouchMiss(webViewUrl, true);
    }

    /**
     * A missed finger is said in the dialog; after the last miss or a lock-out the user goes to the password.
     */
    private void handleTouchMiss(String userName, boolean needPassword) {
        if (needPassword) {
            // Ends the scan, closes the dialog, shows a toast and answers e.g.
            // externalCall('verifyUserTouch','false','m42').
            mFingerprintHandler.stopAuth();
            mTouchDialog.dismiss();
            Toast.makeText(this, R.string.auth_fail, Toast.LENGTH_LONG).show();
            answerPage(mTouchCall, "false", userName);
        } else {
            ((TextView) mTouchDialog.findViewById(R.id.text_dialog)).setText(R.string.authetication_fail);
        }
    }

    // Location, push and network

    @Override
    public void fetchLocationInformation() {
        // The lookup starts on the UI thread, and its result comes back through updateLocation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLocationServices().findLocation(MemberMobileActivity.this);
            }
        });
    }

    /**
     * Gives the page the latitude, longitude and status ("0" found, "2" refused or off).
     */
    @Override
    public void updateLocation(Location location, String status) {
        // For example, latitude 40.5, longitude -73.9 and status "0" give
        // externalCall('findLocationNative','40.5','-73.9','0'). A null location sends '' for both
        // coordinates.
        answerPage("findLocationNative",
                location == null ? "" : String.valueOf(location.getLatitude()),
                location == null ? "" : String.valueOf(location.getLongitude()), status);
    }

    /**
     * The member is logged in: the JSON's pairs go with the push registration.
     */
    @Override
    public void handlePushUserInfo(String jsonUserInfo) {
        final HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonUserInfo);
            // Each top-level key is copied with its value as a string. A value that getString
            // cannot read throws, which ends in the catch.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MemberMobileActivity.this, R.string.push_input_error, Toast.LENGTH_LONG).show();
                }
            });
            // After a parse error the login flag stays as it was and no registration is made.
            return;
        }
        // Set before the registration is posted, so getLoginStatus already reports true while the
        // registration is pending.
        mIsLoggedIn = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPUSHServices().handlePUSHRegistration(MemberMobileActivity.this, MemberPortalConstants.PUSH_APP_ID,
                        MemberPortalConstants.PUSH_APP_NAME, MemberPortalConstants.SENDER_ID, params);
            }
        });
    }

    @Override
    public void internetConnectionStatus(boolean isConnected) {
        // Answers "true" or "false" to the page for each change the receiver reports.
        answerPage("internetConnectionStatus", String.valueOf(isConnected));
    }

    // iWebClientCallback

    @Override
    public void beforeOnPageFinished(String url) {
        if (mClearHistory) {
            mWebView.clearHistory();
            // Reset at once, so the history is cleared for one finished page only and later pages
            // keep theirs.
            mClearHistory = false;
        }
    }

    @Override
    public void afterOnPageFinished() {
        hideProgressBar();
        // Loads the bridge URL after every finished page, the same URL that init gives the SSO
        // views.
        mWebView.loadUrl(mJSInterfaceUrl);
    }

    @Override
    public boolean getLoginStatus() {
        return mIsLoggedIn;
    }

    @Override
    public boolean isFromWidget() {
        return mIsFromWidget;
    }

    @Override
    public void updateLoginStatus() {
        // The web client sees the user as logged out until the next successful handlePushUserInfo.
        mIsLoggedIn = false;
    }

    // SSO

    @Override
    public void openSSOLink(final String link) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SSO URL is loaded on the UI thread.
                getSSOServices().loadSSOUrl(link);
            }
        });
    }

    @Override
    public void handleRetriveTargetLink() {
        // The SSO service receives the current framework, which changes after an Angular 5
        // redirect.
        getSSOServices().handleUpdateTargetLink(mTargetFramework);
    }

    @Override
    public void retrieveTargetLink() {
        // The target URL is read from the app's assets for the current framework.
        answerPage("invokeAngularWithTargetURL", SyncUtil.getTargetURL(getAssets(), mTargetFramework));
    }

    // Device actions

    private boolean hasPermissions(String[] permissions) {
        // An empty permission array gives true; the first permission not granted gives false.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when there is at least one result and every result is granted. An empty
        // result array, which Android gives when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == MemberPortalConstants.CONTACTS_PERMISSION_REQUEST_CODE) {
            if (granted) {
                // The callback carries no page data, so the contact saved before the request is
                // used.
                addContact(mPendingContact);
            } else {
                Toast.makeText(this, R.string.contacts_denied, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MemberPortalConstants.CAMERA_PERMISSION_REQUEST_CODE) {
            // Only this code and the contacts code are acted on; other request codes go to super
            // alone.
            if (granted) {
                takePicture();
            } else {
                Toast.makeText(this, R.string.camera_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds the contact of the JSON {name, phone, email}, once the contacts permissions are granted.
     */
    @Override
    public void handleAddContact(final String parameters) {
        // Kept before the check, so onRequestPermissionsResult still has the contact when
        // permission must be asked.
        mPendingContact = parameters;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasPermissions(MemberPortalConstants.PERMISSIONS_CONTACT)) {
                    addContact(parameters);
                } else {
                    requestPermissions(MemberPortalConstants.PERMISSIONS_CONTACT,
                            MemberPortalConstants.CONTACTS_PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    /**
     * Opens the contacts app's insert screen filled in; when a contact has that number already,
     * the user chooses between editing it and adding a new one.
     */
    private void addContact(String parameters) {
        final Intent insert = new Intent(ContactsContract.Intents.Insert.ACTION);
        insert.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        String phone;
        try {
            JSONObject json = new JSONObject(parameters);
            // optString gives "" for a missing key, so a partly filled JSON still opens the insert
            // screen. Only a malformed JSON returns without any UI.
            phone = json.optString("phone");
            insert.putExtra(ContactsContract.Intents.Insert.NAME, json.optString("name"));
            insert.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            insert.putExtra(ContactsContract.Intents.Insert.EMAIL, json.optString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Looked up before choosing between inserting and the duplicate dialog.
        final Uri existing = findContact(phone);
        if (existing == null) {
            startActivity(insert);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.duplicate_contact)
                .setPositiveButton(R.string.eidt_existing_contact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The insert extras are copied onto the edit intent, so the page's name,
                        // phone and email appear in the editor of the existing contact.
                        startActivity(new Intent(Intent.ACTION_EDIT, existing).putExtras(insert.getExtras()));
                    }
                })
                .setNegativeButton(R.string.add_to_contact, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(insert);
                    }
                })
                .show();
    }

    /**
     * The contact that has this phone number, null when none.
     */
    private Uri findContact(String phone) {
        // PhoneLookup matches the encoded number against stored numbers and returns the contact id
        // and lookup key for each match.
        Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone)), new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first match is used. The id and key in columns 0 and 1 form its lookup URI.
            return cursor.moveToFirst() ? ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1)) : null;
        } finally {
            // Closed in finally, so the cursor is released even when building the URI throws.
            cursor.close();
        }
    }

    @Override
    public void handlePhoneNumber(final String phonenumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MemberMobileActivity.this)
                        .setTitle(R.string.call_Dialog_Header)
                        .setMessage(phonenumber)
                        .setPositiveButton(R.string.call_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only fills in the dialer, so the user still places
                                // the call and no call permission is needed.
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phonenumber)));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    @Override
    public void openMapApplication(String parameters) {
        // The parameters are URL-encoded into the maps_url string. For example, "1 Main St"
        // becomes "1%20Main%20St".
        openChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.maps_url, Uri.encode(parameters)))),
                R.string.map_header);
    }

    @Override
    public void handleOpenCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as contacts: the camera opens now, or after the permission result.
                if (hasPermissions(MemberPortalConstants.PERMISSION_CAMERA)) {
                    takePicture();
                } else {
                    requestPermissions(MemberPortalConstants.PERMISSION_CAMERA,
                            MemberPortalConstants.CAMERA_PERMISSION_REQUEST_CODE);
                }
            }
        });
    }

    private void takePicture() {
        try {
            // The camera permission code is reused as this activity's request code, and
            // onActivityResult matches on it.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), MemberPortalConstants.CAMERA_PERMISSION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_application, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The camera's thumbnail goes to the page as base64 PNG. Back from the Location settings,
     * the location is looked up again, or the page gets status "2" while location is still off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MemberPortalConstants.CAMERA_PERMISSION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Without an output URI the capture app returns a small bitmap in the extras under
            // this key.
            Bitmap thumbnail = (Bitmap) data.getExtras().get(MemberPortalConstants.EXTRAS_CAMERA_DATA);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 does not matter.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP keeps the base64 on one line, so it fits inside the single-quoted JavaScript
            // string.
            answerPage("openCamera", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        } else if (requestCode == MemberPortalConstants.LOCATION_REQUEST_CODE) {
            LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Either GPS or network location being on is enough to try again. For example, network
            // on with GPS off still looks the location up.
            if (locations.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                fetchLocationInformation();
            } else {
                updateLocation(null, "2");
            }
        }
    }

    // Widget and deep links

    /**
     * Hands the page's quick links (JSON {widgets: [{name, path, link}]}) to the app's widgets.
     */
    @Override
    public void handleDynamicDeeplink(String param) {
        Intent intent = new Intent(this, WidgetProvider.class);
        // Sends the IDs of every placed instance of the widget, an empty array when none are
        // placed, so the provider updates them all.
        intent.putExtra(MemberPortalConstants.KEY_DYN_DYN_WIDGET_ID,
                AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, WidgetProvider.class)));
        intent.putExtra(MemberPortalConstants.KEY_DYN_DYN_WIDGET_DATA, param);
        // The content path is sent with the data, so the widget can resolve links against the
        // release files.
        intent.putExtra(MemberPortalConstants.KEY_RELEASE_FILE_PATH, mFileDirectoryPath + MemberPortalConstants.WEB_CONTENT_FOLDER_PATH);
        // The intent names WidgetProvider, so only that receiver gets it.
        sendBroadcast(intent);
    }

    /**
     * Answers the last deep link handed on to the page: a widget's link or a link's deeplink parameter.
     */
    @Override
    public void handleGetDeepLinkURL() {
        // A null deep link is sent as "".
        answerPage("getDeepLinkURL", mDeepLinkUrl == null ? "" : mDeepLinkUrl);
    }

    @Override
    public void handleRedirectToMos(final String parameters) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MemberMobileActivity.this)
                        .setMessage(parameters)
                        .setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The message is whatever text the page sent. Continuing loads the
                                // target URL for the current framework.
                                loadPageOuter(SyncUtil.getTargetURL(getAssets(), mTargetFramework));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    // BR content

    /**
     * Updates the BR content in the background: the sync runs for the br_component of config.json.
     */
    @Override
    public void downloadBRContent(String data) {
        // data is not read. The true flag marks this sync as BR content only.
        syncOnUiThread(true);
    }
}
