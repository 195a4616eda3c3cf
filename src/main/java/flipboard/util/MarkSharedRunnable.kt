/*
 * Run on the main thread after a share succeeds: shows the alert title, then marks the item
 * shared.
 */
package flipboard.util

class MarkSharedRunnable(private val observer: ShareResultObserver,
                         private val alertTitle: String) : Runnable {

    override fun run() {
        observer.activity.toaster.showMessage(alertTitle)
        observer.item.setShared()
    }
}
