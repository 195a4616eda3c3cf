package flipboard.util

import android.view.View
import android.widget.ImageView
import flipboard.app.R
import io.reactivex.Emitter
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * Clears the subscriber tag of the view only if it still belongs to the
 * emitter held by this load
 */
internal class ClearImageTagAction(private val holder: Ref.ObjectRef<Emitter<View>?>, private val imageView: ImageView) : Action {
	@Throws(Exception::class)
	override fun run() {
		// Identity check, so a newer load that retagged the view keeps its tag.
		if (holder.element === imageView.getTag(R.id.image_load_subscriber_tag)) {
			imageView.setTag(R.id.image_load_subscriber_tag, null)
		}
	}
}
