/*
 * Writes values to a stream as JSON and reads them back as a given, possibly generic, Type, both
 * through GsonHelper; open for subclasses.
 */
package flipboard.json

import app.json.GsonHelper
import flipboard.toolbox.persist.Serializer
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type

/**
 * Stores values as JSON, with the app's shared Gson.
 */
open class GsonSerializer : Serializer {
    override fun serialize(value: Any?, out: OutputStream) {
        GsonHelper.writeJson(value, out)
    }

    override fun <T> deserialize(input: InputStream, type: Type): T? = GsonHelper.fromJsonStreamType(input, type)
}
