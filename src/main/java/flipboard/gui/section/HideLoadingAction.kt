/*
 * Clears the loading state of the view's noContentView; SectionLoadingView.hideLoading queues it
 * through runWhenReady.
 */
package flipboard.gui.section

internal class HideLoadingAction(private val view: SectionLoadingView) : () -> Unit {

    override fun invoke() {
        view.noContentView.setLoading(false)
    }
}
