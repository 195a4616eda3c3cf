package flipboard.app.screenshot

/** A view holding a screenshot of a page, told when the real content has been shown. */
interface ScreenshotListener {
    fun onShown()
}
