/*
 * Keeps one refresh updater per section shown by the home-screen widgets, and schedules their
 * periodic refresh. Construction publishes the object as the companion's instance and subscribes
 * to section messages. removeWidgets unsubscribes once no updater is left, and startObserving
 * subscribes again. Each widget id maps to a section remote id in the widget_state preferences
 * under the key "<id>Section", falling back to cover stories. scheduleUpdates sets a repeating
 * alarm whose broadcast reaches AlarmReceiver, which refreshes every tracked section and
 * reschedules.
 */
package flipboard.widget

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import app.ui.MessageObserver
import app.ui.getPrefString
import flipboard.app.CoreInitializer
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.util.FlipLogger

class FlipboardWidgetManager(private val context: Context) {
    val log = FlipLogger.getLogger("widget")
    /**
     * Updaters are looked up by section remote id, so two widgets showing the same section share
     * one updater.
     */
    private val widgets: MutableList<SectionWidgetUpdater> = ArrayList()

    private val sectionsObserver: MessageObserver<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Any?> = SectionsObserver(this)

    companion object {
        @JvmStatic
        fun getPrefs(context: Context): SharedPreferences =
                context.getSharedPreferences("widget_state", Context.MODE_PRIVATE)

        /** Pseudo-singleton for the whole app instance. */
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var instance: FlipboardWidgetManager
    }

    /**
     * True means the observer is not registered and may be added. Adding it sets this false, and
     * removing it sets this back to true.
     */
    private var observing = true

    init {
        instance = this

        // The flag is declared above this block, so it is still true here and construction always
        // registers the observer.
        if (observing) {
            log.info("addSectionsObserver")
            FlipboardManager.instance.addObserver(sectionsObserver)
            observing = false
        }
    }

    /**
     * Returns the tracked updater for the widget's section. If none exists, it creates and tracks
     * one for the user's matching section, or for cover stories when the user has no such section.
     */
    fun getOrCreateWidget(context: Context, id: Int): SectionWidgetUpdater {
        val sectionId = getSectionId(context, id)

        val user = FlipboardManager.instance.user

        var widget = widgets.firstOrNull { sectionWidgetUpdater ->
            sectionWidgetUpdater.section.remoteId == sectionId
        }

        if (widget == null) {
            val section = user.findSection(sectionId) ?: user.coverStories
            widget = SectionWidgetUpdater(context, section)
            widgets.add(widget)
        }

        return widget
    }

    /**
     * Rebuilds after a section reset: it disposes every updater. Then, if any widgets exist, it
     * tracks a single cover-stories updater and points every widget id at cover stories in
     * preferences.
     */
    internal fun updateWidgets() {
        widgets.forEach(SectionWidgetUpdater::dispose)
        widgets.clear()

        val ids = getWidgetIds()
        if (ids.isNotEmpty()) {
            widgets.add(SectionWidgetUpdater(context, FlipboardManager.instance.user.coverStories))

            for (id in ids) {
                // Each id gets its own key; for example, ids 3 and 7 store 3Section and 7Section.
                getPrefs(context)
                        .edit()
                        .putString("${id}Section", FlipboardManager.instance.user.coverStories.remoteId)
                        .apply()
            }
        }
    }

    /**
     * Ids of the medium and small widget providers concatenated, with the medium ids first.
     */
    fun getWidgetIds(): IntArray {
        val largeWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, FlipboardWidgetMedium::class.java.name))
        val smallWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, FlipboardWidgetSmall::class.java.name))

        return largeWidgetIds + smallWidgetIds
    }

    fun startObserving() {
        if (observing) {
            log.info("addSectionsObserver")
            FlipboardManager.instance.addObserver(sectionsObserver)
            observing = false
        }
    }

    /**
     * Starts from the system's current ids minus the removed ones and maps them to their section
     * ids. Any updater whose section no remaining widget shows is disposed. For example, with ids
     * [1, 2] and 2 removed, only the updater for widget 1's section survives.
     */
    fun removeWidgets(context: Context, removedWidgetIds: IntArray) {
        val widgetIds = getWidgetIds()
        val remainingIds = widgetIds.toList().minus(removedWidgetIds.toList())
        val remainingSectionIds = remainingIds.map { importId: Int -> getSectionId(context, importId) }.toList()

        val iterator = widgets.listIterator()
        while (iterator.hasNext()) {
            val sectionWidget = iterator.next()
            if (!remainingSectionIds.contains(sectionWidget.section.remoteId)) {
                sectionWidget.dispose()
                iterator.remove()
            }
        }

        // With no updater left, the sections observer is dropped and the flag lets startObserving
        // add it again.
        if (widgets.isEmpty()) {
            log.info("removeSectionsObserver")
            FlipboardManager.instance.removeObserver(sectionsObserver)
            observing = true
        }
    }

    /**
     * Reads the key "<id>Section", for example 5Section for id 5. An unset key falls back to the
     * cover stories remote id.
     */
    fun getSectionId(context: Context, id: Int): String? {
        val remoteId = getPrefs(context).getPrefString(id.toString() + "Section")
        return remoteId ?: FlipboardManager.instance.user.coverStories.remoteId
    }

    // Update interval from the widget preferences, -1 if unset.
    fun getUpdateInterval(): Long {
        return getPrefs(context).getInt("widget_updates", -1).toLong()
    }

    /**
     * Any earlier alarm is cancelled first through the same request code, intent and action. A new
     * alarm is set only for a positive interval, so the unset value of -1 just cancels.
     */
    fun scheduleUpdates(initialDelay: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val updateIntent = Intent(context, AlarmReceiver::class.java)
        updateIntent.action = "widget_alarm_update"
        val updateSender = PendingIntent.getBroadcast(context, 8276, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val updateInterval = getUpdateInterval()
        alarmManager.cancel(updateSender)
        if (updateInterval > 0) {
            // ELAPSED_REALTIME does not wake the device. The first firing comes initialDelay ms
            // from now, then roughly every updateInterval ms.
            alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + initialDelay,
                    updateInterval,
                    updateSender)
        }
    }


    /**
     * Receives the widget alarm and, by action, boot-complete and user-present broadcasts. It
     * initializes the core first, then works through the companion instance.
     */
    class AlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            CoreInitializer.initialize(context)

            val manager: FlipboardWidgetManager = instance

            val action = intent.action
            var updateInterval = manager.getUpdateInterval()

            // Nothing happens without widgets or without a positive interval.
            if (manager.getWidgetIds().isEmpty() || updateInterval <= 0) {
                return
            }

            if (action.isNullOrBlank()) {
                return
            }

            var isAlarmUpdateAction = false
            if (action == Intent.ACTION_BOOT_COMPLETED || action == Intent.ACTION_USER_PRESENT) {
                // See if the widget should have updated while the device was sleeping.
                val currentTime = System.currentTimeMillis()
                // Defaults to now, so with no stored time the difference is 0 and no catch-up
                // update runs.
                val lastUpdateTime = getPrefs(context).getLong("pref_key_last_widget_alarm_update", currentTime)
                val timeSinceLastUpdate = currentTime - lastUpdateTime
                if (timeSinceLastUpdate >= updateInterval) {
                    // We've missed an update so do it.
                    isAlarmUpdateAction = true
                } else {
                    // We haven't reached the next update interval yet, so just wait until then.
                    updateInterval -= timeSinceLastUpdate
                }
            }

            // The stored time is refreshed before the shouldUpdate check, so it moves even when no
            // refresh follows.
            if (isAlarmUpdateAction || action == "widget_alarm_update") {
                getPrefs(context).edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply()
                if (FlipboardManager.instance.user.shouldUpdate(updateInterval)) {
                    instance.widgets
                            .forEach { widget: SectionWidgetUpdater ->
                                FeedUpdater.refreshSection(widget.section, true, fromWidget = true)
                            }

                    // Rescheduling happens only when shouldUpdate allowed the refresh, with the
                    // interval used as the initial delay.
                    manager.scheduleUpdates(updateInterval)
                }
            }
        }

    }

}
