/*
 * Opens the localized account help web page from a dialog button tap, passing the login activity
 * and its navigation source to the launcher.
 */
package flipboard.activities

import android.content.DialogInterface
import flipboard.service.FlipboardManager
import flipboard.service.getConfig
import flipboard.util.WebPageLauncher

internal class AccountHelpClickListener(private val activity: AccountLoginActivity, private val message: String): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        WebPageLauncher.openUrl(activity, null, FlipboardManager.instance.localizeUrl(getConfig().accountHelpURLString), AccountLoginActivity.getNavFrom(activity))
    }
}
