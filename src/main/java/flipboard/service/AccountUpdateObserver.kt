/*
 * Handles the outcome of an account request. On success it stores the user's services and
 * magazines in the account manager, tells the callback SUCCEEDED and then announces
 * FLIPBOARD_ACCOUNT_UPDATED to section listeners. On failure it logs and reports one of two
 * failure messages to the callback.
 */
package flipboard.service

import app.ui.MessageObserver
import flipboard.model.UserInfo
import flipboard.util.FlipLogger

class AccountUpdateObserver constructor(
        private val service: FlipboardManager,
        private val callback: MessageObserver<FlipboardManager, FlipboardManager.UpdateAccountMessage, Any?>)
    : FlapService.AccountRequestObserver() {

    override fun onSuccess(userInfo: UserInfo) {
        service.accountManager.updateServices(userInfo.myServices, userInfo.myReadLaterServices)
        service.accountManager.updateMagazines(userInfo.magazines)
        callback.onMessage(service, FlipboardManager.UpdateAccountMessage.SUCCEEDED, null)
        service.sectionsMessenger.dispatch(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED,
                service.accountManager)
    }

    override fun onFailure(resultCode: Int, errorMessageResourceId: Int, message: String) {
        FlipLogger.MAIN.warn("failure [%s]: %s", errorMessageResourceId, message)
        // A result code of 0 is reported as FAILED_WITH_MESSAGE and any other code as FAILED; both
        // pass the message text along.
        if (resultCode == 0) {
            callback.onMessage(service, FlipboardManager.UpdateAccountMessage.FAILED_WITH_MESSAGE, message)
        } else {
            callback.onMessage(service, FlipboardManager.UpdateAccountMessage.FAILED, message)
        }
    }
}
