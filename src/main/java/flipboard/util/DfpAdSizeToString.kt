package flipboard.util

import flipboard.model.DfpAdSize

/**
 * Formats a banner size for the logs, e.g. "300x250".
 */
internal object DfpAdSizeToString : (DfpAdSize) -> String {
    override fun invoke(size: DfpAdSize): String = "${size.width}x${size.height}"
}
