package flipboard.util

/**
 * The app's logger under the name some callers use.
 */
typealias DebugLog = FlipLogger
