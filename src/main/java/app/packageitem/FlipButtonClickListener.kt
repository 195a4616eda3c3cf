/*
 * Forwards every click to the owner's action handler as onFlipClicked, ignoring the clicked view.
 */
package app.packageitem

import android.view.View

internal class FlipButtonClickListener(
    private val owner: MagazineHeaderViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.getActionHandler().onFlipClicked()
    }
}
