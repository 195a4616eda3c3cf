/*
 * Adapts a FlipLogger into a String-to-Unit function that logs each message at debug level.
 */
package flipboard.service

import flipboard.util.FlipLogger

internal class LogFunction(private val logger: FlipLogger) : Function1<String, Unit> {
    override fun invoke(msg: String) {
        logger.debug(msg)
    }
}
