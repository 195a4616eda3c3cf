package flipboard.app

import android.content.Context
import app.ui.ActivityLifecycleTracker
import flipboard.testing.StandIn
import org.robolectric.Robolectric

/**
 * The app's Application as Android starts it. Android's runtime installs a default handler for
 * uncaught exceptions before any app code runs, and creates the app's content providers, and with
 * them CoreInitializer, before Application.onCreate; Robolectric does neither, so this does both at
 * the same points. Before the providers, the stand-in API server is started and the app is pointed
 * at it through its own `server_baseurl` preference. No activity of an earlier test counts as
 * started any more.
 */
class TestFlipboardApplication : FlipboardApplication() {
    override fun attachBaseContext(base: Context) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("Uncaught in $thread: ${error.stackTraceToString()}") }
        }
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        freshProcessState()
        StandIn.start(this)
        // A new process has no started activity yet: the count of the last test's is dropped.
        ActivityLifecycleTracker::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(ActivityLifecycleTracker, 0)
        // One process a test: the core is built again for this test's application.
        CoreInitializer.setInitialized(false)
        Robolectric.setupContentProvider(CoreInitializer::class.java)
        super.onCreate()
        // A new process has heard no install referral: the last test's lengthened link is not replayed to this one's first-launch screens.
        app.terms.TermsOfUse.lengthenUrlSubject = io.reactivex.subjects.ReplaySubject.create<flipboard.model.LengthenURLResponse>().toSerialized()
    }

    /**
     * Robolectric ends the test's application here. The requests the test started are let finish
     * first, so that what they post back lands on this test's main thread, which Robolectric then
     * clears, and not on the next test's, with screens and resources of this one that no longer
     * work there.
     */
    override fun onTerminate() {
        flipboard.testing.AppDriver.closeScreens()
        val clients = listOf(flipboard.service.FlipboardManager.instance.networkManager2.getHttpClient(), flipboard.util.ImageManager.imageDownloadClient)
        val end = System.currentTimeMillis() + 5_000
        var quiet = 0
        while (quiet < 5 && System.currentTimeMillis() < end) {
            quiet = if (clients.all { it.dispatcher().runningCallsCount() == 0 }) quiet + 1 else 0
            Thread.sleep(20)
        }
        // The feed cache's folders, made once in process-wide lazies, would hand this test's stories to later tests.
        flipboard.io.ItemCache.clearAll()
        super.onTerminate()
    }

    /**
     * As in a new process: the app's preferences files, kept in process-wide lazies
     * (flipboard.service.SharedPrefsProvider), are this test's files, and no activity is started yet
     * (app.ui.ActivityLifecycleTracker counts the started ones), and the issue tracker's client, kept
     * in a static field, is built again at this test's server, and the config and Firebase's app at this test's files.
     */
    private fun freshProcessState() {
        ActivityLifecycleTracker::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
        flipboard.service.JiraClient::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
        // The config read at the last start is read again from this test's files.
        flipboard.service.ConfigStore.setConfig(null)
        // Firebase keeps its app, and the instance id its token store, in static fields: both start again on this test's files.
        com.google.firebase.FirebaseApp.clearInstancesForTest()
        // The file provider keeps the folders it shares, of the last test's files, in a static map.
        (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        com.google.firebase.iid.FirebaseInstanceId::class.java.declaredFields.single { it.type.name == "com.google.firebase.iid.zzat" }.apply { isAccessible = true }.set(null, null)
        val holder = Class.forName("flipboard.service.SharedPrefsProviderKt")
        for ((field, name) in listOf("globalSharedPrefs\$delegate" to "flipboard_settings", "globalUserSharedPrefs\$delegate" to "flipboard_user_settings")) {
            val lazy = holder.getDeclaredField(field).apply { isAccessible = true }.get(null)
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, getSharedPreferences(name, MODE_PRIVATE))
        }
    }
}
