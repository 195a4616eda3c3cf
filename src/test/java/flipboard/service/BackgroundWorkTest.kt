package flipboard.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.experiments.ExperimentManager
import app.usage.AppUsageManager
import flipboard.app.CoreInitializer
import flipboard.activities.TopicPickerActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.testing.AccountDriver
import flipboard.testing.AppDriver
import flipboard.testing.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import standin.api.usageEvents
import java.util.concurrent.TimeUnit

/**
 * Remote files (the server's strings among them) through maintenance,
 * usage and crash reports reaching the metrics host, and the app's answers to connectivity, locale
 * and quit broadcasts.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundWorkTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun signIn() = AccountDriver.signIn("rita", "reader123")

    /** The system's connectivity broadcast, with the network gone or back on wifi. */
    private fun setConnected(connected: Boolean) {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(if (connected) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppDriver.idle()
    }

    private fun requestsFor(file: String) = StandIn.server.requests.count { it.startsWith("GET /v1/static/$file") }

    /** The user opens the app's first screen, then leaves the app (the home button). */
    private fun openAndLeaveTheApp() {
        val screen = AppDriver.controllerFor(Intent(app, TopicPickerActivity::class.java))
        AppDriver.show(screen)
        screen.pause().stop()
    }

    @Test
    fun usageEventsReachTheMetricsHostWhenTheUserLeavesTheApp() {
        // The metrics host is the one config.json names (usageV2Host), here the stand-in's own endpoint.
        assertTrue(AppDriver.waitUntil { ConfigStore.config.usageV2Host != null })
        // The user follows a link from a mail: its click is counted, then the link is handled.
        val link = "https://flipboard.com/email?section_url=flipboard%3A%2F%2Fshowsearch%3Fterm%3Dtea&utm_medium=digest&part=top&position=2"
        AppDriver.show(AppDriver.controllerFor(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, FlipboardUrlHandler::class.java.name)))
        AppDriver.waitUntil(500) { false }
        assertTrue(StandIn.server.usageEvents.none { it.get("event_category")?.asString == "email" })

        openAndLeaveTheApp()

        assertTrue(AppDriver.waitUntil { StandIn.server.usageEvents.any { it.get("event_category")?.asString == "email" } })
        val event = StandIn.server.usageEvents.first { it.get("event_category").asString == "email" }
        assertEquals("click", event.get("event_action").asString)
        assertEquals("digest", event.getAsJsonObject("event_data").get("type").asString)
        assertEquals("top/2", event.getAsJsonObject("event_data").get("target_id").asString)
        assertEquals(AppUsageManager.instance.getSessionId(), event.get("session_id").asString)
    }

    @Test
    fun serverExperimentsOfTheSignedInUserGoWithHisUsageEvents() {
        assertTrue(AppDriver.waitUntil { ConfigStore.config.usageV2Host != null })
        // Sam's account is in experiment 464, group 2; his group of experiment 7 is a client test.
        AccountDriver.signIn("sam", "walker456")
        openAndLeaveTheApp()

        // The groups each event was sent with, of the events made from [since] on.
        fun groups(since: Long = 0) = StandIn.server.usageEvents.filter { it.get("time").asLong >= since }
                .mapNotNull { it.get("experiments")?.asString?.split(",") }
        assertTrue(AppDriver.waitUntil { groups().any { "464_2" in it } })
        assertTrue(groups().none { "7_1" in it })

        // The app started again, as a new process with no groups in memory: it sends the stored ones.
        ExperimentManager::class.java.getDeclaredField("serverGroups").apply { isAccessible = true }.set(null, null)
        val restarted = System.currentTimeMillis()
        CoreInitializer.setInitialized(false)
        Robolectric.setupContentProvider(CoreInitializer::class.java)
        openAndLeaveTheApp()
        assertTrue(AppDriver.waitUntil { groups(restarted).any { "464_2" in it } })
    }

    @Test
    fun crashIsReportedToTheMetricsHost() {
        assertTrue(AppDriver.waitUntil { ConfigStore.config.usageV2Host != null })

        Thread({ throw IllegalStateException("test crash") }, "worker").apply { start(); join() }
        openAndLeaveTheApp()

        // Only this thread's crash: a thread of an earlier test may crash in this one's process.
        fun crash() = StandIn.server.usageEvents.firstOrNull { it.get("event_action")?.asString == "crash_report" &&
                it.getAsJsonObject("event_data").get("target_id")?.asString == "worker" }?.getAsJsonObject("event_data")
        assertTrue(AppDriver.waitUntil { crash() != null })
        assertEquals("java.lang.IllegalStateException", crash()!!.get("type").asString)
    }

    @Test
    fun connectivityBroadcastsUpdateTheNetworkState() {
        setConnected(false)
        assertFalse(FlipboardManager.instance.networkManager2.isConnected())
        assertEquals("none", FlipboardManager.instance.networkManager2.networkType)

        setConnected(true)
        assertTrue(FlipboardManager.instance.networkManager2.isConnected())
        assertEquals("wifi", FlipboardManager.instance.networkManager2.networkType)
    }

    @Test
    fun maintenanceAnswerIsRetriedAfterAMinute() {
        AppDriver.waitUntil { FlipboardManager.instance.isReady }
        StandIn.server.areaState["maintenance"] = true
        val errors = ArrayList<String>()
        var loaded = false
        FlipboardManager.instance.loadRemoteFile("services.json", object : CachedFile.Observer {
            override fun onLoaded(name: String, data: ByteArray, fromCache: Boolean) {
                loaded = true
            }

            override fun onMaintenance(msg: String) {}

            override fun onError(msg: String) {
                errors.add(msg)
            }
        })
        assertTrue(AppDriver.waitUntil { errors.isNotEmpty() })
        AppDriver.waitUntil(500) { false }
        val asked = requestsFor("services.json")

        StandIn.server.areaState.remove("maintenance")
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS)
        assertEquals(asked, requestsFor("services.json"))
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(AppDriver.waitUntil { loaded })
        assertEquals(asked + 1, requestsFor("services.json"))
    }

    /** A config.json the server changed after the app processed its own reaches the app at its next start. */
    @Test
    fun aChangedConfigReachesTheAppAtItsNextStart() {
        assertTrue(AppDriver.waitUntil { ConfigStore.config.usageV2Host != null })
        // The first start's fetches have ended, and it has saved its processed config with the Last-Modified it came with.
        AppDriver.quiet()
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.sharedPreferences.getString("pref_key_config_json_last_modified_timestamp", null) == FlipboardManager.instance.getRemoteFile("config.json").getTimestamps().second })
        synchronized(StandIn.server.areaState) { StandIn.server.areaState["static/config.json"] = com.google.gson.JsonObject().apply { addProperty("maxFavoritesCount", 3) } }

        ConfigStore.setConfig(null)
        CoreInitializer.setInitialized(false)
        Robolectric.setupContentProvider(CoreInitializer::class.java)
        assertTrue(AppDriver.waitUntil { ConfigStore.config.maxFavoritesCount == 3 })
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun theServersStringsAreLoadedAtStartInTheUsersLanguage() {
        assertTrue(AppDriver.waitUntil { FlipboardManager.instance.dynamicStrings == mapOf("trending_searches" to "Recherches populaires") })
    }

    @Test
    fun failedFetchIsRetriedSoonThenLess() {
        AppDriver.waitUntil { FlipboardManager.instance.isReady }
        FlipboardManager.instance.getRemoteFile("nosuchfile.json").load()

        assertEquals(listOf(1, 1, 2, 2, 2, 3), listOf(0L, 4, 1, 5, 54, 1).map { seconds ->
            shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)
            // The answer is handled off the main thread, and the retry then scheduled.
            AppDriver.waitUntil(1000) { false }
            requestsFor("nosuchfile.json")
        })
    }

    @Test
    fun quitBroadcastClosesTheScreens() {
        signIn()
        val home = AppDriver.start(AppDriver.launcherIntent())
        assertEquals(HomeCarouselActivity::class.java, home.javaClass)

        app.sendBroadcast(Intent("flipboard.app.QUIT"))
        AppDriver.idle()

        assertTrue(home.isFinishing)
    }

    @Test
    fun localeChangeStartsANewUsageSession() {
        val before = AppUsageManager.instance.getSessionId()

        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        AppDriver.idle()

        assertNotEquals(before, AppUsageManager.instance.getSessionId())
    }
}
