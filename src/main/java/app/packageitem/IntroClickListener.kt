/*
 * On click, reads the holder's current introItem and passes its author section link, if non-null,
 * to onAuthorSectionLinkClicked; introItem is lateinit, so bind must run first.
 */
package app.packageitem

import android.view.View

internal class IntroClickListener(
    private val introHolder: PackageIntroViewHolder,
    private val actionHandler: PackageSectionView.ActionHandler
) : View.OnClickListener {

    override fun onClick(v: View) {
        introHolder.introItem.authorSectionLink?.let { sectionLink ->
            actionHandler.onAuthorSectionLinkClicked(sectionLink)
        }
    }
}
