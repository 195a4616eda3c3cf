package flipboard.gui.board

import flipboard.model.Magazine
import flipboard.model.TocSection
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * Fills the magazine grid once the boards request has ended, whether or not it delivered boards,
 * counts the user's own magazines and boards on the metric bar, and scrolls to the given magazine
 * or board when there is one.
 */
internal class MagazinesLoadedAction(
        private val page: ProfilePageView,
        private val magazines: List<Magazine>,
        private val contributorMagazines: List<Magazine>,
        private val boards: Ref.ObjectRef<List<TocSection>>,
        private val remoteId: String?
) : Action {
    override fun run() {
        page.magazineGrid.setContent(magazines, contributorMagazines, boards.element)
        page.metricBar.setMetric("magazineCount", magazines.size + boards.element.size)
        remoteId?.let { page.magazineGrid.scrollToRemoteId(it) }
    }
}
