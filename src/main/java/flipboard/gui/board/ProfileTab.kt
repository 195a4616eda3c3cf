package flipboard.gui.board

import flipboard.toolbox.usage.UsageEvent

/**
 * The tabs of the profile page. index is the tab's child in the page's flipper, metricType the
 * metric that selects it, usageType the event logged when the user switches to it.
 */
enum class ProfileTab(val index: Int, val metricType: String, val usageType: UsageEvent.EventAction) {
    MAGAZINES(0, "magazineCount", UsageEvent.EventAction.tap_magazines),
    GROUPS(1, "groupCount", UsageEvent.EventAction.tap_groups)
}
