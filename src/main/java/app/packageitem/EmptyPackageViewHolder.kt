package app.packageitem

import android.view.View
import android.view.ViewGroup

/** View holder without any content to bind. */
class EmptyPackageViewHolder internal constructor(val parent: ViewGroup, view: View) : PackageViewHolder(view) {
    /**
     * Intentionally empty; this holder's view never depends on the item.
     */
    override fun bind(packageItem: PackageItem) {
        // nothing to bind
    }
}
