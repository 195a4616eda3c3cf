package flipboard.activities

import android.arch.lifecycle.ViewModel

/**
 * Activity-scoped state of a [FlipboardActivity] that survives configuration changes: the
 * listeners waiting for activity results and the saved auto-rotate setting.
 */
open class FlipboardViewModel : ViewModel() {
    /** Listeners of pending startActivityForResult() calls, by request code. Created lazily. */
    var activityResultListeners: MutableMap<Int, FlipboardActivity.ActivityResultListener>? = null

    /** Whether [isLoaded] holds an auto-rotate value saved by setAutoRotateEnabled(). */
    var isReady: Boolean = false

    /** The auto-rotate value saved before it was last changed. */
    var isLoaded: Boolean = false
}
