package flipboard.util

import android.widget.ImageView
import io.reactivex.functions.Predicate

internal class LoadedImageSizePredicate<T>(
        private val view: ImageView) : Predicate<c.g.b.b.d_2> {

    /**
     * The event is ignored. This passes only while the view has non-zero width and height.
     */
    override fun test(it: c.g.b.b.d_2): Boolean {
        return view.width > 0 && view.height > 0
    }
}
