package flipboard.service

import android.os.Build

/**
 * The device model sent to the server, e.g. "Pixel 3".
 */
internal object ModelInitializer : () -> String {
    override fun invoke(): String = Build.MODEL
}
