package flipboard.gui

import flipboard.gui.board.MagazineActions
import io.reactivex.functions.Consumer

/**
 * Error consumer that ignores the Throwable and logs topical_board with 0 from home_carousel.
 */
internal object TopicBoardErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MagazineActions.logMagazineEvent("topical_board", 0, "home_carousel")
    }
}
