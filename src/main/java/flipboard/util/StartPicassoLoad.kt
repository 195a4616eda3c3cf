package flipboard.util

import com.squareup.picasso.RequestCreator

internal class StartPicassoLoad(
        private val creator: RequestCreator,
        private val target: ImageLoadTarget) : Function0<Unit> {

    override fun invoke() {
        // Starts the load into the target. BitmapLoadSubscriber posts this to the main thread.
        creator.into(target)
    }
}
