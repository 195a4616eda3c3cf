package flipboard.gui.section

import android.os.SystemClock
import app.util.events.Relay
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.Observable
import io.reactivex.functions.Predicate

/**
 * Counts one visit of a section: the time it is shown, the items seen and opened, the ads seen,
 * and reports the visit as a section "exit" usage event when it ends.
 *
 * [isPackageSection] marks visits of the scrolling package view, reported with their own display
 * style.
 */
class PageCounter(private val isPackageSection: Boolean = false) {

    /** Items opened from the section during this visit. */
    var openedItemCount = 0

    /** Time spent away from the section but counted for it (custom tabs, video players), in ms. */
    var progress = 0L

    var adsSeenCount = 0
        private set

    private var reachedEnd = false
    private var viewedItemCount = 0
    private val displayedItemIds = mutableSetOf<String>()
    private var enterTime = 0L
    private var activeTime = 0L
    private var entered = false
    private var paused = false
    private var section: Section? = null
    private var navFrom: String? = null

    /** True while a visit has been entered and its usage has not been sent yet. */
    val hasPendingUsage: Boolean
        get() = entered

    fun incrementAdsSeenCount() {
        adsSeenCount++
    }

    fun setReachedEnd(reachedEnd: Boolean) {
        this.reachedEnd = reachedEnd
    }

    fun addViewedItems(count: Int) {
        viewedItemCount += count
    }

    fun isPaused() = paused

    /**
     * Starts a visit of [section]. A visit that is still running is reported first.
     */
    fun onEnter(section: Section, navFrom: String) {
        if (entered) {
            onExit(section, this.navFrom ?: navFrom)
        }
        this.section = section
        this.navFrom = navFrom
        entered = true
        paused = false
        enterTime = SystemClock.elapsedRealtime()
        events.accept(Event(section, Event.Type.ENTER))
    }

    /**
     * Ends the visit and reports it. Nothing happens when no visit was entered.
     */
    fun onExit(section: Section, navFrom: String) {
        if (!entered) {
            return
        }
        if (!paused) {
            activeTime += SystemClock.elapsedRealtime() - enterTime
        }
        submitUsage(section, navFrom)
        entered = false
        paused = false
        reset()
        events.accept(Event(section, Event.Type.EXIT))
    }

    /**
     * Stops the clock while the user is away from the section but will come back (an opened item).
     */
    fun pause() {
        if (entered && !paused) {
            activeTime += SystemClock.elapsedRealtime() - enterTime
            paused = true
            section?.let { events.accept(Event(it, Event.Type.PAUSE)) }
        }
    }

    fun resume() {
        if (entered && paused) {
            paused = false
            enterTime = SystemClock.elapsedRealtime()
            section?.let { events.accept(Event(it, Event.Type.RESUME)) }
        }
    }

    /**
     * Reports what was counted so far and keeps the visit running from now on.
     */
    fun sendUsage(section: Section, navFrom: String) {
        if (!entered) {
            return
        }
        if (!paused) {
            val now = SystemClock.elapsedRealtime()
            activeTime += now - enterTime
            enterTime = now
        }
        submitUsage(section, navFrom)
        reset()
    }

    /**
     * Counts [item] as displayed once per visit.
     */
    fun onItemDisplayed(section: Section, item: FeedItem, navFrom: String) {
        item.id?.let { displayedItemIds.add(it) }
    }

    /**
     * Counts an item shown inside a page element (e.g. a list of profiles) and reports it with the
     * element's display style and type.
     */
    fun trackItemDisplayed(section: Section, item: FeedItem, displayStyle: String, type: String, shownCount: Int) {
        if (item.id?.let { displayedItemIds.add(it) } == false) {
            return
        }
        val event = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.item)
        event.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        event.set(UsageEvent.CommonEventData.item_id, item.id)
        event.set(UsageEvent.CommonEventData.display_style, displayStyle)
        event.set(UsageEvent.CommonEventData.type, type)
        event.set(UsageEvent.CommonEventData.number_items, shownCount)
        event.submit()
    }

    private fun submitUsage(section: Section, navFrom: String) {
        val event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.section)
        event.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.set(UsageEvent.CommonEventData.time_spent, activeTime + progress)
        event.set(UsageEvent.CommonEventData.view_count, viewedItemCount)
        event.set(UsageEvent.CommonEventData.number_items, displayedItemIds.size)
        event.set(UsageEvent.CommonEventData.tap_count, openedItemCount)
        event.set(UsageEvent.CommonEventData.success, if (reachedEnd) 1 else 0)
        event.set(UsageEvent.CommonEventData.display_style, if (isPackageSection) "package" else "flip")
        event.submit()
    }

    private fun reset() {
        activeTime = 0
        progress = 0
        openedItemCount = 0
        adsSeenCount = 0
        viewedItemCount = 0
        reachedEnd = false
        displayedItemIds.clear()
    }

    /**
     * A change of a counter's visit: entered, paused, resumed or exited.
     */
    class Event(val section: Section, val type: Type) {
        enum class Type { ENTER, PAUSE, RESUME, EXIT }
    }

    /**
     * Time spent for a section outside of it (e.g. in a player), recorded as [SectionStamp]s and
     * added to the progress of that section's counter by its presenter.
     */
    class StampRecorder {
        private val stamps = Relay<SectionStamp>()

        fun add(stamp: SectionStamp) = stamps.accept(stamp)

        fun record(stamp: SectionStamp) = add(stamp)

        fun events(): Observable<SectionStamp> = stamps.asObservable()

        fun filter(predicate: Predicate<SectionStamp>): Observable<SectionStamp> = events().filter(predicate)
    }

    companion object {
        private val events = Relay<Event>()

        @JvmField
        val INSTANCE = StampRecorder()

        val instance: StampRecorder
            get() = INSTANCE

        /** Visit changes of all counters. */
        @JvmStatic
        fun events(): Observable<Event> = events.asObservable()
    }
}
