/*
 * Passes only stamps whose sectionId equals the owner's section remoteId, which is read again on
 * each test.
 */
package app.packageitem

import flipboard.gui.section.SectionStamp
import io.reactivex.functions.Predicate

internal class SectionMatchPredicate(private val owner: PackageSectionView) : Predicate<SectionStamp> {

    override fun test(sectionStamp: SectionStamp): Boolean {
        return sectionStamp.sectionId == owner.section.remoteId
    }
}
