package flipboard.gui.board

import io.reactivex.functions.Consumer

internal class LifecycleDestroyConsumer(private val owner: HomeCarouselAdapter) : Consumer<c.l.a.a.a_2> {
    /**
     * Pages are released for any event received. The event value itself is not checked.
     */
    override fun accept(event: c.l.a.a.a_2) {
        owner.releasePages()
    }
}
