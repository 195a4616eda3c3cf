/*
 * Handles an OutOfMemoryError by clearing the image download cache and reporting the error,
 * without rethrowing it.
 */
package flipboard.service

import flipboard.util.CrashReporter
import flipboard.util.ImageManager

internal object OutOfMemoryHandler : (OutOfMemoryError) -> Unit {

    override fun invoke(error: OutOfMemoryError) {
        handleOutOfMemory(error)
    }

    fun handleOutOfMemory(e: OutOfMemoryError) {
        ImageManager.clearDownloadCache()
        CrashReporter.reportCrash(e, "Trying to avoid crash")
    }
}
