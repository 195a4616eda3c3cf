package flipboard.gui.section

import flipboard.gui.board.HomeCarouselActivity

internal class BottomNavTracker(val presenter: SectionPresenter) : io.reactivex.functions.Consumer<e.b.n<Any>> {
    /**
     * The emitted value is ignored; every emission re-tags the time-to-home trace.
     */
    override fun accept(obs: e.b.n<Any>) =
        HomeCarouselActivity.setTimeToHomeTrace(TraceAttributeSetter(this))
}
