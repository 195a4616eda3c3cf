package flipboard.gui.board

import android.view.View
import flipboard.util.IntentFactory

/**
 * The header's settings button opens the settings screen.
 */
internal class OpenSettingsListener(private val page: ProfilePageView) : View.OnClickListener {
    override fun onClick(view: View) {
        IntentFactory.openSettings(page.context, 0)
    }
}
