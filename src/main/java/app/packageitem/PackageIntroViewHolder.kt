/*
 * Intro row holder. It inflates the intro layout and attaches one IntroClickListener to the author
 * name at construction. Each bind stores the IntroPackageItem and fills the text, author name and
 * author description. The listener reads introItem when clicked, so it follows the latest bind.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.setTextOrHide

class PackageIntroViewHolder(
    parent: ViewGroup,
    actionHandler: PackageSectionView.ActionHandler
) : PackageViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.package_item_intro, parent, false)
) {
    private val text: TextView = itemView.findViewById(R.id.package_item_intro_text)
    private val authorName: TextView = itemView.findViewById(R.id.package_item_intro_author_name)
    private val authorDescription: TextView = itemView.findViewById(R.id.package_item_intro_author_description)

    internal lateinit var introItem: IntroPackageItem

    init {
        authorName.setOnClickListener(IntroClickListener(this, actionHandler))
    }

    override fun bind(packageItem: PackageItem) {
        // Throws for any item that is not an IntroPackageItem.
        introItem = packageItem as IntroPackageItem

        text.setText(introItem.text)
        setTextOrHide(authorName, introItem.authorName)
        setTextOrHide(authorDescription, introItem.authorDescription)
    }
}
