/*
 * On click, opens the configured terms of use URL, titled with the about screen's terms of use
 * string and passing "about" as the last argument.
 */
package flipboard.activities

import android.view.View
import flipboard.app.R
import flipboard.service.ConfigStore
import flipboard.util.IntentFactory

internal class TermsOfUseClickListener(private val activity: AboutActivity) : View.OnClickListener
{
    override
    fun onClick(v: View)
    {
        IntentFactory.openUrl(activity, activity.getString(R.string.about_screen_terms_of_use), ConfigStore.config.termsOfUseURLString, "about")
    }
}
