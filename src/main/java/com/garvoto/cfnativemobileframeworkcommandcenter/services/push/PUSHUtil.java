package com.garvoto.cfnativemobileframeworkcommandcenter.services.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.core.app.NotificationManagerCompat;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.CFNativeMobileFrameworkApp;
import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncUtil;

import java.util.List;
import java.util.Random;

/**
 * Helpers for push registration and delivery.
 */
public class PUSHUtil {

    private static final Random RANDOM = new Random();

    /**
     * Checks whether the application is in the background, i.e. not in front of the user.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * Checks whether the user allows this app's notifications.
     */
    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(CFNativeMobileFrameworkApp.getContext()).areNotificationsEnabled();
    }

    /**
     * Random id for a notification and its pending intent.
     */
    public static int getRandomId() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Registration URL, with user parameters, from config.json.
     */
    public static String getPUSHRegUrl(AssetManager mgr) {
        return SyncUtil.getWebContentUrl("pushRegUrl", mgr, null);
    }

    /**
     * Registration URL, without user parameters, from config.json.
     */
    public static String getGenPUSHRegUrl(AssetManager mgr) {
        return SyncUtil.getWebContentUrl("genPushRegUrl", mgr, null);
    }
}
