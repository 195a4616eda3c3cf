package flipboard.gui.section.cover

import io.reactivex.functions.Consumer

/**
 * Shows the section's current contributors on the cover.
 */
internal class ContributorsUpdateHandler(private val cover: SectionCover) : Consumer<List<CoverContributor>> {
    override fun accept(contributors: List<CoverContributor>) {
        cover.updateContributorAvatars(contributors)
    }
}
