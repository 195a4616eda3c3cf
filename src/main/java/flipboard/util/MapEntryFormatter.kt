/*
 * Formats a map entry as key=value; a null value prints as "null".
 */
package flipboard.util

internal object MapEntryFormatter : (Map.Entry<String, Any?>) -> String {
    override fun invoke(entry: Map.Entry<String, Any?>): String {
        return entry.key + "=" + entry.value
    }
}
