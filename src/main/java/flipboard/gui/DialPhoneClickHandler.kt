/*
 * Handles a phone link from the host ad view: records the click, then opens the dial screen with
 * the URL parsed as the intent data.
 */
package flipboard.gui

import android.content.Intent
import android.net.Uri
import flipboard.util.getActivity

internal class DialPhoneClickHandler(private val host: HomescreenMraidAdView) : (String) -> Unit {
    override fun invoke(url: String) {
        host.trackClick()
        host.getActivity().startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
    }

}
