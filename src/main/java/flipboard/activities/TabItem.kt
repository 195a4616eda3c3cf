/*
 * Sealed base for tab items, passing id and label straight to SectionMessage.
 */
package flipboard.activities

sealed class TabItem(val id: Int, val label: String) : SectionMessage(id, label)
