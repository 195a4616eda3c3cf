/*
 * Hands the home timing trace a TraceAttributeSetter built around this tracker on every
 * notification the stream emits, whatever its kind.
 */
package flipboard.gui.section

import flipboard.gui.board.HomeCarouselActivity

/**
 * presenter is public so that TraceAttributeSetter can reach the presenter's paginator through
 * this tracker.
 */
internal class BottomNavTracker(val presenter: SectionPresenter) : io.reactivex.functions.Consumer<io.reactivex.Notification<Any>> {
    override fun accept(obs: io.reactivex.Notification<Any>) =
        HomeCarouselActivity.setTimeToHomeTrace(TraceAttributeSetter(this))
}
