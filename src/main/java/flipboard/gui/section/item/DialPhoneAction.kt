/*
 * Reports a click on the MRAID ad, then opens the dialer with the given URL through an ACTION_DIAL
 * intent.
 */
package flipboard.gui.section.item

import android.content.Intent
import android.net.Uri
import flipboard.util.activity

internal class DialPhoneAction(private val owner: MraidAdItemView) : Function1<String, Unit> {
    override fun invoke(dialUrl: String) {
        owner.reportClick()
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(dialUrl))
        owner.activity.startActivity(intent)
    }
}
