/*
 * Shared predicate that passes an image view only when both its width and height are positive.
 */
package flipboard.util

import android.widget.ImageView
import io.reactivex.functions.Predicate

internal class ImageViewSizePredicate : Predicate<ImageView> {
    companion object {
        @JvmField
        val INSTANCE = ImageViewSizePredicate()
    }

    override fun test(it: ImageView): Boolean {
        return it.width > 0 && it.height > 0
    }
}
