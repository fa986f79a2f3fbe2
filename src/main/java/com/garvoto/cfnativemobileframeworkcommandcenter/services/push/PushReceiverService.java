/*
 * Handles incoming GCM push messages by reading their "message" and "params" extras and routing
 * them by app state. When PUSHUtil reports the app is in the background, sendNotification posts a
 * system notification that reopens the app's activity. Otherwise, if notifications are enabled and
 * the message is non-empty, the extras are sent as an in-app local broadcast with action
 * "cfLocalBroadcast" for a running screen to show. Empty messages are logged and dropped on both
 * paths.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.CFNativeMobileFrameworkApp;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * This service will get executed when push notification received in device
 */
public class PushReceiverService extends GcmListenerService {

    private static final String TAG = "PushReceiverService";
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either extra may be absent, in which case getString returns null; a null or empty
        // message is filtered out below.
        String message = data.getString("message");
        String params = data.getString("params");
        /** if application is running in background **/
        if (PUSHUtil.isApplicationBroughtToBackground(PushReceiverService.this)) {
            // The background path does not consult PUSHUtil.isNotificationEnabled; only the
            // foreground broadcast is gated by it.
            sendNotification(message, params);
            Log.i(TAG, "Received: ");
        }
        else {
            // broadcast local message if notifications are on
            if(PUSHUtil.isNotificationEnabled()) {
                // send local-broadcast message to application
                if (TextUtils.isEmpty(message)) {
                    Log.i(TAG, "Local Broadcast NOT sent to display alert");
                }
                else {
                    Log.i(TAG, "Local Broadcast sent to display alert");
                    Intent localIntent = new Intent("cfLocalBroadcast");
                    localIntent.putExtra(PUSHHandler.KEY_IS_PUSH, true);
                    localIntent.putExtra(PUSHHandler.KEY_MESSAGE, message);
                    localIntent.putExtra(PUSHHandler.KEY_PARAMS, params);
                    // LocalBroadcastManager delivers only to receivers registered within this
                    // app's process; the extras use the same PUSHHandler keys as the notification
                    // intent.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message, String params) {
        if (TextUtils.isEmpty(message)) {
            Log.i(TAG, "Notification NOT shown in device");
        }
        else {

            Log.i(TAG, "Notification shown in device");

            //read package name of main activity
            final SharedPreferences pref = CFNativeMobileFrameworkApp.getContext().getSharedPreferences("CF_PUSH_PREF", Context.MODE_PRIVATE);
            String customActivityName = pref.getString("MAIN_PKG_NAME", "");

            if (TextUtils.isEmpty(customActivityName)) {
                Log.i(TAG, "Notification NOT shown in device: Empty Pkg name");
            }
            else {
                // The stored name is used as the intent action, so the target activity is resolved
                // through its intent filter.
                Intent intent = new Intent(customActivityName);
                intent.putExtra("message", message);
                intent.putExtra("params", params);
                intent.putExtra(PUSHHandler.KEY_IS_PUSH, true);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                // already in the task and delivers the extras to it, instead of stacking a new
                // copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The same id serves as the PendingIntent request code and as the notification id.
                // Messages with different ids therefore neither replace each other's notification
                // nor overwrite each other's extras under FLAG_UPDATE_CURRENT.
                int uniqueId = PUSHUtil.getRandomId();
                PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The small icon is looked up at runtime by the resource name "icon" among this
                // package's drawables.
                int drawableId = getResources().getIdentifier("icon", "drawable", getPackageName());
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setContentTitle("PUSH")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSound(defaultSoundUri)
                        .setSmallIcon(drawableId)
                        .setContentText(message);

                notificationBuilder.setContentIntent(pendingIntent);
                // Auto-cancel removes the notification once the user taps it.
                notificationBuilder.setAutoCancel(true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(uniqueId, notificationBuilder.build());
            }
        }
    }
}
