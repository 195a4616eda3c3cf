/*
 * Zero-argument callback that only reruns the wrapped login button updater.
 */
package flipboard.activities

internal class AccountLoginUpdaterAdapter(private val updater: AccountLoginButtonUpdater) : () -> Unit {
    override fun invoke() {
        updater.invoke()
    }
}
