/*
 * Looks up an id inside the holder's itemView; bindViewHolderProperty and bindViewHolderViews use
 * it as their finder.
 */
package flipboard.gui

import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView.ViewHolder
import android.view.View

internal object ViewHolderFindViewFunction : (ViewHolder, Int) -> View {
    override operator fun invoke(viewHolder: ViewHolder, @IdRes id: Int): View {
        return viewHolder.itemView.findViewById(id)
    }
}
