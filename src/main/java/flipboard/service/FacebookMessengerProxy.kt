package flipboard.service

import android.content.Intent
import android.content.pm.PackageManager
import flipboard.model.FeedItem

/**
 * Shares items to the Messenger app, when it is installed.
 */
object FacebookMessengerProxy {
    private const val MESSENGER_PACKAGE = "com.facebook.orca"

    /** Whether the Messenger app is installed. */
    val isEnabled: Boolean
        get() = try {
            FlipboardManager.instance.appContext.packageManager.getPackageInfo(MESSENGER_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    val canForwardToMessenger: Boolean get() = isEnabled

    /** Opens Messenger with the item's title and link. */
    fun share(section: Section, item: FeedItem) {
        val context = FlipboardManager.instance.appContext
        val text = listOfNotNull(item.title, item.sourceURL).joinToString("\n")
        val intent = Intent(Intent.ACTION_SEND)
                .setPackage(MESSENGER_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
