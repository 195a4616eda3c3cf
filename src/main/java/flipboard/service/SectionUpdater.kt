package flipboard.service

/**
 * Brings a section's items up to date after the user changed it (its privacy, title, cover).
 */
object SectionUpdater {

    /** Fetches the section again; unless forced, only when its items are missing or stale. */
    @JvmStatic
    fun update(section: Section, force: Boolean) {
        if (force || section.needsFetch()) {
            FeedUpdater.refreshSection(section, false)
        }
    }
}
