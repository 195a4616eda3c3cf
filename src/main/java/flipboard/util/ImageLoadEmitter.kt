/*
 * On subscribe, stores the emitter in the mapper's shared holder and as the mapper image view's
 * tag, the pair ClearImageTagAction later compares, then starts the Picasso load with it.
 */
package flipboard.util

import android.view.View
import android.widget.ImageView
import flipboard.app.R
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ImageLoadEmitter(private val mapper: ImageViewMapper2, private val imageView: ImageView) : ObservableOnSubscribe<View> {
	override fun subscribe(emitter: ObservableEmitter<View>) {
		val holder = mapper.holder.apply {
			element = emitter
		}
		mapper.imageView.setTag(R.id.image_load_subscriber_tag, emitter)
		mapper.loader.loadPicasso(imageView, holder.element)
	}
}
