/*
 * Collapses an expanded or resized ad back to default. It snapshots the resize container into a
 * bitmap, moves the live web view back into the inline view, and slides the snapshot down.
 * CloseAnimationListener then removes the container.
 */
package flipboard.mraid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.animation.AnimationUtils
import android.widget.ImageView
import flipboard.app.R

/**
 * Contains logic for sliding the expanded view down.
 */
internal class SlideDownRunnable(val js: MraidView.MraidJavascriptInterface) : Runnable {
    override fun run() {
        if (js.mraidView.state == MraidView.State.EXPANDED ||
                js.mraidView.state == MraidView.State.RESIZED) {
            js.mraidView.state = MraidView.State.DEFAULT
        }

        // This clears the placeholder image that SlideUpRunnable left in the inline view, so the
        // web view can take its place.
        js.mraidView.removeAllViews()

        val bitmap = Bitmap.createBitmap(
                js.mraidView.resizeContainer.width,
                js.mraidView.resizeContainer.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // The snapshot must be drawn before the container is emptied, so the animation shows the
        // expanded content instead of a blank area.
        js.mraidView.resizeContainer.draw(canvas)
        js.mraidView.resizeContainer.removeAllViews()

        val image = ImageView(js.mraidView.context)
        image.setImageBitmap(bitmap)

        val parent = js.mraidView.resizeContainer
        parent.addView(image)

        js.mraidView.addView(js.mraidView.webView)

        val slideAnimation = AnimationUtils
                .loadAnimation(js.mraidView.context,
                        R.anim.mraid_slide_down)
        slideAnimation.setAnimationListener(CloseAnimationListener(this))
        js.mraidView.resizeContainer.startAnimation(slideAnimation)
    }
}
