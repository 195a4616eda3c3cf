/*
 * Layout-event filter that ignores the event and passes only while the captured view has positive
 * width and height.
 */
package flipboard.util

import android.widget.ImageView
import io.reactivex.functions.Predicate

internal class LoadedImageSizePredicate<T>(
        private val view: ImageView) : Predicate<com.jakewharton.rxbinding2.view.ViewLayoutChangeEvent> {

    override fun test(it: com.jakewharton.rxbinding2.view.ViewLayoutChangeEvent): Boolean {
        return view.width > 0 && view.height > 0
    }
}
