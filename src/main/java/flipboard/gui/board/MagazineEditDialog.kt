/*
 * Handles the buttons of a text-entry dialog that changes one field of a magazine. On the positive
 * button it reads the EditText from textSource. If the text passes isValid, it calls
 * MagazineActions.updateMagazine with the new text in place of either the description or the
 * title, keeps the other field from magazine, and dismisses. The negative button only dismisses,
 * and on dismissal the keyboard is hidden through the hosting activity.
 */
package flipboard.gui.board

import android.support.v4.app.DialogFragment
import app.ui.ActivityUtils
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * mode picks which field the edited text replaces: the description when it equals
 * MagazineActions.magazineEditDescription, otherwise the title.
 */
class MagazineEditDialog internal constructor(private val textSource: EditTextDialogFragment,
                         private val mode: Int,
                         private val activity: FlipboardActivity,
                         private val magazine: Magazine,
                         private val section: Section,
                         private val usageData: UsageEvent.MethodEventData,
                         private val source: String) : DialogFragmentListenerAdapter() {

    override fun onNegativeButtonClicked(dialog: DialogFragment) {
        dialog.dismiss()
    }

    /**
     * Hides the keyboard through the activity passed at construction, not through the dialog.
     */
    override fun onDismissed(dialog: DialogFragment) {
        ActivityUtils.hideKeyboard(activity)
    }

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        // save data and exit.
        val editText = textSource.editText
        // With a null EditText the click does nothing: nothing is saved and the dialog stays open.
        if (editText != null) {
            if (editText.isValid()) {
                // Example: in description mode, magazine.title goes through unchanged and the
                // typed text becomes the description. Any other mode sends the typed text as the
                // title and keeps the old description.
                if (mode == MagazineActions.magazineEditDescription) {
                    MagazineActions.updateMagazine(
                            activity,
                            magazine,
                            section,
                            magazine.title,
                            editText.text.toString(),
                            usageData,
                            source
                    )
                } else {
                    MagazineActions.updateMagazine(
                            activity,
                            magazine,
                            section,
                            editText.text.toString(),
                            magazine.description,
                            usageData,
                            source
                    )
                }
                // Reached only after updateMagazine has been called, so invalid input never closes
                // the dialog.
                dialog.dismiss()
            } else {
                // Invalid text plays an error animation on the field and leaves the dialog open so
                // the entry can be corrected.
                ActivityUtils.createErrorAnimator(editText).start()
            }
        }
    }
}
