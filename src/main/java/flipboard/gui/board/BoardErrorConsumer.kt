/*
 * Any error from the board request shows the delete-failed message; the throwable is not
 * inspected.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import io.reactivex.functions.Consumer

internal class BoardErrorConsumer(val activity: FlipboardActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MagazineActions.showDeleteFailedMessage(activity)
    }
}
