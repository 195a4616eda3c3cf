package flipboard.gui.section.item

import android.content.Intent
import android.net.Uri
import flipboard.util.activity

internal class SendSmsAction(private val owner: MraidAdItemView) : Function1<String, Unit> {
    override fun invoke(smsUrl: String) {
        owner.reportClick()
        // ACTION_SENDTO with the sms: URL opens a messaging app. The click is reported first.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(smsUrl))
        owner.activity.startActivity(intent)
    }
}
