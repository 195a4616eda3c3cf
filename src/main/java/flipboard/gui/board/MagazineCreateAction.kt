package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.util.ActionListItemViewHolder

/**
 * Starts magazine creation as a Magazine, with the same 1338 request code as the other create
 * actions.
 */
internal class MagazineCreateAction(
    private val activity: FlipboardActivity,
    private val addToHome: Boolean,
    private val navFrom: String,
    private val rootTopicId: String?,
) : (ActionListItemViewHolder) -> Unit {
    override fun invoke(it: ActionListItemViewHolder) {
        CreateCustomMagazineActivity.start(activity, CreateCustomMagazineActivity.Type.Magazine, addToHome, navFrom, 1338, rootTopicId = rootTopicId)
    }
}
