package flipboard.service

import app.ads.ImpressionListener

/**
 * Tells the listener, on the main thread, that the ad impression was logged.
 */
internal class ImpressionCallback(private val listener: ImpressionListener?) : () -> Unit {
    override fun invoke() {
        listener?.onImpressionLogged()
    }
}
