package flipboard.util

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import flipboard.service.FlipboardManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Loads the image at [url] with the settings of the generic [ImageManager.Loader] and sends the
 * resulting [Bitmap] to the emitter. The [ImageLoadTarget] is kept in [ImageManager] while loading,
 * and the Picasso request is cancelled when the emitter is cancelled.
 *
 * @param loader the generic image request we're completing.
 * @param url the url of the image we're loading.
 */
internal class BitmapLoadSubscriber<T>(
        val loader: ImageManager.Loader,
        val url: String?,
        private val width: Int,
        private val height: Int) : ObservableOnSubscribe<Bitmap> {

    /**
     * Builds the Picasso request from the loader's options, size and optional FrameTransform
     * before starting it.
     */
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        val request = Picasso.with(loader.context).load(url)

        request.priority(loader.priority)
        loader.applyTransformations(width, height, request)

        if (loader.isSizeSet) {
            request.transform(SizeTransformation(loader.width, loader.height))
        }

        // ARGB_8888 uses 4 bytes per pixel and RGB_565 uses 2. A 100x100 bitmap is therefore
        // 40,000 or 20,000 bytes.
        request.config(if (loader.hasAlpha) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)

        val imageLoadTarget = ImageLoadTarget(this, emitter)
        // The cancellable is set before the load starts, so disposing mid-load cancels the
        // request.
        emitter.setCancellable(CancelImageLoad(this, imageLoadTarget))

        // Picasso holds targets weakly, so the target is kept in pendingTargets until it finishes.
        // Picasso only starts loads on the main thread.
        ImageManager.pendingTargets.add(imageLoadTarget)
        FlipboardManager.instance.postToMainThread(StartPicassoLoad(request, imageLoadTarget))
    }
}
