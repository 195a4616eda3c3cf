package flipboard.gui.section.item

import android.content.Intent
import android.net.Uri
import flipboard.util.activity

internal class SendEmailAction(private val owner: MraidAdItemView) : Function1<String, Unit> {
    override fun invoke(emailUrl: String) {
        owner.reportClick()
        // ACTION_SENDTO opens a composer for the given address URI. The click is reported first.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(emailUrl))
        owner.activity.startActivity(intent)
    }
}
