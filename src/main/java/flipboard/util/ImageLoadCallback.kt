package flipboard.util

import android.widget.ImageView
import com.squareup.picasso.Callback

class ImageLoadCallback internal constructor(
        private val emitter: e.b.f_2<ImageView>,
        private val imageView: ImageView) : Callback {

    override fun onError() {
        emitter.a()
    }

    /**
     * The view goes to the emitter first, followed by the no-argument call.
     */
    override fun onSuccess() {
        emitter.a(imageView)
        emitter.a()
    }
}
