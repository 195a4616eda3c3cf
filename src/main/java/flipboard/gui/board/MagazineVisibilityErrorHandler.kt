package flipboard.gui.board

import android.widget.CompoundButton
import flipboard.app.R
import io.reactivex.functions.Consumer

/**
 * error handler of the magazine visibility update.
 *
 */
internal class MagazineVisibilityErrorHandler(val owner: MagazineVisibilityListener, val toggle: CompoundButton) : Consumer<Throwable> {

    /**
     * Undoes the user's toggle so the switch shows the unchanged state, then reports the failure.
     */
    override fun accept(tr: Throwable?) {
        // flag checked by the complete action
        owner.failedRef.element = true
        // set to origin status
        toggle.isChecked = !toggle.isChecked
        owner.activity.toaster.showError(owner.activity.getString(R.string.edit_magazine_error_message))
    }

}
