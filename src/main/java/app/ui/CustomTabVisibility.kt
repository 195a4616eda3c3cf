package app.ui

/**
 * Keeps the app counted as in the foreground while one of its custom tabs is shown, although no
 * activity of the app is started then.
 */
class CustomTabVisibility private constructor() {

    private var shown = false

    @Synchronized
    fun onShown() {
        if (!shown) {
            shown = true
            ActivityLifecycleTracker.retain()
        }
    }

    @Synchronized
    fun onHidden() {
        if (shown) {
            shown = false
            ActivityLifecycleTracker.postBackgroundCheck()
        }
    }

    companion object {
        @JvmField
        val instance = CustomTabVisibility()
    }
}
