package flipboard.util

import android.view.View
import android.widget.ImageView
import flipboard.app.R
import kotlin.jvm.internal.Ref

/**
 * Clears the subscriber tag of the view only if it still belongs to the
 * emitter held by this load
 */
internal class ClearImageTagAction(private val holder: Ref.ObjectRef<e.b.f_2<View>>, private val imageView: ImageView) : e.b.d.a_2 {
	@Throws(Exception::class)
	override fun run() {
		// Identity check, so a newer load that retagged the view keeps its tag.
		if (holder.element === imageView.getTag(R.id.image_load_subscriber_tag)) {
			imageView.setTag(R.id.image_load_subscriber_tag, null)
		}
	}
}
