/*
 * Puts a loaded drawable into its ImageView and decides whether an animated drawable should start
 * playing.
 */
package flipboard.util

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.ui.ActivityUtils
import flipboard.app.screenshot.ScreenshotListener
import io.reactivex.functions.Consumer

internal class ImageLoadResultConsumer<T>(private val loader: ImageManager.Loader,
                                 private val url: String,
                                 private val imageView: ImageView) : Consumer<Drawable> {

    override fun accept(drawable: Drawable) {
        ImageManager.logger.debug("Got result for url: %s", url)
        imageView.setImageDrawable(drawable)
        // Drawables that are not Animatable are only set.
        if (drawable is Animatable) {
            var shouldAnimate = true
            val mediaView = loader.mediaView
            // With a mediaView, animation also needs that view attached. Its ScreenshotListener
            // ancestor, if there is one, is told the image is shown, and its progress is set to
            // full. Without a mediaView, only on-screen visibility decides.
            if (mediaView != null) {
                shouldAnimate = mediaView.isAttached()
                ActivityUtils.findAncestorOfType(mediaView, ScreenshotListener::class.java)?.onShown()
                mediaView.setDownloadProgress(1.0f)
            }
            // A drawable loaded into an ImageView that is not shown on screen is left unstarted.
            if (shouldAnimate && ActivityUtils.isShownOnScreen(imageView)) {
                drawable.start()
            }
        }
    }
}
