package flipboard.toolbox.persist

import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type

/**
 * Turns values into bytes and back, for a persister.
 */
interface Serializer {
    fun serialize(value: Any?, out: OutputStream)

    fun <T> deserialize(input: InputStream, type: Type): T?
}
