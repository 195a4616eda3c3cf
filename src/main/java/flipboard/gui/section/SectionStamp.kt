/*
 * Immutable pairing of a section id with a Long timestamp.
 */
package flipboard.gui.section

class SectionStamp(val sectionId: String, val timestamp: Long)
