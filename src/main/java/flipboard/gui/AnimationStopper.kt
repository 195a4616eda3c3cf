/*
 * Stops the image view's current drawable on every flip event if that drawable is Animatable; any
 * other drawable is left alone.
 */
package flipboard.gui

import android.graphics.drawable.Animatable
import android.widget.ImageView
import flipboard.app.flipping.FlipEvents.FlipEvent
import io.reactivex.functions.Consumer

internal class AnimationStopper(private val imageView: ImageView) : Consumer<FlipEvent> {

	override fun accept(flipEvent: FlipEvent) {
		val drawable = imageView.drawable
		if (drawable is Animatable) {
			drawable.stop()
		}
	}

}
