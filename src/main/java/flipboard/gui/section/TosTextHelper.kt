package flipboard.gui.section

import android.widget.TextView

/**
 * Shows the terms-of-use and privacy-policy agreement text on sign-in screens.
 */
object TosTextHelper {
    @JvmStatic
    fun setupTosText(textView: TextView, navFrom: String) = AvatarLoader.setupTermsText(textView, navFrom)
}
