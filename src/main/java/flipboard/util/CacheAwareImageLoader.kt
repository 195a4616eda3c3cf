/*
 * Turns a from-cache flag into the observable of views that the caller waits on.
 */
package flipboard.util

import android.view.View
import android.widget.ImageView
import flipboard.gui.FLMediaView
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class CacheAwareImageLoader(
        private val loader: ImageManager.Loader,
        private val imageView: ImageView,
        private val mediaView: FLMediaView) : Function<Boolean, Observable<out View>> {

    override fun apply(fromCache: Boolean): Observable<out View> {
        return if (fromCache) {
            loader.loadView(imageView)
        } else {
            loader.loadView(imageView).subscribe(ImageManager.LoggingSubscriber())
            mediaView.setOnDemandImageUrl(loader as ImageManager.CompleteLoader)

            Observable.just(imageView)
        }
    }
}
