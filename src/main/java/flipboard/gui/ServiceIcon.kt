package flipboard.gui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import flipboard.service.FlipboardManager

/**
 * A service's icon, loaded from [iconUrl]. It draws nothing until the image has arrived, then
 * redraws with it scaled into its bounds.
 */
class ServiceIcon(iconUrl: String?) : Drawable(), Target {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private var bitmap: Bitmap? = null
    private val size: Int
    private val source = Rect()

    init {
        val context = FlipboardManager.instance.appContext
        size = (32 * context.resources.displayMetrics.density).toInt()
        if (!iconUrl.isNullOrEmpty()) {
            // The drawable is the target, so it is held as long as the preference holds its icon.
            Picasso.with(context).load(iconUrl).into(this)
        }
    }

    override fun draw(canvas: Canvas) {
        val image = bitmap ?: return
        source.set(0, 0, image.width, image.height)
        canvas.drawBitmap(image, source, bounds, paint)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun onBitmapLoaded(loaded: Bitmap, from: Picasso.LoadedFrom) {
        bitmap = loaded
        invalidateSelf()
    }

    override fun onBitmapFailed(errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
