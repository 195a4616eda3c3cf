package flipboard.mraid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout

/**
 * Contains logic for making the view slide up in view.
 */
internal class SlideUpRunnable(private val js: MraidView.MraidJavascriptInterface) : Runnable {
    override fun run() {
        val bitmap = Bitmap.createBitmap(
                js.mraidView.webView.width,
                js.mraidView.webView.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        js.mraidView.webView.draw(canvas)

        val image = ImageView(js.mraidView.context)
        image.setImageBitmap(bitmap)

        js.mraidView.addView(image)

        js.mraidView.removeView(js.mraidView.webView)

        getResizeContainer(js.mraidView).removeAllViews()

        val slideAnimation = AnimationUtils
                .loadAnimation(js.mraidView.context,
                        AnimRes.mraid_slide_up)

        getResizeContainer(js.mraidView).animation = slideAnimation

        getResizeContainer(js.mraidView).layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        getResizeContainer(js.mraidView).addView(js.mraidView.webView)

        if (!isCustomCloseUsed(js.mraidView)) {
            js.addCloseButtonTo(getResizeContainer(js.mraidView))
        }

        (js.mraidView.context as Activity).addContentView(getResizeContainer(js.mraidView),
                RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
