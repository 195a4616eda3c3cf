package flipboard.gui

import android.support.v4.app.DialogFragment
import flipboard.gui.MenuOption as OptionRowItem
import flipboard.gui.dialog.DialogFragmentListenerAdapter

/** Marks the chooser as not finished when the dialog is dismissed. */
class DialogDismissListener(private val owner: AvatarChooser,
                            private val rows: List<OptionRowItem>) : DialogFragmentListenerAdapter() {
    /**
     * Every dismissal reports false to finishChooser.
     */
    override fun onDismissed(dialog: DialogFragment) {
        owner.finishChooser(false)
    }
}
