package flipboard.service

/**
 * Starts loading the section's feed; [limit] is the number of items the section already shows
 * that go with the request (-1: the configured number).
 */
fun updateSection(section: Section, wasAutoRefresh: Boolean, limit: Int): Boolean =
        FeedUpdater.refreshSection(section, wasAutoRefresh, limit)
