package flipboard.gui

import android.view.View

/**
 * Tap on the "following" icon: unfollows, then tells the button's click listener.
 */
internal class FollowingButtonClickListener(private val button: FollowButton) : View.OnClickListener {

    override fun onClick(v: View) {
        button.applyFollowing(false)
        button.clickListener?.onClick(button)
    }
}
