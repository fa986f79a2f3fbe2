/*
 * Static helpers for syncing downloadable web content. They read the bundled config.json asset to
 * find content URLs, component lists, prelogin paths and the target environment URL, and parse
 * version JSON into numbers for comparison. Other helpers extract a downloaded zip into a folder,
 * copy the config asset to disk and store values in SharedPreferences. The class keeps no state:
 * each method opens and parses config.json again on its own. The public methods catch I/O and JSON
 * errors and return false, null, an empty string or 0 instead of throwing.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.sync;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.FrameworkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {

    public static final String    CONFIG_APP_KEY_PATH = "keyapp";
    public static final String    CONFIG_CONTENT_BUNDLE = "bundle";
    public static final String    CONFIG_CONTENT_NAME = "name";
    public static final String    CONFIG_CONTENT_KEY_PATH = "keypath";
    public static final String    CONFIG_CONTENT_URL = "relativeURL";
    public static final String    CONFIG_CONTENT_PATH = "localpath";
    public static final String    CONFIG_CONTENT_VERSION = "version";

    public static final String    KEY_FILE_VERSIONJSON_PATH = "release_A5/assets/version.json";
    public static final String    KEY_APP_VERSION = "latestVersionName";
    public static final String    KEY_UPDATE_AVIALABLE_FLAG    = "No";
    public static final String    KEY_APP_URL = "latestAppURL";
    public static final String    KEY_ERROR = "error";
    public static final String    KEY_CODE = "code";
    /**
     * This differs from KEY_WEB_UPDATE_BELOW only in the case of the second u, and JSON key
     * lookups are case-sensitive, so the two constants name different fields.
     */
    public static final String    KEY_APP_UPDATE_BELOW = "hardupdateBelow";
    public static final String    KEY_WEB_UPDATE_BELOW = "hardUpdateBelow";
    public static final String    KEY_UPDATE_CONTENT = "updateContent";
    public static final String    KEY_UPDATE_BR_CONTENT = "updateBRContent";
    public static final String    KEY_WEB_CONTENT_VERSION = "version";


    public static final String    KEY_MY_ACCOUNT = "myAccount";
    public static final String    KEY_MEMBER_MOBILE = "memberMobile";
    public static final String    KEY_PROVIDER_MOBILE = "providerMobile";
    public static final String    KEY_PROVIDER_DIRECTORY = "providerDirectory";
    public static final String    KEY_ANDROID = "android";

    public static final String    PREF_VERSIONCODE_DOUBLE = "versionCodeDouble";

    public static final String    WEB_CONTENTS_ARRAY = "webcomponents";
    public static final String    KEY_BR_COMPONENT_ARRAY = "br_component";
    public static final String    KEY_COMPONENT = "component";
    public static final String    KEY_WEB_COMPONENT = "webcomponents";
    public static final String    KEY_WEB_COMPONENT_ANGULAR5 = "webcomponents_angular5";
    public static final String    KEY_WEB_PRELOGIN = "prelogin";
    public static final String    KEY_WEB_PRELOGIN_A5 = "prelogin_A5";
    public static final String    KEY_WEB_PRELOGIN_PATH = "path";

    public static final String    FILE_STRING = "file:///";
    public static final String WEB_CONTENT_KEY = "contentPath";
    public static final String FAP_CONTENT_KEY = "contentPathFAP";
    public static final String WEB_CONTENT_ZIP_FILE = "release.zip";
    public static final String FAP_ZIP_FILE = "fds.zip";
    public static final String VERSION_JSON = "version.json";
    public static final String LATEST_JSON_FILE = "/version.json";
    public static final String LATEST_BR_JSON_FILE = "/brversion.json";
    public static final String LATEST_FAP_JSON_FILE = "/fapversion.json";
    public static final String WEB_CONTENT_FOLDER_PATH = "/release";
    public static final String FAP_CONTENT_FOLDER_PATH = "/fds";
    public static final String WEB_CONTENT_JSON_PATH = "/release/version.json";
    public static final String FAP_CONTENT_JSON_PATH = "/fds/version.json";
    /**
     * These are the relative start-page paths for the two web builds, picked by framework the same
     * way getPreloginIndex picks between prelogin and prelogin_A5.
     */
    public static final String HOME_INDEX_FILE_PATH = "release/index.html";
    public static final String HOME_INDEX_FILE_PATH_ANGULAR5 = "release_A5/index.html";

    /**
     * Writes every entry of the archive under _location, creating folders as needed and
     * overwriting existing files. It returns false on any IOException or on the first entry whose
     * resolved path falls outside _location; entries written before that stay on disk.
     */
    public static boolean unzip(String _location, BufferedInputStream zipFile) {
        final int BUFFER_SIZE = 2048;

        ZipInputStream zin;
        try {
            zin = new ZipInputStream(zipFile);
            ZipEntry ze;
            // The canonical form resolves ".." and symbolic links, so the check below compares
            // real locations: with base /data/x, an entry named ../y resolves to /data/y and is
            // rejected.
            final String basePath = new File(_location).getCanonicalPath();

            while ((ze = zin.getNextEntry()) != null) {
                String path = _location + File.separator + ze.getName();
                File unzipFile = new File(path);

                // Reject entries that would land outside the target folder
                final String entryPath = unzipFile.getCanonicalPath();
                // Appending the separator stops a sibling such as /data/xy from passing as inside
                // /data/x.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    return false;
                }

                // An existing file at the entry path is removed first; for a non-empty directory
                // delete just returns false and its contents stay.
                if (unzipFile.exists()) {
                    unzipFile.delete();
                }

                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                } else {
                    // Parent folders are created here because an archive may list a file before
                    // its directory entry, or with no directory entry at all.
                    if (!unzipFile.getParentFile().exists()) {
                        unzipFile.getParentFile().mkdirs();
                    }

                    FileOutputStream fout = new FileOutputStream(path);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER_SIZE);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int size;

                    // On a ZipInputStream, read returns -1 at the end of the current entry, not of
                    // the whole archive, so each loop copies exactly one file.
                    while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        bufferOut.write(buffer, 0, size);
                    }

                    bufferOut.flush();
                    bufferOut.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies the bundled config.json asset to destinationPath and returns true on success. The
     * targetFramework argument is not consulted. Any exception, such as a missing parent folder,
     * returns false.
     */
    public static boolean copyAsset( AssetManager assetManager, String destinationPath, FrameworkUtil.TARGET_FRAMEWORK targetFramework )
    {
        try
        {
            InputStream   configStream = assetManager.open( "config.json" );

            File outFile = new File( destinationPath );

            // createNewFile only makes the file when it is absent; an existing file is truncated
            // by the stream opened next.
            outFile.createNewFile();

            OutputStream  outStream = new FileOutputStream( destinationPath );

            copyFile( configStream, outStream );

            configStream.close();

            outStream.flush( );
            outStream.close( );

            // Success
            return true;
        }
        catch ( Exception ex )
        {
            // Failed
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Pumps src into dst in 1024-byte chunks until end of stream; it closes neither stream, so the
     * caller does.
     */
    private static void copyFile( InputStream src, OutputStream dst ) throws IOException
    {
        byte[]    buffer = new byte[1024];
        int         length;
        while ( ( length = src.read ( buffer ) ) != -1 )
        {
            dst.write( buffer, 0, length );
        }
    }

    /**
     * SharedPreferences has no double type, so the value's raw bits are stored as a long; reading
     * it back needs Double.longBitsToDouble on getLong with the same key. Nothing is saved until
     * the returned editor is applied or committed.
     */
    public static SharedPreferences.Editor putDouble( final SharedPreferences.Editor edit, final String key, final double value ) {
        return edit.putLong( key, Double.doubleToRawLongBits( value ) );
    }

    public static SharedPreferences.Editor putBoolean(final SharedPreferences.Editor edit, final String key, final boolean value) {
        return edit.putBoolean( key, value );
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanVal(SharedPreferences prefs, final String key) {

        return prefs.getBoolean(key, false);
    }

    /**
     * Returns the top-level string stored under contentKey in config.json, or an empty string if
     * the asset can't be read or the key is missing; targetFramework is not used.
     */
    public static String getWebContentUrl(String contentKey, AssetManager mgr, FrameworkUtil.TARGET_FRAMEWORK targetFramework) {

        try {

            InputStream is = mgr.open("config.json");

            // The whole asset is taken in a single read sized by available(), so this relies on
            // the asset stream reporting and delivering its full length at once.
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            final String json = new String(buffer, "UTF-8");

            final JSONObject obj = new JSONObject(json);
            final String contentUrl = obj.getString(contentKey);

            return contentUrl;
        } catch (final IOException e) {
            e.printStackTrace();
            return "";
        } catch (final JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns webcomponents.br_component when isBRContent is true, otherwise
     * webcomponents.component, from config.json. It returns null if the asset or either key is
     * missing; targetFramework is not used.
     */
    public static JSONArray getContentArray(final AssetManager mgr, FrameworkUtil.TARGET_FRAMEWORK targetFramework, boolean isBRContent) {

        try {

            final InputStream is = mgr.open("config.json");
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            final String json = new String(buffer, "UTF-8");

            final JSONObject obj = new JSONObject(json);
            if(isBRContent){
                final JSONArray bundleList = obj.getJSONObject(KEY_WEB_COMPONENT).getJSONArray(KEY_BR_COMPONENT_ARRAY);
                return bundleList;
            }

            else{
                final JSONArray bundleList = obj.getJSONObject(KEY_WEB_COMPONENT).getJSONArray(KEY_COMPONENT);
                return bundleList;
            }


        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Gives the same result as getContentArray with isBRContent false: the webcomponents.component
     * array, or null on failure.
     */
    public static JSONArray getContentArrayAll( AssetManager mgr) {

        try {

            final InputStream is = mgr.open("config.json");
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            final String json = new String(buffer, "UTF-8");

            final JSONObject obj = new JSONObject(json);
            final JSONArray bundleList = obj.getJSONObject(KEY_WEB_COMPONENT).getJSONArray(KEY_COMPONENT);

            return bundleList;

        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For ANGULAR_5 it returns webcomponents.prelogin_A5.path; for any other framework,
     * webcomponents.prelogin.path. It returns an empty string if a key is missing.
     */
    public static String getPreloginIndex(AssetManager mgr, FrameworkUtil.TARGET_FRAMEWORK targetFramework) {

        try {

            final InputStream is = mgr.open("config.json");
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            final String json = new String(buffer, "UTF-8");

            final JSONObject obj = new JSONObject(json);

            String preloginKey = "";

            if( targetFramework == FrameworkUtil.TARGET_FRAMEWORK.ANGULAR_5 )
                preloginKey = KEY_WEB_PRELOGIN_A5;
            else
                preloginKey = KEY_WEB_PRELOGIN;

            final JSONObject preloginJsonObj = obj.getJSONObject(KEY_WEB_COMPONENT).getJSONObject(preloginKey);
            final String preloginIndex = preloginJsonObj.getString(KEY_WEB_PRELOGIN_PATH);
            return preloginIndex;
        } catch (final IOException e) {
            e.printStackTrace();
            return "";
        } catch (final JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Follows one level of indirection: the top-level "target" string names another top-level
     * object, whose "url" is returned. For example, target "qa" yields obj.qa.url. It returns an
     * empty string if either step fails.
     */
    public static String getTargetURL(AssetManager mgr, FrameworkUtil.TARGET_FRAMEWORK targetFramework)     {
        try {
            InputStream is = mgr.open("config.json");

            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            final String json = new String(buffer, "UTF-8");

            final JSONObject obj = new JSONObject(json);

            final String targetEnv = obj.getString("target");

            final JSONObject targetObj = obj.getJSONObject(targetEnv);

            final String url = targetObj.getString("url");

            return url;
        } catch (final IOException e) {
            e.printStackTrace();
            return "";
        } catch (final JSONException e) {
            e.printStackTrace();
            return "";
        }

    }





    /**
     * Reads a version file from disk and returns memberMobile.android.latestVersionName as a
     * double, or 0 on any failure.
     */
    public static double getAppVersionOld(String versionJsonPath)     {

        try
        {
            File versionJsonFile  = new File(versionJsonPath);
            FileInputStream fis = new FileInputStream(versionJsonFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            final JSONObject obj = new JSONObject(sb.toString());

            final JSONObject androidObj = obj.getJSONObject(KEY_MEMBER_MOBILE).getJSONObject(KEY_ANDROID);
            final String appVersion = androidObj.getString(KEY_APP_VERSION);
            // parseDouble accepts only one dot, so a value like "3.2.1" throws
            // NumberFormatException and the method returns 0.
            double appVersionValue = Double.parseDouble((appVersion));

            return appVersionValue;
        } catch (final IOException e) {
            e.printStackTrace();
            return 0;
        } catch (final Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and always closes it when the read succeeds; it returns
     * an empty string on IOException.
     */
    public static String getJSONString(InputStream is) {

        String jsonStringData = "";

        try
        {
            final int size = is.available();
            final byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            jsonStringData = new String(buffer, "UTF-8");


        } catch (final IOException e) {
            e.printStackTrace();

        }

        return jsonStringData;
    }


    /**
     * When memberNative is "android", the version is read from
     * obj[webComponent].android[versionCode]; otherwise it is read from
     * obj[memberNative][versionCode]. The version string is cut to its first two parts and parsed,
     * and any failure returns 0.
     */
    public static double getDoubleFromJson(String appConfigJSONString, String memberNative,String versionCode, String webComponent) {

        try
        {
            final JSONObject obj = new JSONObject(appConfigJSONString);

            JSONObject webObj = obj;

            if(!TextUtils.equals(memberNative, KEY_ANDROID))
            {
                webObj = obj.getJSONObject(memberNative);
            }
            else {
                webObj = obj.getJSONObject(webComponent).getJSONObject(memberNative);
            }

            String version = webObj.getString(versionCode);

            // This cuts at the second dot: "2.3.1" has dots at 1 and 3, so it becomes "2.3", which
            // is 2.3. "2.10.0" becomes "2.10", which parses to 2.1.
            int startIndex = version.indexOf(".");
            if(startIndex!=-1)
            {
                int endIndex = version.indexOf(".",startIndex+1);
                if(endIndex!=-1)
                {
                    version = version.substring(0,endIndex);
                }
            }

            double latestVersion = 0;
            // An empty string leaves the result at 0; any other text that isn't a number throws,
            // is caught, and also gives 0.
            if(version!=null && !version.isEmpty())
                latestVersion = Double.valueOf(version.trim());

            return latestVersion;
        } catch (final Exception ex) {
            ex.printStackTrace();

            return 0;
        }
    }

    /**
     * Returns obj[webComponent].android[versionCode] as the raw string, without the truncation
     * getDoubleFromJson applies; it returns an empty string on any failure.
     */
    public static String getStringFromJson(String appConfigJSONString, String versionCode, String webComponent) {
        try
        {
            final JSONObject obj = new JSONObject(appConfigJSONString);

            String version = obj.getJSONObject(webComponent).getJSONObject(KEY_ANDROID).getString(versionCode);

            return version;
        } catch (final Exception ex) {
            ex.printStackTrace();

            return "";
        }
    }
}
