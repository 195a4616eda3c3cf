/*
 * Reports an account's sync outcome to a login listener: a failed sync and a successful sync both
 * count as a successful login, and both are then broadcast to section listeners.
 */
package flipboard.service

import app.ui.MessageObserver as MessageListener

internal class AccountSyncListener(val owner: FlipboardManager, val listener: MessageListener<FlipboardManager,
        FlipboardManager.LoginMessage, Any?>) : MessageListener<Account2, User.Message, Any?> {
    override fun onMessage(account: Account2, message: User.Message, extra: Any?) {
        // Any message other than these two sync outcomes is ignored.
        if (message == Account2.Message.SYNC_FAILED || message == Account2.Message.SYNC_SUCCEEDED) {
            listener.onMessage(owner, FlipboardManager.LoginMessage.SUCCEEDED, null)
            owner.sectionsMessenger.dispatch(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_LOGGED_IN, null)
        }
    }
}
