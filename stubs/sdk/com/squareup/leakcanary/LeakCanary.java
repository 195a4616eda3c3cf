package com.squareup.leakcanary;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the outside LeakCanary library, which is not served here. It holds only the members
 * the app calls. No leak watching is done: there is no analyzer process in this build, so
 * isInAnalyzerProcess answers whether the current process is one anyway.
 */
public final class LeakCanary {
    private LeakCanary() {
    }

    /** Whether this process is the leak analyzer's (the app's ":leakcanary" process). */
    public static boolean isInAnalyzerProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName != null && info.processName.endsWith(":leakcanary");
            }
        }
        return false;
    }

    /** Leak watching is not part of this stand-in; the application runs unwatched. */
    public static void install(Application application) {
    }
}
