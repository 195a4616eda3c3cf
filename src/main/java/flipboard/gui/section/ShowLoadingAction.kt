/*
 * Sets the view's noContentView to loading; SectionLoadingView.showLoading queues it through
 * runWhenReady.
 */
package flipboard.gui.section

internal class ShowLoadingAction(private val view: SectionLoadingView) : () -> Unit {

    override fun invoke() {
        view.noContentView.setLoading(true)
    }
}
