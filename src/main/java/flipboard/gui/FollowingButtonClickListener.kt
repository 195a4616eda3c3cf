/*
 * A tap turns the button's following state off, then reaches the button's own click listener.
 */
package flipboard.gui

import android.view.View

internal class FollowingButtonClickListener(private val button: FollowButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        button.applyFollowing(false)
        button.clickListener?.onClick(button)
    }
}
