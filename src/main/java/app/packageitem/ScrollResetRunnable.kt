package app.packageitem

/**
 * A [Runnable] that scrolls the owner's recycler view back to the first item.
 */
class ScrollResetRunnable(val owner: ItemCallbacks) : Runnable {
    override fun run() {
        // The owner's recyclerView is read when this runs, not when it is created.
        owner.recyclerView.setFirstVisibleIndex(0)
    }
}
