package flipboard.gui.personal

import android.view.View
import io.reactivex.functions.Consumer

/**
 * Once the item's image has loaded, the gradient shows so the title stays readable over it.
 */
internal class ImageLoadedConsumer(private val tile: TocGridTile) : Consumer<Any> {
    override fun accept(loaded: Any) {
        TocGridTile.peekGradientOverlayView(tile).visibility = View.VISIBLE
    }
}
