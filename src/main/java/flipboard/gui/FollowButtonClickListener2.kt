package flipboard.gui

import android.view.View

internal class FollowButtonClickListener2(private val button: FollowButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Applies the not-following state first, then forwards the click to the button's own
        // listener, if one is set.
        FollowButton.applyFollowing(button, false)
        button.clickListener?.onClick(button)
    }
}
