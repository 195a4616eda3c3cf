/*
 * Passes reason 2 and the given title to SectionMessage.
 */
package flipboard.activities

class TitledSectionActivity(title: String?) : SectionMessage(2, title)
