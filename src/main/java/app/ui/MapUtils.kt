package app.ui

import com.google.gson.GsonBuilder
import java.io.File
import java.net.URLEncoder
import java.util.Locale

/**
 * Typed reads from JSON-style maps (as parsed by Gson: numbers as Double, nested objects as maps)
 * and a few small list and string helpers. The map readers are also extensions, for use inside
 * `with(map) { ... }`.
 */
object MapUtils {

    @JvmStatic
    fun getBoolean(map: Map<String, *>?, key: String, defaultValue: Boolean): Boolean = map.getBooleanValue(key, defaultValue)

    @JvmName("getBooleanOf")
    fun Map<String, *>?.getBoolean(key: String, defaultValue: Boolean): Boolean = getBooleanValue(key, defaultValue)

    private fun Map<String, *>?.getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        return when (val value = this?.get(key)) {
            is Boolean -> value
            is String -> value.toBoolean()
            is Number -> value.toDouble() != 0.0
            else -> defaultValue
        }
    }

    @JvmStatic
    fun getString(map: Map<String, *>?, key: String, defaultValue: String?): String? = map.getStringValue(key, defaultValue)

    @JvmName("getStringOf")
    fun Map<String, *>?.getString(key: String, defaultValue: String?): String? = getStringValue(key, defaultValue)

    /** Whole numbers read back without the ".0" that Gson's doubles would give. */
    private fun Map<String, *>?.getStringValue(key: String, defaultValue: String?): String? {
        return when (val value = this?.get(key)) {
            null -> defaultValue
            is Double -> if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else value.toString()
            else -> value.toString()
        }
    }

    /** The map under [key]; empty when there is none. */
    @JvmStatic
    fun getMap(map: Map<String, *>?, key: String): Map<String, Any> {
        @Suppress("UNCHECKED_CAST")
        return map?.get(key) as? Map<String, Any> ?: emptyMap()
    }

    @JvmStatic
    fun getNestedMap(map: Map<String, *>?, key: String): Map<String, Any> = getMap(map, key)

    @JvmStatic
    fun <V> get(map: Map<String, V>?, key: String, defaultValue: V?): V? = map?.get(key) ?: defaultValue

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()

    /** At most [maxLength] characters of [text]. */
    @JvmStatic
    fun truncate(text: String?, maxLength: Int): String? =
            if (text == null || text.length <= maxLength) text else text.substring(0, maxLength)

    /** A readable, indented JSON description of a model object. */
    @JvmStatic
    fun describe(value: Any?): String = GsonBuilder().setPrettyPrinting().create().toJson(value)

    @JvmStatic
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    @JvmStatic
    fun <T> listOf(vararg items: T): List<T> = items.toList()

    @JvmStatic
    fun <T> asList(items: Array<out T>): List<T> = items.toList()

    @JvmStatic
    fun <T> toList(items: Array<out T>): MutableList<T> = items.toMutableList()

    /** The total size in bytes of a file, or of the files under a folder. */
    @JvmStatic
    fun sizeOf(file: File): Long {
        if (file.isFile) {
            return file.length()
        }
        return file.listFiles()?.fold(0L) { sum, child -> sum + sizeOf(child) } ?: 0L
    }

    /** For example 15728640 gives "15 MB". */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%d %s", Math.round(value), units[unit])
    }
}
