/*
 * Reports whether the app's package name contains "boxer".
 */
package flipboard.service

internal class IsBoxerPackageCheck(private val appContext: FlipboardManager) : () -> Boolean {
    override fun invoke() = appContext.appContext.packageName.contains("boxer")
}
