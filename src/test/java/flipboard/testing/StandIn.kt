package flipboard.testing

import android.content.Context
import standin.api.ApiServer

/**
 * The stand-in API server: one for the test run, reset to its data files for each test, and the
 * app's preference that points at it.
 */
object StandIn {
    val server: ApiServer by lazy { ApiServer().also { it.start() } }

    fun start(context: Context) {
        server.reset()
        context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit()
                .putString("server_baseurl", server.baseUrl)
                .commit()
    }
}
