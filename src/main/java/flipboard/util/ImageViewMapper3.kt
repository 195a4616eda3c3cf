/*
 * An Rx map step that ignores the drawable and emits the ImageView it was built with, so later
 * steps receive the view.
 */
package flipboard.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import io.reactivex.functions.Function

internal class ImageViewMapper3<T, R>(private val imageView: ImageView) :
		Function<Drawable, ImageView> {

	override fun apply(drawable: Drawable): ImageView {
		return imageView
	}
}
