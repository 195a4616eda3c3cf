/*
 * Delegates each call to GsonHelper, turning a null JSON string into null, or an empty list for
 * fromJsonList, before GsonHelper is reached. toJson, writeJson and readLinesAs pass their
 * arguments through unchanged.
 */
package app.json

import java.io.InputStream
import java.io.OutputStream

/**
 * GsonHelper for Kotlin callers: the same shared Gson, with [TypeToken] forms for generic types.
 */
object JsonSerializationWrapper {

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = if (json == null) null else GsonHelper.fromJson(json, type)

    @JvmStatic
    fun <T> fromJson(json: String?, typeToken: TypeToken<T>): T? = if (json == null) null else GsonHelper.fromJsonWithType(json, typeToken)

    /**
     * Callers always get a list here: null json gives emptyList() rather than null.
     */
    @JvmStatic
    fun <T> fromJsonList(json: String?, typeToken: TypeToken<List<T>>): List<T> =
            if (json == null) emptyList() else GsonHelper.fromJsonList(json, typeToken)

    @JvmStatic
    fun toJson(value: Any?): String? = GsonHelper.toJson(value)

    @JvmStatic
    fun writeJson(value: Any?, stream: OutputStream) = GsonHelper.writeJson(value, stream)

    @JvmStatic
    fun <T> readLinesAs(stream: InputStream, type: Class<T>): JsonIterator<T> = GsonHelper.readLinesAs(stream, type)
}
