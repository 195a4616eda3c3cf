package app.media

import android.content.Context

/**
 * Setup of the media module: the application context, the session id for playback reports and
 * the reporter that playback errors go to.
 */
object SearchMoreItem {

    var appContext: Context? = null
        private set

    var sessionId: String? = null
        private set

    private var errorReporter: ((Throwable, String) -> Unit)? = null

    @JvmStatic
    fun initialize(context: Context, sessionId: String?, errorReporter: (Throwable, String) -> Unit) {
        this.appContext = context.applicationContext
        this.sessionId = sessionId
        this.errorReporter = errorReporter
    }

    /** Hands a playback error to the reporter given at initialization; before that it is dropped. */
    @JvmStatic
    fun reportError(error: Throwable, message: String) {
        errorReporter?.invoke(error, message)
    }
}
