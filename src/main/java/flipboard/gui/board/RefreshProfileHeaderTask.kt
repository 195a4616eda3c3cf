/*
 * Rebinds the profile header to the current account, then, once no pending account remains,
 * removes the anonymous sign-up view from its parent, forces the magazines tab to reapply its
 * state and clears the reference.
 */
package flipboard.gui.board

import android.view.ViewGroup
import flipboard.util.AccountHelper

internal class RefreshProfileHeaderTask(private val observer: ProfilePageView.SectionsAndAccountObserver) : Runnable {
    override fun run() {
        observer.profilePage.profileHeaderView.bindAccount(observer.profilePage.context)
        if (AccountHelper.hasPendingAccount()) return
        val anonymousView = observer.profilePage.anonymousEduView ?: return
        val accountLayout = anonymousView.parent as ViewGroup
        accountLayout.removeView(anonymousView)
        observer.profilePage.selectTab(ProfileTab.MAGAZINES, true)
        observer.profilePage.anonymousEduView = null
    }
}
