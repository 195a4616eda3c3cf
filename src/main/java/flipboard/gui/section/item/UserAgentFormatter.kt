/*
 * Maps an asset version string to a user agent string through
 * FlipboardUtils.formatFlipboardAndroidUserAgent.
 */
package flipboard.gui.section.item

import flipboard.util.FlipboardUtils

object UserAgentFormatter : Function1<String, String> {
    override fun invoke(assetVersion: String): String {
        return FlipboardUtils.formatFlipboardAndroidUserAgent(assetVersion)
    }
}
