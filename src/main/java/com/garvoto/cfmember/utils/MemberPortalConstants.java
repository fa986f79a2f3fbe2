/*
 * Holds the app's shared constants in one class of static fields: paths to bundled and downloaded
 * web content, JSON keys read from version files, shared-preference keys, push settings, Android
 * request codes and permission lists. Nothing here runs logic. The only computed values are the
 * JavaScript URL string, which the compiler folds at build time, and the document content URI,
 * which is built when the class initializes.
 */
package com.garvoto.cfmember.utils;

import android.Manifest;
import android.net.Uri;

/**
 * This class contains all app constants
 */
public class MemberPortalConstants {
	/**
	 * This is the action string of the platform connectivity-change broadcast, so a receiver
	 * filtered on it hears network state changes.
	 */
	public static final String CONNECTIVITY_CHANGE_FILTER = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Path constants come in pairs: one under "release" and an _ANGULAR5 twin under "release_A5".
	 * A caller picks the pair that matches the content layout it has.
	 */
	public static final String HOME_INDEX_FILE_PATH = "release/native-app-static/prelogin.html";
	public static final String HOME_INDEX_FILE_PATH_ANGULAR5 = "release_A5/assets/native-app-static/prelogin.html";

	//hybrid-Offline login page
	public static final String OFFLINE_LOGIN_FILE_PATH = "release/native-app-static/offlinelogin.html";
	public static final String OFFLINE_LOGIN_FILE_PATH_ANGULAR5 = "release_A5/assets/native-app-static/offlinelogin.html";

	//hybrid-Keys used to get FAP and portal content paths
	public static final String FAP_CONTENT_KEY = "contentPathFAP";
	public static final String WEB_CONTENT_KEY = "contentPath";

	//hybrid-Json keys for content version and hard update checks
	public static final String KEY_WEB_UPDATE_BELOW = "hardUpdateBelow";
	/**
	 * This differs from KEY_WEB_UPDATE_BELOW only in the case of the second "u". JSON keys are
	 * case-sensitive, so these are two distinct keys and must not be merged.
	 */
	public static final String KEY_APP_UPDATE_BELOW = "hardupdateBelow";
	public static final String KEY_WEB_CONTENT_VERSION = "version";

	public static final String EULA_FILE_PATH = "file:///android_asset/termsofuse.html";
	public static final String SPLASH_FILE_PATH = "file:///android_asset/splash.html";
	public static final String MAIN_ACTIVITY_CLASS = "MemberMobileActivity";

	/**
	 * These paths start with "/", unlike the bare archive names and VERSION_JSON below. Keep the
	 * leading slash if the path is joined onto a directory string.
	 */
	public static final String WEB_CONTENT_INDEX_FILE_PATH = "/release/index.html";
	public static final String WEB_CONTENT_INDEX_FILE_PATH_ANGULAR5 = "/release_A5/index.html";

	public static final String KEY_APP_VERSION = "latestVersionName";
	public static final String KEY_APP_URL = "latestAppURL";

	public static final String WEB_CONTENT_JSON_PATH = "/release/version.json";
	public static final String FAP_CONTENT_JSON_PATH = "/fds/version.json";

	public static final String WEB_CONTENT_FOLDER_PATH = "/release";
	public static final String FAP_CONTENT_FOLDER_PATH = "/fds";

	public static final String WEBCONTENT_ZIP_FILE = "release.zip";
	public static final String FAP_ZIP_FILE = "fds.zip";

	public static final String LATEST_JSON_FILE = "/version.json";
	public static final String LATEST_FAP_JSON_FILE = "/fapversion.json";
	public static final String VERSION_JSON = "version.json";

	// Shared Preferences
	public static final String PREFS_NAME = "MMApp";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "app_version";
	public static final String PROPERTY_APP_VERSION_DOUBLE = "app_version_double";
	public static final String PREF_VERSIONCODE = "versionCode";
	public static final String PREF_VERSIONCODE_DOUBLE = "versionCodeDouble";
	/**
	 * ANDROID_JS_VARIABLE is a compile-time constant, so this qualified forward reference is legal
	 * and folds to a string ending in "= AndroidPortalApp". Loaded as a URL, the script gets the
	 * injector of the element with id LoginController and sets newModel.nativeJSAgent on the
	 * appGlobalModule service to that global name. Renaming the variable changes both sides
	 * together.
	 */
	public static final String JS_INTERFACE_URL = "javascript:angular.element('#LoginController').injector().get('appGlobalModule').newModel.nativeJSAgent = " + MemberPortalConstants.ANDROID_JS_VARIABLE;

	// Keys
	public static final String KEY_ANDROID = "android";
	public static final String KEY_MEMBER_MOBILE = "memberMobile";
	/**
	 * The value contains a space, unlike the other keys, so lookups must match it exactly.
	 */
	public static final String KEY_PROVIDER_MOBILE = "provider Mobile";
	public static final String KEY_MY_ACCOUNT = "myAccount";
	public static final String KEY_PROVIDER_DIRECTORY = "providerDirectory";
	public static final String KEY_DYN_DYN_WIDGET_ID = "dynamicwidgetid";
	public static final String KEY_DYN_DYN_WIDGET_DATA = "dynamicwidgetdata";

	public static final String PREF_PUSH_TIMESTAMP = "pushTimeStamp";
	public static final String KEY_RELEASE_FILE_PATH = "releaseFilePath";
	
	// Code and error keys
	public static final String KEY_CODE = "code";
	public static final String KEY_ERROR = "error";
		
	
	public static final String ID_CARDS = "Idcards";
	public static final String VACCINE_CARDS = "Vaccinecards";
	public static final String TEMP_DIRECTORY = "Temp";
	public static final String HOME_HTML = "uHome.html";
	public static final String ANDROID_JS_VARIABLE = "AndroidPortalApp";
	public static final String HOME_SCREEN_PATH = "#/secured/home";
	public static final String LOGIN_SCREEN_PATH = "#/login/username/";
	/**
	 * The content scheme and this authority identify a content provider; the trailing slash lets a
	 * document name be appended directly.
	 */
	public static final Uri DOC_CONTENT_URI = Uri.parse("content://com.garvoto.cfmember.utils.doc/");
	public static final String FRONT_IMAGE = "frontImage.png";
	public static final String BACK_IMAGE = "backImage.png";

	public static final String ENV_PROD = "prod";
	
	// Intent extras for notifications
	public static final String INTENT_EXTRA_IS_PUSH = "isPushNotification";
	public static final String INTENT_EXTRA_NOTIF_ID = "notifId";
	// File types
	public static final String EXTENSION_PDF = "pdf";
	public static final String EXTENSION_CSV = "csv";
	public static final String EXTENSION_TXT = "txt";
	public static final String EXTENSION_XLS = "xls";

	//Push service related constants
	public static final String PUSH_APP_ID = "8";
	public static final String PUSH_APP_NAME = "Member";
	public static final String PUSH_SERVICE_PACKAGE_NAME = "com.garvoto.cfmember.features.push.GcmIntentService";
	public static final String PUSH_NOTIFICATION_ACTION = "com.garvoto.notifyAction";
	public static final String PUSH_REG_URL_KEY = "pushRegUrl";
	public static final String PUSH_DOC_ID = "eeobdocid";
	public static final String EOB_ERROR_CODE_1 = "002.001";
	public static final String EOB_ERROR_CODE_2 = "017.007";
	public static final String EOB_ERROR_CODE_3 = "017.006";

	/**
	 * Permission-result callbacks are matched by these codes (24, 26, 27, 28, 29), so each must
	 * stay unique among the app's request codes.
	 */
	public static int CONTACTS_PERMISSION_REQUEST_CODE = 24;
    public static int CALENDAR_PERMISSION_REQUEST_CODE = 26;
    public static int ACCOUNT_PERMISSION_REQUEST_CODE = 27;
	public static int CAMERA_PERMISSION_REQUEST_CODE = 28;
	public static int CALENDARHELPER_PERMISSION_REQUEST_CODE = 29;

	public static final String COMMON_MIME_TYPE = "text/*";
    public static final String JSON_MIMETYPE = "application/json";
    public static final String FILE_NAME = "file";
    public static final String EXTRA_PATH = "htmlPath";
    public static final String TARGET_KEY = "target";

    /**
     * A single permission request built from this array asks for all three contact and account
     * permissions at once.
     */
    public static String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS,Manifest.permission.GET_ACCOUNTS};
    public static String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int FILE_REQUEST_CODE = 101; 
    public static final int DEFAULT_FILE_REQUEST_CODE = 102; 
    
    public static final String EXTRAS_CAMERA_DATA = "data";
    
    // Web content type identifiers
    public static final int FAP_WEBCONTENT=1002;
    public static final int MAIN_WEBCONTENT=1001;

    public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Location (100), file (101, 102) and Play Services (9000) codes share the activity-result
     * space with the permission codes, so a new code must avoid every value already used.
     */
    public static final int LOCATION_REQUEST_CODE = 100;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final int SPLASH_SLEEP_TIME = 3000;
    public static final int PUSH_SLEEP_TIME = 4000;
    
}
