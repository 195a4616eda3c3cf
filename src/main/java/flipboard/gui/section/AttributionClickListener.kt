/*
 * Opens comments for the tablet's item and section on tap; the tablet's context must be an
 * Activity.
 */
package flipboard.gui.section

import android.app.Activity
import android.view.View
import flipboard.util.SocialActions

internal class AttributionClickListener(private val tablet: AttributionTablet) : View.OnClickListener {
    override fun onClick(v: View?) {
        SocialActions.openComments(tablet.item, tablet.section, tablet.context as Activity, "layout_button", false)
    }
}
