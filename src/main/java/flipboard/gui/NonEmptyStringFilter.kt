/*
 * Returns a new list holding only the non-empty strings produced by f.a.n.e.
 */
package flipboard.gui

internal object NonEmptyStringFilter : (Collection<String>) -> List<String> {

	override fun invoke(strings: Collection<String>): List<String> {
		return f.a.n.e(strings).asSequence().filter { it.isNotEmpty() }.toList()
	}
}
