/*
 * Brings up the app's core services once per process, either from this content provider or from
 * initializeSdks when a screen calls it first. Android creates the provider on the main thread at
 * process start, before any activity. Two flags coordinate the paths: initialized stops initialize
 * from running its body again, and initializing lets the debug bridge be started by whichever of
 * initialize and initializeSdks runs second. Any failure during setup is rethrown wrapped.
 */
package flipboard.app

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.config.AppBuildConfig
import app.experiments.FeatureFlags
import app.json.GsonHelper
import app.usage.AppUsageManager
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.usebutton.sdk.Button
import flipboard.model.TocSection
import flipboard.model.UserState
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger
import flipboard.widget.FlipboardWidgetManager

class CoreInitializer : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context!!
        initialize(context)
        return true
    }

    /**
     * Every data operation is empty and returns null or 0, because the provider exists only so
     * that its onCreate runs at startup.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    companion object {
        private var initialized: Boolean = false
        /**
         * The first initializeSdks call sets this flag and nothing clears it, so every later call
         * does nothing.
         */
        private var initializing: Boolean = false

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun isInitializing(): Boolean = initializing

        @JvmStatic
        fun setInitialized(initialized: Boolean) {
            CoreInitializer.initialized = initialized
        }

        /**
         * Called by the first screens before anything else: initializes the core when the
         * provider has not yet, and starts the SDKs that wait for a screen (the debug bridge).
         * Only the first call does anything.
         */
        @JvmStatic
        fun initializeSdks(context: Context) {
            if (!initializing) {
                initializing = true
                if (isInitialized()) {
                    AppBuildConfig.stetho.start(context)
                } else {
                    initialize(context)
                }
            }
        }

        @JvmStatic
        fun initialize(context: Context) {
            if (!isInitialized()) {
                try {
                    val appContext = context.applicationContext
                    // Firebase has to be initialized before the next line activates the fetched
                    // remote config values.
                    FirebaseApp.initializeApp(appContext)
                    FirebaseRemoteConfig.getInstance().activateFetched()
                    FlipLogger.init(appContext)
                    GsonHelper.registerTypeAdapters(TocSection::class.java, UserState.Data::class.java, UserState.MutedAuthor::class.java)
                    AppBuildConfig.stetho.initialize(appContext)
                    val verboseLogging = FlipboardManager.verboseLogging
                    // Handler() attaches to the calling thread's Looper, so a call off the main
                    // thread can fail here and reach the catch below. The manager has to exist
                    // before the next line reads FlipboardManager.instance.
                    FlipboardManager(appContext, Handler(), Thread.currentThread(), AppBuildConfig.stetho.createInterceptor()).onAppStart()
                    AppUsageManager(appContext, FlipboardManager.instance.networkManager2.getHttpClient())
                    UsageEvent.getUsageManager = UsageManagerProvider
                    FlipboardWidgetManager(appContext)
                    // From this point the core counts as initialized even if a later step throws,
                    // so a repeated call returns at once.
                    setInitialized(true)
                    // This is true only when initializeSdks triggered the run; otherwise
                    // initializeSdks starts the debug bridge later.
                    if (isInitializing()) {
                        AppBuildConfig.stetho.start(context)
                    }

                    // The app id depends on whether the manager is in briefing mode. Configuration
                    // errors are reported and swallowed so that the remaining setup still runs.
                    try {
                        Button.configure(
                            context, if (FlipboardManager.instance.isInBriefing)
                                FeatureFlags.getButtonSdkBriefingAppId()
                            else
                                FeatureFlags.getButtonSdkFlipboardAppId()
                        , ButtonConfigureListener)
                    } catch (t: Throwable) {
                        CrashReporter.reportWithDefault(RuntimeException("Error initializing Button SDK", t))
                    }
                    FeatureFlags.activateRemoteConfig()
                    AdRegistration.getInstance("YOUR_AMAZON_APP_KEY", context)
                    AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                    AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                } catch (all: Throwable) {
                    // Every failure is rethrown, and the message names both threads when the
                    // caller is not the main thread.
                    val callingThread = Thread.currentThread()
                    val mainThread = Looper.getMainLooper().thread
                    if (mainThread != callingThread) {
                        throw RuntimeException("Called from wrong thread ($callingThread instead of $mainThread)", all)
                    }
                    throw RuntimeException("Something went wrong while initializing", all)
                }
            }
        }
    }
}
