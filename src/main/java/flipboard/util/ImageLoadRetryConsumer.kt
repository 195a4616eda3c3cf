/*
 * Starts the loader into the view again on every layout change event it receives; the event's
 * contents are ignored.
 */
package flipboard.util

import android.widget.ImageView
import com.jakewharton.rxbinding2.view.ViewLayoutChangeEvent
import io.reactivex.functions.Consumer

internal class ImageLoadRetryConsumer<T>(
        private val loader: ImageManager.Loader,
        private val view: ImageView) : Consumer<ViewLayoutChangeEvent> {

    override fun accept(event: ViewLayoutChangeEvent) {
        loader.into(view)
    }
}
