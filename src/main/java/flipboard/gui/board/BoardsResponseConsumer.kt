/*
 * Takes a boards response and opens a text-editing dialog for the first result's title or
 * description, set up according to editingTitle. The dialog is then passed, with the section,
 * event data and source, to BoardEditor.showEditBoardDialog.
 */
package flipboard.gui.board

import android.text.InputType
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.EditTextDialogFragment
import flipboard.model.BoardsResponse
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

internal class BoardsResponseConsumer(private val editingTitle: Boolean, private val activity: FlipboardActivity, private val section: Section, private val eventData: UsageEvent.MethodEventData, private val source: String) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        // Only the first result is edited; an empty results list makes first() throw
        // NoSuchElementException.
        val tocSection = response.results.first()
        val dialog = EditTextDialogFragment()
        // Editing the title: one line, at most 140 characters, checked by TitleValidator.
        // Otherwise the description is edited in up to 8 lines.
        if (editingTitle) {
            dialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            dialog.setMaxCharacters(140)
            dialog.setSingleLine(true)
            dialog.setText(tocSection.title)
            dialog.addValidator(TitleValidator(""))
        } else {
            dialog.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            dialog.setMaxLines(8)
            dialog.setText(tocSection.description)
        }
        // Passes editingTitle on, so the editor knows which field the entered text replaces.
        BoardEditor.showEditBoardDialog(dialog, activity, section, tocSection, editingTitle, eventData, source)
    }
}
