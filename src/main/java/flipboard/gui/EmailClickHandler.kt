/*
 * Handles an email link from the host ad view: records the click, then starts an ACTION_SENDTO
 * activity with the parsed URL as data.
 */
package flipboard.gui

import android.content.Intent
import android.net.Uri
import flipboard.util.getActivity

internal class EmailClickHandler(private val host: HomescreenMraidAdView) : (String) -> Unit {
    override fun invoke(url: String) {
        host.trackClick()
        host.getActivity().startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
    }

}
