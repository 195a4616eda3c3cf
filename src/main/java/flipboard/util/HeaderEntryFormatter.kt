/*
 * Formats a header entry as "name=[v1, v2]", using the list's toString.
 */
package flipboard.util

internal object HeaderEntryFormatter : Function1<Map.Entry<String, List<String>>, String> {
    override fun invoke(entry: Map.Entry<String, List<String>>): String = "${entry.key}=${entry.value}"
}
