package flipboard.gui

/**
 * Clears the chosen avatar, showing the add-photo image again, and closes the chooser.
 */
class RemovePhotoAction(private val owner: AvatarChooser) : () -> Unit {
    override fun invoke() {
        owner.setImageUrl(null)
        owner.finishChooser(true)
    }
}
