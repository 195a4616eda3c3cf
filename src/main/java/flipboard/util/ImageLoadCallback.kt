/*
 * Bridges a Picasso callback to an Rx emitter: success emits the image view and completes, while
 * failure completes with no item and no error.
 */
package flipboard.util

import android.widget.ImageView
import android.view.View
import com.squareup.picasso.Callback
import io.reactivex.Emitter

class ImageLoadCallback internal constructor(
        private val emitter: Emitter<View>,
        private val imageView: ImageView) : Callback {

    override fun onError() {
        emitter.onComplete()
    }

    override fun onSuccess() {
        emitter.onNext(imageView)
        emitter.onComplete()
    }
}
