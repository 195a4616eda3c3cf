package toolkit.json

/** JSON reading and writing with the app's Gson; see [app.json.JsonSerializationWrapper]. */
object JsonSerializationWrapper {
    @JvmStatic
    fun toJson(value: Any?): String? = app.json.JsonSerializationWrapper.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = app.json.JsonSerializationWrapper.fromJson(json, type)
}
