/*
 * RecyclerView holder base; each subclass fills its views from a PackageItem in bind.
 */
package app.packageitem

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(packageItem: PackageItem)
}
