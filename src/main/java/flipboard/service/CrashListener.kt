package flipboard.service

import net.hockeyapp.android.CrashManagerListener

/**
 * Describes a crash report with the details a subclass adds.
 */
open class CrashListener : CrashManagerListener() {

    /** More about the crash, used as the report's description. */
    open fun crashDetails(): String? = null

    override fun getDescription(): String? = crashDetails()
}
