package app.usage

import android.content.Intent
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import io.reactivex.schedulers.Schedulers

/**
 * Builds usage events pre-filled from a section and an item. The create* variants return the
 * event for the caller to extend and submit; the log* and trackLaunch variants submit it.
 */
object UsageEventTracker {

    /** Whether the package section that reports ad views is the visible page. */
    private var active = true

    private var enabled = true

    @JvmStatic
    fun getInstance(): UsageEventTracker = this

    @JvmStatic
    fun setActive(active: Boolean) {
        this.active = active
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The event carries the section id, and for an item its id, type and url. A service name goes
     * in partner_id.
     */
    @JvmStatic
    @JvmOverloads
    fun create(category: EventCategory, action: EventAction, section: Section?, item: FeedItem? = null, service: String? = null): UsageEvent {
        val event = UsageEvent.create(action, category)
        event.set(CommonEventData.section_id, section?.remoteId)
        if (item != null) {
            event.set(CommonEventData.item_id, item.id)
            event.set(CommonEventData.item_type, item.type)
            event.set(CommonEventData.url, item.sourceURL)
        }
        event.set(CommonEventData.partner_id, service)
        return event
    }

    @JvmStatic
    @JvmOverloads
    fun createEvent(category: EventCategory, action: EventAction, section: Section?, item: FeedItem? = null, service: String? = null): UsageEvent =
            create(category, action, section, item, service)

    @JvmStatic
    fun createItemEvent(category: EventCategory, action: EventAction, section: Section?, item: FeedItem?, service: String?): UsageEvent =
            create(category, action, section, item, service)

    @JvmStatic
    fun createSocialEvent(category: EventCategory, action: EventAction, section: Section?, item: FeedItem?, service: String?): UsageEvent =
            create(category, action, section, item, service)

    @JvmStatic
    fun createUsageEvent(category: EventCategory, action: EventAction, section: Section?, item: FeedItem?, service: String?): UsageEvent =
            create(category, action, section, item, service)

    @JvmStatic
    fun createSectionEvent(category: EventCategory, action: EventAction, section: Section?): UsageEvent =
            create(category, action, section)

    @JvmStatic
    fun logOffline(category: EventCategory, action: EventAction, section: Section?): UsageEvent =
            create(category, action, section)

    @JvmStatic
    fun track(category: EventCategory, action: EventAction, section: Section?, item: FeedItem?, service: String?): UsageEvent =
            create(category, action, section, item, service)

    /** A tap on a section's action (for example "flip_compose"), returned for the caller to submit. */
    @JvmStatic
    fun track(sectionId: String?, targetId: String): UsageEvent =
            UsageEvent.create(EventAction.tap_action, EventCategory.section)
                    .set(CommonEventData.section_id, sectionId)
                    .set(CommonEventData.target_id, targetId)

    @JvmStatic
    fun record(sectionId: String?, targetId: String): UsageEvent = track(sectionId, targetId)

    /** Submits a follow of a suggested section shown in a list of the given type. */
    @JvmStatic
    fun track(sectionId: String?, type: String, targetId: String, count: Int) {
        UsageEvent.create(EventAction.subscribe, EventCategory.section)
                .set(CommonEventData.section_id, sectionId)
                .set(CommonEventData.type, type)
                .set(CommonEventData.target_id, targetId)
                .set(CommonEventData.number_items, count)
                .submit()
    }

    /** The start of flipping an item into a magazine, from the section with this usage id. */
    @JvmStatic
    fun createFlipEvent(sectionUsageId: String?, navFrom: String?): UsageEvent =
            UsageEvent.create(EventAction.tap_action, EventCategory.item)
                    .set(CommonEventData.section_id, sectionUsageId)
                    .set(CommonEventData.type, "flip")
                    .set(CommonEventData.nav_from, navFrom)

    /** Submits a click on an item at a position of a list. */
    @JvmStatic
    fun logItemClick(section: Section?, item: FeedItem, position: Int) {
        create(EventCategory.item, EventAction.click, section, item)
                .set(CommonEventData.page_num, position)
                .submit()
    }

    @JvmStatic
    fun trackItemClick(section: Section?, item: FeedItem, position: Int) = logItemClick(section, item, position)

    /**
     * Submits an `ad_placement` event for an ad seen while the package section is active. It is
     * built on a background thread because reading the advertising id blocks.
     */
    @JvmStatic
    fun logAdViewed(section: Section, pageNum: Int, flipCount: Int, ad: Ad) {
        if (!active) {
            return
        }
        Schedulers.io().scheduleDirect { AdPlacementLogger(section, pageNum, flipCount, ad).invoke() }
    }

    /**
     * Submits an app launch from outside the app (a widget, say); nav_from defaults to the
     * intent's "launch_from" extra.
     */
    @JvmStatic
    fun trackLaunch(intent: Intent, navFrom: String?, sectionId: String?, itemId: String?) {
        UsageEvent.create(EventAction.enter, EventCategory.app)
                .set(CommonEventData.nav_from, navFrom ?: intent.getStringExtra("launch_from"))
                .set(CommonEventData.section_id, sectionId)
                .set(CommonEventData.item_id, itemId)
                .submit()
    }

    @JvmStatic
    fun trackAppLaunch(intent: Intent, navFrom: String?, sectionId: String?, itemId: String?) =
            trackLaunch(intent, navFrom, sectionId, itemId)

    /** How a post is consumed, by its content: video, audio, image or article. */
    @JvmStatic
    fun methodFor(item: FeedItem): String = when {
        item.isVideo -> "video"
        item.isAudio -> "audio"
        item.isImage -> "image"
        else -> "article"
    }

    @JvmStatic
    fun getMethod(item: FeedItem): String = methodFor(item)

    /** Submits the display of a prompt of the given type to a user of the given kind. */
    fun trackEvent(type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData) {
        UsageEvent.create(EventAction.display, EventCategory.general)
                .set(CommonEventData.type, type)
                .set(CommonEventData.method, method)
                .submit()
    }
}
