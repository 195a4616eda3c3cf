/*
 * Application subclass that sets up process-wide services. attachBaseContext wraps the base
 * context with the saved locale and installs MultiDex. onCreate installs LeakCanary, starts Adjust
 * tracking, publishes the application in AppHolder and registers lifecycle callbacks, then sets up
 * search and HockeyApp crash reporting. Configuration changes reapply locale and font scale.
 * Activities started from this context get FLAG_ACTIVITY_NEW_TASK added.
 */
package flipboard.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.squareup.leakcanary.LeakCanary;

import app.media.SearchMoreItem;
import app.ui.ActivityUtils;

import flipboard.service.CrashListener;
import flipboard.service.FlipboardManager;
import flipboard.util.AppHolder;
import flipboard.util.FlipLogger;

import net.hockeyapp.android.CrashManager;

public class FlipboardApplication extends Application {
    /**
     * Despite its name, this method installs LeakCanary, and it skips the install when running
     * inside the leak analyzer's own process.
     */
    protected void initMultiDex() {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied here, before resources are used, from the flipboard_settings
        // preferences opened in private mode (0).
        super.attachBaseContext(LocaleHelper.wrapContext(base, base.getSharedPreferences("flipboard_settings", 0)));
        // MultiDex has to be installed in attachBaseContext so classes from secondary dex files
        // can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the saved locale and font scale after the system configuration changes.
        LocaleHelper.updateLocale(this, FlipboardManager.getInstance().getSharedPreferences());
        FlipboardManager.getInstance().applyFontScale();
    }

    @Override
    public void onCreate() {
        // Reset before super.onCreate, so ActivityUtils starts uninitialized in each new process.
        ActivityUtils.initialized = false;
        super.onCreate();
        initMultiDex();
        Adjust.onCreate(new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production"));
        // Publishes this instance through a static field so code without a context can reach the
        // application.
        AppHolder.application = this;
        registerActivityLifecycleCallbacks(new SearchPlaceholderItem());
        // The two calls below run only outside the leak analyzer process, the same check
        // initMultiDex uses.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            SearchMoreItem.initialize(this, FlipboardManager.getInstance().sessionId(), new ErrorReporter(this));
            CrashManager.register(this, getString(R.string.hockeyapp_app_id), new CrashListener());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        FlipLogger.MAIN.warnThrowable(new RuntimeException("Activity started from application context"));
        FlipLogger.MAIN.warn("Starting Activity from Application context, we probably don't want this. Adding FLAG_ACTIVITY_NEW_TASK so we don't crash");
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws
        // on Android, so the flag is added to every intent passed here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
