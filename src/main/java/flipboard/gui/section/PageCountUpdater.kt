package flipboard.gui.section

internal class PageCountUpdater(private val owner: SectionPresenter)
    : io.reactivex.functions.Consumer<SectionStamp> {
    override fun accept(stamp: SectionStamp) {
        // Adds the stamp's timestamp to the time counted for the visit; for example, 5 and a
        // timestamp of 3 give 8.
        owner.usageTracker.progress = owner.usageTracker.progress + stamp.timestamp
    }
}
