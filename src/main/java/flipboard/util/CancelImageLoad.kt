package flipboard.util

import flipboard.service.FlipboardManager
import io.reactivex.functions.Cancellable

internal class CancelImageLoad(
        val loadTask: BitmapLoadSubscriber<*>,
        val target: ImageLoadTarget) : Cancellable {

    override fun cancel() {
        // Cancellation is posted to the main thread, where Picasso requires it, rather than run
        // inline in cancel().
        FlipboardManager.instance.postToMainThread(PicassoCancelAction(this))
    }
}
