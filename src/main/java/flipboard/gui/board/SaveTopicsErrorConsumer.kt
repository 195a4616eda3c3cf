package flipboard.gui.board

import flipboard.app.R
import flipboard.gui.MessageHelper
import io.reactivex.functions.Consumer

/**
 * Shows a "please try again later" message when an error arrives.
 */
internal class SaveTopicsErrorConsumer(private val owner: SaveTopicsClickListener) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // The error itself is ignored. Every failure shows the same message.
        MessageHelper.showMessage(owner.owner.flipboardActivity, owner.owner.flipboardActivity.getString(R.string.please_try_again_later))
    }
}
