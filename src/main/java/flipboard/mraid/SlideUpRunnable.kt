/*
 * Expands the ad into a full-screen overlay. A bitmap of the web view stays inline as a
 * placeholder, the web view moves into the resize container, and the container is added to the
 * content of the context, which must be an Activity.
 */
package flipboard.mraid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import flipboard.app.R

/**
 * Contains logic for making the view slide up in view.
 */
internal class SlideUpRunnable(private val js: MraidView.MraidJavascriptInterface) : Runnable {
    override fun run() {
        val bitmap = Bitmap.createBitmap(
                js.mraidView.webView.width,
                js.mraidView.webView.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        // The web view is drawn before it is removed, so the placeholder keeps its look and size
        // in the inline layout.
        js.mraidView.webView.draw(canvas)

        val image = ImageView(js.mraidView.context)
        image.setImageBitmap(bitmap)

        js.mraidView.addView(image)

        js.mraidView.removeView(js.mraidView.webView)

        js.mraidView.resizeContainer.removeAllViews()

        val slideAnimation = AnimationUtils
                .loadAnimation(js.mraidView.context,
                        R.anim.mraid_slide_up)

        // The animation is attached rather than started, so it plays once the container is drawn
        // after being added as content view.
        js.mraidView.resizeContainer.animation = slideAnimation

        js.mraidView.resizeContainer.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        js.mraidView.resizeContainer.addView(js.mraidView.webView)

        if (!js.mraidView.customCloseUsed) {
            js.addCloseButton(js.mraidView.resizeContainer)
        }

        (js.mraidView.context as Activity).addContentView(js.mraidView.resizeContainer,
                RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
