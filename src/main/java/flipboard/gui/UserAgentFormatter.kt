/*
 * Passes the input string to the shared user-agent formatting helper and returns its result.
 */
package flipboard.gui

import flipboard.util.FlipboardUtils

internal object UserAgentFormatter : (String) -> String {
    override fun invoke(input: String) = FlipboardUtils.formatFlipboardAndroidUserAgent(input)
}
