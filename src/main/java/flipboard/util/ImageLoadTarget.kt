/*
 * Picasso target that passes a bitmap load to the Rx emitter from BitmapLoadSubscriber, then
 * removes itself from ImageManager.pendingTargets, which holds it until the load finishes.
 */
package flipboard.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.ObservableEmitter

class ImageLoadTarget internal constructor(
        internal val task: BitmapLoadSubscriber<*>,
        internal val emitter: ObservableEmitter<Bitmap>) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        emitter.onNext(bitmap)
        emitter.onComplete()
        ImageManager.pendingTargets.remove(this)
    }

    override fun onBitmapFailed(drawable: Drawable?) {
        // The error names both the subscriber's url and the loader's url.
        val exception = IllegalStateException("Error loading url: ${task.url} or ${task.loader.url}")
        exception.printStackTrace()

        emitter.onError(exception)
        ImageManager.pendingTargets.remove(this)
    }

    override fun onPrepareLoad(drawable: Drawable?) { }
}
