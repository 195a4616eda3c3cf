/*
 * Passes only section stamps whose sectionId equals the presenter's section remoteId, which is
 * read on each test.
 */
package flipboard.gui.section

import io.reactivex.functions.Predicate

internal class SectionMatchPredicate(private val owner: SectionPresenter) : Predicate<SectionStamp> {
    override fun test(it: SectionStamp): Boolean = it.sectionId == owner.section.remoteId
}
