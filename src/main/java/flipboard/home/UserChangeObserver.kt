/*
 * On each terms-state event, rebinds the header to the current user, without reading the event's
 * value.
 */
package flipboard.home

import app.terms.TermsState
import io.reactivex.functions.Consumer
import flipboard.service.FlipboardManager

class UserChangeObserver(private val presenter: TabletTocPagerAdapter)
    : Consumer<TermsState> {

    override fun accept(user: TermsState) {
        presenter.bindUser(FlipboardManager.instance.user)
    }
}
