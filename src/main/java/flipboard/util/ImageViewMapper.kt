/*
 * Rx mapper that ignores its input and always returns the stored image view.
 */
package flipboard.util

import android.widget.ImageView
import io.reactivex.functions.Function

internal class ImageViewMapper<T : Any, R>(
        private val imageView: ImageView) : Function<T, ImageView> {

    override fun apply(it: T): ImageView = imageView
}
