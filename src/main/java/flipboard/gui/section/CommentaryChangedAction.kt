package flipboard.gui.section

/**
 * Refreshes the social counts of the action bar once the app is ready.
 */
internal class CommentaryChangedAction(private val listener: CommentaryChangeListener) : () -> Unit {
    override fun invoke() {
        val actionBar = listener.actionBar
        actionBar.item?.let { actionBar.updateSocialText(it.primaryItem) }
    }
}
