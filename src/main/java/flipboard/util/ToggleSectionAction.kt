/*
 * Flips the section's block-author flag to the opposite of its current value.
 */
package flipboard.util

import flipboard.service.Section
import io.reactivex.functions.Action

internal class ToggleSectionAction(private val section: Section) : Action {
	@Throws(Exception::class)
	override fun run() {
		section.setBlockingAuthor(!section.isBlockingAuthor())
	}
}
