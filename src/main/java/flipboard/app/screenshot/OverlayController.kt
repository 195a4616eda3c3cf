package flipboard.app.screenshot

/** Something drawn over an activity that follows the activity's pause, resume and destroy. */
interface OverlayController {
    fun pause()
    fun resume()
    fun destroy()
}
