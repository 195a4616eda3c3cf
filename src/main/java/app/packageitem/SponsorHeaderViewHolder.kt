/*
 * Binds a SponsorHeaderItem into an inflated header row with a circular icon and a name.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.util.ImageManager

class SponsorHeaderViewHolder(parent: ViewGroup) : PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_sponsor_header, parent, false)) {
    private val icon: FLMediaView = itemView.findViewById(R.id.package_sponsor_header_icon)
    private val nameView: TextView = itemView.findViewById(R.id.package_sponsor_header_name)

    override fun bind(packageItem: PackageItem) {
        with(packageItem as SponsorHeaderItem) {
            // The icon is reset before each bind because recycled rows may still hold a previous
            // sponsor's image.
            icon.reset()
            val image = packageItem.image

            // With no image, the icon is hidden. Otherwise it is made visible again, since a
            // recycled row may have hidden it, and then loaded with a circle crop.
            if (image == null) {
                icon.visibility = View.GONE
            } else {
                icon.visibility = View.VISIBLE
                ImageManager.createLoader(itemView.context)
                        .circleCrop()
                        .load(image)
                        .into(icon)
            }

            nameView.text = name
        }
    }
}
