package flipboard.gui.section

import c.l.a.a.a_2
import io.reactivex.functions.Consumer

internal class PlaybackStateHandler(private val owner: SectionPresenter) : Consumer<a_2> {
    override fun accept(it: a_2?) {
        // Any other state, including null, is ignored.
        when (it) {
            a_2.PAUSE -> owner.playbackController.pause()
            a_2.RESUME -> owner.playbackController.resume()
            else -> {
            }
        }
    }
}
