package flipboard.util

import flipboard.service.FlipboardManager
import io.reactivex.functions.Cancellable

internal class CancelImageLoad(
        val loadTask: BitmapLoadSubscriber<*>,
        val target: ImageLoadTarget) : Cancellable {

    override fun cancel() {
        // Cancellation is run through FlipboardManager.execute rather than inline in cancel().
        FlipboardManager.instance.execute(PicassoCancelAction(this))
    }
}
