/*
 * Maps activity lifecycle events to the presenter's playback controller: PAUSE pauses playback,
 * RESUME resumes it, and any other event, including null, is ignored.
 */
package flipboard.gui.section

import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.functions.Consumer

internal class PlaybackStateHandler(private val owner: SectionPresenter) : Consumer<ActivityEvent> {
    override fun accept(it: ActivityEvent?) {
        when (it) {
            ActivityEvent.PAUSE -> owner.playbackController.pause()
            ActivityEvent.RESUME -> owner.playbackController.resume()
            else -> {
            }
        }
    }
}
