package flipboard.gui.board

import flipboard.app.R
import flipboard.gui.ErrorToast
import io.reactivex.functions.Consumer

/**
 * A failed save keeps the sheet open and tells the user.
 */
internal class SaveTopicsErrorConsumer(private val listener: SaveTopicsClickListener) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        val activity = listener.owner.flipboardActivity
        ErrorToast.show(activity, activity.getString(R.string.edit_magazine_error_message))
    }
}
