package flipboard.toolbox.usage

/**
 * One usage analytics event: an action in a category with its event data. Submitting it stamps the
 * session, user and device properties from the usage manager and queues it for upload.
 */
class UsageEvent() {

    var event_action: EventAction? = null
    var event_category: EventCategory? = null
    var prod_type: ProductType? = null
    var event_data: MutableMap<String, Any?> = LinkedHashMap()

    /** Filled in by [UsageManager.stamp] when the event is submitted. */
    var time: Long = 0
    var session_id: String? = null
    var user_id: Long = 0
    var udid: String? = null
    var app_version: String? = null
    var activated_version: String? = null
    var app_mode: String? = null
    var network: String? = null
    var carrier: String? = null
    var experiments: String? = null
    var content_guide_edition: String? = null
    var referring_campaign: String? = null
    var from_briefing: Boolean? = null

    constructor(action: EventAction, category: EventCategory, productType: ProductType?) : this() {
        event_action = action
        event_category = category
        prod_type = productType
    }

    /** A null value removes the key, so optional data can be set unconditionally. */
    operator fun set(key: CommonEventData, value: Any?): UsageEvent {
        if (value == null) {
            event_data.remove(key.name)
        } else {
            event_data[key.name] = value
        }
        return this
    }

    /** The same, for a key outside [CommonEventData] (extra data copied onto the event). */
    operator fun set(key: String, value: Any?): UsageEvent {
        if (value == null) {
            event_data.remove(key)
        } else {
            event_data[key] = value
        }
        return this
    }

    operator fun get(key: CommonEventData): Any? = event_data[key.name]

    /** With [sendToFirebase] the event is also mirrored to the analytics SDK. */
    @JvmOverloads
    fun submit(sendToFirebase: Boolean = false) {
        getUsageManager().submit(this, sendToFirebase)
    }

    override fun toString(): String = "UsageEvent($event_category/$event_action $event_data)"

    enum class EventAction {
        accept_contributor_invite, activated, ad_placement, click, comment, crash_report, create, detail,
        display, display_error, edit, end_of_feed, enter, exit, install_attribution, leave_group, like,
        playback, read_later, receive_contributor_invite, reload, report, schedule_notification, share,
        show_find_friends, show_hidden_comment, show_less, social_card_view, subscribe, system_notification,
        tap_action, tap_adds, tap_edit, tap_fast_section_switcher, tap_fetch_for_offline, tap_followers, tap_groups,
        tap_invite_contributor, tap_item_overflow, tap_likes, tap_magazines, tap_report, tap_share, tap_show_less,
        toggle_on, trigger_notification, unlike, unsubscribe, viewed, vote_comment
    }

    enum class EventCategory {
        alert, app, email, firstlaunch, general, item, magazine, profile, push_message, section, social, toc
    }

    enum class CommonEventData {
        display_style, flip_count, item_id, item_partner_id, item_type, magazine_category, magazine_id,
        magazine_name, magazine_settings, magazine_type, method, nav_from, number_items, object_id,
        object_type, page_num, partner_id, section_id, source, success, tap_count, target_id, time_spent,
        type, url, view_count
    }

    enum class MethodEventData {
        anonymous_user, cover, existing_user, favorites_full, group_magazine_invite_accept, home_carousel,
        magazine_view, new_user, overflow_menu, personalize, unknown
    }

    enum class EventDataType {
        add_another_magazine, add_to_home, category_selector, change_cover, connect, create_account, delete,
        edit_privacy, edit_title_description, empty_token, group_magazine_invite_accept, no_network,
        personalize, private_mag, public_mag, remove_from_home, user_cancelled, user_cancelled_smartlock
    }

    enum class ProductType {
        android, briefing_plus, notification
    }

    enum class InviteTarget {
        email
    }

    enum class ObjectType {
        topic
    }

    companion object {
        const val NAV_FROM_SEARCH_PASSION_DEFAULT = "search_passion_default"
        const val NAV_FROM_SEARCH_PASSION_RELATED = "search_passion_related"

        /** Supplies the usage manager that submitted events go to; set once at startup. */
        lateinit var getUsageManager: () -> UsageManager

        @JvmStatic
        @JvmOverloads
        fun create(action: EventAction, category: EventCategory, productType: ProductType? = null): UsageEvent {
            return UsageEvent(action, category, productType)
        }
    }
}
