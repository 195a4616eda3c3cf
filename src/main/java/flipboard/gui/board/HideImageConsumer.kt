/*
 * Hides the holder's title view, setting it to GONE, whenever a view is emitted.
 */
package flipboard.gui.board

import android.view.View
import io.reactivex.functions.Consumer

internal class HideImageConsumer<T>(private val holder: SlidingTitleLayout.ImageViewHolder) : Consumer<View> {
    override fun accept(t: View) {
        holder.titleView.visibility = View.GONE
    }
}
