package flipboard.json

import app.json.GsonHelper

/**
 * JSON text of values, with the app's shared Gson.
 */
object JsonHelper {
    @JvmStatic
    fun toJson(value: Any?): String = GsonHelper.toJson(value) ?: "null"
}
