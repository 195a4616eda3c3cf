/*
 * Applies the stored following value to the button only when invoked with true; false leaves the
 * button unchanged.
 */
package flipboard.gui

internal class FollowStateListener(private val button: FollowButton, private val following: Boolean) : (Boolean) -> Unit {
    override fun invoke(isFollowed: Boolean): Unit = onFollowToggled(isFollowed)

    fun onFollowToggled(isFollowed: Boolean) {
        if (isFollowed) {
            button.applyFollowing(following)
        }
    }

}
