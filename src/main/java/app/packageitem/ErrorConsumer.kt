/*
 * The error handler for the feed stream: on any throwable it stops the owner's swipe-refresh
 * indicator, shows a generic error snackbar in the owner's root view, and sends the throwable to
 * the crash reporter.
 */
package app.packageitem

import flipboard.app.R
import flipboard.util.FlipboardUtils
import flipboard.util.CrashReporter

class ErrorConsumer(val owner: ItemCallbacks): io.reactivex.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        owner.getSwipeRefresh().isRefreshing = false
        FlipboardUtils.showSnackbar(owner.getRootView(), owner.getActivity(), R.string.something_wrong_error_message, -1)
        CrashReporter.reportCrash(throwable, "Error occurred during NGL feed processing")
    }
}
