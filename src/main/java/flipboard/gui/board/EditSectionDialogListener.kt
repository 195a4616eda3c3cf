/*
 * Listens to an edit-text dialog for a board's title or description, chosen by editingTitle. A
 * positive click validates the dialog's field and saves it through BoardEditor.updateBoardInfo,
 * then dismisses; an invalid entry shakes the field and keeps the dialog open. Any dismissal hides
 * the soft keyboard.
 */
package flipboard.gui.board

import android.support.v4.app.DialogFragment
import core.toolbox.AndroidUtil
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLEditText
import flipboard.gui.dialog.DialogFragmentListenerAdapter as DialogEventListener
import flipboard.gui.dialog.EditTextDialogFragment as EditTextDialog
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

class EditSectionDialogListener(
        private val editDialog: EditTextDialog,
        private val editingTitle: Boolean,
        private val activity: FlipboardActivity,
        private val section: Section,
        private val tocSection: TocSection,
        private val usageData: UsageEvent.MethodEventData,
        private val navFrom: String) : DialogEventListener() {

    override fun onDismissed(dialog: DialogFragment) {
        AndroidUtil.hideSoftKeyboard(activity)
    }

    override fun onNegativeButtonClicked(dialog: DialogFragment) {
        dialog.dismiss()
    }

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        val editText: FLEditText? = editDialog.editText
        // If the dialog has no edit text, the click does nothing and the dialog stays open.
        if (editText != null) {
            if (editText.isValid()) {
                if (editingTitle) {
                    // Only the edited field changes; editing the title passes the new text as
                    // title and the unchanged tocSection.description as description.
                    BoardEditor.updateBoardInfo(activity, section, tocSection, editText.text.toString(),
                            tocSection.description, usageData, navFrom)
                } else {
                    BoardEditor.updateBoardInfo(activity, section, tocSection, tocSection.title,
                            editText.text.toString(), usageData, navFrom)
                }
                dialog.dismiss()
            } else {
                AndroidUtil.shake(editText).start()
            }
        }
    }
}
