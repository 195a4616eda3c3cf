/*
 * Maps each image view to a new Observable whose subscription runs ImageLoadEmitter, sharing this
 * mapper's loader, emitter holder and tagged image view.
 */
package flipboard.util

import android.view.View
import android.widget.ImageView
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class ImageViewMapper2(val loader: ImageManager.Loader, val holder: Ref.ObjectRef<Emitter<View>?>, val imageView: ImageView) : Function<ImageView, Observable<View>> {
	override fun apply(view: ImageView): Observable<View> {
		return Observable.create(ImageLoadEmitter(this, view))
	}
}
