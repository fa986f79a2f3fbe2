/*
 * Runs on the IntentService worker thread once PUSHHandler starts it. It fetches a GCM token for
 * the sender id that PUSHHandler stored, then registers that token with a server through an HTTP
 * request. The request URL is built from a PUSHUtil base address, PUSHHandler's app id and name,
 * and its extra parameters. Because it reads PUSHHandler's static fields, handlePUSHRegistration
 * must set them before this runs. Every failure is only logged.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.push;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.CFNativeMobileFrameworkApp;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
  This service will operate in a background thread
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // TAG also names the worker thread that runs onHandleIntent.
        super(TAG);
    }

    /**
     * method overriden in the class to handle the intent
     * @param intent the incoming intent from the service call
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which is acceptable here because this runs off the
            // main thread.
            token = instanceID.getToken(PUSHHandler.getSenderId(),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "==GCM Registration Token received");
            //pass on the token to server
            sendRegistrationToServer(token);
        } catch (Exception e) {
            // Any failure from the token fetch or the upload ends here, with no retry.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * sends token to server for the given AppId
     */
    private void sendRegistrationToServer(final String token) {
        String generatedUrl = "";
        InputStream in=null;
        HttpURLConnection conn=null;
        OutputStream os=null;
        try {
            // Registration URL depends on whether extra parameters were given
            if(PUSHHandler.getParams().size()>0)
            {
             generatedUrl = PUSHUtil.getPUSHRegUrl(CFNativeMobileFrameworkApp.getContext().getAssets());
            }
            else
            {
                generatedUrl = PUSHUtil.getGenPUSHRegUrl(CFNativeMobileFrameworkApp.getContext().getAssets());
            }
            // The app id goes straight after the base URL with no separator, and these values are
            // not URL-encoded. With app id "A1" and name "App", the URL becomes base +
            // "A1&appName=App&mobileDeviceType=android&mobileDeviceToken=" + token + the fixed
            // fields.
            generatedUrl = generatedUrl + PUSHHandler.getAppId() + "&appName=" + PUSHHandler.getAppName() + "&mobileDeviceType=android" +
                        "&mobileDeviceToken=" + token + "&oldMobileDeviceToken=&consentIndicator=Y&membersuffixid=08&coreSourceSystem=sys";
            generatedUrl=generatedUrl+frameUrlParams();

            Log.i("Push: ", generatedUrl);
            URL queryUrl = new URL(generatedUrl);
            String cookie = null;
            CookieManager cookieManager = CookieManager.getInstance();
            // Any WebView cookies held for this URL are sent with the request.
            if (cookieManager.getCookie(generatedUrl) != null) {
                cookie = cookieManager.getCookie(generatedUrl);
            }
            conn = (HttpURLConnection) queryUrl.openConnection();
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // getResponseCode sends the request with the default method and blocks until the
            // status arrives.
            int responseCode = conn.getResponseCode();
            // Only a 200 response body is read and logged; any other status is ignored.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                os = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead = -1;
                // Copies the body in chunks of up to 4096 bytes until read returns -1.
                while ((bytesRead = in.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                    Log.i("Push", "::Response from server: " + os.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Push", "Exception:: " + e.toString());
        } finally {
            try {
                // Close errors are ignored so the connection is still disconnected.
                if (os != null)
                    os.close();
                if (in != null)
                    in.close();
            } catch (IOException e1) {
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Builds one "&key=value" pair per map entry, encoding the values as UTF-8 and leaving the
     * keys raw, so {"zip":"a b"} gives "&zip=a+b". Each entry is removed from PUSHHandler's shared
     * map once appended, so the map is empty afterwards and a later run without new parameters
     * takes the general URL.
     */
    private String frameUrlParams() {
        String retUrl="";
        HashMap<String, String> param = PUSHHandler.getParams();
        Iterator<Map.Entry<String, String>> iterator =  param.entrySet().iterator();
        while (iterator.hasNext()){
        Map.Entry<String, String> entry = iterator.next();
        try {
            retUrl = retUrl+"&"+entry.getKey()+"="+ URLEncoder.encode(entry.getValue(), "UTF-8");
            iterator.remove();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        }
        return retUrl;
    }

    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("PUSH NOTIFCTN")
                                  .setMessage(""+message).create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }
}
