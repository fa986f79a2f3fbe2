package com.garvoto.cfnativemobileframeworkcommandcenter.framework;

import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.garvoto.cfnativemobileframeworkcommandcenter.services.sync.SyncUtil;

/**
 * Framework-wide constants and helpers.
 */
public class FrameworkUtil {

    /**
     * The web framework of the content that is loaded: the AngularJS portal or the Angular 5 one.
     */
    public enum TARGET_FRAMEWORK {
        ANGULAR_JS,
        ANGULAR_5
    }

    /**
     * Intent extra carrying the deep link of a home-screen widget tap.
     */
    public static final String WIDGET_EXTRA = "widgetmsg";

    /**
     * Escapes a value so that it stays inside a quoted string of a javascript: URL: the WebView
     * percent-decodes such a URL, so each % goes as %25.
     */
    public static String escapeForJavaScript(String value) {
        // Backslashes are doubled first so that the ones added before quotes are not doubled
        // again. For example, a'b%c becomes a\'b%25c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
    }

    /**
     * Origin (scheme, host and port) of the portal server named as target in config.json.
     *
     * @param mgr assets holding config.json
     * @return the origin, without a trailing slash; empty when config.json names none
     */
    public static String getOrigin(AssetManager mgr) {
        // Only the ANGULAR_JS target is read, even when the content is the Angular 5 portal.
        String url = SyncUtil.getTargetURL(mgr, TARGET_FRAMEWORK.ANGULAR_JS);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }
}
