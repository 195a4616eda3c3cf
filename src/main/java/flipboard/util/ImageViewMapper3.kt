package flipboard.util

import android.graphics.drawable.Drawable
import android.widget.ImageView

internal class ImageViewMapper3<T, R>(private val imageView: ImageView) :
		e.b.d.f_2<Drawable, ImageView> {

	/**
	 * Ignores the drawable and passes on the image view it was built with.
	 */
	override fun apply(drawable: Drawable): ImageView {
		return imageView
	}
}
