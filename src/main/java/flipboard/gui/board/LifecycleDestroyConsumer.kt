/*
 * Releases the carousel adapter's pages on each ActivityEvent it receives; it does not check the
 * event type itself.
 */
package flipboard.gui.board

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.functions.Consumer

internal class LifecycleDestroyConsumer(private val owner: HomeCarouselAdapter) : Consumer<ActivityEvent> {
    override fun accept(event: ActivityEvent) {
        owner.releasePages()
    }
}
