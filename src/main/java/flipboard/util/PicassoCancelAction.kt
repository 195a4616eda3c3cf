/*
 * Cancels the Picasso request for the cancellation's target, using the loader's context.
 */
package flipboard.util

import com.squareup.picasso.Picasso

internal class PicassoCancelAction(
        private val cancellation: CancelImageLoad) : Function0<Unit> {

    override fun invoke() {
        Picasso.with(cancellation.loadTask.loader.context).cancelRequest(cancellation.target)
    }
}
