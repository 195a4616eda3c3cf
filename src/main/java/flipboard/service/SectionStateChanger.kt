/*
 * Copies a fetched feed section's fields onto its TOC entry and reports whether anything changed.
 * Fields that are null on the source are left as they are on the target, while the private and
 * blocking flags are always copied. The result is true only when some field differed and the
 * section is finished.
 */
package flipboard.service

import flipboard.model.FeedSection
import flipboard.model.TocSection

internal class SectionStateChanger(private val source: FeedSection, private val target: TocSection, private val section: Section,
                                   private val updateId: Long, private val forceUpdate: Boolean) : Account.StateChanger {
    override fun run(): Boolean {
        var changed = false
        var privateChanged = false
        // Each block compares before assigning, so the flags record a difference from the old
        // target value.
        source.remoteid?.let {
            if (target.remoteid != it) {
                changed = true
            }
            target.remoteid = it
        }

        val feedIsPrivate = source._private
        if (feedIsPrivate != target._private) {
            privateChanged = true
        }
        target._private = feedIsPrivate

        source.service?.let {
            if (target.service != it) {
                // A service change sets privateChanged, and title, description, image, userid and
                // feedType changes set blockedChanged; all three flags count the same in the
                // result.
                privateChanged = true
            }
            target.service = it
        }

        var blockedChanged = false
        val blockingAuthor = source.isBlockingAuthor
        if (target.isBlockingAuthor != blockingAuthor) {
            blockedChanged = true
        }
        target.isBlockingAuthor = blockingAuthor

        source.title?.let {
            if (target.title != it) {
                blockedChanged = true
            }
            target.title = it
        }

        source.description?.let {
            if (target.description != it) {
                blockedChanged = true
            }

            target.description = it
        }

        source.image?.let {
            if (target.imageUrl != it) {
                blockedChanged = true
            }
            target.imageUrl = it
        }

        source.userid?.let {
            if (target.userid != it) {
                blockedChanged = true
            }
            target.userid = it
        }

        source.feedType?.let {
            if (target.feedType != it) {
                blockedChanged = true
            }

            target.feedType = it
        }

        // A new title on a finished section returns true; the same change on an unfinished section
        // returns false.
        if ((changed || privateChanged || blockedChanged) && section.isFinished) {
            return true
        }
        return false
    }
}
