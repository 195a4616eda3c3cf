package flipboard.gui.section

internal class PageCountUpdater(private val owner: SectionPresenter)
    : io.reactivex.functions.Consumer<SectionStamp> {
    override fun accept(stamp: SectionStamp) {
        // Adds the stamp's timestamp to the running count; for example, a count of 5 and a
        // timestamp of 3 give 8.
        owner.usageTracker.setCount(owner.usageTracker.count() + stamp.timestamp)
    }
}
