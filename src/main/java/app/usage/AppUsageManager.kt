/*
 * Supplies the app-specific side of UsageManager. The constructor passes Firebase forwarding and
 * crash logging to the superclass, and the overrides answer its questions about version, user,
 * session, network, locale and mode, mostly by reading the app-wide manager and shared
 * preferences. Construction publishes the object as the companion's instance, schedules a daily
 * usage timer, creates a session id and subscribes to network changes. Events are read and written
 * through JsonSerializationWrapper. startingUpload and finishedUpload raise and lower a shared
 * upload counter, so they must be called in pairs.
 */
package app.usage

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import app.experiments.ExperimentManager
import app.json.JsonSerializationWrapper
import app.json.toListAndClose
import app.ui.formatString
import flipboard.app.LocaleHelper
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageManager
import flipboard.util.logToServer
import okhttp3.OkHttpClient
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.Timer

class AppUsageManager(appContext: Context, httpClient: OkHttpClient): UsageManager(
        appContext = appContext,
        httpClient = httpClient,
        sendToFirebase = ::sendToFirebase,
        reportCrash = ::logToServer
) {

    /**
     * Runs before every property initializer and init block declared below it, so instance is set
     * before the timer is scheduled or the network subscription is made.
     */
    init {
        instance = this
    }

    companion object {

        lateinit var instance: AppUsageManager

        /**
         * Builds a crash_report event from the last section, item, URL and screen kept in
         * crashInfo, plus the exception's class name and the thread's name, and passes it to
         * addToCache. Calling it before any AppUsageManager is constructed throws, because
         * instance is lateinit.
         */
        fun reportCrash(thread: Thread, ex: Throwable) {
            val event = UsageEvent.create(UsageEvent.EventAction.crash_report, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.section_id, FlipboardManager.instance.crashInfo.lastSectionId)
                    .set(UsageEvent.CommonEventData.item_id, FlipboardManager.instance.crashInfo.lastItemId)
                    .set(UsageEvent.CommonEventData.url, FlipboardManager.instance.crashInfo.lastItemSourceUrl)
                    .set(UsageEvent.CommonEventData.nav_from, FlipboardManager.instance.crashInfo.lastEnteredScreen)
                    .set(UsageEvent.CommonEventData.type, ex.javaClass.name)
                    .set(UsageEvent.CommonEventData.target_id, thread.name)

            instance.addToCache(listOf(event))
        }

        /**
         * Flattens an event into a Firebase Analytics call named "category_action". Int, Long,
         * String, Float and Double values keep their types; any other value, a Boolean for
         * example, is sent as its string form.
         */
        fun sendToFirebase(event: UsageEvent) {
            val firebaseAnalytics = FlipboardManager.instance.firebaseAnalytics2
            val name = "${event.event_category}_${event.event_action}"
            @Suppress("UNCHECKED_CAST")
            val data = Bundle().apply {
                for ((key, value) in event.event_data as Map<String, Any>) {
                    when (value) {
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is String -> putString(key, value)
                        is Float -> putFloat(key, value)
                        is Double -> putDouble(key, value)
                        else -> putString(key, value.toString())
                    }
                }
            }
            firebaseAnalytics.logEvent(name, data)
        }
    }

    /**
     * Lazy, so the briefing-mode check runs once, on the first getVersion call, and that result is
     * kept for the object's lifetime.
     */
    private val appVersion: String by lazy {
        UsageManager.constructAppVersionString(
                if (FlipboardManager.instance.isInBriefing)
                    "3.2.4"
                else
                    "4.2.14",
                if (FlipboardManager.instance.isInBriefing)
                    3089
                else
                    4603,
                false, false)
    }

    /**
     * Declared before the init block that calls refreshSessionId. Its null initializer therefore
     * runs first and does not overwrite the generated id.
     */
    private var sessionId: String? = null

    init {
        // Run the usage timer daily, starting just before local midnight
        val calendar = Calendar.getInstance()
        // Only hours and minutes are counted, plus one extra minute. At 22:30:45 the offset is
        // 22h31m, so the first run is 1h29m later, at 23:59:45. From 23:59 on, startMillis is 0
        // and the task runs at once.
        val offset = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L +
                calendar.get(Calendar.MINUTE) * 60 * 1000L +
                60 * 1000L
        val startMillis = 24 * 60 * 60 * 1000L - offset

        Timer("usage").schedule(UsageTimerTask(this), startMillis, 24 * 60 * 60 * 1000L)

        refreshSessionId()

        FlipboardManager.instance.networkManager2
                .networkChanges
                .filter(SearchPlaceholderItem.INSTANCE)
                .subscribe(UsageConsumer(this))
    }

    /**
     * Each call counts as a launch, raising both stored counters by one. The id is the two-digit
     * year, the three-digit day of the year and the new launch count modulo 100. For example, on
     * day 5 with 99 earlier launches the id ends in "-005-00".
     */
    fun refreshSessionId() {
        val sharedPreferences = FlipboardManager.instance.sharedPreferences
        val launchCount = sharedPreferences.getInt("launchCount", 0)
        val currentVersionLaunchCount = sharedPreferences.getInt("currentVersionLaunchCount", 0)
        sharedPreferences.edit()
                .putInt("launchCount", launchCount + 1)
                .putInt("currentVersionLaunchCount", currentVersionLaunchCount + 1)
                .apply()

        val calendar = Calendar.getInstance()
        sessionId = "%02d-%03d-%02d".formatString(calendar[Calendar.YEAR] % 100,
                calendar[Calendar.DAY_OF_YEAR],
                (launchCount + 1) % 100)
    }

    override fun finishedUpload() {
        FlipboardManager.instance.networkManager2.uploadCount.decrementAndGet()
    }

    override fun getActivatedVersion(): String {
        return FlipboardManager.instance.activatedVersion
    }

    override fun getAppMode(): String {
        return FlipboardManager.instance.appMode.value
    }

    /**
     * Uses the config edition's locale, and falls back to LocaleHelper's content guide locale when
     * there is no edition or it has no locale.
     */
    override fun getContentGuideEdition(): String? {
        return FlipboardManager.instance.configEdition.let { it?.locale }
                ?: LocaleHelper.contentGuideLocale
    }

    /**
     * Returns true or null, never false, so an unset flag leaves the value null rather than
     * reporting false.
     */
    override fun getFromBriefing(): Boolean? {
        val sharedPreferences = FlipboardManager.instance.sharedPreferences
        return if (sharedPreferences.getBoolean("from_briefing", false)) true else null
    }

    override fun getNetwork(): String {
        return FlipboardManager.instance.networkManager2.networkName
    }

    override fun getNetworkOperatorName(): String {
        val androidApplication = FlipboardManager.instance.appContext
        val telephonyManager = androidApplication.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperatorName
    }

    override fun getProductType(): UsageEvent.ProductType {
        return if (FlipboardManager.instance.isInBriefing) {
            UsageEvent.ProductType.briefing_plus
        } else {
            UsageEvent.ProductType.android
        }
    }

    override fun getReferringCampaign(): String? {
        return FlipboardManager.instance.sharedPreferences.getString("campaign", null)
    }

    override fun getRunningExperiments(): String {
        return ExperimentManager.getActiveExperiments()
    }

    override fun getSessionId(): String? {
        return sessionId
    }

    override fun getUdid(): String? {
        return FlipboardManager.instance.udid
    }

    override fun getUsageUrl(): String? {
        return ConfigStore.config.getUsageV2Host()
    }

    /**
     * Long.parseLong throws NumberFormatException when the uid is not a decimal number.
     */
    override fun getUserId(): Long {
        return java.lang.Long.parseLong(FlipboardManager.instance.user.uid)
    }

    override fun getVersion(): String {
        return appVersion
    }

    override fun readValues(inputStream: InputStream): List<UsageEvent> {
        return JsonSerializationWrapper.readLinesAs(inputStream, UsageEvent::class.java).toListAndClose()
    }

    override fun serialize(usageEvent: Any): String? {
        return JsonSerializationWrapper.toJson(usageEvent)
    }


    override fun serialize(usageEvent: Any, outputStream: OutputStream) {
        JsonSerializationWrapper.writeJson(usageEvent, outputStream)
    }

    /**
     * Paired with finishedUpload: each upload should raise the counter here and lower it there, or
     * the network manager's count drifts.
     */
    override fun startingUpload() {
        FlipboardManager.instance.networkManager2.uploadCount.incrementAndGet()
    }
}
