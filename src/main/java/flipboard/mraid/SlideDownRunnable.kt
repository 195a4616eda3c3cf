package flipboard.mraid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.animation.AnimationUtils
import android.widget.ImageView

/**
 * Contains logic for sliding the expanded view down.
 */
internal class SlideDownRunnable(val js: MraidView.MraidJavascriptInterface) : Runnable {
    override fun run() {
        if (getState(js.mraidView) == MraidView.State.EXPANDED ||
                getState(js.mraidView) == MraidView.State.RESIZED) {
            setState(js.mraidView, MraidView.State.DEFAULT)
        }

        js.mraidView.removeAllViews()

        val bitmap = Bitmap.createBitmap(
                getResizeContainer(js.mraidView).width,
                getResizeContainer(js.mraidView).height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        getResizeContainer(js.mraidView).draw(canvas)
        getResizeContainer(js.mraidView).removeAllViews()

        val image = ImageView(js.mraidView.context)
        image.setImageBitmap(bitmap)

        val parent = getResizeContainer(js.mraidView)
        parent.addView(image)

        js.mraidView.addView(js.mraidView.webView)

        val slideAnimation = AnimationUtils
                .loadAnimation(js.mraidView.context,
                        AnimRes.mraid_slide_down)
        slideAnimation.setAnimationListener(CloseAnimationListener(this))
        getResizeContainer(js.mraidView).startAnimation(slideAnimation)
    }
}
