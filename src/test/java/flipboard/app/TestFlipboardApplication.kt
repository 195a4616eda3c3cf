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
        StandIn.start(this)
        // One process a test: the core is built again for this test's application.
        CoreInitializer.setInitialized(false)
        ActivityLifecycleTracker::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
        Robolectric.setupContentProvider(CoreInitializer::class.java)
        super.onCreate()
    }
}
