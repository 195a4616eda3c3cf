/*
 * Applies a fetched UserInfo to the account manager's services, read-later services and magazines,
 * then dispatches FLIPBOARD_ACCOUNT_UPDATED with that account manager once both updates are done.
 */
package flipboard.service

import flipboard.model.UserInfo
import io.reactivex.functions.Consumer

internal class AccountUpdateConsumer(val service: FlipboardManager) : Consumer<UserInfo> {

    override fun accept(userInfo: UserInfo) {
        service.accountManager.updateServices(userInfo.myServices, userInfo.myReadLaterServices)
        service.accountManager.updateMagazines(userInfo.magazines)
        service.sectionsMessenger.dispatch(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, service.accountManager)
    }
}
