/*
 * Marks the button as following, then forwards the click to its own listener if one is set.
 */
package flipboard.gui

import android.view.View

internal class FollowButtonClickListener(private val button: FollowButton) : View.OnClickListener {

	override fun onClick(v: View) {
		button.applyFollowing(true)
		val listener = button.clickListener
		listener?.onClick(button)
	}
}
