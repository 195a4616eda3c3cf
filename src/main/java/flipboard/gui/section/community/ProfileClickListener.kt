/*
 * On a tap, opens the profile of the tile's current magazine through IntentFactory from the
 * holder's activity, passing the "profile" string.
 */
package flipboard.gui.section.community

import android.view.View
import flipboard.util.IntentFactory

internal class ProfileClickListener(
        val holder: CommunityGroupView.CommunityGroupTileViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        IntentFactory.openProfile(holder.activity, holder.groupItem.magazine, "profile")
    }
}
