package flipboard.util

import flipboard.service.Section

/**
 * Flips the section's blocking-author flag, so running it twice restores the original value.
 */
internal class ToggleSectionAction(private val section: Section) : e.b.d.a_2 {
	@Throws(Exception::class)
	override fun run() {
		section.setBlockingAuthor(!section.isBlockingAuthor())
	}
}
