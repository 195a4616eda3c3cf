package flipboard.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import flipboard.gui.FLMediaView
import flipboard.util.ImageLoader
import io.reactivex.functions.Consumer

internal class ImageBitmapListener(private val activity: ImagePopupActivity, private val mediaView: FLMediaView) :
    Consumer<Bitmap> {

    override fun accept(bitmap: Bitmap) {
        // The bitmap is set first, so the container has an image to show.
        mediaView.setBitmap(bitmap)

        val container = ImagePopupActivity.getPopupViewContainer(activity)
        container?.show()

        // load the image, with the bitmap as a placeholder
        ImageLoader.getImageManager(mediaView.context)
            .placeholder(BitmapDrawable(activity.resources, bitmap))
            .crossFade()
            .load(ImagePopupActivity.getImageUrl(activity)).let {
            if (it.isValid()) {
                it.into(mediaView)
            }
        }
    }
}

/** The popup's image arrived: it is shown and zoomed in (the same listener). */
internal typealias ImageLoadSuccessListener = ImageBitmapListener
