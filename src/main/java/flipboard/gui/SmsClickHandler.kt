package flipboard.gui

import android.content.Intent
import android.net.Uri
import flipboard.util.getActivity

internal class SmsClickHandler(private val host: HomescreenMraidAdView) : (String) -> Unit {
    override fun invoke(url: String) {
        // The click is tracked first; ACTION_SENDTO with the sms: URL opens a messaging app
        // without sending anything.
        host.trackClick()
        host.getActivity().startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
    }
}
