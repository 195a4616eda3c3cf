/*
 * Reports whether any installed app with a launcher activity has a package name containing
 * flipboard.internal; any exception while querying the package manager yields false.
 */
package flipboard.service

import android.content.Intent
import android.content.pm.PackageManager

internal class InternalAppFinder(private val manager: FlipboardManager) : () -> Boolean {
    override fun invoke(): Boolean = try {
        val corporateAppMatched = Intent(Intent.ACTION_MAIN, null).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }.let {
                // Only MAIN activities in the LAUNCHER category are listed, so an app without a
                // launcher entry is never found.
                manager.appContext.packageManager.queryIntentActivities(it, PackageManager.GET_META_DATA)
            }.map {
                it.activityInfo.applicationInfo
            }.filter {
                it.packageName.contains("flipboard.internal")
            }.isNotEmpty()
            if (corporateAppMatched) true else false
        } catch (ex: Exception) {
            false
        }
}
