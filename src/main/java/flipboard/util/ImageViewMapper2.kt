package flipboard.util

import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * Each apply builds an ImageLoadEmitter that shares this mapper's holder, loader and image view.
 */
internal class ImageViewMapper2(val loader: ImageManager.Loader, val holder: Ref.ObjectRef<e.b.f_2<View>>, val imageView: ImageView) : e.b.d.f_2<ImageView, e.b.p<View>> {
	override fun apply(view: ImageView): e.b.p<View> {
		return e.b.p.a(ImageLoadEmitter(this, view))
	}
}
