package app.ui.carousel

/** A carousel page that can play a video by itself when it becomes the current page. */
interface CarouselPage {
    fun canAutoPlay(): Boolean

    /** Starts playing when [allowed]; answers whether it started. */
    fun startAutoPlayIfAllowed(allowed: Boolean): Boolean
}
