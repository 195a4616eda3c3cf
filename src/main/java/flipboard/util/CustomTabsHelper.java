/*
 * Opens a URL in a browser that supports Custom Tabs. getCustomTabPackage finds such a package and
 * caches it in a static field. openCustomTab uses that package and sets this app as the referrer,
 * or passes the URI to an optional fallback when none is found. To choose, it lists every activity
 * answering a generic VIEW intent and keeps those whose package also resolves the Custom Tabs
 * service. It then picks one by the rules described on the selection step.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {
    /**
     * Cached choice shared by all calls. While it is null, every call repeats the whole
     * package-manager lookup.
     */
    private static String packageName;

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, String uri_fallback, CustomTabFallback customTabFallback) {
        String packageName = getCustomTabPackage(context);
        // With no capable browser and no fallback, the call does nothing.
        if (packageName == null) {
            if (customTabFallback != null) {
                customTabFallback.openUri(context, uri);
            }
            return;
        }
        // The referrer is this app's own package as an android-app URI. setPackage then forces the
        // chosen browser instead of a chooser.
        customTabsIntent.intent.putExtra("android.intent.extra.REFERRER", Uri.parse("android-app://" + context.getPackageName()));
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }

    public static String getCustomTabPackage(Context context) {
        if (packageName != null) {
            return packageName;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent genericBrowsingIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
        // The default handler for the generic URL. It is null when nothing resolves, and its
        // package becomes the preferred choice below.
        ResolveInfo defaultResolveInfo = packageManager.resolveActivity(genericBrowsingIntent, 0);
        String defaultPackagename = null;
        if (defaultResolveInfo != null) {
            defaultPackagename = defaultResolveInfo.activityInfo.packageName;
        }
        List<String> customTabsPackageNames = new ArrayList();
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(genericBrowsingIntent, 0);
        for (ResolveInfo resolveInfo : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(resolveInfo.activityInfo.packageName);
            // A browser counts only if it also exposes the Custom Tabs service action.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                customTabsPackageNames.add(resolveInfo.activityInfo.packageName);
            }
        }
        // A single candidate is taken directly. With several, the user's default wins if it is
        // among them and no specialized handler exists. Otherwise the first of four fixed package
        // names that is present is used, and if none is present the result stays null. Example:
        // candidates A and B, default B, no specialized handler, gives B.
        if (customTabsPackageNames.isEmpty()) {
            packageName = null;
        } else if (customTabsPackageNames.size() == 1) {
            packageName = (String) customTabsPackageNames.get(0);
        } else if (TextUtils.isEmpty(defaultPackagename)
                || hasSpecializedHandler(context, genericBrowsingIntent)
                || !customTabsPackageNames.contains(defaultPackagename)) {
            if (customTabsPackageNames.contains("com.android.chrome")) {
                packageName = "com.android.chrome";
            } else if (customTabsPackageNames.contains("com.chrome.beta")) {
                packageName = "com.chrome.beta";
            } else if (customTabsPackageNames.contains("com.chrome.dev")) {
                packageName = "com.chrome.dev";
            } else if (customTabsPackageNames.contains("com.google.android.apps.chrome")) {
                packageName = "com.google.android.apps.chrome";
            }
        } else {
            packageName = defaultPackagename;
        }
        return packageName;
    }

    /**
     * True when any activity resolving the intent declares a filter with both data authorities and
     * data paths, which marks an app-specific link handler rather than a plain browser. Flag 64 is
     * GET_RESOLVED_FILTER, which fills resolveInfo.filter.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(intent, 64);
            if (handlers == null || handlers.size() == 0) {
                return false;
            }
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (!(filter == null || filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0 || resolveInfo.activityInfo == null)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
        }
        return false;
    }

    /**
     * Used by openCustomTab in place of a custom tab when no capable package is found.
     */
    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }
}
