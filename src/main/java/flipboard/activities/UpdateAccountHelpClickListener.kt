/*
 * On click, opens the configured account help URL after FlipboardManager localizes it, with no
 * title and "profile" as the last argument.
 */
package flipboard.activities

import android.view.View
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory

internal class UpdateAccountHelpClickListener(private val activity: UpdateAccountActivity) : View.OnClickListener
{
    override
    fun onClick(v: View)
    {
        IntentFactory.openUrl(activity, null, FlipboardManager.instance.localizeUrl(ConfigStore.config.accountHelpURLString), "profile")
    }
}
