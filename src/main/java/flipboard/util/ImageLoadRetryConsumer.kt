package flipboard.util

import android.widget.ImageView
import io.reactivex.functions.Consumer

internal class ImageLoadRetryConsumer<T>(
        private val loader: ImageManager.Loader,
        private val view: ImageView) : Consumer<c.g.b.b.d_2> {

    override fun accept(event: c.g.b.b.d_2) {
        // The event is ignored. Each one restarts loading the image into the view.
        loader.loadImage(view)
    }
}
